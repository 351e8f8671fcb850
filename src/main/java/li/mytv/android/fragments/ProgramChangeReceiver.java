/*
 * Forwards two broadcasts to the program list fragment it was built with. A channel loading-state
 * change updates the fragment's progress indicator, but only for the channel the fragment shows. A
 * current-program-list change redraws its adapter. The fragment registers this receiver in
 * onResume and unregisters it in onPause.
 */
package li.mytv.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

class ProgramChangeReceiver extends BroadcastReceiver {
    private final ProgramListFragment fragment;

    ProgramChangeReceiver(ProgramListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String channelName = intent.getStringExtra("CHANNEL_NAME");

        switch (action) {
            case "li.mytv.Broadcast.ChannelListActivity.ChannelLoadingStateChanged":
                Timber.d("CHANNEL_LOADING_STATE_CHANGED");

                // The extra may be absent and the fragment may have no channel, so both are
                // checked before the name comparison.
                if (channelName != null && fragment.item != null && channelName.equals(fragment.item.getName())) {
                    fragment.updateProgressBar();
                }
                break;
            case "li.mytv.Broadcast.ProgramProvider.CurrentProgramListChanged":
                Timber.d("CURRENT_PROGRAM_LIST_CHANGED");
                fragment.refreshAdapter();
                break;
        }

    }
}
