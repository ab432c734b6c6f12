/*
 * Swaps one face onto another picture. swapFaces checks both landmark lists and picks the same 13
 * landmarks from each. buildSwappedBitmap turns those landmarks into int coordinate arrays and RGB
 * Mats for portraitSwap. portraitSwap warps the face triangle by triangle through warpTriangle,
 * then blends it in with a feathered mask. OpenCV's native library is loaded once, when the class
 * is first initialized, so it is ready before any swap runs. The constructor builds a Firebase
 * face detector, and stop closes it.
 */
package com.alex.faceswap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.imgproc.Subdiv2D;

/**
 * Holds one face detector, built at construction, and does the swap itself with OpenCV.
 */
public class FaceSwap extends FaceDetectorBase<List<FirebaseVisionFace>> {
  static {
    // Loads OpenCV's native library, which the swap runs on.
    if (!OpenCVLoader.initDebug()) {
      // Handle initialization error
      Log.e("FaceSwap", "static initializer: 1");
    } else {
      Log.e("FaceSwap", "static initializer: 2");
    }
  }
  /**
   * Holds the result of the last swapFaces call. Once both lists are non-empty it holds a mutable
   * copy of image2, and a successful swap then replaces it with the swapped bitmap.
   */
  Bitmap outputBitmap;
  private List<FirebaseVisionFace> faces = new ArrayList<>();
  public FirebaseVisionFaceDetector detector;
  Context context;

  private FaceSource source;
  private Paint paint;


  public interface FaceSource {

  }

  /**
   * Status codes for swapFaces. The checks run in a fixed order (image1 empty, image2 empty,
   * image1 short, image2 short), so only the first failing check is reported.
   */
  public enum fsStatus {
    FACE_SWAP_OK,
    FACE_SWAP_NOK,
    FACE_SWAP_INSUFFICIENT_LANDMARKS_IMAGE1,
    FACE_SWAP_INSUFFICIENT_LANDMARKS_IMAGE2,
    FACE_NOT_FOUND_IMAGE1,
    FACE_NOT_FOUND_IMAGE2,
    FACE_SWAP_TOO_FEW_FACES,
  }

  /**
   * Stores source and context and prepares a filled yellow paint. It then builds a detector with
   * all classifications, all landmarks and tracking enabled.
   */
  public FaceSwap(FaceSource source, Context context) {
    super();
    this.source = source;
    this.context = context;
    paint = new Paint();
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setColor(Color.YELLOW);
    FirebaseVisionFaceDetectorOptions.Builder optionsBuilder = new FirebaseVisionFaceDetectorOptions.Builder();
    optionsBuilder.setClassificationMode(FirebaseVisionFaceDetectorOptions.ALL_CLASSIFICATIONS);
    optionsBuilder.setLandmarkMode(FirebaseVisionFaceDetectorOptions.ALL_LANDMARKS);
    optionsBuilder.enableTracking();
    FirebaseVisionFaceDetectorOptions faceDetectorOption = optionsBuilder.build();
    detector = FirebaseVision.getInstance().getVisionFaceDetector(faceDetectorOption);
  }


  /**
   * The swap: the face inside img1's points in inputImage (RGB) is warped, triangle by triangle of
   * the Delaunay triangulation of img2's points, onto those points in retouch (RGB) and blended in
   * over a feathered seam; outImage gets the result. The x and y arrays are parallel, so index i in
   * each describes the same landmark, and the two images' arrays are paired by index.
   */
  public void
  portraitSwap(
          Mat inputImage, Mat retouch,
          int[] img1_x, int[] img1_y, int[] img2_x, int[] img2_y,
          Mat outImage) {
    // Both point arrays are sized from img1_x, so the img2 arrays must be at least that long. Each
    // coordinate is clamped into its own image: x = -5 becomes 0, and x = 700 in a 640-wide image
    // becomes 639. This keeps every point inside the Subdiv2D rectangle and inside the warp boxes.
    Point[] points1 = new Point[img1_x.length];
    Point[] points2 = new Point[img1_x.length];
    for (int i = 0; i < points1.length; i++) {
      points1[i] = new Point(Math.max(0, Math.min(img1_x[i], inputImage.cols() - 1)), Math.max(0, Math.min(img1_y[i], inputImage.rows() - 1)));
      points2[i] = new Point(Math.max(0, Math.min(img2_x[i], retouch.cols() - 1)), Math.max(0, Math.min(img2_y[i], retouch.rows() - 1)));
    }
    // Only the target points are triangulated. The rectangle covers all of retouch, so every
    // clamped point lies inside it.
    Subdiv2D subdiv = new Subdiv2D(new Rect(0, 0, retouch.cols(), retouch.rows()));
    for (Point point : points2) {
      subdiv.insert(point);
    }
    MatOfFloat6 triangleList = new MatOfFloat6();
    // The triangle list holds six floats per triangle (x and y of three vertices), which is why
    // the loop below steps by 6.
    subdiv.getTriangleList(triangleList);
    float[] triangles = triangleList.toArray();
    // Triangles are drawn into a copy of retouch. Pixels outside every triangle keep retouch's
    // values, and retouch itself stays unchanged for the blend.
    Mat warped = retouch.clone();
    for (int t = 0; t < triangles.length; t += 6) {
      int[] corner = new int[3];
      for (int v = 0; v < 3; v++) {
        corner[v] = -1;
        // Maps each vertex back to a landmark index by matching within one pixel on both axes. The
        // first match wins, so duplicate points resolve to the lowest index, and -1 means no
        // landmark matched.
        for (int i = 0; i < points2.length && corner[v] < 0; i++) {
          if (Math.abs(points2[i].x - triangles[t + 2 * v]) < 1 && Math.abs(points2[i].y - triangles[t + 2 * v + 1]) < 1) {
            corner[v] = i;
          }
        }
      }
      // Triangles reaching the triangulation's outer corners have no landmark there.
      if (corner[0] >= 0 && corner[1] >= 0 && corner[2] >= 0) {
        // The same three indices select the source triangle from points1, which keeps the two
        // faces paired corner by corner.
        warpTriangle(inputImage, warped, new Point[]{points1[corner[0]], points1[corner[1]], points1[corner[2]]},
                new Point[]{points2[corner[0]], points2[corner[1]], points2[corner[2]]});
      }
    }
    MatOfInt hull = new MatOfInt();
    // convexHull returns one index into points2 per row, and these are mapped back to points to
    // outline the face region.
    Imgproc.convexHull(new MatOfPoint(points2), hull);
    Point[] outline = new Point[hull.rows()];
    for (int i = 0; i < outline.length; i++) {
      outline[i] = points2[(int) hull.get(i, 0)[0]];
    }
    Mat mask = Mat.zeros(retouch.size(), CvType.CV_8UC1);
    Imgproc.fillConvexPoly(mask, new MatOfPoint(outline), new Scalar(255));
    // The seam fades over a tenth of the face's size, inside its outline.
    Rect face = Imgproc.boundingRect(new MatOfPoint(outline));
    // The kernel is a tenth of the shorter side, at least 1, and made odd by OR-ing 1. A 200x150
    // face gives 15; a 40x20 face gives 2, which becomes 3.
    int feather = Math.max(1, Math.min(face.width, face.height) / 10) | 1;
    // Eroding pulls the mask inward first, so the blur's fade stays mostly inside the hull instead
    // of reaching past it.
    Imgproc.erode(mask, mask, Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(feather, feather)));
    // The blur size 2*feather+1 is always odd, as GaussianBlur needs; a feather of 15 gives 31. A
    // sigma of 0 lets OpenCV derive it from the size.
    Imgproc.GaussianBlur(mask, mask, new Size(feather * 2 + 1, feather * 2 + 1), 0);
    // The mask is made three-channel so it can multiply the RGB images element by element.
    Imgproc.cvtColor(mask, mask, Imgproc.COLOR_GRAY2RGB);
    Mat alpha = new Mat();
    // Alpha is scaled to 0..1: a value of 1 takes the warped face, and 0 keeps retouch.
    mask.convertTo(alpha, CvType.CV_32FC3, 1 / 255.0);
    Mat inverse = new Mat();
    // inverse is 1 - alpha in each channel.
    Core.subtract(new Mat(alpha.size(), alpha.type(), new Scalar(1, 1, 1)), alpha, inverse);
    Mat face1 = new Mat();
    Mat face2 = new Mat();
    warped.convertTo(face1, CvType.CV_32FC3);
    retouch.convertTo(face2, CvType.CV_32FC3);
    // Computes warped*alpha + retouch*(1-alpha) in floats, so the products don't saturate at 8
    // bits.
    Core.multiply(face1, alpha, face1);
    Core.multiply(face2, inverse, face2);
    Core.add(face1, face2, face1);
    // Converting back to 8 bits rounds and clamps each value to 0..255.
    face1.convertTo(outImage, CvType.CV_8UC3);
  }

  /** Warps the triangle from of source onto the triangle to of target. */
  private static void warpTriangle(Mat source, Mat target, Point[] from, Point[] to) {
    // Each warp works only on the triangles' bounding boxes, so it covers a small patch rather
    // than the whole image.
    Rect fromBox = Imgproc.boundingRect(new MatOfPoint(from));
    Rect toBox = Imgproc.boundingRect(new MatOfPoint(to));
    // A box with zero area has nothing to warp or copy, so the triangle is skipped.
    if (fromBox.area() == 0 || toBox.area() == 0) {
      return;
    }
    Point[] fromLocal = new Point[3];
    Point[] toLocal = new Point[3];
    for (int i = 0; i < 3; i++) {
      // Corners are shifted into box-local coordinates because the warp and the mask work on
      // submatrices whose origin is the box corner.
      fromLocal[i] = new Point(from[i].x - fromBox.x, from[i].y - fromBox.y);
      toLocal[i] = new Point(to[i].x - toBox.x, to[i].y - toBox.y);
    }
    Mat patch = new Mat();
    // BORDER_REFLECT_101 fills samples that fall outside the source box with mirrored content
    // rather than a constant colour.
    Imgproc.warpAffine(source.submat(fromBox), patch, Imgproc.getAffineTransform(new MatOfPoint2f(fromLocal), new MatOfPoint2f(toLocal)),
            toBox.size(), Imgproc.INTER_LINEAR, Core.BORDER_REFLECT_101);
    Mat inside = Mat.zeros(toBox.size(), CvType.CV_8UC1);
    // The triangle mask makes copyTo write only the triangle's own pixels, so the rest of the box,
    // which may belong to neighbouring triangles, stays as it was.
    Imgproc.fillConvexPoly(inside, new MatOfPoint(toLocal), new Scalar(255));
    patch.copyTo(target.submat(toBox), inside);
  }

  @Override
  public final void stop() {
    try {
      // A close failure is only logged, so stop does not throw.
      detector.close();
    } catch (IOException e) {
      Log.e("FaceSwap", "Exception thrown while trying to close Face Detector: " + e);
    }
  }

  /**
   * Both lists are expected to hold detected landmarks, with indices read up to 130. For example,
   * 50 landmarks for image1 returns FACE_SWAP_INSUFFICIENT_LANDMARKS_IMAGE1, while an empty list
   * returns FACE_NOT_FOUND_IMAGE1 before any copy is made.
   */
  public final fsStatus swapFaces(Bitmap image1, Bitmap image2,  ArrayList<Landmark> landmarks1, ArrayList<Landmark> landmarks2){
    if (landmarks1.size() == 0){
      return fsStatus.FACE_NOT_FOUND_IMAGE1;
    }
    if (landmarks2.size() == 0){
      return fsStatus.FACE_NOT_FOUND_IMAGE2;
    }

    // The copy is made before the length checks, so outputBitmap already holds it when a short
    // list returns early.
    outputBitmap = image2.copy(image2.getConfig(),true);

    // The points read below go up to index 130.
    if (landmarks1.size() < 131)
    {
      return  fsStatus.FACE_SWAP_INSUFFICIENT_LANDMARKS_IMAGE1;
    }
    if (landmarks2.size() < 131)
    {
      return  fsStatus.FACE_SWAP_INSUFFICIENT_LANDMARKS_IMAGE2;
    }


    ArrayList<Landmark> landmarks1Points = new ArrayList<>();
    ArrayList<Landmark> landmarks2Points = new ArrayList<>();

    // Pick eight fixed landmarks plus five mouth and chin points from each face
    landmarks1Points.add(landmarks1.get(41));
    landmarks1Points.add(landmarks1.get(45));
    landmarks1Points.add(landmarks1.get(126));
    landmarks1Points.add(landmarks1.get(55));
    landmarks1Points.add(landmarks1.get(51));
    landmarks1Points.add(landmarks1.get(128));
    landmarks1Points.add(landmarks1.get(129));
    landmarks1Points.add(landmarks1.get(130));
    // The mouth and chin points are added as new Landmark objects built from x and y, while the
    // eight points above are added as the same objects taken from the list.
    Landmark LeftMouth = new Landmark(landmarks1.get(88).x,landmarks1.get(88).y);
    Landmark TopMouth = new Landmark(landmarks1.get(120).x,landmarks1.get(120).y);
    Landmark RightMouth = new Landmark(landmarks1.get(121).x,landmarks1.get(121).y);
    Landmark BottomMouth = new Landmark(landmarks1.get(122).x,landmarks1.get(122).y);
    Landmark ChinBottom = new Landmark(landmarks1.get(98).x,landmarks1.get(98).y);
    landmarks1Points.add(LeftMouth);
    landmarks1Points.add(TopMouth);
    landmarks1Points.add(RightMouth);
    landmarks1Points.add(BottomMouth);
    landmarks1Points.add(ChinBottom);

    // Must use the same indices in the same order as for image1. The swap pairs points by
    // position, 13 per face.
    landmarks2Points.add(landmarks2.get(41));
    landmarks2Points.add(landmarks2.get(45));
    landmarks2Points.add(landmarks2.get(126));
    landmarks2Points.add(landmarks2.get(55));
    landmarks2Points.add(landmarks2.get(51));
    landmarks2Points.add(landmarks2.get(128));
    landmarks2Points.add(landmarks2.get(129));
    landmarks2Points.add(landmarks2.get(130));


    LeftMouth = new Landmark(landmarks2.get(88).x,landmarks2.get(88).y);
    TopMouth = new Landmark(landmarks2.get(120).x,landmarks2.get(120).y);
    RightMouth = new Landmark(landmarks2.get(121).x,landmarks2.get(121).y);
    BottomMouth = new Landmark(landmarks2.get(122).x,landmarks2.get(122).y);
    ChinBottom = new Landmark(landmarks2.get(98).x,landmarks2.get(98).y);
    landmarks2Points.add(LeftMouth);
    landmarks2Points.add(TopMouth);
    landmarks2Points.add(RightMouth);
    landmarks2Points.add(BottomMouth);
    landmarks2Points.add(ChinBottom);
    // image1 supplies the face, and the copy of image2 is the picture it is placed onto.
    outputBitmap = buildSwappedBitmap(image1, outputBitmap, landmarks1Points, landmarks2Points);

    return fsStatus.FACE_SWAP_OK;
  }


  /**
   * Truncates each landmark coordinate to int (12.9 becomes 12) and converts both bitmaps to RGB
   * Mats for portraitSwap. It copies the result into a new ARGB_8888 bitmap and then releases the
   * Mats.
   */
  final Bitmap buildSwappedBitmap(Bitmap image1, Bitmap outputImage, ArrayList<Landmark> landmarks1, ArrayList<Landmark> landmarks2){

      int[] img1xLandmarks = new int[landmarks1.size()];
      int[] img1yLandmarks = new int[landmarks1.size()];
      int[] img2xLandmarks = new int[landmarks2.size()];
      int[] img2yLandmarks = new int[landmarks2.size()];

      // The loop runs over landmarks1's size and reads landmarks2 at the same index, so both lists
      // must be at least that long; swapFaces passes 13 each.
      for(int i =0 ; i < landmarks1.size();  ++i){
        int ax = (int)landmarks1.get(i).x;
        int ay = (int)landmarks1.get(i).y;
        img1xLandmarks[i] = ax;
        img1yLandmarks[i] = ay;
        int bx = (int)landmarks2.get(i).x;
        int by = (int)landmarks2.get(i).y;
        img2xLandmarks[i] = bx;
        img2yLandmarks[i] = by;
      }

    Mat img1Mat = new Mat();
      Utils.bitmapToMat(image1, img1Mat);

    Mat outputImgMat = new Mat();
      Utils.bitmapToMat(outputImage, outputImgMat);

      // bitmapToMat yields four-channel RGBA, and dropping alpha matches the three-channel float
      // blend in portraitSwap.
      Imgproc.cvtColor(img1Mat, img1Mat, Imgproc.COLOR_RGBA2RGB);
      Imgproc.cvtColor(outputImgMat, outputImgMat, Imgproc.COLOR_RGBA2RGB);

    Mat outImageMat = new Mat();

      Bitmap bmpout =
              Bitmap.createBitmap(image1.getWidth(), image1.getHeight(), Bitmap.Config.ARGB_8888);
      portraitSwap(img1Mat, outputImgMat, img1xLandmarks, img1yLandmarks, img2xLandmarks,
              img2yLandmarks, outImageMat);
      Utils.matToBitmap(outImageMat, bmpout);
      // Mats hold native memory, so they are released here instead of being left to garbage
      // collection.
      img1Mat.release();
      outputImgMat.release();
      outImageMat.release();
      return bmpout;
  }
}
