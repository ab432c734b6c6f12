package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.FilterHelper;

/** The editor's filters drawn into a new bitmap: the built-in colour filters, LUTs and halos. */
public final class ColorFilters {
    /** Per built-in filter: saturation, contrast, brightness, red, green and blue gain. */
    private static final float[][] TONES = {
            {1, 1, 0, 1, 1, 1},            // NONE
            {0.6f, 1.2f, -20, 0.9f, 0.95f, 1.1f},  // BLACKCAT
            {0.7f, 0.9f, 10, 1.15f, 1.0f, 0.8f},   // ANTIQUE
            {0.8f, 0.9f, 5, 0.95f, 1.0f, 1.05f},   // CALM
            {1.0f, 1.0f, 0, 0.85f, 1.0f, 1.2f},    // COOL
            {1.1f, 1.0f, 0, 0.85f, 1.15f, 1.0f},   // EMERALD
            {1.0f, 1.05f, 0, 0.9f, 1.1f, 0.9f},    // EVERGREEN
            {1.1f, 1.1f, 10, 1.05f, 1.0f, 1.05f},  // AMARO
            {0.9f, 0.9f, 15, 1.0f, 1.05f, 1.0f},   // BROOKLYN
            {0.8f, 1.1f, 5, 1.15f, 1.05f, 0.85f},  // EARLYBIRD
            {1.1f, 1.0f, 10, 1.15f, 1.0f, 0.9f},   // N1977
            {0.5f, 1.4f, 10, 1.0f, 1.0f, 1.0f},    // CRAYON
            {0.6f, 1.3f, 0, 1.05f, 1.0f, 0.95f},   // FREUD
            {1.2f, 1.2f, 0, 1.1f, 1.0f, 0.9f},     // HEFE
            {0.8f, 1.3f, -5, 1.1f, 1.05f, 0.9f},   // BRANNAN
            {1.1f, 1.0f, 10, 1.05f, 1.0f, 0.95f},  // HEALTHY
            {0.0f, 1.6f, 20, 1.0f, 1.0f, 1.0f},    // SKETCH
            {1.0f, 1.1f, 0, 0.9f, 1.0f, 1.15f},    // HUDSON
            {1.0f, 1.0f, 10, 1.15f, 0.95f, 1.0f},  // ROMANCE
            {1.0f, 1.0f, 15, 1.1f, 0.95f, 1.05f},  // SAKURA
            {1.0f, 0.9f, 15, 1.1f, 1.05f, 0.95f},  // RISE
            {0.6f, 0.9f, 5, 1.1f, 1.0f, 0.85f},    // NOSTALGIA
            {0.8f, 0.9f, 15, 1.05f, 1.0f, 0.95f},  // LATTE
            {1.3f, 1.1f, 5, 1.0f, 1.0f, 1.0f},     // PIXAR
            {1.0f, 1.0f, 0, 1.15f, 1.0f, 0.85f},   // KEVIN
            {0.9f, 0.9f, 10, 1.1f, 1.0f, 1.1f},    // NASHVILLE
            {0.0f, 1.1f, 0, 1.0f, 1.0f, 1.0f},     // INKWELL
            {0.8f, 0.9f, 10, 1.0f, 1.05f, 1.0f},   // SIERRA
            {1.0f, 1.0f, 25, 1.0f, 1.0f, 1.0f},    // SKINWHITEN
            {1.1f, 1.0f, 0, 1.2f, 1.0f, 0.8f},     // SUNSET
            {1.1f, 1.2f, -10, 1.1f, 1.0f, 0.9f},   // TOASTER2
            {0.7f, 1.1f, -10, 1.0f, 0.95f, 1.05f}, // SUTRO
            {1.0f, 0.9f, 15, 1.0f, 1.05f, 1.1f},   // WALDEN
            {1.1f, 1.0f, 10, 1.15f, 1.05f, 0.9f},  // SUNRISE
            {1.0f, 1.0f, 5, 1.15f, 1.05f, 0.9f},   // WARM
            {0.8f, 0.9f, 15, 1.05f, 1.0f, 1.0f},   // TENDER
            {0.9f, 1.0f, 30, 1.0f, 1.0f, 1.05f},   // WHITECAT
            {1.1f, 1.0f, 5, 1.1f, 1.05f, 0.9f},    // VALENCIA
            {1.3f, 1.3f, 0, 1.05f, 1.0f, 0.95f},   // XPROII
            {1.1f, 1.0f, 15, 1.1f, 1.0f, 1.05f},   // SWEETS
    };

    /**
     * The colour transform of a built-in filter, which the editor's picture and the camera's photo
     * get; null for NONE and the packs' LUT filters.
     */
    public static ColorMatrix getColorMatrix(MagicFilterType type) {
        if (type == MagicFilterType.NONE || FilterHelper.isLutFilter(type)) {
            return null;
        }
        float[] tone = TONES[type.ordinal()];
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(tone[0]);
        float offset = 128 * (1 - tone[1]) + tone[2];
        matrix.postConcat(new ColorMatrix(new float[]{tone[1] * tone[3], 0, 0, 0, offset, 0, tone[1] * tone[4], 0, 0, offset,
                0, 0, tone[1] * tone[5], 0, offset, 0, 0, 0, 1, 0}));
        return matrix;
    }

    /** The picture with the built-in filter's tone (as it is for NONE). */
    public static Bitmap apply(MagicFilterType type, Bitmap source) {
        ColorMatrix matrix = getColorMatrix(type);
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (matrix != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * The picture looked up in a LUT image: 8 x 8 tiles of 64 x 64, blue picks the tile, red the
     * column and green the row.
     */
    public static Bitmap applyLut(Bitmap lut, Bitmap source) {
        int tile = lut.getWidth() / 8;
        int[] table = new int[lut.getWidth() * lut.getHeight()];
        lut.getPixels(table, 0, lut.getWidth(), 0, 0, lut.getWidth(), lut.getHeight());
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] >> 16 & 0xff) * (tile - 1) / 255;
            int g = (pixels[i] >> 8 & 0xff) * (tile - 1) / 255;
            int b = (pixels[i] & 0xff) * 63 / 255;
            int x = b % 8 * tile + r;
            int y = b / 8 * tile + g;
            pixels[i] = (pixels[i] & 0xff000000) | (table[y * lut.getWidth() + x] & 0xffffff);
        }
        return Bitmap.createBitmap(pixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** The picture lit by a halo image stretched over it (screen blend). */
    public static Bitmap applyHalo(Bitmap halo, Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        new Canvas(result).drawBitmap(halo, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return result;
    }
}
