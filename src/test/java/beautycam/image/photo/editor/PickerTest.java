/*
 * Tests the single and the multiple image picker by starting them for a result from Starter, which
 * records the request code, result code and path list that come back. photo writes small JPEGs
 * into folders of external storage and sets their modified time, which fixes the newest-first
 * order the lists show. tapItem clicks a laid-out row and settles, returning the screen then on
 * top. One test checks, on its own, which row kind the lists' adapter uses when two kinds share
 * the items.
 */
package beautycam.image.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanbetec.editimagesingleselector.ImageSingleSelectorActivity;
import com.lanbetec.imageselector.ImageSelectorActivity;
import com.syrerix.adapter.MultiItemAdapter;
import com.syrerix.adapter.holder.CommonViewHolder;
import com.syrerix.adapter.holder.ItemViewDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The single and the multiple picker, started for a result as the app's tools start them. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /** A screen that starts a picker and keeps what comes back. */
    public static class Starter extends Activity {
        /**
         * Stays -1 until a result comes back, so a check can tell a delivered result from none.
         */
        int requestCode = -1;
        int resultCode;
        Intent data;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private final AppHost host = new AppHost();
    private Starter starter;

    /** A small photo in a public folder, made at the given second. */
    static String photo(String folder, String name, long second) throws Exception {
        // Files go under the parent of the public DCIM directory, so folders such as DCIM/Camera
        // and Pictures/Other both sit at the storage root.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile(),
                folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The modified time is set in milliseconds from the given second; the pickers order images
        // by it, newest first.
        file.setLastModified(second * 1000);
        return file.getPath();
    }

    private Activity startSingle() {
        starter = (Starter) host.launch(Starter.class);
        // 274 is only a request code, checked to come back unchanged.
        ImageSingleSelectorActivity.startForResult(starter, 274);
        return host.settle();
    }

    private RecyclerView list(String id) {
        return (RecyclerView) host.find(id);
    }

    private Activity tapItem(String id, int position) {
        // findViewHolderForAdapterPosition gives a row only once it is laid out, so the position
        // must be on screen after settling.
        list(id).findViewHolderForAdapterPosition(position).itemView.performClick();
        return host.settle();
    }

    /** A row kind of the lists' adapter that notes its name when it binds a row. */
    private static ItemViewDelegate<String> rowKind(final String name, final int layout, final List<String> bound) {
        // Binding only appends the name, so the bound list shows which kind's convert ran.
        return new ItemViewDelegate<String>() {
            @Override
            public int getItemViewLayoutId() {
                return layout;
            }

            @Override
            public void convert(CommonViewHolder holder, String item, int position) {
                bound.add(name);
            }
        };
    }

    @Test
    public void aRowKindAddedLaterBindsTheRowsInflatedFromItsLayout() {
        Activity screen = host.launch(Starter.class);
        List<String> bound = new ArrayList<>();
        MultiItemAdapter<String> adapter = new MultiItemAdapter<>(screen, Arrays.asList("item"));
        // Both kinds are added with no test of which items they take, and the expected list below
        // shows that the later kind takes the single item.
        adapter.addItemViewDelegate(rowKind("first", R.layout.result_item, bound));
        adapter.addItemViewDelegate(rowKind("second", R.layout.item_edit_filter, bound));
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        // The holder is created and bound directly, with no layout pass, using the view type of
        // item 0.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals(Arrays.asList("second"), bound);
    }

    @Test
    public void theSinglePickerListsNewestFirstAndReturnsTheTappedImage() throws Exception {
        // The older photo is created first; with the newest first, it ends up at position 1.
        String old = photo("DCIM/Camera", "old.jpg", 1_600_000_000L);
        photo("Pictures/Other", "new.jpg", 1_700_000_000L);
        startSingle();
        assertEquals(2, list("rv_image").getAdapter().getItemCount());
        assertEquals("All photos", ((TextView) host.find("tv_folder_name")).getText().toString());

        // Tapping a row finishes the picker at once and returns to the starter.
        assertSame(starter, tapItem("rv_image", 1));
        assertEquals(274, starter.requestCode);
        assertEquals(Activity.RESULT_OK, starter.resultCode);
        // select_result carries a one-element path list, even from the single picker.
        assertEquals(Arrays.asList(old), starter.data.getStringArrayListExtra("select_result"));
    }

    @Test
    public void aFolderChoiceNarrowsTheList() throws Exception {
        photo("DCIM/Camera", "a.jpg", 1_600_000_000L);
        photo("DCIM/Camera", "b.jpg", 1_600_000_100L);
        String other = photo("Pictures/Other", "c.jpg", 1_500_000_000L);
        startSingle();
        host.tap("btn_folder");
        assertEquals(View.VISIBLE, host.find("rv_folder").getVisibility());
        // All photos, then the folders in the order of their newest image
        assertEquals(3, list("rv_folder").getAdapter().getItemCount());

        // Position 2 is Other: All photos comes first, then Camera (newest 1_600_000_100), then
        // Other (newest 1_500_000_000).
        tapItem("rv_folder", 2);
        // Picking a folder hides the folder list and narrows the image list to that folder's
        // single image.
        assertEquals(View.GONE, host.find("rv_folder").getVisibility());
        assertEquals("Other", ((TextView) host.find("tv_folder_name")).getText().toString());
        assertEquals(1, list("rv_image").getAdapter().getItemCount());
        tapItem("rv_image", 0);
        assertEquals(Arrays.asList(other), starter.data.getStringArrayListExtra("select_result"));
    }

    @Test
    public void anEmptyStoreShowsTheEmptyStateAndBackReturnsNothing() {
        startSingle();
        assertEquals(View.VISIBLE, host.find("tv_empty").getVisibility());
        assertEquals(0, list("rv_image").getAdapter().getItemCount());
        // Going back with nothing picked returns to the starter with RESULT_CANCELED and no data.
        assertSame(starter, host.back());
        assertEquals(Activity.RESULT_CANCELED, starter.resultCode);
        assertNull(starter.data);
    }

    @Test
    public void refusedStorageIsToldAndClosesThePicker() throws Exception {
        photo("DCIM/Camera", "a.jpg", 1_600_000_000L);
        // With storage refused, the picker shows a dialog whose positive button closes the picker
        // as cancelled, even though a photo is on the store.
        host.allowPermissions = false;
        startSingle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSame(starter, host.settle());
        assertEquals(Activity.RESULT_CANCELED, starter.resultCode);
    }

    @Test
    public void theMultiplePickerReturnsTheImagesInTheOrderPickedAndKeepsTheChoice() throws Exception {
        String a = photo("DCIM/Camera", "a.jpg", 1_600_000_000L);
        String b = photo("DCIM/Camera", "b.jpg", 1_600_000_100L);
        String c = photo("DCIM/Camera", "c.jpg", 1_600_000_200L);
        starter = (Starter) host.launch(Starter.class);
        ImageSelectorActivity.startForResult(starter, 275);
        host.settle();
        // newest first: c, b, a; a second tap unselects
        tapItem("rv_image", 2);
        tapItem("rv_image", 1);
        tapItem("rv_image", 0);
        tapItem("rv_image", 1);
        // The confirm label counts the current choice.
        assertEquals("Done (2)", ((TextView) host.find("btn_confirm")).getText().toString());
        host.tap("btn_confirm");
        assertEquals(275, starter.requestCode);
        assertEquals(Arrays.asList(a, c), starter.data.getStringArrayListExtra("select_result"));

        // the choice stays for the next opening until the starter clears it
        ImageSelectorActivity.startForResult(starter, 275);
        host.settle();
        // The new opening shows the same two picks, kept in the static selectedImages.
        assertEquals("Done (2)", ((TextView) host.find("btn_confirm")).getText().toString());
        ImageSelectorActivity.selectedImages.clear();
        host.tap("btn_confirm");
        // With the choice cleared, confirm does nothing and the picker stays on top.
        assertEquals(ImageSelectorActivity.class, host.top().getClass());
        tapItem("rv_image", 1);
        host.tap("btn_confirm");
        // Only b comes back, so the earlier a and c did not survive the clear.
        assertEquals(Arrays.asList(b), starter.data.getStringArrayListExtra("select_result"));
    }
}
