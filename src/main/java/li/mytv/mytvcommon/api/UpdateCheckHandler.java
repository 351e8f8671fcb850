package li.mytv.mytvcommon.api;

import a.a.a.a.e_2;

import com.a.a.a.l;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateCheckHandler extends l {
    @Override
    public void a(int statusCode, e_2[] headers, JSONObject response) {
        try {
            c.a.a_2.a("JSON Response: " + response.toString());
            UpdateManager.pendingUpdateUrl = response.getJSONObject("data").getString("url");
            if (null != UpdateManager.pendingUpdateUrl) {
                UpdateManager.showUpdateSnackbar(UpdateManager.pendingUpdateUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
