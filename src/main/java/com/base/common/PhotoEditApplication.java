/*
 * Application subclass whose onCreate publishes the instance through getInstance and AppConfig,
 * records the package name and initialises display metrics; getInstance returns null until that
 * has run.
 */
package com.base.common;

import android.app.Application;

import com.base.common.utils.AppConfig;
import com.ss.camera.DisplayUtil;

public class PhotoEditApplication extends Application {
    private static PhotoEditApplication instance;

    public static PhotoEditApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.application = this;
        AppConfig.packageName = this.getPackageName();
        DisplayUtil.initDisplayMetrics(this);
    }
}
