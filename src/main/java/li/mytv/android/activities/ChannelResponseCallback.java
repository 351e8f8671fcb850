/*
 * Receives the result of a play request made in ChannelListActivity.onChannelClick. On success and
 * on failure it first clears the channel's loading flag and broadcasts the change, so the list can
 * update the row. A successful URL is only played if it matches the activity's pending channel,
 * which drops answers to requests that a newer click has replaced. Start and failure are both
 * reported through PlaybackTracker with the activity's tracker.
 */
package li.mytv.android.activities;

import android.content.Intent;
import android.widget.Toast;

import timber.log.Timber;
import li.mytv.android.R;
import li.mytv.android.util.PlaybackTracker;
import li.mytv.mytvcommon.api.StreamSource;
import li.mytv.mytvcommon.callback.PlayCallback;

class ChannelResponseCallback implements PlayCallback {

    final ChannelListActivity activity;

    ChannelResponseCallback(ChannelListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPlayUrl(String videoUrl, StreamSource streamSource) {
        streamSource.getChannel().setEnabled(false);
        activity.sendBroadcast(new Intent("li.mytv.Broadcast.ChannelListActivity.ChannelLoadingStateChanged").putExtra("CHANNEL_NAME", streamSource.getChannel().getName()));
        // A null pending channel means the expected answer already arrived, so later answers are
        // ignored.
        if (activity.pendingChannel != null) {
            Timber.d("onVideoPlayUrlReceived: %s", videoUrl);
            final String responseName = streamSource.getChannel().getName();
            final String responseUrl = streamSource.getUrl();
            final String pendingName = activity.pendingChannel.getChannel().getName();
            final String pendingUrl = activity.pendingChannel.getUrl();
            // Both name and URL must match: if A is clicked and then B, A's answer finds B
            // pending, so no player opens for A.
            if (pendingName.equals(responseName) && pendingUrl.equals(responseUrl)) {
                // Cleared before launching so a second answer for the same request cannot start
                // the player again.
                activity.pendingChannel = null;
                Timber.d("Got channel we were waiting for! %s", responseName);
                activity.launchPlayer(videoUrl, streamSource.getChannel());
                PlaybackTracker.trackStarted(activity.tracker, streamSource.getChannel());
            }
        }
    }

    @Override
    public void onPlayFailed(StreamSource streamSource) {
        Timber.e("onFailure");
        streamSource.getChannel().setEnabled(false);
        activity.sendBroadcast(new Intent("li.mytv.Broadcast.ChannelListActivity.ChannelLoadingStateChanged").putExtra("CHANNEL_NAME", streamSource.getChannel().getName()));
        // A channel with fewer than two URLs gets the plain failure message; two or more gives the
        // message for several URLs.
        String err = streamSource.getChannel().getVideoUrls().size() < 2 ? activity.getString(R.string.playback_failed) : activity.getString(R.string.playback_failed_several_urls);
        Toast.makeText(activity, err, Toast.LENGTH_LONG).show();
        PlaybackTracker.trackFailed(activity.tracker, streamSource.getChannel());
    }

}
