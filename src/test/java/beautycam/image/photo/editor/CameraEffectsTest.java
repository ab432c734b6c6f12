/*
 * Takes photos through the camera screen and judges each effect by the colours of the saved
 * picture. centres() samples the middle of each quarter, assertNear allows a gap under 16 per
 * channel, and grain() measures how much green varies across a 200 × 200 square in the middle.
 * photo() decodes whichever file sorts last, so each check reads the newest photo. Filters, beauty
 * levels and stickers are picked by adapter position in their lists and read back from the default
 * preferences.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import beautycam.host.CameraDevice;
import beautycam.host.DownloadServer;

import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.ss.camera.MainActivity;
import com.ss.camera.SplashActivity;
import com.ss.camera.Sticker.StickerItem;
import com.ss.camera.Sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The camera screen's filters, beauty and stickers, each seen in the photo taken with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraEffectsTest {
    /**
     * The colour the test expects from the sticker at the middle of the photo.
     */
    private static final int MAGENTA = Color.rgb(255, 0, 255);

    private final AppHost host = new AppHost();
    private MainActivity camera;

    private void start() {
        host.launch(SplashActivity.class);
        camera = (MainActivity) host.tap("privacy_start");
    }

    /** Takes a photo and returns it. */
    private Bitmap photo() {
        // Relies on the tap having saved at least one file; files sorting last by name are taken
        // as the newest.
        host.tap("take_photo");
        File[] files = camera.appInterface.storageHelper.getImageFolder().listFiles();
        Arrays.sort(files);
        return BitmapFactory.decodeFile(files[files.length - 1].getPath());
    }

    private void tapItem(String list, int position) {
        RecyclerView recycler = (RecyclerView) host.find(list);
        // Scrolling and settling first makes sure far positions such as 27 have a bound view
        // holder to click.
        recycler.scrollToPosition(position);
        host.settle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.settle();
    }

    /**
     * Order is top left, top right, bottom left, bottom right.
     */
    private static int[] centres(Bitmap picture) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        return new int[]{picture.getPixel(w / 4, h / 4), picture.getPixel(3 * w / 4, h / 4),
                picture.getPixel(w / 4, 3 * h / 4), picture.getPixel(3 * w / 4, 3 * h / 4)};
    }

    /**
     * Each channel must differ by under 16: 0x808080 against 0x8f8080 passes (15), against
     * 0x908080 fails (16).
     */
    private static void assertNear(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 16);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 16);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    /**
     * PNG at quality 100 is lossless, so the pixels written are the pixels read back.
     */
    private static String save(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A down, a move to the midpoint, a move to the end and an up, so the view sees a gesture in
     * steps rather than a jump.
     */
    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        host.settle();
    }

    @Test
    public void aPhotoTakenWithInkwellIsGreyAndTappingItAgainTakesItOff() {
        start();
        int[] plain = centres(photo());
        host.tap("filter");
        // Position 27 of the camera's filter list is Inkwell.
        tapItem("rv_filter", 27);
        assertEquals("Inkwell", PreferenceManager.getDefaultSharedPreferences(camera).getString("preference_filter", ""));
        for (int pixel : centres(photo())) {
            // Grey means each channel within 8 of the next, e.g. (120, 125, 130) passes.
            assertTrue(Math.abs(Color.red(pixel) - Color.green(pixel)) < 8 && Math.abs(Color.green(pixel) - Color.blue(pixel)) < 8);
        }
        // Tapping the chosen filter again goes back to Original, and the photo matches the plain
        // one within assertNear's range.
        tapItem("rv_filter", 27);
        assertEquals("Original", PreferenceManager.getDefaultSharedPreferences(camera).getString("preference_filter", ""));
        int[] again = centres(photo());
        for (int i = 0; i < 4; i++) {
            assertNear(plain[i], again[i]);
        }
        // the store tile opens the filter shop
        tapItem("rv_filter", 0);
        assertEquals(FilterShopActivity.class, host.top().getClass());
    }

    @Test
    public void inkwellInTheEditorGivesTheGreyOfTheCamerasInkwell() throws Exception {
        // Set before start() so the app reads it from the first launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("key_first_save", false).apply();
        start();
        photo();
        // Home, Edit, the photo just taken, Filter, Inkwell, keep and save
        host.tap("home");
        Thread.sleep(600);
        tapItem("rv_home_btn", 0);
        tapItem("rv_image", 0);
        host.tap("btn_filter");
        ((ViewGroup) host.find("filter_list")).getChildAt(26).performClick();
        host.tap("btn_commit");
        host.tap("save_btn");
        // Saving asks for confirmation in a dialog; the activity that follows carries the saved
        // file's path in "extra_output".
        ShadowDialog.getLatestDialog().findViewById(R.id.save_confirm).performClick();
        Activity share = host.settle();
        Bitmap edited = BitmapFactory.decodeFile(share.getIntent().getStringExtra("extra_output"));
        // Closing that activity and the one under it returns to the home screen, where the camera
        // icon is.
        share.finish();
        host.settle().finish();
        host.settle();
        host.tap("camera_icon");
        host.tap("filter");
        tapItem("rv_filter", 27);
        int[] taken = centres(photo());
        int[] editor = centres(edited);
        for (int i = 0; i < 4; i++) {
            // Green of each quarter from camera and editor must agree within 2.
            assertEquals(Color.green(taken[i]), Color.green(editor[i]), 2);
        }
    }

    @Test
    public void swipingLeftOnThePreviewPutsOnTheNextFilter() {
        start();
        View area = host.find("rl_not_focus");
        // Dragging from right to left moves to the next filter, Antique; the opposite drag goes
        // back to Original.
        drag(area, 250, 200, 50, 210);
        assertEquals("Antique", PreferenceManager.getDefaultSharedPreferences(camera).getString("preference_filter", ""));
        drag(area, 50, 200, 250, 210);
        assertEquals("Original", PreferenceManager.getDefaultSharedPreferences(camera).getString("preference_filter", ""));
    }

    @Test
    public void aPackDownloadedInTheCamerasShopIsListedAndTurnsThePhotoThroughItsTable() throws Exception {
        DownloadServer server = DownloadServer.start();
        try {
            // The zip holds negative.png, built from EditorTest.invertLut(), which the test
            // expects to turn each channel c into 255 − c.
            server.serve("/filter/outside_r.zip", DownloadServer.zip(Collections.singletonMap("negative.png", EditorTest.invertLut())));
            start();
            int[] plain = centres(photo());
            host.tap("filter");
            tapItem("rv_filter", 0);
            EditorTest.withText(host.top().getWindow().getDecorView(), "Outside").performClick();
            // Waits until the pack has been unpacked into the app's files folder.
            host.await(() -> new File(camera.getFilesDir(), "filter/outside_r/negative.png").isFile());
            // the pack is here: tapped again, the shop hands it to the camera
            EditorTest.withText(host.top().getWindow().getDecorView(), "Outside").performClick();
            assertEquals(camera, host.settle());
            // the store tile, the 40 built-in filters and the pack's one
            assertEquals(42, ((RecyclerView) host.find("rv_filter")).getAdapter().getItemCount());
            assertEquals("Retro", PreferenceManager.getDefaultSharedPreferences(camera).getString("preference_filter", ""));
            int[] negative = centres(photo());
            for (int i = 0; i < 4; i++) {
                // Each channel is expected to be inverted, e.g. plain (30, 200, 40) becomes (225,
                // 55, 215).
                assertNear(Color.rgb(255 - Color.red(plain[i]), 255 - Color.green(plain[i]), 255 - Color.blue(plain[i])), negative[i]);
            }
        } finally {
            server.stop();
        }
    }

    /** How much the grey of the picture's middle varies (its standard deviation). */
    private static double grain(Bitmap picture) {
        // Variance is the mean of squares minus the square of the mean, over 200 × 200 = 40000
        // samples; only green is read since the scene is grey. The picture must be at least 200
        // pixels each way.
        double sum = 0;
        double squares = 0;
        int n = 0;
        for (int y = picture.getHeight() / 2 - 100; y < picture.getHeight() / 2 + 100; y++) {
            for (int x = picture.getWidth() / 2 - 100; x < picture.getWidth() / 2 + 100; x++) {
                int grey = Color.green(picture.getPixel(x, y));
                sum += grey;
                squares += grey * grey;
                n++;
            }
        }
        return Math.sqrt(squares / n - (sum / n) * (sum / n));
    }

    @Test
    public void beautyLevelFiveSmoothsThePhoto() throws Exception {
        start();
        // a grainy grey scene
        Bitmap grainy = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the grain the same on every run.
        Random random = new Random(1);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 800; x++) {
                // nextInt(61) gives 0..60, so grey runs from 98 to 158 around 128.
                int grey = 128 + random.nextInt(61) - 30;
                grainy.setPixel(x, y, Color.rgb(grey, grey, grey));
            }
        }
        // The camera is given this file's path through CameraDevice.inputImage before any photo is
        // taken.
        CameraDevice.inputImage = save(grainy, new File(RuntimeEnvironment.getApplication().getCacheDir(), "grainy.png"));
        double plain = grain(photo());
        host.tap("iv_beauty");
        tapItem("rv_beauty", 5);
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(camera).getString("preference_beauty", ""));
        double smooth = grain(photo());
        // Level 5 must at least halve the spread, e.g. 17 before must fall under 8.5.
        assertTrue(plain + " then " + smooth, smooth < plain / 2);
    }

    @Test
    public void aStickerMovedToTheMiddleIsInTheMiddleOfThePhoto() {
        start();
        host.tap("sticker");
        tapItem("rv_sticker", 0);
        StickerView layer = (StickerView) host.find("sticker_view");
        // The sticker just added is taken as the first entry in the layer's bank.
        StickerItem sticker = layer.bank.values().iterator().next();
        // Dragging from the sticker's centre to the layer's centre puts it at the middle of the
        // preview.
        drag(layer, sticker.dstRect.centerX(), sticker.dstRect.centerY(), layer.getWidth() / 2f, layer.getHeight() / 2f);
        Bitmap picture = photo();
        assertNear(MAGENTA, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        // the rest of the scene is as it was: blue top left, green bottom right
        int[] quarters = centres(picture);
        assertTrue(Color.blue(quarters[0]) > 150 && Color.green(quarters[3]) > 150);
    }

    @Test
    public void theStickerButtonsScaleItAndDeleteIt() {
        start();
        host.tap("sticker");
        tapItem("rv_sticker", 0);
        StickerView layer = (StickerView) host.find("sticker_view");
        StickerItem sticker = layer.bank.values().iterator().next();
        float width = sticker.dstRect.width();
        // a touch on the sticker selects it; its bottom left corner drawn away doubles it
        drag(layer, sticker.dstRect.centerX(), sticker.dstRect.centerY(), sticker.dstRect.centerX(), sticker.dstRect.centerY());
        float x = sticker.dstRect.centerX();
        float y = sticker.dstRect.centerY();
        // The drag ends as far beyond the button as the button is from the centre, e.g. centre 100
        // and button 150 give 200, so the half-size doubles while the centre stays put.
        drag(layer, sticker.bottomButtonRect.centerX(), sticker.bottomButtonRect.centerY(),
                2 * sticker.bottomButtonRect.centerX() - x, 2 * sticker.bottomButtonRect.centerY() - y);
        assertEquals(2 * width, sticker.dstRect.width(), 4);
        assertEquals(x, sticker.dstRect.centerX(), 1);
        // the top right button deletes it: the photo has no sticker
        drag(layer, sticker.topButtonRect.centerX(), sticker.topButtonRect.centerY(), sticker.topButtonRect.centerX(), sticker.topButtonRect.centerY());
        assertTrue(layer.bank.isEmpty());
        Bitmap picture = photo();
        for (int py = 0; py < picture.getHeight(); py += 4) {
            for (int px = 0; px < picture.getWidth(); px += 4) {
                int pixel = picture.getPixel(px, py);
                // Every fourth pixel is checked, and none may have both red of 200 or more and
                // blue of 150 or more, as the magenta sticker would.
                assertTrue(Color.red(pixel) < 200 || Color.blue(pixel) < 150);
            }
        }
    }
}
