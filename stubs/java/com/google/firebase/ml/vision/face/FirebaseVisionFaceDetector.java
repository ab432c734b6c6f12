// Stand-in for Firebase ML Kit's com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector, which no registry serves here.
package com.google.firebase.ml.vision.face;

/** A face detector built from its options. */
public class FirebaseVisionFaceDetector {
    final FirebaseVisionFaceDetectorOptions options;

    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
        this.options = options;
    }
}
