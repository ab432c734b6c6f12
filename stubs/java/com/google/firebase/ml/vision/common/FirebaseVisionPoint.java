// Stand-in for Firebase ML Kit's com.google.firebase.ml.vision.common.FirebaseVisionPoint, which no registry serves here.
package com.google.firebase.ml.vision.common;

/** A point in the image's pixels, (0, 0) at the top left. */
public class FirebaseVisionPoint {
    private final Float x;
    private final Float y;

    public FirebaseVisionPoint(Float x, Float y) {
        this.x = x;
        this.y = y;
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }
}
