/*
 * Tests, under Robolectric, of the settings screen and of the in-app update offer. The first
 * registers two video players, then checks that the player list shows them, that a choice and each
 * switch land in the default shared preferences, and the version shown under About. The second
 * raises the stub server's latest version and follows the snackbar offer through the storage
 * permission request to a DownloadManager request. It then marks the download finished and checks
 * that the APK is opened. DownloadManagerWithTypes, enabled only for that test, supplies the MIME
 * type read when the download completes.
 */
package li.mytv.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import li.mytv.android.activities.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHarness
{
    private static final String UPDATE_MESSAGE = "A new version is available";

    @Test
    public void settingsListThePlayersAndKeepTheChoices() throws Exception
    {
        installViewer(app(), "org.example.one", "Player One", "http", "video/*");
        installViewer(app(), "org.example.two", "Player Two", "http", "video/*");
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(app().getString(R.string.title_activity_settings), settings.getTitle());
        assertEquals(settings.getTitle(), ((Toolbar) settings.findViewById(R.id.toolbar)).getTitle());

        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_fragment);
        ListPreference player = (ListPreference) fragment.findPreference(app().getString(R.string.key_launchapp));
        assertEquals(2, player.getEntries().length);
        // Looked up by value, as the test does not rely on the order of the entries.
        int two = java.util.Arrays.asList(player.getEntryValues()).indexOf("org.example.two");
        assertEquals("Player Two", player.getEntries()[two]);
        // What the player dialog does when Player Two is chosen.
        if (player.getOnPreferenceChangeListener().onPreferenceChange(player, "org.example.two"))
        {
            player.setValue("org.example.two");
        }
        assertEquals("Player Two", player.getSummary());
        assertEquals("org.example.two", PreferenceManager.getDefaultSharedPreferences(app()).getString(app().getString(R.string.key_launchapp), null));

        for (int key : new int[]{R.string.key_allow_wificast_switching, R.string.key_show_clock, R.string.key_dark_theme})
        {
            SwitchPreference choice = (SwitchPreference) fragment.findPreference(app().getString(key));
            choice.setChecked(!choice.isChecked());
            // The default passed to getBoolean is the opposite of the switch, so the check fails
            // if toggling did not store the key.
            assertEquals(choice.isChecked(), PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(app().getString(key), !choice.isChecked()));
        }

        // Position 4 of the screen is taken to be the About category; the title checks below fail
        // if the layout order changes.
        PreferenceCategory about = (PreferenceCategory) fragment.getPreferenceScreen().getPreference(4);
        assertEquals(app().getString(R.string.about), about.getTitle());
        assertEquals(app().getString(R.string.version), about.getPreference(0).getTitle());
        // Version name and code; 1230 is also the code the update check sends below.
        assertEquals("2.0.0-beta (1230)", about.getPreference(0).getSummary());
    }

    /** Robolectric's DownloadManager, telling a download's MIME type as the device's does. */
    @Implements(DownloadManager.class)
    public static class DownloadManagerWithTypes extends ShadowDownloadManager
    {
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id)
        {
            // Gives the MIME type set on the download's request; String.valueOf turns a missing
            // type into the text null rather than null.
            return String.valueOf(shadowOf(getRequest(id)).getMimeType());
        }
    }

    @Test
    @Config(shadows = DownloadManagerWithTypes.class)
    public void newerVersionIsOfferedDownloadedWithPermissionAndOpened() throws Exception
    {
        // The installed version is the newest: no offer.
        openChannelScreen(5);
        // The stub offers a URL only when its latest version is above the one in the path, and
        // 1230 is not above 1230, so no snackbar may show.
        waitFor(() -> stub.requests("GET /api/update/app/android/mobile/1230").size() == 1);
        // Gives a late snackbar 300 ms to appear before its absence is asserted.
        idle(300);
        assertTrue(texts(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text).isEmpty());

        // Now 1231 > 1230, so the stub answers with base/update/1231.apk.
        stub.latestVersion(1231);
        openChannelScreen(5);
        View screen = activity.getWindow().getDecorView();
        waitFor(() -> texts(screen, android.support.design.R.id.snackbar_text).contains(UPDATE_MESSAGE));

        // Without the storage permission, the button asks for it, and a grant checks again.
        click(screen, android.support.design.R.id.snackbar_action, app().getString(android.R.string.yes));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand with request code 1; after it, the offer must
        // be shown again for a second click.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> texts(screen, android.support.design.R.id.snackbar_text).contains(UPDATE_MESSAGE));
        click(screen, android.support.design.R.id.snackbar_action, app().getString(android.R.string.yes));

        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // Asserting one request first keeps the id scan below from looping forever; ids are probed
        // from 0 because the request's id is not returned here.
        assertEquals(1, shadowDownloads.getRequestCount());
        long id = 0;
        while (shadowDownloads.getRequest(id) == null)
        {
            id++;
        }
        DownloadManager.Request request = shadowDownloads.getRequest(id);
        assertEquals(Uri.parse(stub.base() + "/update/1231.apk"), shadowOf(request).getUri());
        assertEquals("MyTV update", shadowOf(request).getTitle());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/MyTV Update.apk"));

        // The device finishes the download: the APK is opened with its type.
        String apk = "application/vnd.android.package-archive";
        // A file-scheme viewer for the APK type lets the ACTION_VIEW intent resolve.
        installViewer(app(), "org.example.installer", "Installer", "file", apk);
        // The type set here is what DownloadManagerWithTypes reports for the finished download.
        request.setMimeType(apk);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // A one-element array lets the lambda store the started intent.
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals(apk, opened[0].getType());
        assertEquals(shadowOf(request).getDestination().getPath(), opened[0].getData().getPath());
    }
}
