/*
 * Exercises the share screen a tool ends on, opened with the path of a small red JPEG that each
 * test first writes into DCIM/Camera. Tests tap its views by id through AppHost, waiting past the
 * screen's double-tap guard. They then check the intents recorded in host.outside, toasts, local
 * broadcasts and which activity is on top. Installed apps are simulated by adding packages, and
 * launcher activities, to Robolectric's package manager. Shared pictures are traced back to a file
 * path by querying the content URI the share intent carries.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.base.common.ShareActivity;
import com.base.common.imageanim.PicViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The share screen a tool ends on, with the picture it saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreenTest {
    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    private File picture;

    @Before
    public void savePicture() throws Exception {
        // the rate dialog is covered in RateDialogTest
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_first_save", false).apply();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        folder.mkdirs();
        picture = new File(folder, "IMG_20240101_120000.jpg");
        // A solid red bitmap gives the saved JPEG real content to decode and display.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Adds a package to the shadow package manager so the app sees it as installed; it has no
     * launcher activity unless one is added separately.
     */
    static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private Activity open(String path) {
        return host.launch(new Intent(app, ShareActivity.class).putExtra("extra_output", path));
    }

    /** Taps as a user does, no sooner than the screen's 500 ms guard against double taps lets. */
    private Activity tap(String id) throws InterruptedException {
        // 550 ms clears the 500 ms guard with 50 ms to spare; it is a real sleep, so each tap
        // costs that much time.
        Thread.sleep(550);
        return host.tap(id);
    }

    private Intent lastOutside() {
        return host.outside.get(host.outside.size() - 1);
    }

    private String sharedPath(Intent chooser) {
        // Unwraps the chooser: its EXTRA_INTENT is the send intent, whose EXTRA_STREAM is the
        // content URI of the shared picture.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The _data column of that URI's row holds the file path, and try-with-resources closes
        // the cursor.
        try (Cursor row = app.getContentResolver().query(stream, new String[]{"_data"}, null, null, null)) {
            // A URI that matches no row fails here instead of yielding a wrong path.
            assertTrue(row.moveToFirst());
            return row.getString(0);
        }
    }

    @Test
    public void theSavedPictureShows() {
        open(picture.getPath());
        // A drawable on the image view shows the file was decoded and set.
        assertNotNull(((ImageView) host.find("profile_image")).getDrawable());
    }

    @Test
    public void eachShareButtonSendsToItsAppOrSaysItIsNotInstalled() throws Exception {
        install(app, "com.instagram.android");
        install(app, "com.whatsapp");
        open(picture.getPath());
        // Pairs each button id with the package its send intent must target; null marks an app
        // that is not installed.
        String[][] buttons = {{"instagram", "com.instagram.android"}, {"twitter", null},
                {"whatsapp", "com.whatsapp"}, {"facebook", null}};
        for (String[] button : buttons) {
            // Taken before the tap, so a button that sends nothing leaves the size unchanged.
            int sent = host.outside.size();
            // Reset for each button, so the toast read belongs to this tap.
            ShadowToast.reset();
            tap(button[0]);
            if (button[1] == null) {
                assertEquals(sent, host.outside.size());
                // For a missing app no intent goes out, and a toast with this fixed text appears
                // instead.
                assertEquals("\u60a8\u5c1a\u672a\u5b89\u88c5\u6b64\u5e94\u7528", ShadowToast.getTextOfLatestToast());
            } else {
                Intent send = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(button[1], send.getPackage());
                // The shared stream resolves back to the file the screen was opened with.
                assertEquals(picture.getPath(), sharedPath(lastOutside()));
            }
        }
    }

    @Test
    public void moreSharesThroughTheChooserAndAMissingPictureIsAnError() throws Exception {
        open(picture.getPath());
        tap("more_share");
        assertEquals(Intent.ACTION_CHOOSER, lastOutside().getAction());
        assertEquals(picture.getPath(), sharedPath(lastOutside()));

        // With the file gone, more_share sends nothing and shows the app's error string.
        picture.delete();
        int sent = host.outside.size();
        tap("more_share");
        assertEquals(sent, host.outside.size());
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesAndHomeClosesTheToolScreens() throws Exception {
        final List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("receiver_finish"));

        open(picture.getPath());
        tap("back_up");
        // back_up closes the share screen alone, leaving no activity and sending no broadcast.
        assertNull(host.top());
        assertTrue(heard.isEmpty());

        open(picture.getPath());
        tap("back_to_home");
        assertNull(host.top());
        // back_to_home also closes the screen and broadcasts receiver_finish to any screens
        // listening.
        assertEquals("receiver_finish", heard.get(0));
    }

    @Test
    public void tappingThePictureOpensItFullSize() throws Exception {
        open(picture.getPath());
        Activity view = tap("profile_image");
        assertTrue(view instanceof PicViewActivity);
        // The full-size viewer receives the file path in the image_file extra.
        assertEquals(picture.getPath(), view.getIntent().getStringExtra("image_file"));
        assertNotNull(((ImageView) host.find("pic_view_image")).getDrawable());
        // Tapping the full-size picture returns to the share screen.
        assertTrue(tap("pic_view_image") instanceof ShareActivity);
    }

    @Test
    public void theOtherAppButtonsOpenTheAppElseItsStorePage() throws Exception {
        install(app, "com.camera.mix.camera");
        ComponentName main = new ComponentName("com.camera.mix.camera", "com.camera.mix.camera.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // A launcher filter on the added activity lets the app resolve a launch intent for the
        // installed package.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        open(picture.getPath());

        tap("mix_camera");
        // The app is installed, so the button starts its launcher activity.
        assertEquals(main, lastOutside().getComponent());

        tap("s9_camera");
        // This app is not installed, so the button opens its store page through a market link.
        assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
        assertEquals("market://details?id=com.s.camera.v2", lastOutside().getDataString());
    }
}
