package li.mytv.mytvcommon.api;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;
import li.mytv.mytvcommon.callback.PlayCallback;

public class PlayRequestHandler {

    private static HashMap jsonToMap(JSONObject json) {
        HashMap result = new HashMap();
        try {
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = json.getString(key);
                result.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void requestPlay(StreamSource source, final PlayCallback playCallback) {
        try {
            JSONObject jsonParams = new JSONObject();
            String url = source.getUrl();
            jsonParams.put("play", url);
            Timber.d("JSON: " + jsonParams.toString());
            sendPlayRequest(jsonParams.toString(), source, playCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFallback(playCallback, source);
        }
    }

    static void sendPlayRequest(String jsonParams, StreamSource source, final PlayCallback playCallback) {
        ApiClient.getInstance().postJson("channel/play", jsonParams, new PlayResponseHandler(source, playCallback));
    }

    static void handlePlayResponse(JSONObject response, StreamSource source, PlayCallback playCallback) throws JSONException {
        JSONObject obj = response.getJSONObject("response");
        if (null == obj) {
            Timber.e("handleApiPlayResponsehandleApiPlayResponse: Null response");
            notifyFallback(playCallback, source);
        } else {
            final JSONArray actions = obj.getJSONArray("actions");
            if (null == actions) {
                Timber.e("handleApiPlayResponsehandleApiPlayResponse: Null actions");
                notifyFallback(playCallback, source);
                return;
            }
            for (int i = 0; i < actions.length(); i++) {
                final JSONObject action = actions.getJSONObject(i);
                handleAction(action, source, playCallback);
            }
        }
    }

    static void notifyFallback(PlayCallback playCallback, StreamSource source) {
        playCallback.onPlayFailed(source);
    }

    private static void handleAction(JSONObject action, StreamSource source, PlayCallback playCallback) {
        try {
            String actionCommand = action.getString("cmd");
            switch (actionCommand) {
                case "http_get":
                    handleHttpGetAction(action, source, playCallback);
                    break;
                case "http_post":
                    break;
                case "video_play":
                    handleVideoPlayAction(action, source, playCallback);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFallback(playCallback, source);
        }
    }

    private static void handleVideoPlayAction(JSONObject action, StreamSource source, PlayCallback playCallback) {
        try {
            final String httpAddress = action.getJSONObject("options").getString("url");
            playCallback.onPlayUrl(httpAddress, source);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFallback(playCallback, source);
        }
    }

    private static void handleHttpGetAction(JSONObject action, final StreamSource source, PlayCallback playCallback) {
        try {
            final String uid = action.getString("uid");
            final String objUrl = action.getJSONObject("options").getString("url");
            JSONObject headersJsonObject;
            try {
                headersJsonObject = action.getJSONObject("options").getJSONObject("headers");
            } catch (JSONException e) {
                headersJsonObject = new JSONObject();
                Timber.w("No 'headers' options");
            }
            Timber.d("handleHttpGetResponseAction URL: %s; Headers: %s", objUrl, headersJsonObject.toString());
            RequestHelper.get(objUrl, jsonToMap(headersJsonObject), null, new HttpGetResponseHandler(action, uid, source, playCallback));
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFallback(playCallback, source);
        }
    }

}
