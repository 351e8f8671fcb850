/*
 * Forwards clicks on the drawer's navigation button to the activity's back handling and reports
 * them as handled.
 */
package li.mytv.android.fragments;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;

import timber.log.Timber;

class NavigationClickListener implements Drawer.OnDrawerNavigationListener {

    final ChannelListFragment fragment;

    NavigationClickListener(ChannelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onNavigationClickListener(View view) {
        fragment.getActivity().onBackPressed();
        Timber.d("onNavigationClickListener");
        return true;
    }
}
