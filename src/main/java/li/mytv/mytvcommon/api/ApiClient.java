package li.mytv.mytvcommon.api;

import android.content.Context;
import android.util.Base64;

import com.google.common.hash.Hashing;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;
import li.mytv.mytvcommon.device.DeviceInfo;

public class ApiClient {
    private final static AsyncHttpClient httpClient = new AsyncHttpClient();
    private static ApiClient instance;
    private final Context context;
    private static String signature;
    private static String token;

    private static final String[] keyParts = new String[]{"KEY_PART_1", "KEY_PART_2", "KEY_PART_3", "KEY_PART_4"};
    private static final String[] hashHeaderNameParts = new String[]{"T", "V-H", "3"};
    private static final String[] signHeaderNameParts = new String[]{"T", "V-D", "ev", "ice"};

    private static int appId;

    private static String buildApiUrl(String path) {
        return System.getProperty("mytv.api", "https://service.example/api/") + path;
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
        signature = StringUtils.join(parts, "d");
    }

    private void setupHttpClient() {
        final DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        final String encodedInfo = Base64.encodeToString(deviceInfo.buildInfoJson(appId, token).getBytes(), Base64.NO_WRAP);
        final String encodedInfoHash = hashBase64(encodedInfo);
        final String androidId = deviceInfo.getAndroidId();
        final String signHeaderValue = Hashing.md5().hashString(encodedInfo + encodedInfoHash + androidId + signature, Charset.forName("UTF-8")).toString();
        ApiClient.httpClient.addHeader(getSignHeaderName(), encodedInfo);
        ApiClient.httpClient.addHeader(getHashHeaderName(), signHeaderValue);
        ApiClient.httpClient.addHeader("User-Agent", "mytv_android");
        ApiClient.httpClient.setEnableRedirects(true, true, true);
    }

    private String getHashHeaderName() {
        return StringUtils.join(ApiClient.hashHeaderNameParts, "");
    }

    private String hashBase64(String encodedInfo) {
        return Hashing.sha1().hashString(encodedInfo, Charset.forName("UTF-8")).toString();
    }

    private String getSignHeaderName() {
        return StringUtils.join(signHeaderNameParts, "");
    }

    public void setToken(String bearerToken) {
        if (null != bearerToken) {
            ApiClient.token = bearerToken;
            setupHttpClient();
        }
    }
    
    public void postJson(String path, String jsonString, ResponseHandlerInterface responseHandler) {
        final StringEntity entity = new StringEntity(jsonString, ContentType.APPLICATION_JSON);
        ApiClient.httpClient.post(context, buildApiUrl(path), entity, "application/json", responseHandler);
    }

    public void get(String path, RequestParams params, ResponseHandlerInterface responseHandler) {
        executeGet(buildApiUrl(path), params, responseHandler);
    }

    public void executeGet(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        Timber.d("getA: " + url);
        ApiClient.httpClient.get(url, params, responseHandler);
    }
}
