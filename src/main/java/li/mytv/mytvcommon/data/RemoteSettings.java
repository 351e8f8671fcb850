/*
 * Holds the playlist and premium-teaser URLs that SettingsHandler fills in after fetchSettings
 * requests the settings endpoint.
 */
package li.mytv.mytvcommon.data;

import android.content.Context;

import li.mytv.mytvcommon.api.ApiClient;

public class RemoteSettings {

    public static String playlistUrl;
    public static String premiumTeaserUrl;

    public static void fetchSettings(Context context) {
        ApiClient.getInstance().get("settings", null, new SettingsHandler(context));
    }
}
