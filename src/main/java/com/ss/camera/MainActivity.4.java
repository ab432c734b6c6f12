package com.ss.camera;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import beautycam.image.photo.editor.R;
import com.base.common.ui.ToastUtils;
import com.base.common.utils.ResourceReleaser;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.Preview.filter.FilterPreview;
import com.ss.camera.UI.CameraUi;
import com.ss.camera.UI.UiManager;
import com.ss.camera.UI.adapter.FilterAdapter;
import com.ss.camera.billing.BillingManager;
import com.ss.camera.state.CameraFlags;
import java.util.List;

/**
 * Camera screen that hosts the preview and the filter, beauty, pro-mode and "more" panels, and
 * receives camera events and billing callbacks.
 */
public class MainActivity extends AppCompatActivity implements AudioNoiseController.CameraEventListener, BillingManager.BillingListener
{
    public CameraPreview preview;

    private boolean filterLocked;

    public CameraUi uiManager;

    public CameraState folderHistory;

    private OrientationEventListener orientationListener;

    private SensorManager sensorManager;

    public MyApplicationInterface appInterface;

    public AudioNoiseController cameraController;

    public List<String> modeNames;

    public static float screenAspectRatio;

    public static float screenWidthRatio;

    public boolean filterButtonsShown;

    private boolean filterPanelShown;

    public boolean isGridVisible;

    SoundPool soundPool;

    SparseIntArray soundIds;

    TextToSpeech textToSpeech;

    public boolean beautyPanelShown;

    public android.support.v7.app.a_2 actionBar;

    private final SensorEventListener accelListener;

    private final SensorEventListener magnetListener;

    MagicFilterType currentFilter;

    private boolean beautyPanelOpen;

    public boolean cameraReady;

    /**
     * Clears filter state, hides the bottom bars, shows the comparison view, installs the click
     * listener and opens the filter panel.
     */
    private void setupFilterUi() {
        uiManager.clearFilterState();

        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            if (findViewById(R.id.camera2_bottom_bar).isShown())
                findViewById(R.id.camera2_bottom_bar).setVisibility(View.GONE);

            if (!findViewById(R.id.tv_camera2_filter_comparison).isShown())
                findViewById(R.id.tv_camera2_filter_comparison).setVisibility(View.VISIBLE);

            uiManager.setBottomVisibility(View.GONE);

            if (findViewById(R.id.bottom_bar).isShown())
                findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        }

        // Read once and shared by both click callbacks. Each click still opens its own editor.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        uiManager.setFilterListener(new FilterAdapter.FilterListener() {
            @Override
            public final void onFilterClick(MagicFilterType type, int position) {
                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    // tapping the selected filter again falls back to the second entry of the list
                    if (currentFilter != null && currentFilter == type) {
                        // The fallback is the second entry, so filterTypes must hold at least two
                        // entries or this throws ArrayIndexOutOfBoundsException.
                        type = uiManager.filterTypes[1];

                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().
                                putBoolean("take_filter_photo_to_prime", false).apply();
                    }

                    // currentFilter stores the type actually applied. Tapping A, then A again,
                    // selects filterTypes[1]; a third tap on A selects A again.
                    currentFilter = type;
                }

                SharedPreferences.Editor editor = prefs.edit();

                View view = preview.getCurrentView();

                // Only a FilterPreview can render the filter. With any other view the choice is
                // still saved to preferences.
                if (view instanceof FilterPreview) {
                    ((FilterPreview) view).setFilter(type);
                }

                // The stored name is the resource text. The "Original" checks below match that
                // exact text, and only a non-Original name resets photo mode and scrolls the list.
                String filterName = getResources().getString(FilterHelper.getFilterStringId(type));

                editor.putString("preference_filter", filterName);

                if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                    editor.putString("preference_beauty", "0");

                if (!filterName.equals("Original")) {
                    resetPhotoMode();

                    if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                        uiManager.setFilterActive(true);
                }
                else if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                    uiManager.setFilterActive(false);

                showMessage(filterName, 25);

                if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    modeNames.set(0, "beauty");

                    CameraUi ui = uiManager;
                }

                editor.apply();

                if (!filterName.equals("Original"))
                    uiManager.scrollFilterToNeighbor(position);

                uiManager.refreshFilterAdapter();

                EventTracker.trackEvent(MainActivity.this, "filter_select_para", filterName);
            }

            @Override
            public final void onPrimeClick() {
                MainActivity.this.onPrimeFilterClicked();
            }

            @Override
            public final void onLutFilterClick(MagicFilterType filterType, String path, int position) {
                // LUT clicks use the same toggle rule as onFilterClick but leave the
                // take_filter_photo_to_prime flag alone.
                if (currentFilter != null && currentFilter == filterType)
                    filterType = uiManager.filterTypes[1];

                currentFilter = filterType;

                SharedPreferences.Editor editor = prefs.edit();

                // This apply() commits only the path. The same editor is applied again below, once
                // the filter name has been added.
                editor.putString("preference_lut_filter_local_path", path).apply();

                View view = preview.getCurrentView();

                if (view instanceof FilterPreview) {
                    ((FilterPreview) view).setFilter(filterType);
                }

                String filterName = getResources().getString(FilterHelper.getFilterStringId(filterType));

                editor.putString("preference_filter", filterName);

                findViewById(R.id.filter);

                if (!filterName.equals("Original")) {
                    resetPhotoMode();

                    uiManager.setFilterActive(true);
                }
                else {
                    uiManager.setFilterActive(false);
                }

                showMessage(filterName, 25);

                editor.apply();

                if (!filterName.equals("Original"))
                    uiManager.scrollFilterToNeighbor(position);

                uiManager.refreshFilterAdapter();
                EventTracker.trackEvent(MainActivity.this, "filter_select_para", filterName);
            }
        });

        uiManager.refreshFilterAdapter();
        showPanel(R.id.rv_filter);

        filterPanelShown = true;

        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            View stickerView = findViewById(R.id.ll_stickers);

            // INVISIBLE rather than GONE, so the sticker row keeps its layout space.
            if (stickerView.isShown()) stickerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause()
    {
        // Taken before super.onPause() so the logged time covers the deferred teardown as well.
        final long startTime = System.currentTimeMillis();

        // The logger is flushed synchronously. The rest of the teardown is posted to the decor
        // view, so it runs after onPause has returned.
        releaseSharedResources();
        super.onPause();

        getWindow().getDecorView().post(new Runnable() {
            @Override
            public final void run() {
                // Any exception skips every remaining step without a trace. Sensors and audio are
                // released before the session, sounds and camera.
                try {
                    CameraUi ui = uiManager;
                    sensorManager.unregisterListener(accelListener);
                    sensorManager.unregisterListener(magnetListener);
                    orientationListener.disable();
                    MainActivity.this.stopAudioListener();
                    destroySpeechRecognizer();
                    appInterface.sessionController.close();

                    MotionSensorListener ms = appInterface.motionSensor;

                    // The motion listener is unregistered only while listening. lastEventTime is
                    // zeroed so a later start does not reuse an old timestamp.
                    if (ms.isListening) {
                        ms.isListening = false;
                        ms.lastEventTime = 0L;
                        ms.sensorManager.unregisterListener(ms);
                    }

                    MainActivity.this.releaseSounds();
                    appInterface.releaseCamera();

                    if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                        preview.stopPreview();
                    else if (!cameraReady) {
                        // This branch runs only while cameraReady is false. Shared resources are
                        // released before the preview stops.
                        ResourceReleaser.release();
                        preview.stopPreview();
                    }
                    new StringBuilder("onPause: total time to pause: ").append(System.currentTimeMillis() - startTime);
                    if (isGalleryShown()) cancelGalleryHide();
                    resetLed();
                    resetTorch();
                } catch (Exception e) {
                }
                return;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The preview adjusts before the framework applies the new configuration.
        preview.onConfigurationChanged();
        super.onConfigurationChanged(newConfig);
    }

    private void releaseSharedResources()
    {
        appInterface.logger.flush();
    }

    public void clickedLockExp(View view)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putBoolean("preference_camera2_not_pro_mode_explock", !defaultSharedPreferences.getBoolean("preference_camera2_not_pro_mode_explock", false));

        editor.apply();
        View exposure_seekbar = findViewById(R.id.exposure_seekbar);

        // apply() updates the in-memory map at once, so this read already returns the toggled
        // value.
        if (defaultSharedPreferences.getBoolean("preference_camera2_not_pro_mode_explock", false)) {
            showMessage("Exp Lock", 25);
            uiManager.setExposureLock(true);

            // The seekbar is hidden while exposure is locked and shown again on unlock.
            if (exposure_seekbar.isShown())exposure_seekbar.setVisibility(View.INVISIBLE);
        }
        else {
            showMessage("Exp Unlock", 25);
            uiManager.setExposureLock(false);

            if (!exposure_seekbar.isShown()) exposure_seekbar.setVisibility(View.VISIBLE);
        }
    }

    public void clickedHdr(View view)
    {
        // Hidden before the mode changes. Dismissing the "more" dialog shows it again only when
        // the stored photo mode is HDR.
        findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.INVISIBLE);

        cyclePhotoMode();

        uiManager.updateVideoModeButtons();
    }

    public void clickedMore(View view)
    {
        // The dialog is built once and reused. If building fails, actionBar stays null and the
        // click does nothing.
        if (actionBar == null) try {
            actionBar = uiManager.createMoreDialog(modeNames);
        } catch (Exception ignored) {

        }

        android.support.v7.app.a_2 ac = actionBar;

        if (ac != null) {

            if (ac != null) {
                Window window = ac.getWindow();

                window.setBackgroundDrawable(new ColorDrawable(0));

                WindowManager.LayoutParams wlp = window.getAttributes();

                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                // 60dp converted to pixels; at density 3.0 this is 180 px below the top edge.
                wlp.y = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0f, this.getResources()
                        .getDisplayMetrics());
                window.setAttributes(wlp);
            }

            // The pro and HDR indicators are hidden while the dialog is open, and this restores
            // each one from its preference.
            actionBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                            .getBoolean("preference_show_camera2_pro_mode", false))
                        findViewById(R.id.rl_camera2_pro_mode).setVisibility(View.VISIBLE);

                    if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                            .getString("preference_photo_mode", "preference_photo_mode_std")
                            .equals("preference_photo_mode_hdr"))
                        findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.VISIBLE);
                }
            });

            if (findViewById(R.id.rl_camera2_pro_mode).isShown())
                findViewById(R.id.rl_camera2_pro_mode).setVisibility(View.GONE);

            if (findViewById(R.id.rl_camera2_hdr_mode).isShown())
                findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.GONE);

            actionBar.show();
        }
    }

    public void clickedTvPro(View view)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.edit().putBoolean("preference_show_camera2_pro_mode", false).apply();

        findViewById(R.id.rl_camera2_pro_mode).setVisibility(View.INVISIBLE);

        findViewById(R.id.rv_camera2_pro).setVisibility(View.INVISIBLE);

        animateTranslationX(findViewById(R.id.hide_mode));

        View bottomBar = findViewById(R.id.camera2_bottom_bar);

        // The bottom bar comes back only when the preview is not busy.
        if ((!bottomBar.isShown()) && !preview.isBusy) {
            bottomBar.setVisibility(View.VISIBLE);
        }

        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
            uiManager.updateVideoModeButtons();

        CameraUi ui = uiManager;
        if (ui.proModeAdapter != null) {
            ui.proModeAdapter.selectedValue = "0";
        }

        String scene_mode = sharedPreferences.getString("preference_scene_mode", "auto");
        String iso = sharedPreferences.getString("preference_iso", "auto");
        String whiteBalance = sharedPreferences.getString("preference_white_balance", "auto");

        // Scene, ISO and white balance are each reset to "auto" only when the camera reports a
        // non-empty list for that setting. modeNames indices 2, 7 and 8 get their plain labels
        // back, so modeNames needs at least nine entries.
        if (!"auto".equals(scene_mode) && (preview.sceneModes != null) && preview.sceneModes.size() != 0) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("preference_scene_mode", "auto");

            editor.apply();
            uiManager.refreshSceneAdapter();

            modeNames.set(2, "scene");

            TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
        }

        if (!"auto".equals(iso) && (preview.isoModes != null) && preview.isoModes.size() != 0) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("preference_iso", "auto");

            editor.apply();
            uiManager.refreshIsoAdapter();

            modeNames.set(7, "iso");

            TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
        }

        if (!"auto".equals(whiteBalance) && (preview.whiteBalanceModes != null) && preview.whiteBalanceModes.size() != 0) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("preference_white_balance", "auto");

            editor.apply();
            uiManager.refreshWhiteBalanceAdapter();

            modeNames.set(8, "white_balance");

            TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
        }

        // Runs when any stored value was not "auto", even if its list was empty and the preference
        // was left unchanged.
        if (!"auto".equals(scene_mode) || !"auto".equals(iso) || (!"auto".equals(whiteBalance))) {
            resetControls();
        }
    }

    public void clickedBeauty(View view)
    {
        UiManager ui = uiManager;

        // The beauty list is created on first use.
        if (ui.beautyAdapter == null) ui.setupBeautyList();

        View ll_stickers = findViewById(R.id.ll_stickers);
        if (ll_stickers.isShown()) ll_stickers.setVisibility(View.INVISIBLE);


        if (findViewById(R.id.camera2_bottom_bar).isShown())
            findViewById(R.id.camera2_bottom_bar).setVisibility(View.GONE);


        // A second click closes the panel. The stickers and bottom bar were already hidden above,
        // so they stay hidden after closing.
        if (beautyPanelOpen) {
            resetBeautyPanel();
            return;
        }

        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {}

        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(this).edit();

        // The current preview view must be a SurfaceView, otherwise this cast throws.
        SurfaceView surfaceView = (SurfaceView) preview.getCurrentView();
        UiManager beautyUi = uiManager;
        BeautyPanelCallback callback = new BeautyPanelCallback(this, surfaceView, editor);
        // the callback is only attached once
        if (beautyUi.beautyAdapter != null && beautyUi.beautyAdapter.listener == null) {
            beautyUi.beautyAdapter.listener = callback;
        }

        TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");

        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {

            View beautyView = findViewById(R.id.rv_beauty);
            beautyView.setVisibility(View.VISIBLE);

            if (findViewById(R.id.camera2_bottom_bar).isShown())
                findViewById(R.id.camera2_bottom_bar).setVisibility(View.GONE);

            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                findViewById(R.id.ll_stickers).setVisibility(View.GONE);

            // The CameraFlags fields follow the visibility of the exposure controls they describe.
            if (findViewById(R.id.exposure_seekbar).isShown()) {
                findViewById(R.id.exposure_seekbar).setVisibility(View.GONE);

                CameraFlags.exposureSeekbarShown = false;
            }
            if (findViewById(R.id.ib_exp_lock).isShown()) {
                findViewById(R.id.ib_exp_lock).setVisibility(View.GONE);

                CameraFlags.expLockShown = false;
            }

            CameraFlags.exposureControlsShown = false;

            // Slides the panel back to x = 0 over 400 ms.
            beautyView
                    .animate()
                    .translationX(0.0f)
                    .setDuration(400L)
                    .setListener(null)
                    .start();

            beautyPanelShown = true;
            beautyPanelOpen = true;

        }
        else showPanel(R.id.rv_beauty);

        uiManager.refreshBeautyAdapter();

        beautyPanelShown = true;
        beautyPanelOpen = true;

    }

    @SuppressWarnings({"UnusedParameters"})
    public void clickedTakePhoto(View view) {
        try {
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                if (uiManager.isCaptureAllowed())
                    uiManager.setCaptureEnabled(false);
            }

            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);

            resumeCamera();

        } catch (Exception e) {
            try {
                ToastUtils.makeText(this, getResources().getString(R.string.failed_to_take_picture), 0).show();
            } catch (Exception e1) {

            }
        }
    }

    @SuppressWarnings({"UnusedParameters"})
    public void clickedPauseVideo(View view)
    {
        if (preview.isVideoRecording()) {
            CameraPreview recordingPreview = preview;
            // MediaRecorder pause/resume needs API 24
            if (Build.VERSION.SDK_INT < 24) {
                Log.e("Preview", "pauseVideo called but requires Android N");
            }
            else if (recordingPreview.isVideoRecording()) {
                if (recordingPreview.isVideoPaused) {
                    recordingPreview.videoRecorder.resume();
                    recordingPreview.isVideoPaused = false;
                    // Restarting the clock means the next pause adds only the segment recorded
                    // since this resume.
                    recordingPreview.videoStartTime = System.currentTimeMillis();
                    if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                        recordingPreview.onVideoPauseChanged();
                    }
                }
                else {
                    recordingPreview.videoRecorder.pause();
                    recordingPreview.isVideoPaused = true;
                    // If recording started at 10,000 ms and is paused at 14,500 ms, 4,500 ms is
                    // added to videoAccumulatedTime.
                    long elapsed = System.currentTimeMillis() - recordingPreview.videoStartTime;
                    recordingPreview.videoAccumulatedTime += elapsed;
                    new StringBuilder("video_accumulated_time is now: ").append(recordingPreview.videoAccumulatedTime);
                    if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                        recordingPreview.onVideoPauseChanged();
                    }
                }
            }
            else {
                Log.e("Preview", "pauseVideo called but not video recording");
            }
            // The pause description is refreshed on every click during recording, including the
            // pre-API-24 path where nothing changed.
            uiManager.updatePauseDescription();
        }
    }

    @SuppressWarnings({"UnusedParameters"})
    public void clickedHideMode(View view)
    {
        toggleHideMode();
    }
}
