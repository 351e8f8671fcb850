package li.mytv.mytvcommon.api;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

final class UpdateCheckHandler extends JsonHttpResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            Timber.d("JSON Response: " + response.toString());
            UpdateManager.pendingUpdateUrl = response.getJSONObject("data").getString("url");
            if (null != UpdateManager.pendingUpdateUrl) {
                UpdateManager.showUpdateSnackbar(UpdateManager.pendingUpdateUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
