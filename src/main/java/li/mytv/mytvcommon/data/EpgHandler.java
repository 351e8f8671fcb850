package li.mytv.mytvcommon.data;

import a.a.a.a.e_2;

import android.content.Context;
import android.content.Intent;

import com.a.a.a.i;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import c.a.a_2;

final class EpgHandler extends i {

    final Context context;

    EpgHandler(final Context context) {
        super();
        this.context = context;
    }

    @Override
    public void a(int statusCode, e_2[] headers, byte[] responseString) {
        try {
            File dbFile = new File(context.getFilesDir(), "epg.db");
            if (dbFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dbFile.delete();
            }
            if (dbFile.createNewFile()) {
                OutputStream output = new FileOutputStream(dbFile);
                output.write(responseString);
                output.close();
            } else {
                throw new IOException("Can't create file");
            }
            context.sendBroadcast(new Intent("li.mytv.Broadcast.ProgramProvider.ProgramReceived"));
            a_2.a("PROGRAM_RECEIVED");
            EpgManager.reloadCurrentPrograms(context);
        } catch (Exception ex) {
            ex.printStackTrace();
            showError(0);
        }
        EpgManager.downloading = false;
    }

    @Override
    public void a(int statusCode, e_2[] headers, byte[] res, Throwable e) {
        showError(statusCode);
        EpgManager.downloading = false;
    }

    private void showError(int statusCode) {
        a_2.a("Program download error. statusCode: " + statusCode);
        context.sendBroadcast(new Intent("li.mytv.Broadcast.ProgramProvider.ProgramReceiveFailed"));

    }
}
