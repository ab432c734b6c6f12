// Stand-in for the device's cameras (android.hardware.Camera) under Robolectric: a back and a
// front camera whose takePicture returns a real JPEG made from an input image.
package beautycam.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The back camera (id 0) takes the input image as it is; the front camera (id 1) sees it mirrored,
 * as a selfie camera does. Each shot is the input cropped to the picture size's shape, scaled to
 * it and turned by the JPEG rotation the app sets.
 */
@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {
    /** The picture in front of the cameras: an image file. */
    public static String inputImage;
    /** How many pictures the cameras took. */
    public static int picturesTaken;

    @RealObject private Camera realCamera;
    private int cameraId;
    private Camera.Parameters parameters;

    /** Registers the two cameras; the host calls it before the app starts. */
    public static void install(String image) {
        inputImage = image;
        picturesTaken = 0;
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters current = super.getParameters();
        if (parameters == null) {
            cameraId = (Integer) ReflectionHelpers.getField(this, "id");
            // what the sensor offers: the back camera more than the front one
            boolean back = cameraId == 0;
            current.set("picture-size-values", back ? "1600x1200,1200x1200,1600x900,800x600" : "1280x960,960x960,1280x720");
            current.set("preview-size-values", "1280x960,960x960,1280x720,640x480");
            current.set("flash-mode-values", back ? "off,auto,on,torch" : "off");
            current.set("flash-mode", "off");
            current.set("focus-mode-values", back ? "auto,continuous-picture" : "fixed");
            current.set("focus-mode", back ? "auto" : "fixed");
            current.set("max-num-focus-areas", back ? "1" : "0");
            current.set("scene-mode-values", back ? "auto,night,portrait,landscape" : "auto");
            current.set("scene-mode", "auto");
            current.set("whitebalance-values", "auto,daylight,cloudy-daylight,incandescent,fluorescent");
            current.set("whitebalance", "auto");
            current.set("iso-values", "auto,100,200,400,800");
            current.set("iso", "auto");
            current.set("min-exposure-compensation", "-4");
            current.set("max-exposure-compensation", "4");
            current.set("exposure-compensation-step", "0.5");
            current.set("exposure-compensation", "0");
            current.set("auto-exposure-lock-supported", "true");
            current.set("zoom-supported", back ? "true" : "false");
            current.set("max-zoom", "10");
            current.set("zoom-ratios", "100,120,140,160,180,200,220,240,260,280,300");
            current.set("zoom", "0");
            current.set("max-num-detected-faces-hw", back ? "5" : "0");
            current.set("video-stabilization-supported", "true");
            current.set("video-stabilization", "false");
            current.setPictureSize(back ? 1600 : 1280, back ? 1200 : 960);
            current.setPreviewSize(1280, 960);
            current.setJpegQuality(90);
            super.setParameters(current);
            parameters = current;
        }
        return super.getParameters();
    }

    @Implementation
    @Override
    protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               final Camera.PictureCallback jpeg) {
        final byte[] data = shoot(getParameters());
        picturesTaken++;
        // the camera stops its preview, and with it the face detection, for the shot
        faceDetection = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(data, realCamera);
                }
            }
        });
    }

    /** True while the camera looks for faces. */
    public boolean faceDetection;

    @Implementation
    protected void startFaceDetection() {
        faceDetection = true;
    }

    @Implementation
    protected void stopFaceDetection() {
        faceDetection = false;
    }

    /** Stopping the preview stops the face detection too. */
    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        faceDetection = false;
    }

    @Implementation
    @Override
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAutoFocus(true, realCamera);
            }
        });
    }

    private byte[] shoot(Camera.Parameters parameters) {
        Bitmap input = BitmapFactory.decodeFile(inputImage);
        if (input == null) {
            throw new IllegalStateException("the camera has no input image: " + inputImage);
        }
        Camera.Size size = parameters.getPictureSize();
        // crop the input to the picture's shape, centred
        Rect crop = new Rect(0, 0, input.getWidth(), input.getHeight());
        if ((long) input.getWidth() * size.height > (long) input.getHeight() * size.width) {
            int width = (int) ((long) input.getHeight() * size.width / size.height);
            crop.left = (input.getWidth() - width) / 2;
            crop.right = crop.left + width;
        } else {
            int height = (int) ((long) input.getWidth() * size.height / size.width);
            crop.top = (input.getHeight() - height) / 2;
            crop.bottom = crop.top + height;
        }
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        if (cameraId == 1) {
            canvas.scale(-1, 1, size.width / 2f, 0);
        }
        canvas.drawBitmap(input, crop, new Rect(0, 0, size.width, size.height), null);
        String rotationValue = parameters.get("rotation");
        int rotation = rotationValue == null ? 0 : Integer.parseInt(rotationValue);
        if (rotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            picture = Bitmap.createBitmap(picture, 0, 0, size.width, size.height, matrix, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, parameters.getJpegQuality(), out);
        return out.toByteArray();
    }
}
