/*
 * Receives playlist text and strips blank lines. It accepts the text only if it begins with
 * #EXTM3U or #EXTINF. Accepted text is stored in PlaylistManager.playlist, parsed there, and
 * followed by a PlaylistReceived broadcast. Other text and HTTP failures broadcast
 * PlaylistReceiveFailed, with the status and body in ERROR_EXTRA.
 */
package li.mytv.mytvcommon.data;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.TextHttpResponseHandler;

import timber.log.Timber;

final class PlaylistHandler extends TextHttpResponseHandler {

    final Context context;

    PlaylistHandler(final Context context) {
        super();
        this.context = context;
    }

    private void showReceiveError(String error) {
        context.sendBroadcast(new Intent("li.mytv.Broadcast.PlaylistProvider.PlaylistReceiveFailed").putExtra("ERROR_EXTRA", error));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Timber.d("Downloaded: " + responseString);

        // remove empty lines in returned playlist
        responseString = responseString.trim().replaceAll("(?m)^[ \t]*\r?\n", "");

        // do a small validity check to see if we are actually receiving a supported playlist
        if (responseString.startsWith("#EXTM3U") || responseString.startsWith("#EXTINF")) {
            // The check runs on trimmed text with blank lines removed, so leading whitespace does
            // not fail it. For example, "  \n#EXTM3U\n \n#EXTINF..." becomes
            // "#EXTM3U\n#EXTINF...".
            PlaylistManager.playlist = responseString;
            Timber.d("Adjusted: " + PlaylistManager.playlist);
            PlaylistManager.parsePlaylist(PlaylistManager.playlist, context);

            // broadcast that we actually got a playlist
            context.sendBroadcast(new Intent("li.mytv.Broadcast.PlaylistProvider.PlaylistReceived"));

        } else {
            showReceiveError("statusCode: " + statusCode + "; responseString: " + responseString);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Timber.e("HTTP error: " + statusCode);
        showReceiveError("statusCode: " + statusCode + "; responseString: " + responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Passes the raw failure to the superclass first, then broadcasts an error carrying only
        // the status code.
        super.onFailure(statusCode, headers, responseBody, error);
        showReceiveError("statusCode: " + statusCode);
    }
}
