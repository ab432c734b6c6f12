/*
 * Builds a list of installed apps, each with its icon, label and package name, and offers a shared
 * static list that other code replaces with the result. loadInstalledApps queries the
 * PackageManager while holding a lock on the class. It keeps user apps and system apps that have
 * received an update, and skips factory system apps. If an exception interrupts the scan, it
 * returns the entries collected so far, so the result is never null.
 */
package com.calvofen.splash.colorsplash.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.base.common.InstalledApp;

import java.util.ArrayList;
import java.util.List;

public class AppListCache {
    /**
     * Shared result list. FilterAppService empties it and then replaces the reference, so a caller
     * holding the old list sees it go empty.
     */
    public static ArrayList<InstalledApp> apps = new ArrayList<InstalledApp>();
    public static int loadedCount = 0;

    public static ArrayList<InstalledApp> loadInstalledApps(Context context) {
        ArrayList<InstalledApp> installedApps = new ArrayList<InstalledApp>();
        try {
            // Locking on the class makes scans run one at a time among callers that use the same
            // lock.
            synchronized (AppListCache.class) {
                PackageManager pm = context.getPackageManager();
                pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                List<ApplicationInfo> ais = pm.getInstalledApplications(
                        PackageManager.GET_SHARED_LIBRARY_FILES);// ApplicationInfo便是清单文件中的application标签所描述的信息

                for (ApplicationInfo ai : ais) {
                    // 跳过未更新过的系统应用
                    boolean factorySystemApp = (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                            && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;// 系统应用
                    if (!factorySystemApp) {
                        // 用户应用程序或已更新的系统应用
                        InstalledApp appInfo = new InstalledApp();
                        appInfo.icon = ai.loadIcon(pm);
                        appInfo.label = ai.loadLabel(pm).toString();// APP名称
                        appInfo.packageName = ai.packageName;
                        installedApps.add(appInfo);
                    }
                }

                return installedApps;
            }
        } catch (Exception e) {
            return installedApps;
        }
    }

}
