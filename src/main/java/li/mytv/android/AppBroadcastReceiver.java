/*
 * Handles three broadcasts for the application object: received remote settings start a playlist
 * download, an updated playlist refreshes the EPG, and the system minute tick reloads the current
 * programs. For a playlist update, the newly encoded playlist is compared with the one stored in
 * private preferences, and the stored copy is replaced before the EPG refresh.
 */
package li.mytv.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import timber.log.Timber;
import li.mytv.mytvcommon.data.EpgManager;
import li.mytv.mytvcommon.data.PlaylistManager;

class AppBroadcastReceiver extends BroadcastReceiver
{
    final MyTV app;

    AppBroadcastReceiver(MyTV app)
    {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Switching on a String throws NullPointerException if the action is null; actions not
        // listed below are ignored.
        switch (intent.getAction())
        {
            case "li.mytv.Broadcast.RemoteSettings.SettingsReceived":
                app.refreshPlaylist();
                break;
            case "li.mytv.Broadcast.PlaylistProvider.PlaylistUpdated":
                final String newHash = PlaylistManager.getEncodedPlaylist();
                SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.pref_app), Context.MODE_PRIVATE);
                String oldHash = prefs.getString(app.getString(R.string.playlist_hash), "");
                Timber.d("oldHash: " + oldHash);
                Timber.d("newHash: " + newHash);
                // The new hash is saved before the comparison result is acted on, so the next
                // update compares against this playlist.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(app.getString(R.string.playlist_hash), newHash);
                editor.apply();
                // TODO: rewrite to eliminate code duplicates
                if (newHash.equals(oldHash))
                {
                    EpgManager.refreshEpg(app.getApplicationContext(), false);
                }
                else
                {
                    EpgManager.refreshEpg(app.getApplicationContext(), true);
                }
                break;
            case Intent.ACTION_TIME_TICK:
                EpgManager.reloadCurrentPrograms(app.getApplicationContext());
                break;
        }
    }
}
