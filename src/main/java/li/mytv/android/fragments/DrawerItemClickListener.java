/*
 * Handles drawer clicks: a group item becomes PlaylistManager's current group, and the settings
 * item opens the activity's settings screen.
 */
package li.mytv.android.fragments;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import li.mytv.android.activities.ChannelListActivity;
import li.mytv.mytvcommon.data.PlaylistManager;

class DrawerItemClickListener implements Drawer.OnDrawerItemClickListener {

	final ChannelListFragment fragment;

	DrawerItemClickListener(ChannelListFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
		if (drawerItem instanceof Nameable && drawerItem instanceof ChannelGroupItem) {
			Nameable nameable = (Nameable) drawerItem;
			// Returning false for group clicks leaves the drawer's default handling in place.
			PlaylistManager.setCurrentGroup(nameable.getName().getText().toString(), fragment.getActivity());
		} else if (drawerItem instanceof SettingsDrawerItem) {
			ChannelListActivity channelListActivity = (ChannelListActivity) fragment.getActivity();
			channelListActivity.openSettings();
			// True marks the settings click as handled by this listener.
			return true;
		}
		return false;
	}


}
