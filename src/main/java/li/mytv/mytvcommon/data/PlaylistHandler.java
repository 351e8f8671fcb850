package li.mytv.mytvcommon.data;

import a.a.a.a.e_2;

import android.content.Context;
import android.content.Intent;

import com.a.a.a.ac;

import c.a.a_2;

final class PlaylistHandler extends ac {

    final Context context;

    PlaylistHandler(final Context context) {
        super();
        this.context = context;
    }

    private void showReceiveError(String error) {
        context.sendBroadcast(new Intent("li.mytv.Broadcast.PlaylistProvider.PlaylistReceiveFailed").putExtra("ERROR_EXTRA", error));
    }

    @Override
    public void a(int statusCode, e_2[] headers, String responseString) {
        a_2.a("Downloaded: " + responseString);

        // remove empty lines in returned playlist
        responseString = responseString.trim().replaceAll("(?m)^[ \t]*\r?\n", "");

        // do a small validity check to see if we are actually receiving a supported playlist
        if (responseString.startsWith("#EXTM3U") || responseString.startsWith("#EXTINF")) {
            PlaylistManager.playlist = responseString;
            a_2.a("Adjusted: " + PlaylistManager.playlist);
            PlaylistManager.parsePlaylist(PlaylistManager.playlist, context);

            // broadcast that we actually got a playlist
            context.sendBroadcast(new Intent("li.mytv.Broadcast.PlaylistProvider.PlaylistReceived"));

        }
    }

    @Override
    public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
        a_2.c("HTTP error: " + statusCode);
        showReceiveError("statusCode: " + statusCode + "; responseString: " + responseString);
    }

    @Override
    public void a(int statusCode, e_2[] headers, byte[] responseBody, Throwable error) {
        super.a(statusCode, headers, responseBody, error);
        showReceiveError("statusCode: " + statusCode);
    }
}
