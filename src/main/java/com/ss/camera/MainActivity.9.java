package com.ss.camera;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;

import com.android.billingclient.api.Purchase;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.CameraController.CameraControllerBase;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.Preview.view.FilterCameraView;
import com.ss.camera.Sticker.StickerView;
import com.ss.camera.UI.BaseDialogFragment;
import com.ss.camera.UI.BaseUiManager;
import com.ss.camera.UI.UiManager;
import com.ss.camera.billing.BillingManager;
import com.ss.camera.config.UiConfig;

import beautycam.image.photo.editor.R;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements AudioNoiseController.CameraEventListener, BillingManager.BillingListener {
    public static float scaleFactor;
    public static float gestureScale;
    public static boolean isRunning;

    private float displayDensity;
    private final GalleryHelper exposureState = new GalleryHelper();

    private boolean isFilterLoading;

    public boolean firstLaunch;

    MagicFilterType currentFilter;

    public boolean galleryPending;
    public UiManager uiManager;
    private OrientationHandler orientationHandler;
    public AudioNoiseController cameraController;
    public MyApplicationInterface appInterface;
    public CameraPreview preview;

    CameraState folderHistory;
    CameraState safHistory;

    SparseIntArray soundIds;
    SoundPool soundPool;
    TextToSpeech textToSpeech;

    public boolean cameraStarted;
    boolean isDeviceReady;
    public boolean isGridVisible;
    public boolean isPaused;

    boolean isFlashOn;

    public StickerView stickerView;

    public volatile Bitmap previewBitmap;
    public volatile boolean previewBitmapLoaded;

    public static boolean hasCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23)
            return ContextCompat.checkSelfPermission(CameraApplication.getAppContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        return true;
    }

    public void clickedFlash(View view) {
        final ImageButton imageButton = findViewById(R.id.flash);
        String supported_flash_values = appInterface.getFlashValue();
        List<String> flash_values = new ArrayList<>();
        flash_values.add("flash_off");
        flash_values.add("flash_auto");
        flash_values.add("flash_on");
        int index = flash_values.indexOf(supported_flash_values);
        if (index == flash_values.size() - 1) {
            index = 0;
        } else {
            index++;
        }
        String flash_value = flash_values.get(index);
        int resId = R.drawable.flash_on;
        switch (flash_value) {
            case "flash_off": {
                resId = TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") ? R.drawable.flash_off : R.drawable.flash_off;
                break;
            }
            case "flash_on": {
                resId = TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") ? R.drawable.flash_on : R.drawable.flash_on;
                break;
            }
            case "flash_auto": {
                resId = TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") ? R.drawable.flash_auto : R.drawable.flash_auto;
                break;
            }
            default: {
                resId = TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") ? R.drawable.flash_off : R.drawable.flash_off;
                break;
            }
        }
        imageButton.setImageResource(resId);
        // set the flash_value
        preview.setFlashValue(flash_values.get(index));
        String eventCollection = "main_click_" + flash_values.get(index);

        showMessage(MessageHelper.getFlashMessage(flash_values.get(index)), 16);
    }

    public void clickedRatio(View view) {
        try {
            final ImageButton imageButton = findViewById(R.id.ratio);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String ratio = sharedPreferences.getString("preference_ratio", "preference_ratio_fs");
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (preview != null) {
                if (preview.isVideo) {
                    List<String> rat = new ArrayList<>();
                    Map<String, String> prefferedResolutionStrings = getPreferredResolutionStrings();
                    if (prefferedResolutionStrings.containsKey("preference_ratio_4x3")) {
                        rat.add("preference_ratio_4x3");
                    }
                    if (prefferedResolutionStrings.containsKey("preference_ratio_1x1")) {
                        rat.add("preference_ratio_1x1");
                    }
                    if (prefferedResolutionStrings.containsKey("preference_ratio_fs")) {
                        rat.add("preference_ratio_fs");
                    }
                    if (rat.size() > 0) {
                        // advance to the next supported ratio, wrapping around
                        int index = rat.indexOf(ratio);
                        if (index == rat.size() - 1) {
                            index = 0;
                        } else {
                            index++;
                        }
                        ratio = rat.get(index);
                        edit.putString("preference_ratio", ratio);
                        edit.apply();
                    }
                    final Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            applyPreviewRatio(MainActivity.this);
                        }
                    };
                    String lastSupportedResolution = prefferedResolutionStrings.get(ratio);
                    edit.putString(PreferenceKeys.getVideoQualityKey(preview.getCameraId()), lastSupportedResolution);
                    edit.apply();
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 400);
                } else {
                    Map<String, CameraControllerBase.CameraInfo> pictureSizes = getPreferredSizes();
                    List<String> rat = new ArrayList<>();
                    if (pictureSizes.containsKey("preference_ratio_4x3")) {
                        rat.add("preference_ratio_4x3");
                    }
                    if (pictureSizes.containsKey("preference_ratio_1x1")) {
                        rat.add("preference_ratio_1x1");
                    }
                    if (pictureSizes.containsKey("preference_ratio_fs")) {
                        rat.add("preference_ratio_fs");
                    }
                    if (rat.size() > 0) {
                        int index = rat.indexOf(ratio);
                        if (index == rat.size() - 1) {
                            index = 0;
                        } else {
                            index++;
                        }
                        ratio = rat.get(index);
                        edit.putString("preference_ratio", ratio);
                        edit.apply();
                    }
                    int resId = R.drawable.ratio_3x4;
                    switch (ratio) {
                        case "preference_ratio_1x1": {
                            resId = TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") ? R.drawable.ratio_1x1 : R.drawable.ratio_1x1;
                            break;
                        }
                        case "preference_ratio_4x3": {
                            resId = TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") ? R.drawable.ratio_3x4 : R.drawable.ratio_3x4;
                            break;
                        }
                        case "preference_ratio_fs": {
                            resId = TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") ? R.drawable.ratio_none : R.drawable.ratio_none;
                            break;
                        }
                        default: {
                            resId = TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") ? R.drawable.ratio_none : R.drawable.ratio_none;
                            break;
                        }
                    }

                    if (imageButton != null) imageButton.setImageResource(resId);

                    String eventCollection = "main_click_ratio_" + ratio.substring("preference_ratio_".length(), ratio.length());
                    if (ratio.equals("preference_ratio_4x3")) {
                        showMessage("Size 3:4", 16);
                    } else if (ratio.equals("preference_ratio_1x1")) {
                        showMessage("Size 1:1", 16);
                    } else {
                        showMessage("Full Screen", 16);
                    }

                    final Handler ha = new Handler();
                    Runnable ra = new Runnable() {
                        public void run() {
                            applyPreviewRatio(MainActivity.this);
                        }
                    };
                    CameraControllerBase.CameraInfo size = pictureSizes.get(ratio);
                    String lastSupportedResolution = size.width + " " + size.height;
                    edit.putString(PreferenceKeys.getResolutionKey(preview.getCameraId()), lastSupportedResolution);
                    edit.apply();
                    ha.removeCallbacks(ra);
                    ha.postDelayed(ra, 400);

                }
                if (ratio.equals("preference_ratio_fs") && !firstLaunch) {
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 400);
                }
            }
        } catch (Exception e) {
        }
    }

    // Applies the stored ratio to the preview, falling back to full screen when the stored one is unsupported.
    static void applyPreviewRatio(MainActivity activity) {
        activity.closePopup();
        activity.closeSettings();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (activity.preview.isVideo) {
            String ratio = sharedPreferences.getString("preference_ratio", "preference_ratio_fs");
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Map<String, String> resolutionStrings = activity.getPreferredResolutionStrings();
            if (resolutionStrings == null) {
                return;
            }
            String resolution = resolutionStrings.get(ratio);
            if (resolution == null) {
                resolution = resolutionStrings.get("preference_ratio_fs");
                edit.putString("preference_ratio", "preference_ratio_fs");
                edit.apply();
            }
            if (resolution != null) {
                edit.putString(PreferenceKeys.getVideoQualityKey(activity.preview.getCameraId()), resolution);
                edit.apply();
            }
        } else {
            Map<String, CameraControllerBase.CameraInfo> pictureSizes = activity.getPreferredSizes();
            String ratio = sharedPreferences.getString("preference_ratio", "preference_ratio_fs");
            SharedPreferences.Editor edit = sharedPreferences.edit();
            CameraControllerBase.CameraInfo size = pictureSizes.get(ratio);
            if (size == null) {
                size = pictureSizes.get("preference_ratio_fs");
                edit.putString("preference_ratio", "preference_ratio_fs");
                edit.apply();
            }
            if (size != null) {
                String resolution = size.width + " " + size.height;
                edit.putString(PreferenceKeys.getResolutionKey(activity.preview.getCameraId()), resolution);
                edit.apply();
            }
        }
        activity.preview.reopenCamera();
        if (UiConfig.compactLayout) {
            activity.uiManager.layoutUi();
            activity.uiManager.updateRatioIcon();
            return;
        }
        activity.updateControls();
    }

    static void showSaveLocationHistory(final MainActivity activity) {
        int i = 0;
        if (activity.appInterface.storageUtils.isUsingSaf()) {
            if (activity.safHistory == null || activity.safHistory.locations.size() <= 1) {
                activity.openFolderChooserSaf(false);
                return;
            }
        } else if (activity.folderHistory.locations.size() <= 1) {
            activity.openFolderChooser();
            return;
        }
        final CameraState history;
        if (activity.appInterface.storageUtils.isUsingSaf()) {
            history = activity.safHistory;
        } else {
            history = activity.folderHistory;
        }
        activity.setHideContainer(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.choose_save_location);
        CharSequence[] items = new CharSequence[history.locations.size() + 2];
        int index = 0;
        // most recent location first
        while (i < history.locations.size()) {
            String location = history.get(history.locations.size() - 1 - i);
            if (activity.appInterface.storageUtils.isUsingSaf()) {
                File file = activity.appInterface.storageUtils.getFileFromUri(Uri.parse(location), true);
                if (file != null) {
                    location = file.getAbsolutePath();
                }
            }
            items[index] = location;
            index++;
            i++;
        }
        final int clearIndex = index;
        final int chooseIndex = index + 1;
        items[clearIndex] = activity.getResources().getString(R.string.clear_folder_history);
        items[chooseIndex] = activity.getResources().getString(R.string.choose_another_folder);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == chooseIndex) {
                    if (activity.appInterface.storageUtils.isUsingSaf()) {
                        activity.openFolderChooserSaf(true);
                    } else {
                        activity.openFolderChooser();
                    }
                    return;
                }
                if (which == clearIndex) {
                    // keep only the folder in use
                    String current = history.get(history.locations.size() - 1);
                    history.locations.clear();
                    history.locations.add(current);
                } else {
                    activity.setSaveFolder(history.get(history.locations.size() - 1 - which));
                }
                activity.applyWindowSettings();
                activity.setHideContainer(true);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.applyWindowSettings();
                activity.setHideContainer(true);
            }
        });
        builder.show();
        activity.applyDialogWindowSettings();
    }

    static void createSoundPool(MainActivity activity) {
        if (activity.soundPool == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setLegacyStreamType(1).setContentType(4)
                        .build();
                activity.soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(audioAttributes).build();
            } else {
                activity.soundPool = new SoundPool(1, 1, 0);
            }
            activity.soundIds = new SparseIntArray();
        }
    }

    static void loadSound(MainActivity activity, int resId) {
        if (activity.soundPool != null) {
            int soundId = activity.soundPool.load(activity, resId, 1);
            activity.soundIds.put(resId, soundId);
        }
    }

    static void openFilterShop(MainActivity activity) {
        activity.startActivityForResult(new Intent(activity, FilterShopActivity.class), 3);
        activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
    }

    static void releaseSoundPool(MainActivity activity) {
        if (activity.soundPool != null) {
            activity.soundPool.release();
            activity.soundPool = null;
            activity.soundIds = null;
        }
    }

    static boolean isImageFile(String path) {
        String[] extensions = {".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF", "JPEG", "jpeg"};
        for (int i = 0; i < 10; i++) {
            if (path.contains(extensions[i])) {
                return true;
            }
        }
        return false;
    }

    static void resetGalleryThumbnail(MainActivity activity) {
        CircleImageView galleryView = (CircleImageView) activity.findViewById(R.id.gallery);
        int paddingBottom = galleryView.getPaddingBottom();
        int paddingTop = galleryView.getPaddingTop();
        int paddingRight = galleryView.getPaddingRight();
        int paddingLeft = galleryView.getPaddingLeft();
        galleryView.setImageBitmap(null);
        galleryView.setImageResource(R.drawable.gallery);
        galleryView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && activity.uiManager.hasGalleryIcon()) {
            ((CircleImageView) activity.findViewById(R.id.gallery)).setImageResource(R.drawable.gallery);
        }
        activity.previewBitmap = null;
        activity.galleryPending = false;
    }

    static void selectFilter(MainActivity activity, String filterName) {
        BaseUiManager baseUiManager = activity.uiManager;
        MagicFilterType filterType = null;
        String localPath;
        if (baseUiManager.filterAdapter != null) {
            int position = baseUiManager.filterAdapter.getPosition(filterName);
            localPath = baseUiManager.filterAdapter.localPaths.get(position);
        } else {
            localPath = null;
        }
        if (baseUiManager.filterAdapter != null) {
            int position = baseUiManager.filterAdapter.getPosition(filterName);
            filterType = baseUiManager.filterAdapter.filterTypes.get(position);
        }
        activity.currentFilter = filterType;
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                .edit();
        edit.putString("preference_lut_filter_local_path", localPath).apply();
        View previewView = activity.preview.getView();
        if (previewView instanceof FilterCameraView) {
            ((FilterCameraView) previewView).setFilter(activity.currentFilter);
        }
        String filterTitle = activity.getResources().getString(FilterTypeHelper.getFilterNameRes(activity.currentFilter));
        edit.putString("preference_filter", filterTitle);
        activity.updateFilterState();
        activity.uiManager.setFilterActive(true);
        activity.showMessage(filterTitle, 25);
        edit.apply();
        activity.uiManager.refreshFilterList();
        EventLogger.logEvent(activity, "filter_select_para", filterTitle);
    }

    static void clearFilterLoading(MainActivity activity) {
        activity.isFilterLoading = false;
    }

    public void clickedExposure(View view) {
    }

    public void clickedExposureLock(View view) {
    }

    public void clickedSettings(View view) {
    }

    public void clickedPopupSettings(View view) {
    }

    @Override
    public final void onBillingReady() {
    }

    @Override
    public final void onPurchasesUpdated(List<Purchase> purchases) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_prime_month", true).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("take_filter_photo_to_prime", false).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_takephoto_btn_state"));
    }

    public static final class DismissDialog extends BaseDialogFragment {
        @Override
        public final void onDismiss(DialogInterface dialog) {
            try {
                MainActivity activity = ((MainActivity) getActivity());
                activity.applyWindowSettings();
                activity.setHideContainer(true);
                activity.setSaveFolder(chosenFolder);
                super.onDismiss(dialog);
            } catch (Exception e) {
            }
        }
    }

    final class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        private SwipeListener() {
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            CameraPreview currentPreview = MainActivity.this.preview;
            GalleryHelper currentState = MainActivity.this.exposureState;
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                new StringBuilder("from ").append(e1.getX()).append(" , ").append(e1.getY()).append(" to ")
                        .append(e2.getX()).append(" , ").append(e2.getY());
                final ViewConfiguration vc = ViewConfiguration.get(MainActivity.this);
                final int swipeMinDistance = (int) (displayDensity * 160.0f + 0.5f);
                final int swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();
                new StringBuilder("from ").append(e1.getX()).append(" , ").append(e1.getY()).append(" to ")
                        .append(e2.getX()).append(" , ").append(e2.getY());

                final float dx = e1.getX() - e2.getX();
                final float dy = e1.getY() - e2.getY();
                if (dx * dx + dy * dy > swipeMinDistance * swipeMinDistance
                        && velocityX * velocityX + velocityY * velocityY > swipeThresholdVelocity * swipeThresholdVelocity) {
                    CameraPreview currentPreview = MainActivity.this.preview;
                    GalleryHelper currentState = MainActivity.this.exposureState;
                    removeLocker();
                }
            } catch (Exception e) {
            }

            return false;
        }
    }
}
