/*
 * Abstract base for face detectors: two public maps link a Bitmap to its Firebase vision image and
 * that image to a detected face, and each subclass must supply stop().
 */
package com.alex.faceswap;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FaceDetectorBase<T> {
    public HashMap<Bitmap, com.google.firebase.ml.vision.common.FirebaseVisionImage> bitmapLookup = new HashMap<>();
    public HashMap<com.google.firebase.ml.vision.common.FirebaseVisionImage, com.google.firebase.ml.vision.face.FirebaseVisionFace> faceLookup = new HashMap<>();
    private final AtomicBoolean released = new AtomicBoolean(false);

    public void release() {
    }

    /** Closes the detector; it must not be used after that. */
    public abstract void stop();
}
