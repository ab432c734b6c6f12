/*
 * Robolectric tests that drive the face swap screens through an AppHost, which launches, taps,
 * finds views by id name, settles queued work and reports the front activity and task stack.
 * photo() draws synthetic face photos on a fixed 300x400 grid and saves them to Pictures. shoot()
 * and pickInCamera() feed such a photo through the camera or its gallery. result() waits for the
 * loading to finish, and assertSwapped(), mean() and near() compare the shown picture with the
 * template at sampled points. Each step that clicks or taps is followed by a settle before its
 * outcome is read.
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
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import beautycam.host.CameraDevice;

import com.alex.faceswap.AddingCustomFaceActivity;
import com.alex.faceswap.ChooseFilterFragment;
import com.alex.faceswap.FaceSwap;
import com.alex.faceswap.FaceSwapCustomModelActivity;
import com.alex.faceswap.FaceSwapCustomResultActivity;
import com.alex.faceswap.FaceSwapModelActivity;
import com.alex.faceswap.FaceSwapPresetGridFragment;
import com.alex.faceswap.FaceSwapResultActivity;
import com.alex.faceswap.FaceSwapStyleGridFragment;
import com.alex.faceswap.Landmark;
import com.alex.faceswap.ShowPicActivity;
import com.alex.faceswap.SimpleCameraActivity;
import com.lanbetec.editimagesingleselector.adapter.ImageAdapter;
import com.ss.camera.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The face swap, run as a user runs it from its template screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceSwapTest {
    /**
     * The skin colour of the usual test face; the swap's cheek is expected within the per-channel
     * tolerance of near() of it.
     */
    private static final int TAN = Color.rgb(190, 130, 100);
    /**
     * JUnit builds a new test instance for each test method, so each test starts with its own
     * host.
     */
    private final AppHost host = new AppHost();

    /**
     * A 300x400 photo in Pictures: on a blue background, a face (an oval of the skin colour with
     * grainy shading, two dark eyes and a mouth) moved right by shift, or none when skin is 0.
     */
    static String photo(String name, int skin, int shift) throws Exception {
        // 300x400 is the coordinate frame that mean() and grain() scale their sample points from.
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(40, 110, 190));
        // The translation moves only what the canvas draws next; getPixel ignores it, so the noise
        // loop below adds shift to x itself.
        canvas.translate(shift, 0);
        if (skin != 0) {
            Paint paint = new Paint();
            paint.setColor(skin);
            canvas.drawOval(new RectF(70, 70, 230, 290), paint);
            // A fixed seed makes the grain identical on every run, so grain() thresholds stay
            // repeatable.
            Random random = new Random(1);
            for (int y = 70; y < 290; y++) {
                for (int x = 70 + shift; x < 230 + shift; x++) {
                    // Only pixels still exactly the skin colour get noise, which keeps the
                    // background untouched; the eyes and mouth are drawn afterwards, so they stay
                    // flat. For TAN, d in -20..20 gives reds of 170 to 210.
                    if (picture.getPixel(x, y) == skin) {
                        int d = random.nextInt(41) - 20;
                        picture.setPixel(x, y, Color.rgb(Color.red(skin) + d, Color.green(skin) + d, Color.blue(skin) + d));
                    }
                }
            }
            // Eyes at x 105-135 and 165-195, y 140-158, and a mouth below them, so the face
            // detector has features to find.
            paint.setColor(Color.rgb(20, 20, 30));
            canvas.drawOval(new RectF(105, 140, 135, 158), paint);
            canvas.drawOval(new RectF(165, 140, 195, 158), paint);
            paint.setColor(Color.rgb(150, 20, 40));
            canvas.drawOval(new RectF(120, 230, 180, 248), paint);
        }
        // Pictures is where the gallery grid looks; mkdirs makes sure the folder exists in the
        // fresh test storage.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so sampled colours match what was drawn.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Polls up to 40 times at 250 ms, settling after each sleep, so the background work behind a
     * screen change gets about ten seconds before the assertion fails.
     */
    private Activity waitFor(Class<?> screen) {
        for (int i = 0; i < 40 && !screen.isInstance(host.top()); i++) {
            SystemClock.sleep(250);
            host.settle();
        }
        assertTrue(screen + " is not in front", screen.isInstance(host.top()));
        return host.top();
    }

    /** The result screen once its swap and smoothing are done. */
    private Bitmap result() {
        // Waits while the animation overlay is visible or the latest dialog is showing, with the
        // same 40-try limit; it never fails itself, it just returns whatever picture is shown.
        for (int i = 0; i < 40 && (host.find("animation_shadow_rl").getVisibility() == View.VISIBLE
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); i++) {
            SystemClock.sleep(250);
            host.settle();
        }
        // The casts require img_result to hold a BitmapDrawable at that point.
        return ((BitmapDrawable) ((ImageView) host.find("img_result")).getDrawable()).getBitmap();
    }

    /** The result screen as the picker opens it with the photo, for the Hairstyle tab's first template. */
    private FaceSwapResultActivity swap(String photo) {
        // img_coming_from 2 is the value the first test sees when the photo came from the gallery
        // (camera gives 1); choosed_type 0 and tabfragment 2 select the template.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), FaceSwapResultActivity.class)
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo)))
                .putExtra("img_coming_from", 2).putExtra("choosed_type", 0).putExtra("tabfragment", 2));
        return (FaceSwapResultActivity) host.top();
    }

    /** The mean colour of the 7x7 pixels around (x, y) of a 300x400 picture's place. */
    private static int mean(Bitmap picture, int x, int y) {
        // Maps a point from the 300x400 frame onto the picture's size, e.g. x 124 on a 600-wide
        // picture becomes 248; the callers' points stay at least 3 pixels from any edge.
        x = x * picture.getWidth() / 300;
        y = y * picture.getHeight() / 400;
        int r = 0, g = 0, b = 0;
        for (int dy = -3; dy <= 3; dy++) {
            for (int dx = -3; dx <= 3; dx++) {
                int pixel = picture.getPixel(x + dx, y + dy);
                r += Color.red(pixel);
                g += Color.green(pixel);
                b += Color.blue(pixel);
            }
        }
        // 49 is the 7x7 pixel count; integer division rounds each channel down.
        return Color.rgb(r / 49, g / 49, b / 49);
    }

    /**
     * Every channel must differ by less than 16, so a red of 190 matches 205 but not 206.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }

    /** The swap shows the photo's face at the template's face (a cheek at 124, 200) and the template elsewhere. */
    private static void assertSwapped(Bitmap swapped) {
        // The template is scaled to the swap's size so that the same frame point falls on the same
        // feature in both.
        Bitmap template = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                R.drawable.face_swap_wedding_1), swapped.getWidth(), swapped.getHeight(), true);
        // The cheek must be tan and also unlike the template's own cheek, so a template that
        // already had a tan cheek cannot pass without a swap.
        assertTrue(near(TAN, mean(swapped, 124, 200)));
        assertFalse(near(mean(template, 124, 200), mean(swapped, 124, 200)));
        // background, hair, forehead, chin, clothes
        for (int[] p : new int[][]{{15, 15}, {285, 380}, {142, 80}, {142, 120}, {142, 275}, {142, 385}}) {
            // These points outside the face must keep the template's colours within near()'s
            // tolerance.
            assertTrue(near(mean(template, p[0], p[1]), mean(swapped, p[0], p[1])));
        }
    }

    /** On the result screen, the Hairstyle strip's cover at that position; the picture shown stays drawable. */
    private void cover(FaceSwapResultActivity screen, int position) {
        // Clicks the cover in every ChooseFilterFragment the screen holds.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChooseFilterFragment) {
                ((RecyclerView) fragment.getView().findViewById(R.id.rv)).findViewHolderForAdapterPosition(position).itemView.performClick();
            }
        }
        // Checked straight after the click and before settling, while the cover's work may still
        // be queued.
        assertFalse(((BitmapDrawable) ((ImageView) host.find("img_result")).getDrawable()).getBitmap().isRecycled());
        host.settle();
    }

    /** The loading dialog, if any, is closed. */
    private static void assertNoLoading() {
        // Passes when no dialog was shown or the latest one is closed.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Drags the slider to the progress as a finger does. */
    private void slide(int progress) {
        SeekBar bar = (SeekBar) host.find("face_smooth_blur_seekbar");
        // The x inside the track for that progress, e.g. with no padding, a width of 200 and a max
        // of 40, progress 20 lands at x 100.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time, as a tap on the track.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        host.settle();
        // The progress must land exactly, so rounding in the x above cannot hide a step.
        assertEquals(progress, bar.getProgress());
    }

    /** How much the red of the 11x11 pixels around (x, y) of a 300x400 picture's place varies. */
    private static double grain(Bitmap picture, int x, int y) {
        // The standard deviation of red over the 121 pixels, as the square root of the mean of
        // squares minus the squared mean; a flat patch gives 0, and the photo's uniform noise of
        // -20..20 gives about 11.8.
        double sum = 0, squares = 0;
        for (int dy = -5; dy <= 5; dy++) {
            for (int dx = -5; dx <= 5; dx++) {
                // Scales the point as mean() does, with a window of 5 pixels either side.
                int red = Color.red(picture.getPixel(x * picture.getWidth() / 300 + dx, y * picture.getHeight() / 400 + dy));
                sum += red;
                squares += red * red;
            }
        }
        return Math.sqrt(squares / 121 - sum * sum / 121 / 121);
    }

    /** In the camera the custom screen opened: the gallery button, the newest photo, select. */
    private void pickInCamera(String photo) {
        // The gallery grid needs storage permission to list the photos.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // Moving the file's time a minute ahead makes it the newest photo; the assertion below
        // checks that it is first in the grid.
        new File(photo).setLastModified(System.currentTimeMillis() + 60_000);
        host.tap("gallery_choose_img");
        RecyclerView grid = (RecyclerView) host.find("rv_image");
        assertEquals(photo, ((ImageAdapter) grid.getAdapter()).images.get(0).path);
        // Selects the first cell, then the select button returns the choice.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.settle();
        host.tap("image_select");
    }

    /** In the camera: the photo in front of it (turned as its sensor sees it), the shutter, use the shot. */
    private void shoot(String photo) throws Exception {
        // Turning the 300x400 photo by -90 degrees gives the 400x300 frame the sensor sees; the
        // camera is expected to turn it back upright.
        Matrix sensor = new Matrix();
        sensor.postRotate(-90);
        File seen = new File(RuntimeEnvironment.getApplication().getCacheDir(), "seen.png");
        try (FileOutputStream out = new FileOutputStream(seen)) {
            Bitmap.createBitmap(BitmapFactory.decodeFile(photo), 0, 0, 300, 400, sensor, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // CameraDevice takes this image path as what is in front of the camera when the shutter is
        // tapped.
        CameraDevice.inputImage = seen.getPath();
        host.tap("img_camera");
        // The shot is previewed on ShowPicActivity, and confirm uses it.
        waitFor(ShowPicActivity.class);
        host.tap("confirm");
    }

    /**
     * Sends a single raw touch at (5, 5) in the view without settling, so a press and its release
     * can be checked separately.
     */
    private void touch(String id, int action) {
        long now = SystemClock.uptimeMillis();
        host.find(id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    @Test
    public void fromTheHomeTileATemplateWithACameraShotOrAGalleryPhotoGivesTheSwap() throws Exception {
        // An unshifted tan face for both routes.
        String me = photo("me.png", TAN, 0);
        // Starts as a user does: the splash, its privacy start, then the home face swap tile.
        host.launch(SplashActivity.class);
        host.tap("privacy_start");
        host.tap("home");
        FragmentActivity model = (FragmentActivity) host.tap("face_swap");
        assertTrue(model instanceof FaceSwapModelActivity);
        ((TabLayout) host.find("tablayout")).getTabAt(1).select();
        host.settle();
        // Route 0 takes the photo with the camera shutter, route 1 picks it from the camera's
        // gallery.
        for (int route = 0; route < 2; route++) {
            for (Fragment fragment : model.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FaceSwapPresetGridFragment) {
                    ((RecyclerView) fragment.getView().findViewById(R.id.rv)).findViewHolderForAdapterPosition(0).itemView.performClick();
                }
            }
            assertTrue(host.settle() instanceof SimpleCameraActivity);
            if (route == 0) {
                shoot(me);
            } else {
                pickInCamera(me);
            }
            // The result screen records where the photo came from: 1 for the camera, 2 for the
            // gallery.
            assertTrue(waitFor(FaceSwapResultActivity.class).getIntent().getIntExtra("img_coming_from", 0) == route + 1);
            assertSwapped(result());
            // Goes back to the template screen so the second route starts from the same grid.
            while (host.top() != model) {
                host.back();
            }
        }
    }

    @Test
    public void theTemplatesOpenTheCameraOnceAndTheFirstBeautyTileTheCustomScreen() {
        FragmentActivity model = (FragmentActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), FaceSwapModelActivity.class));
        TabLayout tabs = (TabLayout) host.find("tablayout");
        assertEquals("Hairstyle", tabs.getTabAt(1).getText().toString());
        RecyclerView beauty = (RecyclerView) host.find("rv");
        // The beauty strip has eight tiles.
        assertEquals(8, beauty.getAdapter().getItemCount());

        // The first beauty tile opens the custom screen instead of the camera.
        beauty.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(host.settle() instanceof FaceSwapCustomModelActivity);
        host.back();
        beauty.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity camera = host.settle();
        assertTrue(camera instanceof SimpleCameraActivity);
        // The camera carries the tile's type and tab so the result screen can find the template.
        assertEquals(2, camera.getIntent().getIntExtra("choosed_type", -1));
        assertEquals(1, camera.getIntent().getIntExtra("tabfragment", -1));
        // Only the templates screen and one camera are on the stack, so the tile opened the camera
        // once.
        assertEquals(2, host.task.size());
        host.back();

        tabs.getTabAt(2).select();
        host.settle();
        for (Fragment fragment : model.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FaceSwapStyleGridFragment) {
                ((RecyclerView) fragment.getView().findViewById(R.id.rv)).findViewHolderForAdapterPosition(1).itemView.performClick();
            }
        }
        // The style grid's tiles open the camera with tab 3.
        assertEquals(3, host.settle().getIntent().getIntExtra("tabfragment", -1));
        assertEquals(2, host.task.size());
    }

    @Test
    public void theSwapPutsThePhotosFaceOnTheTemplateAndIsSaved() throws Exception {
        swap(photo("me.png", TAN, 0));
        assertSwapped(result());

        host.tap("btn_save");
        // Confirms the save dialog with its default choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_confirm).performClick();
        host.settle();
        // The save goes to DCIM/Camera, which must hold just this one file.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera").listFiles();
        assertEquals(1, saved.length);
        assertSwapped(BitmapFactory.decodeFile(saved[0].getPath()));
    }

    @Test
    public void aSaveAtASmallerSizeLeavesTheFullSizeForTheNextSave() throws Exception {
        swap(photo("me.png", TAN, 0));
        int width = result().getWidth();
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera");
        // Radio index 2 is Medium, which halves the width, and index 0 is Original; saving Medium
        // first checks it did not shrink what the next save uses.
        for (int size : new int[]{2, 0}) { // Medium (half), then Original
            host.tap("btn_save");
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((RadioGroup) dialog.findViewById(R.id.save_sizes)).getChildAt(size).performClick();
            dialog.findViewById(R.id.save_confirm).performClick();
            host.settle();
            File saved = folder.listFiles()[0];
            // E.g. a width of 600 expects 300 for Medium and 600 for Original.
            assertEquals(size == 0 ? width : Math.round(width * 0.5f), BitmapFactory.decodeFile(saved.getPath()).getWidth());
            // Deleting the file leaves the next save as the only one in the folder.
            saved.delete();
        }
    }

    @Test
    public void aPhotoWithoutAFaceGivesTheErrorAndTheTemplate() throws Exception {
        // Skin 0 draws no face, only the blue background.
        FaceSwapResultActivity screen = swap(photo("nobody.png", 0, 0));
        result();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_could_not_swap_x), ShadowToast.getTextOfLatestToast());
        // Without a swap, the smoothing slider is hidden.
        assertEquals(View.GONE, host.find("face_smooth_blur_seekbar_layout").getVisibility());
        // another cover fails too, and its loading dialog closes
        cover(screen, 1);
        result();
        assertNoLoading();
    }

    @Test
    public void anotherCoverAfterASwapKeepsTheShownPictureAndClosesItsLoading() throws Exception {
        // A face that swaps, then a change of cover, the slider and another cover, each waited
        // for.
        FaceSwapResultActivity screen = swap(photo("me.png", TAN, 0));
        result();
        cover(screen, 1);
        result();
        assertNoLoading();
        slide(0);
        result();
        cover(screen, 2);
        result();
        assertNoLoading();
    }

    @Test
    public void aFaceWithFewerPointsThanTheSwapReadsIsReported() {
        // Twenty points is fewer than the swap reads from a face.
        ArrayList<Landmark> points = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            points.add(new Landmark(100 + i, 100 + i));
        }
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // The same blank picture and points go in for both faces, and the status names the first
        // image, so the first face is checked first. The FaceSource passed in overrides nothing.
        assertEquals(FaceSwap.fsStatus.FACE_SWAP_INSUFFICIENT_LANDMARKS_IMAGE1,
                new FaceSwap(new FaceSwap.FaceSource() {}, RuntimeEnvironment.getApplication()).swapFaces(picture, picture, points, points));
    }

    @Test
    public void theSliderSmoothsTheSwapFromItsUnsmoothedResultKeepingTheEyes() throws Exception {
        swap(photo("me.png", TAN, 0));
        // The first result, before the slider is moved.
        Bitmap half = result();
        slide(0);
        Bitmap none = result();
        slide(20);
        Bitmap full = result();
        // Unsmoothed skin keeps the photo's noise, so its grain must be more than twice that of
        // either smoothed result.
        assertTrue(grain(none, 124, 200) > 2 * grain(half, 124, 200));
        assertTrue(grain(none, 124, 200) > 2 * grain(full, 124, 200));
        // A point on the swapped face's eye whose red must stay under 60, so even full smoothing
        // leaves the eye dark.
        assertTrue(Color.red(mean(full, 112, 168)) < 60);
    }

    @Test
    public void theCameraTakesThePhotoForTheTemplate() throws Exception {
        // A camera opened for template type 3 on tab 2.
        Activity camera = host.launch(new Intent(RuntimeEnvironment.getApplication(), SimpleCameraActivity.class)
                .putExtra("choosed_type", 3).putExtra("tabfragment", 2));
        host.tap("gallery_choose_img");
        // The gallery opened from the camera keeps the tab.
        assertEquals(2, host.top().getIntent().getIntExtra("tabfragment", -1));
        host.back();
        // The flash button is hidden at first and shows after the camera is switched; tapping it
        // puts the camera's flash into torch mode.
        assertEquals(View.INVISIBLE, host.find("flash_light").getVisibility());
        host.tap("camera_frontback");
        host.tap("flash_light");
        assertEquals("torch", ((Camera) ReflectionHelpers.getField(camera, "camera")).getParameters().getFlashMode());
        // Square mode shows a cover over the top of the preview.
        host.tap("camera_square");
        assertTrue(host.find("homeCustom_cover_top_view").getHeight() > 0);

        host.tap("camera_delay_time");
        host.tap("img_camera");
        // With the delay on, the countdown starts at 3 after the shutter.
        assertEquals("3", ((TextView) host.find("camera_delay_time_text")).getText().toString());
        String shot = waitFor(ShowPicActivity.class).getIntent().getStringExtra("IMG_PATH");
        assertTrue(new File(shot).exists());
        // Refusing the shot deletes its file, and the last-photo thumbnail keeps a drawable
        // bitmap.
        host.tap("refuse");
        assertFalse(new File(shot).exists());
        assertFalse(((BitmapDrawable) ((ImageView) host.find("last_photo_img")).getDrawable()).getBitmap().isRecycled());
        host.tap("img_camera");
        // The delay stays on for the next shot.
        assertEquals("3", ((TextView) host.find("camera_delay_time_text")).getText().toString());
        waitFor(ShowPicActivity.class);
        Intent result = host.tap("confirm").getIntent();
        assertEquals(FaceSwapResultActivity.class.getName(), result.getComponent().getClassName());
        // The confirmed shot's path equals the refused one's, as it is written to the same place
        // again.
        assertEquals(shot, result.getStringExtra("IMG_PATH"));
        assertEquals(1, result.getIntExtra("img_coming_from", -1));
        assertEquals(3, result.getIntExtra("choosed_type", -1));
    }

    @Test
    public void theCustomScreenSwapsTheTwoPickedFacesComparesAndTakesAnotherFace() throws Exception {
        int skin = Color.rgb(228, 178, 145);
        // isModelSelecting is static, so it is reset to the state the screen expects first.
        FaceSwapCustomModelActivity.isModelSelecting = true; // as the app starts (another test may have left it)
        host.launch(new Intent(RuntimeEnvironment.getApplication(), FaceSwapCustomModelActivity.class));
        assertEquals("1. Select a face template", ((TextView) host.find("tip_text")).getText().toString());
        host.tap("select_img");
        // The first picked photo is the model, the second the partner, whose face sits 30 pixels
        // to the right.
        shoot(photo("model.png", skin, 0));
        assertEquals("2. Select morphing partner", ((TextView) host.find("tip_text")).getText().toString());
        host.tap("select_img");
        shoot(photo("partner.png", TAN, 30));
        waitFor(FaceSwapCustomResultActivity.class);
        // The model's face place shows the partner's tan.
        assertTrue(near(TAN, mean(result(), 128, 195)));

        touch("result_compare_btn", MotionEvent.ACTION_DOWN);
        // While compare is held, the model's own skin is shown; it is read at once, without
        // waiting.
        assertTrue(near(skin, mean(((BitmapDrawable) ((ImageView) host.find("img_result")).getDrawable()).getBitmap(), 128, 195)));
        touch("result_compare_btn", MotionEvent.ACTION_UP);
        assertTrue(near(TAN, mean(result(), 128, 195)));

        int other = Color.rgb(170, 115, 90);
        // The custom button opens the face picker, where the second tap picks a new face from the
        // camera's gallery.
        host.tap("custom_img");
        assertTrue(host.top() instanceof AddingCustomFaceActivity);
        host.tap("custom_img");
        pickInCamera(photo("other.png", other, -20));
        assertTrue(host.top() instanceof FaceSwapCustomResultActivity);
        // The newly picked face replaces the partner in the result.
        assertTrue(near(other, mean(result(), 128, 195)));

        // a model of twice the size from the gallery: the face is found again in the rescaled photo
        String big = photo("big.png", skin, 0);
        // Rewrites the model photo at 600x800 in place.
        Bitmap twice = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(big), 600, 800, true);
        try (FileOutputStream out = new FileOutputStream(big)) {
            twice.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.tap("custom_img");
        // model_img picks a new model instead of a new face.
        host.tap("model_img");
        pickInCamera(big);
        assertTrue(host.top() instanceof FaceSwapCustomResultActivity);
        // The other face still lands on the face found in the doubled model.
        assertTrue(near(other, mean(result(), 128, 195)));

        // a picked face photo that does not decode: the model stands in for it
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        // An empty file cannot be decoded as an image.
        new FileOutputStream(broken).close();
        host.tap("custom_img");
        // Points the face picker's saved choice at the empty file before going back to the result.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("custom_image_path", broken.getPath()).apply();
        host.back();
        assertTrue(host.top() instanceof FaceSwapCustomResultActivity);
        // With no usable face, the result shows the model's own skin.
        assertTrue(near(skin, mean(result(), 128, 195)));
    }

    @Test
    public void aModelPhotoWithoutAFaceGivesTheError() throws Exception {
        // The model has no face; the custom photo has one.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), FaceSwapCustomResultActivity.class)
                .putExtra("model_path", photo("nobody.png", 0, 0)).putExtra("custom_path", photo("me.png", TAN, 0)));
        result();
        // The loading overlay closes and the error toast shows.
        assertEquals(View.GONE, host.find("animation_shadow_rl").getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_could_not_swap_x), ShadowToast.getTextOfLatestToast());
    }
}
