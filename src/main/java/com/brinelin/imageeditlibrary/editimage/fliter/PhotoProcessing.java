package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/** Photo effects on a bitmap's pixels. */
public class PhotoProcessing {
    /**
     * Smooths the (mutable) bitmap in place, keeping its edges: a bilateral filter whose colour
     * range is the strength (0 to 100) and whose reach grows with it.
     */
    public static void handleSmooth(Bitmap bitmap, float strength) {
        if (!OpenCVLoader.initDebug()) {
            throw new IllegalStateException("OpenCV could not be loaded");
        }
        Mat pixels = new Mat();
        Utils.bitmapToMat(bitmap, pixels);
        Imgproc.cvtColor(pixels, pixels, Imgproc.COLOR_RGBA2RGB);
        Mat smooth = new Mat();
        Imgproc.bilateralFilter(pixels, smooth, -1, strength, 1 + strength / 20);
        Utils.matToBitmap(smooth, bitmap);
    }
}
