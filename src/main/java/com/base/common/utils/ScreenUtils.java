package com.base.common.utils;

import android.app.Activity;
import android.os.SystemClock;

import com.base.common.util.DebugLog;

/** Marks the start and end of a screen's setup and logs how long it took. */
public final class ScreenUtils {
    private static long startTime;

    public static void markStart(Activity activity) {
        startTime = SystemClock.uptimeMillis();
    }

    public static void markEnd() {
        "setup: ".concat(String.valueOf(SystemClock.uptimeMillis() - startTime));
        DebugLog.log();
    }
}
