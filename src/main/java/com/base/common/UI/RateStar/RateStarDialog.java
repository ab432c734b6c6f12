package com.base.common.UI.RateStar;

import android.content.Context;

public final class RateStarDialog {
    /**
     * Every dialog exit path in this package resets this to false.
     */
    public static boolean dontAskAgain;

    public static void show(Context context) {
    }
}
