package li.mytv.mytvcommon.data;

import a.a.a.a.e_2;

import android.content.Context;
import android.content.Intent;

import com.a.a.a.l;

import org.json.JSONException;
import org.json.JSONObject;

import c.a.a_2;

final class SettingsHandler extends l {

    final Context context;

    SettingsHandler(final Context context) {
        super();
        this.context = context;
    }

    @Override
    public void a(int statusCode, e_2[] headers, String response, Throwable throwable) {
        super.a(statusCode, headers, response, throwable);
        a_2.c("HTTP error: " + statusCode);
        a_2.c("responseString: " + response);
        showError("statusCode: " + statusCode + "; responseString: " + response);
    }

    @Override
    public void a(int statusCode, e_2[] headers, Throwable e, JSONObject errorResponse) {
        super.a(statusCode, headers, e, errorResponse);
        a_2.c("HTTP error: " + statusCode);
        showError("statusCode: " + statusCode + "; errorResponse: " + errorResponse);
    }

    @Override
    public void a(int statusCode, e_2[] headers, JSONObject response) {
        a_2.a(response.toString());
        try {
            JSONObject dataResponse = response.getJSONObject("data");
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
