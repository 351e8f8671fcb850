package li.mytv.android.activities;

import li.mytv.mytvcommon.model.Channel;

/**
 * Runnable object for delaying the detail view after a focus change
 */
class DelayedDetailTask implements Runnable {

    final ChannelListActivity activity;
    final Channel channel;

    DelayedDetailTask(ChannelListActivity activity, Channel channel) {
        super();
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void run() {
        // Runs on ChannelListActivity's scheduler thread 600 ms after a focus change, unless a
        // newer focus cancels it.
        activity.onItemMenuRequested(channel);
    }

}
