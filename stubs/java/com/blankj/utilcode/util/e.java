// Stand-in for AndroidUtilCode's ImageUtils (obfuscated as com.blankj.utilcode.util.e), served only with AndroidX.
package com.blankj.utilcode.util;

import android.graphics.Bitmap;

/** Bitmap helpers. */
public final class e {
    private e() {
    }

    /** clip: the part of the bitmap at x, y of width x height. */
    public static Bitmap a(Bitmap src, int x, int y, int width, int height) {
        return Bitmap.createBitmap(src, x, y, width, height);
    }
}
