// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.PermissionUtils (served only as 1.30.7, which needs AndroidX).
package com.blankj.utilcode.util;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Process;

/** Whether the app holds runtime permissions. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean isGranted(String... permissions) {
        Application app = currentApplication();
        if (app == null) return false;
        for (String permission : permissions) {
            if (app.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
