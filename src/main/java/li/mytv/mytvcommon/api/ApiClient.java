package li.mytv.mytvcommon.api;

import android.content.Context;
import android.util.Base64;

import com.a.a.a.z;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import li.mytv.mytvcommon.device.DeviceInfo;

public class ApiClient {
    private final static com.a.a.a.a_2 httpClient = new com.a.a.a.a_2();
    private static ApiClient instance;
    private final Context context;
    private static String signature;
    private static String token;

    private static final String[] keyParts = new String[]{"KEY_PART_1", "KEY_PART_2", "KEY_PART_3", "KEY_PART_4"};
    private static final String[] hashHeaderNameParts = new String[]{"T", "V-H", "3"};
    private static final String[] signHeaderNameParts = new String[]{"T", "V-D", "ev", "ice"};

    private static int appId;

    private static String buildApiUrl(String path) {
        return "https://service.example/api/" + path;
    }

    private ApiClient(Context context, int appId) {
        this.context = context;
        this.appId = appId;
        List<String> partsList = new ArrayList<>(Arrays.asList(keyParts));
        computeSignature(partsList);
        setupHttpClient();
    }

    public synchronized static ApiClient getInstance() {
        return instance;
    }

    public synchronized static void init(Context context, int appId) {
        if (null == instance) {
            instance = new ApiClient(context.getApplicationContext(), appId);
        }
    }

    // Reassembles the signing key from its stored parts
    private void computeSignature(List<String> parts) {
        parts.set(2, new StringBuilder(parts.get(2)).reverse().toString());
        parts.set(3, parts.get(3) + "KEY_SUFFIX");
        signature = b.a.a.a.c_2.a(parts, "d");
    }

    private void setupHttpClient() {
        final DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        final String encodedInfo = Base64.encodeToString(deviceInfo.buildInfoJson(appId, token).getBytes(), Base64.NO_WRAP);
        final String encodedInfoHash = hashBase64(encodedInfo);
        final String androidId = deviceInfo.getAndroidId();
        final String signHeaderValue = com.google.a.b.h.a().a(encodedInfo + encodedInfoHash + androidId + signature, Charset.forName("UTF-8")).toString();
        ApiClient.httpClient.a(getSignHeaderName(), encodedInfo);
        ApiClient.httpClient.a(getHashHeaderName(), signHeaderValue);
        ApiClient.httpClient.a("User-Agent", "mytv_android");
        ApiClient.httpClient.a(true, true, true);
    }

    private String getHashHeaderName() {
        return b.a.a.a.c_2.a(ApiClient.hashHeaderNameParts, "");
    }

    private String hashBase64(String encodedInfo) {
        return com.google.a.b.h.b().a(encodedInfo, Charset.forName("UTF-8")).toString();
    }

    private String getSignHeaderName() {
        return b.a.a.a.c_2.a(signHeaderNameParts, "");
    }

    public void setToken(String bearerToken) {
        if (null != bearerToken) {
            ApiClient.token = bearerToken;
            setupHttpClient();
        }
    }
    
    public void postJson(String path, String jsonString, com.a.a.a.g responseHandler) {
        final a.a.a.a.g.g entity = new a.a.a.a.g.g(jsonString, a.a.a.a.g.e.c);
        ApiClient.httpClient.a(context, buildApiUrl(path), entity, "application/json", responseHandler);
    }

    public void get(String path, z params, com.a.a.a.g responseHandler) {
        executeGet(buildApiUrl(path), params, responseHandler);
    }

    public void executeGet(String url, z params, com.a.a.a.g responseHandler) {
        c.a.a_2.a("getA: " + url);
        ApiClient.httpClient.a(url, params, responseHandler);
    }
}
