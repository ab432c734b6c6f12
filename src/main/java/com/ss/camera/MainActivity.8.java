package com.ss.camera;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import beautycam.image.photo.editor.R;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.CameraController.CameraController.CameraInfo;
import com.ss.camera.Preview.filter.FilterPreview;
import com.ss.camera.Sticker.StickerView;
import com.ss.camera.billing.BillingManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements AudioNoiseController.CameraEventListener, BillingManager.BillingListener {
    public static float displayScale;
    public static boolean debugMode;

    public volatile Bitmap previewBitmap;
    public volatile boolean isBusy;
    public volatile boolean active;
    public volatile float zoomFactor;
    public volatile String currentFilterName;
    public List<String> modeNames;
    public boolean beautyPanelShown;
    public StickerView stickerView;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magneticSensor;
    MagicFilterType currentFilter;
    private OrientationHandler orientationHandler;
    private SpeechRecognizer speechRecognizer;
    private boolean isFilterLoading;
    private boolean filterPanelReady;
    private boolean isCapturingPhoto;
    public com.ss.camera.UI.UiManager uiManager;
    public MyApplicationInterface appInterface;
    public com.ss.camera.Preview.CameraPreview preview;
    public boolean cameraReady;
    CameraState folderHistory;
    public boolean cameraStarted;
    public boolean galleryVisibleOnStart;
    public AudioNoiseController cameraController;
    private int lastMessageWhat = -1;
    public CameraSettings cameraSettings;
    public boolean pendingUpdate;
    public BroadcastReceiver actionReceiver;

    public final void initAudioNoiseControl() {
        this.cameraController = new AudioNoiseController(this);
        if (this.cameraController.initialize()) {
            this.cameraController.start();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Higher sensitivity settings map to lower values: "-2" gives 200 and "3" gives 50.
            // "0" and any unrecognised value give 100.
            String sensitivity = sharedPreferences.getString("preference_audio_noise_control_sensitivity", "0");
            switch (sensitivity) {
                case "-2":
                    this.lastMessageWhat = 200;
                    break;
                case "-1":
                    this.lastMessageWhat = 150;
                    break;
                case "1":
                    this.lastMessageWhat = 125;
                    break;
                case "2":
                    this.lastMessageWhat = 75;
                    break;
                case "3":
                    this.lastMessageWhat = 50;
                    break;
                default:
                    this.lastMessageWhat = 100;
                    break;
            }
        } else {
            // If initialize fails, the controller is released and the field is set to null, so
            // later users must check for null.
            this.cameraController.release(true);
            this.cameraController = null;
        }

    }

    private void updateVoiceRecognition() {
        String audio = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_audio_control", "none");
        boolean voiceRecognitionEnabled = audio.equals("voice");

        // A recognizer is created only when the preference is "voice" and none exists yet.
        // Switching the preference away destroys it, and the next call with "voice" creates a
        // fresh one.
        if (speechRecognizer == null && voiceRecognitionEnabled) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            if (speechRecognizer != null) {
                isFilterLoading = false;
                RecognitionListener listener = new RecognitionListener() {
                    public void onReadyForSpeech(Bundle bundle) {
                    }

                    public void onBeginningOfSpeech() {
                    }

                    public void onRmsChanged(float v) {
                    }

                    public void onBufferReceived(byte[] bytes) {
                    }

                    public void onEndOfSpeech() {
                        finishSpeechInput(MainActivity.this);
                    }

                    public void onError(int i) {
                        // Code 7 is SpeechRecognizer.ERROR_NO_MATCH. That error does not end
                        // speech input, while every other error does.
                        if (i != 7) {
                            finishSpeechInput(MainActivity.this);
                        }
                    }

                    public void onResults(Bundle bundle) {
                        finishSpeechInput(MainActivity.this);
                        ArrayList<String> recognitionResults = bundle.getStringArrayList("results_recognition");
                        boolean takePhoto = false;
                        int i = 0;

                        // A null results list is treated like an empty one, and no photo is taken.
                        while (recognitionResults != null && i < recognitionResults.size()) {
                            String text = recognitionResults.get(i);
                            float[] scores = bundle.getFloatArray("confidence_scores");
                            if (scores != null) {
                                new StringBuilder("text: ").append(text).append(" score: ").append(scores[i]);
                            }
                            // Any one hypothesis containing "cheese" triggers a single capture.
                            // Locale.US keeps the lowercasing independent of the device language.
                            if (text.toLowerCase(Locale.US).contains("cheese")) {
                                takePhoto = true;
                            }

                            ++i;
                        }

                        if (takePhoto) {
                            triggerCapture();
                        } else if (recognitionResults != null && recognitionResults.size() > 0) {
                            String string = recognitionResults.get(0) + "?";
                        }

                    }

                    public void onPartialResults(Bundle bundle) {
                    }

                    public void onEvent(int i, Bundle bundle) {
                    }
                };
                speechRecognizer.setRecognitionListener(listener);
                if (!uiManager.isOpen && !TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    return;
                }
            }
        } else if (speechRecognizer != null && !voiceRecognitionEnabled) {
            destroySpeechRecognizer();
        }

    }

    private void destroySpeechRecognizer() {
        if (speechRecognizer != null) {
            isFilterLoading = false;
            speechRecognizer.destroy();
            // Clearing the field lets updateVoiceRecognition create a new recognizer later.
            speechRecognizer = null;
        }
    }

    public final void stopVoiceListening() {
        clearCameraCallback(true);

        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            isFilterLoading = false;
        }

    }

    private void checkLocationPermission() {
        if (!appInterface.locationSupplier.setupLocationListener()) {
            requestLocationPermission();
        }

    }

    @TargetApi(17)
    final void showPermissionRationale(final int permission_code) {
        if (Build.VERSION.SDK_INT < 23) {
            Log.e("MainActivity", "shouldn't be requesting permissions for pre-Android M!");
        } else {
            String []permission = null;
            int resId = 0;
            boolean request_permission = true;
            if (permission_code == 0) {
                permission = new String[]{"android.permission.CAMERA"};
                resId = R.string.permission_rationale_camera;
            } else if (permission_code == 1) {
                permission = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                resId = R.string.permission_rationale_storage;
            } else if (permission_code == 2) {
                permission = new String[]{"android.permission.RECORD_AUDIO"};
                resId = R.string.permission_rationale_record_audio;
            } else if (permission_code == 3) {
                permission = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
                resId = R.string.permission_rationale_location;
            } else {
                // Unknown codes show no dialog and request nothing.
                Log.e("MainActivity", "showRequestPermissionRational unknown permission_code: " + permission_code);
                request_permission = false;
            }

            if (request_permission) {
                final String[] requested = permission;
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_rationale_title)
                        .setMessage(resId)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                ActivityCompat.requestPermissions(MainActivity.this, requested, permission_code);
                            }
                        })
                        .show();
            }
        }
    }

    final void requestCameraPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            Log.e("MainActivity", "shouldn't be requesting permissions for pre-Android M!");
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
            showPermissionRationale(0);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 0);
        }
    }

    public final void requestStoragePermission() {
        if (Build.VERSION.SDK_INT < 23) {
            Log.e("MainActivity", "shouldn't be requesting permissions for pre-Android M!");
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showPermissionRationale(1);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        }
    }

    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            Log.e("MainActivity", "shouldn't be requesting permissions for pre-Android M!");
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION")) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 3);
        } else {
            showPermissionRationale(3);
        }

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (Build.VERSION.SDK_INT < 23) {
            Log.e("MainActivity", "shouldn't be requesting permissions for pre-Android M!");
        } else {
            switch (requestCode) {
                case 0:
                    // An empty result array means the request was cancelled. Only the first entry
                    // is checked, and 0 is PackageManager.PERMISSION_GRANTED.
                    if (grantResults.length > 0 && grantResults[0] == 0) {
                        this.preview.retryOpenCamera();
                    }
                    return;
                case 1:
                    // A storage grant also retries opening the camera, so either grant can trigger
                    // a retry.
                    if (grantResults.length > 0 && grantResults[0] == 0) {
                        this.preview.retryOpenCamera();
                    }
                    return;
                case 2:
                    return;
                case 3:
                    // For location only the first permission, fine location, decides the outcome.
                    if (grantResults.length > 0 && grantResults[0] == 0) {
                        this.checkLocationPermission();
                    } else {
                        // A denial turns the location preference off, so location is not used
                        // until it is enabled again.
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("preference_location", false);
                        editor.apply();
                    }
                    return;
                // Code 4 falls through, so the UI manager receives it twice, once here and once
                // under case 5.
                case 4:
                    uiManager.handlePermissionsResult(requestCode, permissions, grantResults);
                    // falls through to case 5
                case 5:
                    uiManager.handlePermissionsResult(requestCode, permissions, grantResults);
                    break;
                default:
                    break;
            }
            Log.e("MainActivity", "unknown requestCode " + requestCode);
        }

    }

    private String pickLargestSize(List<String> sizes) {
        if (sizes.size() == 0) {
            return null;
        } else {
            String result = sizes.get(0);

            for (int i = 1; i < sizes.size(); ++i) {
                String size = sizes.get(i);
                String resultText = this.preview.getResolutionDescription(result);
                String sizeText = this.preview.getResolutionDescription(size);
                // Descriptions are read as "WxH ..." and only the width is compared; "1920x1080
                // ..." yields 1920. The earlier entry is kept on equal widths.
                String resultRes = resultText.split(" ")[0];
                String sizeRes = sizeText.split(" ")[0];
                int resultW = Integer.valueOf(resultRes.split("x")[0]);
                int sizeW = Integer.valueOf(sizeRes.split("x")[0]);
                if (sizeW > resultW) {
                    result = size;
                }
            }

            return result;
        }
    }

    /**
     * Returns the entry with the greatest height, keeping the first one on ties. Returns null for
     * an empty list.
     */
    public static CameraInfo findLargestSize(List<CameraInfo> cameraInfos) {
        if (cameraInfos.size() == 0) {
            return null;
        } else {
            CameraInfo info = cameraInfos.get(0);

            for (int i = 1; i < cameraInfos.size(); ++i) {
                CameraInfo cameraInfo = cameraInfos.get(i);
                if (cameraInfo.height > info.height) {
                    info = cameraInfo;
                }
            }

            return info;
        }
    }

    /**
     * Picks a picture size near half of the largest height that is still at least the screen
     * width. Returns null for an empty list.
     */
    public final CameraInfo findClosestSize(List<CameraInfo> cameraInfos) {
        if (cameraInfos.size() == 0) {
            return null;
        } else {
            int[] displaySize = LayoutUtils.getScreenSize(this);
            int preferWidth = displaySize[0];
            int largestSize = findLargestSize(cameraInfos).height;
            int selectSize = largestSize / 2;
            List<CameraInfo> closestSize = new ArrayList<>();

            // sizes at least half the largest one and at least the screen width
            for (int i = 0; i < cameraInfos.size(); ++i) {
                CameraInfo cameraInfo = cameraInfos.get(i);
                if (cameraInfo.height >= selectSize && cameraInfo.height >= preferWidth) {
                    closestSize.add(cameraInfo);
                }
            }

            // When no size reaches both thresholds, the size whose height is nearest the screen
            // width is used instead. The strict comparison keeps the earliest entry on ties.
            if (closestSize.size() == 0) {
                CameraInfo closest = cameraInfos.get(0);

                for (int i1 = 1; i1 < cameraInfos.size(); ++i1) {
                    CameraInfo info = cameraInfos.get(i1);
                    if (Math.abs(info.height - preferWidth) < Math.abs(closest.height - preferWidth)) {
                        closest = info;
                    }
                }

                return closest;
            } else {
                CameraInfo closest = closestSize.get(0);

                for (int i2 = 1; i2 < closestSize.size(); ++i2) {
                    CameraInfo info = closestSize.get(i2);
                    if (Math.abs(info.height - selectSize) < Math.abs(closest.height - selectSize)) {
                        closest = info;
                    }
                }

                return closest;
            }
        }
    }

    public final boolean hasStickers() {
        // A null sticker view counts as having no stickers.
        return this.stickerView != null ? this.stickerView.getBank().size() != 0 : false;
    }

    public final void showMainControls() {
        View hideView = findViewById(R.id.hide_mode);
        WindowManager windowManager = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        String FOR_APK = "beautycam.image.photo.editor";
        boolean forMagicCam = TextUtils.equals(FOR_APK, "beautycam.image.photo.editor");
        if (!forMagicCam) {
            hideView.animate().translationY(hideView.getHeight()).setDuration(400L).start();
        } else {
            this.animateTranslationX(hideView);
            if (findViewById(R.id.tv_camera2_filter_comparison).isShown()) {
                findViewById(R.id.tv_camera2_filter_comparison).setVisibility(View.GONE);
            }

        }
        // The shutter returns to its normal position and scale over the same 400 ms used for the
        // panel.
        View shutter = findViewById(R.id.take_photo);
        shutter.animate().translationY(0.0F).setDuration(400L).start();
        shutter.animate().scaleX(1.0F).setDuration(400L).start();
        shutter.animate().scaleY(1.0F).setDuration(400L).start();
        if (TextUtils.equals(FOR_APK, "beautycam.image.photo.editor")) {
            if (isGalleryShown()) {
                cancelGalleryHide();
            }

            // A zero duration puts the gallery row back at once instead of animating it.
            findViewById(R.id.ll_gallery).animate().translationY(0.0F).setDuration(0L).start();
        }

        TextUtils.equals(FOR_APK, "beautycam.image.photo.editor");

        galleryVisibleOnStart = false;
        if (this.filterPanelReady) {
            this.filterPanelReady = false;
        }

        if (this.isCapturingPhoto) {
            this.isCapturingPhoto = false;
        }

        if (this.beautyPanelShown) {
            this.beautyPanelShown = false;
        }
        // The sticker panel is hidden only after the 400 ms animations have had time to finish.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                final View hideView = findViewById(R.id.ll_stickers);
                if (hideView != null) {
                    hideView.post(new Runnable() {
                        public void run() {
                            hideView.setVisibility(View.GONE);
                        }
                    });
                }

            }
        }, 400);
    }

    public final void updateFilter() {
        // When filters are disabled, the preview is reset to NONE and the prime flag is cleared. A
        // broadcast then lets the shutter button refresh its state.
        if (this.appInterface.isFilterDisabled()) {
            try {
                this.findViewById(R.id.filter).setVisibility(View.INVISIBLE);
                ((FilterPreview) this.preview.getView()).setFilter(MagicFilterType.NONE);
                debugMode = false;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("take_filter_photo_to_prime", false).apply();
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_takephoto_btn_state"));
            } catch (Exception e) {
                ;
            }

        } else {
            try {
                this.findViewById(R.id.filter).setVisibility(View.VISIBLE);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                String filterName = sharedPreferences.getString("preference_filter", "Original");
                String beauty = sharedPreferences.getString("preference_beauty", "0");
                if (this.preview != null) {
                    View view = this.preview.getView();
                    if (view instanceof FilterPreview) {
                        // A beauty value of "0" means no beauty effect, so only the named filter
                        // is applied. "Original", which is also the default, means no filter.
                        if (beauty.equals("0")) {
                            ((FilterPreview) view).setFilter(FilterHelper.getFilterType(filterName));
                            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && !filterName.equals("Original")) {
                                this.uiManager.setFilterActive(true);
                                this.currentFilter = FilterHelper.getFilterType(filterName);
                                String s = this.currentFilter.name();
                                // Filters outside this list return early and leave debugMode and
                                // the take_filter_photo_to_prime preference as they were. Only
                                // listed filters set them to true.
                                if (!s.equals("CRAYON") && !s.equals("FREUD") && !s.equals("HEFE") && !s.equals("BRANNAN") && !s.equals("HEALTHY") && !s.equals("SKETCH") && !s.equals("HUDSON") && !s.equals("ROMANCE") && !s.equals("SAKURA") && !s.equals("RISE") && !s.equals("NOSTALGIA") && !s.equals("LATTE") && !s.equals("PIXAR") && !s.equals("KEVIN") && !s.equals("NASHVILLE") && !s.equals("INKWELL") && !s.equals("SIERRA") && !s.equals("SKINWHITEN") && !s.equals("SUNSET") && !s.equals("TOASTER2") && !s.equals("SUTRO") && !s.equals("WALDEN") && !s.equals("SUNRISE") && !s.equals("WARM") && !s.equals("TENDER") && !s.equals("WHITECAT") && !s.equals("VALENCIA") && !s.equals("XPROII") && !s.equals("SWEETS")) {
                                    return;
                                } else {
                                    debugMode = true;
                                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("take_filter_photo_to_prime", true).apply();
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_takephoto_btn_state"));
                                }
                            }
                        } else {
                            ((FilterPreview) view).setBeauty(beauty);
                            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && !filterName.equals("Original")) {
                                this.uiManager.setFilterActive(true);
                                this.currentFilter = FilterHelper.getFilterType(filterName);
                                ((FilterPreview) view).setFilter(this.currentFilter);
                                this.uiManager.setBeautyActive(true);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                ;
            }
        }
    }

    public final Map<String, CameraInfo> getPreferredSizes() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        int[] displaySize = LayoutUtils.getScreenSize(this);
        int displayW = displaySize[0];
        int displayH = LayoutUtils.getScreenSize(this)[1];
        List<CameraInfo> cameraInfos = this.preview.supportedPictureSizes;
        List<CameraInfo> k1Inf = new ArrayList<>();
        List<CameraInfo> k3Inf = new ArrayList<>();
        List<CameraInfo> fsInf = new ArrayList<>();
        if (cameraInfos != null) {
            for (CameraInfo cameraInfo : cameraInfos) {
                // Ratios here are width over height, so 4000x3000 gives 1.333 and lands in the 4:3
                // bucket, and 1920x1080 gives 1.778 and lands in the full-screen bucket.
                double size = (double) cameraInfo.width / (double) cameraInfo.height;
                // The else-if order matters. A size within 0.05 of more than one target goes only
                // to the first bucket that matches, so square wins over 4:3 and 4:3 wins over the
                // display ratio. Sizes matching none of the targets are dropped.
                if (Math.abs(size - 1.0D) < 0.05D) {
                    k1Inf.add(cameraInfo);
                } else if (Math.abs(size - 1.3333333333333333D) < 0.05D) {
                    k3Inf.add(cameraInfo);
                } else if (Math.abs(size - (double) displayH / (double) displayW) < 0.05D
                        || Math.abs(size - 1.7777777777777777D) < 0.05D) {
                    fsInf.add(cameraInfo);
                }
            }
        }

        CameraInfo k1Info = null;
        CameraInfo k3Info = null;
        CameraInfo fsInfo = null;
        // Only the exact value "medium", which is also the default, picks a mid-sized match. Any
        // other grade picks the largest size in each bucket.
        if (pref.getString("preference_resolution_grade", "medium").equals("medium")) {
            k1Info = this.findClosestSize(k1Inf);
            k3Info = this.findClosestSize(k3Inf);
            fsInfo = this.findClosestSize(fsInf);
        } else {
            k1Info = findLargestSize(k1Inf);
            k3Info = findLargestSize(k3Inf);
            fsInfo = findLargestSize(fsInf);
        }

        // A ratio key is present only when its bucket found a size. A null supported list yields
        // an empty map, so callers must handle missing keys.
        Map<String, CameraInfo> preferredSizes = new HashMap<>();
        if (k3Info != null) {
            preferredSizes.put("preference_ratio_4x3", k3Info);
        }

        if (k1Info != null) {
            preferredSizes.put("preference_ratio_1x1", k1Info);
        }

        if (fsInfo != null) {
            preferredSizes.put("preference_ratio_fs", fsInfo);
        }

        return preferredSizes;
    }

    private Map<String, String> getPreferredResolutionStrings() {
        int[] displaySize = LayoutUtils.getScreenSize(this);
        int displayW = displaySize[0];
        int displayH = LayoutUtils.getScreenSize(this)[1];
        List<String> cameraStrings = preview.videoQualityHandler.supportedQualities;
        List<String> k1List = new ArrayList<>();
        List<String> k3List = new ArrayList<>();
        List<String> fullList = new ArrayList<>();
        int width = 0;
        int height = 0;
        if (cameraStrings != null) {
            for (String cameraString : cameraStrings) {
                String sizeText = preview.getResolutionDescription(cameraString);

                try {
                    String resolution = sizeText.split(" ")[0];
                    width = Integer.valueOf(resolution.split("x")[0]);
                    height = Integer.valueOf(resolution.split("x")[1]);
                } catch (NumberFormatException e) {
                    return null;
                }
                // This ratio is height over width, the inverse of the one used for picture sizes.
                // That is why the targets are 0.75 and 0.5625 (9/16), and why the display ratio is
                // W over H here.
                double factor = (double) height / (double) width;
                if (Math.abs(factor - 1.0D) < 0.05D) {
                    k1List.add(cameraString);
                } else if (Math.abs(factor - 0.75D) < 0.05D) {
                    k3List.add(cameraString);
                } else if (Math.abs(factor - (double) displayW / (double) displayH) < 0.05D
                        || Math.abs(factor - 0.5625D) < 0.05D) {
                    fullList.add(cameraString);
                }
            }
        }

        // Video sizes always take the largest width per ratio. The resolution grade preference is
        // not consulted here.
        String k1Size = this.pickLargestSize(k1List);
        String k3Size = this.pickLargestSize(k3List);
        String fsSize = this.pickLargestSize(fullList);
        Map<String, String> preferredSizes = new HashMap<>();
        if (k3Size != null) {
            preferredSizes.put("preference_ratio_4x3", k3Size);
        }

        if (k1Size != null) {
            preferredSizes.put("preference_ratio_1x1", k1Size);
        }

        if (fsSize != null) {
            preferredSizes.put("preference_ratio_fs", fsSize);
        }

        return preferredSizes;
    }
}
