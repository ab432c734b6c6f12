package com.alex.faceswap;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Turns and matches the two pictures of a swap. */
public class BitmapUtils {
    /** The first picture, and the second scaled to the first's size, as the swap takes them. */
    public static Bitmap[] alignPair(Bitmap first, Bitmap second) {
        if (second.getWidth() != first.getWidth() || second.getHeight() != first.getHeight()) {
            second = Bitmap.createScaledBitmap(second, first.getWidth(), first.getHeight(), true);
        }
        return new Bitmap[]{first, second};
    }

    /** The picture turned clockwise by the degrees. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
