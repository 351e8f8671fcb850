/*
 * Tests, under Robolectric, of the playlist as the channel screen uses it. They check how
 * PlaylistManager turns the stub server's playlist into channels and groups, how a saved last
 * group and favourites come back after a refresh and show on the cards, and the error dialog after
 * a failed settings or playlist download. Each test waits for the start-up load of channels, then
 * acts through the app's refresh or download calls and waits for their asynchronous results.
 * PlaylistManager's static state, the app's shared preferences and the mytv.api property are
 * shared with the code under test.
 */
package li.mytv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import li.mytv.android.activities.ChannelListActivity;
import li.mytv.mytvcommon.data.PlaylistManager;
import li.mytv.mytvcommon.data.RemoteSettings;
import li.mytv.mytvcommon.model.Channel;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest extends AppHarness
{
    /**
     * Names of the channels in list order, so assertions compare plain strings; each element is
     * cast to Channel, so any other element throws ClassCastException.
     */
    private static List<String> names(List<?> channels)
    {
        List<String> names = new ArrayList<>();
        for (Object channel : channels)
        {
            names.add(((Channel) channel).getName());
        }
        return names;
    }

    @Test
    public void playlistBecomesChannelsInGroups()
    {
        waitForChannels();
        // The order is checked as well as the content, and Channel Two appears once although the
        // playlist lists it twice.
        assertEquals(Arrays.asList("Channel One", "Channel Two", "Channel Three", "Channel Four", "Sport Extra"),
                names(PlaylistManager.getChannels()));
        // Order-sensitive, so this also fixes the order of the groups map's keys: All and
        // Favorites before the groups the playlist names.
        assertEquals(Arrays.asList("All", "Favorites", "News", "Sports", "Movies", "Kids"),
                new ArrayList<>(PlaylistManager.getGroups().keySet()));
        // The two entries of Channel Two are one channel with both URLs and both groups.
        Channel two = PlaylistManager.getChannelByName("Channel Two");
        // The stream URLs carry stub.base() because the stub server replaces its placeholder in
        // the playlist with its own address before serving it.
        assertEquals(Arrays.asList(stub.base() + "/streams/two-a.m3u8", stub.base() + "/streams/two-b.m3u8"), two.getVideoUrls());
        assertEquals(Arrays.asList("News", "Movies"), two.getGroups());
        assertEquals(Arrays.asList("Channel One", "Channel Two"), names(PlaylistManager.getChannelsInGroup("News")));
        assertEquals(Arrays.asList("Channel One", "Sport Extra"), names(PlaylistManager.getChannelsInGroup("Sports")));
        // Channel Three has no group of its own.
        assertEquals(5, PlaylistManager.getChannelsInGroup("All").size());
        // For every group, Channel Three is a member exactly when the group is All, so a channel
        // without a group lands in All only, not in Favorites or a playlist group.
        for (Object group : PlaylistManager.getGroups().keySet())
        {
            assertEquals(group.equals("All"), names(PlaylistManager.getChannelsInGroup((String) group)).contains("Channel Three"));
        }
        assertEquals("All", PlaylistManager.getCurrentGroup());
    }

    @Test
    public void lastGroupAndFavouritesComeBackAndTheirCardsAreDrawn()
    {
        waitForChannels();
        // commit() writes synchronously, so the saved group and favourite are in place before the
        // refresh below reads them.
        app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString(app().getString(R.string.saved_last_group_key), "Kids")
                .putStringSet(app().getString(R.string.saved_favorites_key), new HashSet<>(Arrays.asList("Sport Extra")))
                .commit();
        // The fetch count before the refresh lets the wait below tell the new download from the
        // start-up one; the wait also needs the current group to have become Kids.
        int fetched = stub.requests("GET /playlist.m3u").size();
        ((MyTV) app()).refreshPlaylist();
        waitFor(() -> stub.requests("GET /playlist.m3u").size() > fetched && "Kids".equals(PlaylistManager.getCurrentGroup()));

        assertTrue(PlaylistManager.isFavorite(PlaylistManager.getChannelByName("Sport Extra")));
        assertEquals(Arrays.asList("Sport Extra"), names(PlaylistManager.getChannelsInGroup("Favorites")));

        ChannelListActivity activity = Robolectric.setupActivity(ChannelListActivity.class);
        RecyclerView cards = activity.findViewById(R.id.card_recycler_view);
        waitFor(() -> cards.getChildCount() == 2);
        assertEquals("Kids", activity.getTitle());
        assertEquals(Arrays.asList("Channel Four", "Sport Extra"), texts(cards, R.id.title));
        // The icon is hidden on Channel Four's card and shown on Sport Extra's, the only
        // favourite.
        assertEquals(View.GONE, cards.getChildAt(0).findViewById(R.id.iconView).getVisibility());
        assertEquals(View.VISIBLE, cards.getChildAt(1).findViewById(R.id.iconView).getVisibility());

        // Left while it waits for channels, as at a start before the playlist has come, the screen
        // draws the ones that came meanwhile on its return.
        PlaylistManager.getChannels().clear();
        // setup() runs the screen with no channels, so it shows a loading dialog, and pause()
        // leaves it before any arrive.
        ActivityController<ChannelListActivity> away = Robolectric.buildActivity(ChannelListActivity.class).setup().pause();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        ((MyTV) app()).refreshPlaylist();
        waitFor(() -> PlaylistManager.getChannels().size() == 5);
        // Resuming must draw the five channels that came while paused and dismiss the loading
        // dialog.
        RecyclerView back = away.resume().get().findViewById(R.id.card_recycler_view);
        waitFor(() -> back.getChildCount() > 0);
        assertFalse(loading.isShowing());
    }

    @Test
    public void failingSettingsOrPlaylistShowsTheDialogThatEndsTheApp()
    {
        Robolectric.setupActivity(ChannelListActivity.class);
        waitForChannels();

        // Each step keeps the latest dialog so that the wait can tell when a newer one appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        String api = System.getProperty("mytv.api");
        // Requests then go to a path under /missing/, which the stub answers with 404 as it does
        // every path it does not know.
        System.setProperty("mytv.api", stub.base() + "/missing/");
        RemoteSettings.fetchSettings(app());
        waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        System.setProperty("mytv.api", api);
        assertFailureDialog(ShadowDialog.getLatestDialog(), "SETTINGS_RECEIVE_FAILED: statusCode: 404");

        Dialog settingsDialog = ShadowDialog.getLatestDialog();
        PlaylistManager.downloadPlaylist(stub.base() + "/missing.m3u", app());
        waitFor(() -> ShadowDialog.getLatestDialog() != settingsDialog);
        assertFailureDialog(ShadowDialog.getLatestDialog(), "PLAYLIST_RECEIVE_FAILED: statusCode: 404");

        // A download that is not a playlist fails the same way.
        Dialog playlistDialog = ShadowDialog.getLatestDialog();
        // The stub's /resolve answers 200 with the plain text not-a-playlist, so the download
        // succeeds but cannot be read as a playlist, and the message carries 200.
        PlaylistManager.downloadPlaylist(stub.base() + "/resolve?to=not-a-playlist", app());
        waitFor(() -> ShadowDialog.getLatestDialog() != playlistDialog);
        assertFailureDialog(ShadowDialog.getLatestDialog(), "PLAYLIST_RECEIVE_FAILED: statusCode: 200");
    }

    /**
     * A failure dialog is showing, cannot be cancelled, has the error title, a message starting
     * with the given text (more may follow) and an Exit positive button.
     */
    private static void assertFailureDialog(Dialog dialog, String message)
    {
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(app().getString(R.string.error_title), texts(dialog.getWindow().getDecorView(), R.id.alertTitle).get(0));
        assertTrue(texts(dialog.getWindow().getDecorView(), android.R.id.message).get(0).startsWith(message));
        assertEquals(app().getString(R.string.exit), ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }
}
