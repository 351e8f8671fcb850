/*
 * Checks the EPG flow that runs on the app's broadcasts. On start-up the app posts the playlist's
 * channel names to the stub's /epg endpoint, stores the answer in epg.db in the files directory
 * and sends ProgramReceived, after which the cards show each channel's current programme. The
 * second test counts stub requests and broadcasts to find out when the EPG is downloaded again:
 * not for an unchanged playlist, but after the stored playlist hash differs, and after the TTL in
 * the database's settings table is set to zero and a time tick arrives.
 */
package li.mytv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import li.mytv.android.activities.ChannelListActivity;
import li.mytv.mytvcommon.data.EpgManager;
import li.mytv.mytvcommon.data.PlaylistManager;

@RunWith(RobolectricTestRunner.class)
public class EpgTest extends AppHarness
{
    private static final String RECEIVED = "li.mytv.Broadcast.ProgramProvider.ProgramReceived";
    /**
     * Actions the app broadcasts; AppHarness.broadcasts counts every broadcast the application has
     * sent so far, so the tests wait for counts to reach a target.
     */
    private static final String CHANGED = "li.mytv.Broadcast.ProgramProvider.CurrentProgramListChanged";

    @Test
    public void epgIsDownloadedSavedAndItsCurrentProgrammesShownOnTheCards() throws Exception
    {
        // No screen is opened first, so the download here comes from the application's start-up
        // alone.
        waitFor(() -> broadcasts(RECEIVED) > 0);
        String posted = stub.requests("POST /epg").get(0).body;
        assertEquals(PlaylistManager.getChannelNamesJson(), posted);
        // The request body is exactly the JSON array of the playlist's channel names, five for the
        // sample playlist.
        assertEquals(5, new JSONArray(posted).length());
        assertTrue(new File(app().getFilesDir(), "epg.db").isFile());
        assertNotNull(EpgManager.getCurrentProgram(PlaylistManager.getChannelByName("Channel One")));
        // The listings have nothing for Sport Extra.
        assertNull(EpgManager.getCurrentProgram(PlaylistManager.getChannelByName("Sport Extra")));

        ChannelListActivity activity = Robolectric.setupActivity(ChannelListActivity.class);
        RecyclerView cards = activity.findViewById(R.id.card_recycler_view);
        waitFor(() -> cards.getChildCount() == 5);
        List<String> nowPlaying = new ArrayList<>();
        for (String name : new String[]{"Channel One", "Channel Two", "Channel Three", "Channel Four"})
        {
            nowPlaying.add(EpgManager.getCurrentProgram(PlaylistManager.getChannelByName(name)).getTitle());
        }
        // Sport Extra, the fifth card, has no current programme, and texts skips views that are
        // not visible, so the subtitles read are the other four in card order.
        assertEquals(nowPlaying, texts(cards, R.id.subtitle));
    }

    @Test
    public void epgIsDownloadedAgainOnlyForANewPlaylistOrWhenExpired()
    {
        waitFor(() -> broadcasts(RECEIVED) > 0);
        int downloads = stub.requests("POST /epg").size();
        Context app = app();

        // The same playlist again: the stored EPG is kept.
        app.sendBroadcast(new Intent("li.mytv.Broadcast.PlaylistProvider.PlaylistUpdated"));
        // CHANGED marks the end of a reload; waiting for a second one means the re-sent
        // PlaylistUpdated has been handled.
        waitFor(() -> broadcasts(CHANGED) >= 2);
        assertEquals(downloads, stub.requests("POST /epg").size());

        // A playlist whose hash changed.
        app.getSharedPreferences(app.getString(R.string.pref_app), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.playlist_hash), "an older playlist").commit();
        // Replacing the stored hash with any other value makes the same playlist look new, so this
        // PlaylistUpdated triggers a download, seen as the second RECEIVED.
        app.sendBroadcast(new Intent("li.mytv.Broadcast.PlaylistProvider.PlaylistUpdated"));
        waitFor(() -> broadcasts(RECEIVED) == 2);
        assertEquals(downloads + 1, stub.requests("POST /epg").size());

        // An expired EPG is fetched again on the next minute tick, which also reloads the
        // current programmes.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getFilesDir(), "epg.db").getPath(), null, 0);
        // A zero epg_ttl row makes the stored EPG count as expired without any waiting.
        db.execSQL("UPDATE settings SET v = ? WHERE n = ?", new Object[]{0, "epg_ttl"});
        db.close();
        // The CHANGED count is taken before the tick so that the last assertion can show the tick
        // also reloaded the current programmes.
        int changed = broadcasts(CHANGED);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        waitFor(() -> broadcasts(RECEIVED) == 3);
        assertEquals(downloads + 2, stub.requests("POST /epg").size());
        assertTrue(broadcasts(CHANGED) > changed);
    }
}
