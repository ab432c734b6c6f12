/*
 * Drives each photo tool under Robolectric with native graphics, starting it from a Starter
 * activity the way its callers do, and checks the pixels of what it saves. Test photos are painted
 * pixel by pixel into PNG files in the cache directory by photo, so colours read back exactly.
 * save walks the save dialog and decodes the file the share screen receives. drag feeds in touch
 * strokes, and spread measures the range of red along a short slanted line. Before each test,
 * setup clears the first-save flag and launches a fresh Starter, which records the results the
 * tools return.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.base.common.ShareActivity;
import com.collage.photolib.collage.PuzzleActivity;
import com.jalrevik.CutOutActivity;
import com.picture.squarephoto.SquarePhotoActivity;
import com.pip.opencvglestest.PIPActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import beautycam.host.CameraDevice;
import image.beauty.com.imagebeauty.BeautyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Cut-out, square, collage, makeup and picture-in-picture, each opened as its caller opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoToolsTest {
    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Receives the results of tools started for a result; the reselect test reads its request
     * code, result code and data.
     */
    private PickerTest.Starter starter;

    @Before
    public void noRateDialog() {
        // the rate dialog is covered in RateDialogTest
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_first_save", false).apply();
        // A fresh Starter for each test is both the caller the tools are started from and the
        // screen their results come back to.
        starter = (PickerTest.Starter) host.launch(PickerTest.Starter.class);
    }

    /** A PNG photo made for the run, each pixel from the painter. */
    private String photo(String name, int width, int height, Painter painter) throws Exception {
        // Pixels are row-major: index i is column i % width and row i / width, so for width 200
        // index 205 paints (5, 1).
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = painter.color(i % width, i / width);
        }
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so decoding gives back the exact colours the painter chose, which
            // the exact colour assertions rely on; the quality 100 has no effect for PNG.
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Gives a colour for each pixel position; the tests pass lambdas, most of them constant, one
     * seeded-random and one striped.
     */
    interface Painter {
        int color(int x, int y);
    }

    /** Taps save, saves as PNG at the original size in the dialog and reads the picture on the share screen. */
    private Bitmap save() {
        host.tap("tool_save");
        // The dialog is reached through its confirm button's root view, which needs the save
        // dialog to be the latest dialog shown.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.save_confirm).getRootView();
        dialog.findViewById(R.id.save_png).performClick();
        dialog.findViewById(R.id.save_confirm).performClick();
        // Settling carries the save through to the next screen, which must be the share screen;
        // its extra_output names the written file.
        Activity share = host.settle();
        assertTrue(share instanceof ShareActivity);
        String path = share.getIntent().getStringExtra("extra_output");
        assertTrue(path.endsWith(".png"));
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Sends one stroke along a row at height y: down at fromX, one move at the midpoint 10 ms
     * later, and up at toX 20 ms after the down, so the view sees three points.
     */
    private static void drag(View view, float y, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Returns the range of red values over size pixels on a slanted line at row y + i and column x
     * + i % 4, so the column cycles from x to x + 3. For size 30 from (10, 40) it reads rows 40 to
     * 69, so the bitmap must reach column x + 3 and row y + size - 1. Smoothing and blur shrink
     * this range, while sharp stripes widen it.
     */
    private static int spread(Bitmap bitmap, int x, int y, int size) {
        int min = 255;
        int max = 0;
        for (int i = 0; i < size; i++) {
            int red = Color.red(bitmap.getPixel(x + (i % 4), y + i));
            min = Math.min(min, red);
            max = Math.max(max, red);
        }
        return max - min;
    }

    @Test
    public void theCutOutSavesAPngWhoseErasedPixelsAreTransparent() throws Exception {
        // A uniformly red photo twice as wide as it is tall, so any transparent pixel in the
        // result can only come from an erase stroke.
        String photo = photo("cutout.png", 200, 100, (x, y) -> Color.RED);
        host.launch(new Intent(app, CutOutActivity.class)
                .putExtra("CUTOUT_EXTRA_SOURCE", Uri.fromFile(new File(photo)))
                .putExtra("CUTOUT_EXTRA_BORDER_COLOR", Color.BLUE));
        View layout = host.find("cutout_gesture_view");
        int width = layout.getWidth();
        int middle = layout.getHeight() / 2;
        // The strokes go: one near the left end, one in the middle, keep mode and the middle
        // again, erase mode and one near the right end, then undo. The assertions expect the undo
        // to take back the right stroke.
        drag(layout, middle, 20, 60);
        drag(layout, middle, width / 2 - 20, width / 2 + 20);
        host.tap("cutout_keep");
        drag(layout, middle, width / 2 - 20, width / 2 + 20);
        host.tap("cutout_erase");
        drag(layout, middle, width - 60, width - 20);
        host.tap("cutout_undo");

        Bitmap saved = save();
        // the photo's part of the screen, at its shape
        assertEquals(width, saved.getWidth());
        assertEquals(Math.round(width / 2f), saved.getHeight());
        // The photo sits centred in the view, so the view's middle row maps to this row of the
        // saved picture; for example, a 300 high view and a 100 high save give 150 - 100 = 50.
        int y = middle - (layout.getHeight() - saved.getHeight()) / 2;
        assertEquals(0, Color.alpha(saved.getPixel(40, y)));
        assertEquals(Color.RED, saved.getPixel(width / 2, y));
        assertEquals(Color.RED, saved.getPixel(width - 40, y));
        // Row 2 lies well above the left stroke, so the erase reaches only near where the finger
        // went and leaves the edge red.
        assertEquals(Color.RED, saved.getPixel(40, 2));
    }

    @Test
    @Config(qualifiers = "land")
    public void theCutOutFitsASquareOrALittleWidePhotoWholeInAWideView() throws Exception {
        // Photos 100 and 120 wide by 100 high: one square and one a little wider than it is tall.
        for (int width : new int[]{100, 120}) {
            String photo = photo("cutout" + width + ".png", width, 100, (x, y) -> Color.RED);
            host.launch(new Intent(app, CutOutActivity.class).putExtra("CUTOUT_EXTRA_SOURCE", Uri.fromFile(new File(photo))));
            View layout = host.find("cutout_gesture_view");
            // Cross-multiplying compares the two width-to-height ratios: the view is wider than
            // the photo, so the photo fits by height.
            assertTrue(layout.getWidth() * 100 > layout.getHeight() * width);
            Bitmap saved = save();
            // the photo's part of the screen: the view's whole height, at the photo's shape
            assertEquals(layout.getHeight(), saved.getHeight());
            // For example, a 300 high view and a 120 wide photo give 360; the delta of 1 allows
            // for rounding.
            assertEquals(Math.round(layout.getHeight() * width / 100f), saved.getWidth(), 1);
        }
    }

    @Test
    public void theSquarePhotoSitsWholeOnThePickedBackground() throws Exception {
        // A 60 by 30 photo, so the square is 60 by 60, with the photo in rows 15 to 44 and
        // background above and below.
        String photo = photo("square.png", 60, 30, (x, y) -> Color.RED);
        SquarePhotoActivity.start(starter, photo, "");
        host.settle();
        host.tap("square_blue");
        Bitmap saved = save();
        assertEquals(60, saved.getWidth());
        assertEquals(60, saved.getHeight());
        // This is the colour the blue choice paints; rows 5 and 55 lie outside the photo's band.
        assertEquals(0xFFB3E5FC, saved.getPixel(30, 5));
        assertEquals(Color.RED, saved.getPixel(30, 30));
        assertEquals(0xFFB3E5FC, saved.getPixel(30, 55));
    }

    @Test
    public void theCollageLaysEveryPhotoSideBySide() throws Exception {
        // Three single-colour photos, so each cell of the collage can be told apart by its colour.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        ArrayList<String> paths = new ArrayList<>();
        for (int color : colors) {
            paths.add(photo("collage" + paths.size() + ".png", 40, 30, (x, y) -> color));
        }
        PuzzleActivity.start(starter, paths);
        host.settle();
        host.tap("puzzle_row");
        Bitmap saved = save();
        assertEquals(1080, saved.getWidth());
        // three cells 344 wide between 12 pixel gaps
        for (int i = 0; i < 3; i++) {
            // Cell i starts at 12 + i * 356 (one cell plus one gap) and its middle is 172 further
            // on: x 184, 540 and 896 for red, green and blue. Check: 3 * 344 + 4 * 12 = 1080.
            assertEquals(colors[i], saved.getPixel(12 + i * 356 + 172, 540));
        }
        // x 362 is the middle of the gap between the first cell (12 to 356) and the second (368 to
        // 712).
        assertEquals(Color.WHITE, saved.getPixel(362, 540));
    }

    @Test
    public void theMakeupSmoothsToTheLevelAndPaintsTheShortcutsItemWhereTapped() throws Exception {
        // Seed 1 gives the same noisy red channel on every run; red ranges over 150 to 209 while
        // green and blue stay fixed.
        Random random = new Random(1);
        String photo = photo("face.png", 80, 80, (x, y) -> Color.rgb(150 + random.nextInt(60), 120, 110));
        Bitmap original = BitmapFactory.decodeFile(photo);
        // With this flag set, the lipstick item is chosen when the screen opens and the screen
        // clears the flag, as the next two assertions check.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("beauty_lipstick", true).apply();
        BeautyActivity.startForResult(starter, photo, "", 18, "single_image_to_beauty");
        host.settle();
        assertTrue(host.find("makeup_lipstick").isSelected());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("beauty_lipstick", true));

        ((SeekBar) host.find("beauty_level")).setProgress(100);
        ImageView image = (ImageView) host.find("beauty_image");
        // Point (60, 20) in picture pixels is mapped through the image matrix to where it shows on
        // screen, so the tap lands on that pixel whatever the scaling.
        float[] point = {60, 20};
        image.getImageMatrix().mapPoints(point);
        long time = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, point[0], point[1], 0));

        Bitmap saved = save();
        int lip = saved.getPixel(60, 20);
        // The painted pixel must be strongly red, with red over twice green; the original cannot
        // pass this, because its red is at most 209 and twice its green of 120 is 240.
        assertTrue(Integer.toHexString(lip), Color.red(lip) > 2 * Color.green(lip));
        // Full smoothing must at least halve the red range over rows 40 to 69, compared with the
        // unsmoothed photo.
        assertTrue(spread(saved, 10, 40, 30) * 2 < spread(original, 10, 40, 30));
    }

    @Test
    public void thePictureInPictureFramesTheCameraPhotoOverItsBlurredCopy() throws Exception {
        // fine stripes across the camera's view
        CameraDevice.inputImage = photo("stripes.png", 160, 120, (x, y) -> x / 2 % 2 == 0 ? Color.BLACK : Color.WHITE);
        // CameraDevice.inputImage, set just above, is the picture the camera takes; its stripes
        // are two pixels wide, black for x 0 and 1 and white for 2 and 3. The new-task flag lets
        // the activity start from this Starter.
        starter.startActivity(new Intent(starter, PIPActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
        host.tap("pip_take");
        // pip_take takes the picture and must leave the result view visible before saving.
        assertEquals(View.VISIBLE, host.find("pip_result").getVisibility());

        Bitmap saved = save();
        // the back camera's 1600 x 1200 picture, turned upright
        assertEquals(1200, saved.getWidth());
        assertEquals(1600, saved.getHeight());
        assertEquals(Color.WHITE, saved.getPixel(225, 800));
        // Inside the frame the stripes stay sharp, with a red range over 150 across 40 rows; near
        // the left edge the blurred copy keeps the range under 40.
        assertTrue(spread(saved, 600, 700, 40) > 150);
        assertTrue(spread(saved, 100, 700, 40) < 40);
    }

    @Test
    public void askingToPickAgainReopensTheCallersPickerAndTheMakeupHandsItsPictureToTheEditor() throws Exception {
        String photo = photo("again.png", 20, 20, (x, y) -> Color.GRAY);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(photo));
        // Each entry opens one tool from the same Starter, the way its caller does; the request
        // codes in the next array line up by index.
        Runnable[] opens = {() -> SquarePhotoActivity.start(starter, photo, ""), () -> PuzzleActivity.start(starter, paths),
                () -> BeautyActivity.start(starter, photo, "", 18, "single_image_to_beauty")};
        int[] requests = {17, 19, 18};
        for (int i = 0; i < opens.length; i++) {
            opens[i].run();
            host.settle();
            host.tap("tool_reselect");
            // tool_reselect ends each tool with result code 17 and action reselect_image_Action,
            // delivered under the request code the tool was started with.
            assertEquals(requests[i], starter.requestCode);
            assertEquals(17, starter.resultCode);
            assertEquals("reselect_image_Action", starter.data.getAction());
        }

        final List<String> heard = new ArrayList<>();
        // The receiver is registered before the makeup opens, so the broadcast sent on beauty_edit
        // is recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("beauty_to_edit"));
        BeautyActivity.start(starter, photo, "", 18, "single_image_to_beauty");
        host.settle();
        host.tap("beauty_edit");
        // Exactly one broadcast arrives, and the filter lets through only this action.
        assertEquals(Arrays.asList("beauty_to_edit"), heard);
        // The picture itself travels through the beauty_file_path preference; its width of 20
        // matches the grey test photo.
        String handed = PreferenceManager.getDefaultSharedPreferences(app).getString("beauty_file_path", null);
        assertEquals(20, BitmapFactory.decodeFile(handed).getWidth());
    }
}
