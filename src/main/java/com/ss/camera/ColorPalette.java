/*
 * Shared ARGB colour constants built with android.graphics.Color: black at alpha 10 and alpha 100,
 * plus fully transparent and opaque salmon, teal, white and black.
 */
package com.ss.camera;

import android.graphics.Color;

public final class ColorPalette {
    public static final int COLOR_DIM_10 = Color.argb(10, 0, 0, 0);
    /**
     * Assigned in the static block below, which gives the same value an inline initialiser would.
     */
    public static final int COLOR_DIM_100;
    public static final int COLOR_SALMON = Color.argb(255, 255, 179, 167);
    public static final int COLOR_TEAL = Color.rgb(0, 191, 165);
    public static final int COLOR_TRANSPARENT = Color.argb(0, 0, 0, 0);
    public static final int COLOR_WHITE = Color.rgb(255, 255, 255);
    public static final int COLOR_BLACK = Color.rgb(0, 0, 0);

    static {
        COLOR_DIM_100 = Color.argb(100, 0, 0, 0);
    }
}
