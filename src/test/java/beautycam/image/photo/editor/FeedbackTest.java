/*
 * Drives the feedback screen end to end on Robolectric, with each test run against a local
 * FeedbackServer started before it and stopped after it. Tests reach the screen through open(),
 * which goes from the splash screen to the camera and then fires the broadcast that enters
 * feedback. shown() and message() then read the history straight from the list's adapter. Sent
 * messages are checked as JSON bodies in the order the server recorded them, and drafts are
 * checked in the screen's "cache" preferences. The last test reaches the same screen from the
 * about settings instead.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceScreen;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import beautycam.host.FeedbackServer;

import com.ss.camera.MainActivity;
import com.ss.camera.SplashActivity;
import com.ss.camera.feedback.CameraFeedBackMoreActivity;
import com.ss.camera.settings.AboutSettingsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The feedback screen: write, attach a picture, send, keep the history, read the replies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {
    /**
     * Each test gets a fresh host; the first test also builds a second one inside itself to open
     * the screen anew.
     */
    private final AppHost host = new AppHost();
    private FeedbackServer server;

    @Before
    public void startServer() throws Exception {
        server = FeedbackServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // Removed after each stop so the next test starts with no feedback.host value left over.
        System.clearProperty("feedback.host");
    }

    /** From the start to the camera, then the rating dialog's feedback choice. */
    private static Activity open(AppHost host) {
        host.launch(SplashActivity.class);
        // The privacy screen is tapped through only when the splash did not lead straight to the
        // camera, as when an earlier host in the same test has already accepted it.
        if (!(host.top() instanceof MainActivity)) {
            host.tap("privacy_start");
        }
        return host.broadcast("enter_feedback");
    }

    /**
     * Builds a fresh row view from the adapter with no view to recycle, so the text read is the
     * adapter's data for that position whether or not the row is laid out on screen.
     */
    private static TextView message(AppHost host, int position) {
        ListView list = (ListView) host.find("feedback_lv_message");
        return list.getAdapter().getView(position, null, list).findViewById(R.id.tv_item_message);
    }

    private static List<String> shown(AppHost host) {
        List<String> texts = new ArrayList<>();
        int count = ((ListView) host.find("feedback_lv_message")).getAdapter().getCount();
        // Texts come back in adapter order, so the list assertions below also check order; an
        // empty history gives an empty list.
        for (int i = 0; i < count; i++) {
            texts.add(message(host, i).getText().toString());
        }
        return texts;
    }

    /**
     * The private preferences file named "cache", where the screen keeps an unsent draft under
     * "content_cache".
     */
    private static SharedPreferences cache(Activity screen) {
        return screen.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    @Test
    public void aMessageWithAPictureReachesTheServerAndStaysInTheHistory() throws Exception {
        assertTrue(open(host) instanceof CameraFeedBackMoreActivity);
        // The send button stays unclickable until the message box has text.
        assertFalse(host.find("feedback_btn_submit").isClickable());
        host.type("feedback_et_message", "The flash stays on");
        assertTrue(host.find("feedback_btn_submit").isClickable());
        host.type("feedback_et_address", "me@example.com");
        host.tap("feedback_rl_addimage");
        // The last intent that left the app must be a pick request, so the picture comes from
        // another app rather than from the screen itself.
        assertEquals(Intent.ACTION_PICK, host.outside.get(host.outside.size() - 1).getAction());
        host.pick(AppHost.CAMERA_IMAGE);
        assertEquals("camera-input.png", ((TextView) host.find("feedback_tv_image_name")).getText().toString());
        host.tap("feedback_btn_submit");

        // Posts are indexed in arrival order, so index 0 is the first send.
        JSONObject posted = new JSONObject(server.posts.get(0));
        assertEquals("The flash stays on", posted.getString("content"));
        assertEquals("me@example.com", posted.getString("email"));
        assertEquals("camera-input.png", posted.getString("screenshot"));
        assertEquals(Build.MODEL, posted.getString("phone_model"));
        // The image arrives Base64-encoded; decoding it back and comparing its width and height
        // with the source file shows the picture was sent at its original size.
        byte[] jpeg = Base64.decode(posted.getString("image"), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Bitmap input = BitmapFactory.decodeFile(AppHost.CAMERA_IMAGE);
        assertArrayEquals(new int[]{input.getWidth(), input.getHeight()}, new int[]{sent.getWidth(), sent.getHeight()});
        // After sending, the message joins the history and the input box is emptied.
        assertEquals(Collections.singletonList("The flash stays on"), shown(host));
        assertEquals("", ((TextView) host.find("feedback_et_message")).getText().toString());
        // the next message goes without the picture
        host.type("feedback_et_message", "And the timer too");
        // The second send reuses the same screen with no new pick.
        host.tap("feedback_btn_submit");
        JSONObject next = new JSONObject(server.posts.get(1));
        assertEquals("And the timer too", next.getString("content"));
        // Both image keys are absent, so the picked picture is cleared once it has been sent.
        assertFalse(next.has("image"));
        assertFalse(next.has("screenshot"));

        host.back();
        // A second host opens the screen again from scratch; the history it shows comes from what
        // the first visit stored, newest first.
        AppHost again = new AppHost();
        open(again);
        assertEquals(Arrays.asList("And the timer too", "The flash stays on"), shown(again));
    }

    /** A gallery that answers with no row, a bare file name or no path. */
    public static class UnnamedGallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds a cursor with the requested columns: the path "/none" gives no row, "/bare"
            // gives one row holding only a file name, and any other path gives one row holding
            // null. Each row has a single value, so the caller must ask for exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.getPath().equals("/none")) {
                cursor.addRow(new Object[]{uri.getPath().equals("/bare") ? "picked.jpg" : null});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPictureTheGalleryCannotNameLeavesTheScreenWorking() throws Exception {
        // Registers the gallery under the authority "unnamed.gallery", so content URIs with that
        // authority resolve to it.
        Robolectric.setupContentProvider(UnnamedGallery.class, "unnamed.gallery");
        Activity screen = open(host);
        // Four answers in turn: no row, a bare name, a null path, and an authority with no
        // provider at all.
        for (String picked : new String[]{"unnamed.gallery/none", "unnamed.gallery/bare", "unnamed.gallery/null", "nothing.here/1"}) {
            host.tap("feedback_rl_addimage");
            // Delivers each pick straight to onActivityResult with request code 1 and RESULT_OK,
            // as a return from the gallery would.
            shadowOf(screen).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + picked)));
        }
        host.type("feedback_et_message", "Hello");
        host.tap("feedback_btn_submit");
        // The screen still sends after all four picks; only the text is asserted.
        assertEquals("Hello", new JSONObject(server.posts.get(0)).getString("content"));
    }

    @Test
    public void aFailedSendOrNoNetworkKeepsTheDraft() {
        Activity screen = open(host);
        host.type("feedback_et_message", "Crash on start");
        // Stopping the server makes the send fail on the network call while the device still
        // reports a connection.
        server.stop();
        host.tap("feedback_btn_submit");
        assertEquals(screen.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        // The unsent text is kept as the draft.
        assertEquals("Crash on start", cache(screen).getString("content_cache", null));

        // With no active network the screen shows a different toast, so the two failure paths are
        // told apart.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.type("feedback_et_message", "Crash on start, again");
        host.tap("feedback_btn_submit");
        assertEquals(screen.getString(R.string.feedback_fail_by_without_network), ShadowToast.getTextOfLatestToast());
        assertEquals("Crash on start, again", cache(screen).getString("content_cache", null));
        // Neither failed send enters the history.
        assertEquals(Collections.emptyList(), shown(host));
    }

    @Test
    public void aReplyShowsAsNewOnceThenAsRead() throws Exception {
        // Queued before the screen opens, so the reply arrives with the first load.
        server.reply("Fixed in the next version");
        Activity screen = open(host);
        assertEquals(Collections.singletonList("Fixed in the next version"), shown(host));
        int fresh = screen.getResources().getColor(R.color.feedback_server_new_message);
        // A reply not seen before gets the new-message colour.
        assertEquals(fresh, message(host, 0).getCurrentTextColor());

        host.back();
        // Reopens on the same host; the camera is still open, so only the broadcast is needed.
        host.broadcast("enter_feedback");
        assertEquals(Collections.singletonList("Fixed in the next version"), shown(host));
        int read = screen.getResources().getColor(R.color.feedback_server_message);
        // Seen once, the same reply now shows in the read colour.
        assertEquals(read, message(host, 0).getCurrentTextColor());
    }

    @Test
    public void theAboutScreenOpensFeedback() {
        host.launch(SplashActivity.class);
        MainActivity camera = (MainActivity) host.tap("privacy_start");
        AboutSettingsFragment about = new AboutSettingsFragment();
        // The fragment is added by hand into the camera's prefs container, and settle lets the
        // commit run.
        camera.getFragmentManager().beginTransaction().add(R.id.prefs_container, about).commit();
        host.settle();
        PreferenceScreen screen = about.getPreferenceScreen();
        ListView list = about.getView().findViewById(android.R.id.list);
        // Finds the feedback entry's position in the root adapter and clicks the list child at
        // that same index, which matches only while the list is unscrolled.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == about.findPreference("preference_about_feedback")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // settle hands back the activity now in front.
        assertTrue(host.settle() instanceof CameraFeedBackMoreActivity);
    }
}
