/*
 * Coordinates EPG data. downloadEpg posts the playlist's channel names as JSON to the EPG server,
 * which can be overridden by the mytv.epg system property, and EpgHandler stores the reply. The
 * static downloading flag is set here and cleared by EpgHandler, so overlapping requests are
 * suppressed. currentPrograms caches the channel-name-to-program map from EpgDatabase and is
 * rebuilt by reloadCurrentPrograms, which first starts a download if the file is expired.
 */
package li.mytv.mytvcommon.data;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;
import li.mytv.mytvcommon.api.RequestHelper;
import li.mytv.mytvcommon.model.Channel;
import li.mytv.mytvcommon.model.EpgProgram;

@SuppressWarnings("unused")
public class EpgManager {

    static boolean downloading = false;
    private static HashMap currentPrograms;     // Map of current programs

    ///////////////////
    // Data Handling //
    ///////////////////
    public static ArrayList getProgramsForChannel(Context context, Channel channel) {
        return new EpgDatabase(context).getProgramsForChannel(channel);
    }

    public static EpgProgram getCurrentProgram(Channel channel) {
        // Null before the first successful reload and after a failed one; lookup is by channel
        // name.
        return currentPrograms == null ? null : (EpgProgram) currentPrograms.get(channel.getName());
    }

    public static void downloadEpg(Context context) {
        if (downloading) return; // we are already downloading, abort

        // Names come from the last parsed playlist; with no channels this is "[]".
        String playlistJsonArray = PlaylistManager.getChannelNamesJson();
        Timber.d("Will download EPG for playlist: %s", playlistJsonArray);

        // get EPG
        String epgServer = System.getProperty("mytv.epg", "http://api.example/web/1/epg/getEPG3.php");
        downloading = true;
        HashMap headers = new HashMap();
        headers.put("User-Agent", "mytv_android");
        RequestHelper.postJson(epgServer, playlistJsonArray, headers, context, new EpgHandler(context));
    }

    public static void refreshEpg(Context context, boolean force) {
        EpgDatabase epgDatabase = new EpgDatabase(context);
        // force skips the expiry check, but downloadEpg still returns early if a download is
        // running. The reload below uses the existing file at once and runs again from EpgHandler
        // when the new file arrives.
        if (epgDatabase.isExpired() || force)
            downloadEpg(context);
        reloadCurrentPrograms(context);
    }

    public static void downloadIfExpired(Context context) {
        EpgDatabase epgDatabase = new EpgDatabase(context);
        if (epgDatabase.isExpired())
            downloadEpg(context);
    }

    public static void reloadCurrentPrograms(Context context) {

        if (context == null) return;

        // check if DB is expired, download new one if needed
        EpgManager.downloadIfExpired(context);

        // If the file is missing, the query throws. The cache is cleared and a change broadcast
        // only when it previously held data, so repeated failures send no repeated notifications.
        try {
            EpgDatabase epgDatabase = new EpgDatabase(context);
            currentPrograms = epgDatabase.getCurrentPrograms();
            context.sendBroadcast(new Intent("li.mytv.Broadcast.ProgramProvider.CurrentProgramListChanged"));
        } catch (Exception ex) {
            ex.printStackTrace();
            if (currentPrograms != null) {
                currentPrograms = null;
                context.sendBroadcast(new Intent("li.mytv.Broadcast.ProgramProvider.CurrentProgramListChanged"));
            }
        }
    }
}
