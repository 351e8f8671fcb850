package li.mytv.mytvcommon.api;

import a.a.a.a.e_2;

import com.a.a.a.l;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import li.mytv.mytvcommon.callback.PlayCallback;

final class PlayResponseHandler extends l {
    final PlayCallback callback;
    final StreamSource source;

    PlayResponseHandler(StreamSource source, PlayCallback playCallback) {
        this.source = source;
        this.callback = playCallback;
    }

    @Override
    public void a(int statusCode, e_2[] headers, String content, Throwable error) {
        super.a(statusCode, headers, content, error);
        c.a.a_2.c("1 statusCode: " + statusCode);
        PlayRequestHandler.notifyFallback(callback, source);
    }

    @Override
    public void a(int statusCode, e_2[] headers, Throwable e, JSONArray response) {
        super.a(statusCode, headers, e, response);
        c.a.a_2.c("3 statusCode: " + statusCode);
        PlayRequestHandler.notifyFallback(callback, source);
    }

    @Override
    public void a(int statusCode, e_2[] headers, Throwable e, JSONObject errorResponse) {
        super.a(statusCode, headers, e, errorResponse);
        c.a.a_2.c("2 statusCode: " + statusCode);
        PlayRequestHandler.notifyFallback(callback, source);
    }

    @Override
    public void a(int statusCode, e_2[] headers, JSONArray response) {
        c.a.a_2.c("We are not expecting JSONArray");
        PlayRequestHandler.notifyFallback(callback, source);
    }

    @Override
    public void a(int statusCode, e_2[] headers, JSONObject response) {
        try {
            c.a.a_2.a("JSON Response: " + response.toString());
            PlayRequestHandler.handlePlayResponse(response, source, callback);
        } catch (JSONException e) {
            e.printStackTrace();
            PlayRequestHandler.notifyFallback(callback, source);
        }
    }
}
