/*
 * Refreshes AppListCache.apps on the IntentService worker thread. Each handled intent empties the
 * current shared list and then stores a new list built by AppListCache.loadInstalledApps. Between
 * those two steps, readers see an empty list.
 */
package com.calvofen.splash.colorsplash.utils;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

public class FilterAppService extends IntentService {

    public FilterAppService() {
        super((String) null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (AppListCache.apps != null && AppListCache.apps.size() > 0) {
            AppListCache.apps.clear();
        }

        try {
            synchronized (FilterAppService.class) {
                // 获取已安装应用程序列表
                AppListCache.apps = AppListCache.loadInstalledApps(getApplicationContext());
            }

        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
