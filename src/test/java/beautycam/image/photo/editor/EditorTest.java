/*
 * Opens the photo editor on small generated pictures and drives each tool through the AppHost with
 * taps, slider moves, touch drags and the save dialog. Most tests end in save(), which goes
 * through the save dialog to the share screen and returns the written file. The file is then
 * sampled with pixel() or count() within colour tolerances, because JPEG shifts colours.
 * onPicture() turns fractions of the photo into view coordinates, so drags land at fixed places on
 * the photo whatever its on-screen scale. The filter pack tests run a local DownloadServer, which
 * stopServer() stops after each test.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.ShareActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.download.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.download.DownloadDialogHelper;

import beautycam.host.DownloadServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo editor: open, the tool bar, crop, rotate, adjust, filters, compare and save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * A new host for each test, as JUnit makes a new instance for each test.
     */
    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the download tests and null otherwise, which stopServer() checks for.
     */
    private DownloadServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** A width x height JPEG, its left half one colour and its right half another. */
    private String photo(int width, int height, int left, int right) throws Exception {
        // eraseColor fills the whole picture, then the columns from width / 2 on are repainted:
        // for a width of 200, columns 100 to 199 take the right colour. Each call writes the same
        // cache file, so a test has one photo at a time.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, right);
            }
        }
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Even at quality 100, JPEG changes colours slightly, hence the tolerances in
            // assertColor and count.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    private EditImageActivity open(String path) {
        // the rate dialog after a save is covered in RateDialogTest
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_first_save", false).apply();
        return (EditImageActivity) host.launch(new Intent(app, EditImageActivity.class).setAction("null")
                .putExtra("file_path", path));
    }

    private EditImageActivity editor() {
        return (EditImageActivity) host.top();
    }

    static TextView withText(View view, String text) {
        // isShown needs the view and every ancestor to be visible, so hidden tabs and panels are
        // skipped. The search is depth first and returns the first match, or null when no shown
        // view has exactly this text.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tapText(String text) {
        // If the text is not shown, withText returns null and the test fails here.
        withText(host.top().getWindow().getDecorView(), text).performClick();
        host.settle();
    }

    private void slide(String id, int progress) {
        ((SeekBar) host.find(id)).setProgress(progress);
        host.settle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and there is no meta state. The coordinates are in
        // the view's own space, since the event goes straight to it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // One move halfway and one at the end, so the view sees two move steps between the press
        // and the release.
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Where the picture shows in the editor: its point at fractions x, y of its size. */
    private android.graphics.PointF onPicture(float x, float y) {
        // For a shown rectangle from (0, 100) to (400, 300), the fractions 0.25, 0.25 give the
        // point (100, 150).
        android.graphics.RectF rect = editor().mainImage.getBitmapRect();
        return new android.graphics.PointF(rect.left + x * rect.width(), rect.top + y * rect.height());
    }

    /** How many of the picture's pixels in the fractions' box are near the colour. */
    private static int count(File file, int color, float left, float top, float right, float bottom) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        int found = 0;
        // The box runs from the rounded start up to but not including the end: on a picture 200
        // wide, 0.6 to 0.9 scans columns 120 to 179.
        for (int x = Math.round(left * bitmap.getWidth()); x < right * bitmap.getWidth(); x++) {
            for (int y = Math.round(top * bitmap.getHeight()); y < bottom * bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                // A pixel counts when its three channel differences add up to less than 90.
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 90) {
                    found++;
                }
            }
        }
        return found;
    }

    /** Saves through the save dialog as JPEG or PNG, at Original (or at Low, not to be asked again), and returns the file the share screen shows. */
    private File save(boolean png, boolean dontAskAgain) {
        // The size is picked first, then the format and the don't-ask box, and confirm comes last.
        host.tap("save_btn");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dontAskAgain) {
            // the smallest size, Low
            android.widget.RadioGroup sizes = (android.widget.RadioGroup) dialog.findViewById(R.id.save_sizes);
            sizes.getChildAt(sizes.getChildCount() - 1).performClick();
        }
        if (png) {
            dialog.findViewById(R.id.save_png).performClick();
        }
        if (dontAskAgain) {
            dialog.findViewById(R.id.save_dont_ask).performClick();
        }
        dialog.findViewById(R.id.save_confirm).performClick();
        return saved();
    }

    private File saved() {
        // settle returns the activity on top, which must be the share screen; its extra_output
        // extra holds the saved path.
        Activity share = host.settle();
        assertTrue(share instanceof ShareActivity);
        return new File(share.getIntent().getStringExtra("extra_output"));
    }

    private static int pixel(File file, float x, float y) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // The fractions are scaled to the last index, so 1 lands on the last pixel: on a width of
        // 50, 0.5 becomes round(24.5) = 25.
        return bitmap.getPixel(Math.round(x * (bitmap.getWidth() - 1)), Math.round(y * (bitmap.getHeight() - 1)));
    }

    private static void assertColor(int expected, int actual) {
        // Each channel must be within 39 of the expected value.
        assertTrue(String.format("expected %08x, was %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    @Test
    public void thePhotoOpensTurnedByItsExif() throws Exception {
        String path = photo(200, 100, Color.RED, Color.BLUE);
        ExifInterface exif = new ExifInterface(path);
        // Orientation 90 means the stored pixels must be turned a quarter clockwise to show
        // upright, so the 200 x 100 picture opens as 100 x 200.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        EditImageActivity editor = open(path);
        // turned a quarter clockwise: the red left half is on top
        assertEquals(100, editor.currentBitmap.getWidth());
        assertEquals(200, editor.currentBitmap.getHeight());
        assertColor(Color.RED, editor.currentBitmap.getPixel(50, 20));
        assertColor(Color.BLUE, editor.currentBitmap.getPixel(50, 180));
        assertTrue(editor.mainImage.getDrawable() != null);
    }

    @Test
    public void aPhotoSharedToTheAppOpens() throws Exception {
        // The file is copied into the public Pictures folder and the splash screen is launched.
        // The media store row for the file is then looked up, and its id builds the content URI
        // that is shared.
        File picture = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "shared.jpg");
        picture.getParentFile().mkdirs();
        java.nio.file.Files.copy(new File(photo(200, 100, Color.RED, Color.BLUE)).toPath(), picture.toPath());
        host.launch(new Intent(app, com.ss.camera.SplashActivity.class));
        android.net.Uri uri;
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{picture.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            uri = android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
        }
        EditImageActivity editor = (EditImageActivity) host.launch(new Intent(Intent.ACTION_SEND)
                .setClass(app, EditImageActivity.class).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri));
        // The editor resolves the shared URI back to the file's path.
        assertEquals(picture.getPath(), editor.filePath);
        assertEquals(200, editor.currentBitmap.getWidth());
    }

    @Test
    public void aMissingOrBrokenFileShowsTheErrorToast() throws Exception {
        // none.jpg is never written.
        open(new File(app.getCacheDir(), "none.jpg").getPath());
        assertEquals("Error, please try again", ShadowToast.getTextOfLatestToast());
        // Cleared so that the second check reads a new toast and not the first one.
        ShadowToast.reset();
        File broken = new File(app.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        open(broken.getPath());
        assertEquals("Error, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachToolOpensWithItsPanelAndBackReturnsToTheBar() throws Exception {
        open(photo(200, 100, Color.RED, Color.BLUE));
        // Each row holds the tool's button id, the title shown while the tool is open and the id
        // of its panel.
        String[][] tools = {{"btn_crop", "Crop", "crop_panel"}, {"btn_rotate", "Rotate", "rotate_panel"},
                {"btn_adjust", "Adjust", "color_matrix_panel"}, {"btn_filter", "Filter", "filter_list"}};
        for (String[] tool : tools) {
            host.tap(tool[0]);
            assertTrue(host.find("bottom_btn_layout").isShown());
            assertEquals(tool[1], ((TextView) host.find("current_edit_name")).getText().toString());
            assertTrue(tool[2], host.find(tool[2]).isShown());
            host.back();
            // Mode 0 is the bar with no tool open.
            assertEquals(0, editor().currentMode);
            assertFalse(host.find("bottom_btn_layout").isShown());
            assertTrue(host.find("main_image").isShown());
        }
        // The tag tool is opened by this broadcast rather than by a button, and it sets mode 7.
        host.broadcast("receiver_show_addtagfragment");
        assertEquals(7, editor().currentMode);
        assertEquals("Tag", ((TextView) host.find("current_edit_name")).getText().toString());
    }

    @Test
    public void theCropFrameCutsThePhoto() throws Exception {
        // a tall photo: the frame is on the picture as it shows once the tool's bar is up
        open(photo(100, 200, Color.RED, Color.BLUE));
        host.tap("btn_crop");
        View crop = host.find("crop_panel");
        android.graphics.RectF frame = editor().cropFragment.cropRect;
        // The frame must lie inside the panel as it is laid out with the tool's bar showing.
        assertTrue(frame.bottom <= crop.getHeight());
        // the bottom edge of the frame dragged to the middle of the photo: the top half is kept
        touch(crop, MotionEvent.ACTION_DOWN, frame.right, frame.bottom);
        touch(crop, MotionEvent.ACTION_MOVE, frame.right, frame.centerY());
        touch(crop, MotionEvent.ACTION_UP, frame.right, frame.centerY());
        host.tap("btn_commit");
        File file = save(false, false);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        assertEquals(bitmap.getWidth(), bitmap.getHeight(), 2);
        // The cut runs across the photo, so red stays on the left and blue on the right.
        assertColor(Color.RED, pixel(file, 0.05f, 0.5f));
        assertColor(Color.BLUE, pixel(file, 0.95f, 0.5f));
    }

    @Test
    public void aPhotoStillLoadingWhenTheUserLeavesShowsOnReturn() throws Exception {
        // the loader is busy with other work while the user leaves and comes back
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        // The serial executor runs one task at a time, so every task queued after this one waits
        // until the latch is released.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        EditImageActivity editor = open(photo(200, 100, Color.RED, Color.BLUE));
        // Null shows that the picture had not loaded when open returned.
        assertEquals(null, editor.currentBitmap);
        ActivityController<? extends Activity> controller = host.task.peek().controller;
        // The screen is paused and stopped, the blocking task is released and settled while the
        // screen is hidden, and then the screen is restarted and resumed. The picture must still
        // appear once the screen is back.
        controller.pause().stop();
        busy.countDown();
        host.settle();
        controller.restart().resume();
        host.await(() -> editor.currentBitmap != null);
        assertEquals(200, editor.currentBitmap.getWidth());
        assertFalse(editor.loadingView.isShown());
    }

    @Test
    public void aQuarterTurnAndTheAngleSliderTurnThePhoto() throws Exception {
        open(photo(200, 100, Color.RED, Color.BLUE));
        host.tap("btn_crop");
        // A quarter turn clockwise makes the 200 x 100 picture 100 x 200, with the red left half
        // on top.
        host.tap("crop_rotate_right");
        host.tap("btn_commit");
        // clockwise: the red left half is on top
        assertTrue(editor().currentBitmap.getHeight() > editor().currentBitmap.getWidth());
        host.tap("btn_rotate");
        // Slider position 90 reads as 45°.
        slide("rotate_seekbar", 90);
        assertEquals("45°", ((TextView) host.find("rotate_degree_text")).getText().toString());
        host.tap("btn_commit");
        File file = save(false, false);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // turned by 45 degrees the upright photo stands in a square with empty corners
        assertEquals(bitmap.getWidth(), bitmap.getHeight(), 2);
        // This point near the corner lies outside the turned picture.
        assertColor(Color.BLACK, pixel(file, 0.02f, 0.02f));
        // Red is sampled above the middle and blue below it, as the earlier quarter turn left
        // them.
        assertColor(Color.RED, pixel(file, 0.55f, 0.3f));
        assertColor(Color.BLUE, pixel(file, 0.45f, 0.7f));
    }

    @Test
    public void adjustingTheSaturationToTheLeftEndMakesThePhotoGrey() throws Exception {
        open(photo(100, 100, Color.RED, Color.RED));
        host.tap("btn_adjust");
        host.tap("adjust_saturation");
        // The left end of the slider reads as -100.
        slide("adjust_seekbar", 0);
        assertEquals("-100", ((TextView) host.find("adjust_progress_text")).getText().toString());
        host.tap("btn_commit");
        int grey = pixel(save(false, false), 0.5f, 0.5f);
        // Grey means all three channels are within 8 of each other.
        assertEquals(Color.red(grey), Color.green(grey), 8);
        assertEquals(Color.red(grey), Color.blue(grey), 8);
    }

    @Test
    public void aBuiltInFilterColoursThePhotoAndCompareShowsTheOriginal() throws Exception {
        open(photo(100, 100, Color.RED, Color.RED));
        host.tap("btn_filter");
        tapText("Inkwell");
        View compare = host.find("compare_btn");
        // Pressing compare shows the original on top, and releasing it hides the original again.
        touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(host.find("compare_image").isShown());
        touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertFalse(host.find("compare_image").isShown());
        host.tap("btn_commit");
        int grey = pixel(save(false, false), 0.5f, 0.5f);
        assertEquals(Color.red(grey), Color.green(grey), 8);
        assertEquals(Color.red(grey), Color.blue(grey), 8);
    }

    /** The colour distance between two pictures at the middles of their halves. */
    private static int change(Bitmap from, Bitmap to) {
        // Adds up the channel differences at the middle of each half, with each picture sampled at
        // its own size. An original left of (200, 120, 60) against a grey of (130, 130, 130) adds
        // 70 + 10 + 70 = 150.
        int change = 0;
        for (float x : new float[]{0.25f, 0.75f}) {
            int was = from.getPixel(Math.round(x * from.getWidth()), from.getHeight() / 2);
            int now = to.getPixel(Math.round(x * to.getWidth()), to.getHeight() / 2);
            change += Math.abs(Color.red(was) - Color.red(now)) + Math.abs(Color.green(was) - Color.green(now))
                    + Math.abs(Color.blue(was) - Color.blue(now));
        }
        return change;
    }

    @Test
    public void eachBuiltInFilterColoursThePhotoAndOriginalGivesItBack() throws Exception {
        // Two colours, so a filter that leaves one half alone still shows its change on the other.
        String photo = photo(100, 100, Color.rgb(200, 120, 60), Color.rgb(60, 120, 200));
        open(photo);
        Bitmap original = BitmapFactory.decodeFile(photo);
        host.tap("btn_filter");
        ViewGroup list = (ViewGroup) host.find("filter_list");
        // the 40 built-in filters, Original to Sweets
        assertEquals(40, list.getChildCount());
        // Inkwell is chosen first, so entry 0, Original, has to undo a filter rather than do
        // nothing.
        tapText("Inkwell");
        for (int entry = 0; entry < list.getChildCount(); entry++) {
            list.getChildAt(entry).performClick();
            int change = change(original, ((BitmapDrawable) editor().mainImage.getDrawable()).getBitmap());
            // Entry 0 must stay within 12 of the original, which leaves room for JPEG noise; every
            // other entry must move the photo further than that.
            assertTrue(((TextView) list.getChildAt(entry)).getText() + " changed the photo by " + change, entry == 0 ? change < 12 : change > 12);
        }
        // the last one chosen, Sweets, is kept and saved
        host.tap("btn_commit");
        assertTrue(change(original, BitmapFactory.decodeFile(save(false, false).getPath())) > 12);
    }

    /** A LUT that turns each colour into its opposite. */
    static byte[] invertLut() {
        // A 512 x 512 grid of 8 x 8 tiles, each 64 x 64. Blue picks the tile (column b % 8, row b
        // / 8), and red and green are the x and y inside it. For b = 9, r = 0, g = 0 the pixel is
        // (64, 64), coloured (255, 255, 255 - 36) = (255, 255, 219). Saved as PNG so the table
        // keeps its exact values.
        Bitmap lut = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        for (int b = 0; b < 64; b++) {
            for (int g = 0; g < 64; g++) {
                for (int r = 0; r < 64; r++) {
                    lut.setPixel(b % 8 * 64 + r, b / 8 * 64 + g,
                            Color.rgb(255 - r * 255 / 63, 255 - g * 255 / 63, 255 - b * 255 / 63));
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        lut.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void theArtPackDownloadsAndItsFilterColoursThePhoto() throws Exception {
        server = DownloadServer.start();
        // The zip holds the one entry invert.png.
        server.serve("/filter/filter_art.zip", DownloadServer.zip(Collections.singletonMap("invert.png", invertLut())));
        open(photo(100, 100, Color.RED, Color.RED));
        host.tap("btn_filter");
        host.tap("filter_tab_lut");
        // Waits for the downloaded filter to appear in the list.
        host.await(() -> withText(host.top().getWindow().getDecorView(), "invert") != null);
        assertFalse(host.find("filter_lut_download").isShown());
        // The archive is unpacked into filter/filter_art and then removed.
        assertTrue(new File(app.getFilesDir(), "filter/filter_art/invert.png").isFile());
        assertFalse(new File(app.getFilesDir(), "filter/filter_art/filter_art.zip").exists());
        tapText("invert");
        host.tap("btn_commit");
        // Red inverted is cyan.
        assertColor(Color.CYAN, pixel(save(false, false), 0.5f, 0.5f));
    }

    @Test
    public void aPackThatFailedWhileTheServerWasDownDownloadsOnRetry() throws Exception {
        server = DownloadServer.start();
        // The host is read while the server runs and set again after it stops, so the app still
        // aims at that host, where nothing answers now.
        String down = System.getProperty("download.host");
        server.stop();
        System.setProperty("download.host", down);
        open(photo(100, 100, Color.RED, Color.RED));
        host.tap("btn_filter");
        host.tap("filter_tab_lut");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = (TextView) dialog.findViewById(R.id.content);
        // Waits for the failure message in the download dialog.
        host.await(() -> content.getText().toString().startsWith("The server is busy"));
        assertEquals("The server is busy, please try later", content.getText().toString());
        dialog.findViewById(R.id.close).performClick();
        host.settle();
        // Once the dialog is closed the download button shows again. A second tap on the tab then
        // retries against the restarted server.
        assertTrue(host.find("filter_lut_download").isShown());

        server = DownloadServer.start();
        server.serve("/filter/filter_art.zip", DownloadServer.zip(Collections.singletonMap("invert.png", invertLut())));
        host.tap("filter_tab_lut");
        host.await(() -> withText(host.top().getWindow().getDecorView(), "invert") != null);
        assertTrue(new File(app.getFilesDir(), "filter/filter_art/invert.png").isFile());
        assertFalse(new File(app.getFilesDir(), "filter/filter_art/filter_art.zip").exists());
    }

    /** Counts the failures a download tells. */
    static final class Failures implements DownloadCallback {
        /**
         * Counts onFailed calls only; onStart and onSuccess are ignored.
         */
        int told;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailed() {
            told++;
        }
    }

    @Test
    public void aFailedOrClosedDownloadTellsItsFailureOnce() throws Exception {
        server = DownloadServer.start();
        byte[] zip = DownloadServer.zip(Collections.singletonMap("invert.png", invertLut()));
        // Only the first half of the archive is served, so unpacking it fails.
        server.serve("/broken.zip", java.util.Arrays.copyOf(zip, zip.length / 2));
        String url = "http://" + System.getProperty("download.host");
        EditImageActivity editor = open(photo(100, 100, Color.RED, Color.RED));
        File dir = new File(app.getFilesDir(), "packs");
        // an archive that does not unpack
        Failures broken = new Failures();
        DownloadDialogHelper.downloadAndUnzip(editor, url + "/broken.zip", dir.getPath(), "broken.zip", "filter_art", broken, editor);
        host.await(() -> broken.told > 0);
        // Settled before the count is checked, so that a second report would be seen.
        host.settle();
        assertEquals(1, broken.told);
        // Runs once through downloadAndUnzip and once through downloadWithPreview.
        for (boolean preview : new boolean[]{false, true}) {
            // closed while it loads
            Failures closed = new Failures();
            // a server that answers not found, then the dialog closed
            Failures missing = new Failures();
            for (Failures failures : new Failures[]{closed, missing}) {
                // The closed case asks for /slow, and the missing case asks for /none.zip, which
                // is not served.
                String from = url + (failures == closed ? "/slow" : "/none.zip");
                if (preview) {
                    DownloadDialogHelper.downloadWithPreview(editor, from, dir.getPath(), "a.png", "cool.ttf", failures, editor);
                } else {
                    DownloadDialogHelper.downloadAndUnzip(editor, from, dir.getPath(), "a.zip", "filter_halo", failures, editor);
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The missing case waits for its failure before the dialog is closed, so closing
                // after a failure must not report it a second time.
                if (failures == missing) {
                    host.await(() -> missing.told > 0);
                }
                dialog.findViewById(R.id.close).performClick();
                host.settle();
            }
            // Each case reports exactly one failure.
            assertEquals(1, closed.told);
            assertEquals(1, missing.told);
        }
    }

    @Test
    public void aSaveWritesTheChosenFormatTellsTheMediaStoreAndIsRememberedWhenAsked() throws Exception {
        open(photo(200, 100, Color.RED, Color.BLUE));
        // PNG at the Low size, not asked again: the 200 x 100 photo is saved at 50 x 25.
        File png = save(true, true);
        assertTrue(png.getName().endsWith(".png"));
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        assertEquals(50, bitmap.getWidth());
        assertEquals(25, bitmap.getHeight());
        // The saved file has a row in the media store.
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{png.getPath()}, null)) {
            assertTrue(row.moveToFirst());
        }
        // the next save asks nothing and writes the remembered format
        host.back();
        // After back from the share screen to the editor, the next save opens no save dialog: the
        // latest dialog has no confirm button, and the remembered PNG format is written.
        host.tap("save_btn");
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.save_confirm));
        assertTrue(saved().getName().endsWith(".png"));
    }

    @Test
    public void backWithUnsavedChangesAsksFirst() throws Exception {
        open(photo(100, 100, Color.RED, Color.RED));
        host.tap("btn_filter");
        tapText("Inkwell");
        host.tap("btn_commit");
        // Back after a committed change opens the exit dialog.
        host.back();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Leave without saving your changes?", ((TextView) dialog.findViewById(R.id.exit_msg)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        host.settle();
        assertTrue(editor() != null && !editor().isFinishing());
        host.back();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        // settle returns null once no activity is left.
        assertEquals(null, host.settle());
    }

    @Test
    public void aStickerIsDeletedOrMovedAndScaledIntoThePhoto() throws Exception {
        open(photo(200, 200, Color.WHITE, Color.WHITE));
        host.tap("btn_stickers");
        tapText("Basic");
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) host.find("stickers_list");
        list.getChildAt(0).performClick();
        com.brinelin.imageeditlibrary.editimage.view.StickerView stickers = editor().stickerView;
        // the red sticker (64 x 64) shows in the middle; its top-left handle deletes it
        float cx = stickers.getWidth() / 2f, cy = stickers.getHeight() / 2f;
        // The touch lands on the delete handle, 32 pixels up and left of the middle, which removes
        // the sticker; the next tap on the list adds a new one in the middle.
        touch(stickers, MotionEvent.ACTION_DOWN, cx - 32, cy - 32);
        list.getChildAt(0).performClick();
        // its bottom-right handle pulled out to twice the size, then the sticker dragged to the top left quarter
        drag(stickers, cx + 32, cy + 32, cx + 64, cy + 64);
        android.graphics.PointF target = onPicture(0.25f, 0.25f);
        drag(stickers, cx, cy, target.x, target.y);
        // A point 48 pixels right of the sticker's centre, inside the doubled sticker, which is
        // 128 wide with a half width of 64. It is given as a fraction of the shown picture's
        // width.
        float scaled = 0.25f + 48 / editor().mainImage.getBitmapRect().width();
        host.tap("btn_commit");
        File file = save(false, false);
        // The sticker's own red.
        int red = Color.parseColor("#E53935");
        assertColor(red, pixel(file, 0.25f, 0.25f));
        assertColor(red, pixel(file, scaled, 0.25f));
        // the deleted sticker left the middle
        assertColor(Color.WHITE, pixel(file, 0.5f, 0.5f));
    }

    @Test
    public void aTypedTextInTheChosenColourGoesWhereItIsDragged() throws Exception {
        open(photo(200, 200, Color.WHITE, Color.WHITE));
        host.tap("btn_text");
        host.type("edit_input", "HI");
        // The text colour and font are picked by their labels.
        tapText("Red");
        tapText("Serif");
        View text = host.find("text_sticker_panel");
        android.graphics.PointF target = onPicture(0.25f, 0.25f);
        // The text panel is dragged from its middle to the quarter point of the picture.
        drag(text, text.getWidth() / 2f, text.getHeight() / 2f, target.x, target.y);
        host.tap("btn_commit");
        // PNG keeps the thin red lines red
        File file = save(true, false);
        // Red is found in the top-left quarter and nowhere in the bottom half.
        assertTrue(count(file, Color.RED, 0, 0, 0.5f, 0.5f) > 20);
        assertEquals(0, count(file, Color.RED, 0, 0.5f, 1, 1));
    }

    @Test
    public void aTagIsAddedAndPlaced() throws Exception {
        open(photo(200, 200, Color.WHITE, Color.WHITE));
        host.tap("btn_tag");
        host.type("edit_input", "Hello");
        tapText("Add");
        // The first child is the tag just added; it is dragged from its own position to near the
        // picture's top-left corner.
        View tag = editor().tagStickerView.getChildAt(0);
        android.graphics.PointF target = onPicture(0.05f, 0.05f);
        drag(tag, tag.getX(), tag.getY(), target.x, target.y);
        host.tap("btn_commit");
        File file = save(false, false);
        // The tag's colour.
        int tagColour = Color.parseColor("#D81B60");
        assertTrue(count(file, tagColour, 0, 0, 0.5f, 0.3f) > 50);
        assertEquals(0, count(file, tagColour, 0, 0.5f, 1, 1));
    }

    @Test
    public void aDoodleIsDrawnUndoneAndErased() throws Exception {
        open(photo(200, 200, Color.WHITE, Color.WHITE));
        host.tap("btn_doodle");
        tapText("Blue");
        View canvas = host.find("custom_paint_view");
        android.graphics.PointF left = onPicture(0.1f, 0.25f), right = onPicture(0.9f, 0.25f);
        drag(canvas, left.x, left.y, right.x, right.y);
        android.graphics.PointF low = onPicture(0.1f, 0.75f), lowRight = onPicture(0.9f, 0.75f);
        // The second stroke, across the lower half, is the one Undo removes.
        drag(canvas, low.x, low.y, lowRight.x, lowRight.y);
        tapText("Undo");
        tapText("Eraser");
        // A wider eraser then clears the first stroke from its left end to the middle.
        slide("paint_stokewidth_seekbar", 40);
        android.graphics.PointF middle = onPicture(0.5f, 0.25f);
        drag(canvas, left.x, left.y, middle.x, middle.y);
        host.tap("btn_commit");
        File file = save(false, false);
        // Blue is left only on the right part of the upper stroke, and none is left in the lower
        // half.
        assertTrue(count(file, Color.BLUE, 0.6f, 0.2f, 0.9f, 0.3f) > 20);
        assertEquals(0, count(file, Color.BLUE, 0.1f, 0.2f, 0.4f, 0.3f));
        assertEquals(0, count(file, Color.BLUE, 0, 0.5f, 1, 1));
    }

    @Test
    public void aFrameLiesOverThePhotoAndBackLeavesThePhoto() throws Exception {
        open(photo(200, 200, Color.BLACK, Color.BLACK));
        // The tool is opened and closed with back before any choice is made, and the picture must
        // stay as it was.
        Bitmap before = editor().currentBitmap;
        host.tap("btn_shape");
        host.back();
        assertEquals(before, editor().currentBitmap);
        host.tap("btn_shape");
        tapText("Wide");
        host.tap("btn_commit");
        File file = save(false, false);
        // The Wide frame's colour shows at the left edge over the photo, while the middle stays
        // black.
        assertColor(Color.parseColor("#FFB300"), pixel(file, 0.01f, 0.5f));
        assertColor(Color.BLACK, pixel(file, 0.5f, 0.5f));
    }

    @Test
    public void aBorderOfTheChosenColourGoesRoundThePhoto() throws Exception {
        open(photo(200, 200, Color.BLACK, Color.BLACK));
        // The entry at index 2 in the border colour list is red.
        host.tap("btn_border");
        ((android.support.v7.widget.RecyclerView) host.find("border_bg_list")).getChildAt(2).performClick();
        host.tap("btn_commit");
        File file = save(false, false);
        // Red at 4% of the width is the border; black at 12% is the photo inside it.
        assertColor(Color.RED, pixel(file, 0.04f, 0.5f));
        assertColor(Color.BLACK, pixel(file, 0.12f, 0.5f));
    }

    @Test
    public void aToolConfirmedWithNoNewPictureKeepsThePhoto() throws Exception {
        EditImageActivity editor = open(photo(200, 100, Color.RED, Color.BLUE));
        // the border and text tools, and a crop that fails, hand back the picture shown
        editor.changeMainBitmap(editor.currentBitmap);
        host.settle();
        File file = save(false, false);
        assertColor(Color.RED, pixel(file, 0.1f, 0.5f));
        assertColor(Color.BLUE, pixel(file, 0.9f, 0.5f));
    }

    @Test
    public void theBackgroundOfTheChosenColourShowsRoundTheShrunkPhoto() throws Exception {
        open(photo(200, 200, Color.BLACK, Color.BLACK));
        host.tap("btn_background");
        // Blue at 5% of the width is the background showing round the shrunk photo.
        tapText("Blue");
        host.tap("btn_commit");
        File file = save(false, false);
        assertColor(Color.BLUE, pixel(file, 0.05f, 0.5f));
        assertColor(Color.BLACK, pixel(file, 0.5f, 0.5f));
    }

    @Test
    public void tiltShiftBlursAllButTheMiddleBand() throws Exception {
        Bitmap stripes = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Columns 4 pixels wide alternate black and white: x 0 to 3 is black and x 4 to 7
                // is white. Saved as PNG so the edges stay sharp.
                stripes.setPixel(x, y, x / 4 % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        File photo = new File(app.getCacheDir(), "stripes.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            stripes.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(photo.getPath());
        host.tap("btn_tilt_shift");
        slide("tilt_shift_blur_seekbar", 20);
        host.tap("btn_commit");
        File file = save(false, false);
        // the stripes stay sharp in the middle and blur to grey at the top
        assertEquals(0, count(file, Color.WHITE, 0, 0, 1, 0.05f) + count(file, Color.BLACK, 0, 0, 1, 0.05f));
        // The band from 0.45 to 0.55 spans 20 rows of 200 pixels, half of them white, so more than
        // 500 white pixels means the stripes there stayed sharp.
        assertTrue(count(file, Color.WHITE, 0, 0.45f, 1, 0.55f) > 500);
    }

    @Test
    public void theVignetteDarkensTheCorners() throws Exception {
        open(photo(200, 200, Color.WHITE, Color.WHITE));
        host.tap("btn_vignette");
        // At full strength the corner's red channel falls below 60, while the middle stays white.
        slide("vignette_seekbar", 100);
        host.tap("btn_commit");
        File file = save(false, false);
        assertTrue(Color.red(pixel(file, 0, 0)) < 60);
        assertColor(Color.WHITE, pixel(file, 0.5f, 0.5f));
    }
}
