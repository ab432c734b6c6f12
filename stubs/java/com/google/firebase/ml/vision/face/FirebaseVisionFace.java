// Stand-in for Firebase ML Kit's com.google.firebase.ml.vision.face.FirebaseVisionFace, which no registry serves here.
package com.google.firebase.ml.vision.face;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.util.ArrayList;
import java.util.List;

/** A face found in a picture, with its contour points (none when contours were not asked for). */
public class FirebaseVisionFace {
    private final List<FirebaseVisionPoint> allPoints;

    FirebaseVisionFace(List<FirebaseVisionPoint> allPoints) {
        this.allPoints = allPoints;
    }

    public FirebaseVisionFaceContour getContour(int contourType) {
        return new FirebaseVisionFaceContour(contourType == FirebaseVisionFaceContour.ALL_POINTS
                ? allPoints : new ArrayList<FirebaseVisionPoint>());
    }
}
