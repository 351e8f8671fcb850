package li.mytv.mytvcommon.data;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import li.mytv.mytvcommon.api.ApiClient;

public class RemoteSettings {

    public static String playlistUrl;
    public static String premiumTeaserUrl;

    public static void fetchSettings(Context context) {
        ApiClient.getInstance().get("settings", (RequestParams) null, (ResponseHandlerInterface) new SettingsHandler(context));
    }
}
