package hk.fendetia.util;

import java.io.File;

public class ShellUtils {

    /** True when an su binary is on the device. */
    public static boolean checkRootPermission() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) return true;
        }
        return false;
    }
}
