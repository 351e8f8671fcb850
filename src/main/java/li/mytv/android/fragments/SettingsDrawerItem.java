/*
 * The drawer's settings entry, drawn with the same row layout as the channel group entries.
 */
package li.mytv.android.fragments;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import li.mytv.android.R;

class SettingsDrawerItem extends PrimaryDrawerItem {

    final ChannelListFragment fragment;

    SettingsDrawerItem(ChannelListFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.row_drawer_channel_group;
    }
}
