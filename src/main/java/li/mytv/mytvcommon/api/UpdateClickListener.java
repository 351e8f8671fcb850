package li.mytv.mytvcommon.api;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;

final class UpdateClickListener implements View.OnClickListener {
    final String url;

    UpdateClickListener(String updateUrl) {
        url = updateUrl;
    }

    @Override
    public void onClick(View v) {
        if (ActivityCompat.checkSelfPermission(UpdateManager.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            UpdateManager.downloadUpdate(url);
        } else {
            UpdateManager.requestStoragePermission();
        }
    }
}
