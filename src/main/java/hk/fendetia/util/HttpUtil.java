/*
 * Static helpers for network status, object caching in the app's private storage, choosing a
 * storage directory, and launching other apps. saveObject serializes an object to a named private
 * file and readObject reads it back. isCacheDataFailure judges from that file's age against
 * Config.CACHE_TIME whether it is still fresh. The file helpers go through App.getInstance(), so
 * the application must already be created.
 */
package hk.fendetia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import hk.fendetia.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class HttpUtil {
    /**
     * Returns true only when a context is given and an active network exists that reports itself
     * available. A null context or no active network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Returns null when the file is missing or reading fails. A missing file is ignored silently
     * and other errors are printed. The closes in finally swallow every exception, including the
     * case where a stream was never opened.
     */
    public static Serializable readObject(String file) {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = App.getInstance().openFileInput(file);
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Writes with MODE_PRIVATE, replacing any earlier content of the file. Returns true only if
     * the write and flush finished without an exception.
     */
    public static boolean saveObject(Serializable ser, String file) {
        boolean isSuccess = false;
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            fos = App.getInstance().openFileOutput(file,
                    Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }

    /**
     * Returns true (stale) when the file is missing or was last modified more than CACHE_TIME ago.
     * Example: a file modified 12 000 ms ago with CACHE_TIME 10 000 gives true, and one modified 5
     * 000 ms ago gives false.
     */
    public static boolean isCacheDataFailure(String cachefile) {
        boolean failure = false;
        File data = App.getInstance().getFileStreamPath(cachefile);
        if (data.exists()
                && (System.currentTimeMillis() - data.lastModified()) > Config.CACHE_TIME)
            failure = true;
        else if (!data.exists())
            failure = true;
        return failure;
    }


    /**
     * Uses an onekey1 folder under external storage when it is mounted, creating it if needed. It
     * falls back to the internal files directory when storage is not mounted or any exception
     * occurs. Both paths end with a separator.
     */
    public static String getSDPath(Context context) {
        String sDir;
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
                sDir = sdDir + File.separator + "onekey1";
                File destDir = new File(sDir);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                sDir = sDir + File.separator;
            } else
                sDir = context.getFilesDir() + File.separator;
        } catch (Exception e) {
            e.printStackTrace();
            sDir = context.getFilesDir() + File.separator;
        }
        return sDir;
    }

    /**
     * 根据包名启动指定的应用程序
     *
     * @param activity
     * @param packageName
     */
    public static void startApp(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();
        // getLaunchIntentForPackage gives null when the package has no launchable activity, and
        // then nothing is started.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
