// Stand-in for AndroidUtilCode's SizeUtils (obfuscated as com.blankj.utilcode.util.b_2), served only as 1.30.7, which needs AndroidX.
package com.blankj.utilcode.util;

import android.content.res.Resources;

/** dp to pixel conversion. */
public final class b_2 {
    private b_2() {
    }

    /** dp2px. */
    public static int a(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
