// Stand-in for Firebase ML Kit's com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector, which no registry
// serves here: finds a face by its skin colour with openpnp's OpenCV.
package com.google.firebase.ml.vision.face;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * A face is the largest skin-coloured region (over 2% of the picture) with two holes, the eyes, in its
 * upper half; the largest hole in its lower half is the mouth (else the mouth sits where a mouth is).
 * Its contour points come in ML Kit's ALL_POINTS order, 131 in all: face 36 (clockwise from the top of
 * the forehead), left eyebrow top 5 and bottom 5, right eyebrow top 5 and bottom 5, left eye 16, right
 * eye 16, upper lip top 11 and bottom 9, lower lip top 9 and bottom 9, nose bridge 2, nose bottom 3.
 * Left and right are the subject's: the eye on the image's right is the left eye. Within a contour the
 * points run from the image's left to its right; an eye's go clockwise from its left corner.
 */
public class FirebaseVisionFaceDetector {
    final FirebaseVisionFaceDetectorOptions options;

    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
        this.options = options;
    }

    /** The faces found (at most one); without ALL_CONTOURS a face has no points. */
    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        try {
            List<FirebaseVisionFace> faces = new ArrayList<>();
            List<FirebaseVisionPoint> points = findFace(image.bitmap);
            if (points != null) {
                faces.add(new FirebaseVisionFace(options.getContourMode() == FirebaseVisionFaceDetectorOptions.ALL_CONTOURS ? points : new ArrayList<FirebaseVisionPoint>()));
            }
            return Tasks.forResult(faces);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public void close() throws IOException {
    }

    private static List<FirebaseVisionPoint> findFace(Bitmap bitmap) {
        if (!OpenCVLoader.initDebug()) {
            throw new IllegalStateException("OpenCV could not be loaded");
        }
        Mat colours = new Mat();
        Utils.bitmapToMat(bitmap, colours);
        Imgproc.cvtColor(colours, colours, Imgproc.COLOR_RGBA2RGB);
        Imgproc.cvtColor(colours, colours, Imgproc.COLOR_RGB2YCrCb);
        Mat skin = new Mat();
        Core.inRange(colours, new Scalar(0, 133, 77), new Scalar(255, 173, 127), skin);
        List<MatOfPoint> contours = new ArrayList<>();
        Mat tree = new Mat();
        Imgproc.findContours(skin, contours, tree, Imgproc.RETR_CCOMP, Imgproc.CHAIN_APPROX_SIMPLE);
        int face = -1;
        double largest = skin.total() / 50.0;
        for (int i = 0; i < contours.size(); i++) {
            double area = Imgproc.contourArea(contours.get(i));
            if (tree.get(0, i)[3] < 0 && area > largest) {
                face = i;
                largest = area;
            }
        }
        if (face < 0) {
            return null;
        }
        Rect box = Imgproc.boundingRect(contours.get(face));
        List<Rect> upper = new ArrayList<>();
        List<Rect> lower = new ArrayList<>();
        for (int c = (int) tree.get(0, face)[2]; c >= 0; c = (int) tree.get(0, c)[0]) {
            Rect hole = Imgproc.boundingRect(contours.get(c));
            if (hole.area() * 400 >= box.area()) {
                (hole.y + hole.height / 2 < box.y + box.height / 2 ? upper : lower).add(hole);
            }
        }
        Comparator<Rect> larger = new Comparator<Rect>() {
            @Override
            public int compare(Rect a, Rect b) {
                return Double.compare(b.area(), a.area());
            }
        };
        Collections.sort(upper, larger);
        Collections.sort(lower, larger);
        if (upper.size() < 2) {
            return null;
        }
        Rect right = upper.get(0).x < upper.get(1).x ? upper.get(0) : upper.get(1);
        Rect left = right == upper.get(0) ? upper.get(1) : upper.get(0);
        Rect mouth = lower.isEmpty() ? new Rect(box.x + box.width * 3 / 10, box.y + box.height * 7 / 10,
                box.width * 2 / 5, box.height / 10) : lower.get(0);

        List<FirebaseVisionPoint> points = new ArrayList<>();
        for (int k = 0; k < 36; k++) {
            double angle = Math.toRadians(-90 + 10 * k);
            add(points, box.x + box.width / 2.0 * (1 + Math.cos(angle)), box.y + box.height / 2.0 * (1 + Math.sin(angle)));
        }
        eyebrow(points, left);
        eyebrow(points, right);
        eye(points, left);
        eye(points, right);
        double lipsY = mouth.y + mouth.height / 2.0;
        lip(points, mouth, lipsY, -mouth.height / 2.0, 0, 10);
        lip(points, mouth, lipsY, -mouth.height / 8.0, 1, 9);
        lip(points, mouth, lipsY, mouth.height / 8.0, 1, 9);
        lip(points, mouth, lipsY, mouth.height / 2.0, 1, 9);
        double noseX = (left.x + left.width / 2.0 + right.x + right.width / 2.0) / 2;
        double eyesY = (left.y + left.height / 2.0 + right.y + right.height / 2.0) / 2;
        double noseY = eyesY + (mouth.y - eyesY) * 0.7;
        double half = (left.x - right.x) / 5.0;
        add(points, noseX, eyesY);
        add(points, noseX, noseY);
        add(points, noseX - half, noseY);
        add(points, noseX, noseY + half / 2);
        add(points, noseX + half, noseY);
        return points;
    }

    /** The top line (5 points), then the bottom line, over the eye. */
    private static void eyebrow(List<FirebaseVisionPoint> points, Rect eye) {
        for (double above = 1.3; above > 0.6; above -= 0.5) {
            for (int k = 0; k < 5; k++) {
                add(points, eye.x - eye.width * 0.2 + eye.width * 1.4 * k / 4,
                        eye.y - eye.height * (above + 0.3 * Math.sin(Math.PI * k / 4)));
            }
        }
    }

    private static void eye(List<FirebaseVisionPoint> points, Rect eye) {
        for (int k = 0; k < 16; k++) {
            double angle = Math.PI + 2 * Math.PI * k / 16;
            add(points, eye.x + eye.width / 2.0 * (1 + Math.cos(angle)), eye.y + eye.height / 2.0 * (1 + Math.sin(angle)));
        }
    }

    /** Points from to..last of ten steps across the mouth, bulging by depth (up when negative). */
    private static void lip(List<FirebaseVisionPoint> points, Rect mouth, double y, double depth, int from, int last) {
        for (int k = from; k <= last; k++) {
            add(points, mouth.x + mouth.width * k / 10.0, y + depth * Math.sin(Math.PI * k / 10));
        }
    }

    private static void add(List<FirebaseVisionPoint> points, double x, double y) {
        points.add(new FirebaseVisionPoint((float) x, (float) y));
    }
}
