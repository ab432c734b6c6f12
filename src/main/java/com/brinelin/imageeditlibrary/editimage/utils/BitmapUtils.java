package com.brinelin.imageeditlibrary.editimage.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.FileOutputStream;

/** Decodes, scales and writes the editor's pictures. */
public final class BitmapUtils {
    /** The file decoded at the largest power-of-two reduction that still covers width x height. */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A new bitmap of the picture shrunk to fit inside width x height (never enlarged). */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min(1f, Math.min(width * 1f / bitmap.getWidth(), height * 1f / bitmap.getHeight()));
        Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setScale(result.getWidth() * 1f / bitmap.getWidth(), result.getHeight() * 1f / bitmap.getHeight());
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * A copy of the picture with the view drawn over it: the view draws where the picture shows
     * on screen, matrix (the picture's display matrix) takes that back to the picture's pixels.
     */
    public static Bitmap drawOver(Bitmap picture, Matrix matrix, android.view.View view) {
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        canvas.concat(inverse);
        view.draw(canvas);
        return result;
    }

    /** Where the picture shows fitted and centred in a width x height view. */
    public static android.graphics.RectF fitRect(Bitmap picture, int width, int height) {
        android.graphics.RectF rect = new android.graphics.RectF(0, 0, picture.getWidth(), picture.getHeight());
        Matrix fit = new Matrix();
        fit.setRectToRect(new android.graphics.RectF(rect), new android.graphics.RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        fit.mapRect(rect);
        return rect;
    }

    /** The picture blurred: halved (each pixel the mean of four) until shrunk by factor, then stretched back. */
    public static Bitmap blur(Bitmap picture, int factor) {
        Bitmap small = picture;
        for (int shrunk = 1; shrunk * 2 <= factor && small.getWidth() > 1 && small.getHeight() > 1; shrunk *= 2) {
            small = Bitmap.createScaledBitmap(small, small.getWidth() / 2, small.getHeight() / 2, true);
        }
        return Bitmap.createScaledBitmap(small, picture.getWidth(), picture.getHeight(), true);
    }

    public static boolean saveJpg(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    public static boolean savePng(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
