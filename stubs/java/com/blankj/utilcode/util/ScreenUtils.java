// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.ScreenUtils (served only as 1.30.7, which needs AndroidX).
package com.blankj.utilcode.util;

import android.content.res.Resources;

/** Screen size in pixels. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
