package com.ss.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.renderscript.RenderScript;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The HDR photo mode: tone-maps the captured picture so its shadows open up while its highlights
 * keep their detail; its RenderScript context stays null (the work is done in Java).
 */
public class HDRProcessor {
    /** How strongly the tone curve lifts the dark tones: the smaller, the stronger. */
    private static final float TONE_KNEE = 0.5f;

    public Context context;
    public RenderScript renderScript;

    public HDRProcessor(Context context) {
        this.context = context;
    }

    /**
     * The JPEG tone-mapped, turned upright by its EXIF orientation, as a JPEG of that quality;
     * the JPEG as it was when it cannot be decoded.
     */
    public byte[] processSingleImage(byte[] jpeg, int quality) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return jpeg;
        }
        // reading EXIF from memory needs Android 7; before it the picture keeps the camera's turn
        int orientation = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? ExifInterface.ORIENTATION_NORMAL
                : new ExifInterface(new ByteArrayInputStream(jpeg)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotation = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        bitmap = toneMap(bitmap);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * Maps each pixel's brightness v (its largest channel, 0 to 1) through the curve
     * v * (1 + k) / (v + k), which keeps black and white and lifts everything between, and scales
     * the pixel's channels by the same factor so its colour stays.
     */
    private static Bitmap toneMap(Bitmap bitmap) {
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int[] row = new int[width];
        for (int y = 0; y < result.getHeight(); y++) {
            result.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                int max = Math.max(r, Math.max(g, b));
                if (max == 0) {
                    continue;
                }
                float v = max / 255f;
                float gain = (1 + TONE_KNEE) / (v + TONE_KNEE);
                row[x] = (pixel & 0xff000000) | (Math.min(255, Math.round(r * gain)) << 16)
                        | (Math.min(255, Math.round(g * gain)) << 8) | Math.min(255, Math.round(b * gain));
            }
            result.setPixels(row, 0, width, 0, y, width, 1);
        }
        return result;
    }
}
