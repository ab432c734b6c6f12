// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.SizeUtils (served only as 1.30.7, which needs AndroidX).
package com.blankj.utilcode.util;

import android.content.res.Resources;

/** dp to pixel conversion. */
public final class SizeUtils {
    private SizeUtils() {
    }

    /** dp to the nearest pixel. */
    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
