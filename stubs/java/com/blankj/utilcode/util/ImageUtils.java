// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.ImageUtils (served only as 1.30.7, which needs AndroidX).
package com.blankj.utilcode.util;

import android.graphics.Bitmap;

/** Bitmap helpers. */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** The width x height part of the bitmap whose top left is at x, y. */
    public static Bitmap clip(Bitmap src, int x, int y, int width, int height) {
        return Bitmap.createBitmap(src, x, y, width, height);
    }
}
