package li.mytv.mytvcommon.api;

import cz.msebera.android.httpclient.Header;

import android.util.Base64;

import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;
import li.mytv.mytvcommon.callback.PlayCallback;

final class HttpGetResponseHandler extends TextHttpResponseHandler {
    final JSONObject result;
    final String uid;
    final PlayCallback callback;
    final StreamSource source;

    HttpGetResponseHandler(JSONObject _result, String _uid, StreamSource _source, PlayCallback _callback) {
        this.result = _result;
        this.uid = _uid;
        this.source = _source;
        this.callback = _callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JSONObject actionResult;
        try {
            final JSONObject action = this.result.getJSONObject("result");
            final String cmd = action.getString("cmd");
            final String url = action.getJSONObject("options").getString("url");
            final String encodedBody = Base64.encodeToString(responseString.getBytes(), Base64.NO_WRAP);

            JSONObject jsonHeaders = new JSONObject();
            for (Header header : headers) {
                jsonHeaders.put(header.getName(), header.getValue());
            }

            if (cmd.equals("http_post") && url.equals("api_action")) {
                final JSONObject data = new JSONObject()
                    .put("body", encodedBody)
                    .put("headers", jsonHeaders);
                actionResult = new JSONObject()
                    .put("action_result",
                        new JSONObject().put("uid",
                            uid)
                            .put("data", data));
                Timber.d("actionResult: " + actionResult.toString());
                PlayRequestHandler.sendPlayRequest(actionResult.toString(), source, callback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PlayRequestHandler.notifyFallback(this.callback, source);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        Timber.e("handleHttpGetResponseAction statusCode: %s; headers: %s; responseString: %s", statusCode, headers, responseBody);
        PlayRequestHandler.notifyFallback(this.callback, source);
    }
}
