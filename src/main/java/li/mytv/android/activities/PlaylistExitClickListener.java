/*
 * Exit button of the playlist-failure dialog: it finishes the list activity, then ends the whole
 * process with System.exit(0).
 */
package li.mytv.android.activities;

import android.content.DialogInterface;

class PlaylistExitClickListener implements DialogInterface.OnClickListener {

    final ChannelBroadcastReceiver receiver;

    PlaylistExitClickListener(ChannelBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        receiver.activity.finish();
        System.exit(0);
    }

}
