/*
 * Parses the settings JSON response. On success it copies data.playlist_location and
 * data.premium_teaser_location into RemoteSettings and broadcasts SettingsReceived. A missing key
 * or a non-object data field raises JSONException, which broadcasts SettingsReceiveFailed with the
 * exception message. Both failure overloads log the status and broadcast the same failure action.
 */
package li.mytv.mytvcommon.data;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

final class SettingsHandler extends JsonHttpResponseHandler {

    final Context context;

    SettingsHandler(final Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        super.onFailure(statusCode, headers, response, throwable);
        Timber.e("HTTP error: " + statusCode);
        Timber.e("responseString: " + response);
        showError("statusCode: " + statusCode + "; responseString: " + response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, e, errorResponse);
        Timber.e("HTTP error: " + statusCode);
        showError("statusCode: " + statusCode + "; errorResponse: " + errorResponse);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Timber.d(response.toString());
        try {
            JSONObject dataResponse = response.getJSONObject("data");
            // The fields are assigned in order. If premium_teaser_location is missing, playlistUrl
            // has already been updated when the failure is broadcast.
            RemoteSettings.playlistUrl = dataResponse.getString("playlist_location");
            RemoteSettings.premiumTeaserUrl = dataResponse.getString("premium_teaser_location");
            context.sendBroadcast(new Intent("li.mytv.Broadcast.RemoteSettings.SettingsReceived"));
        } catch (JSONException ex) {
            ex.printStackTrace();
            showError(ex.getMessage());
        }
    }

    private void showError(String error) {
        context.sendBroadcast(new Intent("li.mytv.Broadcast.RemoteSettings.SettingsReceiveFailed").putExtra("ERROR_EXTRA", error));
    }
}
