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
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.ShareActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

import beautycam.host.DownloadServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo editor: open, the tool bar, crop, rotate, adjust, filters, compare and save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    private DownloadServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** A width x height JPEG, its left half one colour and its right half another. */
    private String photo(int width, int height, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, right);
            }
        }
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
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

    private static TextView withText(View view, String text) {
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
        withText(host.top().getWindow().getDecorView(), text).performClick();
        host.settle();
    }

    private void slide(String id, int progress) {
        ((SeekBar) host.find(id)).setProgress(progress);
        host.settle();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Saves through the save dialog at Original as JPEG (or at Low as PNG) and returns the file the share screen shows. */
    private File save(boolean png, boolean dontAskAgain) {
        host.tap("save_btn");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (png) {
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
        Activity share = host.settle();
        assertTrue(share instanceof ShareActivity);
        return new File(share.getIntent().getStringExtra("extra_output"));
    }

    private static int pixel(File file, float x, float y) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        return bitmap.getPixel(Math.round(x * (bitmap.getWidth() - 1)), Math.round(y * (bitmap.getHeight() - 1)));
    }

    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("expected %08x, was %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    @Test
    public void thePhotoOpensTurnedByItsExif() throws Exception {
        String path = photo(200, 100, Color.RED, Color.BLUE);
        ExifInterface exif = new ExifInterface(path);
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
        assertEquals(picture.getPath(), editor.filePath);
        assertEquals(200, editor.currentBitmap.getWidth());
    }

    @Test
    public void aMissingOrBrokenFileShowsTheErrorToast() throws Exception {
        open(new File(app.getCacheDir(), "none.jpg").getPath());
        assertEquals("Error, please try again", ShadowToast.getTextOfLatestToast());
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
        String[][] tools = {{"btn_crop", "Crop", "crop_panel"}, {"btn_rotate", "Rotate", "rotate_panel"},
                {"btn_adjust", "Adjust", "color_matrix_panel"}, {"btn_filter", "Filter", "filter_list"}};
        for (String[] tool : tools) {
            host.tap(tool[0]);
            assertTrue(host.find("bottom_btn_layout").isShown());
            assertEquals(tool[1], ((TextView) host.find("current_edit_name")).getText().toString());
            assertTrue(tool[2], host.find(tool[2]).isShown());
            host.back();
            assertEquals(0, editor().currentMode);
            assertFalse(host.find("bottom_btn_layout").isShown());
            assertTrue(host.find("main_image").isShown());
        }
        host.broadcast("receiver_show_addtagfragment");
        assertEquals(7, editor().currentMode);
        assertEquals("Tag", ((TextView) host.find("current_edit_name")).getText().toString());
    }

    @Test
    public void theCropFrameCutsThePhoto() throws Exception {
        open(photo(200, 100, Color.RED, Color.BLUE));
        host.tap("btn_crop");
        View crop = host.find("crop_panel");
        android.graphics.RectF frame = editor().textFragment.cropRect;
        // the right edge of the frame dragged to the middle of the photo: the red half is kept
        touch(crop, MotionEvent.ACTION_DOWN, frame.right, frame.bottom);
        touch(crop, MotionEvent.ACTION_MOVE, frame.centerX(), frame.bottom);
        touch(crop, MotionEvent.ACTION_UP, frame.centerX(), frame.bottom);
        host.tap("btn_commit");
        File file = save(false, false);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        assertEquals(bitmap.getWidth(), bitmap.getHeight(), 2);
        assertColor(Color.RED, pixel(file, 0.05f, 0.5f));
        assertColor(Color.RED, pixel(file, 0.95f, 0.5f));
    }

    @Test
    public void aQuarterTurnAndTheAngleSliderTurnThePhoto() throws Exception {
        open(photo(200, 100, Color.RED, Color.BLUE));
        host.tap("btn_crop");
        host.tap("crop_rotate_right");
        host.tap("btn_commit");
        // clockwise: the red left half is on top
        assertTrue(editor().currentBitmap.getHeight() > editor().currentBitmap.getWidth());
        host.tap("btn_rotate");
        slide("rotate_seekbar", 90);
        assertEquals("45°", ((TextView) host.find("rotate_degree_text")).getText().toString());
        host.tap("btn_commit");
        File file = save(false, false);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // turned by 45 degrees the upright photo stands in a square with empty corners
        assertEquals(bitmap.getWidth(), bitmap.getHeight(), 2);
        assertColor(Color.BLACK, pixel(file, 0.02f, 0.02f));
        assertColor(Color.RED, pixel(file, 0.55f, 0.3f));
        assertColor(Color.BLUE, pixel(file, 0.45f, 0.7f));
    }

    @Test
    public void adjustingTheSaturationToTheLeftEndMakesThePhotoGrey() throws Exception {
        open(photo(100, 100, Color.RED, Color.RED));
        host.tap("btn_adjust");
        host.tap("adjust_saturation");
        slide("adjust_seekbar", 0);
        assertEquals("-100", ((TextView) host.find("adjust_progress_text")).getText().toString());
        host.tap("btn_commit");
        int grey = pixel(save(false, false), 0.5f, 0.5f);
        assertEquals(Color.red(grey), Color.green(grey), 8);
        assertEquals(Color.red(grey), Color.blue(grey), 8);
    }

    @Test
    public void aBuiltInFilterColoursThePhotoAndCompareShowsTheOriginal() throws Exception {
        open(photo(100, 100, Color.RED, Color.RED));
        host.tap("btn_filter");
        tapText("Inkwell");
        View compare = host.find("compare_btn");
        touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(host.find("compare_image").isShown());
        touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertFalse(host.find("compare_image").isShown());
        host.tap("btn_commit");
        int grey = pixel(save(false, false), 0.5f, 0.5f);
        assertEquals(Color.red(grey), Color.green(grey), 8);
        assertEquals(Color.red(grey), Color.blue(grey), 8);
    }

    /** A LUT that turns each colour into its opposite. */
    private static byte[] invertLut() {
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
        server.serve("/filter/filter_art.zip", DownloadServer.zip(Collections.singletonMap("invert.png", invertLut())));
        open(photo(100, 100, Color.RED, Color.RED));
        host.tap("btn_filter");
        host.tap("filter_tab_lut");
        for (int i = 0; i < 50 && withText(host.top().getWindow().getDecorView(), "invert") == null; i++) {
            Thread.sleep(100);
            host.settle();
        }
        assertFalse(host.find("filter_lut_download").isShown());
        assertTrue(new File(app.getFilesDir(), "filter_art/invert.png").isFile());
        assertFalse(new File(app.getFilesDir(), "filter_art/filter_art.zip").exists());
        tapText("invert");
        host.tap("btn_commit");
        assertColor(Color.CYAN, pixel(save(false, false), 0.5f, 0.5f));
    }

    @Test
    public void aSaveWritesTheChosenFormatTellsTheMediaStoreAndIsRememberedWhenAsked() throws Exception {
        open(photo(200, 100, Color.RED, Color.BLUE));
        File png = save(true, true);
        assertTrue(png.getName().endsWith(".png"));
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        assertEquals(50, bitmap.getWidth());
        assertEquals(25, bitmap.getHeight());
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{png.getPath()}, null)) {
            assertTrue(row.moveToFirst());
        }
        // the next save asks nothing and writes the remembered format
        host.back();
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
        host.back();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Leave without saving your changes?", ((TextView) dialog.findViewById(R.id.exit_msg)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        host.settle();
        assertTrue(editor() != null && !editor().isFinishing());
        host.back();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertEquals(null, host.settle());
    }
}
