// Stand-in for AndroidUtilCode's BarUtils (obfuscated as com.blankj.utilcode.util.a_2), served only with AndroidX.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.view.View;

/** System bar helpers. */
public final class a_2 {
    private a_2() {
    }

    /** Hides the navigation bar (it comes back at a swipe). */
    public static void a(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
