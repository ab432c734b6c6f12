/*
 * Drives the colour splash tool end to end under Robolectric with native graphics. Each test
 * writes a red PNG into the device's Pictures folder, launches the start activity, taps the first
 * photo the picker lists, then paints by sending touch events to the ColorSplashView's parent.
 * Results are checked by drawing the view into a bitmap, cutting out the picture's on-screen
 * rectangle and scaling it back to picture size, so every asserted position is in picture pixels.
 * The host and view fields are filled per test, by openSplash in all tests but the wide-photo one,
 * which sets view itself.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.base.common.ShareActivity;
import com.calvofen.splash.colorsplash.activity.SplashMainActivity;
import com.calvofen.splash.colorsplash.activity.SplashStartActivity;
import com.calvofen.splash.colorsplash.view.ColorSplashView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The colour splash tool, from its start: pick a photo, paint its colour back, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashToolTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host and its
     * screens and dialogs.
     */
    private final AppHost host = new AppHost();
    /**
     * Read by the stroke and shown helpers through its imageRect, the picture's rectangle in the
     * parent's coordinates.
     */
    private ColorSplashView view;

    /** The photo in the device's pictures, for the picker to list. */
    static void photo(Bitmap bitmap) throws Exception {
        // The file name is fixed, so a second call overwrites the earlier photo instead of adding
        // another one to the picker.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.png");
        // A fresh Robolectric file system may lack the Pictures folder; without it the
        // FileOutputStream below would throw FileNotFoundException.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pure red survives the round trip to the picker; for PNG the
            // quality argument 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts the tool as the home tile does and picks the photo in the picker. */
    static Activity open(AppHost host, Class<? extends Activity> start) {
        host.launch(new Intent(RuntimeEnvironment.getApplication(), start));
        RecyclerView list = (RecyclerView) host.find("rv_image");
        // the picker lists the photos in the background
        for (int wait = 0; wait < 20 && list.findViewHolderForAdapterPosition(0) == null; wait++) {
            host.settle();
        }
        // The tests write only photo.png and rely on it being the photo at position 0.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Returns the activity on top after the pick; openSplash expects it to be the
        // SplashMainActivity editor.
        return host.settle();
    }

    /** A finger drawn across the view (through its frame) from one picture point to another (picture pixels). */
    static void stroke(AppHost host, View view, Rect onScreen, int width, float x1, float y1, float x2, float y2) {
        // Screen pixels per picture pixel. With onScreen 150 wide and width 200 the scale is 0.75,
        // so picture x 40 lands at onScreen.left + 30.
        float scale = (float) onScreen.width() / width;
        // All events share this down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        // Down at the start, one move at the midpoint, one at the end; the midpoint gives the view
        // a path rather than a jump.
        float[][] points = {{x1, y1}, {(x1 + x2) / 2, (y1 + y2) / 2}, {x2, y2}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            send(view, down, action, onScreen.left + points[i][0] * scale, onScreen.top + points[i][1] * scale);
        }
        // The up repeats the end point, so the gesture finishes where the last move was.
        send(view, down, MotionEvent.ACTION_UP, onScreen.left + x2 * scale, onScreen.top + y2 * scale);
        // Runs posted work from the gesture, so a following shown() sees the painted result.
        host.settle();
    }

    /**
     * Dispatches to the parent, so x and y are in the parent's frame; that is why stroke adds
     * onScreen.left and onScreen.top.
     */
    private static void send(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        ((View) view.getParent()).dispatchTouchEvent(event);
        // obtain takes the event from a shared pool. dispatchTouchEvent has returned by now, so
        // the event goes back to the pool.
        event.recycle();
    }

    private Activity openSplash() throws Exception {
        // 200 by 150 must match the width 200 that stroke(y, x1, x2) passes and the 200 by 150
        // that shown() passes.
        Bitmap red = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        photo(red);
        Activity screen = open(host, SplashStartActivity.class);
        view = (ColorSplashView) host.find("iv_content");
        return screen;
    }

    /**
     * A horizontal stroke along picture row y from x1 to x2, for the 200-pixel-wide photo of
     * openSplash.
     */
    private void stroke(float y, float x1, float x2) {
        stroke(host, view, view.imageRect, 200, x1, y, x2, y);
    }

    /** The picture as the screen shows it, at picture size. */
    static Bitmap shown(View view, Rect onScreen, int width, int height) {
        // The whole view is drawn, and the next step cuts out only the picture's rectangle.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Scaling without filtering copies nearest pixels instead of blending them, so
        // getPixel(100, 75) reads the shown middle of the picture unmixed with its neighbours.
        return Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, onScreen.left, onScreen.top,
                onScreen.width(), onScreen.height()), width, height, false);
    }

    private Bitmap shown() {
        return shown(view, view.imageRect, 200, 150);
    }

    /**
     * Only high red and low green are required; blue is not checked.
     */
    private static boolean red(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 50;
    }

    /**
     * Red and green must both lie within 5 of 76 and blue is not compared, so a pure red pixel,
     * with red near 255, fails.
     */
    private static boolean gray(int pixel) {
        return Math.abs(Color.red(pixel) - 76) < 6 && Math.abs(Color.green(pixel) - 76) < 6;
    }

    private Dialog saveDialog() {
        // getLatestDialog gives the most recently created dialog, so this must follow the tap that
        // opens the save dialog; with none it is null and isShowing throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void thePickedPhotoShowsGrayAndAStrokeBringsItsColourBack() throws Exception {
        // Before any stroke the middle of the picture is gray.
        assertTrue(openSplash() instanceof SplashMainActivity);
        assertTrue(gray(shown().getPixel(100, 75)));

        // Row 75, x 40 to 160. Row 10 and column 5 stay gray, so the default brush doesn't reach
        // them.
        stroke(75, 40, 160);
        Bitmap shown = shown();
        assertTrue(red(shown.getPixel(100, 75)));
        assertTrue(gray(shown.getPixel(100, 10)));
        assertTrue(gray(shown.getPixel(5, 75)));
    }

    @Test
    public void undoTakesTheStrokeBackAndRedoPutsItAgain() throws Exception {
        openSplash();
        stroke(75, 40, 160);
        host.tap("bt_undo");
        assertTrue(gray(shown().getPixel(100, 75)));
        host.tap("bt_redo");
        assertTrue(red(shown().getPixel(100, 75)));
        // undo once more, then a new stroke: nothing is left to redo
        host.tap("bt_undo");
        stroke(20, 40, 160);
        // Redo after a new stroke changes nothing: row 75 stays gray and the new stroke's row 20
        // stays red.
        host.tap("bt_redo");
        assertTrue(gray(shown().getPixel(100, 75)));
        assertTrue(red(shown().getPixel(100, 20)));
    }

    @Test
    public void grayPaintsTheColourOverAgainAndZoomPaintsNothing() throws Exception {
        openSplash();
        stroke(75, 40, 160);
        // With bt_gray selected, retracing the same stroke turns its red back to gray.
        host.tap("bt_gray");
        stroke(75, 40, 160);
        assertTrue(gray(shown().getPixel(100, 75)));

        // bt_original comes before bt_zoom, so if the zoomed stroke did paint, row 75 would turn
        // red; it stays gray.
        host.tap("bt_original");
        host.tap("bt_zoom");
        stroke(75, 40, 160);
        assertTrue(gray(shown().getPixel(100, 75)));
    }

    @Test
    public void theBrushSizeWidensTheStrokes() throws Exception {
        openSplash();
        host.tap("bt_brush");
        // The brush settings live in the latest dialog's window. Size is set to 140 and edge to 1
        // before the dialog is dismissed.
        View brush = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((SeekBar) brush.findViewById(R.id.sb_size)).setProgress(140);
        ((SeekBar) brush.findViewById(R.id.sb_edge)).setProgress(1);
        ShadowDialog.getLatestDialog().dismiss();
        stroke(75, 40, 160);
        // 150 screen pixels wide: 75 px each side on screen, more than 30 picture pixels
        assertTrue(red(shown().getPixel(100, 75 + 30)));
    }

    @Test
    public void theBrushKeepsItsSizeOnAPhotoWiderThanTheViewButLowerThanIt() throws Exception {
        // 1000 by 150 is far wider than tall, so fitting it into the view shrinks it, which the
        // fitScale assert checks.
        Bitmap red = Bitmap.createBitmap(1000, 150, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        photo(red);
        open(host, SplashStartActivity.class);
        view = (ColorSplashView) host.find("iv_content");
        assertTrue(view.fitScale < 1);
        host.tap("bt_brush");
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sb_size)).setProgress(140);
        ShadowDialog.getLatestDialog().dismiss();
        // Width 1000 makes stroke's scale map these picture points into the shrunk on-screen
        // rectangle.
        stroke(host, view, view.imageRect, 1000, 100, 75, 900, 75);
        // 150 screen pixels wide: the whole height of the picture, shown under 150 pixels high
        Bitmap shown = shown(view, view.imageRect, 1000, 150);
        assertTrue(red(shown.getPixel(500, 75)));
        // Row 10, 65 picture rows above the stroke, is red as well.
        assertTrue(red(shown.getPixel(500, 10)));
    }

    @Test
    public void theTintPaintsThePickedColour() throws Exception {
        openSplash();
        host.tap("bt_color");
        Dialog picker = ShadowDialog.getLatestDialog();
        ((SeekBar) picker.findViewById(R.id.color_picker_hue)).setProgress(120);
        picker.findViewById(R.id.color_picker_ok).performClick();
        assertEquals(Color.GREEN, view.getColor());
        assertEquals(Color.GREEN, ((ColorDrawable) host.find("bt_color").getBackground()).getColor());

        stroke(75, 40, 160);
        int tinted = shown().getPixel(100, 75);
        // Only the balance is checked: green must exceed red by more than 40, so a tint that isn't
        // exactly pure green still passes.
        assertTrue(Color.green(tinted) > Color.red(tinted) + 40);
        assertTrue(gray(shown().getPixel(100, 10)));
    }

    @Test
    public void helpShowsEachButtonsHintAndTheMagnifierFollowsOneStroke() throws Exception {
        openSplash();
        // Each tap toggles the hints: first ll_help_save is VISIBLE, then GONE rather than
        // INVISIBLE.
        host.tap("bt_help");
        assertEquals(View.VISIBLE, host.find("ll_help_save").getVisibility());
        host.tap("bt_help");
        assertEquals(View.GONE, host.find("ll_help_save").getVisibility());

        host.tap("bt_magnify");
        stroke(75, 40, 160);
        // The latest popup Robolectric recorded for the application. After the stroke it still
        // holds a drawable but is no longer showing.
        PopupWindow magnifier = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(((ImageView) magnifier.getContentView().findViewById(R.id.iv_magnifier)).getDrawable());
        assertFalse(magnifier.isShowing());
        // the stroke is painted once, one step to undo
        assertEquals(1, view.layers.size());
        assertTrue(red(shown().getPixel(100, 75)));
    }

    @Test
    public void saveWritesThePaintedPictureAtTheChosenSizeAndOpensTheShareScreen() throws Exception {
        openSplash();
        stroke(75, 40, 160);
        host.tap("bt_save");
        Dialog dialog = saveDialog();
        RadioGroup sizes = (RadioGroup) dialog.findViewById(R.id.save_sizes);
        // The size at index 2 with PNG gives the 100 by 75 file asserted below, half of 200 by
        // 150.
        sizes.getChildAt(2).performClick();
        dialog.findViewById(R.id.save_png).performClick();
        dialog.findViewById(R.id.save_confirm).performClick();
        // The share screen gets the saved file's path in the extra_output extra.
        Activity share = host.settle();

        assertTrue(share instanceof ShareActivity);
        String path = share.getIntent().getStringExtra("extra_output");
        assertTrue(path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(100, saved.getWidth());
        assertEquals(75, saved.getHeight());
        // At half size, (50, 37) maps back to picture (100, 74) inside the stroke. (50, 5) maps to
        // row 10 and (3, 37) to column 6, both outside it.
        assertTrue(red(saved.getPixel(50, 37)));
        assertTrue(gray(saved.getPixel(50, 5)));
        assertTrue(gray(saved.getPixel(3, 37)));
    }

    @Test
    public void dontAskAgainSavesTheNextTimeWithTheSameChoiceAndNoDialog() throws Exception {
        openSplash();
        host.tap("bt_save");
        Dialog dialog = saveDialog();
        ((RadioGroup) dialog.findViewById(R.id.save_sizes)).getChildAt(3).performClick();
        // The choice stored here is the size at index 3 with the format left unchanged. The second
        // save is expected to be a .jpg 50 pixels wide, a quarter of 200.
        dialog.findViewById(R.id.save_dont_ask).performClick();
        dialog.findViewById(R.id.save_confirm).performClick();
        File first = new File(host.settle().getIntent().getStringExtra("extra_output"));
        // delete() returns true only if the first save really wrote its file.
        assertTrue(first.delete());
        // back closes the rating dialog over the share screen, then the share screen
        host.back();
        host.back();

        // With the choice stored, the tap goes straight to the share screen.
        Activity share = host.tap("bt_save");
        assertTrue(share instanceof ShareActivity);
        // Counts the shown dialogs that contain save_confirm. Exactly one means only the first
        // save asked.
        int saveDialogs = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            saveDialogs += shown.findViewById(R.id.save_confirm) != null ? 1 : 0;
        }
        assertEquals(1, saveDialogs);
        String second = share.getIntent().getStringExtra("extra_output");
        assertTrue(second.endsWith(".jpg"));
        assertEquals(50, BitmapFactory.decodeFile(second).getWidth());
    }
}
