/*
 * Drives the camera screen from the splash screen through an AppHost, the way a user would, and
 * checks the camera parameters, the saved photo files, the media scanner and the gallery
 * thumbnail. Every test calls start() first, because photos() and parameters() read the camera
 * field it sets. Pictures are compared by colour rather than pixel by pixel: quadrants() snaps the
 * centre of each quadrant to the nearest of the four scene colours. A turned or mirrored frame
 * then shows up as the same four values in a different order.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import com.ss.camera.MainActivity;
import com.ss.camera.SplashActivity;
import com.ss.camera.UI.UiManager;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** The camera screen's core jobs, run as a user runs them from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {
    // the input's quadrants: red, green over blue, yellow
    private static final int RED = Color.rgb(220, 30, 30);
    private static final int GREEN = Color.rgb(30, 200, 40);
    private static final int BLUE = Color.rgb(30, 60, 220);
    private static final int YELLOW = Color.rgb(240, 220, 20);

    /**
     * JUnit makes a new instance for each test, so every test gets its own host and screen stack.
     */
    private final AppHost host = new AppHost();
    /**
     * Null until start() runs.
     */
    private MainActivity camera;

    /**
     * The activity returned by the "privacy_start" tap is cast to MainActivity, so that tap has to
     * leave the camera screen on top or the cast throws.
     */
    private MainActivity start() {
        host.launch(SplashActivity.class);
        camera = (MainActivity) host.tap("privacy_start");
        return camera;
    }

    private File[] photos() {
        // listFiles gives null when the folder does not exist yet, and that is turned into an
        // empty array so a count of zero can still be asserted.
        File[] files = camera.appInterface.storageHelper.getImageFolder().listFiles();
        if (files == null) {
            return new File[0];
        }
        // Files compare by path name, so they come back in file-name order, the same on every run.
        Arrays.sort(files);
        return files;
    }

    private Camera.Parameters parameters() {
        // Read afresh on each call, so it reflects the state after the latest tap.
        return camera.preview.cameraController.camera.getParameters();
    }

    /** The colours at the centres of a picture's quadrants: top left, top right, bottom left, bottom right. */
    private static int[] quadrants(Bitmap picture) {
        // For a 640 x 480 picture the samples are at (160, 120), (480, 120), (160, 360) and (480,
        // 360).
        int w = picture.getWidth();
        int h = picture.getHeight();
        return new int[]{nearest(picture.getPixel(w / 4, h / 4)), nearest(picture.getPixel(3 * w / 4, h / 4)),
                nearest(picture.getPixel(w / 4, 3 * h / 4)), nearest(picture.getPixel(3 * w / 4, 3 * h / 4))};
    }

    private static int nearest(int pixel) {
        // Squared RGB distance to each scene colour. On a tie the earlier colour in the list wins,
        // since only a strictly smaller distance replaces the best. A pixel of (200, 50, 40) is
        // 400 + 400 + 100 = 900 from RED and much farther from the others, so it reads as RED.
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int colour : new int[]{RED, GREEN, BLUE, YELLOW}) {
            long dr = Color.red(pixel) - Color.red(colour);
            long dg = Color.green(pixel) - Color.green(colour);
            long db = Color.blue(pixel) - Color.blue(colour);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = colour;
            }
        }
        return best;
    }

    @Test
    public void thePreviewOpensOnTheBackCameraInTheRatioAsked() {
        // Written before start() so the screen finds the 4:3 choice on its first launch.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("preference_ratio", "preference_ratio_4x3").apply();
        start();
        assertEquals(0, camera.preview.getCameraId());
        Camera.Size preview = parameters().getPreviewSize();
        Camera.Size picture = parameters().getPictureSize();
        // Cross-multiplied so the ratio is checked exactly, with no division: 640 x 480 gives 4 x
        // 480 = 1920 = 3 x 640.
        assertEquals(4 * picture.height, 3 * picture.width);
        assertEquals(4 * preview.height, 3 * preview.width);
    }

    @Test
    public void aPhotoIsSavedAnnouncedAndShownOnTheGalleryButton() {
        start();
        host.tap("take_photo");
        File[] photos = photos();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getParentFile().getPath().endsWith("DCIM/Camera"));
        Bitmap picture = BitmapFactory.decodeFile(photos[0].getPath());
        // the back camera's picture, turned upright for the portrait screen
        assertArrayEquals(new int[]{BLUE, RED, YELLOW, GREEN}, quadrants(picture));
        // The shadow records every path handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photos[0].getPath()));
        assertNotNull(camera.previewBitmap);
        assertArrayEquals(new int[]{BLUE, RED, YELLOW, GREEN}, quadrants(camera.previewBitmap));
    }

    @Test
    public void switchingCameraTakesTheNextPhotoWithTheFrontCameraAndBack() {
        start();
        host.tap("switch_camera");
        assertEquals(1, camera.preview.getCameraId());
        host.tap("take_photo");
        // Only one photo exists at this point, so index 0 is the selfie.
        Bitmap selfie = BitmapFactory.decodeFile(photos()[0].getPath());
        // the front camera sees the scene mirrored, and turns the other way
        assertArrayEquals(new int[]{RED, BLUE, GREEN, YELLOW}, quadrants(selfie));
        host.tap("switch_camera");
        assertEquals(0, camera.preview.getCameraId());
    }

    @Test
    public void flashCyclesOffAutoOnAndTheTorchLightsInVideoMode() {
        start();
        String[] modes = {"auto", "on", "off"};
        // Three taps go auto, on, off, so the cycle ends where it started, and the button's icon
        // follows the mode.
        for (String mode : modes) {
            host.tap("flash");
            assertEquals(mode, parameters().getFlashMode());
        }
        assertEquals(R.drawable.flash_off,
                shadowOf(((ImageButton) host.find("flash")).getDrawable()).getCreatedFromResId());

        host.tap("switch_video");
        // The torch is tapped only after switching to video mode; two taps turn it on and then off
        // again.
        host.tap("torch");
        assertEquals("torch", parameters().getFlashMode());
        host.tap("torch");
        assertEquals("off", parameters().getFlashMode());
    }

    @Test
    public void theRatioButtonMakesTheNextPhotoSquare() {
        start();
        // Taps the ratio button until the stored choice reads 1x1. It stops after three taps so
        // the loop ends even if that choice never comes, and the square check below then fails.
        for (int i = 0; i < 3 && !"preference_ratio_1x1".equals(PreferenceManager
                .getDefaultSharedPreferences(camera).getString("preference_ratio", "")); i++) {
            host.tap("ratio");
        }
        host.tap("take_photo");
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the header, which is enough for the size.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photos()[0].getPath(), size);
        assertEquals(size.outWidth, size.outHeight);
    }

    @Test
    public void shareSendsTheLastPhoto() {
        start();
        host.tap("take_photo");
        host.tap("share");
        // The latest intent the app sent outside itself.
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String path = photos()[0].getPath();
        // The shared URI may be a content URI or a file URI; a content URI is mapped back to its
        // file through the _data column.
        if ("content".equals(shared.getScheme())) {
            Cursor row = camera.getContentResolver().query(shared, new String[]{"_data"}, null, null, null);
            assertTrue(row.moveToFirst());
            assertEquals(path, row.getString(0));
        } else {
            assertEquals(path, shared.getPath());
        }
    }

    @Test
    public void trashDeletesTheLastPhotoAndTheThumbnailFallsBack() {
        start();
        // The first photo is a selfie and the second is taken on the back camera, which is the one
        // trash removes.
        host.tap("switch_camera");
        host.tap("take_photo");
        host.tap("switch_camera");
        host.tap("take_photo");
        File[] two = photos();
        assertEquals(2, two.length);
        host.tap("trash");
        File[] left = photos();
        assertEquals(1, left.length);
        // the selfie stays, and the gallery button shows it again: it is mirrored
        assertArrayEquals(new int[]{RED, BLUE, GREEN, YELLOW}, quadrants(BitmapFactory.decodeFile(left[0].getPath())));
        assertArrayEquals(new int[]{RED, BLUE, GREEN, YELLOW}, quadrants(camera.previewBitmap));
    }

    @Test
    public void backOnTheCameraScreenGoesHomeAndBackThereLeavesTheApp() {
        start();
        // The first back goes to the home page of the same activity; the second leaves no activity
        // on top.
        host.back();
        assertEquals(UiManager.PAGE_HOME, camera.uiManager.getCurrentPage());
        host.back();
        assertNull(host.top());
    }
}
