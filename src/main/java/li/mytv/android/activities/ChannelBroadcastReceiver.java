/*
 * Turns the two load-failure broadcasts into a blocking error dialog on the channel list screen.
 * The activity registers it in onResume and unregisters it in onPause, so dialogs only appear
 * while that screen is in front. Each dialog shows the sender's ERROR_EXTRA text, and its only
 * button ends the app through an exit listener.
 */
package li.mytv.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import timber.log.Timber;
import li.mytv.android.R;

class ChannelBroadcastReceiver extends BroadcastReceiver {

    final ChannelListActivity activity;

    ChannelBroadcastReceiver(ChannelListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        final String errorExtra = intent.getStringExtra("ERROR_EXTRA");

        // Only the settings and playlist failure actions are matched; any other action falls
        // through without effect.
        switch(action) {

            case "li.mytv.Broadcast.RemoteSettings.SettingsReceiveFailed":

                Timber.d("SETTINGS_RECEIVE_FAILED");

                // Not cancelable, so back or an outside tap cannot dismiss it and the exit button
                // is the only way out.
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.error_title))
                        .setCancelable(false)
                        .setMessage("SETTINGS_RECEIVE_FAILED: " + errorExtra)
                        .setPositiveButton(R.string.exit, new SettingsExitClickListener(this))
                        .show();
                break;

            case "li.mytv.Broadcast.PlaylistProvider.PlaylistReceiveFailed":

                Timber.d("PLAYLIST_RECEIVE_FAILED");

                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.error_title))
                        .setCancelable(false)
                        .setMessage("PLAYLIST_RECEIVE_FAILED: " + errorExtra)
                        .setPositiveButton(R.string.exit, new PlaylistExitClickListener(this))
                        .show();
                break;
        }
    }
}
