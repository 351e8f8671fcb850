package li.mytv.mytvcommon.api;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import timber.log.Timber;

final class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                UpdateManager.activity.unregisterReceiver(UpdateManager.downloadReceiver);
                UpdateManager.pendingUpdateUrl = null;
                Timber.d("ACTION_DOWNLOAD_COMPLETE");
                final long downloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                File file = UpdateManager.getDownloadedFile(intent);
                if (null != file) {
                    UpdateManager.openFile(file, UpdateManager.downloadManager.getMimeTypeForDownloadedFile(downloadId));
                }
                break;
        }
    }
}
