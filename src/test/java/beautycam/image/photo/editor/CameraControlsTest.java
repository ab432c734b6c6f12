/*
 * Drives the camera screen through a host that opens the splash screen and taps into the camera,
 * then checks each control by what reaches the camera's parameters, the saved image folder or the
 * drawn views. Helpers open the "more" menu by adapter position, find views by type, list saved
 * files by suffix, read the camera's parameters and its shadow, and build touches and key presses.
 * Most helpers end with host.settle() so the next assertion sees the screen after queued work has
 * run. Each test calls start() first, since camera is only set there.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import beautycam.host.CameraDevice;
import beautycam.host.Microphone;

import com.ss.camera.MainActivity;
import com.ss.camera.SplashActivity;
import com.ss.camera.billing.PrimeActivity;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** The camera screen's "more" menu, capture modes, pro mode, exposure, zoom, keys, audio capture and video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraControlsTest {
    // the "more" menu's items
    private static final int PRO = 1, BURST = 2, TIMER = 3, HDR = 4, AUDIO = 5, FACE = 6, GRID = 7, SOUND = 8, TOUCH = 9, LINE = 10;

    private final AppHost host = new AppHost();
    private MainActivity camera;

    /**
     * The tap on "privacy_start" returns the activity it leads to, cast to MainActivity; every
     * helper that reads camera needs this to have run.
     */
    private void start() {
        host.launch(SplashActivity.class);
        camera = (MainActivity) host.tap("privacy_start");
    }

    /** Opens the "more" menu and taps one of its items; returns the item's view. */
    private View more(int item) {
        // moreDialog exists only once the menu has opened, so the tap must come first; the first
        // RecyclerView in its window is taken as the menu. The item must be laid out, or
        // findViewHolderForAdapterPosition gives null. The view is returned so a caller can read
        // the label the click left on it.
        host.tap("more");
        RecyclerView list = (RecyclerView) find(camera.moreDialog.getWindow().getDecorView(), RecyclerView.class);
        View view = list.findViewHolderForAdapterPosition(item).itemView;
        view.performClick();
        host.settle();
        return view;
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match, or
     * null when the tree has none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Items that cycle through settings show the current one in this text, which is how tests read
     * a setting back.
     */
    private static String label(View item) {
        return ((TextView) item.findViewById(R.id.tv_fragment_left_item)).getText().toString();
    }

    /**
     * listFiles gives null when the folder is missing, which is turned into an empty array.
     * Sorting is by File order, so by name within the folder; the HDR test relies on that to tell
     * the first photo from the last.
     */
    private File[] saved(String suffix) {
        File[] files = camera.appInterface.storageHelper.getImageFolder().listFiles();
        files = files == null ? new File[0] : files;
        return Arrays.stream(files).filter(f -> f.getName().endsWith(suffix)).sorted().toArray(File[]::new);
    }

    /**
     * Reads the parameters anew on each call, so assertions see what the app last applied.
     */
    private Camera.Parameters parameters() {
        return camera.preview.cameraController.camera.getParameters();
    }

    /**
     * Shadow.extract returns the shadow Robolectric keeps for this camera object, cast here to
     * CameraDevice so its faceDetection flag can be read.
     */
    private CameraDevice device() {
        return Shadow.extract(camera.preview.cameraController.camera);
    }

    private void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A down and an up at the centre of the preview's touch area make one tap.
     */
    private void tapPreview() {
        View area = host.find("rl_not_focus");
        touch(area, MotionEvent.ACTION_DOWN, area.getWidth() / 2f, area.getHeight() / 2f);
        touch(area, MotionEvent.ACTION_UP, area.getWidth() / 2f, area.getHeight() / 2f);
        host.settle();
    }

    private void key(int keyCode) {
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        host.settle();
    }

    /**
     * apply() writes to the in-memory preferences at once, so the next key press already sees the
     * new value.
     */
    private void setPreference(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).apply();
    }

    @Test
    public void aBurstOfThreeLeavesThreePhotos() {
        start();
        // The burst item cycles through its settings; two taps land on burst_3x, which the app
        // stores as "3".
        more(BURST);
        View item = more(BURST);
        assertEquals(camera.getString(R.string.burst_3x), label(item));
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(camera).getString("preference_burst_mode", ""));
        host.tap("take_photo");
        // One shutter tap must leave three separate JPEGs.
        assertEquals(3, saved(".jpg").length);
    }

    @Test
    public void aThreeSecondTimerShootsAfterThreeSeconds() {
        start();
        assertEquals(camera.getString(R.string.timer_3s), label(more(TIMER)));
        host.find("take_photo").performClick();
        // At 2900 ms nothing is saved yet; 100 ms more reaches the 3000 ms of the timer and gives
        // one photo.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(0, saved(".jpg").length);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        host.settle();
        assertEquals(1, saved(".jpg").length);
    }

    @Test
    public void theGridAndTheLevelLineDrawOverThePreview() {
        start();
        more(GRID);
        // As with burst, the second tap on the grid item reaches grid_3x3.
        assertEquals(camera.getString(R.string.grid_3x3), label(more(GRID)));
        more(LINE);
        // Child 1 of the preview is the overlay the grid and the line are drawn on; drawing it
        // into a blank bitmap isolates them from the camera image.
        View overlay = ((ViewGroup) host.find("preview")).getChildAt(1);
        Bitmap drawn = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(drawn));
        int w = drawn.getWidth();
        int h = drawn.getHeight();
        // the thirds, and the level line across the middle
        assertEquals(Color.WHITE, drawn.getPixel(w / 3, h / 6));
        // (w/3, h/6) lies on the left vertical third and (w/6, 2h/3) on the lower horizontal
        // third; (2w/5, h/2) is off both grids but on the level line.
        assertEquals(Color.WHITE, drawn.getPixel(w / 6, 2 * h / 3));
        assertEquals(Color.WHITE, drawn.getPixel(2 * w / 5, h / 2));
        assertEquals(0, Color.alpha(drawn.getPixel(w / 2, h / 6)));
        // A transparent pixel at (w/8, h/2) means the level line must stop short of the left
        // eighth while still reaching 2w/5.
        assertEquals(0, Color.alpha(drawn.getPixel(w / 8, h / 2)));
    }

    @Test
    public void aTapFocusesThereAndWithTouchToShootTakesAPhoto() {
        start();
        tapPreview();
        assertNotNull(parameters().getFocusAreas());
        assertEquals(View.VISIBLE, host.find("exposure_seekbar").getVisibility());
        // A plain tap only focuses and shows the exposure bar; no photo is saved.
        assertEquals(0, saved(".jpg").length);
        more(TOUCH);
        // The menu dialog would otherwise stay over the preview and take the next tap.
        camera.moreDialog.dismiss();
        tapPreview();
        assertEquals(1, saved(".jpg").length);
    }

    @Test
    public void faceDetectionAndShutterSoundFollowTheirItems() {
        start();
        more(FACE);
        assertTrue(device().faceDetection);
        // Each tap on the face item toggles detection on the camera shadow.
        more(FACE);
        assertFalse(device().faceDetection);
        more(SOUND);
        host.tap("take_photo");
        assertTrue(shadowOf(camera.preview.cameraController.camera).isShutterSoundEnabled());
    }

    @Test
    public void aPhotoInHdrModeIsToneMapped() throws Exception {
        start();
        // A first photo in normal mode, kept for comparison with the HDR one.
        host.tap("take_photo");
        more(HDR);
        assertEquals("preference_photo_mode_hdr", PreferenceManager.getDefaultSharedPreferences(camera).getString("preference_photo_mode", ""));
        assertEquals(camera.getString(R.string.camera2_hdr_tip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, host.find("rl_camera2_hdr_mode").getVisibility());
        host.tap("take_photo");
        // tone-mapping takes the saver a while
        for (int i = 0; i < 200 && camera.appInterface.isSaving(); i++) {
            Thread.sleep(50);
        }
        host.settle();
        File[] photos = saved(".jpg");
        assertEquals(2, photos.length);
        // With files sorted by name, index 0 is taken as the normal photo and the last as the HDR
        // one.
        Bitmap normal = BitmapFactory.decodeFile(photos[0].getPath());
        Bitmap hdr = BitmapFactory.decodeFile(photos[photos.length - 1].getPath());
        // the green quarter (bottom right once upright) is lifted towards white
        int before = Color.green(normal.getPixel(3 * normal.getWidth() / 4, 3 * normal.getHeight() / 4));
        int after = Color.green(hdr.getPixel(3 * hdr.getWidth() / 4, 3 * hdr.getHeight() / 4));
        // Green at that point must rise by more than 20, so 100 going to 121 passes and 100 to 120
        // fails.
        assertTrue(before + " -> " + after, after > before + 20);
    }

    @Test
    public void aProModeChoiceSetsTheCameraIsRememberedAndLeavingRestoresAuto() {
        start();
        more(PRO);
        assertEquals(View.VISIBLE, host.find("rv_camera2_pro").getVisibility());
        ((RecyclerView) host.find("rv_camera2_pro")).findViewHolderForAdapterPosition(1).itemView.performClick();
        host.settle();
        RecyclerView isos = (RecyclerView) host.find("rv_iso");
        assertEquals(View.VISIBLE, isos.getVisibility());
        assertEquals(5, isos.getAdapter().getItemCount());
        // Of the five ISO choices, position 3 must set "400".
        isos.findViewHolderForAdapterPosition(3).itemView.performClick();
        host.settle();
        assertEquals("400", parameters().get("iso"));
        // Leaving pro mode resets ISO to auto, and entering it again restores the remembered 400.
        more(PRO);
        assertEquals("auto", parameters().get("iso"));
        more(PRO);
        assertEquals("400", parameters().get("iso"));
    }

    @Test
    public void theExposureBarSetsTheExposureAndTheLockHoldsIt() {
        start();
        tapPreview();
        SeekBar bar = (SeekBar) host.find("exposure_seekbar");
        // With a maximum of 8, progress 6 read back as +2 means the bar's midpoint, progress 4, is
        // compensation 0.
        assertEquals(8, bar.getMax());
        bar.setProgress(6);
        assertEquals(2, parameters().getExposureCompensation());
        host.tap("ib_exp_lock");
        assertTrue(parameters().getAutoExposureLock());
        // Locking also hides the bar.
        assertFalse(bar.isShown());
        host.tap("ib_exp_lock");
        assertFalse(parameters().getAutoExposureLock());
    }

    @Test
    public void aPinchZoomsAndTheZoomBarFollows() {
        start();
        View area = host.find("rl_not_focus");
        float x = area.getWidth() / 2f;
        float y = area.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger needs its own pointer id; the first keeps the default 0.
        fingers[1].id = 1;
        area.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y - 40, 0));
        // Step 0 puts the second finger down 80 px below the first; each step then moves both 20
        // px apart, so their distance grows from 80 to 280 px.
        for (int step = 0; step <= 5; step++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = at[1].x = x;
            at[0].y = y - 40 - 20 * step;
            at[1].y = y + 40 + 20 * step;
            // A pointer-down action carries the index of the finger going down in its upper bits.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            area.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * step, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        host.settle();
        int zoom = parameters().getZoom();
        assertTrue(zoom > 0);
        // The zoom bar's progress is expected to be the same zoom index the camera reports.
        assertEquals(zoom, ((SeekBar) host.find("zoom_seekbar")).getProgress());
    }

    @Test
    public void volumeKeysTakeAPhotoZoomOrChangeTheExposureAsSet() {
        start();
        // With the default setting, volume down takes a photo.
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, saved(".jpg").length);
        setPreference("preference_volume_keys", "volume_zoom");
        key(KeyEvent.KEYCODE_VOLUME_UP);
        // One press steps zoom or exposure by one from 0.
        assertEquals(1, parameters().getZoom());
        setPreference("preference_volume_keys", "volume_exposure");
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, parameters().getExposureCompensation());
    }

    @Test
    public void withAudioControlOnALoudSoundTakesAPhoto() throws Exception {
        start();
        more(AUDIO);
        assertEquals(View.VISIBLE, host.find("audio_control").getVisibility());
        // A quiet, a loud and a quiet level; the loud one in between must lead to exactly one
        // photo.
        Microphone.hear(300);
        Microphone.hear(6000);
        Microphone.hear(300);
        host.settle();
        assertEquals(1, saved(".jpg").length);
    }

    @Test
    public void aRecordedVideoLeavesAnAnnouncedMp4() throws Exception {
        start();
        // In video mode the shutter button starts and stops recording.
        host.tap("switch_video");
        host.tap("take_photo");
        assertTrue(camera.preview.isVideoRecording());
        assertEquals(View.VISIBLE, host.find("pause_video").getVisibility());
        // the recording time runs on the device's clock
        int started = videoSeconds();
        // Real time has to pass as well as looper time before the shown time changes.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(videoSeconds() > started);
        host.tap("pause_video");
        assertTrue(camera.preview.isVideoRecordingPaused());
        int paused = videoSeconds();
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // While paused the shown time must not move.
        assertEquals(paused, videoSeconds());
        host.tap("pause_video");
        assertFalse(camera.preview.isVideoRecordingPaused());
        host.tap("take_photo");
        assertFalse(camera.preview.isVideoRecording());
        File[] videos = saved(".mp4");
        assertEquals(1, videos.length);
        // a real film, in the full screen ratio the video mode starts in
        Picture frame = FrameGrab.getFrameFromFile(videos[0], 0);
        // A 16:9 frame holds 16 × height = 9 × width, e.g. 1920 × 1080 gives 17280 on both sides.
        assertEquals(16 * frame.getHeight(), 9 * frame.getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(videos[0].getPath()));
        // Switching back must leave the camera taking photos again.
        host.tap("switch_video");
        host.tap("take_photo");
        assertEquals(1, saved(".jpg").length);
    }

    @Test
    public void theOverlayTimerShowsTheCoverOnceItsDelayHasPassed() throws Exception {
        start();
        setPreference("preference_immersive_mode", "immersive_mode_gui");
        // Marks the activity active and starts the overlay timer directly with a delay of 4.
        camera.active = true;
        camera.scheduleTimer(4);
        // the timer looks at 3 s, too soon, and again at 6 s
        Thread.sleep(6500);
        host.settle();
        // Full opacity, with no tolerance, means the cover is showing.
        assertEquals(1f, host.find("hide_container").getAlpha(), 0f);
    }

    /** The running time shown, "mm:ss", in seconds. */
    private int videoSeconds() {
        // "02:05" splits into 2 and 5 and gives 2 × 60 + 5 = 125.
        String[] time = ((TextView) host.find("video_time")).getText().toString().split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    @Test
    public void aPipPrimeBroadcastOpensThePrimeScreen() {
        start();
        // The intent is limited to the app's own package; settle() returns the activity now on
        // top.
        camera.sendBroadcast(new Intent("pip_prime").setPackage(camera.getPackageName()));
        assertTrue(host.settle() instanceof PrimeActivity);
    }
}
