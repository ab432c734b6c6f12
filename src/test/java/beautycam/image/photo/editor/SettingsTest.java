/*
 * Walks the camera app's settings as a user would: the splash screen's privacy start, the settings
 * list, then each sub-screen, after which it checks the stored preferences and what the camera
 * screen does with them. Helpers find the settings fragment whose view sits on top of
 * prefs_container and tap preference rows and list-dialog items by their visible text. Another
 * helper searches view trees by class. pick and choose settle the host after each click, so
 * assertions see the state once queued work has run. Later steps reopen the more menu, take photos
 * or films, and count the files in the save folder.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import beautycam.host.ExternalStorageDocuments;
import beautycam.host.Microphone;

import com.ss.camera.MainActivity;
import com.ss.camera.SplashActivity;
import com.ss.camera.settings.AboutSettingsFragment;
import com.ss.camera.settings.CameraSettingsFragment;
import com.ss.camera.settings.GuiSettingsFragment;
import com.ss.camera.settings.PhotoSettingsFragment;
import com.ss.camera.settings.SaveSettingsFragment;
import com.ss.camera.settings.SettingsFragment;
import com.ss.camera.settings.VideoSettingsFragment;

import java.io.File;
import java.util.Arrays;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The settings screens, opened from the camera screen as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppHost host = new AppHost();
    /**
     * Set by start(), and every helper reads through it, so start must run first in each test.
     */
    private MainActivity camera;

    private void start() {
        host.launch(SplashActivity.class);
        // Tapping privacy_start leaves the splash screen and returns the camera activity that
        // opens next.
        camera = (MainActivity) host.tap("privacy_start");
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(camera);
    }

    private String title() {
        // Shows Settings for the list, or the entry's name when a sub-screen is in front.
        return ((TextView) host.find("title")).getText().toString();
    }

    private Fragment shown() {
        ViewGroup container = (ViewGroup) host.find("prefs_container");
        // An empty container means no settings screen is open.
        if (container.getChildCount() == 0) {
            return null;
        }
        // The last child was added last, so it is the screen drawn on top.
        View top = container.getChildAt(container.getChildCount() - 1);
        // Matches by view identity against the top child, so a tagged fragment that is gone, or
        // sits behind another, is skipped.
        for (String tag : new String[]{"PREFERENCE_FRAGMENT", "PREFERENCE_FRAGMENT_CAMERA", "PREFERENCE_FRAGMENT_GUI",
                "PREFERENCE_FRAGMENT_PHOTO", "PREFERENCE_FRAGMENT_VIDEO", "PREFERENCE_FRAGMENT_SAVE", "PREFERENCE_FRAGMENT_ABOUT"}) {
            Fragment fragment = camera.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.getView() == top) {
                return fragment;
            }
        }
        // A top view owned by none of these tags also reads as no settings screen.
        return null;
    }

    /** Taps the row with that title in the settings screen in front. */
    private void pick(String title) {
        // shown() must not be null here, so pick only works while a settings screen is open.
        ListView list = shown().getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only selectable rows qualify, which skips category headers with the same title; rows
            // are matched by their title text.
            if (item instanceof Preference && ((Preference) item).isSelectable() && title.equals(String.valueOf(((Preference) item).getTitle()))) {
                // A fresh row view from the adapter stands in for the on-screen one, so rows
                // scrolled out of sight can still be clicked.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                host.settle();
                return;
            }
        }
        // The failure names the title, so a renamed or removed row shows up directly.
        throw new AssertionError("no row " + title);
    }

    /** Taps the row with that text in a list dialog. */
    private void choose(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared through String.valueOf, so CharSequence labels match plain
            // strings.
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                host.settle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private File[] photos(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for a missing folder, which counts here as zero files.
        return files == null ? new File[0] : files;
    }

    @Test
    public void settingsOpenFromTheMoreMenuAndBackReturnsToTheCamera() {
        start();
        openFromTheMoreMenu();
        assertTrue(shown() instanceof SettingsFragment);
        assertEquals(View.VISIBLE, host.find("title_bar").getVisibility());
        assertEquals("Settings", title());

        pick("Camera");
        // Back from a sub-screen lands on the list, not on the camera.
        host.back();
        assertTrue(shown() instanceof SettingsFragment);
        assertEquals("Settings", title());
        host.back();
        assertNull(shown());
        // Closing the last settings screen hides the title bar again.
        assertEquals(View.GONE, host.find("title_bar").getVisibility());
        assertEquals(camera, host.top());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void eachEntryOpensItsScreenAndTheTitleBarBackReturnsToTheList() {
        start();
        host.tap("settings");
        Object[][] entries = {{"Camera", CameraSettingsFragment.class}, {"Photo", PhotoSettingsFragment.class},
                {"Video", VideoSettingsFragment.class}, {"Interface", GuiSettingsFragment.class},
                {"Save location", SaveSettingsFragment.class}, {"About", AboutSettingsFragment.class}};
        for (Object[] entry : entries) {
            pick((String) entry[0]);
            assertEquals(entry[1], shown().getClass());
            assertEquals(entry[0], title());
            if (entry[0].equals("Video")) {
                // the camera's video sizes are handed in
                assertArrayEquals(camera.preview.videoQualityHandler.supportedQualities.toArray(),
                        shown().getArguments().getStringArray("video_quality"));
            }
            if (entry[0].equals("About")) {
                // The about screen is read as text through host.describe, so the app name and
                // version need only appear somewhere on it.
                String screen = host.describe();
                assertTrue(screen.contains(camera.getString(R.string.app_name)));
                assertTrue(screen.contains(BuildConfig.VERSION_NAME));
            }
            // The title bar's back button, not the system back, returns to the list each time.
            host.tap("back");
            assertTrue(shown() instanceof SettingsFragment);
            assertEquals("Settings", title());
        }
        host.tap("back");
        assertNull(shown());
    }

    @Test
    public void timerGridAndShutterSoundSetHereShowInTheMoreMenu() {
        start();
        openFromTheMoreMenu();
        pick("Camera");
        pick("Timer");
        // The chosen label 5 seconds is stored as the value 5.
        choose(ShadowAlertDialog.getLatestAlertDialog().getListView(), "5 seconds");
        pick("Grid");
        choose(ShadowAlertDialog.getLatestAlertDialog().getListView(), "3 x 3");
        // One tap flips the shutter-sound switch, and the assertions expect it on afterwards.
        pick("Shutter sound");
        assertEquals("5", prefs().getString("preference_timer", ""));
        assertEquals("preference_grid_3x3", prefs().getString("preference_grid", ""));
        assertTrue(prefs().getBoolean("preference_shutter_sound", false));
        // One back returns to the settings list, and the second closes settings to show the
        // camera.
        host.back();
        host.back();

        RecyclerView menu = moreMenu();
        // Positions 3, 7 and 8 of the more menu hold the timer, grid and shutter-sound labels; the
        // shutter row is checked by its text colour.
        assertEquals(camera.getString(R.string.timer_5s), label(menu, 3).getText().toString());
        assertEquals(camera.getString(R.string.grid_3x3), label(menu, 7).getText().toString());
        assertEquals(camera.getResources().getColor(R.color.camera_left_text_color), label(menu, 8).getCurrentTextColor());
    }

    @Test
    public void voiceChosenForTheAudioControlTakesAPhotoOnCheese() {
        start();
        host.tap("settings");
        pick("Camera");
        pick("Audio control");
        choose(ShadowAlertDialog.getLatestAlertDialog().getListView(), "Take a photo when you say cheese");
        assertEquals("voice", prefs().getString("preference_audio_control", ""));
        host.back();
        host.back();
        // Read before any photo is taken, so the counts below measure the folder the camera saves
        // into.
        File folder = camera.appInterface.storageHelper.getImageFolder();
        // audio_control is tapped again before each phrase; a phrase without cheese takes no
        // photo.
        host.tap("audio_control");
        Microphone.say("hello");
        host.settle();
        assertEquals(0, photos(folder).length);
        host.tap("audio_control");
        // A phrase containing cheese takes exactly one photo.
        Microphone.say("say cheese");
        host.settle();
        assertEquals(1, photos(folder).length);
    }

    @Test
    public void stabilisationAndForce4kSetHereShapeTheNextFilm() throws Exception {
        // the usual phone's camera stabilises video, and its memory allows 4K
        start();
        File folder = camera.appInterface.storageHelper.getImageFolder();
        // In video mode, each pair of take_photo taps starts a film and then stops it.
        host.tap("switch_video");
        // With Force 4K on in the first pass, films are 3840 x 2160; after the second pass turns
        // it off, they are 1280 x 720.
        int[][] sizes = {{3840, 2160}, {1280, 720}};
        for (int i = 0; i < 2; i++) {
            host.tap("settings");
            pick("Video");
            // Each pass taps both switches once, so the first pass turns them on and the second
            // turns them off.
            pick("Video stabilization");
            pick("Force 4K video");
            host.back();
            host.back();
            host.tap("take_photo");
            // Read while recording, from the camera's parameters: on in pass 0, off in pass 1.
            assertEquals(i == 0, camera.preview.cameraController.camera.getParameters().getVideoStabilization());
            host.tap("take_photo");
            File[] films = photos(folder);
            assertEquals(i + 1, films.length);
            // Sorted newest first by modification time, so films[0] is the film this pass
            // recorded.
            Arrays.sort(films, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            Picture frame = FrameGrab.getFrameFromFile(films[0], 0);
            // Frame 0's width and height give the film's recorded size.
            assertArrayEquals(sizes[i], new int[]{frame.getWidth(), frame.getHeight()});
        }
    }

    @Test
    public void aChangedSaveFolderReceivesTheNextPhoto() {
        File holiday = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Holiday");
        // mkdirs must create the folder here, so it starts out empty.
        assertTrue(holiday.mkdirs());
        start();
        host.tap("settings");
        pick("Save location");
        // The first pick opens the Save location screen, and the second taps that screen's row of
        // the same title, which opens the folder dialog.
        pick("Save location");
        AlertDialog dialog = (AlertDialog) ((DialogFragment) camera.getFragmentManager()
                .findFragmentByTag("FOLDER_FRAGMENT")).getDialog();
        // The folder list is the first ListView found in the dialog's view tree.
        ListView folders = find(dialog.getWindow().getDecorView(), ListView.class);
        // When DCIM/Camera exists, the test steps up with .. first, so that the sibling folder
        // Holiday gets listed.
        if (new File(holiday.getParentFile(), "Camera").isDirectory()) {
            choose(folders, "..");
        }
        choose(folders, "Holiday");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The history is indexed from 0, so with a size of 3 the latest entry checked below is
        // save_location_history_2.
        assertEquals(holiday.getPath(), prefs().getString("preference_save_location", ""));
        // the history keeps it as the latest folder
        assertEquals(holiday.getPath(), prefs().getString("save_location_history_"
                + (prefs().getInt("save_location_history_size", 0) - 1), ""));
        host.back();
        host.back();

        host.tap("take_photo");
        // The next photo lands in Holiday as a .jpg.
        assertEquals(1, photos(holiday).length);
        assertTrue(photos(holiday)[0].getName().endsWith(".jpg"));
    }

    @Test
    public void theStorageAccessOptionAsksForATreeAndTheNextPhotoGoesThere() {
        // Registers the test's documents provider under its authority, so the tree URI granted
        // below can be written through.
        Robolectric.setupContentProvider(ExternalStorageDocuments.class, ExternalStorageDocuments.AUTHORITY);
        File trip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Trip");
        assertTrue(trip.mkdirs());
        start();
        host.tap("settings");
        pick("Save location");

        // a cancelled picker with no folder granted before turns the option off again
        pick("Use Storage Access Framework");
        Intent picker = host.outside.get(host.outside.size() - 1);
        // Turning the option on sends an open-document-tree intent out of the app.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(camera).receiveResult(picker, Activity.RESULT_CANCELED, null);
        host.settle();
        // The default here is true, so the option must be stored as false, not merely absent.
        assertFalse(prefs().getBoolean("preference_using_saf", true));

        pick("Use Storage Access Framework");
        picker = host.outside.get(host.outside.size() - 1);
        // A tree URI for the document id primary:DCIM/Trip on that authority, in the form a folder
        // picker returns.
        Intent granted = new Intent().setData(DocumentsContract.buildTreeDocumentUri(
                ExternalStorageDocuments.AUTHORITY, "primary:DCIM/Trip"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        shadowOf(camera).receiveResult(picker, Activity.RESULT_OK, granted);
        host.settle();
        assertTrue(prefs().getBoolean("preference_using_saf", false));
        host.back();
        host.back();

        host.tap("take_photo");
        File[] saved = photos(trip);
        // Listing the files in the message shows what landed if the count is wrong.
        assertEquals(Arrays.toString(saved), 1, saved.length);
        // A non-empty file shows the picture bytes went through the granted tree.
        assertTrue(saved[0].length() > 0);
    }

    private RecyclerView moreMenu() {
        host.tap("more");
        // The more menu is a dialog, and its items are the first RecyclerView in that dialog's
        // window.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
    }

    private void openFromTheMoreMenu() {
        // Clicks the ll_item_root view inside item 0, then settles.
        moreMenu().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_item_root).performClick();
        host.settle();
    }

    private TextView label(RecyclerView menu, int position) {
        return menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_fragment_left_item);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first in child order, returning the view itself first, so the earliest
        // match wins; null when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
