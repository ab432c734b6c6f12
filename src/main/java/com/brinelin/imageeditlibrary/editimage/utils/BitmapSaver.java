/*
 * Compresses a bitmap into a file as PNG or JPEG and reports success as a boolean instead of
 * throwing.
 */
package com.brinelin.imageeditlibrary.editimage.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a picture to a file.
 */
public final class BitmapSaver {
    public static boolean savePng(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    public static boolean saveJpg(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    /** False when the file can't be written. */
    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 100 is the top JPEG quality and PNG ignores it; the stream is closed on
            // exit, and an error opening or closing it ends as false.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
