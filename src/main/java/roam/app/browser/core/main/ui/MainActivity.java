/*
 * Builds the browser screen from the raw JSON resource view_config. One parse yields both the view
 * config and the theme. The config's URLs become the pages of a ViewPager, and its drawer groups
 * become rows of a RecyclerView, each row holding its own nested list. The button shows or hides
 * the drawer. A click in group 0 selects a page. A click in any other group flips that item and
 * applies the result as JavaScript on or off in every page that has a web view. viewConfig and
 * themeConfig must be set before GroupAdapter is built, because its fields read themeConfig.
 */
package roam.app.browser.core.main.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.roamexplore.apptree.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.roam.Application;
import org.roam.config.ThemeConfig;
import org.roam.config.ViewConfig;
import org.roam.loader.Loader;
import org.roam.ui.ViewShader;

import java.util.List;
import java.util.Scanner;

import roam.app.browser.core.main.ui.web.WebFragment;
import roam.drawer.ui.DividerDecoration;
import roam.drawer.ui.DrawerAdapter;
import roam.drawer.ui.DrawerItemClickListener;
import roam.drawer.ui.RecyclerHolder;
import roam.drawer.ui.WebPagerAdapter;
import roam.webview.handlers.WebControlSettings;

/**
 * The browser screen: the config's pages in a pager, and the drawer list over them, which the
 * button shows and hides.
 */
public class MainActivity extends AppCompatActivity implements DrawerItemClickListener, View.OnClickListener {

    /**
     * Shared with every page; new pages read its javaScript flag when they create their web view.
     */
    public Application application;
    public ViewConfig viewConfig;
    public ThemeConfig themeConfig;
    public ViewPager pager;
    public WebPagerAdapter pagerAdapter;
    public RecyclerView drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages the framework restored are dropped before they show: the adapter below builds
        // them anew. Other restored fragments, such as an open image dialog, stay.
        FragmentTransaction restoredPages = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof WebFragment)
                restoredPages.remove(fragment);
        // commitNow removes the pages synchronously, before setContentView and the new adapter, so
        // the restored pages never sit alongside the new ones.
        restoredPages.commitNow();
        setContentView(R.layout.activity_main);
        try {
            // The "\\A" delimiter makes next() return the whole resource as one token.
            JSONObject json = new JSONObject(new Scanner(getResources().openRawResource(R.raw.view_config), "UTF-8").useDelimiter("\\A").next());
            viewConfig = new ViewConfig(json);
            themeConfig = new ThemeConfig(json);
        } catch (JSONException e) {
            // A malformed config is fatal: onCreate fails with the resource path in the message.
            throw new IllegalStateException("res/raw/view_config.json", e);
        }
        application = new Application(this);
        pager = (ViewPager) findViewById(R.id.pager);
        // One page per entry of viewConfig.urls; the pager index equals the URL's index.
        pagerAdapter = new WebPagerAdapter(application, viewConfig.urls, new WebControlSettings(), pager, new ViewConfig.WebViewBean());
        pager.setAdapter(pagerAdapter);
        drawer = (RecyclerView) findViewById(R.id.drawer);
        drawer.setLayoutManager(new LinearLayoutManager(this));
        drawer.addItemDecoration(new DividerDecoration(this, RecyclerView.VERTICAL,
                getResources().getDrawable(android.R.drawable.divider_horizontal_dark), 0));
        // GroupAdapter's field initializers read themeConfig, so it can only be created after the
        // parse above.
        drawer.setAdapter(new GroupAdapter());
        findViewById(R.id.fab).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // GONE rather than INVISIBLE, so the hidden drawer takes no layout space.
        drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * A row of the first group shows its page; a row of another group flips its switch, which
     * turns JavaScript on or off in every page.
     */
    @Override
    public void onDrawerItemClick(List<List<ViewConfig.ListBean>> drawerItems, int parentIndex, int position) {
        if (parentIndex == 0) {
            // The row position is used directly as the pager index.
            pager.setCurrentItem(position);
            return;
        }
        // The item is taken from viewConfig.drawer, not from drawerItems, and flipped in place, so
        // the rebound row shows the new state.
        ViewConfig.ListBean item = viewConfig.drawer.get(parentIndex).get(position);
        item.checked = !item.checked;
        // Kept on application so that pages whose web view is created later start with the same
        // setting.
        application.javaScript = item.checked;
        // Pages whose view does not exist yet have a null webView and are skipped; they pick up
        // application.javaScript in onCreateView.
        for (WebFragment fragment : pagerAdapter.fragments)
            if (fragment.webView != null)
                fragment.webView.getSettings().setJavaScriptEnabled(item.checked);
        // Rebinds the whole group row, which gives that group a new DrawerAdapter.
        drawer.getAdapter().notifyItemChanged(parentIndex);
    }

    /**
     * One row per drawer group, each holding the group's own list.
     */
    public class GroupAdapter extends RecyclerView.Adapter<RecyclerHolder> {

        /**
         * Created once per GroupAdapter, so every group's DrawerAdapter shares the same loader and
         * shader.
         */
        public final Loader loader = new Loader();
        /**
         * parseColor throws on a malformed tint string, which would fail the adapter's
         * construction in onCreate.
         */
        public final ViewShader shader = new ViewShader(Color.parseColor(themeConfig.drawerStyle.getItemIconTint()));

        @Override
        public int getItemCount() {
            return viewConfig.drawer.size();
        }

        @Override
        public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerHolder holder = new RecyclerHolder(getLayoutInflater().inflate(R.layout.list_item_drawer_group, parent, false));
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerHolder holder, int position) {
            // A new DrawerAdapter on every bind, so a rebind replaces the nested list's adapter
            // rather than updating it.
            DrawerAdapter adapter = new DrawerAdapter(MainActivity.this, viewConfig.drawer.get(position), loader, themeConfig.drawerStyle, shader);
            // groupIndex is what comes back as parentIndex in onDrawerItemClick, with MainActivity
            // as the listener.
            adapter.groupIndex = position;
            adapter.drawerListener = MainActivity.this;
            holder.recyclerView.setAdapter(adapter);
        }
    }
}
