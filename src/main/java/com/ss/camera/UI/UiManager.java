package com.ss.camera.UI;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import beautycam.image.photo.editor.R;

import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.FilterHelper;
import com.ss.camera.MainActivity;
import com.ss.camera.Preview.filter.FilterPreview;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.gallery.HomeFragment;
import com.ss.camera.gallery.ImageShowFragment;
import com.ss.camera.gallery.ImageShowFragment$12;
import com.ss.camera.Sticker.StickerView;
import com.ss.camera.UI.adapter.LeftAdapter;
import com.ss.camera.UI.adapter.ProModeAdapter;
import com.ss.camera.state.CameraFlags;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The camera screen's UI manager: CameraUi plus the pages, the panels, the control states and the "more" menu. */
public class UiManager extends CameraUi {
    /** Pages of the screen: the home page, the camera and the gallery. */
    public static final int PAGE_HOME = 0;
    public static final int PAGE_CAMERA = 1;
    public static final int PAGE_GALLERY = 2;

    /** The home page's fragment, once a page holds it. */
    public HomeFragment editorHome;
    /** The gallery page's fragment, once a page holds it. */
    public ImageShowFragment editorPanel;
    /** True while an option panel (filters, stickers) is open over the camera. */
    public boolean menuOpen;
    /** MainActivity.8's name for menuOpen; always equal to it. */
    public boolean isOpen;
    /**
     * The beauty panel MainActivity.onActivityResult hands results on to when set. Nothing sets it: the camera's
     * panels start no screen for a result, and the pages get theirs through handleActivityResult.
     */
    public Fragment beautyPanel;
    /** The filter panel MainActivity.onActivityResult hands results on to when set; nothing sets it, as beautyPanel. */
    public Fragment filterPanel;
    /** The pro mode strip's adapter, made when pro mode is first shown. */
    public ProModeAdapter proModeAdapter;

    private int currentPage = PAGE_CAMERA;
    /** How the screen was started: 0 normally, 1 when an intent asked for a photo. */
    private int layoutMode;
    private boolean galleryEmpty;

    public UiManager(MainActivity activity) {
        super(activity);
        CameraFlags.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** Called once the camera views exist; layoutMode 1 means the screen was started to take a photo. */
    public void initViews(int layoutMode) {
        this.layoutMode = layoutMode;
        closePopups();
        editorHome = HomeFragment.newInstance();
        editorPanel = ImageShowFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.home_page, editorHome)
                .add(R.id.gallery_page, editorPanel).commitNow();
        setCurrentPage(PAGE_CAMERA);
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    // ---- pages ----

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Shows one page: 0 home, 1 camera, 2 gallery. A page whose fragment is not there yet is not switched to.
     * The gallery page shows the media store as it is now: its list is reloaded ($12 loads it, the first time
     * through "Image_loaded"; "finish_editor_item_activity" turns a shown list newest first again).
     */
    public void setCurrentPage(int page) {
        if ((page == PAGE_HOME && editorHome == null) || (page == PAGE_GALLERY && editorPanel == null)) return;
        if (page == PAGE_GALLERY) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("finish_editor_item_activity"));
            new ImageShowFragment$12(editorPanel).run();
        }
        currentPage = page;
        setShown(R.id.home_page, page == PAGE_HOME);
        setShown(R.id.root, page == PAGE_CAMERA);
        setShown(R.id.gallery_page, page == PAGE_GALLERY);
    }

    /** The gallery page's name for getCurrentPage. */
    public int getPage() {
        return getCurrentPage();
    }

    /** The gallery page's name for setCurrentPage. */
    public void setPage(int page) {
        setCurrentPage(page);
    }

    /**
     * True while the pages are in use (a normal start with the home page there) and a page other than home shows,
     * not covered by the settings screen.
     */
    public boolean isStudioShowing() {
        return editorHome != null && canReturnHome() && currentPage != PAGE_HOME
                && activity.getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT") == null;
    }

    /** A screen started normally may go back to the home page; one started to take a photo stays on the camera. */
    public boolean canReturnHome() {
        return layoutMode == 0;
    }

    // ---- panels and controls ----

    /** True while an option panel shows over the camera. */
    public boolean isPanelVisible() {
        return isShownInPlace(R.id.rv_filter) || isShownInPlace(R.id.rv_sticker_type) || isShownInPlace(R.id.ll_stickers) || isShownInPlace(R.id.rv_beauty)
                || isShownInPlace(R.id.rv_scene) || isShownInPlace(R.id.rv_iso) || isShownInPlace(R.id.rv_white_balance);
    }

    /** The mode bar under the preview may come back only while no option panel is open. */
    public boolean isBottomBarAllowed() {
        return !isPanelVisible();
    }

    /** Closes every option panel and brings the camera controls back. */
    public void closePopups() {
        for (int id : new int[]{R.id.rv_filter, R.id.rv_beauty, R.id.rv_scene, R.id.rv_iso, R.id.rv_white_balance,
                R.id.rv_sticker_type, R.id.ll_stickers, R.id.hide_mode, R.id.tv_camera2_filter_comparison}) {
            setShown(id, false);
        }
        setMenuOpen(false);
        restoreControls();
    }

    /** Hides the scene, ISO and white balance strips under the preview. */
    public void resetBottomSettingsLayout() {
        setShown(R.id.rv_scene, false);
        setShown(R.id.rv_iso, false);
        setShown(R.id.rv_white_balance, false);
    }

    /** Shows or hides the top bar (home, flash, ratio, more, camera switch) while a panel is open. */
    public void setBottomVisibility(int visibility) {
        View topBar = activity.findViewById(R.id.top_bar);
        if (topBar != null) topBar.setVisibility(visibility);
    }

    /** After a capture: the shutter takes taps again and, with no panel open, the controls show. */
    public void showControls() {
        setCaptureEnabled(true);
        if (!isPanelVisible()) restoreControls();
    }

    /** Before the filter panel opens: the filter list exists and every other panel is closed. */
    public void clearFilterState() {
        ensureFilterList();
        closePopups();
        setMenuOpen(true);
    }

    /** Opens the sticker panel with its category strip. */
    public void showStickerPanel() {
        ensureStickerTypes();
        setShown(R.id.ll_stickers, true);
        setMenuOpen(true);
    }

    /** Shows the stickers of the category at position: its downloaded folder, or the built-ins. */
    public void showStickerCategory(int category) {
        ensureStickerTypes();
        selectStickerType(category);
        File folder = new File(activity.getFilesDir(), "Scamera" + File.separator + "Sticker" + File.separator + stickerTypes[category]);
        if (folder.isDirectory()) showStickersFromFolder(folder.getAbsolutePath());
        else showDefaultStickers();
    }

    /** Unselects the sticker last placed. */
    public void clearSelection() {
        StickerView stickerView = activity.findViewById(R.id.sticker_view);
        if (stickerView != null && stickerView.currentItem != null) {
            stickerView.currentItem.selected = false;
            stickerView.invalidate();
        }
    }

    /**
     * Pro mode shows its own strip in place of the panels: they are closed, and the strip and the
     * scene, ISO and white balance lists get their adapters.
     */
    public void enableProMode() {
        closePopups();
        if (proModeAdapter == null) {
            RecyclerView proList = activity.findViewById(R.id.rv_camera2_pro);
            proModeAdapter = new ProModeAdapter(activity, Arrays.asList("Scene", "ISO", "WB"));
            proList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            proList.setAdapter(proModeAdapter);
            initSceneList();
            initIsoList();
            initWhiteBalanceList();
        }
    }

    /** Pro mode item 0, 1 or 2: its list (scene, ISO, white balance) shows what the open camera offers. */
    public void showProList(int position) {
        CameraPreview preview = activity.preview;
        if (position == 0) {
            sceneNames.clear();
            if (preview.sceneModes != null) sceneNames.addAll(preview.sceneModes);
            refreshSceneAdapter();
            activity.showPanel(R.id.rv_scene);
        } else if (position == 1) {
            filterAvailableIsos(preview.isoModes);
            activity.showPanel(R.id.rv_iso);
        } else {
            whiteBalanceNames.clear();
            if (preview.whiteBalanceModes != null) whiteBalanceNames.addAll(preview.whiteBalanceModes);
            refreshWhiteBalanceAdapter();
            activity.showPanel(R.id.rv_white_balance);
        }
    }

    /**
     * A pro mode choice: the setting under key ("preference_scene_mode", "preference_iso" or
     * "preference_white_balance") takes the value and pro mode remembers it; the "more" menu's key
     * shows whether it is other than auto, and the camera applies it.
     */
    public void chooseProValue(String key, String value) {
        String name = key.equals("preference_scene_mode") ? "scene" : key.equals("preference_iso") ? "iso" : "white_balance";
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(key, value)
                .putString("preference_camera2_" + name + "_record_value", value).apply();
        activity.leftItemKeys.set(name.equals("scene") ? 2 : name.equals("iso") ? 7 : 8, "auto".equals(value) ? name : name + "_selected");
        refreshSceneAdapter();
        refreshIsoAdapter();
        refreshWhiteBalanceAdapter();
        activity.resetControls();
    }

    /** Swipe up on the preview opens the filter panel. */
    public void openFilterPanel() {
        if (!isPanelVisible()) activity.clickedFilter(null);
    }

    /** Swipe down on the preview closes the panels. */
    public void closePanelsBySwipe() {
        closePopups();
    }

    /** Swipe left: the next filter. */
    public void nextFilter() {
        stepFilter(1);
    }

    /** Swipe right: the previous filter. */
    public void previousFilter() {
        stepFilter(-1);
    }

    /** Puts on the built-in filter step places from the one in use (from the ends after a LUT filter). */
    private void stepFilter(int step) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int index = Arrays.asList(filterTypes).indexOf(FilterHelper.getFilterType(prefs.getString("preference_filter", "Original")));
        MagicFilterType type = filterTypes[(index + step + filterTypes.length) % filterTypes.length];
        activity.currentFilter = type;
        View view = activity.preview.getPreviewView();
        if (view instanceof FilterPreview) ((FilterPreview) view).setFilter(type);
        String name = activity.getString(FilterHelper.getNameRes(type));
        prefs.edit().putString("preference_filter", name).apply();
        setFilterActive(type != MagicFilterType.NONE);
        activity.showTipMessage(name, 25);
        refreshFilterAdapter();
    }

    // ---- control states ----

    public boolean isCaptureAllowed() {
        View takePhoto = activity.findViewById(R.id.take_photo);
        return takePhoto != null && takePhoto.isEnabled();
    }

    public void setCaptureEnabled(boolean enabled) {
        View takePhoto = activity.findViewById(R.id.take_photo);
        if (takePhoto != null) takePhoto.setEnabled(enabled);
    }

    /** Marks the filter button while a filter other than Original is on. */
    public void setFilterActive(boolean active) {
        View filter = activity.findViewById(R.id.filter);
        if (filter != null) filter.setSelected(active);
    }

    /** Marks the beauty button while a beauty level above 0 is on. */
    public void setBeautyActive(boolean active) {
        ImageButton beauty = activity.findViewById(R.id.iv_beauty);
        if (beauty != null) {
            beauty.setSelected(active);
            beauty.setImageResource(active ? R.drawable.beauty_slt : R.drawable.beauty);
        }
    }

    /** After the filter was reset to Original: the list and the button show no filter. */
    public void resetFilterSelection() {
        refreshFilterAdapter();
        setFilterActive(false);
    }

    /** After the beauty level was reset to 0: the list and the button show no beauty. */
    public void resetBeautySelection() {
        refreshBeautyAdapter();
        setBeautyActive(false);
    }

    /** Marks the exposure lock button while exposure is locked. */
    public void setExposureLock(boolean locked) {
        View lock = activity.findViewById(R.id.ib_exp_lock);
        if (lock != null) lock.setSelected(locked);
    }

    /** Shows the audio control button while audio (noise) control is on. */
    public void setAudioVisible(boolean visible) {
        setShown(R.id.audio_control, visible);
    }

    public void hideHdrMode() {
        setShown(R.id.rl_camera2_hdr_mode, false);
    }

    /** After a camera switch: nothing is busy and the shutter takes taps. */
    public void resetState() {
        busy = false;
        setCaptureEnabled(true);
    }

    /** After a camera switch: the descriptions and the shutter icon follow the new camera. */
    public void syncControls() {
        updateSwitchCameraDescription();
        updateCaptureButton();
    }

    /** On resume: the ratio icon, the photo/video buttons and the audio control button follow the preferences. */
    public void refresh() {
        updateRatioButton();
        setAudioVisible(!"none".equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("preference_audio_control", "none")));
        if (activity.appInterface != null) updateVideoModeButtons();
    }

    /** After the preferences changed: the preview background and the control rotation are laid out again. */
    public void refreshLayout() {
        applyPreviewBackground();
        layoutUi();
    }

    public void onScreenHeightChanged() {
        layoutUi();
    }

    /** The exposure bar is as wide as the zoom bar. */
    @Override
    protected void onExposureLayout() {
        View view = activity.findViewById(R.id.exposure_seekbar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = (int) activity.getResources().getDimension(R.dimen.zoom_seekbar_width);
        view.setLayoutParams(layoutParams);
    }

    // ---- "more" menu ----

    /** The "more" menu: the settings list of LeftAdapter over the keys in itemKeys, in a dialog. */
    public AlertDialog createMoreDialog(List<String> itemKeys) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 4));
        list.setAdapter(new LeftAdapter(activity, itemKeys));
        return new AlertDialog.Builder(activity).setView(list).create();
    }

    // ---- gallery and pages' results ----

    public void setGalleryEmpty(boolean empty) {
        galleryEmpty = empty;
    }

    /** True when the gallery button shows its plain icon because there is no photo yet. */
    public boolean hasGalleryIcon() {
        return galleryEmpty;
    }

    /**
     * Called when the gallery button stops pulsing with no photo under way. Does nothing: the camera screen shows
     * no layer over the preview that ends then (the gallery is its own page).
     */
    public void hideLayers() {
    }

    /** A result for the pages: each page's fragment takes those meant for it. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (editorHome != null) editorHome.onActivityResult(requestCode, resultCode, data);
        if (editorPanel != null) editorPanel.onActivityResult(requestCode, resultCode, data);
    }

    /** A filter pack applied in the filter shop: the filter list is built again with it and shows it. */
    public void applyFilter(String filterName) {
        ensureFilterList();
        filterAdapter.refreshFilters();
        refreshFilterAdapter();
        scrollToFilter(filterName);
    }

    /** Permission results go on to the home page, which asked for them. */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (editorHome != null) editorHome.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // ---- names the MainActivity pieces use for members above ----

    /** MainActivity.3's name for menuOpen. */
    public boolean isMenuShowing() {
        return menuOpen;
    }

    /** MainActivity.3's name for closePopups. */
    public void closeMenu() {
        closePopups();
    }

    /** MainActivity.3's name for closePopups. */
    public void hidePanels() {
        closePopups();
    }

    /** MainActivity.7's name for setBottomVisibility. */
    public void setTopBarVisibility(int visibility) {
        setBottomVisibility(visibility);
    }

    /** MainActivity.5's name for clearFilterState. */
    public void resetLayout() {
        clearFilterState();
    }

    /** MainActivity.5's name for setBeautyActive. */
    public void setBeautyEnabled(boolean enabled) {
        setBeautyActive(enabled);
    }

    /** MainActivity.5's name for refreshBeautyAdapter. */
    public void updateBeautyPanel() {
        refreshBeautyAdapter();
    }

    /** MainActivity.5's name for refreshFilterList. */
    public void updateFilterPanel() {
        refreshFilterList();
    }

    /** MainActivity.3's name for showStickersFromFolder. */
    public void loadStickers(String folder) {
        showStickersFromFolder(folder);
    }

    /** MainActivity.9's name for updateRatioButton. */
    public void updateRatioIcon() {
        updateRatioButton();
    }

    // ---- helpers ----

    private void setMenuOpen(boolean open) {
        menuOpen = open;
        isOpen = open;
    }

    /** Brings back the camera controls that the panels hide. */
    private void restoreControls() {
        setBottomVisibility(View.VISIBLE);
        setShown(R.id.bottom_bar, true);
        setShown(R.id.ll_gallery, true);
        setShown(R.id.ll_switch_video, true);
        View takePhoto = activity.findViewById(R.id.take_photo);
        if (takePhoto != null) {
            takePhoto.setTranslationY(0f);
            takePhoto.setScaleX(1f);
            takePhoto.setScaleY(1f);
        }
        View gallery = activity.findViewById(R.id.ll_gallery);
        if (gallery != null) gallery.setTranslationY(0f);
        boolean video = activity.appInterface != null && activity.appInterface.isVideoMode();
        setShown(R.id.rl_function, !video);
        boolean proMode = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preference_show_camera2_pro_mode", false);
        setShown(R.id.camera2_bottom_bar, !video && !proMode);
    }

    /** True when the view shows in place (a panel slid off by translationX counts as closed). */
    private boolean isShownInPlace(int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE && view.getTranslationX() == 0f;
    }

    private void setShown(int id, boolean shown) {
        View view = activity.findViewById(id);
        if (view != null) view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
