// Stand-in for Firebase ML Kit's com.google.firebase.ml.vision.common.FirebaseVisionImage, which no registry serves here.
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

/** The picture a detector looks at. */
public class FirebaseVisionImage {
    public final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }
}
