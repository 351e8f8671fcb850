/*
 * Exercises playback from the channel screen against the stub. Before each test a fake player app
 * registered for http video is installed and chosen in the launch-app preference, so a card click
 * should end in a VIEW intent aimed at that package with the stream URL the stub serves. The tests
 * follow the card and pane loading marks, the play request body, the tracker's hits, error toasts,
 * per-channel source choice, the programme guide fragment and the two-pane layout. Starting the
 * player takes network round trips, so started intents are polled with waitForPlayer, and
 * stepUntil is used where a short-lived loading mark must be seen before a later task clears it.
 */
package li.mytv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import li.mytv.android.fragments.ProgramListFragment;
import li.mytv.mytvcommon.data.EpgManager;
import li.mytv.mytvcommon.data.PlaylistManager;
import li.mytv.mytvcommon.model.Channel;
import li.mytv.mytvcommon.model.EpgProgram;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppHarness
{
    /**
     * Package of the fake player; installViewer also names its activity from it.
     */
    private static final String PLAYER = "org.example.player";

    @Before
    public void installAndChoosePlayer() throws Exception
    {
        installViewer(app(), PLAYER, "Example Player", "http", "video/*");
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(app().getString(R.string.key_launchapp), PLAYER).commit();
        // With checkActivities on, Robolectric fails a startActivity that no installed activity
        // resolves, which the missing-player case depends on; that is why a viewer is registered
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private Intent waitForPlayer()
    {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand out the intent it polled;
        // getNextStartedActivity consumes each intent, so every started activity is returned once.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private List<Map<String, String>> hits()
    {
        // Hits the app's tracker has recorded, each a map keyed by field names such as &ea and
        // &el.
        return ((MyTV) app()).getTracker().getHits();
    }

    @Test
    public void clickingACardOpensItsStreamInTheChosenPlayer() throws Exception
    {
        waitFor(() -> broadcasts("li.mytv.Broadcast.ProgramProvider.ProgramReceived") > 0);
        openChannelScreen(5);
        int plays = stub.requests("POST /api/channel/play").size();
        // The stub outlives each test, so requests are counted before the click and later
        // assertions look only at new ones.
        int resolves = stub.requests("GET /resolve").size();
        card("Channel One").performClick();
        // The card's progress mark shows only until the player starts, so tasks are run one at a
        // time until it is seen.
        stepUntil(() -> card("Channel One").findViewById(R.id.progress).getVisibility() == View.VISIBLE);
        Intent player = waitForPlayer();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        assertEquals(stub.base() + "/streams/one.m3u8", player.getDataString());
        assertEquals(PLAYER, player.getPackage());
        for (String extra : new String[]{"title", "name", "itemTitle"})
        {
            assertEquals("Channel One", player.getStringExtra(extra));
        }
        // The play is reported to the API as a JSON body with the stream URL under "play".
        assertEquals(new JSONObject().put("play", stub.base() + "/streams/one.m3u8").toString(),
                stub.requests("POST /api/channel/play").get(plays).body);
        // The progress mark clears after the player is started.
        waitFor(() -> card("Channel One").findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("playback_started", hits().get(0).get("&ea"));
        assertEquals("Channel One", hits().get(0).get("&el"));

        // A stream that the server resolves through the app's http_get round trip.
        card("Channel Four").performClick();
        assertEquals(stub.base() + "/streams/four.m3u8", waitForPlayer().getDataString());
        // Channel Four's URL needs the server's resolve round trip, seen as exactly one more GET
        // /resolve.
        assertEquals(resolves + 1, stub.requests("GET /resolve").size());

        // Only the latest of two requests opens the player.
        card("Channel One").performClick();
        card("Channel Three").performClick();
        // Channel One is clicked and then Channel Three before either finishes; the first player
        // intent to arrive is Three's.
        assertEquals(stub.base() + "/streams/three.m3u8", waitForPlayer().getDataString());
        waitFor(() -> stub.requests("POST /api/channel/play").size() == plays + 5 && !PlaylistManager.getChannelByName("Channel One").isEnabled());
        idle(500);
        // After the requests settle and half a second passes, no second intent appears, so the
        // superseded request for Channel One never opened a player.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedPlaybackAndAMissingPlayerAreReported()
    {
        openChannelScreen(5);
        String api = System.getProperty("mytv.api");
        // A base path the stub does not serve makes the play request fail; the original property
        // is put back further down.
        System.setProperty("mytv.api", stub.base() + "/missing/");
        card("Channel One").performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app().getString(R.string.playback_failed), ShadowToast.getTextOfLatestToast());
        // A failure shows the playback_failed toast and clears the card's progress mark.
        assertEquals(View.GONE, card("Channel One").findViewById(R.id.progress).getVisibility());
        assertEquals("playback_failed", hits().get(0).get("&ea"));
        card("Channel Two").performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // Channel Two, which has more than one source, gets the several-URLs message instead.
        assertEquals(app().getString(R.string.playback_failed_several_urls), ShadowToast.getTextOfLatestToast());
        System.setProperty("mytv.api", api);

        // With the API restored, a launch app that is not installed leads to the no-player toast.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(app().getString(R.string.key_launchapp), "org.example.removed").commit();
        card("Channel Three").performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(app().getString(R.string.no_player_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenStreamSourceIsSavedAndPlayed()
    {
        openChannelScreen(5);
        Channel two = PlaylistManager.getChannelByName("Channel Two");
        // Saving source "a" first makes it the checked row in the dialog.
        two.saveSelectedSource(app(), stub.base() + "/streams/two-a.m3u8");
        card("Channel Two").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(cardMenu().indexOf(app().getString(R.string.choose_channel_url)));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, sources.getCount());
        assertEquals(app().getString(R.string.group_unspecified), sources.getAdapter().getItem(0).toString());
        assertEquals(app().getString(R.string.group_label) + " 2", sources.getAdapter().getItem(2).toString());
        // Three rows: "unspecified" first, then one per source; row 1 is checked because two-a is
        // saved, and row 2 is labelled with the group label and 2.
        assertEquals(1, sources.getCheckedItemPosition());

        shadowOf(sources).performItemClick(2);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(ProgramListFragment.TAG) != null);
        // Picking row 2 saves two-b; the test waits for the guide fragment before reading the
        // saved source.
        assertEquals(stub.base() + "/streams/two-b.m3u8", two.getSelectedSource(app()));
        card("Channel Two").performClick();
        assertEquals(stub.base() + "/streams/two-b.m3u8", waitForPlayer().getDataString());

        card("Channel Two").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(cardMenu().indexOf(app().getString(R.string.choose_channel_url)));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        // Row 0, "unspecified", clears the saved choice, so getSelectedSource returns null.
        assertNull(two.getSelectedSource(app()));
    }

    @Test
    public void guideTakesTheListsPlaceAndPlaysItsChannel()
    {
        waitFor(() -> broadcasts("li.mytv.Broadcast.ProgramProvider.ProgramReceived") > 0);
        openChannelScreen(5);
        card("Channel One").findViewById(R.id.nowPlayingButton).performClick();
        waitFor(() -> activity.findViewById(R.id.recyclerView) != null);
        RecyclerView guide = activity.findViewById(R.id.recyclerView);
        // More than three rows are needed because the checks below read child 3.
        waitFor(() -> guide.getChildCount() > 3);
        assertEquals("Channel One", activity.getTitle());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // DrawerArrowDrawable at progress 1 is the full back arrow, which the toolbar shows while
        // the guide replaces the list.
        waitFor(() -> ((DrawerArrowDrawable) toolbar.getNavigationIcon()).getProgress() == 1f);

        // The current programme is third from the top, bold and marked; the ones before it are dimmed.
        EpgProgram now = EpgManager.getCurrentProgram(PlaylistManager.getChannelByName("Channel One"));
        View current = guide.getChildAt(2);
        TextView title = current.findViewById(R.id.program_subtitle);
        assertEquals(now.getTitle(), title.getText().toString());
        // The current programme sits at child 2 while the first visible position is above 0, so
        // the guide has been scrolled to it rather than starting at its top.
        assertTrue(((LinearLayoutManager) guide.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        assertEquals(View.VISIBLE, current.findViewById(R.id.indicator).getVisibility());
        // Past programmes are drawn at 0.4 alpha; the 0.001 tolerance absorbs float rounding.
        assertEquals(0.4f, guide.getChildAt(1).findViewById(R.id.program_subtitle).getAlpha(), 0.001f);
        assertEquals(View.INVISIBLE, guide.getChildAt(3).findViewById(R.id.indicator).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_play);
        // The guide's play action plays the guide's own channel.
        assertEquals(stub.base() + "/streams/one.m3u8", waitForPlayer().getDataString());

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(ProgramListFragment.TAG) == null);
        // Home pops the guide, the arrow turns back to progress 0, and the card list returns.
        waitFor(() -> ((DrawerArrowDrawable) toolbar.getNavigationIcon()).getProgress() == 0f);
        assertNotNull(activity.findViewById(R.id.card_recycler_view));

        // Recreated while the guide takes the list's place, as on rotation, the screen finds the
        // list again, and D-pad left on its first card is still taken by the list.
        activity.onItemMenuRequested(PlaylistManager.getChannelByName("Channel Two"));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(ProgramListFragment.TAG) != null);
        // recreate replaces the activity, so the field is taken again and, after back, cards is
        // looked up anew inside the wait.
        controller.recreate();
        activity = controller.get();
        activity.onBackPressed();
        waitFor(() -> (cards = activity.findViewById(R.id.card_recycler_view)) != null && cards.getChildCount() == 5);
        focus(cards.getChildAt(0));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void twoPaneGuideFollowsTheLastFocusedCard()
    {
        waitFor(() -> broadcasts("li.mytv.Broadcast.ProgramProvider.ProgramReceived") > 0);
        openChannelScreen(5);
        focus(card("Channel One"));
        // Focus moves from One to Two in quick succession; the detail pane must end on the last
        // focused card.
        focus(card("Channel Two"));
        TextView subtitle = activity.findViewById(R.id.textSubtitle);
        waitFor(() -> "Channel Two".equals(subtitle.getText().toString()));
        Toolbar detail = activity.findViewById(R.id.toolbar_d);
        assertNotNull(detail.getMenu().findItem(R.id.action_play));
        idle(800);
        // After 800ms of idling it still shows Two, so no late update for One overwrites it.
        assertEquals("Channel Two", subtitle.getText().toString());

        // A click on a channel with a current programme opens its guide and plays it.
        card("Channel Three").performClick();
        // The pane's loading mark clears once the player starts, so it is caught task by task.
        stepUntil(() -> activity.findViewById(R.id.loading_progress).getVisibility() == View.VISIBLE);
        assertEquals("Channel Three", subtitle.getText().toString());
        assertEquals(stub.base() + "/streams/three.m3u8", waitForPlayer().getDataString());
        waitFor(() -> activity.findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        detail.getMenu().performIdentifierAction(R.id.action_play, 0);
        // The detail toolbar's play action starts the same stream again.
        assertEquals(stub.base() + "/streams/three.m3u8", waitForPlayer().getDataString());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void clickingTheFocusedCardWhoseGuideShowsPlaysIt()
    {
        openChannelScreen(5);
        focus(card("Channel One"));
        TextView subtitle = activity.findViewById(R.id.textSubtitle);
        waitFor(() -> "Channel One".equals(subtitle.getText().toString()));
        card("Channel One").performClick();
        // Clicking the focused card whose guide is already shown goes straight to its player.
        assertEquals(stub.base() + "/streams/one.m3u8", waitForPlayer().getDataString());
        // Both the pane's and the card's loading marks must be gone before the next step.
        waitFor(() -> activity.findViewById(R.id.loading_progress).getVisibility() == View.GONE
                && card("Channel One").findViewById(R.id.progress).getVisibility() == View.GONE);

        // A guide whose channel is not in the playlist lets the loading marks of others pass.
        activity.onItemMenuRequested(new Channel("Gone", stub.base() + "/streams/gone.m3u8", null));
        card("Sport Extra").performClick();
        // Sport Extra's player still starts while a guide for a channel outside the playlist is
        // showing.
        assertEquals(stub.base() + "/streams/sport.m3u8", waitForPlayer().getDataString());
    }
}
