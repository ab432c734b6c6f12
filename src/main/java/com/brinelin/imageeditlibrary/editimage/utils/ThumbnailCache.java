package com.brinelin.imageeditlibrary.editimage.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/** Tool previews made from the picture being edited; a new picture makes them stale. */
public final class ThumbnailCache {
    private static final Map<String, Bitmap> THUMBNAILS = new HashMap<>();

    public static boolean hasData() {
        return !THUMBNAILS.isEmpty();
    }

    /** Drops the stale previews; the tools make them again from the new picture. */
    public static void refresh() {
        THUMBNAILS.clear();
    }

    public static void clear() {
        THUMBNAILS.clear();
    }
}
