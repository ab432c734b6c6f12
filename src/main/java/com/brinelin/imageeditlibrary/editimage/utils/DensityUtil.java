package com.brinelin.imageeditlibrary.editimage.utils;

import android.content.Context;

/** Screen density conversions. */
public class DensityUtil {
    /** The dp value in the screen's pixels. */
    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
