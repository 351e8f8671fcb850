package li.mytv.mytvcommon.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestHelper {
    private final static AsyncHttpClient httpClient;

    static {
        httpClient = new AsyncHttpClient();
    }

    private static void applyHeaders(HashMap headers) {
        if (headers != null && headers.entrySet().size() > 0) {
            Iterator<Map.Entry<String, String>> i = headers.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, String> pair = i.next();
                String headerName = pair.getKey();
                String headerValue = pair.getValue();
                httpClient.addHeader(headerName, headerValue);
            }
        }
    }

    public static void postJson(String url, String json, HashMap headers, Context context, ResponseHandlerInterface responseHandler) {
        httpClient.removeAllHeaders();
        httpClient.setEnableRedirects(true, true, true);
        applyHeaders(headers);
        final StringEntity entity = new StringEntity(json, ContentType.APPLICATION_JSON);
        httpClient.post(context, url, entity, "application/json", responseHandler);
    }

    public static void get(String url, HashMap headers, RequestParams params, ResponseHandlerInterface responseHandler) {
        httpClient.removeAllHeaders();
        httpClient.setEnableRedirects(true, true, true);
        applyHeaders(headers);
        httpClient.get(url, params, responseHandler);
    }
}
