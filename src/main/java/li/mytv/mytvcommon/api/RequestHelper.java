package li.mytv.mytvcommon.api;

import android.content.Context;

import com.a.a.a.z;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestHelper {
    private final static com.a.a.a.a_2 httpClient;

    static {
        httpClient = new com.a.a.a.a_2();
    }

    private static void applyHeaders(HashMap headers) {
        if (headers != null && headers.entrySet().size() > 0) {
            Iterator<Map.Entry<String, String>> i = headers.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, String> pair = i.next();
                String headerName = pair.getKey();
                String headerValue = pair.getValue();
                httpClient.a(headerName, headerValue);
            }
        }
    }

    public static void postJson(String url, String json, HashMap headers, Context context, com.a.a.a.g responseHandler) {
        httpClient.b();
        httpClient.a(true, true, true);
        applyHeaders(headers);
        final a.a.a.a.g.g entity = new a.a.a.a.g.g(json, a.a.a.a.g.e.c);
        httpClient.a(context, url, entity, "application/json", responseHandler);
    }

    public static void get(String url, HashMap headers, z params, com.a.a.a.g responseHandler) {
        httpClient.b();
        httpClient.a(true, true, true);
        applyHeaders(headers);
        httpClient.a(url, params, responseHandler);
    }
}
