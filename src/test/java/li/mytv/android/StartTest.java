/*
 * Tests, under Robolectric, of app start-up: the manifest's MyTV application and channel screen,
 * the signed settings request and playlist fetch, and the default preferences. MyTVWithPlayers,
 * used by one test through @Config, installs two players and stores an uninstalled one before the
 * normal start-up runs, so the test sees how the app replaces it.
 */
package li.mytv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import li.mytv.android.activities.ChannelListActivity;
import li.mytv.android.util.LaunchableApps;
import li.mytv.mytvcommon.data.RemoteSettings;
import li.mytv.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness
{
    @Test
    public void appStartsFromManifestAndShowsChannelScreen()
    {
        assertTrue(app() instanceof MyTV);
        ChannelListActivity activity = Robolectric.setupActivity(ChannelListActivity.class);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.findViewById(R.id.channel_list_container));
        // Setting the action bar title must reach the layout's toolbar, which the screen uses as
        // its action bar.
        activity.getSupportActionBar().setTitle("shown in the toolbar");
        assertEquals("shown in the toolbar", toolbar.getTitle());
    }

    @Test
    public void startUpSignsRequestsWithPushIdFetchesSettingsAndSetsDefaults() throws Exception
    {
        // The push stand-in's id reaches ApiClient before the settings request, whose device
        // header carries it.
        String pushId = app().getSharedPreferences("OneSignal", Context.MODE_PRIVATE).getString("userId", null);
        assertNotNull(pushId);
        // Waits for a settings request whose device header has the push id, as requests sent
        // before the id was known may lack it.
        waitFor(() -> stub.requests("GET /api/settings").stream().anyMatch(r -> deviceJson(r).contains(pushId)));
        StubServer.Request settings = stub.requests("GET /api/settings").stream()
                .filter(r -> deviceJson(r).contains(pushId)).findFirst().get();
        // Header names are lower-cased by the stub, hence user-agent.
        assertEquals("mytv_android", settings.headers.get("user-agent"));
        JSONObject device = new JSONObject(deviceJson(settings));
        assertEquals("1230", device.getString("app"));
        assertEquals(pushId, device.getString("osuid"));
        // Some header value must be exactly 32 lowercase hex digits.
        assertTrue(settings.headers.values().stream().anyMatch(value -> value.matches("[0-9a-f]{32}")));
        // The settings answer names the playlist, which is then fetched.
        waitFor(() -> (stub.base() + "/playlist.m3u").equals(RemoteSettings.playlistUrl)
                && stub.requests("GET /playlist.m3u").size() > 0);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertTrue(prefs.contains(app().getString(R.string.key_dark_theme)));
        assertTrue(prefs.getBoolean("settings_key_save_group", false));
        // No video player is installed, so none is chosen.
        assertNull(prefs.getString(app().getString(R.string.key_launchapp), null));
    }

    /** The device JSON, from the header whose value is it in Base64 (the header's name is hidden). */
    private static String deviceJson(StubServer.Request request)
    {
        // Each header value is tried as Base64; the first that decodes to text starting with { is
        // taken, and the header map's order decides between several.
        for (String value : request.headers.values())
        {
            try
            {
                // Base64.decode throws IllegalArgumentException for input that is not Base64,
                // which only skips that header.
                String decoded = new String(Base64.decode(value, Base64.DEFAULT));
                if (decoded.startsWith("{"))
                {
                    return decoded;
                }
            }
            catch (IllegalArgumentException notBase64)
            {
            }
        }
        // None found gives the empty string, so contains(pushId) is false and the wait above keeps
        // polling.
        return "";
    }

    /** MyTV on a device with two video players, whose stored player was uninstalled. */
    public static class MyTVWithPlayers extends MyTV
    {
        @Override
        public void onCreate()
        {
            try
            {
                // Players are installed and the removed package stored before super.onCreate(), so
                // the app's start-up already sees them; commit() makes the write synchronous.
                installViewer(this, "org.example.one", "Player One", "http", "video/*");
                installViewer(this, "org.example.two", "Player Two", "http", "video/*");
            }
            catch (Exception e)
            {
                throw new AssertionError(e);
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(getString(R.string.key_launchapp), "org.example.removed").commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = MyTVWithPlayers.class)
    public void uninstalledPlayerIsReplacedByTheFirstInstalledOne()
    {
        // The expected choice is the first key in the order getLaunchables gives.
        String first = (String) new ArrayList<>(LaunchableApps.getLaunchables(app()).keySet()).get(0);
        assertEquals(2, LaunchableApps.getLaunchables(app()).size());
        assertEquals(first, PreferenceManager.getDefaultSharedPreferences(app())
                .getString(app().getString(R.string.key_launchapp), null));
    }
}
