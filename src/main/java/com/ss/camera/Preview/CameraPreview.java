package com.ss.camera.Preview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

import com.ss.camera.MainActivity;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.CameraController.CameraController;
import com.ss.camera.CameraController.CameraControllerManager;
import com.ss.camera.CameraPrefs;
import com.ss.camera.LayoutUtils;
import com.ss.camera.MyApplicationInterface;
import com.ss.camera.Preview.filter.FilterPreview;
import com.ss.camera.state.CameraFlags;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The camera screen's live picture: opens the camera, shows it in a FilterPreview with the grid and
 * the level line over it, applies the settings, takes photos (after the self-timer, in bursts),
 * films videos, and zooms and focuses at the user's touch.
 */
public class CameraPreview {
    private static final String TAG = "CameraPreview";
    /** How long a shot waits for auto-focus before it is taken anyway, in ms. */
    private static final long FOCUS_TIMEOUT = 2000;

    /** The sizes the camera can film, as "WIDTHxHEIGHT", largest first. */
    public static class VideoQualityHandler {
        public final List<String> supportedQualities = new ArrayList<>();
    }

    public MyApplicationInterface interfaceRef;
    public Context contextRef;
    /** Runs the preview's delayed camera work on the UI thread. */
    public Handler mainHandler;
    public PreviewHolder previewHolder;
    public final CameraControllerManager cameraControllerManager = new CameraControllerManager();
    /** The open camera, null while closed. */
    public CameraController cameraController;

    /** The angle the screen's buttons are turned by, set by the UI as the device turns. */
    public int uiRotation;
    public boolean isFrontCamera;
    /** True while the camera is being opened or switched or is taking a photo. */
    public volatile boolean isBusy;
    public boolean isVideo;
    /** Manual ISO needs the Camera2 API, which this preview does not drive. */
    public boolean manualIsoSupported;
    /** Exposure bracketing needs the Camera2 API, which this preview does not drive. */
    public boolean supportsExpoBracketing;
    /** The Camera2 API, which the HDR photo mode goes with, exists from Android 5. */
    public boolean supportsCamera2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /** When the front "LED" (a brighter exposure) was last switched on, in ms. */
    public long lastLedOnTime;

    /** What the open camera offers; filled when it opens. */
    public List<CameraController.CameraInfo> supportedPictureSizes;
    public List<String> sceneModes;
    public List<String> isoModes;
    public List<String> whiteBalanceModes;
    public List<String> supportedColorEffects;
    public int exposureMin;
    public int exposureMax;
    public final VideoQualityHandler videoQualityHandler = new VideoQualityHandler();

    /** The video recording state; the recorder is set while a video is filmed. */
    public MediaRecorder videoRecorder;
    public boolean isVideoPaused;
    public long videoStartTime;
    public long videoAccumulatedTime;
    private File videoFile;

    private final ViewGroup container;
    private final FilterPreview previewView;
    /** Draws the grid and the level line over the picture. */
    private final Overlay overlay;
    /** Redraws the overlay when its settings change; held here as the preferences keep it weakly. */
    private final SharedPreferences.OnSharedPreferenceChangeListener overlaySettingsListener;
    private final ScaleGestureDetector scaleGestureDetector;
    /** The device's tilt from upright, in degrees, from the accelerometer. */
    private double levelAngle;
    /** The shots of the burst under way still to take after the current one. */
    private int burstRemaining;
    /** True while the self-timer counts down to a shot. */
    private boolean timerRunning;
    private boolean updatingSeekBars;
    private int cameraId;
    private SurfaceTexture previewTexture;
    private Camera.Size previewSize;
    /** The flash value in effect: a saved one, or "flash_torch" while the torch is lit. */
    private String currentFlashValue = "flash_off";
    private boolean previewRunning;
    private boolean previewPaused;
    private boolean takingPhoto;
    private boolean autoFocusEnabled;
    private boolean waitingForFocus;
    private boolean permissionRequested;
    private boolean comparing;
    private MagicFilterType comparedFilter = MagicFilterType.NONE;
    private String comparedBeauty = "0";

    /**
     * Adds the preview view to the parent layout, beneath its other children. The camera opens in
     * onResume.
     */
    public CameraPreview(MyApplicationInterface applicationInterface, ViewGroup parent) {
        this.interfaceRef = applicationInterface;
        this.container = parent;
        this.contextRef = applicationInterface.mainActivity != null ? applicationInterface.mainActivity : parent.getContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.cameraId = applicationInterface.cameraId;
        int cameras = cameraControllerManager.getNumberOfCameras();
        if (cameras > 0 && (cameraId < 0 || cameraId >= cameras)) {
            cameraId = 0;
            applicationInterface.cameraId = 0;
        }
        this.isFrontCamera = cameraControllerManager.isFrontFacing(cameraId);
        this.isVideo = applicationInterface.isVideoMode();
        this.previewHolder = new PreviewHolder(this);
        this.previewView = new FilterPreview(contextRef);
        this.previewView.textureListener = previewHolder;
        this.overlay = new Overlay(contextRef);
        this.overlaySettingsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                overlay.invalidate();
            }
        };
        PreferenceManager.getDefaultSharedPreferences(contextRef).registerOnSharedPreferenceChangeListener(overlaySettingsListener);
        this.scaleGestureDetector = new ScaleGestureDetector(contextRef, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                pinchZoom(detector.getScaleFactor());
                return true;
            }
        });
        setupSeekBars();
        if (parent != null) {
            parent.addView(previewView, 0, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(overlay, 1, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                        // the view's size is changed after this layout pass, not during it
                        previewView.post(new Runnable() {
                            @Override
                            public void run() {
                                applyPreviewLayout();
                            }
                        });
                    }
                }
            });
        }
    }

    /** The view the camera picture is shown in (a FilterPreview). */
    public View getPreviewView() {
        return previewView;
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean hasMultipleCameras() {
        return cameraControllerManager.getNumberOfCameras() > 1;
    }

    /** True when there is another camera and no photo or video is being taken. */
    public boolean canSwitchCamera() {
        return hasMultipleCameras() && !takingPhoto && !isVideoRecording();
    }

    public boolean isTakingPhoto() {
        return takingPhoto;
    }

    /** True while the last shot is shown frozen for the user to keep, share or delete. */
    public boolean isPreviewPaused() {
        return previewPaused;
    }

    // ---- opening and closing ----

    /** Shows the preview again when the screen comes back: opens the camera and starts it. */
    public void onResume() {
        previewView.onResume();
        if (cameraController == null) {
            openCamera();
        }
        startPreview();
    }

    /** Releases the camera when the screen pauses; onResume opens it again. */
    public void onPause() {
        closeCamera();
        previewView.onPause();
        previewTexture = null;
    }

    /**
     * Opens the current camera (closing it first if open) and sets it up from the settings. Asks
     * once for a missing camera (or, on Android 6 to 9, storage) permission instead; the activity
     * calls retryOpenCamera when it is granted.
     */
    public void openCamera() {
        closeCamera();
        Context context = contextRef;
        MyApplicationInterface app = interfaceRef;
        if (context == null || app == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                app.requestCameraPermission();
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                app.requestStoragePermission();
            }
            return;
        }
        isBusy = true;
        try {
            cameraController = new CameraController(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to open camera " + cameraId, e);
            app.logger.log("failed to open camera " + cameraId + ": " + e);
            isBusy = false;
            return;
        }
        isFrontCamera = cameraControllerManager.isFrontFacing(cameraId);
        isVideo = app.isVideoMode();
        currentFlashValue = isVideo ? "flash_off" : app.getFlashValue();
        setupCamera();
        attachTexture();
        isBusy = false;
        applyPreviewLayout();
    }

    /** Closes and opens the camera again, so new sizes and settings take effect, and starts it. */
    public void reopenCamera() {
        openCamera();
        startPreview();
    }

    /** After a permission was granted: opens the camera if it is not open yet. */
    public void retryOpenCamera() {
        permissionRequested = false;
        if (cameraController == null) {
            openCamera();
            startPreview();
        }
    }

    /** Changes to another camera and starts its preview. The zoom starts again from none. */
    public void switchToCamera(int newCameraId) {
        if (takingPhoto || isVideoRecording()) {
            return;
        }
        isBusy = true;
        closeCamera();
        cameraId = newCameraId;
        MyApplicationInterface app = interfaceRef;
        if (app != null) {
            app.cameraId = newCameraId;
            app.zoomFactor = 0;
        }
        isFrontCamera = cameraControllerManager.isFrontFacing(newCameraId);
        openCamera();
        startPreview();
        isBusy = false;
    }

    private void closeCamera() {
        CameraController controller = cameraController;
        if (controller == null) {
            return;
        }
        if (isVideoRecording()) {
            stopVideoRecording();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(timerShot);
        }
        timerRunning = false;
        burstRemaining = 0;
        MyApplicationInterface app = interfaceRef;
        if (app != null) {
            app.zoomFactor = controller.getZoom();
        }
        cameraController = null;
        try {
            controller.camera.stopPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to stop preview", e);
        }
        controller.release();
        previewRunning = false;
        previewPaused = false;
        takingPhoto = false;
        waitingForFocus = false;
        isBusy = false;
    }

    // ---- the preview ----

    public void startPreview() {
        CameraController controller = cameraController;
        if (controller == null || previewRunning || takingPhoto) {
            return;
        }
        try {
            controller.camera.startPreview();
            previewRunning = true;
            previewPaused = false;
            showReviewButtons(false);
            if (contextRef != null && PreferenceManager.getDefaultSharedPreferences(contextRef).getBoolean("preference_face_detection", false)
                    && controller.camera.getParameters().getMaxNumDetectedFaces() > 0) {
                // the camera stops looking for faces whenever its preview stops
                controller.camera.startFaceDetection();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to start preview", e);
        }
    }

    /** Stops the picture; the camera stays open. */
    public void stopPreview() {
        CameraController controller = cameraController;
        if (controller != null && previewRunning) {
            try {
                controller.camera.stopPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "failed to stop preview", e);
            }
        }
        previewRunning = false;
    }

    /**
     * After the settings changed: applies them to the camera (opening it if it is closed) and
     * runs the preview again with its focus, unless a shot is waiting for review.
     */
    public void resumeFocus() {
        if (cameraController == null) {
            openCamera();
            startPreview();
            return;
        }
        stopPreview();
        setupCamera();
        applyPreviewLayout();
        if (!previewPaused) {
            startPreview();
        }
    }

    /** Whether a shot waits for the camera to focus first (cameras with a one-shot focus mode). */
    public void setAutoFocusEnabled(boolean enabled) {
        autoFocusEnabled = enabled;
    }

    /** Sizes the preview view for the "preference_ratio" setting. */
    public void resetPreview() {
        applyPreviewLayout();
    }

    /** Lets the preview run again after a shot waited for review. */
    public void resumePreview() {
        previewPaused = false;
        showReviewButtons(false);
        MyApplicationInterface app = interfaceRef;
        if (app != null) {
            app.photoState.pending = false;
        }
        startPreview();
    }

    /** Share and trash act on the shot under review: they show while the preview waits. */
    private void showReviewButtons(boolean show) {
        MainActivity activity = interfaceRef != null ? interfaceRef.mainActivity : null;
        if (activity != null) {
            activity.findViewById(R.id.share).setVisibility(show ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.trash).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The screen turned: the picture keeps upright. */
    public void onConfigurationChanged() {
        setDisplayOrientation();
        applyPreviewLayout();
    }

    /** While on, the preview shows the picture without its filter and beauty level. */
    public void setFilterCompareEnable(boolean enable) {
        if (enable == comparing) {
            return;
        }
        comparing = enable;
        if (enable) {
            comparedFilter = previewView.filterType;
            comparedBeauty = previewView.beautyLevel;
            previewView.setFilter(MagicFilterType.NONE);
            previewView.setBeauty("0");
        } else {
            previewView.setFilter(comparedFilter);
            previewView.setBeauty(comparedBeauty);
        }
    }

    /** Called on the GL thread when the preview view's texture exists (again). */
    void onTextureReady(final SurfaceTexture texture) {
        Handler handler = mainHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                previewTexture = texture;
                if (cameraController != null && !takingPhoto) {
                    boolean wasRunning = previewRunning;
                    stopPreview();
                    attachTexture();
                    if (wasRunning || !previewPaused) {
                        startPreview();
                    }
                }
            }
        });
    }

    private void attachTexture() {
        CameraController controller = cameraController;
        if (controller == null || previewTexture == null) {
            return;
        }
        try {
            controller.camera.setPreviewTexture(previewTexture);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "failed to set preview texture", e);
        }
    }

    // ---- flash, focus ----

    /**
     * Applies a flash value ("flash_off", "flash_auto", "flash_on", or "flash_torch" for the
     * torch). The first three are saved for the camera in use; the torch is not.
     */
    public void setFlashValue(String flashValue) {
        if (flashValue == null) {
            return;
        }
        currentFlashValue = flashValue;
        Context context = contextRef;
        if (context != null && ("flash_off".equals(flashValue) || "flash_auto".equals(flashValue) || "flash_on".equals(flashValue))) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(CameraPrefs.getFlashPreferenceKey(cameraId), flashValue).apply();
        }
        CameraController controller = cameraController;
        if (controller == null) {
            return;
        }
        try {
            Camera.Parameters parameters = controller.camera.getParameters();
            if (applyFlash(parameters, flashValue)) {
                controller.camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to set flash " + flashValue, e);
        }
    }

    private static boolean applyFlash(Camera.Parameters parameters, String flashValue) {
        String mode;
        switch (flashValue) {
            case "flash_auto":
                mode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case "flash_on":
                mode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case "flash_torch":
                mode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            default:
                mode = Camera.Parameters.FLASH_MODE_OFF;
                break;
        }
        List<String> supported = parameters.getSupportedFlashModes();
        if (supported == null || !supported.contains(mode)) {
            return false;
        }
        parameters.setFlashMode(mode);
        return true;
    }

    /** The focus mode in use as "focus_mode_" plus the camera's name (for example "focus_mode_auto"). */
    public String getCurrentFocusValue() {
        CameraController controller = cameraController;
        if (controller == null) {
            return null;
        }
        try {
            String mode = controller.camera.getParameters().getFocusMode();
            return mode == null ? null : "focus_mode_" + mode.replace('-', '_');
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Focuses once now; a continuous focus mode carries on afterwards. */
    public void requestAutoFocus() {
        final CameraController controller = cameraController;
        if (controller == null || !previewRunning || takingPhoto) {
            return;
        }
        try {
            controller.camera.cancelAutoFocus();
            controller.camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (controller == cameraController && isContinuousFocus()) {
                        camera.cancelAutoFocus();
                    }
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "auto-focus failed", e);
        }
    }

    private boolean isContinuousFocus() {
        String focus = getCurrentFocusValue();
        return focus != null && focus.startsWith("focus_mode_continuous");
    }

    // ---- taking a photo ----

    /**
     * Takes a photo with the current settings, after the "preference_timer" seconds and as many as
     * "preference_burst_mode" asks; the JPEGs go to the application interface's image saver. Opens
     * the camera first if needed. A shot waiting for review is kept. In video mode it starts or
     * stops filming instead.
     */
    public void takePicture() {
        MyApplicationInterface app = interfaceRef;
        if (app == null || takingPhoto || timerRunning) {
            return;
        }
        if (isVideo) {
            if (isVideoRecording()) {
                stopVideoRecording();
            } else {
                startVideoRecording();
            }
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextRef);
        long delay = 1000L * parseInt(prefs.getString("preference_timer", "0"), 0);
        burstRemaining = Math.max(1, parseInt(prefs.getString("preference_burst_mode", "1"), 1)) - 1;
        if (delay > 0 && mainHandler != null) {
            timerRunning = true;
            mainHandler.postDelayed(timerShot, delay);
        } else {
            takePictureNow();
        }
    }

    /** The self-timer's shot. */
    private final Runnable timerShot = new Runnable() {
        @Override
        public void run() {
            timerRunning = false;
            takePictureNow();
        }
    };

    private static int parseInt(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private void takePictureNow() {
        MyApplicationInterface app = interfaceRef;
        if (app == null) {
            return;
        }
        if (cameraController == null) {
            openCamera();
            startPreview();
            if (cameraController == null) {
                return;
            }
        }
        if (previewPaused) {
            app.flushPendingPhoto();
        }
        if (!previewRunning) {
            startPreview();
        }
        app.clearLastImages();
        takingPhoto = true;
        isBusy = true;
        if (autoFocusEnabled && !isContinuousFocus() && getCurrentFocusValue() != null
                && !"focus_mode_fixed".equals(getCurrentFocusValue()) && !"focus_mode_infinity".equals(getCurrentFocusValue())) {
            waitingForFocus = true;
            try {
                cameraController.camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (waitingForFocus) {
                            waitingForFocus = false;
                            capture();
                        }
                    }
                });
            } catch (RuntimeException e) {
                waitingForFocus = false;
                capture();
                return;
            }
            Handler handler = mainHandler;
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (waitingForFocus) {
                            waitingForFocus = false;
                            capture();
                        }
                    }
                }, FOCUS_TIMEOUT);
            }
        } else {
            capture();
        }
    }

    private void capture() {
        final CameraController controller = cameraController;
        if (controller == null) {
            takingPhoto = false;
            isBusy = false;
            if (interfaceRef != null) {
                interfaceRef.onPhotoFinished();
            }
            return;
        }
        try {
            Camera.Parameters parameters = controller.camera.getParameters();
            parameters.setRotation(getJpegRotation());
            Location location = interfaceRef != null ? interfaceRef.locationSupplier.location : null;
            if (location != null && contextRef != null
                    && PreferenceManager.getDefaultSharedPreferences(contextRef).getBoolean("preference_location", false)) {
                parameters.setGpsLatitude(location.getLatitude());
                parameters.setGpsLongitude(location.getLongitude());
                parameters.setGpsProcessingMethod(location.getProvider() != null ? location.getProvider() : "network");
                parameters.setGpsAltitude(location.hasAltitude() ? location.getAltitude() : 0);
                parameters.setGpsTimestamp(location.getTime() / 1000);
            } else {
                parameters.removeGpsData();
            }
            controller.camera.setParameters(parameters);
            controller.camera.enableShutterSound(contextRef != null
                    && PreferenceManager.getDefaultSharedPreferences(contextRef).getBoolean("preference_shutter_sound", false));
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to set photo rotation", e);
        }
        try {
            controller.camera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    // having a shutter callback is what makes the camera play its shutter sound
                }
            }, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    onPhotoTaken(controller, data);
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to take picture", e);
            if (interfaceRef != null) {
                interfaceRef.logger.log("failed to take picture: " + e);
            }
            takingPhoto = false;
            isBusy = false;
            previewRunning = false;
            startPreview();
            if (interfaceRef != null) {
                interfaceRef.onPhotoFinished();
            }
        }
    }

    /**
     * The camera delivered the JPEG: it is handed to the saver, and the preview stays frozen on
     * the shot for review (share, trash, or the shutter again), or runs again when nothing was
     * saved.
     */
    private void onPhotoTaken(CameraController controller, byte[] data) {
        takingPhoto = false;
        isBusy = false;
        MyApplicationInterface app = interfaceRef;
        boolean saving = app != null && app.imageSaver != null && app.imageSaver.saveImage(data);
        if (app != null && !saving) {
            app.logger.log("the camera gave no picture to save");
            app.onPhotoFinished();
        }
        if (controller != cameraController) {
            return;
        }
        // the camera stops its preview for the shot
        previewRunning = false;
        if (saving && burstRemaining > 0) {
            burstRemaining--;
            startPreview();
            takingPhoto = true;
            isBusy = true;
            capture();
        } else if (saving) {
            previewPaused = true;
            app.photoState.pending = true;
            showReviewButtons(true);
        } else {
            startPreview();
        }
    }

    // ---- zoom, exposure, touch ----

    /**
     * The zoom bar zooms the camera and the exposure bar sets its exposure compensation (progress
     * 0 is exposureMin); pinches, keys and the LED move the bars.
     */
    private void setupSeekBars() {
        MainActivity activity = interfaceRef.mainActivity;
        if (activity == null) {
            return;
        }
        ((SeekBar) activity.findViewById(R.id.zoom_seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!updatingSeekBars) {
                    setCameraParameter("zoom", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ((SeekBar) activity.findViewById(R.id.exposure_seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!updatingSeekBars) {
                    setCameraParameter("exposure-compensation", exposureMin + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Sets the open camera's zoom step or exposure compensation, kept within its range. */
    private void setCameraParameter(String key, int value) {
        CameraController controller = cameraController;
        if (controller == null) {
            return;
        }
        try {
            Camera.Parameters parameters = controller.camera.getParameters();
            if ("zoom".equals(key)) {
                if (!parameters.isZoomSupported()) {
                    return;
                }
                parameters.setZoom(Math.max(0, Math.min(value, parameters.getMaxZoom())));
                interfaceRef.zoomFactor = parameters.getZoom();
            } else {
                parameters.setExposureCompensation(Math.max(exposureMin, Math.min(value, exposureMax)));
            }
            controller.camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to set " + key, e);
        }
    }

    /** The bars take the open camera's ranges and values. */
    private void updateSeekBars(Camera.Parameters parameters) {
        MainActivity activity = interfaceRef.mainActivity;
        if (activity == null) {
            return;
        }
        // the bars only show the camera's values here
        updatingSeekBars = true;
        SeekBar zoomBar = activity.findViewById(R.id.zoom_seekbar);
        zoomBar.setMax(parameters.isZoomSupported() ? parameters.getMaxZoom() : 0);
        zoomBar.setProgress(parameters.isZoomSupported() ? parameters.getZoom() : 0);
        SeekBar exposureBar = activity.findViewById(R.id.exposure_seekbar);
        exposureBar.setMax(exposureMax - exposureMin);
        exposureBar.setProgress(parameters.getExposureCompensation() - exposureMin);
        updatingSeekBars = false;
    }

    /** Locks or frees the camera's automatic exposure. */
    public void setExposureLock(boolean locked) {
        CameraController controller = cameraController;
        if (controller == null) {
            return;
        }
        try {
            Camera.Parameters parameters = controller.camera.getParameters();
            if (parameters.isAutoExposureLockSupported()) {
                parameters.setAutoExposureLock(locked);
                controller.camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to lock the exposure", e);
        }
    }

    /**
     * Feeds a touch on the picture to the pinch zoom; true while two fingers are down, so the
     * touch is no swipe or tap.
     */
    public boolean onPinch(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        return event.getPointerCount() > 1;
    }

    /** Moves the zoom bar to the zoom step whose ratio is nearest the current one times scale. */
    private void pinchZoom(float scale) {
        CameraController controller = cameraController;
        MainActivity activity = interfaceRef.mainActivity;
        if (controller == null || activity == null) {
            return;
        }
        Camera.Parameters parameters = controller.camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        List<Integer> ratios = parameters.getZoomRatios();
        float wanted = ratios.get(parameters.getZoom()) * scale;
        int best = 0;
        for (int i = 1; i < ratios.size(); i++) {
            if (Math.abs(ratios.get(i) - wanted) < Math.abs(ratios.get(best) - wanted)) {
                best = i;
            }
        }
        ((SeekBar) activity.findViewById(R.id.zoom_seekbar)).setProgress(best);
    }

    /**
     * A tap at (x, y) in the view's coordinates: takes a photo with touch to shoot on
     * ("preference_touch_capture" "single"); otherwise focuses and meters there and shows the
     * exposure bar and its lock.
     */
    public void onTap(View view, float x, float y) {
        MainActivity activity = interfaceRef.mainActivity;
        CameraController controller = cameraController;
        if (activity == null || controller == null || takingPhoto) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextRef);
        if ("single".equals(prefs.getString("preference_touch_capture", "none"))) {
            activity.takePicture();
            return;
        }
        int[] tapped = new int[2];
        int[] picture = new int[2];
        view.getLocationInWindow(tapped);
        previewView.getLocationInWindow(picture);
        // from the picture's pixels to the camera's -1000..1000 square: the inverse of turning the
        // camera's square by the display orientation (mirrored in front) and scaling it to the view
        Matrix toCamera = new Matrix();
        toCamera.setScale(isFrontCamera ? -1 : 1, 1);
        toCamera.postRotate(getDisplayOrientation());
        toCamera.postScale(previewView.getWidth() / 2000f, previewView.getHeight() / 2000f);
        toCamera.postTranslate(previewView.getWidth() / 2f, previewView.getHeight() / 2f);
        toCamera.invert(toCamera);
        float[] point = {x + tapped[0] - picture[0], y + tapped[1] - picture[1]};
        toCamera.mapPoints(point);
        int cx = Math.max(-900, Math.min(900, (int) point[0]));
        int cy = Math.max(-900, Math.min(900, (int) point[1]));
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(new Rect(cx - 100, cy - 100, cx + 100, cy + 100), 1000));
        try {
            Camera.Parameters parameters = controller.camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(areas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            controller.camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to set the focus area", e);
        }
        requestAutoFocus();
        if (!prefs.getBoolean("preference_camera2_not_pro_mode_explock", false)) {
            activity.findViewById(R.id.exposure_seekbar).setVisibility(View.VISIBLE);
            CameraFlags.exposureSeekbarShown = true;
        }
        if (!prefs.getBoolean("preference_show_camera2_pro_mode", false)) {
            activity.findViewById(R.id.ib_exp_lock).setVisibility(View.VISIBLE);
            CameraFlags.exposureLockShown = true;
        }
    }

    /** The accelerometer's reading: the level line turns against the device's tilt. */
    public void onAccelerometerSensorChanged(SensorEvent event) {
        levelAngle = Math.toDegrees(Math.atan2(-event.values[0], event.values[1]));
        overlay.invalidate();
    }

    /** Over the picture: the "preference_grid" lines and, with "preference_show_angle_line", the level line. */
    private final class Overlay extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context) {
            super(context);
            paint.setColor(0xffffffff);
            paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            float width = previewView.getWidth();
            float height = previewView.getHeight();
            String grid = prefs.getString("preference_grid", "preference_grid_none");
            int cells = "preference_grid_2x2".equals(grid) ? 2 : "preference_grid_3x3".equals(grid) ? 3 : 1;
            for (int i = 1; i < cells; i++) {
                canvas.drawLine(width * i / cells, 0, width * i / cells, height, paint);
                canvas.drawLine(0, height * i / cells, width, height * i / cells, paint);
            }
            if (prefs.getBoolean("preference_show_angle_line", false)) {
                canvas.save();
                canvas.rotate((float) -levelAngle, width / 2, height / 2);
                canvas.drawLine(width / 4, height / 2, width * 3 / 4, height / 2, paint);
                canvas.restore();
            }
        }
    }

    // ---- video ----

    /**
     * Films into VID_yyyyMMdd_HHmmss.mp4 in the save folder, at the video quality saved for this
     * camera (else the largest; 3840x2160 when 4K is forced), stabilised as the settings say, with sound when the microphone may be used (else asking for it).
     */
    private void startVideoRecording() {
        CameraController controller = cameraController;
        MyApplicationInterface app = interfaceRef;
        if (controller == null || app == null) {
            return;
        }
        File folder = app.storageHelper.getImageFolder();
        folder.mkdirs();
        File file = new File(folder, "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        List<String> qualities = videoQualityHandler.supportedQualities;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextRef);
        String quality = prefs.getString(CameraPrefs.getVideoQualityPreferenceKey(cameraId), "");
        if (!qualities.contains(quality) && !qualities.isEmpty()) {
            quality = qualities.get(0);
        }
        if (prefs.getBoolean("preference_force_video_4k", false)) {
            quality = "3840x2160";
        }
        Matcher size = Pattern.compile("(\\d+)x(\\d+)").matcher(quality);
        size.find();
        boolean audio = ContextCompat.checkSelfPermission(contextRef, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
        if (!audio) {
            // this film is silent; the next one has sound once the user allows the microphone
            app.requestRecordAudioPermission();
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            Camera.Parameters parameters = controller.camera.getParameters();
            if (parameters.isVideoStabilizationSupported()) {
                parameters.setVideoStabilization(prefs.getBoolean("preference_video_stabilization", false));
                controller.camera.setParameters(parameters);
            }
            controller.camera.unlock();
            recorder.setCamera(controller.camera);
            if (audio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            int width = Integer.parseInt(size.group(1));
            int height = Integer.parseInt(size.group(2));
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(30);
            recorder.setVideoEncodingBitRate(width * height * 4);
            recorder.setOrientationHint(getJpegRotation());
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "failed to start filming", e);
            app.logger.log("failed to start filming: " + e);
            recorder.release();
            controller.camera.lock();
            return;
        }
        videoRecorder = recorder;
        videoFile = file;
        isVideoPaused = false;
        videoAccumulatedTime = 0;
        videoStartTime = System.currentTimeMillis();
        showVideoControls();
    }

    /** Ends the film; the file is announced to the gallery, or deleted when nothing was filmed. */
    private void stopVideoRecording() {
        MediaRecorder recorder = videoRecorder;
        videoRecorder = null;
        boolean filmed = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no frame was recorded
            Log.e(TAG, "nothing was filmed", e);
            filmed = false;
        }
        recorder.release();
        if (cameraController != null) {
            cameraController.camera.lock();
        }
        showVideoControls();
        MyApplicationInterface app = interfaceRef;
        if (!filmed) {
            videoFile.delete();
        } else if (app != null) {
            app.logger.log("saved video " + videoFile.getAbsolutePath());
            app.storageHelper.broadcastFile(videoFile, false, true, true);
            if (app.mainActivity != null) {
                app.mainActivity.updateGalleryIcon();
            }
        }
    }

    /**
     * While filming: the pause button, the running time (updated every second) and the stop icon
     * on the shutter show.
     */
    private void showVideoControls() {
        MainActivity activity = interfaceRef != null ? interfaceRef.mainActivity : null;
        if (activity == null) {
            return;
        }
        boolean recording = isVideoRecording();
        activity.findViewById(R.id.pause_video).setVisibility(recording ? View.VISIBLE : View.INVISIBLE);
        TextView time = activity.findViewById(R.id.video_time);
        time.setVisibility(recording ? View.VISIBLE : View.GONE);
        mainHandler.removeCallbacks(videoTimeUpdater);
        if (recording) {
            videoTimeUpdater.run();
        }
        activity.uiManager.updateCaptureButton();
    }

    private final Runnable videoTimeUpdater = new Runnable() {
        @Override
        public void run() {
            MainActivity activity = interfaceRef != null ? interfaceRef.mainActivity : null;
            if (activity == null || !isVideoRecording()) {
                return;
            }
            long seconds = (videoAccumulatedTime + (isVideoPaused ? 0 : System.currentTimeMillis() - videoStartTime)) / 1000;
            ((TextView) activity.findViewById(R.id.video_time)).setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            mainHandler.postDelayed(this, 1000);
        }
    };

    public boolean isVideoRecording() {
        return videoRecorder != null;
    }

    public boolean isVideoRecordingPaused() {
        return isVideoRecording() && isVideoPaused;
    }

    /** Called after the recording was paused or resumed: the running time shows it at once. */
    public void onVideoPauseChanged() {
        if (interfaceRef != null) {
            interfaceRef.logger.log((isVideoPaused ? "video paused after " : "video resumed after ") + videoAccumulatedTime + " ms");
        }
        mainHandler.removeCallbacks(videoTimeUpdater);
        videoTimeUpdater.run();
    }

    /** Switches between photos and filming and sets the camera up for it. */
    public void setVideoMode(boolean video) {
        if (isVideoRecording()) {
            return;
        }
        isVideo = video;
        MyApplicationInterface app = interfaceRef;
        if (app != null) {
            app.setVideoMode(video);
            currentFlashValue = video ? "flash_off" : app.getFlashValue();
        }
        if (cameraController != null) {
            stopPreview();
            setupCamera();
            applyPreviewLayout();
            if (!previewPaused) {
                startPreview();
            }
        }
    }

    /**
     * A video quality ("1920x1080") described as "WIDTHxHEIGHT W:H", for example "1920x1080 16:9".
     */
    public String getResolutionDescription(String quality) {
        if (quality == null) {
            return "";
        }
        Matcher matcher = Pattern.compile("(\\d+)x(\\d+)").matcher(quality);
        if (!matcher.find()) {
            return quality;
        }
        int width = Integer.parseInt(matcher.group(1));
        int height = Integer.parseInt(matcher.group(2));
        int divisor = gcd(width, height);
        if (divisor == 0) {
            return width + "x" + height;
        }
        return width + "x" + height + " " + (width / divisor) + ":" + (height / divisor);
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    // ---- setting the camera up ----

    /** Reads what the open camera offers and applies the settings to it. */
    private void setupCamera() {
        CameraController controller = cameraController;
        Context context = contextRef;
        MyApplicationInterface app = interfaceRef;
        if (controller == null || context == null || app == null) {
            return;
        }
        Camera.Parameters parameters;
        try {
            parameters = controller.camera.getParameters();
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to read camera parameters", e);
            return;
        }
        readCapabilities(parameters);
        app.cameraSupport.sceneModeSupported = sceneModes != null && sceneModes.size() > 1;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        CameraController.CameraInfo pictureSize = choosePictureSize(prefs);
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        previewSize = choosePreviewSize(parameters.getSupportedPreviewSizes(), pictureSize);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setJpegQuality(getJpegQuality(prefs));

        String sceneMode = prefs.getString("preference_scene_mode", "auto");
        if (sceneModes != null && sceneModes.contains(sceneMode)) {
            parameters.setSceneMode(sceneMode);
        }
        String whiteBalance = prefs.getString("preference_white_balance", "auto");
        if (whiteBalanceModes != null && whiteBalanceModes.contains(whiteBalance)) {
            parameters.setWhiteBalance(whiteBalance);
        }
        String colorEffect = prefs.getString("preference_color_effect", "none");
        if (supportedColorEffects != null && supportedColorEffects.contains(colorEffect)) {
            parameters.setColorEffect(colorEffect);
        }
        String iso = prefs.getString("preference_iso", "auto");
        if (isoModes != null && isoModes.contains(iso)) {
            parameters.set("iso", iso);
        }
        applyFlash(parameters, currentFlashValue);

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            String continuous = isVideo ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            if (focusModes.contains(continuous)) {
                parameters.setFocusMode(continuous);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        if (parameters.isZoomSupported()) {
            parameters.setZoom(Math.max(0, Math.min(app.zoomFactor, parameters.getMaxZoom())));
        }
        if (parameters.isAutoExposureLockSupported()) {
            parameters.setAutoExposureLock(prefs.getBoolean("preference_camera2_not_pro_mode_explock", false));
        }
        try {
            controller.camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "the camera refused its settings", e);
            app.logger.log("the camera refused its settings: " + e);
        }
        updateSeekBars(parameters);
        setDisplayOrientation();
    }

    private void readCapabilities(Camera.Parameters parameters) {
        List<CameraController.CameraInfo> pictureSizes = new ArrayList<>();
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                pictureSizes.add(new CameraController.CameraInfo(size.width, size.height));
            }
        }
        Collections.sort(pictureSizes, new Comparator<CameraController.CameraInfo>() {
            @Override
            public int compare(CameraController.CameraInfo a, CameraController.CameraInfo b) {
                return Long.compare((long) b.width * b.height, (long) a.width * a.height);
            }
        });
        supportedPictureSizes = pictureSizes;
        sceneModes = parameters.getSupportedSceneModes();
        whiteBalanceModes = parameters.getSupportedWhiteBalance();
        supportedColorEffects = parameters.getSupportedColorEffects();
        isoModes = null;
        for (String key : new String[]{"iso-values", "iso-mode-values", "iso-speed-values"}) {
            String values = parameters.get(key);
            if (values != null && values.length() > 0) {
                isoModes = new ArrayList<>();
                for (String value : values.split(",")) {
                    isoModes.add(value.trim());
                }
                break;
            }
        }
        exposureMin = parameters.getMinExposureCompensation();
        exposureMax = parameters.getMaxExposureCompensation();

        videoQualityHandler.supportedQualities.clear();
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        if (videoSizes == null) {
            videoSizes = parameters.getSupportedPreviewSizes();
        }
        if (videoSizes != null) {
            List<Camera.Size> sorted = new ArrayList<>(videoSizes);
            Collections.sort(sorted, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size a, Camera.Size b) {
                    return Long.compare((long) b.width * b.height, (long) a.width * a.height);
                }
            });
            for (Camera.Size size : sorted) {
                String quality = size.width + "x" + size.height;
                if (!videoQualityHandler.supportedQualities.contains(quality)) {
                    videoQualityHandler.supportedQualities.add(quality);
                }
            }
        }
    }

    /**
     * The picture size saved for this camera when the camera offers it; else the largest size of
     * the "preference_ratio" shape (4:3, 1:1, or the screen's for full screen); else the largest.
     */
    private CameraController.CameraInfo choosePictureSize(SharedPreferences prefs) {
        List<CameraController.CameraInfo> sizes = supportedPictureSizes;
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        String[] saved = prefs.getString(CameraPrefs.getResolutionPreferenceKey(cameraId), "").trim().split(" ");
        if (saved.length == 2) {
            try {
                int width = Integer.parseInt(saved[0]);
                int height = Integer.parseInt(saved[1]);
                for (CameraController.CameraInfo size : sizes) {
                    if (size.width == width && size.height == height) {
                        return size;
                    }
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "bad saved picture size", e);
            }
        }
        String ratio = prefs.getString("preference_ratio", "preference_ratio_fs");
        CameraController.CameraInfo best;
        if ("preference_ratio_4x3".equals(ratio)) {
            best = largestOfShape(sizes, 4.0 / 3.0);
        } else if ("preference_ratio_1x1".equals(ratio)) {
            best = largestOfShape(sizes, 1.0);
        } else {
            best = largestOfShape(sizes, getScreenRatio());
            if (best == null) {
                best = largestOfShape(sizes, 16.0 / 9.0);
            }
        }
        return best != null ? best : sizes.get(0);
    }

    /** The largest size within 0.05 of the ratio (long side over short side), or null. */
    private static CameraController.CameraInfo largestOfShape(List<CameraController.CameraInfo> sizes, double ratio) {
        for (CameraController.CameraInfo size : sizes) {
            double shape = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            if (Math.abs(shape - ratio) < 0.05) {
                return size;
            }
        }
        return null;
    }

    /**
     * The preview size of the picture's shape, the largest that is no longer than the screen;
     * failing that, the one closest in shape.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes, CameraController.CameraInfo pictureSize) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        double ratio = pictureSize != null
                ? (double) Math.max(pictureSize.width, pictureSize.height) / Math.min(pictureSize.width, pictureSize.height)
                : getScreenRatio();
        int[] screen = LayoutUtils.getScreenSize(contextRef);
        int screenLong = Math.max(screen[0], screen[1]);
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            double shape = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            if (Math.abs(shape - ratio) < 0.05 && Math.max(size.width, size.height) <= Math.max(screenLong, 1920)
                    && (best == null || (long) size.width * size.height > (long) best.width * best.height)) {
                best = size;
            }
        }
        if (best != null) {
            return best;
        }
        double bestDifference = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double shape = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            double difference = Math.abs(shape - ratio);
            if (difference < bestDifference - 0.001
                    || (Math.abs(difference - bestDifference) <= 0.001 && (long) size.width * size.height > (long) best.width * best.height)) {
                best = size;
                bestDifference = difference;
            }
        }
        return best;
    }

    private double getScreenRatio() {
        int[] screen = LayoutUtils.getScreenSize(contextRef);
        int shortSide = Math.min(screen[0], screen[1]);
        return shortSide > 0 ? (double) Math.max(screen[0], screen[1]) / shortSide : 16.0 / 9.0;
    }

    /** "preference_quality", 1 to 100, 90 when unset. */
    private static int getJpegQuality(SharedPreferences prefs) {
        try {
            return Math.max(1, Math.min(100, Integer.parseInt(prefs.getString("preference_quality", "90"))));
        } catch (NumberFormatException e) {
            return 90;
        }
    }

    /**
     * Sizes the preview view: full size for the full-screen ratio, otherwise as wide as the
     * layout with the camera picture's shape (4:3 or 1:1), from the top.
     */
    private void applyPreviewLayout() {
        if (container == null || contextRef == null) {
            return;
        }
        String ratio = PreferenceManager.getDefaultSharedPreferences(contextRef).getString("preference_ratio", "preference_ratio_fs");
        double shape = 0;
        if (!"preference_ratio_fs".equals(ratio)) {
            if (previewSize != null) {
                shape = (double) Math.max(previewSize.width, previewSize.height) / Math.min(previewSize.width, previewSize.height);
            } else {
                shape = "preference_ratio_1x1".equals(ratio) ? 1.0 : 4.0 / 3.0;
            }
        }
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        if (shape > 0 && containerWidth > 0) {
            int wanted = (int) Math.round(containerWidth * shape);
            if (containerHeight <= 0 || wanted <= containerHeight) {
                height = wanted;
            } else {
                width = (int) Math.round(containerHeight / shape);
            }
        }
        ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
        if (layoutParams != null && (layoutParams.width != width || layoutParams.height != height)) {
            layoutParams.width = width;
            layoutParams.height = height;
            previewView.setLayoutParams(layoutParams);
        }
    }

    /** The camera sensor's angle; 90 (270 in front) when the system cannot tell. */
    private int getSensorOrientation() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return info.orientation;
        } catch (RuntimeException e) {
            return isFrontCamera ? 270 : 90;
        }
    }

    private int getDisplayRotation() {
        WindowManager windowManager = contextRef != null ? (WindowManager) contextRef.getSystemService(Context.WINDOW_SERVICE) : null;
        int rotation = windowManager != null ? windowManager.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The angle the camera's picture is turned by on the screen. */
    private int getDisplayOrientation() {
        int degrees = getDisplayRotation();
        int sensor = getSensorOrientation();
        return isFrontCamera ? (360 - (sensor + degrees) % 360) % 360 : (sensor - degrees + 360) % 360;
    }

    private void setDisplayOrientation() {
        CameraController controller = cameraController;
        if (controller == null) {
            return;
        }
        try {
            controller.camera.setDisplayOrientation(getDisplayOrientation());
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to turn the preview", e);
        }
    }

    /**
     * The angle the photo is stored at. The device's turn comes from uiRotation, which the UI sets
     * to (360 - (device angle + screen angle)) % 360.
     */
    private int getJpegRotation() {
        int deviceOrientation = ((360 - uiRotation) % 360 - getDisplayRotation() + 720) % 360;
        int sensor = getSensorOrientation();
        return isFrontCamera ? (sensor - deviceOrientation + 360) % 360 : (sensor + deviceOrientation) % 360;
    }
}
