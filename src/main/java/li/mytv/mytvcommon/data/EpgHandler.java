/*
 * Handles the EPG download response. On success it replaces epg.db in the files directory with the
 * raw response bytes, broadcasts ProgramReceived and reloads the current programs through
 * EpgManager. A write exception or an HTTP failure broadcasts ProgramReceiveFailed instead. Both
 * callbacks clear EpgManager.downloading so a later downloadEpg can start.
 */
package li.mytv.mytvcommon.data;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import timber.log.Timber;

final class EpgHandler extends AsyncHttpResponseHandler {

    final Context context;

    EpgHandler(final Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            File dbFile = new File(context.getFilesDir(), "epg.db");
            // The old file is deleted first so createNewFile can return true; a false result
            // becomes an IOException and takes the error path.
            if (dbFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dbFile.delete();
            }
            if (dbFile.createNewFile()) {
                try (OutputStream output = new FileOutputStream(dbFile)) {
                    output.write(responseBody);
                }
            } else {
                throw new IOException("Can't create file");
            }
            context.sendBroadcast(new Intent("li.mytv.Broadcast.ProgramProvider.ProgramReceived"));
            Timber.d("PROGRAM_RECEIVED");
            // The reload runs while downloading is still true, so its expiry check cannot start a
            // second download.
            EpgManager.reloadCurrentPrograms(context);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Status 0 marks a local write failure rather than an HTTP status.
            showError(0);
        }
        EpgManager.downloading = false;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable e) {
        showError(statusCode);
        EpgManager.downloading = false;
    }

    private void showError(int statusCode) {
        Timber.d("Program download error. statusCode: " + statusCode);
        context.sendBroadcast(new Intent("li.mytv.Broadcast.ProgramProvider.ProgramReceiveFailed"));

    }
}
