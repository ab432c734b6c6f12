package com.image.singleselector.utils;

import android.content.Context;

/** Dimension conversions. */
public final class DimenUtils {
    private DimenUtils() {
    }

    /** dp to pixels at the screen's density. */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
