/*
 * Application subclass that wires up start-up. onCreate initialises the API client, starts
 * OneSignal and hands its ids to a listener, registers the broadcast receiver, and requests remote
 * settings. It then applies preference defaults and makes sure a launchable app is recorded as the
 * selected player. The receiver is built with this instance, so its callbacks, such as
 * refreshPlaylist, reach this object. The analytics tracker is created lazily on first request.
 */
package li.mytv.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;
import li.mytv.android.util.LaunchableApps;
import li.mytv.mytvcommon.api.ApiClient;
import li.mytv.mytvcommon.data.PlaylistManager;
import li.mytv.mytvcommon.data.RemoteSettings;

public class MyTV extends Application
{
    private static final String className = MyTV.class.getName();
    private Tracker tracker;
    /**
     * Created when the field is initialised but only registered in onCreate; it keeps a reference
     * back to this application.
     */
    private BroadcastReceiver receiver = new AppBroadcastReceiver(this);

    public MyTV()
    {
        Timber.d("Constructor fired");
    }

    private void saveSelectedPlayer(SharedPreferences prefs, String packageName)
    {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(getString(R.string.key_launchapp), packageName);
        edit.apply();
    }

    private void registerReceivers()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("li.mytv.Broadcast.RemoteSettings.SettingsReceived");
        filter.addAction("li.mytv.Broadcast.PlaylistProvider.PlaylistUpdated");
        // TIME_TICK is only delivered to receivers registered in code, which is why it is added
        // here and not declared elsewhere.
        filter.addAction("android.intent.action.TIME_TICK");
        registerReceiver(receiver, filter);
    }

    private void initDefaultPreferences()
    {
        // With readAgain false, defaults are applied only once and do not overwrite values that
        // are already set.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    /**
     * Initially, we must try to set a selected player if it is not already set.
     */
    private void ensureValidSelection()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The first key in the map's iteration order is used as the fallback selection.
        List<String> codes = new ArrayList<>(LaunchableApps.getLaunchables(getApplicationContext()).keySet());
        // If no launchable apps are found, the stored selection is left untouched, even if it is
        // missing or stale.
        if (codes.size() > 0)
        {
            String selected = prefs.getString(getString(R.string.key_launchapp), null);
            if (selected == null)
            {
                saveSelectedPlayer(prefs, codes.get(0));
            }
            else if (!codes.contains(selected))
            {
                saveSelectedPlayer(prefs, codes.get(0));
            }
        }
    }

    public void refreshPlaylist()
    {
        PlaylistManager.downloadPlaylist(RemoteSettings.playlistUrl, getApplicationContext());
    }

    /**
     * Synchronized so that two threads asking at the same moment cannot each create a tracker.
     */
    synchronized public Tracker getTracker()
    {
        if (tracker == null)
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Timber.d("onCreate MyTV fired");
        ApiClient.init(getApplicationContext(), 1230);

        // OneSignal Initialization
        OneSignal.startInit(this).init();
        OneSignal.idsAvailable(new OneSignalUserListener(this));

        // Register receivers
        registerReceivers();

        // Synchronize settings on start
        RemoteSettings.fetchSettings(getApplicationContext());
        // Defaults are written before ensureValidSelection reads the player key, so any default
        // declared for that key is what gets checked.
        initDefaultPreferences();
        ensureValidSelection();
    }
}
