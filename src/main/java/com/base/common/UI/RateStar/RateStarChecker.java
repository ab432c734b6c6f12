/*
 * Decides from default shared preferences whether the rating prompt should appear. A stored "don't
 * show" flag blocks it outright. Otherwise at least 48 hours must separate now from the last
 * recorded show time, and the user must have either 10 gallery clicks or 5 saves counted.
 */
package com.base.common.UI.RateStar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.base.common.util.DebugLog;

public final class RateStarChecker {

    public static boolean shouldShowRateDialog(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean shouldShow = false;

        // Set once the user rates with five stars, so it overrides every counter below.
        if (sp.getBoolean("key_dont_show", false)) {
            return false;
        }

        // With no stored time the default -1 is used, so now minus -1 far exceeds the limit and a
        // first prompt is allowed.
        if (isIntervalPassed(sp.getLong("key_show_rate_star_dialog_time", -1))) {
            DebugLog.log();
            int clickCount = sp.getInt("key_count_click_gallery", 0);
            int saveCount = sp.getInt("key_count_save", 0);

            // Clicks are tested first; saves count only when clicks are below 10, e.g. 3 clicks
            // and 5 saves still shows.
            if (10 <= clickCount) {
                "click_gallery: ".concat(String.valueOf(clickCount));
                DebugLog.log();
                shouldShow = true;
            } else if (5 <= saveCount) {
                "save: ".concat(String.valueOf(saveCount));
                DebugLog.log();
                shouldShow = true;
            }
        } else {
            DebugLog.log();
        }

        return shouldShow;
    }

    // True once at least 48 hours have passed since the given time.
    private static boolean isIntervalPassed(long previousTime) {
        new StringBuilder("current: ").append(System.currentTimeMillis());
        DebugLog.log();
        "time: ".concat(String.valueOf(previousTime));
        DebugLog.log();
        new StringBuilder("差值: ").append(System.currentTimeMillis() - previousTime);
        DebugLog.log();
        if ((System.currentTimeMillis() - previousTime) >= 172800000L) {
            return true;
        } else {
            return false;
        }
    }
}
