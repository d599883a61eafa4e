/*
 * Binds a list of drawer entries into RecyclerView rows, each with an icon, a title and, for type
 * 1 entries, a switch. Each entry's getType value picks the row layout in onCreateViewHolder. The
 * holder's viewType then decides whether the switch is looked up and bound. Icons load through the
 * given Loader and are tinted from the drawer style's color strings, which also colour the titles.
 * A click on a row reports groupIndex and the row's adapter position to drawerListener when one is
 * set.
 */
package roam.drawer.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.roamexplore.apptree.R;

import java.util.List;

import org.roam.config.ThemeConfig;
import org.roam.config.ViewConfig;
import org.roam.loader.Loader;
import org.roam.ui.ViewShader;

public class DrawerAdapter extends RecyclerView.Adapter {

    public Activity activity;
    public List<ViewConfig.ListBean> items;
    public Loader imageLoader;
    /**
     * groupIndex is passed to the listener as the parent index on each click. It stays 0 unless a
     * caller assigns it.
     */
    public int groupIndex;
    /**
     * This listener is optional; while it is null, clicking a row does nothing.
     */
    public DrawerItemClickListener drawerListener;
    public ThemeConfig.DrawerStyleBean drawerStyle;
    public ViewShader viewShader;

    public DrawerAdapter(Activity activity, List<ViewConfig.ListBean> items, Loader imageLoader, ThemeConfig.DrawerStyleBean drawerStyle, ViewShader viewShader) {
        this.activity = activity;
        this.items = items;
        this.imageLoader = imageLoader;
        this.drawerStyle = drawerStyle;
        this.viewShader = viewShader;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's type becomes the view type, so 0 yields the plain row and 1 the switch row
        // in onCreateViewHolder.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DrawerViewHolder drawerHolder = (DrawerViewHolder) holder;
        final ViewConfig.ListBean item = items.get(position);
        imageLoader.loadImage(drawerHolder.icon, item.getIcon());
        // Color.parseColor throws IllegalArgumentException for a string it cannot read as a color,
        // such as one without the leading #. The style string is parsed again on every bind.
        int iconTint = Color.parseColor(drawerStyle.getItemIconTint());
        drawerHolder.icon.setColorFilter(iconTint);
        drawerHolder.title.setText(item.getTitle());
        drawerHolder.title.setTextColor(Color.parseColor(drawerStyle.getItemTextColor()));
        // Only switch rows have switchView set, so this check keeps plain rows away from a null
        // view.
        if (drawerHolder.viewType == 1) {
            drawerHolder.switchView.setChecked(item.isChecked());
            viewShader.tintSwitch(drawerHolder.switchView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        int layout;
        // Layout 0 is the plain row and layout 1 the row with a switch.
        switch (viewType) {
            case 0:
                layout = R.layout.list_item_drawer;
                break;
            case 1:
                layout = R.layout.list_item_drawer_switch;
                break;
            default:
                layout = -1;
                break;
        }
        view = activity.getLayoutInflater().inflate(layout, parent, false);
        return new DrawerViewHolder(view, viewType);
    }

    public class DrawerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public TextView title;
        public SwitchCompat switchView;
        public int viewType;

        public DrawerViewHolder(View rootView, int viewType) {
            super(rootView);
            this.viewType = viewType;
            // The title and icon ids come from the androidx.media R class, so both row layouts
            // must use those ids.
            title = (TextView) rootView.findViewById(androidx.media.R.id.title);
            icon = (ImageView) rootView.findViewById(androidx.media.R.id.icon);
            if (viewType == 1)
                switchView = (SwitchCompat) rootView.findViewById(R.id.list_switch);
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The list argument is always null here. The listener gets the group index and the
            // position from getAdapterPosition, which can be RecyclerView.NO_POSITION while the
            // adapter is updating.
            if (drawerListener != null)
                drawerListener.onDrawerItemClick(null, groupIndex, getAdapterPosition());
        }
    }
}
