/*
 * Opens the face-swap image picker the way the face-swap camera does: from a starter screen, with
 * the type and tab extras, over photos written with PickerTest.photo. The tests then check what
 * the user sees and where a pick goes. One test previews an image, reads its detail dialog and
 * sends it on to the result screen. The other narrows the grid to one folder and stores the pick
 * for a custom model in the preferences.
 */
package beautycam.image.photo.editor;

import static beautycam.image.photo.editor.PickerTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alex.faceswap.EditImageSelectActivity;
import com.alex.faceswap.FaceSwapCustomModelActivity;
import com.alex.faceswap.FaceSwapResultActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The face-swap picker, opened as the face-swap camera's gallery button opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditImageSelectTest {
    private final AppHost host = new AppHost();

    private Activity open() {
        // The storage permission is granted before launch so the picker can list the photos.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Activity starter = host.launch(PickerTest.Starter.class);
        starter.startActivity(new Intent(starter, EditImageSelectActivity.class)
                .putExtra("choosed_type", 3).putExtra("tabfragment", 2));
        // settle returns the activity now on top, which is the picker.
        return host.settle();
    }

    /**
     * The view holder exists only for a position that has been laid out; settle then lets the
     * click's work finish.
     */
    private void tapItem(String id, int position) {
        ((RecyclerView) host.find(id)).findViewHolderForAdapterPosition(position).itemView.performClick();
        host.settle();
    }

    private static Intent started(Class<?> screen) {
        Intent intent;
        // Pulls started intents off the queue until one names the screen. Any intents before it
        // are consumed, and an empty queue ends in the AssertionError.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        throw new AssertionError(screen + " was not started");
    }

    @Test
    public void thePreviewedImageShowsItsDetailsAndGoesToTheFaceSwap() throws Exception {
        String old = photo("DCIM/Camera", "old.jpg", 1_600_000_000L);
        photo("DCIM/Camera", "new.jpg", 1_700_000_000L);
        open();
        // Position 1 holds old.jpg, so the grid lists the newer photo first.
        tapItem("rv_image", 1);
        assertEquals(View.VISIBLE, host.find("image_layout").getVisibility());

        host.tap("image_detail");
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Name : old", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Path : " + old, ((TextView) detail.findViewById(R.id.path)).getText().toString());
        assertEquals("Width : 8", ((TextView) detail.findViewById(R.id.width)).getText().toString());
        detail.findViewById(R.id.ok).performClick();

        host.tap("image_select");
        Intent result = started(FaceSwapResultActivity.class);
        assertEquals(Arrays.asList(old), result.getStringArrayListExtra("select_result"));
        // The default of 0 differs from each expected value, so a missing extra fails.
        assertEquals(2, result.getIntExtra("img_coming_from", 0));
        assertEquals(3, result.getIntExtra("choosed_type", 0));
        assertEquals(2, result.getIntExtra("tabfragment", 0));
    }

    @Test
    public void aFolderChoiceNarrowsTheGridAndTheCustomModelPickIsStored() throws Exception {
        photo("DCIM/Camera", "a.jpg", 1_600_000_000L);
        String other = photo("Pictures/Other", "b.jpg", 1_500_000_000L);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_select_image_from_custom", true).apply();
        // A static flag, set before the picker opens so that it is already in place when the
        // picker starts.
        FaceSwapCustomModelActivity.isModelSelecting = true;
        Activity picker = open();
        assertEquals(2, ((RecyclerView) host.find("rv_image")).getAdapter().getItemCount());
        host.tap("btn_folder");
        // The folder list's entry at position 2 is the Other folder, as the name check below
        // confirms.
        tapItem("rv_folder", 2);
        assertEquals("Other", ((TextView) host.find("tv_folder_name")).getText().toString());
        assertEquals(1, ((RecyclerView) host.find("rv_image")).getAdapter().getItemCount());

        tapItem("rv_image", 0);
        host.tap("image_select");
        // In custom mode the pick is saved to the preferences, the custom flag is cleared and the
        // picker closes.
        assertTrue(picker.isFinishing());
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(picker);
        assertEquals(other, prefs.getString("model_image_path", null));
        assertFalse(prefs.getBoolean("is_select_image_from_custom", true));
    }
}
