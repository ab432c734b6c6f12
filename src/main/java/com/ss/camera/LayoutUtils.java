/*
 * Measures the display in pixels for the camera screen's layout, using the real display size where
 * the platform offers it.
 */
package com.ss.camera;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/** Screen measures for laying out the camera screen. */
public class LayoutUtils {

    /** The full screen size in pixels, {width, height}, system bars included. */
    public static int[] getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager, the resources' display metrics are used instead, and these may
        // leave out the system bars.
        if (windowManager == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return new int[]{metrics.widthPixels, metrics.heightPixels};
        }
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // getRealSize exists from API 17; the older getSize can leave out the system bars, so the
        // result may be smaller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        // The pair follows the current rotation, so callers that need the long side take the
        // larger value.
        return new int[]{size.x, size.y};
    }
}
