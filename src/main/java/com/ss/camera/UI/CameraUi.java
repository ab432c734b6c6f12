/*
 * Builds and keeps up the camera screen's controls. The constructor reads the saved ratio and
 * flash preferences to pick button icons, then waits for the first layout pass before spacing the
 * top-bar buttons across the screen width. Init and ensure methods create the RecyclerView lists
 * for beauty levels, sticker categories and stickers, scenes, ISO, white balance and filters, and
 * the refresh methods rebind them later. layoutUi turns the display rotation and deviceOrientation
 * into one counter-rotation angle, animates it onto each control and applies only the change to
 * stickers already placed. handleKeyEvent maps hardware and media keys to capture, focus, zoom,
 * exposure or settings according to a stored preference.
 */
package com.ss.camera.UI;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import beautycam.image.photo.editor.R;

import com.base.common.PhotoEditApplication;
import com.base.common.helper.SpeedGridLayoutManager;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.CameraPrefs;
import com.ss.camera.ColorPalette;
import com.ss.camera.EventTracker;
import com.ss.camera.LayoutUtils;
import com.ss.camera.MainActivity;
import com.ss.camera.Sticker.StickerItem;
import com.ss.camera.Sticker.StickerView;
import com.ss.camera.UI.adapter.BeautyAdapter;
import com.ss.camera.UI.adapter.FilterAdapter;
import com.ss.camera.UI.adapter.IsoAdapter;
import com.ss.camera.UI.adapter.SceneAdapter;
import com.ss.camera.UI.adapter.StickerAdapter;
import com.ss.camera.UI.adapter.StickerTypeAdapter;
import com.ss.camera.UI.adapter.WhiteBalanceAdapter;
import com.ss.camera.state.CameraFlags;
import com.ss.camera.state.CameraState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Subclasses extend this through three empty hooks: onUiCreated, onOrientationChanged and
 * onExposureLayout. deviceOrientation is written from outside and read whenever layoutUi or
 * getImageRotation runs, so it must be current before either is called.
 */
public class CameraUi {
    protected final MainActivity activity;
    protected boolean ready;
    /**
     * Volatile, so a value written on one thread is seen by reads on other threads without
     * locking.
     */
    public volatile boolean busy;

    /**
     * Device tilt in degrees. It is added to the display rotation and reduced mod 360 to get the
     * angle that controls are turned by.
     */
    public int deviceOrientation;

    /**
     * Refreshed on each layoutUi call. It is true when the stored placement is "ui_right" and also
     * when nothing is stored, because that is the default.
     */
    public boolean uiOnRight = true;
    /**
     * Records the last visibility requested from setCameraSwitchVisible, even when locked stops
     * the views from changing.
     */
    private boolean uiVisible = true;
    /**
     * While true, setCameraSwitchVisible records the request but leaves the views untouched.
     */
    public boolean locked;

    /**
     * Rotation applied on the previous layoutUi call. Stickers are turned by the difference from
     * it, not by the full angle.
     */
    private int lastRotation = 0;
    /**
     * Filled in by initFilterList, which stores the grid manager it installs on the filter list.
     */
    public GridLayoutManager gridLayoutManager;

    /**
     * Set when a volume key arrives in handleKeyEvent. In the "volume_focus" mode, both flags
     * being true makes the key take a photo instead of focusing.
     */
    public boolean volumeUpHeld;
    public boolean volumeDownHeld;

    /**
     * Runs on the UI thread because it looks up views and reads preferences directly. Any view
     * lookup may return null, which is why the ratio and flash buttons are checked before their
     * icons are set.
     */
    public CameraUi(MainActivity activity) {
        this.activity = activity;
        this.ready = true;

        ImageButton flash = activity.findViewById(R.id.flash);
        final ImageButton ratio = activity.findViewById(R.id.ratio);
        ImageButton led = activity.findViewById(R.id.led);
        ImageButton torch = activity.findViewById(R.id.torch);
        final ImageView switchCamera = activity.findViewById(R.id.switch_camera);
        final ImageButton moreFunctionButton = activity.findViewById(R.id.more);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // When no ratio has been stored, the default "preference_ratio_fs" applies, which gives
        // the ratio_none icon and a transparent background.
        String ratioId = sharedPreferences.getString("preference_ratio", "preference_ratio_fs");
        // Reads the flash setting for camera index 0 only. When nothing is stored, it defaults to
        // "flash_off".
        String flashId = sharedPreferences.getString(CameraPrefs.getFlashPreferenceKey(0), "flash_off");

        // The 4x3 setting shows the ratio_3x4 icon and 1x1 shows ratio_1x1. Every other value,
        // including the full-screen default, shows ratio_none.
        if (ratioId.equals("preference_ratio_4x3")) {
            if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                if (ratio != null) ratio.setImageResource(R.drawable.ratio_3x4);
            } else {
                if (ratio != null) ratio.setImageResource(R.drawable.ratio_3x4);
            }
        } else if (ratioId.equals("preference_ratio_1x1")) {
            if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                if (ratio != null) ratio.setImageResource(R.drawable.ratio_1x1);
            } else {
                if (ratio != null) ratio.setImageResource(R.drawable.ratio_1x1);
            }
        } else {
            if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                if (ratio != null) ratio.setImageResource(R.drawable.ratio_none);
            } else {
                if (ratio != null) ratio.setImageResource(R.drawable.ratio_none);
            }
        }

        // "flash_off" and "flash_on" map to their own icons. Any other stored value, not only an
        // auto setting, shows the flash_auto icon.
        if (flashId.equals("flash_off")) {
            if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                if (flash != null) flash.setImageResource(R.drawable.flash_off);
            } else {
                if (flash != null) flash.setImageResource(R.drawable.flash_off);
            }
        } else if (flashId.equals("flash_on")) {
            if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                if (flash != null) flash.setImageResource(R.drawable.flash_on);
            } else {
                if (flash != null) flash.setImageResource(R.drawable.flash_on);
            }
        } else {
            if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                if (flash != null) flash.setImageResource(R.drawable.flash_auto);
            } else {
                if (flash != null) flash.setImageResource(R.drawable.flash_auto);
            }
        }
        // INVISIBLE hides the LED button but keeps its layout space. It shares its left margin
        // with flash and torch below, so the slot must stay reserved.
        if (led != null) {
            led.setVisibility(View.INVISIBLE);
            led.setSelected(false);
        }

        // post defers the work until after the first layout pass. Before that, getWidth returns 0
        // and all the spacing below would collapse to zero.
        if (flash != null)
            flash.post(new Runnable() {
                @Override
                public void run() {
                    // Every failure in here is swallowed, for example a null led, torch or
                    // switchCamera, or layout params that are not RelativeLayout params. When that
                    // happens the buttons keep their XML positions.
                    try {
                        // Spread the top bar buttons evenly over the screen width
                        int[] windowSize = LayoutUtils.getScreenSize(activity);
                        int buttonWidth = flash.getWidth();
                        int cameraWidth = switchCamera.getWidth();
                        int space;
                        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                            space = (windowSize[0] - buttonWidth * 4) / 3;
                        } else {
                            // Spreads five equal button widths over four gaps. For example, a 1080
                            // px screen with 120 px buttons gives space (1080 - 600) / 4 = 120, so
                            // the more button sits at (120 + 120) * 3 = 720.
                            space = (windowSize[0] - buttonWidth * 5) / 4;
                            RelativeLayout.LayoutParams moreLayoutParams = (RelativeLayout.LayoutParams) moreFunctionButton.getLayoutParams();
                            moreLayoutParams.leftMargin = (buttonWidth + space) * 3;
                            // Stores the more button's computed margin in shared CameraFlags so
                            // that code elsewhere can reuse it without measuring again.
                            CameraFlags.moreButtonLeftMargin = moreLayoutParams.leftMargin;
                            moreFunctionButton.setLayoutParams(moreLayoutParams);
                        }

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flash.getLayoutParams();
                        // Flash takes the second slot, one button plus one gap from the left edge.
                        // LED and torch are stacked in that same slot, since only one of them
                        // shows at a time.
                        layoutParams.leftMargin = buttonWidth + space;

                        RelativeLayout.LayoutParams ledLayoutParams = (RelativeLayout.LayoutParams) led.getLayoutParams();
                        ledLayoutParams.leftMargin = layoutParams.leftMargin;

                        RelativeLayout.LayoutParams torchLayoutParams = (RelativeLayout.LayoutParams) torch.getLayoutParams();
                        torchLayoutParams.leftMargin = layoutParams.leftMargin;

                        RelativeLayout.LayoutParams ratioLayoutParams = (RelativeLayout.LayoutParams) ratio.getLayoutParams();
                        // Ratio takes the third slot at twice the flash margin: 480 px in the 1080
                        // px example.
                        ratioLayoutParams.leftMargin = layoutParams.leftMargin * 2;
                        flash.setLayoutParams(layoutParams);
                        ratio.setLayoutParams(ratioLayoutParams);
                        led.setLayoutParams(ledLayoutParams);
                        torch.setLayoutParams(torchLayoutParams);
                    } catch (Exception ignore) {
                    }
                }
            });
        // Calls the subclass hook at the end of construction, before the posted spacing runnable
        // has run. Java runs subclass field initializers only after this constructor returns, so
        // an override cannot rely on its own initialized fields here.
        onUiCreated();
        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            Boolean firstLaunch = activity.firstLaunch;
            final View functionView = activity.findViewById(R.id.ll_function);
            final View circleView = activity.findViewById(R.id.conceal_circle);
            if (firstLaunch) {
                functionView.setPivotX(functionView.getWidth());
                functionView.animate().scaleX(0f).setDuration(0).start();
                functionView.setVisibility(View.INVISIBLE);
            } else {
                circleView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private String[] beautyLevels;
    public BeautyAdapter beautyAdapter;

    /**
     * Every call builds a new adapter over six fixed levels, "0" through "5", and replaces
     * whatever adapter the list held before.
     */
    public final void setupBeautyList() {
        RecyclerView beautyRecycler = activity.findViewById(R.id.rv_beauty);
        beautyLevels = new String[]{"0", "1", "2", "3", "4", "5"};
        beautyAdapter = new BeautyAdapter(beautyLevels, activity);
        beautyRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        beautyRecycler.setAdapter(beautyAdapter);
    }

    /**
     * Category names, indexed by list position. Click handlers look a name up here to attach it to
     * tracking events.
     */
    String[] stickerTypes;
    private StickerTypeAdapter stickerTypeAdapter;
    private LinearLayoutManager stickerTypeLayoutManager;

    /**
     * Builds the category list only on the first call. Once the adapter exists, later calls do
     * nothing.
     */
    public final void ensureStickerTypes() {
        if (stickerTypeAdapter == null) initStickerTypes();
    }

    private void initStickerTypes() {
        RecyclerView recycler = activity.findViewById(R.id.rv_sticker_type);
        // The listener below indexes this array by click position, so the category adapter must
        // not report more than these nine positions.
        stickerTypes = new String[]{"stamp", "plant", "article", "emojis", "face", "glass", "heart", "shines", "stars"};
        stickerTypeAdapter = new StickerTypeAdapter(activity, stickerTypes);
        stickerTypeLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(stickerTypeLayoutManager);
        recycler.setAdapter(stickerTypeAdapter);
        // Both callbacks record which sticker tab and category were last opened in shared
        // CameraFlags before they fill the sticker grid.
        stickerTypeAdapter.listener = new StickerTypeAdapter.StickerTypeListener() {
            @Override
            public void onTypeClick(int position) {
                EventTracker.trackEvent(activity, "main_click_stickers_para", stickerTypes[position]);
                // the sticker button opens the last tab again: 0 the built-ins
                CameraFlags.stickerTab = 0;
                showDefaultStickers();
            }

            @Override
            public void onFolderTypeClick(int position, String folderName) {
                EventTracker.trackEvent(activity, "main_click_stickers_para", stickerTypes[position]);
                CameraFlags.stickerTab = 1;
                CameraFlags.stickerCategory = position;
                // Failures while listing the folder are swallowed, such as a path that is not a
                // directory. The sticker grid then keeps its previous contents.
                try {
                    showStickersFromFolder(folderName);
                } catch (Exception ignore) {
                }
            }
        };
    }

    /**
     * Does nothing until ensureStickerTypes has built the adapter.
     */
    public final void refreshStickerTypes() {
        if (stickerTypeAdapter != null) stickerTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Each call installs a brand-new adapter with a five-column vertical grid on rv_sticker. The
     * caller must then fill its paths and notify it. Tapping a sticker builds a StickerItem and
     * adds it to the sticker view as the selected item.
     */
    private StickerAdapter createStickerList() {
        RecyclerView stickerRecycler = activity.findViewById(R.id.rv_sticker);
        StickerAdapter stickerAdapter = new StickerAdapter(activity);
        stickerAdapter.fromAssets = true;
        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            stickerRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        } else {
            stickerRecycler.setLayoutManager(new GridLayoutManager(activity, 5, GridLayoutManager.VERTICAL, false));
        }
        stickerRecycler.setAdapter(stickerAdapter);
        stickerAdapter.listener = new StickerAdapter.StickerListener() {
            @Override
            public void onStickerClick(Bitmap bitmap, int position) {
                try {
                    EventTracker.trackEvent(activity, "main_click_sticker_para", String.valueOf(position));
                    StickerView stickerView = activity.findViewById(R.id.sticker_view);
                    if (bitmap != null) {
                        StickerItem bitmapStickerIcon = new StickerItem(stickerView.getContext());
                        bitmapStickerIcon.bitmap = bitmap;
                        bitmapStickerIcon.srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        // Caps the sticker at half the view width and keeps its aspect ratio. For
                        // example, an 800x400 bitmap in a 1080 px view gets min(800, 540) = 540
                        // wide and 400 * 540 / 800 = 270 high.
                        int wantedWidth = Math.min(bitmap.getWidth(), stickerView.getWidth() >> 1);
                        int wantedHeight = bitmap.getHeight() * wantedWidth / bitmap.getWidth();

                        int px = 0;
                        int py = 0;
                        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                            px = (stickerView.getWidth() >> 1) - (wantedWidth >> 1);
                            py = (stickerView.getHeight() >> 1) - (wantedHeight >> 1);
                        } else {
                            // Places the sticker one and a half button sizes in from the top-left,
                            // below the sticker top offset. With a 60x60 button and an offset of
                            // 100, that gives px = 90 and py = 60 + 100 + 30 = 190. If
                            // buttonBitmap is null, the buttonSrcRect step below throws, the catch
                            // drops the sticker, and resetPhotoMode is skipped.
                            if (StickerItem.buttonBitmap != null) {
                                px = StickerItem.buttonBitmap.getWidth() + StickerItem.buttonBitmap.getWidth() / 2;
                                py = StickerItem.buttonBitmap.getHeight() + CameraFlags.stickerTopOffset + StickerItem.buttonBitmap.getHeight() / 2;
                            }
                        }
                        bitmapStickerIcon.dstRect = new RectF(px, py, px + wantedWidth, py + wantedHeight);
                        // The translate moves the origin to the top-left corner of dstRect. The
                        // scale is pivoted on that same corner, so the bitmap fills dstRect
                        // exactly; in the example the factor is 540 / 800 = 0.675 on both axes.
                        bitmapStickerIcon.matrix = new Matrix();
                        bitmapStickerIcon.matrix.postTranslate(bitmapStickerIcon.dstRect.left, bitmapStickerIcon.dstRect.top);
                        bitmapStickerIcon.matrix.postScale((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight(),
                                bitmapStickerIcon.dstRect.left, bitmapStickerIcon.dstRect.top);
                        // Saves the starting on-screen width, so later resizing of the item can be
                        // measured against it.
                        bitmapStickerIcon.initWidth = bitmapStickerIcon.dstRect.width();

                        bitmapStickerIcon.selected = true;
                        bitmapStickerIcon.frameRect = new RectF(bitmapStickerIcon.dstRect);

                        bitmapStickerIcon.updateBounds();
                        bitmapStickerIcon.buttonSrcRect = new Rect(0, 0, StickerItem.buttonBitmap.getWidth(), StickerItem.buttonBitmap.getHeight());
                        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                            bitmapStickerIcon.topButtonRect = new RectF(bitmapStickerIcon.frameRect.left - 30, bitmapStickerIcon.frameRect.top - 30,
                                    bitmapStickerIcon.frameRect.left + 30,
                                    bitmapStickerIcon.frameRect.top + 30);
                            bitmapStickerIcon.bottomButtonRect = new RectF(bitmapStickerIcon.frameRect.right - 30, bitmapStickerIcon.frameRect.bottom - 30,
                                    bitmapStickerIcon.frameRect.right + 30, bitmapStickerIcon.frameRect.bottom + 30);
                        } else {
                            // Puts the top button on the frame's top-right corner and the bottom
                            // button on its bottom-left corner. Each is a 60x60 square centred on
                            // its corner.
                            bitmapStickerIcon.topButtonRect = new RectF(bitmapStickerIcon.frameRect.right - 30, bitmapStickerIcon.frameRect.top - 30,
                                    bitmapStickerIcon.frameRect.right + 30,
                                    bitmapStickerIcon.frameRect.top + 30);
                            bitmapStickerIcon.bottomButtonRect = new RectF(bitmapStickerIcon.frameRect.left - 30, bitmapStickerIcon.frameRect.bottom - 30,
                                    bitmapStickerIcon.frameRect.left + 30, bitmapStickerIcon.frameRect.bottom + 30);
                        }
                        bitmapStickerIcon.bottomDetectRect = new RectF(bitmapStickerIcon.bottomButtonRect);
                        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                            // Copies the bottom-left hit area up by the frame height to get the
                            // top-left corner, and across by the frame width to get the
                            // bottom-right corner. With a 540x270 frame at (90, 190), the bottom
                            // rect (60, 430, 120, 490) gives upper (60, 160, 120, 220) and right
                            // (600, 430, 660, 490).
                            bitmapStickerIcon.upperDetectRect = new RectF(bitmapStickerIcon.bottomDetectRect.left, bitmapStickerIcon.bottomDetectRect.top - bitmapStickerIcon.frameRect.height(), bitmapStickerIcon.bottomDetectRect.right, bitmapStickerIcon.bottomDetectRect.bottom - bitmapStickerIcon.frameRect.height());
                            bitmapStickerIcon.rightDetectRect = new RectF(bitmapStickerIcon.bottomDetectRect.left + bitmapStickerIcon.frameRect.width(), bitmapStickerIcon.bottomDetectRect.top, bitmapStickerIcon.bottomDetectRect.right + bitmapStickerIcon.frameRect.width(), bitmapStickerIcon.bottomDetectRect.bottom);
                        }
                        bitmapStickerIcon.topDetectRect = new RectF(bitmapStickerIcon.topButtonRect);

                        // Clears selection on the previous item so that only the newly added
                        // sticker is marked selected.
                        if (stickerView.currentItem != null) stickerView.currentItem.selected = false;
                        stickerView.currentItem = bitmapStickerIcon;
                        stickerView.currentItem.selected = true;
                        // Turns the new sticker by the current image rotation so it matches the
                        // controls. This cast requires the sticker view's context to be the
                        // MainActivity.
                        bitmapStickerIcon.rotate(((MainActivity) stickerView.context).uiManager.getImageRotation());
                        // Pre-increments itemCount, so each sticker is stored under a new key, one
                        // above the last key used.
                        stickerView.bank.put(++stickerView.itemCount, bitmapStickerIcon);
                        stickerView.invalidate();
                    }
                    // Runs even when the tapped bitmap is null. Only the sticker creation depends
                    // on having a bitmap.
                    activity.resetPhotoMode();
                } catch (Exception ignore) {
                }
            }
        };
        return stickerAdapter;
    }

    /**
     * Shows the twenty built-in sticker images from assets. A fresh adapter is created on every
     * call, so the paths list is either created or cleared before it is filled.
     */
    public final void showDefaultStickers() {
        if (activity == null) return;
        View v = activity.findViewById(R.id.rv_sticker);
        v.setVisibility(View.VISIBLE);
        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
            activity.findViewById(R.id.rv_sticker_type).setVisibility(View.GONE);
        StickerAdapter stickerAdapter = createStickerList();
        stickerAdapter.fromAssets = true;
        if (stickerAdapter.paths == null) {
            stickerAdapter.paths = new ArrayList<>();
        } else {
            stickerAdapter.paths.clear();
        }
        String[] assets = new String[]{
                "stickers/watermark/A01.png",
                "stickers/watermark/A02.png",
                "stickers/watermark/A03.png",
                "stickers/watermark/A04.png",
                "stickers/watermark/A05.png",
                "stickers/watermark/A06.png",
                "stickers/watermark/A07.png",
                "stickers/watermark/A08.png",
                "stickers/watermark/A09.png",
                "stickers/watermark/A10.png",
                "stickers/watermark/B01.png",
                "stickers/watermark/B02.png",
                "stickers/watermark/B03.png",
                "stickers/watermark/B04.png",
                "stickers/watermark/B05.png",
                "stickers/watermark/C01.png",
                "stickers/watermark/C02.png",
                "stickers/watermark/C03.png",
                "stickers/watermark/C04.png",
                "stickers/watermark/C05.png"
        };
        // Order in this array is the grid order. The click position passed to tracking is an index
        // into it.
        Collections.addAll(stickerAdapter.paths, assets);
        stickerAdapter.fromAssets = true;
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * Loads every entry of a folder on disk as a sticker path, in the order File.list returns
     * them; that order is not guaranteed to be sorted.
     */
    public final void showStickersFromFolder(String folderName) {
        if (activity == null) return;
        View v = activity.findViewById(R.id.rv_sticker);
        v.setVisibility(View.VISIBLE);
        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
            activity.findViewById(R.id.rv_sticker_type).setVisibility(View.GONE);
        List<String> listImages = new ArrayList<>();
        // File.list returns null when folderName is not a readable directory, and the loop then
        // throws. The category click handler catches that, but a direct caller must handle it.
        for (String name : new File(folderName).list()) listImages.add(folderName + File.separator + name);
        StickerAdapter stickerAdapter = createStickerList();
        stickerAdapter.fromAssets = false;
        stickerAdapter.paths = listImages;
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * In video mode this swaps the mode icon to the picture symbol, hides sticker, ratio and
     * flash, and shows the torch. Photo mode reverses all of this. Only the mode button is
     * null-checked, so the other four views must exist in the layout.
     */
    public final void updateVideoModeButtons() {
        RelativeLayout rl = activity.findViewById(R.id.rl_function);
        ImageButton view = activity.findViewById(R.id.switch_video);
        ImageButton sticker = activity.findViewById(R.id.sticker);
        ImageButton flash = activity.findViewById(R.id.flash);
        ImageButton btnRatio = activity.findViewById(R.id.ratio);
        ImageButton torch = activity.findViewById(R.id.torch);
        if (activity.appInterface.isVideoMode()) {
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                if (view != null) view.setImageResource(R.drawable.switch_picture);
            } else {
                if (view != null) view.setImageResource(R.drawable.switch_picture);
            }
            if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                rl.setVisibility(View.INVISIBLE);
            sticker.setVisibility(View.INVISIBLE);
            btnRatio.setVisibility(View.INVISIBLE);
            flash.setVisibility(View.INVISIBLE);
            torch.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                if (view != null) view.setImageResource(R.drawable.switch_video);
            } else {
                if (view != null) view.setImageResource(R.drawable.switch_video);
            }
            if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                rl.setVisibility(View.VISIBLE);
            sticker.setVisibility(View.VISIBLE);
            btnRatio.setVisibility(View.VISIBLE);
            flash.setVisibility(View.VISIBLE);
            torch.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Full-screen ratio leaves the root transparent so the preview fills the screen behind the
     * controls. The 4x3 and 1x1 ratios paint it black around the cropped preview, and unknown
     * values are treated like full screen.
     */
    protected final void applyPreviewBackground() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String ratioID = sharedPreferences.getString("preference_ratio", "preference_ratio_fs");
        final RelativeLayout root = activity.findViewById(R.id.root);
        final RelativeLayout bottomBar = activity.findViewById(R.id.bottom_bar);
        switch (ratioID) {
            case "preference_ratio_fs":
                root.setBackgroundColor(Color.TRANSPARENT);
                if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                    bottomBar.setBackgroundColor(ColorPalette.COLOR_DIM_10);
                break;
            case "preference_ratio_4x3":
            case "preference_ratio_1x1":
                root.setBackgroundColor(ColorPalette.COLOR_BLACK);
                if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                    bottomBar.setBackgroundColor(ColorPalette.COLOR_BLACK);
                break;
            default:
                root.setBackgroundColor(Color.TRANSPARENT);
                if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                    bottomBar.setBackgroundColor(ColorPalette.COLOR_DIM_10);
                break;
        }
    }

    public SceneAdapter sceneAdapter;
    public List<String> sceneNames;

    /**
     * Starts the scene list empty. The adapter holds the same public sceneNames list object, so
     * other code fills that list and then calls refreshSceneAdapter.
     */
    public final void initSceneList() {
        final RecyclerView sceneRecycler = activity.findViewById(R.id.rv_scene);
        sceneNames = new ArrayList<>();
        sceneAdapter = new SceneAdapter(activity, sceneNames);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        sceneRecycler.setAdapter(sceneAdapter);
        sceneRecycler.setLayoutManager(layoutManager);
    }

    public IsoAdapter isoAdapter;
    private List<String> isoNames;

    /**
     * The ISO list starts empty. filterAvailableIsos fills it once the camera reports its
     * supported values.
     */
    public final void initIsoList() {
        final RecyclerView isoRecycler = activity.findViewById(R.id.rv_iso);
        isoNames = new ArrayList<>();
        isoAdapter = new IsoAdapter(activity, isoNames);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        isoRecycler.setAdapter(isoAdapter);
        isoRecycler.setLayoutManager(layoutManager);
    }

    public List<String> whiteBalanceNames;
    public WhiteBalanceAdapter whiteBalanceAdapter;

    /**
     * Like the scene list, the adapter shares the public whiteBalanceNames list, which is filled
     * elsewhere and shown after refreshWhiteBalanceAdapter.
     */
    public final void initWhiteBalanceList() {
        final RecyclerView whiteBalanceRecycler = activity.findViewById(R.id.rv_white_balance);
        whiteBalanceNames = new ArrayList<>();
        whiteBalanceAdapter = new WhiteBalanceAdapter(activity, whiteBalanceNames);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        whiteBalanceRecycler.setAdapter(whiteBalanceAdapter);
        whiteBalanceRecycler.setLayoutManager(layoutManager);
    }

    public FilterAdapter filterAdapter;
    private RecyclerView filterList;
    /**
     * This order fixes each filter's position in the list. Positions used elsewhere in the filter
     * list, such as the one from getLutOffset, follow the adapter's ordering over this array.
     */
    public final MagicFilterType[] filterTypes = new MagicFilterType[]{
            MagicFilterType.BLACKCAT,
            MagicFilterType.NONE,
            MagicFilterType.ANTIQUE,
            MagicFilterType.CALM,
            MagicFilterType.COOL,
            MagicFilterType.EMERALD,
            MagicFilterType.EVERGREEN,
            MagicFilterType.AMARO,
            MagicFilterType.BROOKLYN,
            MagicFilterType.EARLYBIRD,
            MagicFilterType.N1977,
            MagicFilterType.CRAYON,
            MagicFilterType.FREUD,
            MagicFilterType.HEFE,
            MagicFilterType.BRANNAN,
            MagicFilterType.HEALTHY,
            MagicFilterType.SKETCH,
            MagicFilterType.HUDSON,
            MagicFilterType.ROMANCE,
            MagicFilterType.SAKURA,
            MagicFilterType.RISE,
            MagicFilterType.NOSTALGIA,
            MagicFilterType.LATTE,
            MagicFilterType.PIXAR,
            MagicFilterType.KEVIN,
            MagicFilterType.NASHVILLE,
            MagicFilterType.INKWELL,
            MagicFilterType.SIERRA,
            MagicFilterType.SKINWHITEN,
            MagicFilterType.SUNSET,
            MagicFilterType.TOASTER2,
            MagicFilterType.SUTRO,
            MagicFilterType.WALDEN,
            MagicFilterType.SUNRISE,
            MagicFilterType.WARM,
            MagicFilterType.TENDER,
            MagicFilterType.WHITECAT,
            MagicFilterType.VALENCIA,
            MagicFilterType.XPROII,
            MagicFilterType.SWEETS
    };

    /**
     * Builds the filter list only on the first call. Once the adapter exists, later calls do
     * nothing.
     */
    public final void ensureFilterList() {
        if (filterAdapter == null) initFilterList();
    }

    private void initFilterList() {
        filterList = activity.findViewById(R.id.rv_filter);
        filterAdapter = new FilterAdapter(activity, filterTypes);
        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            SpeedLinearLayoutManager linearLayoutManager = new SpeedLinearLayoutManager(activity, (byte) 0);
            filterList.setLayoutManager(linearLayoutManager);
        } else {
            // Installs the grid manager and keeps a reference to it in the public
            // gridLayoutManager field.
            gridLayoutManager = new SpeedGridLayoutManager(activity);
            filterList.setLayoutManager(gridLayoutManager);
        }
        filterList.setAdapter(filterAdapter);
    }

    /**
     * Does nothing until ensureFilterList has built the adapter.
     */
    public final void refreshFilterList() {
        if (filterAdapter != null) filterAdapter.notifyDataSetChanged();
    }

    /**
     * Scrolls the filter list by one item when the given position sits at the visible edge.
     */
    public final void scrollFilterToNeighbor(int pos) {
        final RecyclerView recyclerView = filterList;
        final int count = recyclerView.getAdapter().getItemCount();
        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int firstCompletePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            boolean needScrollLeft = firstPosition == pos;
            boolean noPreviousAnyway = firstCompletePosition == 0;
            int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
            int lastCompletePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            boolean needScrollRight = lastPosition == pos;
            boolean noForwardAnyway = lastCompletePosition == count - 1;

            if (needScrollLeft && !noPreviousAnyway) recyclerView.smoothScrollToPosition(firstPosition - 1 < 0 ? 0 : firstPosition - 1);
            else if (needScrollRight && !noForwardAnyway) recyclerView.smoothScrollToPosition(lastPosition + 1 > count - 1 ? count - 1 : lastPosition + 1);
        } else {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
            int firstCompletePosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            // In the grid, a tap on the first two or the last two visible positions counts as
            // being at the edge. For example, with positions 4 to 11 visible and pos 5, 4 + 1 ==
            // 5, so the list scrolls to 3 unless position 0 is already completely visible.
            boolean needScrollLeft = (firstPosition == pos) || ((firstPosition + 1) == pos);
            boolean noPreviousAnyway = firstCompletePosition == 0;
            int lastPosition = gridLayoutManager.findLastVisibleItemPosition();
            int lastCompletePosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
            boolean needScrollRight = (lastPosition == pos) || ((lastPosition - 1) == pos);
            boolean noForwardAnyway = lastCompletePosition == count - 1;

            if (needScrollLeft && !noPreviousAnyway) recyclerView.smoothScrollToPosition(firstPosition - 1 < 0 ? 0 : firstPosition - 1);
            else if (needScrollRight && !noForwardAnyway) recyclerView.smoothScrollToPosition(lastPosition + 1 > count - 1 ? count - 1 : lastPosition + 1);
        }
    }

    // Rotates along the shorter way to the target angle
    private static void rotateView(View view, float toRotation) {
        if (toRotation - view.getRotation() > 181.0f) toRotation -= 360.0f;
        else if (toRotation - view.getRotation() < -181.0f) toRotation += 360.0f;
        view.animate().rotationBy(toRotation - view.getRotation()).setDuration(100)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * Recomputes the control rotation from the current display rotation and deviceOrientation. It
     * animates that angle onto each button, turns the placed stickers, and passes the angle to the
     * option adapters and the subclass hook. It also updates seekbar widths and the capture
     * button.
     */
    public void layoutUi() {
        long debugTime = System.currentTimeMillis();
        this.uiOnRight = PreferenceManager.getDefaultSharedPreferences(activity).getString("preference_ui_placement", "ui_right").equals("ui_right");

        int rotation;
        int requiredOrientation = 0;
        int rotationDegrees = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotationDegrees) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            case Surface.ROTATION_0:
            default:
                rotation = 0;
                break;
        }
        // For example, deviceOrientation 90 with the display at ROTATION_0 gives required 90, so
        // rotate is (360 - 90) % 360 = 270. Facing upright gives 0, not 360, because of the outer
        // mod.
        requiredOrientation = (deviceOrientation + rotation) % 360;
        new StringBuilder()
                .append("    current_orientation = ").append(deviceOrientation);
        int rotate = (360 - requiredOrientation) % 360;
        // Hands the same angle to the preview so that anything it draws lines up with the rotated
        // buttons.
        this.activity.preview.uiRotation = rotate;
        View popupButton = activity.findViewById(R.id.settings);
        rotateView(popupButton, rotate);
        rotateView(activity.findViewById(R.id.switch_camera), rotate);
        rotateView(activity.findViewById(R.id.gallery), rotate);
        rotateView(activity.findViewById(R.id.switch_video), rotate);
        rotateView(activity.findViewById(R.id.filter), rotate);
        rotateView(activity.findViewById(R.id.sticker), rotate);
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            rotateView(activity.findViewById(R.id.iv_beauty), rotate);
            rotateView(activity.findViewById(R.id.more), rotate);
            rotateView(activity.findViewById(R.id.home), rotate);
        }
        rotateView(activity.findViewById(R.id.take_photo), rotate);
        rotateView(activity.findViewById(R.id.flash), rotate);
        rotateView(activity.findViewById(R.id.ratio), rotate);
        rotateView(activity.findViewById(R.id.led), rotate);
        rotateView(activity.findViewById(R.id.torch), rotate);
        StickerView stickerView = activity.findViewById(R.id.sticker_view);
        LinkedHashMap<Integer, StickerItem> map = stickerView.getBank();
        // Stickers are turned only by the change since the last call, because they keep their own
        // accumulated rotation. Going from 0 to 270 turns them by 270, and going back turns them
        // by -270. lastRotation must be updated right after this loop.
        for (Integer id : map.keySet()) {
            StickerItem item = map.get(id);
            item.rotate(rotate - lastRotation);
        }
        stickerView.invalidate();
        lastRotation = rotate;
        onOrientationChanged(rotate);
        // Each option list stores the angle and is rebound, so already visible item views pick up
        // the new rotation.
        if (sceneAdapter != null) {
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                sceneAdapter.rotation = rotate;
            else
                sceneAdapter.rotation = rotate;
            sceneAdapter.notifyDataSetChanged();
        }
        if (isoAdapter != null) {
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                isoAdapter.rotation = rotate;
            else
                isoAdapter.rotation = rotate;
            isoAdapter.notifyDataSetChanged();
        }
        if (whiteBalanceAdapter != null) {
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                whiteBalanceAdapter.rotation = rotate;
            else
                whiteBalanceAdapter.rotation = rotate;
            whiteBalanceAdapter.notifyDataSetChanged();
        }
        {
            // The pause button is always moved to the right edge of its parent whatever the
            // placement preference, then rotated like the other controls.
            View view = activity.findViewById(R.id.pause_video);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            view.setLayoutParams(layoutParams);
            rotateView(view, rotate);
        }
        float scale = activity.getResources().getDisplayMetrics().density;

        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            View view = activity.findViewById(R.id.zoom_seekbar);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            int height = LayoutUtils.getScreenSize(activity)[1] / 4;
            layoutParams.width = height;
            view.setLayoutParams(layoutParams);
        } else {
            // Sets the zoom seekbar length from a dimension resource rather than from the screen
            // size.
            View view = activity.findViewById(R.id.zoom_seekbar);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            int zoomHeight = (int) activity.getResources().getDimension(R.dimen.zoom_seekbar_width);
            layoutParams.width = zoomHeight;
            view.setLayoutParams(layoutParams);
        }

        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            View view = activity.findViewById(R.id.exposure_seekbar);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            int height = LayoutUtils.getScreenSize(activity)[1] / 4;
            layoutParams.width = height;
            view.setLayoutParams(layoutParams);
        } else {
            // Leaves laying out the exposure control to a subclass through the hook.
            onExposureLayout();
        }

        updateCaptureButton();
        new StringBuilder()
                .append("layoutUI: total time: ").append(System.currentTimeMillis() - debugTime);
    }

    /**
     * Does nothing until the preview exists. The drawable id is also stored as the button's tag,
     * so other code can read which icon is currently showing.
     */
    public final void updateCaptureButton() {
        if (activity.preview != null) {
            ImageButton view = activity.findViewById(R.id.take_photo);
            int resource;
            int content_description;
            int switch_to_description;
            // In video mode the icon and spoken description follow the recording state, and the
            // mode-switch description offers switching back to photo.
            if (activity.preview.isVideo) {
                if (activity.preview.isVideoRecording()) resource = R.drawable.take_video_recording;
                else
                    resource = R.drawable.take_video_selector;
                content_description = activity.preview.isVideoRecording() ? R.string.stop_video : R.string.start_video;
                switch_to_description = R.string.switch_to_photo;
            } else {
                boolean isPrime = PreferenceManager.getDefaultSharedPreferences(PhotoEditApplication.getInstance()).getBoolean("is_prime_month", false);
                resource = R.drawable.take_photo_selector;
                content_description = R.string.take_photo;
                switch_to_description = R.string.switch_to_video;
            }
            if (view != null) {
                view.setImageResource(resource);
                view.setContentDescription(activity.getResources().getString(content_description));
                view.setTag(resource);
            }
            ImageButton switchVideoButton = activity.findViewById(R.id.switch_video);
            switchVideoButton.setContentDescription(activity.getResources().getString(switch_to_description));
        }
    }

    /**
     * Describes the camera that a tap would switch to, as given by nextCameraIndex, not the
     * current one. Devices that cannot switch camera keep their existing description.
     */
    public final void updateSwitchCameraDescription() {
        if (activity.preview != null) {
            if (activity.preview.canSwitchCamera()) {
                ImageButton view = activity.findViewById(R.id.switch_camera);
                int cameraId = activity.nextCameraIndex();
                int content_description;
                if (activity.preview.cameraControllerManager.isFrontFacing(cameraId)) {
                    content_description = R.string.switch_to_front_camera;
                } else {
                    content_description = R.string.switch_to_back_camera;
                }
                new StringBuilder()
                        .append("content_description: ").append(activity.getResources().getString(content_description));
                view.setContentDescription(activity.getResources().getString(content_description));
            }
        }
    }

    /**
     * Subclass hook called at the end of each layoutUi run with the same 0 to 359 angle given to
     * the buttons.
     */
    protected void onOrientationChanged(float to_rotation) {
    }

    /**
     * Subclass hook called by layoutUi to place the exposure control.
     */
    protected void onExposureLayout() {
    }

    /**
     * Reads the preview without a null check, so it must only be called once the preview exists.
     */
    public final void updatePauseDescription() {
        {
            View view = activity.findViewById(R.id.pause_video);
            int content_description = activity.preview.isVideoRecordingPaused() ? R.string.resume_video : R.string.pause_video;
            new StringBuilder()
                    .append("content_description: ").append(activity.getResources().getString(content_description));
            view.setContentDescription(activity.getResources().getString(content_description));
        }
    }

    /**
     * The requested state is recorded before the lock check, so a later unlock can still see it.
     * View changes are posted to the UI thread, so this may be called from any thread.
     */
    public final void setCameraSwitchVisible(final boolean visible) {
        uiVisible = visible;
        if (locked) return;
        if (visible && activity.isImmersiveMode()) activity.refreshImmersiveMode();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int visibility = visible ? View.VISIBLE : View.GONE;
                    View changeCameraSparkButton = activity.findViewById(R.id.switch_camera);
                    View changeVideoButton = activity.findViewById(R.id.switch_video);
                    // The switch button is only shown or hidden on devices with more than one
                    // camera; otherwise it stays as it is. Any exception in this step, such as a
                    // missing preview, is swallowed.
                    if (activity.preview.cameraControllerManager.getNumberOfCameras() > 1) {
                        changeCameraSparkButton.setVisibility(visibility);
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Subclass hook called once, at the end of the constructor.
     */
    public void onUiCreated() {
    }

    /**
     * Moves the zoom seekbar to the controller's current zoom value. While there is no camera
     * controller, the bar keeps its old position.
     */
    public final void updateZoomSeekBar() {
        SeekBar zoomSeekBar = activity.findViewById(R.id.zoom_seekbar);
        if (activity.preview.cameraController != null) {
            int zoom_factor = activity.preview.cameraController.getZoom();
            zoomSeekBar.setProgress(zoom_factor);
        }
        new StringBuilder()
                .append("progress is now: ").append(zoomSeekBar.getProgress());
    }

    /**
     * Clamps the new value to the range 0 to max before applying it. For example, progress 95 plus
     * 10 with max 100 gives 100. It skips setProgress when the clamped value equals the current
     * one.
     */
    public final void adjustSeekBar(int seekBarId, int change) {
        SeekBar seekBar = activity.findViewById(seekBarId);
        int oldVal = seekBar.getProgress();
        int newVal = oldVal + change;
        if (newVal < 0) newVal = 0;
        else if (newVal > seekBar.getMax()) newVal = seekBar.getMax();
        new StringBuilder()
                .append("max: ").append(seekBar.getMax());
        if (newVal != oldVal) seekBar.setProgress(newVal);
    }

    /**
     * Returns true when the key has been used here and false to let the system handle it. The
     * volume and media keys share one preference, "preference_volume_keys", which defaults to
     * taking a photo.
     */
    public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) volumeUpHeld = true;
                else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) volumeDownHeld = true;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                String value = sharedPreferences.getString("preference_volume_keys", "volume_take_photo");
                // In every mode except photo-taking, media keys only work while a wired headset is
                // plugged in. Otherwise break leaves the outer switch and the method returns
                // false.
                if ((keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) || (keyCode == KeyEvent.KEYCODE_MEDIA_STOP)) {
                    if (!value.equals("volume_take_photo")) {
                        // Media keys are only handled while a wired headset is plugged in
                        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager == null || !audioManager.isWiredHeadsetOn()) break;
                    }
                }
                // A stored value that matches none of these cases breaks out and returns false, so
                // the system applies its normal volume action.
                switch (value) {
                    case "volume_take_photo":
                        activity.takePicture();
                        return true;
                    case "volume_really_nothing":
                        return true;
                    case "volume_focus":
                        // Pressing both volume keys takes a photo. A single key only starts
                        // autofocus on its first event, when down time equals event time. It does
                        // not focus while the mode is "focus_mode_manual2" or while a photo is
                        // being taken.
                        if (volumeUpHeld && volumeDownHeld) activity.takePicture();
                        else {
                            if (activity.preview.getCurrentFocusValue() == null || !activity.preview.getCurrentFocusValue().equals("focus_mode_manual2")) {
                                if (event.getDownTime() == event.getEventTime()) {
                                    if (!activity.preview.isTakingPhoto()) activity.preview.requestAutoFocus();
                                }
                            }
                        }
                        return true;
                    case "volume_zoom":
                        // Only volume up zooms in. Volume down and the media keys reaching this
                        // mode all zoom out.
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) activity.zoomIn();
                        else activity.zoomOut();
                        return true;
                    case "volume_exposure":
                        // Exposure compensation is only stepped, by +1 or -1, while the ISO
                        // preference is "auto". With a manual ISO stored, these keys change
                        // nothing but are still consumed.
                        if (activity.preview.cameraController != null) {
                            boolean imagePref = !sharedPreferences.getString("preference_iso", "auto")
                                    .equals("auto");
                            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                                if (imagePref) {
                                    if (activity.preview.manualIsoSupported) {
                                    }
                                } else activity.setExposure(1);
                            } else {
                                if (imagePref) {
                                    if (activity.preview.manualIsoSupported) {
                                    }
                                } else
                                    activity.setExposure(-1);
                            }
                        }
                        return true;
                    case "volume_auto_stabilise":
                        // The setting is flipped only where auto-stabilise is supported, but the key is
                        // consumed either way.
                        if (activity.supportsAutoStabilise) {
                            // Flips the stored flag. It defaults to false, so the first press
                            // turns auto-stabilise on, and apply writes it asynchronously.
                            boolean auto_stabilise = !sharedPreferences.getBoolean("preference_auto_stabilise", false);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putBoolean("preference_auto_stabilise", auto_stabilise);
                            edit.apply();
                            int message_id = auto_stabilise ? R.string.on : R.string.off;
                            new StringBuilder()
                                    .append(activity.getResources().getString(R.string.preference_auto_stabilise)).append(": ").append(activity.getResources()
                                    .getString(message_id));
                        }
                        return true;
                }
                break;
            // The menu key opens settings with no source view.
            case KeyEvent.KEYCODE_MENU:
                activity.clickedSettings(null);
                return true;
            case KeyEvent.KEYCODE_CAMERA:
                // Only the first press of the camera key calls takePicture.
                if (event.getRepeatCount() == 0) {
                    activity.takePicture();
                    return true;
                }
                // a repeated camera key falls through to focusing
            case KeyEvent.KEYCODE_FOCUS:
                // Focus starts only on the first event of a press, and never while a photo is
                // being taken. The key is consumed either way.
                if (event.getDownTime() == event.getEventTime()) {
                    if (!activity.preview.isTakingPhoto()) activity.preview.requestAutoFocus();
                }
                return true;
            case KeyEvent.KEYCODE_ZOOM_IN:
                activity.zoomIn();
                return true;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                activity.zoomOut();
                return true;
            default:
                break;
        }
        return false;
    }

    public final void refreshSceneAdapter() {
        if (sceneAdapter != null) {
            sceneAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the ISO list only once, when it is still empty, keeping those camera values that the
     * adapter's isoMap knows, in camera order. For example, if the camera reports auto, 100 and
     * 3200 and the map lacks 3200, the list becomes auto and 100. Returns the shared list, which
     * is null if initIsoList never ran.
     */
    public final List<String> filterAvailableIsos(List<String> availableIsos) {
        if (isoAdapter != null) {
            if (isoNames.size() == 0 && availableIsos != null) {
                for (String availableIso : availableIsos) {
                    if (isoAdapter.isoMap.containsKey(availableIso)) isoNames.add(availableIso);
                }
                isoAdapter.notifyDataSetChanged();
            }
        }
        return isoNames;
    }

    public final void refreshIsoAdapter() {
        if (isoAdapter != null) {
            isoAdapter.notifyDataSetChanged();
        }
    }

    public final void refreshWhiteBalanceAdapter() {
        if (whiteBalanceAdapter != null) {
            whiteBalanceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the first listener given is kept; later calls leave it unchanged. Calls made before the
     * filter list exists are ignored.
     */
    public final void setFilterListener(FilterAdapter.FilterListener filterListener) {
        if (filterAdapter != null) {
            if (filterAdapter.listener == null) {
                filterAdapter.listener = filterListener;
            }
        }
    }

    public final void refreshFilterAdapter() {
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Jumps to the filter that getLutOffset gives for the path, without animation. Does nothing
     * before the filter list exists.
     */
    public final void scrollToFilter(String filePath) {
        if (filterAdapter != null) {
            int position = filterAdapter.getLutOffset(filePath);
            final RecyclerView recyclerView = activity.findViewById(R.id.rv_filter);
            recyclerView.scrollToPosition(position);
        }
    }

    public final void refreshBeautyAdapter() {
        if (beautyAdapter != null) beautyAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the same formula as layoutUi but changes no state. For example, deviceOrientation 270
     * with the display at ROTATION_90 gives (270 + 90) % 360 = 0, so the result is 0.
     */
    public final int getImageRotation() {
        int result;
        int rotationDegrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                rotationDegrees = 90;
                break;
            case Surface.ROTATION_180:
                rotationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                rotationDegrees = 270;
                break;
            case Surface.ROTATION_0:
            default:
                break;
        }
        int requiredOrientation = (deviceOrientation + rotationDegrees) % 360;
        result = (360 - requiredOrientation) % 360;
        return result;
    }

    /**
     * Reads the ratio preference again and lets CameraState choose the matching icon, with the
     * same full-screen default as the constructor.
     */
    public final void updateRatioButton() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String ratioID = sharedPreferences.getString("preference_ratio", "preference_ratio_fs");
        final int iconID = CameraState.getRatioIcon(ratioID);
        final ImageButton view = activity.findViewById(R.id.ratio);
        if (view != null) view.setImageResource(iconID);
    }

    public final void selectStickerType(int position) {
        if (stickerTypeAdapter != null) stickerTypeAdapter.selectPosition(position);
    }

    /**
     * Simulates a tap on a sticker category so that its click handling runs. findViewByPosition
     * returns null for a position that is not laid out, which would make performClick throw, so
     * the position must be on screen.
     */
    public final void clickStickerTypeAt(int position) {
        if (stickerTypeLayoutManager != null) {
            View view = stickerTypeLayoutManager.findViewByPosition(position);
            view.performClick();
        }
    }
}
