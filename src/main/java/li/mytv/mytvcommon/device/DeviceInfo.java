/*
 * Gathers the device's manufacturer and model, Android release and secure Android ID, and
 * serializes them with a caller-supplied app id into a JSON string. A lazily created, synchronized
 * singleton reads the ID once and keeps it.
 */
package li.mytv.mytvcommon.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceInfo {
    private static DeviceInfo instance = null;

    private final String androidId;

    private DeviceInfo(Context context) {
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public synchronized static DeviceInfo getInstance(Context context) {
        if (instance == null)
            instance = new DeviceInfo(context.getApplicationContext());
        return instance;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String buildInfoJson(int appId, String osUid) {
        Map<String, String> deviceInfo = new HashMap<>();
        deviceInfo.put("model", getDeviceModel());
        deviceInfo.put("os", getOsVersion());
        deviceInfo.put("id", getAndroidId());
        deviceInfo.put("app", Integer.toString(appId));
        // When osUid is null the "osuid" key is left out, not written as null.
        if (osUid != null)
            deviceInfo.put("osuid", osUid);
        return new JSONObject(deviceInfo).toString();
    }

    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Manufacturer "M" and model "X" give "M - X".
        return manufacturer + " - " + model;
    }

    public String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
