/*
 * Supplies a ViewPager with one WebFragment per url. The fragments are built up front in the
 * constructor, in url order, and kept in fragments. getItem and getCount read that list, so each
 * page keeps its index while the list is unchanged. clearFragments removes every listed fragment
 * from the activity's fragment manager in one transaction, empties the list and tells the pager
 * that the data changed.
 */
package roam.drawer.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.roam.Application;
import org.roam.config.ViewConfig;

import roam.webview.handlers.WebControlSettings;
import roam.app.browser.core.main.ui.web.WebFragment;

public class WebPagerAdapter extends FragmentStatePagerAdapter {

    public final List<WebFragment> fragments = new ArrayList<>();
    public FragmentManager fragmentManager;

    public WebPagerAdapter(Application app, List<String> urls, WebControlSettings webSettings, ViewPager viewPager, ViewConfig.WebViewBean viewSettings) {
        super(app.getActivity().getSupportFragmentManager());
        fragmentManager = app.getActivity().getSupportFragmentManager();
        for (String url : urls) {
            WebFragment fragment = new WebFragment(app, url, webSettings, viewSettings);
            // Each fragment keeps a reference to the pager that shows it.
            fragment.pager = viewPager;
            fragments.add(fragment);
        }
    }

    public void clearFragments() {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment f : fragments) transaction.remove(f);
            fragments.clear();
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state. Any exception in this block is swallowed.
            transaction.commitAllowingStateLoss();
            notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    @Override
    public Fragment getItem(int pos) {
        return fragments.get(pos);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
