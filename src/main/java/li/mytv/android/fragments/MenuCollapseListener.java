/*
 * Lets the search action expand freely and, when it collapses, clears the fragment's query and
 * reloads the list from the top.
 */
package li.mytv.android.fragments;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import timber.log.Timber;

class MenuCollapseListener implements MenuItemCompat.OnActionExpandListener {

    final ChannelListFragment fragment;

    MenuCollapseListener(ChannelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        Timber.d("onMenuItemActionCollapse");
        fragment.searchQuery = null;
        fragment.refreshList(true);
        return true;
    }
}
