/*
 * Package-manager helpers: read this app's version name, test whether a package is installed and
 * read its versionCode, open the system uninstall or install screens, and cut a file name out of a
 * url. UpdateManager uses getVersion, getFilename and installApp together.
 */
package hk.fendetia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class Utils {

    /**
     * Throws when the package manager cannot find the package, so callers must handle
     * NameNotFoundException.
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Installed versionCode of the package, 0 when it is absent. */
    public static int getVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With 0 for an absent package, any server version_code of 1 or more counts as newer.
            return 0;
        }
    }

    public static void unInstallApp(Activity activity, String packageName) {
        // ACTION_DELETE with a package: uri opens the system uninstall prompt; the user still has
        // to confirm.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        activity.startActivity(intent);
    }

    public static void installApp(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The apk MIME type routes the intent to the package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed because context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The last path segment of a url, e.g. "a.apk" for "http://host/dir/a.apk". */
    public static String getFilename(String url) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned.
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
