/*
 * Reports playback start and failure as analytics events. Both events use the category
 * playback_action and the channel's name as the label, and differ only in the action string.
 */
package li.mytv.android.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import li.mytv.mytvcommon.model.Channel;

public class PlaybackTracker {

    public static void trackStarted(Tracker tracker, Channel channel) {
        sendPlaybackEvent(tracker, channel, "playback_action", "playback_started");
    }

    /**
     * Builds one event hit and sends it through the given tracker.
     */
    private static void sendPlaybackEvent(Tracker tracker, Channel channel, String category, String action) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category)
                .setAction(action)
                .setLabel(channel.getName())
                .build()
        );
    }


    public static void trackFailed(Tracker tracker, Channel channel) {
        sendPlaybackEvent(tracker, channel, "playback_action", "playback_failed");

    }
}
