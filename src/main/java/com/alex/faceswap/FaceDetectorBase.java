package com.alex.faceswap;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class that exposes two public lookup maps to subclasses.
 */
public abstract class FaceDetectorBase<T> {
    public HashMap<Bitmap, com.google.firebase.ml.vision.common.a_2> bitmapLookup = new HashMap<>();
    public HashMap<com.google.firebase.ml.vision.common.a_2, com.google.firebase.ml.vision.face.a_2> faceLookup = new HashMap<>();
    private final AtomicBoolean released = new AtomicBoolean(false);

    /**
     * Does nothing here; neither map is cleared and the released flag is never changed.
     */
    public void release() {
    }
}
