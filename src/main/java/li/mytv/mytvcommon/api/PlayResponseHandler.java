package li.mytv.mytvcommon.api;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;
import li.mytv.mytvcommon.callback.PlayCallback;

final class PlayResponseHandler extends JsonHttpResponseHandler {
    final PlayCallback callback;
    final StreamSource source;

    PlayResponseHandler(StreamSource source, PlayCallback playCallback) {
        this.source = source;
        this.callback = playCallback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        super.onFailure(statusCode, headers, content, error);
        Timber.e("1 statusCode: " + statusCode);
        PlayRequestHandler.notifyFallback(callback, source);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
        super.onFailure(statusCode, headers, e, response);
        Timber.e("3 statusCode: " + statusCode);
        PlayRequestHandler.notifyFallback(callback, source);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, e, errorResponse);
        Timber.e("2 statusCode: " + statusCode);
        PlayRequestHandler.notifyFallback(callback, source);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        Timber.e("We are not expecting JSONArray");
        PlayRequestHandler.notifyFallback(callback, source);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            Timber.d("JSON Response: " + response.toString());
            PlayRequestHandler.handlePlayResponse(response, source, callback);
        } catch (JSONException e) {
            e.printStackTrace();
            PlayRequestHandler.notifyFallback(callback, source);
        }
    }
}
