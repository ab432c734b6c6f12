package com.brinelin.imageeditlibrary.editimage.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/** Pictures the editor's tools keep while the editor is open, by name. */
public final class ImageCache {
    private static final Map<String, Bitmap> IMAGES = new HashMap<>();

    public static boolean hasData() {
        return !IMAGES.isEmpty();
    }

    public static void clear() {
        IMAGES.clear();
    }
}
