package com.alex.faceswap;

import android.content.Context;
import android.graphics.Bitmap;

import com.base.common.media.MediaFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Sizes the face swap's pictures and writes the camera's copies. */
public class ImageSaver {
    /** The picture scaled, ratio kept, to fit inside the screen. */
    public static Bitmap scaleToScreen(Bitmap bitmap, int screenWidth, int screenHeight) {
        float scale = Math.min(screenWidth / (float) bitmap.getWidth(), screenHeight / (float) bitmap.getHeight());
        return scaleToSize(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    /** The centre of the picture, width x height at most. */
    public static Bitmap cropToSize(Bitmap bitmap, int width, int height) {
        width = Math.min(width, bitmap.getWidth());
        height = Math.min(height, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    }

    public static Bitmap scaleToSize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Writes the picture as a JPEG and adds it to the media store. */
    public static void save(Context context, File file, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        new MediaFileUtils.MediaScanner(context, file.getPath());
    }
}
