// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.BarUtils (served only as 1.30.7, which needs AndroidX).
package com.blankj.utilcode.util;

import android.app.Activity;
import android.view.View;

/** System bar helpers. */
public final class BarUtils {
    private BarUtils() {
    }

    /** Hides the navigation bar (it comes back at a swipe). */
    public static void hideNavBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
