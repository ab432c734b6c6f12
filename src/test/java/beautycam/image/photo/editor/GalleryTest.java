/*
 * Checks the camera screen's gallery page and the photo viewer on real files. Photos are taken
 * through the camera and given fixed modification times a minute apart, and then the gallery is
 * opened over them. The tests read the gallery through its RecyclerView adapter's paths list, its
 * dialogs through ShadowDialog, and the app's outgoing intents through the host's outside list.
 * Several buttons ignore quick repeat taps, so pause() sleeps between taps. The last test starts
 * the viewer directly with the image list and extras the camera screen uses, on photos made with
 * PickerTest.photo.
 */
package beautycam.image.photo.editor;

import static beautycam.image.photo.editor.PickerTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.image.singleselector.ShowProductionImageActivity;
import com.image.singleselector.VideoActivity;
import com.image.singleselector.adapter.ImageAdapter;
import com.image.singleselector.data.FavoriteStore;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.ImageListHolder;
import com.ss.camera.MainActivity;
import com.ss.camera.SplashActivity;

import image.beauty.com.imagebeauty.BeautyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The camera screen's gallery page (page 2) and the photo viewer screen, on photos taken for the run. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final AppHost host = new AppHost();
    /**
     * Set by start() and then read for its page number, storage folder and content resolver.
     */
    private MainActivity camera;

    private MainActivity start() {
        host.launch(SplashActivity.class);
        // Launches from the splash screen and taps through privacy; the tap returns the camera
        // activity, which is also kept in the field.
        return camera = (MainActivity) host.tap("privacy_start");
    }

    /** Takes the photos a minute apart and opens the gallery; returns them oldest first. */
    private File[] takePhotosAndOpenTheGallery(int count) {
        start();
        for (int i = 0; i < count; i++) {
            host.tap("take_photo");
        }
        // Lists the files the taps saved; sorting them by path gives one fixed order, and the
        // timestamps below then follow that order.
        File[] photos = camera.appInterface.storageHelper.getImageFolder().listFiles();
        Arrays.sort(photos);
        for (int i = 0; i < photos.length; i++) {
            // Three photos, for example, get 1_700_000_000_000, then +60_000 and +120_000 ms, so
            // the last in the array is newest and the gallery's date order is known however fast
            // they were taken.
            photos[i].setLastModified(1_700_000_000_000L + i * 60_000L);
        }
        host.tap("gallery");
        return photos;
    }

    private RecyclerView pages() {
        return (RecyclerView) host.find("gallery_list");
    }

    private List<String> shown() {
        // The adapter's own path list, in the order the gallery shows its pages.
        return ((ImageAdapter) pages().getAdapter()).paths;
    }

    private int icon(String id) {
        // The resource id Robolectric recorded for the drawable, so icon states compare as
        // R.drawable ids.
        return shadowOf(((ImageView) host.find(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The user lets half a second pass: the gallery's buttons ignore a tap that follows another one sooner. */
    private static void pause() throws InterruptedException {
        // 600 ms is just past the half second the buttons wait out.
        Thread.sleep(600);
    }

    private Intent lastOutside() {
        // The most recent intent the app sent outside itself.
        return host.outside.get(host.outside.size() - 1);
    }

    @Test
    public void theGalleryShowsThePhotosTakenNewestFirst() {
        File[] taken = takePhotosAndOpenTheGallery(3);
        // Page 2 is the gallery; page 1 is the camera.
        assertEquals(2, camera.uiManager.getCurrentPage());
        // Newest first: the array is oldest first, so the gallery shows it reversed.
        assertEquals(Arrays.asList(taken[2].getPath(), taken[1].getPath(), taken[0].getPath()), shown());
        assertEquals(3, pages().getAdapter().getItemCount());
        host.tap("gallery_tip");
        assertEquals(View.GONE, host.find("gallery_tip").getVisibility());
        host.tap("gallery_back");
        assertEquals(1, camera.uiManager.getCurrentPage());
    }

    @Test
    public void aFavouriteIsKeptAcrossAStartAndTheHomeGalleryOpensTheFavourites() {
        File[] taken = takePhotosAndOpenTheGallery(2);
        // With two photos the gallery opens on taken[1], the newest, so that is the one marked.
        host.tap("gallery_favorite");
        assertEquals(R.drawable.ic_favorite_select, icon("gallery_favorite"));
        host.back();
        host.back();
        // The third back leaves no activity, so the app is fully closed.
        assertNull(host.back());

        // Replacing the in-memory list means the next start cannot reuse favourites already held
        // in memory.
        FavoriteStore.favorites = new ArrayList<>();
        // Privacy is accepted now, so launching the splash lands on the camera and launch returns
        // it.
        camera = (MainActivity) host.launch(SplashActivity.class);
        host.tap("gallery");
        assertEquals(R.drawable.ic_favorite_select, icon("gallery_favorite"));
        // Tile 7 on the home page opens the favourites in the viewer.
        host.tap("home");
        ((RecyclerView) host.find("rv_home_btn")).findViewHolderForAdapterPosition(7).itemView.performClick();
        assertTrue(host.settle() instanceof ShowProductionImageActivity);
        // Only the marked photo is in the list handed to the viewer.
        assertEquals(Arrays.asList(taken[1].getPath()), ImageListHolder.getImageList());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndItsMediaItemAndShowsTheNeighbour() {
        File[] taken = takePhotosAndOpenTheGallery(3);
        host.tap("gallery_delete");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete this photo?", text(dialog, R.id.delete_msg));
        // Confirms in the dialog; settle lets the deletion and the list refresh finish.
        dialog.findViewById(R.id.delete).performClick();
        host.settle();
        assertFalse(taken[2].exists());
        // The deleted newest page is gone, and the next one down is now shown first.
        assertEquals(Arrays.asList(taken[1].getPath(), taken[0].getPath()), shown());
        // No MediaStore row is left whose _data is the deleted path.
        try (Cursor cursor = camera.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{taken[2].getPath()}, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void theDetailsShowTheNameSizeAndDimensions() {
        File[] taken = takePhotosAndOpenTheGallery(1);
        host.tap("gallery_details");
        Dialog dialog = ShadowDialog.getLatestDialog();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decodes only the bounds, which gives the expected width and height without loading
        // pixels.
        BitmapFactory.decodeFile(taken[0].getPath(), bounds);
        String name = taken[0].getName();
        // The name is shown without its extension.
        assertEquals("Name: " + name.substring(0, name.lastIndexOf('.')), text(dialog, R.id.title));
        // Size is whole kilobytes by integer division: a 150_000-byte file shows as 146 KB.
        assertEquals("Size: " + taken[0].length() / 1024 + " KB", text(dialog, R.id.size));
        assertEquals("Width: " + bounds.outWidth, text(dialog, R.id.width));
        assertEquals("Height: " + bounds.outHeight, text(dialog, R.id.height));
        assertEquals("Path: " + taken[0].getPath(), text(dialog, R.id.path));
    }

    @Test
    public void aPhotoGoneFromTheMediaStoreShowsNoneOfTheLastDetails() {
        File[] taken = takePhotosAndOpenTheGallery(2);
        host.tap("gallery_details");
        // The first dialog is closed with OK before the next one is opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // another app removes the older photo while the gallery shows it
        assertTrue(taken[0].delete());
        // and the user goes on to it
        pages().smoothScrollToPosition(1);
        // Position 1 is the older photo, the one just deleted.
        host.settle();
        host.tap("gallery_details");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the file gone, name and path show as null and size as failure.
        assertEquals("Name: null", text(dialog, R.id.title));
        assertEquals("Size: failure", text(dialog, R.id.size));
        assertEquals("Path: null", text(dialog, R.id.path));
    }

    @Test
    public void theShareCloseSlideEndingAfterTheScreenHasGoneIsNoCrash() throws Exception {
        takePhotosAndOpenTheGallery(1);
        host.tap("gallery_share");
        pause();
        host.find("share_close").performClick();
        // the screen goes before the 350 ms slide ends
        host.task.peek().controller.pause().stop().destroy();
        // Waits past the slide's end; the test passes if nothing throws when the slide finishes
        // with the screen gone.
        host.await(0.5);
    }

    @Test
    public void aRecordedVideosDetailsShowItsSizeAndLength() throws Exception {
        start();
        host.tap("switch_video");
        host.tap("take_photo");
        // Recording starts on the first take_photo and stops on the second. Just over a second
        // between them makes the recording at least a second long, which the duration check relies
        // on.
        Thread.sleep(1100);
        host.tap("take_photo");
        host.tap("gallery");
        // Newest first, so index 0 is the recording.
        File video = new File(shown().get(0));
        // The video's first frame gives the expected dimensions without going through the app.
        Picture frame = FrameGrab.getFrameFromFile(video, 0);
        host.tap("gallery_details");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Width: " + frame.getCroppedWidth(), text(dialog, R.id.width));
        assertEquals("Height: " + frame.getCroppedHeight(), text(dialog, R.id.height));
        // the seconds the recorder ran on the device's clock, a frame each
        assertNotEquals("Duration: 00:00", text(dialog, R.id.duration));
    }

    @Test
    public void shareGoesToAnInstalledAppOrThroughTheChooser() throws Exception {
        // Registers a package with the shadow package manager, so the app finds that share target
        // installed.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        File[] taken = takePhotosAndOpenTheGallery(1);
        host.tap("gallery_share");
        assertEquals(View.VISIBLE, host.find("share_panel").getVisibility());

        pause();
        host.tap("share_whatsapp");
        // The intent sent out carries the actual send in EXTRA_INTENT, as a chooser intent does;
        // that inner intent names the package, type and stream.
        Intent send = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/*", send.getType());
        // Resolving the shared stream URI's _data column gives back the photo's file path.
        Cursor cursor = camera.getContentResolver().query((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM),
                new String[]{"_data"}, null, null, null);
        cursor.moveToFirst();
        assertEquals(taken[0].getPath(), cursor.getString(0));
        cursor.close();

        pause();
        host.tap("share_facebook");
        // A target whose package is not installed only shows a toast.
        assertEquals("您尚未安装此应用", ShadowToast.getTextOfLatestToast());
        pause();
        host.tap("share_more");
        // share_more leaves the inner intent without a package, so no target app is named.
        assertNull(((Intent) lastOutside().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        pause();
        host.tap("share_close");
        // Closing hides the panel.
        assertEquals(View.GONE, host.find("share_panel").getVisibility());
    }

    @Test
    public void editBeautyAndRateOpenOnThePhotoShown() {
        File[] taken = takePhotosAndOpenTheGallery(1);
        Activity editor = host.tap("gallery_edit");
        assertEquals(EditImageActivity.class, editor.getClass());
        // The editor receives the shown photo's path in file_path.
        assertEquals(taken[0].getPath(), editor.getIntent().getStringExtra("file_path"));
        editor.finish();
        host.settle();
        // a tool's return leaves the gallery for the camera
        assertEquals(1, camera.uiManager.getCurrentPage());

        host.tap("gallery");
        // The gallery was left for the camera, so it is opened again first.
        Activity makeup = host.tap("gallery_beauty");
        assertEquals(BeautyActivity.class, makeup.getClass());
        assertEquals(taken[0].getPath(), makeup.getIntent().getStringExtra("file_path"));
        makeup.finish();
        host.settle();

        host.tap("gallery");
        host.tap("gallery_rate");
        // The rate button shows a dialog rather than leaving the screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aVideoShowsItsOwnIconsAndItsPlayButtonPlaysIt() throws Exception {
        start();
        // A 64-byte file named clip.mp4 in the folder the camera saves to; nothing is captured in
        // this test.
        File video = new File(camera.appInterface.storageHelper.getImageFolder(), "clip.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        host.tap("gallery");
        // It is the only item.
        assertEquals(Arrays.asList(video.getPath()), shown());
        // For a video, beauty and edit show their disabled icons.
        assertEquals(R.drawable.beauty_icon_disabled, icon("gallery_beauty"));
        assertEquals(R.drawable.unedit_icon, icon("gallery_edit"));
        // The play button lives in the page's own view, reached through the view holder at
        // position 0.
        pages().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gallery_page_play).performClick();
        Activity player = host.settle();
        assertEquals(VideoActivity.class, player.getClass());
        assertEquals(video.getPath(), shadowOf((VideoView) host.find("video_view")).getVideoPath());
    }

    @Test
    public void theViewerSharesFavouritesAndDeletesAndClosesWhenOneIsLeft() throws Exception {
        // newer is given a time 100 later, so it sorts first.
        String older = photo("DCIM/Camera", "a.jpg", 1_600_000_000L);
        String newer = photo("DCIM/Camera", "b.jpg", 1_600_000_100L);
        FavoriteStore.favorites = new ArrayList<>();
        // as the camera screen starts it: the list, where it came from, the first page
        ImageListHolder.setImageList(new ArrayList<>(Arrays.asList(newer, older)));
        host.launch(new Intent(RuntimeEnvironment.getApplication(), ShowProductionImageActivity.class)
                .putExtra("select_image_from_where", "select_image_from_main").putExtra("select_position", 0));
        // The title reads position/count.
        assertEquals("1/2", ((TextView) host.find("viewer_title")).getText().toString());

        pause();
        host.tap("viewer_favorite");
        // The favourite is stored by path.
        assertEquals(newer, FavoriteStore.favorites.get(0).path);
        host.tap("viewer_share");
        pause();
        host.tap("share_more");
        // This is the same share panel as the gallery's, and share_more sends an image type.
        assertEquals("image/*", ((Intent) lastOutside().getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        pause();
        host.tap("viewer_delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        host.settle();
        // Deleting removes the file, updates the counter and drops the photo from the favourites.
        assertFalse(new File(newer).exists());
        assertEquals("1/1", ((TextView) host.find("viewer_title")).getText().toString());
        assertTrue(FavoriteStore.favorites.isEmpty());

        pause();
        host.tap("viewer_delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        // Deleting the last photo closes the viewer, and since it was launched alone no activity
        // is left.
        assertNull(host.settle());
        assertFalse(new File(older).exists());
    }
}
