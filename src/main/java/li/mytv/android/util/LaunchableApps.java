/*
 * Lists installed apps that can open a video stream, as a map from package name to visible label.
 */
package li.mytv.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class LaunchableApps {

    private static final String TAG = LaunchableApps.class.getName();

    public static HashMap getLaunchables(Context context) {

        HashMap launchables = new HashMap<>();

        PackageManager packageManager = context.getPackageManager();
        // get a list of installed apps that can play a video stream.

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        // A sample HTTP URI with a video MIME type is enough to match apps that declare video
        // viewing.
        i.setDataAndType(Uri.parse("http://some.com/video.m3u8"), "video/*");
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(i, 0);
        Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));
        Timber.d("launchables" + resolveInfos); // for debugging

        Iterator iter = resolveInfos.iterator();
        while (iter.hasNext()) {
            ResolveInfo resolveInfo = (ResolveInfo) iter.next();
            String label = resolveInfo.loadLabel(packageManager).toString();
            String packageName = resolveInfo.activityInfo.packageName;
            Timber.d(label + " - " + packageName);
            // One entry per package: if a package has several matching activities, the label
            // processed last replaces the earlier ones.
            launchables.put(packageName, label);

        }

        return launchables;
    }

}
