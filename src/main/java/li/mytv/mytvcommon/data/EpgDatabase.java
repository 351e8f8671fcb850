/*
 * Reads a downloaded, read-only SQLite EPG file from the app's files directory. The file holds an
 * epg table of channel name c, title t, and start s and end e in Unix seconds, plus a settings
 * table with an epg_ttl row. Each query method opens the file itself through openDatabase, reads
 * through a cursor, and closes everything before returning, so the database field is only live
 * during one call. The SQLiteOpenHelper hooks do nothing, because queries open the file by path
 * rather than through the helper.
 */
package li.mytv.mytvcommon.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import timber.log.Timber;
import li.mytv.mytvcommon.model.Channel;
import li.mytv.mytvcommon.model.EpgProgram;

@SuppressWarnings("unused")
public class EpgDatabase extends SQLiteOpenHelper {

    private final Context context;
    private SQLiteDatabase database;

    public EpgDatabase(Context context) {
        super(context, "epg.db", null, 1);
        this.context = context;
    }


    /**
     * Truncates to local midnight in the default time zone. For example, 14:35:10.250 becomes
     * 00:00:00.000 of that same local day.
     */
    public long getDayStartMillis(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }


    //////////////////
    // DB Lifecycle //
    //////////////////
    @Override
    public void onCreate(SQLiteDatabase db) {
        // the database file is downloaded, not created here
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //////////////////
    // Get Programs //
    //////////////////
    public ArrayList getProgramsForChannel(Channel channel) {
        // open database
        openDatabase();

        // Sorting by start ascending makes the returned list chronological; a channel with no rows
        // gives an empty list.
        String sql = "SELECT c,t,s,e FROM epg WHERE c = ? ORDER BY s ASC";

        // Formats display times in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        ArrayList allPrograms = new ArrayList();
        Cursor cursor = database.rawQuery(sql, new String[]{channel.getName()});

        while (cursor.moveToNext()) {
            // Each row has its own try, so a row whose s or e cannot be parsed is logged and
            // skipped instead of aborting the list. Appending "000" turns seconds into
            // milliseconds as text, e.g. "1700000000" becomes 1700000000000.
            try {
                // start and end are stored in seconds
                EpgProgram program = new EpgProgram(
                        cursor.getString(cursor.getColumnIndex("t")),
                        cursor.getLong(cursor.getColumnIndex("s")),
                        cursor.getLong(cursor.getColumnIndex("e")),
                        sdf.format(new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("s")) + "000"))),
                        sdf.format(new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("e")) + "000"))),
                        getDayStartMillis(new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("s")) + "000")))
                );
                allPrograms.add(program);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The cursor must be closed before close() shuts the database it reads from.
        cursor.close();
        close();
        return allPrograms;
    }

    public void openDatabase() {
        String path = context.getFilesDir() + File.separator + "epg.db";
        // Opening fails with an SQLiteException when the file has not been downloaded yet;
        // isExpired relies on that to report expiry.
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

    public HashMap getCurrentPrograms() {
        openDatabase();

        // Seconds, to match the units of s and e.
        long currentTimestamp = System.currentTimeMillis() / 1000L;

        // BETWEEN includes both ends, so at a second where one program ends and the next starts,
        // both rows match. put keeps whichever row the cursor returns last for that channel.
        String sql = "SELECT c,t,s,e FROM epg WHERE ? BETWEEN s AND e";

        HashMap allPrograms = new HashMap();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(currentTimestamp)});

        String tempChannel;
        while (cursor.moveToNext()) {

            tempChannel = cursor.getString(cursor.getColumnIndex("c"));
            EpgProgram program = new EpgProgram(
                    cursor.getString(cursor.getColumnIndex("t")),
                    cursor.getLong(cursor.getColumnIndex("s")),
                    cursor.getLong(cursor.getColumnIndex("e"))
            );
            allPrograms.put(tempChannel, program);
        }

        cursor.close();
        close();
        return allPrograms;
    }

    public boolean isExpired() {
        // Starts as expired, so a missing file, a missing TTL row or any read error all lead to a
        // fresh download.
        boolean isExpired = true;

        try {
            openDatabase();
        } catch (Exception e) {
            return isExpired;
        }

        // the EPG TTL is found in the settings table
        try {
            String sql = "SELECT v FROM settings WHERE n=?";
            Cursor cursor = database.rawQuery(sql, new String[]{"epg_ttl"});
            if (cursor != null) {
                // If there is no epg_ttl row, moveToFirst leaves the cursor before the first row
                // and getLong throws, which the catch below turns into expired.
                cursor.moveToFirst();
                int ttlIndex = cursor.getColumnIndexOrThrow("v");
                long ttlTimestamp = cursor.getLong(ttlIndex);
                cursor.close();
                Timber.d("EPG TTL is: " + ttlTimestamp);

                // get current timestamp
                long currentTimestamp = System.currentTimeMillis();
                // Compared in seconds. A TTL of 1700003600 with now at 1700000000 means not
                // expired; at or past the TTL the file counts as expired.
                currentTimestamp = currentTimestamp / 1000L;

                // the epg db is only valid while the current timestamp is below the TTL timestamp
                if (currentTimestamp < ttlTimestamp) {
                    isExpired = false;
                }
            }
        } catch (Exception ex) {
            Timber.e("Error " + ex);
        }

        // Runs whether or not the query succeeded, so the file is not left open.
        close();

        Timber.d("EPG DB expired: " + isExpired);
        return isExpired;
    }

    @Override
    public synchronized void close() {
        // The null check covers close() being called before any openDatabase.
        if (database != null) {
            database.close();
        }
        super.close();
    }
}
