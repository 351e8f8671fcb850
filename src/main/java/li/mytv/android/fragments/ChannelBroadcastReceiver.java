/*
 * Turns app broadcasts into refreshes of a ChannelListFragment. It is matched on the intent
 * action. The optional CHANNEL_NAME extra narrows favorites and loading-state updates to one
 * adapter item. Without that extra, favorites changes redraw the whole list.
 */
package li.mytv.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

class ChannelBroadcastReceiver extends BroadcastReceiver {

	final ChannelListFragment fragment;

	ChannelBroadcastReceiver(ChannelListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String channelName = intent.getStringExtra("CHANNEL_NAME");

		// Any action outside these six cases is ignored.
		switch (action) {
			case "li.mytv.Broadcast.PlaylistProvider.PlaylistUpdated":
				fragment.drawChannels();
				break;
			case "li.mytv.Broadcast.ProgramProvider.CurrentProgramListChanged":
				Timber.d("CURRENT_PROGRAM_LIST_CHANGED");
				// Program-list changes can arrive before drawChannels has built an adapter, hence
				// the null check here.
				if (fragment.adapter != null) {
					fragment.adapter.refreshAllItems();
				}
				break;
			case "li.mytv.Broadcast.PlaylistProvider.CurrentGroupChanged":
				Timber.d("CURRENT_GROUP_CHANGED");
				// A group change rebuilds the list scrolled to the top, then updates the title and
				// the drawer highlight to match the new group.
				fragment.refreshList(true);
				fragment.updateTitle();
				fragment.selectCurrentGroupInDrawer();
				break;
			case "li.mytv.Broadcast.PlaylistProvider.FavoritesListChanged":
				Timber.d("FAVORITES_LIST_CHANGED");
				if (channelName != null) {
					fragment.adapter.refreshItem(channelName);
				} else {
					// With no channel name, the whole list is reloaded without moving the scroll
					// position.
					fragment.refreshList(false);
				}
				break;
			case "li.mytv.Broadcast.ChannelListActivity.ChannelLoadingStateChanged":
				Timber.d("CHANNEL_LOADING_STATE_CHANGED");
				if (channelName != null) {
					fragment.adapter.refreshItem(channelName);
				}
				break;
			case "li.mytv.Broadcast.ChannelListActivity.MenuButtonPressed":
				Timber.d("MENU_BUTON_PRESSED");
				fragment.adapter.openFocusedContextMenu();
				break;

		}
	}
}
