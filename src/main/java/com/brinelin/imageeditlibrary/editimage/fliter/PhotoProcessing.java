package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

/** Picture processing the beauty tools share. */
public final class PhotoProcessing {
    private PhotoProcessing() {
    }

    /**
     * Smooths the skin in place, keeping the edges: each pixel moves towards the mean of its
     * neighbourhood as far as the two are alike, so noise and small blemishes go while a contrast
     * larger than the strength allows stays. 0 leaves the picture as it is; 500 is the most.
     */
    public static void handleSmooth(Bitmap bitmap, float strength) {
        if (strength <= 0) {
            return;
        }
        strength = Math.min(strength, 500f);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int radius = Math.max(1, Math.round(strength / 50f));
        int[] mean = new int[pixels.length];
        int[] rows = new int[pixels.length];
        boxMean(pixels, rows, width, height, radius, 1, width);
        boxMean(rows, mean, height, width, radius, width, 1);
        float sigma = 4f + strength / 8f;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int m = mean[i];
            int dr = ((m >> 16) & 0xFF) - ((p >> 16) & 0xFF);
            int dg = ((m >> 8) & 0xFF) - ((p >> 8) & 0xFF);
            int db = (m & 0xFF) - (p & 0xFF);
            float d = (Math.abs(dr) + Math.abs(dg) + Math.abs(db)) / 3f;
            float k = (float) Math.exp(-d * d / (2 * sigma * sigma));
            pixels[i] = (p & 0xFF000000)
                    | (((p >> 16) & 0xFF) + Math.round(dr * k)) << 16
                    | (((p >> 8) & 0xFF) + Math.round(dg * k)) << 8
                    | ((p & 0xFF) + Math.round(db * k));
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** The mean colour over 2 * radius + 1 pixels along each of the lines (step: next pixel; stride: next line). */
    private static void boxMean(int[] src, int[] dst, int length, int lines, int radius, int step, int stride) {
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            int r = 0;
            int g = 0;
            int b = 0;
            int count = 0;
            for (int i = 0; i < Math.min(radius, length - 1) + 1; i++) {
                int p = src[base + i * step];
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
                count++;
            }
            for (int i = 0; i < length; i++) {
                dst[base + i * step] = 0xFF000000 | (r / count) << 16 | (g / count) << 8 | (b / count);
                if (i + radius + 1 < length) {
                    int p = src[base + (i + radius + 1) * step];
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    count++;
                }
                if (i - radius >= 0) {
                    int p = src[base + (i - radius) * step];
                    r -= (p >> 16) & 0xFF;
                    g -= (p >> 8) & 0xFF;
                    b -= p & 0xFF;
                    count--;
                }
            }
        }
    }
}
