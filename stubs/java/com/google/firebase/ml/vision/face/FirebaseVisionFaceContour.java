// Stand-in for Firebase ML Kit's com.google.firebase.ml.vision.face.FirebaseVisionFaceContour, which no registry serves here.
package com.google.firebase.ml.vision.face;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.util.List;

/** The points of one contour of a face. */
public class FirebaseVisionFaceContour {
    /** Every contour's points in one list, in ML Kit's order (FirebaseVisionFaceDetector). */
    public static final int ALL_POINTS = 1;

    private final List<FirebaseVisionPoint> points;

    FirebaseVisionFaceContour(List<FirebaseVisionPoint> points) {
        this.points = points;
    }

    public List<FirebaseVisionPoint> getPoints() {
        return points;
    }
}
