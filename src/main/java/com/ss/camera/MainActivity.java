package com.ss.camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import beautycam.image.photo.editor.R;
import com.base.common.config.AppConfig;
import com.base.common.config.StringCodec;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.ss.camera.UI.BaseDialogFragment;
import com.ss.camera.UI.CameraUi;
import com.ss.camera.UI.UiManager;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.billing.BillingManager;
import com.ss.camera.daemon.AliveJobService;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements com.ss.camera.AudioNoiseController.CameraEventListener, BillingManager.BillingListener {

    public static final class DismissDialog extends BaseDialogFragment {
        @Override
        public final void onDismiss(DialogInterface dialog) {
            // getActivity() can be null once the dialog is detached. Exceptions are swallowed, and
            // a throw skips the remaining steps, including super.onDismiss.
            try {
                MainActivity activity = ((MainActivity) getActivity());
                activity.applyWindowSettings();
                activity.setHideContainer(true);
                activity.setSaveFolder(selectedValue);
                super.onDismiss(dialog);
            } catch (Exception e) {
            }
        }
    }

    public static float screenAspectRatio;
    public static float screenScale;

    boolean isFlashOn;
    public boolean camera2Enabled;
    boolean isDeviceReady;
    public boolean cameraReady2;
    public boolean statusFlag;

    public UiManager uiManager;
    private ImageHolder permissionHelper;
    private BillingManager billingHelper;
    public MyApplicationInterface appInterface;
    public CameraPreview preview;
    private OrientationEventListener orientationListener;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magneticSensor;
    GestureDetector gestureDetector;
    CameraState folderHistory;
    CameraState safHistory;
    private ImageView comparisonView;
    private volatile FirebaseVisionFaceDetector faceDetector;
    private boolean isRotationLocked;
    private int lastScreenHeight;
    public BroadcastReceiver actionReceiver;
    private BroadcastReceiver pipPrimeReceiver;

    public List<String> modeNames;

    public volatile boolean active;
    private float displayDensity;
    public RelativeLayout rootLayout;

    private int sensorSampleCount;

    TextToSpeech textToSpeech;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            long time_s = System.currentTimeMillis();

            com.seu.magicfilter.utils.a_2.a = this;
            billingHelper = new BillingManager(this, this);
            try {
                // Height over width, for example 1920 / 1080 ≈ 1.78. If reading the metrics fails,
                // ScreenUtils is tried next, and 1.7 is used as the last fallback.
                float width = getResources().getDisplayMetrics().widthPixels * 1.0f;
                screenAspectRatio = getResources().getDisplayMetrics().heightPixels * 1.0f / width;
            } catch (final Exception e) {
                try {
                    float width = ScreenUtils.getScreenWidth() * 1.0f;
                    screenAspectRatio = ScreenUtils.getScreenHeight() * 1.0f / width;
                } catch (final Exception e2) {
                    screenAspectRatio = 1.7f;
                }
            }

            // scale the system display metrics to a 360 wide layout
            float baseDensity;
            if ("width".equals("width")) {
                // The literal comparison is constant, so the density is always taken from the
                // width as if the layout were 360 wide.
                baseDensity = DisplayUtil.safeDivide(DisplayUtil.displayMetrics.widthPixels, 360.0f);
            } else {
                baseDensity = DisplayUtil.safeDivide(DisplayUtil.displayMetrics.heightPixels, 640.0f);
            }
            // Keeps the user's font scale in proportion. For example, on a 1080 px wide screen
            // baseDensity is 3.0 and densityDpi is 480. With scaledDensity / density = 1.15,
            // scaledDensity becomes 3.45.
            float scaledDensity = DisplayUtil.scaledDensity / DisplayUtil.density * baseDensity;
            int targetDensityDpi = (int) (160f * baseDensity);
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            // Overrides the process-wide system metrics only when every derived value is positive
            // and no navigation bar is present. Otherwise the system values stay as they are.
            if (baseDensity > 0.0f && targetDensityDpi > 0 && scaledDensity > 0.0f && !DisplayUtil.hasNavigationBar(this)) {
                metrics.density = baseDensity;
                metrics.densityDpi = targetDensityDpi;
                metrics.scaledDensity = scaledDensity;
            }

            try {
                setContentView(R.layout.activity_main_android_p);
            } catch (Exception e) {
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //用户存活守护
                    AliveJobService.start(this);
                }
            } catch (Exception | Error e) {
            }

            displayDensity = getResources().getDisplayMetrics().density;

            new StringBuilder("onCreate: time after setContentView(): " + (System.currentTimeMillis() - time_s)).toString();
            // Drops the window background so it is not drawn underneath the full-screen layout.
            getWindow().setBackgroundDrawable(null);
            new StringBuilder("onCreate: time after setBackgroundDrawable(null): " + (System.currentTimeMillis() - time_s)).toString();
            this.permissionHelper = new ImageHolder(this);
            new StringBuilder("onCreate: time after storageUtils created: " + (System.currentTimeMillis() - time_s)).toString();
            // With readAgain set to false, the XML defaults are written only once and never
            // overwrite values the user has set.
            PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
            new StringBuilder("onCreate: time after setting default preference values: " + (System.currentTimeMillis() - time_s)).toString();
            if (getIntent() != null && getIntent().getExtras() != null) {
                this.cameraReady2 = getIntent().getExtras().getBoolean("test_project");
                new StringBuilder("is_test: " + this.cameraReady2).toString();
            }
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("net.sourceforge.opencamera.TAKE_PHOTO")
                    && TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                // sensorSampleCount stays 0 unless the TAKE_PHOTO extra is true.
                // AppConfig.normalLaunch and initViews both depend on that value.
                this.sensorSampleCount = 1;
            }

            AppConfig.normalLaunch = this.sensorSampleCount == 0;
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            ActivityManager activityManager = (ActivityManager) getSystemService("activity");
            new StringBuilder("standard max memory = " + activityManager.getMemoryClass() + "MB").toString();
            new StringBuilder("large max memory = " + activityManager.getLargeMemoryClass() + "MB").toString();
            // Memory classes are in MB. A large class of 128 or more sets camera2Enabled.
            if (activityManager.getLargeMemoryClass() >= 128) {
                this.camera2Enabled = true;
            }
            new StringBuilder("supports_auto_stabilise? " + this.camera2Enabled).toString();
            // A standard class of 128 or more, or a large class of 512 or more, sets isFlashOn.
            if (activityManager.getMemoryClass() >= 128 || activityManager.getLargeMemoryClass() >= 512) {
                this.isFlashOn = true;
            }
            new StringBuilder("supports_force_video_4k? " + this.isFlashOn).toString();
            this.uiManager = new UiManager(this);
            this.appInterface = new MyApplicationInterface(this, savedInstanceState);
            if (this.appInterface.shouldHideBottomBar() && TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                findViewById(R.id.camera2_bottom_bar).setVisibility(View.INVISIBLE);
            }
            new StringBuilder("onCreate: time after creating application interface: " + (System.currentTimeMillis() - time_s)).toString();
            applyWindowSettings();
            new StringBuilder("onCreate: time after setting window flags: " + (System.currentTimeMillis() - time_s)).toString();
            // safHistory is created only when SAF storage is in use, and is null otherwise.
            this.folderHistory = new CameraState(this, "save_location_history", this.appInterface.storage.getSaveLocation());
            if (this.appInterface.storage.isUsingSaf()) {
                this.safHistory = new CameraState(this, "save_location_history_saf", this.appInterface.storage.getSaveLocationSaf());
            }
            new StringBuilder("onCreate: time after updating folder history: " + (System.currentTimeMillis() - time_s)).toString();

            this.sensorManager = (SensorManager) getSystemService("sensor");
            // Sensor type 1 is the accelerometer and 2 is the magnetic field sensor. A field stays
            // null when the device lacks that sensor.
            if (sensorManager.getDefaultSensor(1) != null) {
                this.accelerometer = sensorManager.getDefaultSensor(1);
            }
            new StringBuilder("onCreate: time after creating accelerometer sensor: " + (System.currentTimeMillis() - time_s)).toString();
            if (sensorManager.getDefaultSensor(2) != null) {
                this.magneticSensor = sensorManager.getDefaultSensor(2);
            }
            new StringBuilder("onCreate: time after creating magnetic sensor: " + (System.currentTimeMillis() - time_s)).toString();
            this.preview = new CameraPreview(this.appInterface, (ViewGroup) findViewById(R.id.preview));
            new StringBuilder("onCreate: time after creating preview: " + (System.currentTimeMillis() - time_s)).toString();
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                long time_post = System.currentTimeMillis();
                this.rootLayout = findViewById(R.id.root);
                this.uiManager.initViews(this.sensorSampleCount);
                new StringBuilder("X layout time after ViewPage created : " + (System.currentTimeMillis() - time_post)).toString();
                // 关闭已开启的手控模式
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("preference_camera2_not_pro_mode_explock", false).apply();
                // Pro模式是否开启
                SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(this);
                // Pro mode replaces the normal bottom bar and hides the exposure lock button.
                if (sharedPreferences1.getBoolean("preference_show_camera2_pro_mode", false)) {
                    this.uiManager.enableProMode();
                    findViewById(R.id.rv_camera2_pro).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_camera2_pro_mode).setVisibility(View.VISIBLE);
                    findViewById(R.id.camera2_bottom_bar).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ib_exp_lock).setVisibility(View.GONE);
                }
                // HDR
                String mode = sharedPreferences1.getString("preference_photo_mode", "preference_photo_mode_std");

                if (mode.equals("preference_photo_mode_hdr")) {
                    findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.VISIBLE);
                }

                new StringBuilder("X layout time after ProMode created : " + (System.currentTimeMillis() - time_post)).toString();
                this.comparisonView = findViewById(R.id.tv_camera2_filter_comparison);
                if (this.comparisonView != null) {
                    this.comparisonView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Comparison stays on only while the finger is held down. Returning
                            // true keeps ACTION_UP coming to this view.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                appInterface.setFilterCompareEnable(false);
                                preview.setFilterCompareEnable(false);
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                appInterface.setFilterCompareEnable(true);
                                preview.setFilterCompareEnable(true);
                            }
                            return true;
                        }
                    });
                }
                new StringBuilder("X layout time after comparison created : " + (System.currentTimeMillis() - time_post)).toString();
                View notFocusView = findViewById(R.id.rl_not_focus);
                notFocusView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // The down position is stored in the view tag so the up event can
                            // measure the swipe. Returning true on ACTION_DOWN is required, or the
                            // view would not receive the later ACTION_UP.
                            v.setTag(new FloatPoint(event.getX(), event.getY()));
                            return true;
                        } else if (event.getAction() == MotionEvent.ACTION_UP && v.getTag() != null) {
                            float downx = ((FloatPoint) v.getTag()).getX();
                            float downy = ((FloatPoint) v.getTag()).getY();
                            Float juli = DisplayUtil.getDistanceBetween2Points(downx, downy, event.getX(), event.getY());
                            // short moves are not swipes
                            if (juli >= 6) {
                                final float Y = event.getY();
                                final float lastY = ((FloatPoint) v.getTag()).getY();
                                final float X = event.getX();
                                final float lastX = ((FloatPoint) v.getTag()).getX();
                                float dy = Y - lastY;
                                // dx is positive when the finger ends to the left of where it went
                                // down. Whichever axis moved further decides between a horizontal
                                // and a vertical swipe.
                                float dx = lastX - X;
                                if (Math.abs(dx) > Math.abs(dy)) {
                                    //横向滑动
                                    if (dx > 0) {
                                        //向左滑动 FilterList-
                                        uiManager.animePRFilters();
                                    } else {
                                        //向右滑动 FilterList+
                                        uiManager.animPLFilters();
                                    }
                                } else {
                                    if (dy > 0) {
                                        //向上滑动 显示滤镜列表
                                        uiManager.anime2Filters();
                                    } else {
                                        //向下滑动 隐藏滤镜列表
                                        uiManager.anime2Settings();
                                    }
                                }
                            }
                        }
                        // Returning false on the other events leaves them to the view's own
                        // handling.
                        return false;
                    }
                });
                ((ImageButton) findViewById(R.id.back)).setImageResource(R.drawable.back_arrow_white);
            }
            new StringBuilder("onCreate: time after Camera x Layout: " + (System.currentTimeMillis() - time_s)).toString();
            View switchCameraButton = findViewById(R.id.switch_camera);
            // The switch button is shown only when more than one camera is reported.
            int n = this.preview.cameraControllerManager.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE;
            switchCameraButton.setVisibility(n);
            new StringBuilder("onCreate: time after setting button visibility: " + (System.currentTimeMillis() - time_s)).toString();
            View pauseVideoButton = findViewById(R.id.pause_video);
            pauseVideoButton.setVisibility(View.INVISIBLE);
            this.orientationListener = new OrientationEventListener(this) {
                @Override
                public final void onOrientationChanged(int orientation) {
                    if (uiManager != null) {
                        CameraUi cameraUi = uiManager;
                        // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the
                        // device lies flat. The last orientation is kept in that case.
                        if (orientation != -1) {
                            int diff = Math.abs(orientation - cameraUi.currentOrientation);
                            // Measures the shortest angle around the circle, so 350 against 0
                            // counts as 10, not 350. Nothing changes until the device turns more
                            // than 60 degrees away from the current orientation, which keeps it
                            // from flickering near a 45-degree boundary.
                            if ((diff > 180 ? 360 - diff : diff) > 60) {
                                // snap to the nearest multiple of 90 degrees
                                int newOrientation = (orientation + 45) / 90 * 90 % 360;
                                if (newOrientation != cameraUi.currentOrientation) {
                                    cameraUi.currentOrientation = newOrientation;
                                    new StringBuilder("current_orientation is now: ").append(cameraUi.currentOrientation);
                                    try {
                                        cameraUi.applyOrientation();
                                        return;
                                    } catch (Exception e) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            };
            new StringBuilder("onCreate: time after setting orientation event listener: " + (System.currentTimeMillis() - time_s)).toString();
            findViewById(R.id.gallery).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MainActivity.this.openGallery();
                    return true;
                }
            });
            new StringBuilder("onCreate: time after setting gallery long click listener: " + (System.currentTimeMillis() - time_s)).toString();
            this.gestureDetector = new GestureDetector(this, new SwipeListener());
            new StringBuilder("onCreate: time after creating gesture detector: " + (System.currentTimeMillis() - time_s)).toString();
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (!isImmersiveMode()) {
                        return;
                    }
                    // Bit 4 is View.SYSTEM_UI_FLAG_FULLSCREEN. When the system clears it, for
                    // example by showing the status bar, immersive mode is applied again.
                    if ((visibility & 4) == 0) {
                        applyImmersiveMode();
                    }
                }
            });
            new StringBuilder("onCreate: time after setting immersive mode listener: " + (System.currentTimeMillis() - time_s)).toString();

            // Reads the flag before writing it, so applyFakeFlashPreference runs only on the very
            // first launch.
            boolean done_first_time = sharedPreferences.contains("done_first_time");
            if (!done_first_time) {
                applyFakeFlashPreference();
            }
            if (!done_first_time) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean("done_first_time", true);
                editor.apply();
            }
            // The launch action is applied only on a fresh start. A recreated activity keeps its
            // restored mode.
            if (savedInstanceState == null) {
                String action = getIntent().getAction();
                // Video actions force video mode and still-image actions force photo mode. Any
                // other action leaves the mode unchanged.
                if ("android.media.action.VIDEO_CAMERA".equals(action) || "android.media.action.VIDEO_CAPTURE".equals(action)) {
                    this.appInterface.setVideoMode(true);
                } else if ("android.media.action.IMAGE_CAPTURE".equals(action) || "android.media.action.IMAGE_CAPTURE_SECURE".equals(action) || "android.media.action.STILL_IMAGE_CAMERA".equals(action) || "android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(action)) {
                    this.appInterface.setVideoMode(false);
                }
            }
            if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                new StringBuilder("onCreate: time after preloading icons: " + (System.currentTimeMillis() - time_s)).toString();
            }
            this.isDeviceReady = false;
            // The speech engine and the sticker check are started off the main thread. If creating
            // TextToSpeech throws, the sticker check is skipped.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MainActivity activity;
                    try {
                        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {
                                // onTextToSpeechReady is called only after a successful init.
                                if (status == TextToSpeech.SUCCESS) {
                                    MainActivity.this.onTextToSpeechReady();
                                }
                            }
                        });
                        activity = MainActivity.this;
                    } catch (Exception e1) {
                        return;
                    }

                    try {
                        // check for sticker updates at most once a day
                        final long current_time = System.currentTimeMillis();
                        SharedPreferences sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(activity);
                        final long last_sq_time = sharedPreferences2.getLong("sticker_request_time", 0);
                        // The gap is in seconds, so the request goes out only after more than
                        // 86400 s (one day). On first run the stored time is 0, so the check
                        // always passes. The time is saved even with no network, so an offline
                        // device waits another day.
                        if ((current_time - last_sq_time) / 1000 > 86400) {
                            if (NetworkUtil.isNetworkAvailable(activity)) {
                                String url = StringCodec.decode("g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0Pm33AY+XA3eKURbfC4GsyOoLXQAjtxUhgsE129cmy7w==");
                                com.lzy.okgo.a_2.a(url).execute(new StickerRequestCallback(activity));
                            }
                            SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(activity);
                            sharedPreferences1.edit().putLong("sticker_request_time", System.currentTimeMillis()).apply();
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();

            modeNames = new ArrayList<>();
            SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(this);

            // Any beauty value other than "0" selects the "_selected" form.
            String key = sharedPreferences1.getString("preference_beauty", "0");
            String key_beauty, key_grid, key_scene, key_hdr, key_timer, key_auto_focus, key_burst, key_iso, key_balance;
            // ↓beauty
            if (key != null && key.equals("0")) {
                key_beauty = "beauty";
            } else {
                key_beauty = "beauty_selected";
            }
            // ↓ grid
            key = sharedPreferences1.getString("preference_grid", "preference_grid_none");
            // The stored value must start with the prefix, so "preference_grid_none" gives "none".
            // A shorter value throws, and the outer catch then finishes the activity.
            key_grid = key.substring("preference_grid_".length(), key.length());
            // ↓ hdr
            key = sharedPreferences1.getString("preference_photo_mode", "preference_photo_mode_std");
            // "preference_photo_mode_std" gives "std", which is the same rule as for the grid.
            key_hdr = key.substring("preference_photo_mode_".length(), key.length());
            // ↓ timer
            key_timer = sharedPreferences1.getString("preference_timer", "0");
            // ↓ touch capture
            key_auto_focus = "touch_" + sharedPreferences1.getString("preference_touch_capture", "none");
            // ↓ burst
            key_burst = sharedPreferences1.getString("preference_burst_mode", "1") + "x";
            // ↓ scene mode
            key = sharedPreferences1.getString("preference_scene_mode", "auto");
            if (key != null && key.equals("auto")) {
                key_scene = "scene";
            } else {
                key_scene = "scene_selected";
            }
            // ↓ iso mode
            key = sharedPreferences1.getString("preference_iso", "auto");
            if (key != null && key.equals("auto")) {
                key_iso = "iso";
            } else {
                key_iso = "iso_selected";
            }
            // ↓ WB mode
            key = sharedPreferences1.getString("preference_white_balance", "auto");
            if (key != null && key.equals("auto")) {
                key_balance = "white_balance";
            } else {
                key_balance = "white_balance_selected";
            }
            // Nine entries are added in a fixed order: beauty, grid, scene, hdr, timer, touch
            // capture, burst, iso, white balance. Values come out as in "3s" or "1x".
            modeNames.add(key_beauty);
            modeNames.add(key_grid);
            modeNames.add(key_scene);
            modeNames.add(key_hdr);
            modeNames.add(key_timer + "s");
            modeNames.add(key_auto_focus);
            modeNames.add(key_burst);
            modeNames.add(key_iso);
            modeNames.add(key_balance);

            TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
            // call resetBottomSettingsLayout to force move down the bottom settings
            uiManager.resetBottomSettingsLayout();
            postRefresh();

            final View main_content = findViewById(android.R.id.content);

            // Runs after the first layout pass and records the screen height that later layout
            // passes compare against.
            main_content.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.checkScreenLayout();
                    final int[] screenInfo = LayoutUtils.getScreenSize(MainActivity.this);
                    lastScreenHeight = screenInfo[1];
                }
            });
            main_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // relayout when the screen height changes
                    if (isRotationLocked) {
                        int[] screenInfo = LayoutUtils.getScreenSize(MainActivity.this);
                        int currentHeight = screenInfo[1];
                        // Calls onScreenHeightChanged only on an actual height change, and only
                        // while isRotationLocked is set.
                        if (currentHeight != lastScreenHeight) {
                            uiManager.onScreenHeightChanged();
                            lastScreenHeight = currentHeight;
                        }
                    }

                }
            });

            bottomBar = findViewById(R.id.bottom_bar);
            // Consumes every touch on the bottom bar so it does not fall through to the views
            // beneath.
            bottomBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            new StringBuilder("onCreate: total time for Activity startup: " + (System.currentTimeMillis() - time_s)).toString();
            IntentFilter inf = new IntentFilter("switch_camera_finished");
            inf.addAction("receiver_camera_start_finished");
            inf.addAction("all_download_successful");
            inf.addAction("take_photo_when_focus_succee");
            inf.addAction("back_to_camera_view");
            inf.addAction("show_filter_rewarded_video_ad");
            inf.addAction("show_prime_view");
            inf.addAction("beauty_function_face_detect_points");
            inf.addAction("update_takephoto_btn_state");
            inf.addAction("sticker_buy_1");
            inf.addAction("sticker_buy_2");
            inf.addAction("enter_feedback");
            // Only the actions listed here reach actionReceiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, inf);
            new StringBuilder("onCreate: time after registerReceiver: " + (System.currentTimeMillis() - time_s)).toString();

            getApplicationContext();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_onepixel_activity"));
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("take_filter_photo_to_prime", false).apply();

            try {
                FirebaseVisionFaceDetectorOptions.Builder builder = new FirebaseVisionFaceDetectorOptions.Builder();
                builder.d = 1;
                builder.b = 2;
                FirebaseVisionFaceDetectorOptions options = builder.build();
                faceDetector = FirebaseVision.getInstance().getVisionFaceDetector(options);
            } catch (Exception | Error e) {

            }
            IntentFilter pipFilter = new IntentFilter();
            pipFilter.addAction("pip_prime");
            // This receiver is registered on the activity context, not with LocalBroadcastManager.
            registerReceiver(pipPrimeReceiver, pipFilter);
        } catch (Exception e) {
            // Any failure during setup finishes the activity. The return skips onMainLaunch, so
            // that call is made only after setup completes.
            String errorString = "start_error:" + e.getMessage();
            finish();
            return;
        }
        com.dorderix.supads.activity.MainActivity.onMainLaunch(this);
    }


    private long lastInteractionTime;
    private Timer hideOverlayTimer;
    private TimerTask timerTask;

    public final void scheduleTimer(final int showDelay) {
        if (hideOverlayTimer != null) {
            hideOverlayTimer.cancel();
            hideOverlayTimer = null;
        }
        // The daemon timer does not keep the process alive. The old timer and task are cancelled
        // first, so at most one check is pending at a time.
        hideOverlayTimer = new Timer(true);
        Timer timer = hideOverlayTimer;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (active) {
                        long delay = System.currentTimeMillis() - lastInteractionTime;
                        // showDelay is in seconds and the elapsed time is in milliseconds. If the
                        // limit has not passed yet, the task calls scheduleTimer again. That
                        // replaces the timer and task and resets lastInteractionTime to now.
                        if (delay > showDelay * 1000L) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread, because the activity may
                                    // have become inactive or left immersive mode between the
                                    // timer firing and this runnable running.
                                    if (active && isImmersiveMode()) {
                                        setHideContainer(false);
                                    }
                                }
                            });
                            return;
                        }
                        scheduleTimer(showDelay);
                    }
                } catch (Exception e) {
                }
            }
        };
        // The task runs once, 3000 ms after scheduling. Repeats happen only through the call back
        // into scheduleTimer.
        timer.schedule(timerTask, 3000);
        lastInteractionTime = System.currentTimeMillis();
    }


    private RelativeLayout bottomBar;
    private ObjectAnimator messageAnimator;

    public final void showMessage(String message) {
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            final TextView textView = findViewById(R.id.tv_message);
            textView.setTextSize(16);
            textView.setText(message);
            // Cancelling the old animator also runs its onAnimationEnd, which sets the view to
            // GONE. The view must be made visible after the cancel, not before.
            if (messageAnimator != null) {
                messageAnimator.cancel();
            }
            textView.setVisibility(View.VISIBLE);
            // Fades from fully opaque to transparent over 2500 ms. Each call starts again from
            // alpha 1, so a new message is always readable at first.
            messageAnimator = ObjectAnimator.ofFloat(textView, "alpha", 1.0F, 0.0F);
            messageAnimator.setDuration(2500);
            messageAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    textView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            messageAnimator.start();
        }
    }

}
