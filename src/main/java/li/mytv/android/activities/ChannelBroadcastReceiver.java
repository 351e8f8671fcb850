package li.mytv.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.a.af;

/**
 * Shows an error dialog when settings or the playlist fail to load. Its only button ends the
 * process.
 */
class ChannelBroadcastReceiver extends BroadcastReceiver {

    final ChannelListActivity activity;

    ChannelBroadcastReceiver(ChannelListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        // When the extra is absent, the message reads "null" after the prefix.
        final String errorExtra = intent.getStringExtra("ERROR_EXTRA");

        // Other actions fall through without effect.
        switch(action) {

            case "li.mytv.Broadcast.RemoteSettings.SettingsReceiveFailed":

                c.a.a_2.a("SETTINGS_RECEIVE_FAILED");

                new af(context)
                        .a(activity.getString(2131230781))
                        .a(false)
                        .b("SETTINGS_RECEIVE_FAILED: " + errorExtra)
                        .a(2131230790, new SettingsExitClickListener(this))
                        .c();
                break;

            case "li.mytv.Broadcast.PlaylistProvider.PlaylistReceiveFailed":

                c.a.a_2.a("PLAYLIST_RECEIVE_FAILED");

                new af(context)
                        .a(activity.getString(2131230781))
                        .a(false)
                        .b("PLAYLIST_RECEIVE_FAILED: " + errorExtra)
                        .a(2131230790, new PlaylistExitClickListener(this))
                        .c();
                break;
        }
    }
}
