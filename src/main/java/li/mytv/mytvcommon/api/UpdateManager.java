package li.mytv.mytvcommon.api;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import java.io.File;

import timber.log.Timber;
import li.mytv.mytvcommon.R;

public class UpdateManager {
    private static View rootView;
    static DownloadManager downloadManager;
    static Activity activity;

    static final BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver();

    private static String updateCheckPath;
    private static String appName;
    static String pendingUpdateUrl;

    private static final String tag = UpdateManager.class.getName();

    public static void start(Activity mainActivity, View rv, String jsonUrl, String appNameLocal) {
        activity = mainActivity;
        rootView = rv;
        updateCheckPath = jsonUrl;
        appName = appNameLocal;
        checkForUpdate();
    }

    static File getDownloadedFile(Intent intent) {
        final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        final DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        final Cursor c = downloadManager.query(query);
        File file = null;
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                file = new File(Uri.parse(uriString).getPath());
            }
        }
        c.close();
        return file;
    }

    static void openFile(File file, String type) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Timber.e("No Intent available to handle action");
        }
    }

    static void showUpdateSnackbar(String updateUrl) {
        Snackbar.make(rootView, R.string.update_manager_new_version_snackbar_msg, Snackbar.LENGTH_INDEFINITE)
            .setAction(android.R.string.yes, new UpdateClickListener(updateUrl))
            .show();
    }

    static void downloadUpdate(String updateUrl) {
        registerDownloadReceiver();
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateUrl));
        request.setTitle(String.format(activity.getString(R.string.update_manager_update_notification_title), appName));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName + " Update.apk");
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    private static void registerDownloadReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        activity.registerReceiver(downloadReceiver, filter);
    }

    private static void checkForUpdate() {
        if (null == pendingUpdateUrl) {
            Timber.d("checkIfNewVersionIsAvailable: " + updateCheckPath);
            ApiClient.getInstance().get(UpdateManager.updateCheckPath, null, new UpdateCheckHandler());
        } else {
            showUpdateSnackbar(pendingUpdateUrl);
        }
    }

    static void requestStoragePermission() {
        Log.i(tag, "CAMERA permission has NOT been granted. Requesting permission.");
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                0x01);
    }
}
