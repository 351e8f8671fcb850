/*
 * A navigation-drawer entry for one channel group that renders with the app's own group row
 * layout.
 */
package li.mytv.android.fragments;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import li.mytv.android.R;

class ChannelGroupItem extends PrimaryDrawerItem {

    final ChannelListFragment fragment;

    ChannelGroupItem(ChannelListFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.row_drawer_channel_group;
    }
}
