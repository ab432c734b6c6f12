// Stand-in for Firebase ML Kit's com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions, which no registry serves here.
package com.google.firebase.ml.vision.face;

/** Face detector settings; the Builder keeps the obfuscated field names the code writes. */
public class FirebaseVisionFaceDetectorOptions {
    /** Contour mode as set through Builder.b: 2 answers all contours. */
    public final int b;
    /** Performance mode as set through Builder.d. */
    public final int d;

    FirebaseVisionFaceDetectorOptions(int b, int d) {
        this.b = b;
        this.d = d;
    }

    public static class Builder {
        /** Landmark mode, classification mode and tracking (written, no stand-in use). */
        public int a;
        public int c;
        public boolean e;
        public int b;
        public int d;

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions(b, d);
        }
    }
}
