package com.image.common.util;

import android.graphics.Bitmap;

/** Bitmap helpers. */
public class BitmapUtils {
    /** Frees the bitmap's pixels unless it is null or already freed. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
