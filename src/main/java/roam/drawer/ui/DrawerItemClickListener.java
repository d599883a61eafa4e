/*
 * Callback for a tap on a drawer entry, given the entry's group index and its position.
 */
package roam.drawer.ui;

import java.util.List;

import org.roam.config.ViewConfig;

public interface DrawerItemClickListener {

    void onDrawerItemClick(List<List<ViewConfig.ListBean>> drawerItems, int parentIndex, int position);

}
