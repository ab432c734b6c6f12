package com.base.common.utils;

import android.app.Activity;

import com.base.common.UI.RateStar.RateStarDialog;

/** Counts the share screen's starts; every 20th asks users who are neither prime nor have rated to rate the app. */
public final class LaunchCounter {
    public static int launchCount;
    public static boolean isPro;
    public static boolean isRated;

    public static void showLaunchDialog(Activity activity) {
        RateStarDialog.show(activity);
    }
}
