package com.ss.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import beautycam.image.photo.editor.R;
import com.mibenex.blurphoto.activity.BlurStartActivity;
import com.calvofen.splash.colorsplash.activity.SplashStartActivity;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.Sticker.StickerView;
import com.ss.camera.UI.CameraUi;
import com.ss.camera.UI.UiManager;
import com.ss.camera.billing.BillingManager;
import com.ss.camera.state.CameraFlags;
import com.ss.camera.state.CameraState;
import com.ss.camera.studio.EditorHome;
import com.ss.camera.studio.EditorPanel;

import java.io.File;
import java.util.List;

/**
 * Camera screen activity. It turns audio level samples into hands-free photos, routes the back key
 * through the open panels, starts the preview and sensors on resume, and applies a sticker set or
 * filter chosen elsewhere when the window regains focus.
 */
public class MainActivity extends AppCompatActivity implements AudioNoiseController.CameraEventListener, BillingManager.BillingListener {

    public static float screenAspectRatio;
    public static float screenScale;
    public volatile boolean isFrontFacing;
    public List<String> modeNames;
    public boolean beautyPanelShown;
    public StickerView stickerView;
    public RelativeLayout rootLayout;
    public android.support.v7.app.a_2 actionBar;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magneticSensor;
    private boolean backPending;
    private OrientationEventListener orientationEventListener;
    private boolean isFrontCamera;
    private boolean isCapturingPhoto;
    public UiManager uiManager;
    public CameraPreview preview;
    SaveHistory safHistory;
    SparseIntArray soundIds;
    TextToSpeech textToSpeech;
    public boolean galleryVisibleOnStart;
    private int noiseSensitivity = -1;
    public boolean firstLaunchShowGuide;
    public boolean cameraReady;
    public BroadcastReceiver actionReceiver;
    private int sensorSampleCount;
    private int lastAudioLevel;
    private long noise_start_time;
    private long lastAudioTriggerTime;
    private final SensorEventListener accelListener;
    private final SensorEventListener magnetListener;

    @Override
    public final void onAudioLevelChanged(int level) {
        // A last level of -1 means no baseline yet, so the first sample is only stored and never
        // compared.
        if (this.lastAudioLevel == -1) {
            this.lastAudioLevel = level;
            return;
        }
        // The difference is between consecutive samples, not from a quiet reference level. A slow
        // rise that never jumps by more than the sensitivity in one step never starts a loud
        // period.
        int diff = level - this.lastAudioLevel;
        new StringBuilder("noise_sensitivity: ").append(this.noiseSensitivity);
        int sensitivity = this.noiseSensitivity;
        // a short burst of loud noise counts as a trigger
        boolean loudNoise = false;
        // A rise must be strictly greater than the sensitivity. A later rise overwrites the start
        // time, so the duration is measured from the most recent jump.
        if (diff > sensitivity) {
            new StringBuilder("got louder!: ").append(this.lastAudioLevel).append(" to ").append(level).append(" , diff: ").append(diff);
            noise_start_time = System.currentTimeMillis();
            new StringBuilder("    time: ").append(noise_start_time);
        } else if (diff < -this.noiseSensitivity && noise_start_time != -1L) {
            new StringBuilder("got quieter!: ").append(this.lastAudioLevel).append(" to ").append(level).append(" , diff: ").append(diff);
            long loudDuration = System.currentTimeMillis() - noise_start_time;
            new StringBuilder("stopped being loud - was loud since :").append(noise_start_time);
            // Only a loud period shorter than 1.5 s counts. For example, with sensitivity 10,
            // level 40 to 60 at t=0 starts the period, and 60 to 45 at t=900 ms gives a trigger.
            // The same drop at t=2000 ms ends the period with no trigger.
            if (loudDuration < 1500L) {
                loudNoise = true;
            }
            // The period ends on any large drop, whatever its length, so a long noise needs a
            // fresh jump before it can trigger again.
            noise_start_time = -1L;
        } else {
            new StringBuilder("audio level: ").append(this.lastAudioLevel).append(" to ").append(level).append(" , diff: ").append(diff);
        }
        // The baseline moves to every sample, including the ones that started or ended a loud
        // period.
        this.lastAudioLevel = level;
        if (loudNoise) {
            long currentTimeMillis = System.currentTimeMillis();
            // Hands-free capture is on only when this preference is exactly "noise". Its default
            // is "none".
            boolean noiseControl = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("preference_audio_control", "none").equals("noise");
            // Triggers are at least 5 s apart, counted from the last photo this path actually
            // took. The cooldown is checked before the preference, and the time is stored only
            // when a photo is requested. A stored time of -1 disables the cooldown.
            if (lastAudioTriggerTime != -1L && currentTimeMillis - lastAudioTriggerTime < 5000L) {
                new StringBuilder("ignore loud noise due to too soon since last audio triggerred photo:")
                        .append(currentTimeMillis - lastAudioTriggerTime);
                return;
            }
            if (noiseControl) {
                lastAudioTriggerTime = currentTimeMillis;
                takeAudioTriggeredPhoto();
            }
        }
    }

    /**
     * The checks run on the calling thread. Only takePicture is handed to runOnUiThread, which
     * runs it at once if already on the UI thread. No photo is taken while a popup is open, with
     * isFrontCamera set, or while the preview is already taking one.
     */
    private void takeAudioTriggeredPhoto() {
        if (!uiManager.popupOpen && !isFrontCamera && !preview.isTakingPhoto()) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    MainActivity.this.takePicture();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && CameraState.isActive()) {
            return true;
        }
        if (uiManager.handleKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && uiManager.isMenuShowing()) {
                uiManager.closeMenu();
                return true;
            }
            if (galleryVisibleOnStart) {
                showMainControls();
                return true;
            }
            if (beautyPanelShown) {
                resetBeautyPanel();
                return true;
            }
            // With a back pending, CameraFlags.backBlocked swallows the key and leaves backPending
            // set, so a later press tries again. Otherwise both flags are cleared before
            // onBackPressed runs.
            if (backPending) {
                if (CameraFlags.backBlocked) {
                    return true;
                }
                backPending = false;
                CameraFlags.backHandled = false;
                onBackPressed();
                return true;
            }
            // When the studio is up with an editor open, back launches the tool selected on the
            // editor home. Type 4 starts the blur screen, type 5 the colour splash screen, and any
            // other type goes through openTool.
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && uiManager.isStudioShowing()
                    && CameraFlags.editorOpen) {
                UiManager ui = this.uiManager;
                if (ui.editorHome != null) {
                    EditorHome home = ui.editorHome;
                    if (home.activity != null) {
                        if (home.toolType == 4) {
                            BlurStartActivity.start(home.activity);
                        } else if (home.toolType == 5) {
                            SplashStartActivity.start(home.activity);
                        } else {
                            home.openTool(home.toolType);
                        }
                    }
                }
                // This is set even when there is no editor home or activity, so nothing may have
                // been launched.
                CameraFlags.editorRequested = true;
                return true;
            }
            // On studio page 2, back first hides a visible sub menu. Only with the sub menu hidden
            // does it step back to page 1.
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && uiManager.getStudioPage() == 2) {
                EditorPanel panel = uiManager.editorPanel;
                if (panel.subMenu != null && panel.subMenu.getVisibility() == View.VISIBLE) {
                    final EditorPanel editorPanel = uiManager.editorPanel;
                    if (editorPanel.subMenu != null && editorPanel.subMenu.getVisibility() == View.VISIBLE) {
                        // slide the sub menu down out of view
                        ObjectAnimator animator = ObjectAnimator.ofFloat(editorPanel.subMenu, "translationY",
                                0.0f, editorPanel.subMenu.getHeight());
                        // The slide takes 400 ms. The view goes GONE only when the slide ends, and
                        // translationY stays at the menu height afterwards.
                        animator.setDuration(400L);
                        animator.start();
                        // Adding the listener after start() still catches the end, because the
                        // animation finishes on a later frame.
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                editorPanel.subMenu.setVisibility(View.GONE);
                            }
                        });
                    }
                    return true;
                }
                uiManager.showStudioPage(1);
                return true;
            }
            // Any other studio page returns to page 0.
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && uiManager.isStudioShowing()) {
                uiManager.showStudioPage(0);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key up only clears the held flag for the volume key just released. The event always goes
        // on to the superclass.
        CameraUi ui = this.uiManager;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            ui.volumeUpPressed = false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            ui.volumeDownPressed = false;
        }
        return super.onKeyUp(keyCode, event);
    }

    public final void zoomOut() {
        // Zoom moves the zoom seek bar by one step either way.
        uiManager.changeSeekbar(R.id.zoom_seekbar, -1);
    }

    public final void zoomIn() {
        uiManager.changeSeekbar(R.id.zoom_seekbar, 1);
    }

    public final void changeExposure(int step) {
        // The step is passed through unchanged, so its sign picks the direction and its size the
        // distance.
        uiManager.changeSeekbar(R.id.exposure_seekbar, step);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // The timing builders measure how long the parts of resume run in this method take.
        long time = System.currentTimeMillis();
        super.onResume();
        getWindow().getDecorView().getRootView().setBackgroundColor(Color.BLACK);

        // Every resume tells local receivers to close any open editor item screen.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_editor_item_activity"));
        // Camera, sensor and sound start-up is posted to the decor view, so it runs on the UI
        // thread after onResume returns. The layout and refresh below therefore happen before the
        // preview resumes.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Any exception here is swallowed. The steps after the failing one, such as the
                // sensor listeners, orientation listener or sounds, are then skipped with no sign.
                try {
                    if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                        preview.onResume();
                    } else {
                        // Once the camera is ready, the preview resumes again only when
                        // sensorSampleCount is 1. In that case syncSensorSample runs after the
                        // preview has resumed.
                        if (!cameraReady || sensorSampleCount == 1) {
                            preview.onResume();
                            if (sensorSampleCount == 1) {
                                syncSensorSample(MainActivity.this);
                            }
                        }
                    }
                    // Both sensor listeners are registered on every resume at the normal delay.
                    sensorManager.registerListener(accelListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                    sensorManager.registerListener(magnetListener, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
                    orientationEventListener.enable();
                    updateVoiceRecognition();
                    checkLocationPermission();
                    resetAudioTimers(MainActivity.this);
                    // Both beep sounds are played in this order once start-up gets this far.
                    playSound(MainActivity.this, R.raw.beep);
                    playSound(MainActivity.this, R.raw.beep_hi);
                } catch (Exception e2) {
                }
            }
        });
        new StringBuilder("onResume: time  preview.onResume: ").append(System.currentTimeMillis() - time);
        // Layout runs before the posted block, so it cannot rely on the preview having resumed.
        uiManager.layoutUI();
        new StringBuilder("onResume: time after mainUI.layoutUI : ").append(System.currentTimeMillis() - time);
        updateGalleryIcon();
        new StringBuilder("onResume: total time to resume: ").append(System.currentTimeMillis() - time);
        if (uiManager != null) {
            uiManager.refresh();
        }
        postRefresh();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs only when focus is gained, and never with isFrontCamera set.
        if (!isFrontCamera && hasFocus) {
            boolean showDialog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_permission_dialog", true);
            // the permission dialog is currently disabled
            showDialog = false;
            if (showDialog) {
                if (hasWindowFocus()) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    TextView cancelButton;
                    View dialogView;
                    if (screenAspectRatio > 1.9) {
                        dialogView = inflater.inflate(R.layout.dialog_permission_max, null);
                    } else {
                        dialogView = inflater.inflate(R.layout.dialog_permission, null);
                    }
                    cancelButton = (TextView) dialogView.findViewById(R.id.permission_accept);
                    LinearLayout cameraContainer = (LinearLayout) dialogView.findViewById(R.id.permission_camera);
                    LinearLayout micContainer = (LinearLayout) dialogView.findViewById(R.id.permission_microphone);
                    LinearLayout storageContainer = (LinearLayout) dialogView.findViewById(R.id.permission_storage);

                    LinearLayout cameraDetail = (LinearLayout) dialogView.findViewById(R.id.permission_camera_detail);
                    LinearLayout micDetail = (LinearLayout) dialogView.findViewById(R.id.permission_microphone_detail);
                    LinearLayout storageDetail = (LinearLayout) dialogView.findViewById(R.id.permission_storage_detail);

                    ImageView cameraIcon = (ImageView) dialogView.findViewById(R.id.permission_camera_icon);
                    ImageView micIcon = (ImageView) dialogView.findViewById(R.id.permission_microphone_icon);
                    ImageView storageIcon = (ImageView) dialogView.findViewById(R.id.permission_storage_icon);

                    View cameraLine = dialogView.findViewById(R.id.permission_camera_divider);
                    View micLine = dialogView.findViewById(R.id.permission_microphone_divider);
                    View storageLine = dialogView.findViewById(R.id.permission_storage_divider);

                    Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("show_permission_dialog", false).apply();
                            try {
                                dialog.dismiss();
                            } catch (Exception e2) {
                            }
                        }
                    });

                    cancelButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    cancelButton.setScaleX(0.95f);
                                    cancelButton.setScaleY(0.95f);
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    cancelButton.setScaleX(1.0f);
                                    cancelButton.setScaleY(1.0f);
                                    break;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });

                    cameraContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cameraDetail.getVisibility() == View.VISIBLE) {
                                cameraDetail.setVisibility(View.GONE);
                                cameraIcon.animate().rotation(0f).start();
                                cameraLine.setVisibility(View.VISIBLE);
                            } else {
                                cameraDetail.setVisibility(View.VISIBLE);
                                cameraIcon.animate().rotation(90f).start();
                                cameraLine.setVisibility(View.GONE);
                            }
                        }
                    });

                    micContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (micDetail.getVisibility() == View.VISIBLE) {
                                micDetail.setVisibility(View.GONE);
                                micIcon.animate().rotation(0f).start();
                                micLine.setVisibility(View.VISIBLE);
                            } else {
                                micDetail.setVisibility(View.VISIBLE);
                                micIcon.animate().rotation(90f).start();
                                micLine.setVisibility(View.GONE);
                            }
                        }
                    });

                    storageContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (storageDetail.getVisibility() == View.VISIBLE) {
                                storageDetail.setVisibility(View.GONE);
                                storageIcon.animate().rotation(0f).start();
                                storageLine.setVisibility(View.VISIBLE);
                            } else {
                                storageDetail.setVisibility(View.VISIBLE);
                                storageIcon.animate().rotation(90f).start();
                                storageLine.setVisibility(View.GONE);
                            }
                        }
                    });

                    try {
                        dialog.show();
                    } catch (Exception e1) {
                    }

                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = -1;
                    params.height = -1;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(params);
                }
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("show_permission_dialog", false).apply();
            } else if (!hasCameraPermission()) {
            }
            // Immersive mode is reapplied on every focus gain, since leaving and returning can
            // restore the system bars.
            refreshImmersiveMode();

            // apply a sticker set or filter that was chosen outside the camera screen
            boolean applyToCamera;

            // Only the first flag found is applied on each focus gain, checked in this fixed
            // order: emoji, face, glass, love, flicker, star, then the filter flags from retro to
            // season. Only that flag is cleared, so any others still set are applied one per later
            // focus gain.
            applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("emoji_apply_to_camera", false);
            if (applyToCamera) {
                // Sticker sets are read from Scamera/Sticker/<set> under the app's files
                // directory. The type index passed next (1 to 6) follows the order of these
                // checks.
                showSticker(getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "emojis");
                uiManager.selectStickerType(1);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("emoji_apply_to_camera", false).apply();
            } else {
                applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("face_apply_to_camera", false);
                if (applyToCamera) {
                    showSticker(getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "face");
                    uiManager.selectStickerType(2);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("face_apply_to_camera", false).apply();
                } else {
                    applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("glass_apply_to_camera", false);
                    if (applyToCamera) {
                        showSticker(getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "glass");
                        uiManager.selectStickerType(3);
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("glass_apply_to_camera", false).apply();
                    } else {
                        applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("love_apply_to_camera", false);
                        if (applyToCamera) {
                            showSticker(getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "heart");
                            uiManager.selectStickerType(4);
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("love_apply_to_camera", false).apply();
                        } else {
                            applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("flicker_apply_to_camera", false);
                            if (applyToCamera) {
                                showSticker(getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "shines");
                                uiManager.selectStickerType(5);
                                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("flicker_apply_to_camera", false).apply();
                            } else {
                                applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("star_apply_to_camera", false);
                                if (applyToCamera) {
                                    showSticker(getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "stars");
                                    uiManager.selectStickerType(6);
                                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("star_apply_to_camera", false).apply();
                                } else {
                                    applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("retro_apply_to_camera", false);
                                    if (applyToCamera) {
                                        // The filter UI is set up before a filter is selected by
                                        // its id. Each flag maps to one fixed filter id.
                                        setupFilterUi();
                                        uiManager.selectFilter("outside_r");
                                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("retro_apply_to_camera", false).apply();
                                    } else {
                                        applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("classic_apply_to_camera", false);
                                        if (applyToCamera) {
                                            setupFilterUi();
                                            uiManager.selectFilter("blackwhite");
                                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("classic_apply_to_camera", false).apply();
                                        } else {
                                            applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("festive_apply_to_camera", false);
                                            if (applyToCamera) {
                                                setupFilterUi();
                                                uiManager.selectFilter("life");
                                                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("festive_apply_to_camera", false).apply();
                                            } else {
                                                applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("mellow_apply_to_camera", false);
                                                if (applyToCamera) {
                                                    setupFilterUi();
                                                    uiManager.selectFilter("portrait_m");
                                                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("mellow_apply_to_camera", false).apply();
                                                } else {
                                                    applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("blonde_apply_to_camera", false);
                                                    if (applyToCamera) {
                                                        setupFilterUi();
                                                        uiManager.selectFilter("portrait_b");
                                                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("blonde_apply_to_camera", false).apply();
                                                    } else {
                                                        applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("vibrant_apply_to_camera", false);
                                                        if (applyToCamera) {
                                                            setupFilterUi();
                                                            uiManager.selectFilter("outside_v");
                                                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("vibrant_apply_to_camera", false).apply();
                                                        } else {
                                                            applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("seaside_apply_to_camera", false);
                                                            if (applyToCamera) {
                                                                setupFilterUi();
                                                                uiManager.selectFilter("seaside_a");
                                                                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("seaside_apply_to_camera", false).apply();
                                                            } else {
                                                                applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("foodie_apply_to_camera", false);
                                                                if (applyToCamera) {
                                                                    setupFilterUi();
                                                                    uiManager.selectFilter("foodie_a");
                                                                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("foodie_apply_to_camera", false).apply();
                                                                } else {
                                                                    applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("chromatic_apply_to_camera", false);
                                                                    if (applyToCamera) {
                                                                        setupFilterUi();
                                                                        uiManager.selectFilter("stilllife_c");
                                                                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("chromatic_apply_to_camera", false).apply();
                                                                    } else {
                                                                        applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("minimumism_apply_to_camera", false);
                                                                        if (applyToCamera) {
                                                                            setupFilterUi();
                                                                            uiManager.selectFilter("architecture_m");
                                                                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("minimumism_apply_to_camera", false).apply();
                                                                        } else {
                                                                            applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("season_apply_to_camera", false);
                                                                            if (applyToCamera) {
                                                                                setupFilterUi();
                                                                                uiManager.selectFilter("season");
                                                                                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("season_apply_to_camera", false).apply();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
        }
    }

    /**
     * Switches the screen into sticker mode for the sticker folder at path.
     */
    private void showSticker(String path) {
        // The sticker view is looked up and made visible only on the first call. Later calls reuse
        // the same view.
        if (stickerView == null) {
            stickerView = (StickerView) findViewById(R.id.sticker_view);
            stickerView.setVisibility(View.VISIBLE);
        }
        // Other panels are hidden before the sticker type list is shown, so only one panel is
        // open.
        uiManager.hidePanels();
        showPanel(R.id.rv_sticker_type);
        // This flag is set on every call and is never cleared in this method.
        isCapturingPhoto = true;
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            if (findViewById(R.id.camera2_bottom_bar).isShown()) {
                // The camera2 bottom bar is removed from layout. The main bottom bar is only made
                // INVISIBLE, so it keeps its space.
                findViewById(R.id.camera2_bottom_bar).setVisibility(View.GONE);
            }
            uiManager.setControlsVisibility(View.GONE);
            if (uiManager != null) {
                uiManager.showStickerPanel();
                uiManager.loadStickers(path);
            }
            findViewById(R.id.bottom_bar).setVisibility(View.INVISIBLE);
        }
    }
}
