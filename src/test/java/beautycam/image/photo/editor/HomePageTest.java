/*
 * Tests the camera screen's home page: its grid of tool tiles, its shortcuts, its downloadable
 * sticker and filter packs, its banners and the broadcasts it handles. start() reaches page 0
 * through the splash and privacy screens. tapTile() and pick() then walk a tile through its picker
 * into the tool, and close() finishes the tool to return. Downloads run against local
 * StickerServer and DownloadServer instances that tests start as needed and the @After method
 * stops, and host.await waits for unpacked files to appear. PickerTest.photo supplies the photo
 * the pickers show.
 */
package beautycam.image.photo.editor;

import static beautycam.image.photo.editor.PickerTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.alex.faceswap.FaceSwapModelActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.calvofen.splash.colorsplash.activity.SplashMainActivity;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterEffectShopActivity;
import com.collage.photolib.collage.PuzzleActivity;
import com.dorderix.supads.activity.AboutActivity;
import com.image.singleselector.ShowProductionImageActivity;
import com.jalrevik.CutOutActivity;
import com.lanbetec.editimagesingleselector.ImageSingleSelectorActivity;
import com.lanbetec.imageselector.ImageSelectorActivity;
import com.mibenex.blurphoto.activity.BlurMainActivity;
import com.picture.squarephoto.SquarePhotoActivity;
import com.pip.opencvglestest.PIPActivity;
import com.ss.camera.MainActivity;
import com.ss.camera.ShowPrimeFunctionActivity;
import com.ss.camera.SplashActivity;
import com.ss.camera.state.CameraFlags;

import image.beauty.com.imagebeauty.BeautyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import beautycam.host.DownloadServer;
import beautycam.host.StickerServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The camera screen's home page (page 0): its tiles, shortcuts, downloads, banners and broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private final AppHost host = new AppHost();
    private MainActivity camera;
    /**
     * Each server is started only by the tests that need it; null means it was not started.
     */
    private StickerServer stickers;
    private DownloadServer packs;

    @After
    public void stopServer() {
        if (stickers != null) {
            stickers.stop();
        }
        if (packs != null) {
            packs.stop();
        }
        // The selected images are a static list, so they are cleared after each test to keep one
        // test's picks out of the next.
        ImageSelectorActivity.selectedImages.clear();
    }

    /**
     * Ends on page 0 with camera set.
     */
    private void start() {
        host.launch(SplashActivity.class);
        camera = (MainActivity) host.tap("privacy_start");
        host.tap("home");
    }

    private int page() {
        return camera.uiManager.getCurrentPage();
    }

    /** The user lets half a second pass: the page's buttons ignore a tap that follows another one sooner. */
    private static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // The sleep cannot throw out of this method, so an interruption is set on the thread
            // again instead of being lost.
            Thread.currentThread().interrupt();
        }
    }

    private Activity tapTile(int position) {
        // Pausing first means the tile's tap is never ignored as too soon after the previous one.
        pause();
        ((RecyclerView) host.find("rv_home_btn")).findViewHolderForAdapterPosition(position).itemView.performClick();
        // settle hands back the activity now in front.
        return host.settle();
    }

    /** Picks the newest photo in the picker in front. */
    private Activity pick() {
        ((RecyclerView) host.find("rv_image")).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicks the row at adapter position 0 through its view holder, as a user would; settle
        // returns the tool it opens.
        return host.settle();
    }

    private String path(Activity tool) {
        // Most tools read the picked photo from the "file_path" extra.
        return tool.getIntent().getStringExtra("file_path");
    }

    private void close() {
        host.top().finish();
        // Finishing the top activity and settling returns to the screen under it, here the camera
        // screen.
        host.settle();
    }

    private int icon(String id) {
        return shadowOf(((ImageView) host.find(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theCameraIconMoreAndBackMoveBetweenThePages() {
        host.launch(SplashActivity.class);
        camera = (MainActivity) host.tap("privacy_start");
        // The camera screen starts on page 1.
        assertEquals(1, page());
        host.tap("home");
        assertEquals(0, page());
        assertEquals(android.view.View.VISIBLE, host.find("home_page").getVisibility());
        // On the home page the camera's root view is hidden.
        assertEquals(android.view.View.GONE, host.find("root").getVisibility());
        host.tap("camera_icon");
        assertEquals(1, page());
        host.tap("home");
        host.tap("feature_more");
        // "More" goes to page 2.
        assertEquals(2, page());
        host.back();
        assertEquals(1, page());
        host.back();
        assertEquals(0, page());
        host.back();
        // Back goes from page 2 to 1 to 0 and then leaves the app.
        assertNull(host.top());
    }

    @Test
    public void eachToolEndsInItsScreenWithThePickedPhoto() throws Exception {
        String photo = photo("DCIM/Camera", "tile.jpg", 1_600_000_000L);
        start();
        // The index is the tile position: tiles 0, 1 and 3 open the single picker and then the
        // tool. Tile 2 is null here because it opens the multiple picker, which is checked on its
        // own below.
        Class<?>[] pickedTools = {EditImageActivity.class, BeautyActivity.class, null, SquarePhotoActivity.class};
        for (int tile = 0; tile < pickedTools.length; tile++) {
            if (pickedTools[tile] != null) {
                assertTrue(tapTile(tile) instanceof ImageSingleSelectorActivity);
                Activity tool = pick();
                assertEquals(pickedTools[tile], tool.getClass());
                assertEquals(photo, path(tool));
                close();
            }
        }
        assertTrue(tapTile(2) instanceof ImageSelectorActivity);
        pick();
        // The multiple picker needs a confirm, and the collage gets the picked list in
        // select_result.
        Activity collage = host.tap("btn_confirm");
        assertEquals(PuzzleActivity.class, collage.getClass());
        assertEquals(Arrays.asList(photo), collage.getIntent().getStringArrayListExtra("select_result"));
        close();

        pause();
        // Cut-out is a separate button rather than a tile, and it receives the photo as a file Uri
        // in CUTOUT_EXTRA_SOURCE.
        host.find("cut_out").performClick();
        host.settle();
        Activity cutOut = pick();
        assertEquals(CutOutActivity.class, cutOut.getClass());
        assertEquals(Uri.fromFile(new File(photo)), cutOut.getIntent().getParcelableExtra("CUTOUT_EXTRA_SOURCE"));
        close();

        // blur and colour splash start by picking the photo
        Class<?>[] blurAndSplash = {BlurMainActivity.class, SplashMainActivity.class};
        for (int i = 0; i < blurAndSplash.length; i++) {
            assertTrue(tapTile(4 + i) instanceof ImageSingleSelectorActivity);
            Activity tool = pick();
            assertEquals(blurAndSplash[i], tool.getClass());
            // Blur reads paintBlurPath and splash reads paintSplashPath, not file_path.
            assertEquals(photo, tool.getIntent().getStringExtra(i == 0 ? "paintBlurPath" : "paintSplashPath"));
            close();
        }
        // Tiles 6 and 7 open their screens with no picker.
        Class<?>[] directTools = {PIPActivity.class, ShowProductionImageActivity.class};
        for (int i = 0; i < directTools.length; i++) {
            assertEquals(directTools[i], tapTile(6 + i).getClass());
            close();
        }
        // With each tool closed, the camera is back on the home page.
        assertEquals(0, page());
    }

    @Test
    public void aPhotoPickedForResultOneOrThreeOpensTheBlurOrSplashTool() throws Exception {
        String photo = photo("DCIM/Camera", "tool.jpg", 1_600_000_000L);
        start();
        int[] codes = {1, 3};
        Class<?>[] tools = {BlurMainActivity.class, SplashMainActivity.class};
        for (int i = 0; i < codes.length; i++) {
            // Calls onActivityResult directly with the list a picker returns: request code 1 leads
            // to blur and 3 to splash.
            camera.onActivityResult(codes[i], Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo))));
            Activity tool = host.settle();
            assertEquals(tools[i], tool.getClass());
            assertEquals(photo, tool.getIntent().getStringExtra(i == 0 ? "paintBlurPath" : "paintSplashPath"));
            close();
        }
    }

    @Test
    public void aToolAsksForTheStorageAndARefusalLeadsToTheAppSettings() {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // Together with the denial, the host is told not to allow permission requests, so the
        // app's request comes back refused.
        host.allowPermissions = false;
        // A refused tile leaves the camera in front and shows a dialog.
        assertEquals(camera, tapTile(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button sends the app-details settings intent for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        Intent settings = host.outside.get(host.outside.size() - 1);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:beautycam.image.photo.editor", settings.getDataString());
    }

    @Test
    public void theFaceSwapTileAsksForTheCameraThenOpensTheTemplates() {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.CAMERA");
        host.allowPermissions = false;
        // Without the camera permission the tap stays on the camera screen.
        assertEquals(camera, host.tap("face_swap"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Once the permission is granted, the same tap after a pause opens the face swap
        // templates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        pause();
        assertEquals(FaceSwapModelActivity.class, host.tap("face_swap").getClass());
    }

    @Test
    public void aMakeupShortcutOpensTheMakeupScreenWithItsItem() throws Exception {
        String photo = photo("DCIM/Camera", "face.jpg", 1_600_000_000L);
        start();
        host.tap("lipstick");
        // The lipstick shortcut opens the picker itself, so pick() follows the tap directly.
        Activity makeup = pick();
        assertEquals(BeautyActivity.class, makeup.getClass());
        assertEquals(photo, path(makeup));
        // The makeup screen also gets an output path ending in .jpg.
        assertTrue(makeup.getIntent().getStringExtra("extra_output").endsWith(".jpg"));
        // the makeup screen takes the item the shortcut set; asking for another photo reopens a picker
        assertTrue(host.find("makeup_lipstick").isSelected());
        assertTrue(host.tap("tool_reselect") instanceof ImageSingleSelectorActivity);
    }

    @Test
    public void aStickerPackDownloadsUnpackedAndThenOpensTheEditorWithIt() throws Exception {
        stickers = StickerServer.start();
        String photo = photo("DCIM/Camera", "sticker.jpg", 1_600_000_000L);
        start();
        // camera2_ic_free marks a pack not yet downloaded; after the download the icon turns to
        // camera2_ic_apply.
        assertEquals(beautycam.image.photo.editor.R.drawable.camera2_ic_free, icon("download_emoji"));
        host.tap("download_emoji");
        // The pack is unpacked into files/Scamera/Sticker/emojis.
        File pack = new File(camera.getFilesDir(), "Scamera/Sticker/emojis");
        assertTrue(new File(pack, "emojis1.png").isFile());
        assertEquals(beautycam.image.photo.editor.R.drawable.camera2_ic_apply, icon("download_emoji"));

        pause();
        // With the pack present, the same button picks a photo and opens the editor.
        host.tap("download_emoji");
        Activity editor = pick();
        assertEquals(EditImageActivity.class, editor.getClass());
        assertEquals(photo, path(editor));
        // After this path the default preferences hold edit_emoji as true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(camera).getBoolean("edit_emoji", false));
    }

    @Test
    public void aStickerPackArrivingAfterTheScreenHasGoneIsStillUnpacked() throws Exception {
        stickers = StickerServer.start();
        start();
        // the user has allowed the storage before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // With the permission already granted the click starts the download at once. performClick,
        // unlike host.tap, does not settle, so the test decides when the screen goes.
        host.find("download_emoji").performClick();
        File zip = new File(camera.getFilesDir(), "PhotoEditor/emojis.zip");
        // Polls up to 50 times at 100 ms, 5 seconds in all, for the zip to be saved.
        for (int i = 0; i < 50 && !zip.isFile(); i++) {
            Thread.sleep(100);
        }
        // A further 300 ms before the screen is destroyed.
        Thread.sleep(300);
        // the screen goes before the download's answer is handled
        host.task.peek().controller.pause().stop().destroy();
        // Gives the answer a second to be handled after the screen is gone; the unpacked sticker
        // must still appear.
        host.await(1);
        assertTrue(new File(camera.getFilesDir(), "Scamera/Sticker/emojis/emojis1.png").isFile());
    }

    @Test
    public void theMellowPackDownloadsInTheEffectShopAndThenOpensTheEditorWithItsFilters() throws Exception {
        packs = DownloadServer.start();
        // The served zip holds one LUT image named soft.png, at the path the shop asks for.
        packs.serve("/filter/portrait_m.zip", DownloadServer.zip(Collections.singletonMap("soft.png", EditorTest.invertLut())));
        String photo = photo("DCIM/Camera", "mellow.jpg", 1_600_000_000L);
        start();
        // camera2_ic_prime marks a pack offered through the shop.
        assertEquals(beautycam.image.photo.editor.R.drawable.camera2_ic_prime, icon("download_mellow"));
        assertEquals(FilterEffectShopActivity.class, host.tap("download_mellow").getClass());
        // Tapping the pack's name in the shop starts its download, and await blocks until the
        // unpacked file appears.
        EditorTest.withText(host.top().getWindow().getDecorView(), "Mellow").performClick();
        host.await(() -> new File(camera.getFilesDir(), "filter/portrait_m/soft.png").isFile());
        host.back();
        assertEquals(beautycam.image.photo.editor.R.drawable.camera2_ic_apply, icon("download_mellow"));

        pause();
        host.tap("download_mellow");
        Activity editor = pick();
        assertEquals(photo, path(editor));
        host.tap("btn_filter");
        // The editor's filter panel now lists an entry named soft.
        assertTrue(EditorTest.withText(editor.getWindow().getDecorView(), "soft") != null);
    }

    @Test
    public void theEffectShopSharesTheHomePagesStickerSetsAndAppliesAPackThatIsHere() throws Exception {
        stickers = StickerServer.start();
        packs = DownloadServer.start();
        // The Art filters pack is served as a one-file zip.
        packs.serve("/filter/filter_art.zip", DownloadServer.zip(Collections.singletonMap("invert.png", EditorTest.invertLut())));
        String photo = photo("DCIM/Camera", "glass.jpg", 1_600_000_000L);
        start();
        // The emoji set is downloaded from the home page first, so the shop can show it as already
        // present.
        host.tap("download_emoji");
        pause();
        host.tap("go_prime");
        assertEquals(FilterEffectShopActivity.class, host.tap("prime_filter_btn").getClass());
        host.tap("Art filters");
        host.await(() -> new File(camera.getFilesDir(), "filter/filter_art/invert.png").isFile());
        // Tapping a pack that is already present returns to the camera, closing the shop and the
        // prime screen.
        assertEquals(camera, host.tap("Art filters"));

        pause();
        host.tap("go_prime");
        host.tap("prime_filter_btn");
        // the set the home page downloaded is here (white); glasses come from the sticker server as the home page's do
        assertEquals(android.graphics.Color.WHITE, ((android.widget.TextView) EditorTest.withText(host.top().getWindow().getDecorView(), "Emojis")).getCurrentTextColor());
        host.tap("Glasses");
        // Downloaded through the shop, the glasses set is also marked apply on the home page's
        // download_glass button.
        host.await(() -> new File(camera.getFilesDir(), "Scamera/Sticker/glass/glass1.png").isFile());
        assertEquals(beautycam.image.photo.editor.R.drawable.camera2_ic_apply,
                shadowOf(((ImageView) camera.findViewById(beautycam.image.photo.editor.R.id.download_glass)).getDrawable()).getCreatedFromResId());
        pause();
        // Tapping the set now that it is present opens the picker.
        assertTrue(host.tap("Glasses") instanceof ImageSingleSelectorActivity);
        // the shop and the prime screen closed: the picker is over the camera screen
        assertEquals(camera, new ArrayList<>(host.task).get(1).controller.get());
        Activity editor = pick();
        assertEquals(photo, path(editor));
        host.tap("btn_stickers");
        host.tap("glass");
        // The editor's stickers panel lists two images for the glass set.
        assertEquals(2, ((RecyclerView) host.find("stickers_list")).getAdapter().getItemCount());
    }

    @Test
    public void theBannersAndThePrimeIconOpenThePrimeScreenAndSettingsTheAboutScreen() {
        start();
        for (String id : new String[]{"banner", "banner2", "go_prime", "prime_icon"}) {
            pause();
            // The id is the assertion message, so a failure names the button.
            assertEquals(id, ShowPrimeFunctionActivity.class, host.tap(id).getClass());
            close();
        }
        // Settings opens the about screen.
        assertEquals(AboutActivity.class, host.tap("setting").getClass());
    }

    @Test
    public void theBroadcastsMoveToTheCameraRefreshTheDownloadsAndApplyAStorePack() {
        start();
        host.broadcast("camera_x_to_camera");
        assertEquals(1, page());
        // The broadcast also sets the static switchToCamera flag.
        assertTrue(CameraFlags.switchToCamera);

        // An existing folder under Scamera/Sticker is enough for update_status to show the face
        // pack as ready.
        new File(camera.getFilesDir(), "Scamera/Sticker/face").mkdirs();
        host.broadcast("update_status");
        assertEquals(beautycam.image.photo.editor.R.drawable.camera2_ic_apply, icon("download_face"));
        // apply_store_face goes to the picker for that pack.
        assertTrue(host.broadcast("apply_store_face") instanceof ImageSingleSelectorActivity);
    }
}
