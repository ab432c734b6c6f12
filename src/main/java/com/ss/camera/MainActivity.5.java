package com.ss.camera;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import beautycam.image.photo.editor.R;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.CameraController.CameraController;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.Preview.surface.FilterCameraView;
import com.ss.camera.Preview.surface.GLCameraView;
import com.ss.camera.Sticker.StickerView;
import com.ss.camera.UI.BaseDialogFragment;
import com.ss.camera.UI.UiManager;
import com.ss.camera.UI.adapter.FilterAdapter;
import com.ss.camera.billing.BillingManager;
import com.ss.camera.state.CameraState;
import java.util.List;
import java.util.Map;

/**
 * Camera screen activity that handles button clicks for filters, camera switching, photo/video
 * mode and audio control. It listens to audio-noise camera events and billing callbacks.
 */
public class MainActivity extends AppCompatActivity
        implements AudioNoiseController.CameraEventListener, BillingManager.BillingListener {

    public static float scaleFactor;

    // region Core State Variables
    // ============================================================================
    // Preview & Camera
    public CameraPreview preview;
    /**
     * Null means noise control is not running. clickedAudioControl starts it when null and clears
     * its callback otherwise.
     */
    public AudioNoiseController cameraController;
    public MyApplicationInterface appInterface;
    public CameraSettings cameraSettings;
    private OrientationHandler orientationHandler;
    
    // Camera state
    public boolean cameraStarted = false;
    boolean isDeviceReady = false;
    private boolean isDualPreview = false;
    
    // UI Manager
    public UiManager uiManager;
    
    // endregion
    
    // region UI State Variables
    // ============================================================================
    // View visibility
    private boolean filterPanelReady = false;
    public boolean isGridVisible = false;
    public boolean galleryPending = false;
    
    // Mode/Filter
    public List<String> modeNames;
    MagicFilterType currentFilter;
    public volatile String currentFilterName = null;

    /**
     * Volatile because the GL thread reads it in clickedSwitchCamera while other threads may
     * replace it.
     */
    public volatile Bitmap previewBitmap = null;
    
    // Overlays
    ImageView overlayImageView = null;
    public StickerView stickerView;

    public boolean beautyPanelShown = false;
    
    // endregion

    private boolean isFilterLoading = false;
    FolderHistory folderHistory;
    
    // region Audio/Noise Control
    // ============================================================================
    private SpeechRecognizer speechRecognizer;

    // Sound effects
    SoundPool soundPool;
    // endregion
    
    // region TTS (Text-to-Speech)
    // ============================================================================
    TextToSpeech textToSpeech;
    // endregion

    
    public static final class DismissDialog
            extends BaseDialogFragment {

        /**
         * Any exception is swallowed, including a null or non-MainActivity host. When that
         * happens, super.onDismiss is skipped too.
         */
        @Override
        public final void onDismiss(DialogInterface dialog) {
            try {
                MainActivity main = (MainActivity) getActivity();
                main.applyWindowSettings();
                main.setHideContainer(true);
                main.setSaveFolder(folder);
                super.onDismiss(dialog);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Shows the filter panel and installs the listener that applies, saves and reports a chosen
     * filter.
     */
    public void clickedFilter(View view) {
        uiManager.resetLayout();

        // Both arguments are the same literal, so this block always runs.
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            View bottomBar = findViewById(R.id.camera2_bottom_bar);
            if (bottomBar.isShown())
                bottomBar.setVisibility(View.GONE);

            View tvCompare = findViewById(R.id.tv_camera2_filter_comparison);
            if (!tvCompare.isShown())
                tvCompare.setVisibility(View.VISIBLE);

            uiManager.setControlsVisibility(View.GONE);

            View bottomBar2 = findViewById(R.id.bottom_bar);
            if (bottomBar2.isShown())
                bottomBar2.setVisibility(View.GONE);
        }

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Setup filter click listener
        uiManager.setFilterListener(new FilterAdapter.FilterListener() {
            @Override
            public void onFilterClick(MagicFilterType type, int position) {
                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    // Tapping the filter that is already selected switches to defaultFilters[1],
                    // so that array needs at least two entries. It also clears the prime-photo
                    // flag.
                    if (currentFilter != null && currentFilter == type) {
                        // Reset to default if clicking same filter
                        type = uiManager.defaultFilters[1];
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        sharedPrefs.edit().putBoolean("take_filter_photo_to_prime", false).apply();
                    }
                    currentFilter = type;
                }
                
                SharedPreferences.Editor editor = sharedPreferences.edit();
                
                View view = preview.getPreviewView();
                // Only a FilterCameraView can render the filter. Other preview views just get the
                // preference saved.
                if (view instanceof FilterCameraView) {
                    final FilterCameraView cameraSurface = (FilterCameraView) view;
                    cameraSurface.setFilter(type);
                }
                
                String selectedName = getResources().getString(FilterHelper.getFilterNameRes(type));
                editor.putString("preference_filter", selectedName);

                if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    editor.putString("preference_beauty", "0");
                }

                // This compares the displayed name from resources, so it depends on that resource
                // text being exactly "Original".
                if (!selectedName.equals("Original")) {
                    resetPhotoMode();
                    if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                        uiManager.setFilterPanelActive(true);
                } else {
                    if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                        uiManager.setFilterPanelActive(false);
                }
                
                showMessage(selectedName, 25);
                
                if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    modeNames.set(0, "beauty");
                    UiManager manager = uiManager;
                }

                // The puts above go into one editor and are written together here.
                editor.apply();
                
                if (!selectedName.equals("Original")) {
                    uiManager.scrollToFilter(position);
                }
                
                uiManager.refreshUi();
                
                EventTracker.trackEvent(com.ss.camera.MainActivity.this, "filter_select_para", selectedName);
            }

            @Override
            public void onPrimeClick() {
                openPrime();
            }

            @Override
            public void onLutFilterClick(MagicFilterType type, String localPath, int position) {
                // Same rule as onFilterClick: a repeat tap falls back to defaultFilters[1], but
                // here the prime flag is left alone.
                if (currentFilter != null && currentFilter == type) {
                    // Reset to default if clicking same filter
                    type = uiManager.defaultFilters[1];
                }
                currentFilter = type;

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The path is written at once. The filter name added to the same editor is written
                // by the second apply below.
                editor.putString("preference_lut_filter_local_path", localPath).apply();

                View view = preview.getPreviewView();
                if (view instanceof FilterCameraView) {
                    final FilterCameraView cameraSurface = (FilterCameraView) view;
                    cameraSurface.setFilter(type);
                }

                String selectedName = getResources().getString(FilterHelper.getFilterNameRes(type));
                editor.putString("preference_filter", selectedName);

                findViewById(R.id.filter);
                if (!selectedName.equals("Original")) {
                    resetPhotoMode();
                    uiManager.setFilterPanelActive(true);
                } else {
                    uiManager.setFilterPanelActive(false);
                }

                showMessage(selectedName, 25);
                editor.apply();

                if (!selectedName.equals("Original")) {
                    uiManager.scrollToFilter(position);
                }

                uiManager.refreshUi();
                EventTracker.trackEvent(com.ss.camera.MainActivity.this,
                        "filter_select_para", selectedName);
            }
        });
        
        // Refresh and show panel
        uiManager.refreshUi();
        showPanel(R.id.rv_filter);
        filterPanelReady = true;
        
        // Hide the sticker list while the filter panel is shown
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            View llStickers = findViewById(R.id.ll_stickers);
            if (llStickers.isShown()) {
                // INVISIBLE keeps the sticker row's layout space, so the surrounding views do not
                // shift.
                llStickers.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    public void clickedAudioControl(View view) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Control is available only for "voice" with a recognizer, or for "noise". Any other
        // value, including the default "none", logs and returns.
        String mode = sharedPreferences.getString("preference_audio_control", "none");
        
        boolean hasAudioControl = false;
        if (mode.equals("voice"))
            hasAudioControl = speechRecognizer != null;
        else if (mode.equals("noise"))
            hasAudioControl = true;
        if (!hasAudioControl) {
            Log.e("MainActivity", "clickedAudioControl, but hasAudioControl returns false!");
            return;
        }
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String audioControl = prefs.getString("preference_audio_control", "none");
        // Here isFilterLoading tracks whether the recognizer is listening, so each tap toggles
        // between start and stop.
        if (audioControl.equals("voice") && speechRecognizer != null) {
            if (isFilterLoading) {
                speechRecognizer.stopListening();
                isFilterLoading = false;
            } else {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                // The recognition language is fixed to en_US and does not follow the device
                // locale.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
                speechRecognizer.startListening(intent);
                isFilterLoading = true;
            }
        } else if (audioControl.equals("noise")) {
            // Noise control toggles too: an existing controller has its callback cleared,
            // otherwise a new one is started.
            if (cameraController != null) {
                clearCameraCallback(false);
            } else {
                initAudioNoiseControl();
            }
        }
    }

    /**
     * Returns the next camera id, wrapping around. For example, with 3 cameras and current id 2,
     * (2 + 1) % 3 = 0. With a single camera, the current id is returned unchanged.
     */
    public final int nextCameraIndex() {
        int currentCamera = preview.getCameraId();
        if (preview.hasMultipleCameras()) {
            int n = preview.cameraManager.getCameraCount();
            return (currentCamera + 1) % n;
        }
        return currentCamera;
    }

    public void clickedSwitchCamera(View view) {
        if (overlayImageView == null) {
            overlayImageView = new ImageView(this);
            ((ViewGroup) findViewById(R.id.preview)).addView(overlayImageView);
        }
        // Returns before the button is disabled, so the button stays usable while a gallery action
        // is pending.
        if (galleryPending) {
            return;
        }
        final View switchCameraButton = findViewById(R.id.switch_camera);
        // Disabled to block repeat taps while a switch is in progress.
        switchCameraButton.setEnabled(false);

        if (isDualPreview) {

            if (overlayImageView == null) {
                overlayImageView = new ImageView(this);
                ((ViewGroup) findViewById(R.id.preview)).addView(overlayImageView);
            }

            final GLCameraView cameraSurface = (GLCameraView) preview.getPreviewView();
            // The frame is read on the GL thread, then handed to the UI thread, because the
            // ImageView may only be touched there.
            cameraSurface.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Shows the last preview frame while the camera switches
                    final Bitmap frame = previewBitmap;
                    if (frame != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                overlayImageView.setImageBitmap(frame);
                            }
                        });
                    }
                }
            });
            final View upView = findViewById(R.id.ll_switch_camera_anim_up);
            final View downView = findViewById(R.id.ll_switch_camera_anim_down);
            upView.setVisibility(View.VISIBLE);
            downView.setVisibility(View.VISIBLE);
            // Half the screen height. For a 1920 px tall screen this is 960, so the two panels
            // meet in the middle.
            int screenY = LayoutUtils.getScreenSize(com.ss.camera.MainActivity.this)[1] >> 1;
            TranslateAnimation animation1 = new TranslateAnimation(0, 0, 0, screenY);
            TranslateAnimation animation2 = new TranslateAnimation(0, 0, 0, -screenY);
            animation1.setDuration(500);
            animation2.setDuration(500);


            // Shared by both return animations, so it runs twice per switch, once per panel.
            final Animation.AnimationListener endListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    CameraState.recording = true;

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };

            final int finalScreenY1 = screenY;
            // Each panel slides out for 500 ms, then its listener starts a 500 ms slide back,
            // about one second in total.
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation1) {

                    TranslateAnimation animation1_2 = new TranslateAnimation(0, 0, finalScreenY1, 0);
                    animation1_2.setDuration(500);
                    animation1_2.setAnimationListener(endListener);
                    upView.startAnimation(animation1_2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            final int finalScreenY = screenY;
            animation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    TranslateAnimation animation2_2 = new TranslateAnimation(0, 0, -finalScreenY, 0);
                    animation2_2.setDuration(500);
                    animation2_2.setAnimationListener(endListener);
                    downView.startAnimation(animation2_2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            upView.startAnimation(animation1);
            downView.startAnimation(animation2);
        }
        CameraState.start();
        final View flashButton = findViewById(R.id.flash);
        final View ledButton = findViewById(R.id.led);
        final View torchButton = findViewById(R.id.torch);
        if (preview.hasMultipleCameras()) {
            final SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this);
            String photo_mode_str = sharedPreferences.getString(
                    "preference_photo_mode", "preference_photo_mode_std");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The id is read before switchToCamera runs below, so this branch runs when leaving
            // camera 0.
            if (preview.getCameraId() == 0) {
                resetPhotoMode();
                // Assumes the preview view is a FilterCameraView. Any other view type throws
                // ClassCastException on the cast below.
                SurfaceView surfaceView = (SurfaceView) preview.getPreviewView();
                modeNames.set(0, "beauty_selected");

                TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
                ((FilterCameraView) surfaceView).setBeauty("3");
                editor.putString("preference_beauty", "3");
                editor.apply();

                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    uiManager.setBeautyEnabled(true);
                }
                uiManager.updateBeautyPanel();

                ledButton.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.INVISIBLE);
                torchButton.setVisibility(View.INVISIBLE);
            } else {
                if (photo_mode_str.equals("preference_photo_mode_std")
                        && TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                }

                if (preview.isFrontCamera) {
                    ledButton.setVisibility(View.INVISIBLE);
                    flashButton.setVisibility(View.INVISIBLE);
                    torchButton.setVisibility(View.VISIBLE);
                } else {
                    ledButton.setVisibility(View.INVISIBLE);
                    flashButton.setVisibility(View.VISIBLE);
                    torchButton.setVisibility(View.INVISIBLE);
                }
            }
            TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
            if (isDualPreview) {
                // In dual preview the switch runs on a new thread, and this method does not
                // re-enable the switch button on that path.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int nextCameraIndex = nextCameraIndex();
                        preview.switchToCamera(nextCameraIndex);
                    }
                }).start();
            } else {
                // On this path the switch is synchronous, so state is reset and the button is
                // re-enabled straight after.
                int nextCameraIndex = nextCameraIndex();
                preview.switchToCamera(nextCameraIndex);
                if (CameraState.paused) {
                    uiManager.resetState();
                    uiManager.updateFilterPanel();
                }
                CameraState.stop();
                switchCameraButton.setEnabled(true);
            }
            uiManager.syncControls();
        }
    }

    
    public void clickedSwitchVideo(View view) {
        ImageButton switchVideoButton = (ImageButton) findViewById(R.id.switch_video);
        ImageButton stickerButton = (ImageButton) findViewById(R.id.sticker);
        ImageButton ledButton = (ImageButton) findViewById(R.id.led);
        ImageButton flashButton = (ImageButton) findViewById(R.id.flash);
        ImageButton torchButton = (ImageButton) findViewById(R.id.torch);
        ImageButton ratioButton = (ImageButton) findViewById(R.id.ratio);
        switchVideoButton.setEnabled(false);
        preview.setVideoMode(false);
        switchVideoButton.setEnabled(true);
        RelativeLayout rl_function = findViewById(R.id.rl_function);
        uiManager.clearSelection();
        // True means the preview is now in video mode. Photo-only controls such as stickers, ratio
        // and flash are hidden then.
        boolean is_free_memory_sample = appInterface.isVideoMode();
        if (is_free_memory_sample) {

            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                restoreBeautyPanel();

                View llModeLayout2 = findViewById(R.id.camera2_bottom_bar);
                if (llModeLayout2.isShown()) {
                    llModeLayout2.setVisibility(View.INVISIBLE);
                }
                View tvModeName = findViewById(R.id.hide_mode);
                if (tvModeName.isShown()) {
                    tvModeName.setVisibility(View.INVISIBLE);
                }
                if (hasStickers()) {
                    if (stickerView != null) {
                        stickerView.clearStickers();
                    }
                }
                switchVideoButton.setImageResource(R.drawable.switch_picture);
            } else {
                switchVideoButton.setImageResource(R.drawable.switch_picture);
            }
            stickerButton.setVisibility(View.INVISIBLE);
            rl_function.setVisibility(View.INVISIBLE);

            flashButton.setVisibility(View.INVISIBLE);
            ratioButton.setVisibility(View.INVISIBLE);
            // In video, camera 0 offers the torch and other cameras the LED, the reverse of the
            // photo-mode split in clickedSwitchCamera.
            if (preview.getCameraId() == 0) {
                torchButton.setVisibility(View.VISIBLE);
                ledButton.setVisibility(View.INVISIBLE);
            } else {
                torchButton.setVisibility(View.INVISIBLE);
                ledButton.setVisibility(View.VISIBLE);
            }
        } else {

            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                // show bottom mode layout or not
                View rl_mode = findViewById(R.id.camera2_bottom_bar);
                if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_show_camera2_pro_mode", false)) {
                    if (!rl_mode.isShown()) {
                        rl_mode.setVisibility(View.VISIBLE);
                    }
                }

                switchVideoButton.setImageResource(R.drawable.switch_video);
            } else {
                switchVideoButton.setImageResource(R.drawable.switch_video);
            }
            stickerButton.setVisibility(View.VISIBLE);
            rl_function.setVisibility(View.VISIBLE);
            ratioButton.setVisibility(View.VISIBLE);
            if (preview.getCameraId() == 0) {
                flashButton.setVisibility(View.VISIBLE);
            } else {
                ledButton.setVisibility(View.VISIBLE);
            }
            torchButton.setVisibility(View.INVISIBLE);
        }
        updateFilter();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Entering video resets every photo setting to its default. The flash key is per camera,
        // so only the current camera's flash is turned off.
        if (appInterface.isVideoMode()) {
            editor.putString("preference_beauty", "0");
            editor.putString(CameraPrefs.getCameraKey(appInterface.cameraId), "flash_off");
            editor.putString("preference_grid", "preference_grid_none");
            editor.putString("preference_ratio", "preference_ratio_fs");
            editor.putString("preference_photo_mode", "preference_photo_mode_std");
            editor.putString("preference_timer", "0");
            editor.putString("preference_touch_capture", "none");
            editor.putString("preference_burst_mode", "1");
            editor.putString("preference_scene_mode", "auto");
            editor.putString("preference_iso", "auto");
            editor.putString("preference_white_balance", "auto");
        } else {
            editor.putString("preference_ratio", "preference_ratio_fs");
        }
        editor.apply();
        // apply() updates the in-memory values at once, so these reads already see the writes
        // above.
        String beauty_mode_str = sharedPreferences.getString("preference_beauty", "0");
        String grid_mode_str = sharedPreferences.getString("preference_grid", "preference_grid_none");
        // Removes the 16-character "preference_grid_" prefix, for example "preference_grid_none"
        // becomes "none". A stored value shorter than 16 characters throws.
        grid_mode_str = grid_mode_str.substring(16, grid_mode_str.length());
        String photo_mode_str = sharedPreferences.getString("preference_photo_mode", "preference_photo_mode_std");
        // Removes the 22-character "preference_photo_mode_" prefix, for example
        // "preference_photo_mode_std" becomes "std".
        photo_mode_str = photo_mode_str.substring(22, photo_mode_str.length());
        String timer_str = sharedPreferences.getString("preference_timer", "0");
        String touch_capture_str = sharedPreferences.getString("preference_touch_capture", "none");
        // For example "none" becomes "touch_none".
        touch_capture_str = "touch_" + touch_capture_str;
        String burst_mode_str = sharedPreferences.getString("preference_burst_mode", "1");
        // For example "1" becomes "1x".
        burst_mode_str = burst_mode_str + "x";
        String auto_str = sharedPreferences.getString("preference_scene_mode", "auto");
        String beauty_str = beauty_mode_str.equals("0") ? "beauty" : "beauty_selected";
        String scene_str = auto_str.equals("auto") ? "scene" : "scene_selected";
        String iso_str = sharedPreferences.getString("preference_iso", "auto");
        iso_str = iso_str.equals("auto") ? "iso" : "iso_selected";
        String white_balance_str = sharedPreferences.getString("preference_white_balance", "auto");
        white_balance_str = white_balance_str.equals("auto") ? "white_balance" : "white_balance_selected";
        // modeNames is indexed by position and must hold at least 9 entries. The order is beauty,
        // grid, scene, photo mode, timer, touch capture, burst, ISO, white balance.
        modeNames.set(0, beauty_str);
        modeNames.set(1, grid_mode_str);
        modeNames.set(2, scene_str);
        modeNames.set(3, photo_mode_str);
        // For example a timer of "0" shows as "0s".
        modeNames.set(4, timer_str + "s");
        modeNames.set(5, touch_capture_str);
        modeNames.set(6, burst_mode_str);
        modeNames.set(7, iso_str);
        modeNames.set(8, white_balance_str);

        TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
        flashButton = (ImageButton) findViewById(R.id.flash);
        ratioButton = (ImageButton) findViewById(R.id.ratio);
        TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
        flashButton.setImageResource(R.drawable.flash_off);
        TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
        ratioButton.setImageResource(R.drawable.ratio_none);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preview.isFrontCamera) {
            SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            String ratio_str = mySharedPrefs.getString("preference_ratio", "preference_ratio_fs");
            SharedPreferences.Editor edit = mySharedPrefs.edit();

            Map<String, String> sizesz = getPreferredResolutionStrings();
            // Returns early here, which also skips updateFilterPanel at the end of the method.
            if (sizesz == null) return;

            // If the saved ratio has no entry, the method falls back to full screen and stores
            // that fallback, so the preference matches what is applied.
            String value = sizesz.get(ratio_str);
            if (value == null) {
                value = sizesz.get("preference_ratio_fs");
                edit.putString("preference_ratio", "preference_ratio_fs");
                edit.apply();
            }
            if (value != null) {
                edit.putString(CameraPrefs.getRatioKey(preview.getCameraId()), value);
                edit.apply();
                resetControls();
            }
        } else {
            Map<String, CameraController.Size> sizes = getPreferredSizes();
            String ratio_str = sharedPreferences.getString("preference_ratio", "preference_ratio_fs");
            SharedPreferences.Editor edit = sharedPreferences.edit();

            CameraController.Size size = sizes.get(ratio_str);
            if (size == null) {
                size = sizes.get("preference_ratio_fs");
                edit.putString("preference_ratio", "preference_ratio_fs");
                edit.apply();
            }
            if (size != null) {
                // Stored as "width height", for example "1920 1080".
                String str = size.width + " " + size.height;
                edit.putString(CameraPrefs.getSizeKey(preview.getCameraId()), str);
                edit.apply();
                resetControls();
            }
        }
        uiManager.updateFilterPanel();
    }

    public void clickedHome(View view) {
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            // Selects the first mode in the mode bar.
            uiManager.setModeIndex(0);
        }
    }
}
