/*
 * Tests of the blur tool, driven through AppHost: each test opens the tool on a generated photo of
 * black and white stripes, acts on the painting view with strokes, pinches, taps and the more
 * menu, then reads back the picture shown or the file saved. Stripe colours give each checked
 * pixel a known start value, so blur shows as a value between black and white.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.base.common.ShareActivity;
import com.mibenex.blurphoto.activity.BlurMainActivity;
import com.mibenex.blurphoto.activity.BlurStartActivity;
import com.mibenex.blurphoto.view.PaintBlurView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The blur tool, from its start: pick a photo, paint blur over it, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurToolTest {
    /**
     * A new host per test instance clears the local broadcast manager and builds its own task of
     * activities.
     */
    private final AppHost host = new AppHost();
    /**
     * Set by each openBlur call; the stroke, pinch and shown helpers all read it.
     */
    private PaintBlurView view;

    /** Opens the tool on a 200 x 150 photo of black and white stripes 8 pixels wide. */
    private Activity openBlur() throws Exception {
        return openBlur(200, 150);
    }

    /**
     * A pixel is black when x / 8 is even: x = 100 is in stripe 12 (black), x = 108 in stripe 13
     * (white), x = 113 in stripe 14 (black).
     */
    private Activity openBlur(int width, int height) throws Exception {
        Bitmap stripes = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                stripes.setPixel(x, y, x / 8 % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        SplashToolTest.photo(stripes);
        Activity screen = SplashToolTest.open(host, BlurStartActivity.class);
        view = (PaintBlurView) host.find("iv_content");
        return screen;
    }

    /**
     * A horizontal line across the picture at height y, in picture pixels of the 200 pixel wide
     * photo.
     */
    private void stroke(float y, float x1, float x2) {
        SplashToolTest.stroke(host, view, view.bounds, 200, x1, y, x2, y);
    }

    /**
     * Only the red channel is read: the stripes are pure black or white, so red alone gives 0, 255
     * or a blurred grey.
     */
    private int shown(int x, int y) {
        return Color.red(SplashToolTest.shown(view, view.bounds, 200, 150).getPixel(x, y));
    }

    /**
     * Strictly between the two stripe values, so untouched black (0) or white (255) never counts
     * as blurred.
     */
    private static boolean blurred(int value) {
        return value > 40 && value < 215;
    }

    /** One finger down at a picture point, a second finger beside it, then both lift. */
    private void pinch(float x, float y) {
        // view.bounds maps the 200 pixel picture onto the screen; with a 400 pixel wide bounds the
        // scale is 2 and picture x = 40 lands 80 pixels right of its left edge.
        float scale = (float) view.bounds.width() / 200;
        float screenX = view.bounds.left + x * scale;
        float screenY = view.bounds.top + y * scale;
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i].x = screenX + 60 * i;
            at[i].y = screenY;
        }
        // Puts pointer index 1 into the action, so the pointer-down and pointer-up steps name the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Each step pairs an action with how many pointers the event carries: one for the first
        // finger alone, two while both are down.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 1}, {MotionEvent.ACTION_POINTER_DOWN | second, 2},
                {MotionEvent.ACTION_POINTER_UP | second, 2}, {MotionEvent.ACTION_UP, 1}};
        for (int[] step : steps) {
            // Both pointers share the same coordinates array; the second sits 60 screen pixels to
            // the right of the first.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], step[1], ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
            ((View) view.getParent()).dispatchTouchEvent(event);
            event.recycle();
        }
        host.settle();
    }

    /**
     * Chooses an item of the more pop-up by id; the pop-up must close on that choice, as the
     * assertion checks.
     */
    private void more(int item) {
        host.tap("ll_more_bottom");
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
        assertFalse(menu.isShowing());
        host.settle();
    }

    @Test
    public void theBrushBlursUnderTheStrokeAndTheEraserTakesItOff() throws Exception {
        assertTrue(openBlur() instanceof BlurMainActivity);
        stroke(75, 40, 160);
        // x = 100 is black, so a grey value here comes from mixing with the white stripes beside
        // it.
        assertTrue(blurred(shown(100, 75)));
        // x = 108 is white and y = 10 lies well above the stroke, so it keeps its value.
        assertEquals(255, shown(108, 10));
        // x = 5 is left of the stroke's start at 40, so the black stays.
        assertEquals(0, shown(5, 75));

        host.tap("ll_eraser_bottom");
        assertEquals(View.VISIBLE, host.find("ll_eraser").getVisibility());
        stroke(75, 20, 90);
        // x = 52 is black; the eraser has brought it back close to its original value.
        assertTrue(shown(52, 75) < 30);
        // x = 140 is outside the erased span of 20 to 90, so its blur stays.
        assertTrue(blurred(shown(140, 75)));
    }

    @Test
    public void undoAndRedoTakeTheStrokeOffAndPutItBack() throws Exception {
        openBlur();
        stroke(75, 40, 160);
        host.tap("ll_undo");
        // With the stroke undone, black x = 100 is back to 0.
        assertEquals(0, shown(100, 75));
        host.tap("ll_redo");
        assertTrue(blurred(shown(100, 75)));
    }

    @Test
    public void anUndoneStrokeStaysOffWhenTheEffectChanges() throws Exception {
        openBlur();
        stroke(75, 40, 160);
        host.tap("ll_undo");
        more(R.id.more_effect_mosaic);
        // black x = 113 would take the white of its mosaic cell under the stroke
        assertEquals(0, shown(113, 75));
    }

    @Test
    public void aPinchEndsTheStrokeSoSaveWorksAndAGridSelectionStartsAfresh() throws Exception {
        openBlur();
        pinch(40, 75);
        // The pinch's second finger ends the brush's touch, so the view no longer counts as
        // touching.
        assertFalse(view.touching);
        host.tap("iv_save");
        ShadowDialog.getLatestDialog().findViewById(R.id.save_confirm).performClick();
        // Confirming the save leads to the share screen.
        assertTrue(host.settle() instanceof ShareActivity);
        host.back();
        host.back();

        more(R.id.more_effect_mosaic);
        more(R.id.more_mode_grid);
        pinch(40, 40);
        SplashToolTest.stroke(host, view, view.bounds, 200, 140, 90, 190, 140);
        // white x = 153 takes the black of its cell at 150; x = 113 is outside the selection
        assertTrue(shown(153, 115) < 40);
        // x = 113 is left of the selection, which starts at 140, so it keeps its black.
        assertEquals(0, shown(113, 75));
    }

    @Test
    public void theBrushKeepsItsWidthOnAPhotoNarrowerButTallerThanTheView() throws Exception {
        openBlur(150, 1000);
        // the brush 140 screen pixels wide, several times the picture's pixels here
        ((SeekBar) host.find("sb_setPaintWidth")).setProgress(100);
        SplashToolTest.stroke(host, view, view.bounds, 150, 20, 500, 130, 500);
        host.tap("iv_save");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.save_png).performClick();
        dialog.findViewById(R.id.save_confirm).performClick();
        Activity share = host.settle();
        Bitmap saved = BitmapFactory.decodeFile(share.getIntent().getStringExtra("extra_output"));
        // The saved picture keeps the photo's own width of 150.
        assertEquals(150, saved.getWidth());
        // the edge of a white stripe, 60 picture pixels off the stroke's line
        assertTrue(blurred(Color.red(saved.getPixel(104, 560))));
    }

    @Test
    public void theWidthAndPowerSlidersSetTheBrush() throws Exception {
        openBlur();
        // the brush 140 screen pixels wide, the blur 4 pixels
        ((SeekBar) host.find("sb_setPaintWidth")).setProgress(100);
        ((SeekBar) host.find("sb_set_blur")).setProgress(0);
        stroke(75, 40, 160);
        // the edge of a white stripe, 30 pixels off the stroke's line
        assertTrue(blurred(shown(104, 75 + 30)));
        // the middle of a white stripe stays nearly white under a 4 pixel blur
        assertTrue(shown(108, 75) > 200);
    }

    @Test
    public void theMoreMenuLaysAMosaicByRectanglesUndoneCellByCell() throws Exception {
        openBlur();
        more(R.id.more_effect_mosaic);
        more(R.id.more_mode_grid);
        SplashToolTest.stroke(host, view, view.bounds, 200, 40, 40, 160, 110);
        // each 5 pixel cell takes its first pixel: black x = 113 is in the cell of white x = 110
        assertEquals(255, shown(113, 75));
        // y = 10 lies above the rectangle from y = 40 to 110, so no mosaic there.
        assertEquals(0, shown(113, 10));
        host.tap("ll_undo");
        // The undo takes the mosaic away, so x = 113 shows black again.
        assertEquals(0, shown(113, 75));
        host.tap("ll_redo");
        assertEquals(255, shown(113, 75));
    }

    @Test
    public void resetTakesAllBlurOffAndTheMagnifierShowsUnderTheFinger() throws Exception {
        openBlur();
        host.tap("ll_magnify_bottom");
        stroke(75, 40, 160);
        PopupWindow magnifier = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(((ImageView) magnifier.getContentView().findViewById(R.id.iv_magnifier)).getDrawable());

        host.tap("iv_clean");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // After the reset is confirmed, x = 100 shows black again.
        assertEquals(0, shown(100, 75));
    }

    @Test
    public void saveWritesTheBlurredPictureAtTheChosenSizeAndOpensTheShareScreen() throws Exception {
        openBlur();
        stroke(75, 40, 160);
        host.tap("iv_save");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.save_sizes)).getChildAt(2).performClick();
        dialog.findViewById(R.id.save_png).performClick();
        dialog.findViewById(R.id.save_confirm).performClick();
        Activity share = host.settle();

        assertTrue(share instanceof ShareActivity);
        Bitmap saved = BitmapFactory.decodeFile(share.getIntent().getStringExtra("extra_output"));
        // 100 x 75 is half of the 200 x 150 photo.
        assertEquals(100, saved.getWidth());
        assertEquals(75, saved.getHeight());
        // Saved (50, 37) lies at about photo point (100, 74): black x = 100 under the stroke at y
        // = 75, so it is blurred.
        assertTrue(blurred(Color.red(saved.getPixel(50, 37))));
        // Saved (50, 5) lies at about photo point (100, 10), above the stroke, where the black
        // stays.
        assertEquals(0, Color.red(saved.getPixel(50, 5)));
        // Saved (2, 37) lies at about photo point (4, 74), left of the stroke's start at 40, so it
        // stays black.
        assertEquals(0, Color.red(saved.getPixel(2, 37)));
    }

    @Test
    public void backFromThePickerOpensNoTool() {
        host.launch(new Intent(RuntimeEnvironment.getApplication(), BlurStartActivity.class));
        // Pressing back with no photo picked closes every screen: the task is empty, so the host
        // reports no activity in front.
        assertNull(host.back());
    }
}
