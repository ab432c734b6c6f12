/*
 * Runs the camera screen and ties together the preview, the UiManager, the application interface
 * and the billing, sensor, speech and sound helpers. onCreate builds these objects in a fixed
 * order and registers local and system receivers. Most user actions arrive through clicked*
 * handlers named in the layout. Those handlers write default SharedPreferences and then call
 * resetControls, whose applyPreferences either reopens the camera or restarts focus. leftItemKeys
 * mirrors nine of those preferences by position, and every method that changes one of them writes
 * the matching slot. onResume and onPause each post their camera and sensor work to the decor
 * view, and onDestroy cuts the links the helpers keep back to this activity.
 */
package com.ss.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.renderscript.RenderScript;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beautycam.image.photo.editor.R;
import com.android.billingclient.api.Purchase;
import com.base.common.UI.RateStar.RateStarChecker;
import com.base.common.UI.RateStar.RateStarDialog;
import com.base.common.PhotoEditApplication;
import com.base.common.utils.AppConfig;
import com.base.common.config.StringCodec;
import com.base.common.toast.ToastUtils;
import com.base.common.utils.ResourceReleaser;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.calvofen.splash.colorsplash.activity.SplashStartActivity;
import com.dorderix.supads.activity.StartActivity;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.ShowProductionImageActivity;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.ImageListHolder;
import com.mibenex.blurphoto.activity.BlurStartActivity;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.CameraController.CameraController.CameraInfo;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.Preview.PreviewHolder;
import com.ss.camera.Preview.filter.FilterPreview;
import com.ss.camera.Preview.surface.GLCameraView;
import com.ss.camera.Sticker.StickerView;
import com.ss.camera.UI.BaseDialogFragment;
import com.ss.camera.UI.BitmapHolder;
import com.ss.camera.UI.CameraUi;
import com.ss.camera.UI.MySeekBar;
import com.ss.camera.UI.UiManager;
import com.ss.camera.UI.adapter.FilterAdapter;
import com.ss.camera.billing.BillingManager;
import com.ss.camera.billing.PrimeActivity;
import com.ss.camera.config.UiConfig;
import com.ss.camera.daemon.AliveJobService;
import com.ss.camera.feedback.CameraFeedBackMoreActivity;
import com.ss.camera.settings.SettingsFragment;
import com.ss.camera.state.CameraFlags;
import com.ss.camera.state.CameraState;
import com.ss.camera.state.GalleryRepository;
import com.ss.camera.gallery.HomeFragment;
import com.ss.camera.gallery.ImageShowFragment;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The main camera screen. The static fields are shared by every instance in the process and are
 * reset in onDestroy.
 *
 * Camera screen activity. It turns audio level samples into hands-free photos, routes the back key
 * through the open panels, starts the preview and sensors on resume, and applies a sticker set or
 * filter chosen elsewhere when the window regains focus.
 *
 * Camera screen that hosts the preview and the filter, beauty, pro-mode and "more" panels, and
 * receives camera events and billing callbacks.
 *
 * Camera screen activity that handles button clicks for filters, camera switching, photo/video
 * mode and audio control. It listens to audio-noise camera events and billing callbacks.
 */
public class MainActivity extends AppCompatActivity implements com.ss.camera.AudioNoiseController.AudioLevelListener, BillingManager.BillingListener {

    /**
     * Display height divided by width, set in onCreate: a 1080 x 1920 screen gives about 1.78.
     * showPanel uses other shutter offsets at 1.55 or below. onWindowFocusChanged picks the tall
     * permission layout above 1.9. If neither the resources nor ScreenUtils can give the size, the
     * value is 1.7.
     */
    public static float screenAspectRatio;
    public static float screenScale;

    /**
     * Set in onCreate when the standard memory class is at least 128 MB or the large class at
     * least 512 MB. clickedSettings passes it to the settings screen under
     * supports_force_video_4k.
     */
    boolean supportsForceVideo4k;
    /**
     * Set in onCreate when the large memory class is at least 128 MB. canUseCamera2 also requires
     * it, so without it cyclePhotoMode never offers the HDR mode.
     */
    public boolean supportsAutoStabilise;
    boolean isDeviceReady;
    public boolean isTest;
    public boolean statusFlag;

    /**
     * Created in onCreate before the application interface and the preview. Its initViews runs
     * only after the preview exists. The orientation listener and onKeyUp use it through its
     * CameraUi type.
     */
    public UiManager uiManager;
    private ImageHolder imageHolder;
    private BillingManager billingHelper;
    /**
     * Holds the storage helper, image saver, bitmap holder, location supplier and session
     * controller used across this class. onDestroy clears its mainActivity link and drops its
     * image saver and image holder.
     */
    public MyApplicationInterface appInterface;
    /**
     * Built in onCreate on the R.id.preview container and set to null at the end of onDestroy.
     * Work posted from onResume or onPause that runs after destroy would find it null.
     */
    public CameraPreview preview;
    /**
     * Enabled in the runnable onResume posts and disabled in the one onPause posts. It snaps the
     * device angle to a multiple of 90 and calls CameraUi.layoutUi when that changes.
     */
    private OrientationEventListener orientationListener;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magneticSensor;
    GestureDetector gestureDetector;
    /**
     * Folder history for plain save paths, seeded with the current save location. setSaveFolder
     * and applyPreferences add to it. showSaveLocationHistory lists it when SAF is off.
     */
    SaveHistory folderHistory;
    /**
     * History of storage access framework tree URIs. It is created in onCreate only when SAF is
     * already in use, otherwise on the first successful tree pick in onActivityResult, so it can
     * be null.
     */
    SaveHistory safHistory;
    private ImageView comparisonView;
    /**
     * Volatile so a detector built on the UI thread is seen by other threads. It stays null when
     * the vision library fails, because that block catches both Exception and Error.
     */
    private volatile FirebaseVisionFaceDetector faceDetector;
    /**
     * The global layout listener compares screen heights only while this is true.
     */
    private boolean isRotationLocked;
    /**
     * Screen height in pixels that the layout listener last saw. It is first filled by a runnable
     * posted to the content view once layout has run, and then updated on each height change.
     */
    private int lastScreenHeight;
    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy. Of the
     * registered actions it reacts to four: update_takephoto_btn_state, back_to_camera_view,
     * show_prime_view and enter_feedback.
     */
    public BroadcastReceiver actionReceiver;
    /**
     * Registered with the system, not the local manager, for the pip_prime action. From Android 13
     * it is not exported. Any delivery opens PrimeActivity. onDestroy unregisters it inside a try,
     * so an unregister that fails is ignored.
     */
    private BroadcastReceiver pipPrimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(new Intent(MainActivity.this, PrimeActivity.class));
        }
    };

    /**
     * Nine display keys for the "more" menu, indexed 0 beauty, 1 grid, 2 scene, 3 photo mode, 4
     * timer, 5 touch capture, 6 burst, 7 ISO and 8 white balance. Built in onCreate and written by
     * index everywhere else, so its size and order must stay fixed.
     */
    public List<String> leftItemKeys;

    /**
     * Volatile because the hide-overlay TimerTask reads it on the timer thread. While it is false
     * that task neither reschedules nor hides anything.
     */
    public volatile boolean active;
    /**
     * Display density read in onCreate. SwipeListener multiplies it by 160 for the minimum fling
     * distance, so density 3.0 needs a 480 px swipe.
     */
    private float displayDensity;
    public RelativeLayout rootLayout;

    /**
     * 0 for a normal launch and 1 when the TAKE_PHOTO extra is true. The value goes to
     * uiManager.initViews and AppConfig.normalLaunch. When it is 1, onResume resumes the preview
     * even after the camera is ready.
     */
    private int launchMode;

    /**
     * Created on the background thread started at the end of onCreate, so it can still be null
     * shortly after start. onDestroy stops it, shuts it down and nulls it.
     */
    TextToSpeech textToSpeech;

    /**
     * Almost the whole body sits in one try. Any Exception not caught by an inner block calls
     * finish and returns before onMainLaunch. The order matters: the application interface needs
     * savedInstanceState, the preview is built from the interface, and initViews runs once the
     * preview exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            long time_s = System.currentTimeMillis();

            // MagicParams.context is static. onDestroy sets it back to null so the filter code
            // does not keep the activity.
            com.seu.magicfilter.utils.MagicParams.context = this;
            // This activity is both the context and the BillingListener, so onBillingReady and
            // onPurchasesUpdated are called back on it. onDestroy destroys the manager and drops
            // it.
            billingHelper = new BillingManager(this, this);
            // First the activity's display metrics, then ScreenUtils, then the constant 1.7. Each
            // fallback runs only when the step before it throws.
            try {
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
            // Both literals are the same, so the width branch always runs: a 1080 px wide screen
            // gives a base density of 3.0. safeDivide is used in place of a plain division.
            if ("width".equals("width")) {
                baseDensity = DisplayUtil.safeDivide(DisplayUtil.displayMetrics.widthPixels, 360.0f);
            } else {
                baseDensity = DisplayUtil.safeDivide(DisplayUtil.displayMetrics.heightPixels, 640.0f);
            }
            // Keeps the system's ratio of font scale to density. With density 2.75, scaledDensity
            // 3.025 and base 3.0, the result is 3.3.
            float scaledDensity = DisplayUtil.scaledDensity / DisplayUtil.density * baseDensity;
            // 160 dpi stands for density 1.0, so a base of 3.0 gives 480 dpi.
            int targetDensityDpi = (int) (160f * baseDensity);
            // This is the shared system Resources' metrics object, so the override is seen by
            // every later reader of Resources.getSystem(). It is skipped when any value is not
            // positive or when DisplayUtil reports a navigation bar.
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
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
                // The job service is started only on API 21 and later. Errors as well as
                // exceptions are swallowed, so a failing service does not end onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //用户存活守护
                    AliveJobService.start(this);
                }
            } catch (Exception | Error e) {
            }

            displayDensity = getResources().getDisplayMetrics().density;

            new StringBuilder("onCreate: time after setContentView(): " + (System.currentTimeMillis() - time_s)).toString();
            getWindow().setBackgroundDrawable(null);
            new StringBuilder("onCreate: time after setBackgroundDrawable(null): " + (System.currentTimeMillis() - time_s)).toString();
            this.imageHolder = new ImageHolder(this);
            new StringBuilder("onCreate: time after storageUtils created: " + (System.currentTimeMillis() - time_s)).toString();
            // With readAgain false, the XML defaults are written only if they have never been
            // applied before, so values the user changed are kept.
            PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
            new StringBuilder("onCreate: time after setting default preference values: " + (System.currentTimeMillis() - time_s)).toString();
            // The test_project extra defaults to false when missing. Both extra checks guard
            // against a null intent or a null extras bundle.
            if (getIntent() != null && getIntent().getExtras() != null) {
                this.isTest = getIntent().getExtras().getBoolean("test_project");
                new StringBuilder("is_test: " + this.isTest).toString();
            }
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("net.sourceforge.opencamera.TAKE_PHOTO")
                    && TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                // launchMode stays 0 unless the TAKE_PHOTO extra is true.
                // AppConfig.normalLaunch and initViews both depend on that value.
                this.launchMode = 1;
            }

            // AppConfig.normalLaunch is static and is true unless the TAKE_PHOTO extra set
            // launchMode to 1.
            AppConfig.normalLaunch = this.launchMode == 0;
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // "activity" is the Context.ACTIVITY_SERVICE name. The memory classes it reports set
            // supportsAutoStabilise and supportsForceVideo4k just below.
            ActivityManager activityManager = (ActivityManager) getSystemService("activity");
            new StringBuilder("standard max memory = " + activityManager.getMemoryClass() + "MB").toString();
            new StringBuilder("large max memory = " + activityManager.getLargeMemoryClass() + "MB").toString();
            // Memory classes are in MB. A large class of 128 or more sets supportsAutoStabilise.
            if (activityManager.getLargeMemoryClass() >= 128) {
                this.supportsAutoStabilise = true;
            }
            new StringBuilder("supports_auto_stabilise? " + this.supportsAutoStabilise).toString();
            // A standard class of 128 or more, or a large class of 512 or more, sets supportsForceVideo4k.
            if (activityManager.getMemoryClass() >= 128 || activityManager.getLargeMemoryClass() >= 512) {
                this.supportsForceVideo4k = true;
            }
            new StringBuilder("supports_force_video_4k? " + this.supportsForceVideo4k).toString();
            this.uiManager = new UiManager(this);
            this.appInterface = new MyApplicationInterface(this, savedInstanceState);
            // INVISIBLE keeps the bottom bar's space in the layout, so views placed relative to it
            // do not move.
            if (this.appInterface.shouldHideBottomBar() && TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                findViewById(R.id.camera2_bottom_bar).setVisibility(View.INVISIBLE);
            }
            new StringBuilder("onCreate: time after creating application interface: " + (System.currentTimeMillis() - time_s)).toString();
            // Called here before any view touch handling is set up. Dialogs and the folder chooser
            // call it again when they close, after resetWindowFlags undid it.
            applyWindowSettings();
            new StringBuilder("onCreate: time after setting window flags: " + (System.currentTimeMillis() - time_s)).toString();
            // Keyed by preference name, so the plain and SAF histories are stored apart.
            this.folderHistory = new SaveHistory(this, "save_location_history", this.appInterface.storageHelper.getSaveLocation());
            if (this.appInterface.storageHelper.isUsingSaf()) {
                this.safHistory = new SaveHistory(this, "save_location_history_saf", this.appInterface.storageHelper.getSaveLocationSaf());
            }
            new StringBuilder("onCreate: time after updating folder history: " + (System.currentTimeMillis() - time_s)).toString();

            // "sensor" is Context.SENSOR_SERVICE. On a device without an accelerometer or a
            // magnetometer, that field stays null.
            this.sensorManager = (SensorManager) getSystemService("sensor");
            if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
                this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            new StringBuilder("onCreate: time after creating accelerometer sensor: " + (System.currentTimeMillis() - time_s)).toString();
            if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
                this.magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            }
            new StringBuilder("onCreate: time after creating magnetic sensor: " + (System.currentTimeMillis() - time_s)).toString();
            // The preview needs the application interface created above and the R.id.preview
            // container from the content view, so it cannot be built earlier.
            this.preview = new CameraPreview(this.appInterface, (ViewGroup) findViewById(R.id.preview));
            new StringBuilder("onCreate: time after creating preview: " + (System.currentTimeMillis() - time_s)).toString();
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                long time_post = System.currentTimeMillis();
                // initViews receives launchMode, so a TAKE_PHOTO launch can set up a different UI.
                this.rootLayout = findViewById(R.id.root);
                this.uiManager.initViews(this.launchMode);
                new StringBuilder("X layout time after ViewPage created : " + (System.currentTimeMillis() - time_post)).toString();
                // 关闭已开启的手控模式
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("preference_camera2_not_pro_mode_explock", false).apply();
                // Pro模式是否开启
                SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(this);
                // When pro mode was left on, its list and controls are shown and the plain bottom
                // bar hidden. The exposure lock button is hidden too, since the flag above was
                // just cleared.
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
                // Holding the comparison view sets compare on both the interface and the preview,
                // and lifting the finger clears it. Returning true claims the gesture, so the up
                // event also comes here.
                this.comparisonView = findViewById(R.id.tv_camera2_filter_comparison);
                if (this.comparisonView != null) {
                    this.comparisonView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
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
                // The view's tag holds the FloatPoint of the last ACTION_DOWN. A pinch clears the
                // tag, so the up event that ends a pinch is read as neither a tap nor a swipe.
                View notFocusView = findViewById(R.id.rl_not_focus);
                notFocusView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // two fingers pinch the zoom, and their touch is no swipe or tap
                        if (preview.onPinch(event)) {
                            v.setTag(null);
                            return true;
                        }
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setTag(new FloatPoint(event.getX(), event.getY()));
                            return true;
                        } else if (event.getAction() == MotionEvent.ACTION_UP && v.getTag() != null) {
                            float downx = ((FloatPoint) v.getTag()).getX();
                            float downy = ((FloatPoint) v.getTag()).getY();
                            // Straight-line distance in pixels from the down point to the up
                            // point, compared with 6 just below.
                            Float distance = DisplayUtil.getDistanceBetween2Points(downx, downy, event.getX(), event.getY());
                            // short moves are not swipes
                            if (distance >= 6) {
                                final float Y = event.getY();
                                final float lastY = ((FloatPoint) v.getTag()).getY();
                                final float X = event.getX();
                                final float lastX = ((FloatPoint) v.getTag()).getX();
                                float dy = lastY - Y;
                                // dx is positive when the finger ends to the left of where it went
                                // down, dy when it ends above it. Whichever axis moved further
                                // decides between a horizontal and a vertical swipe.
                                float dx = lastX - X;
                                // Example: down at (300, 500) and up at (100, 520) give dx 200 and
                                // dy -20. The horizontal move is larger and dx is positive, so
                                // nextFilter runs. Up at (500, 520) would give dx -200 and
                                // previousFilter.
                                if (Math.abs(dx) > Math.abs(dy)) {
                                    //横向滑动
                                    if (dx > 0) {
                                        //向左滑动 FilterList-
                                        uiManager.nextFilter();
                                    } else {
                                        //向右滑动 FilterList+
                                        uiManager.previousFilter();
                                    }
                                } else {
                                    if (dy > 0) {
                                        //向上滑动 显示滤镜列表
                                        uiManager.openFilterPanel();
                                    } else {
                                        //向下滑动 隐藏滤镜列表
                                        uiManager.closePanelsBySwipe();
                                    }
                                }
                            } else {
                                // a tap focuses there, or shoots with touch to shoot on
                                preview.onTap(v, event.getX(), event.getY());
                            }
                        }
                        // Only down and pinch events are consumed. An up event runs its swipe or
                        // tap and then still returns false.
                        return false;
                    }
                });
                ((ImageButton) findViewById(R.id.back)).setImageResource(R.drawable.back_arrow_white);
            }
            new StringBuilder("onCreate: time after Camera x Layout: " + (System.currentTimeMillis() - time_s)).toString();
            // With one camera the switch button is GONE, so it takes no space and the camera can
            // never be switched from here.
            View switchCameraButton = findViewById(R.id.switch_camera);
            int n = this.preview.cameraControllerManager.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE;
            switchCameraButton.setVisibility(n);
            new StringBuilder("onCreate: time after setting button visibility: " + (System.currentTimeMillis() - time_s)).toString();
            // The pause button starts INVISIBLE, keeping its place in the layout until video
            // recording needs it.
            View pauseVideoButton = findViewById(R.id.pause_video);
            pauseVideoButton.setVisibility(View.INVISIBLE);
            this.orientationListener = new OrientationEventListener(this) {
                @Override
                public final void onOrientationChanged(int orientation) {
                    if (uiManager != null) {
                        CameraUi cameraUi = uiManager;
                        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                            // The difference is folded into 0 to 180, so 350 against 0 counts as
                            // 10. Only a change of more than 60 degrees from the stored
                            // orientation counts, which keeps the layout from flipping back and
                            // forth near the 45 degree boundaries.
                            int diff = Math.abs(orientation - cameraUi.deviceOrientation);
                            if ((diff > 180 ? 360 - diff : diff) > 60) {
                                // snap to the nearest multiple of 90 degrees
                                int newOrientation = (orientation + 45) / 90 * 90 % 360;
                                if (newOrientation != cameraUi.deviceOrientation) {
                                    cameraUi.deviceOrientation = newOrientation;
                                    new StringBuilder("current_orientation is now: ").append(cameraUi.deviceOrientation);
                                    try {
                                        cameraUi.layoutUi();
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
            // A long press on the gallery button runs the same path as a click.
            findViewById(R.id.gallery).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MainActivity.this.clickedGallery(v);
                    return true;
                }
            });
            new StringBuilder("onCreate: time after setting gallery long click listener: " + (System.currentTimeMillis() - time_s)).toString();
            // SwipeListener does not move between filters. A long, fast fling only calls
            // removeLocker.
            this.gestureDetector = new GestureDetector(this, new SwipeListener());
            new StringBuilder("onCreate: time after creating gesture detector: " + (System.currentTimeMillis() - time_s)).toString();
            // While immersive mode is on, bars that come back, shown by the fullscreen flag being
            // cleared, are hidden again by refreshImmersiveMode after its 5 second delay.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (!isImmersiveMode()) {
                        return;
                    }
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        refreshImmersiveMode();
                    }
                }
            });
            new StringBuilder("onCreate: time after setting immersive mode listener: " + (System.currentTimeMillis() - time_s)).toString();

            // Only on the very first run is the fake-flash preference applied. done_first_time is
            // then stored, so later starts skip both steps.
            boolean done_first_time = sharedPreferences.contains("done_first_time");
            if (!done_first_time) {
                applyFakeFlashPreference();
            }
            if (!done_first_time) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean("done_first_time", true);
                editor.apply();
            }
            // Only on a fresh start does the intent action pick video or photo mode. When the
            // activity is being recreated, the mode it was in is kept.
            if (savedInstanceState == null) {
                String action = getIntent().getAction();
                if ("android.media.action.VIDEO_CAMERA".equals(action) || "android.media.action.VIDEO_CAPTURE".equals(action)) {
                    this.appInterface.setVideoMode(true);
                } else if ("android.media.action.IMAGE_CAPTURE".equals(action) || "android.media.action.IMAGE_CAPTURE_SECURE".equals(action) || "android.media.action.STILL_IMAGE_CAMERA".equals(action) || "android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(action)) {
                    this.appInterface.setVideoMode(false);
                }
            }
            if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                new StringBuilder("onCreate: time after preloading icons: " + (System.currentTimeMillis() - time_s)).toString();
            }
            // Nothing in this class sets it back to true.
            this.isDeviceReady = false;
            // TextToSpeech is built off the UI thread. Its onInit sets textToSpeechReady only on
            // success. If construction throws, the thread returns before the sticker check.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MainActivity activity;
                    try {
                        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {
                                // textToSpeechReady is set only after a successful init.
                                if (status == TextToSpeech.SUCCESS) {
                                    MainActivity.this.textToSpeechReady = true;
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
                        // The difference is in milliseconds, so it is divided by 1000 and compared
                        // with 86400 seconds, one day. The time is stored whether or not the
                        // device was online, so an offline start also waits another day.
                        if ((current_time - last_sq_time) / 1000 > 86400) {
                            if (NetworkUtils.isConnected(activity)) {
                                String url = StringCodec.decode("g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNPHDtb2rSVJ0Pm33AY+XA3eKURbfC4GsyOoLXQAjtxUhgsE129cmy7w==");
                                // The sticker response is handled by StickerRequestCallback, which
                                // is given the activity.
                                com.lzy.okgo.OkGo.<String>get(url).execute(new StickerRequestCallback(activity));
                            }
                            SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(activity);
                            sharedPreferences1.edit().putLong("sticker_request_time", System.currentTimeMillis()).apply();
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();

            // The nine keys are added below in a fixed order, and every later writer addresses
            // them by that index.
            leftItemKeys = new ArrayList<>();
            SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(this);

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
            // "preference_grid_" is 16 characters, so "preference_grid_none" becomes "none".
            key_grid = key.substring("preference_grid_".length(), key.length());
            // ↓ hdr
            key = sharedPreferences1.getString("preference_photo_mode", "preference_photo_mode_std");
            // "preference_photo_mode_std" becomes "std". The prefix is 22 characters long.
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
            // Slot 0 beauty, 1 grid, 2 scene, 3 photo mode, 4 timer, 5 touch, 6 burst, 7 ISO, 8
            // white balance. clickedSwitchVideo, resetControls, clickedTvPro and resetPhotoMode
            // rely on these positions.
            leftItemKeys.add(key_beauty);
            leftItemKeys.add(key_grid);
            leftItemKeys.add(key_scene);
            leftItemKeys.add(key_hdr);
            leftItemKeys.add(key_timer + "s");
            leftItemKeys.add(key_auto_focus);
            leftItemKeys.add(key_burst);
            leftItemKeys.add(key_iso);
            leftItemKeys.add(key_balance);

            TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
            // call resetBottomSettingsLayout to force move down the bottom settings
            uiManager.resetBottomSettingsLayout();
            // updateFilter is posted to the preview view, so it runs after the view is attached
            // and can reach the FilterPreview.
            postRefresh();

            // The first height is read in a post, after layout, so the global layout listener
            // compares against a measured value instead of 0.
            final View main_content = findViewById(android.R.id.content);

            main_content.post(new Runnable() {
                @Override
                public void run() {
                    final int[] screenInfo = LayoutUtils.getScreenSize(MainActivity.this);
                    lastScreenHeight = screenInfo[1];
                }
            });
            // Fires on every layout pass, so it compares heights and calls onScreenHeightChanged
            // only when the height actually differs.
            main_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // relayout when the screen height changes
                    if (isRotationLocked) {
                        int[] screenInfo = LayoutUtils.getScreenSize(MainActivity.this);
                        int currentHeight = screenInfo[1];
                        if (currentHeight != lastScreenHeight) {
                            uiManager.onScreenHeightChanged();
                            lastScreenHeight = currentHeight;
                        }
                    }

                }
            });

            // Consuming every touch on the bottom bar keeps taps there from reaching the preview's
            // tap and swipe handler.
            bottomBar = findViewById(R.id.bottom_bar);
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
            // Of the twelve actions in the filter, only the four tested here cause anything in
            // this receiver.
            actionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("update_takephoto_btn_state".equals(action)) {
                        uiManager.updateCaptureButton();
                    } else if ("back_to_camera_view".equals(action)) {
                        uiManager.setCurrentPage(1);
                    } else if ("show_prime_view".equals(action)) {
                        startActivity(new Intent(MainActivity.this, PrimeActivity.class));
                    } else if ("enter_feedback".equals(action)) {
                        startActivity(new Intent(MainActivity.this, CameraFeedBackMoreActivity.class));
                    }
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, inf);
            new StringBuilder("onCreate: time after registerReceiver: " + (System.currentTimeMillis() - time_s)).toString();

            getApplicationContext();
            // Sent right after the receiver is registered, on every create.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_onepixel_activity"));
            // Cleared on every start. updateFilter may set it to true again when the stored filter
            // is one of its listed types.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("take_filter_photo_to_prime", false).apply();

            try {
                // FAST performance with all contours. If the library is missing, the catch leaves
                // faceDetector null.
                FirebaseVisionFaceDetectorOptions.Builder builder = new FirebaseVisionFaceDetectorOptions.Builder();
                builder.setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST);
                builder.setContourMode(FirebaseVisionFaceDetectorOptions.ALL_CONTOURS);
                FirebaseVisionFaceDetectorOptions options = builder.build();
                faceDetector = FirebaseVision.getInstance().getVisionFaceDetector(options);
            } catch (Exception | Error e) {

            }
            IntentFilter pipFilter = new IntentFilter();
            pipFilter.addAction("pip_prime");
            if (Build.VERSION.SDK_INT >= 33) {
                // from Android 13 a receiver says whether other apps may send to it
                registerReceiver(pipPrimeReceiver, pipFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(pipPrimeReceiver, pipFilter);
            }
        } catch (Exception e) {
            // Any failure during set-up ends the activity without calling onMainLaunch.
            String errorString = "start_error:" + e.getMessage();
            finish();
            return;
        }
        // Runs only after a create that did not fail, because the catch returns first.
        com.dorderix.supads.activity.MainActivity.onMainLaunch(this);
    }

    private long lastInteractionTime;
    private Timer hideOverlayTimer;
    private TimerTask timerTask;

    /**
     * Each call cancels the old timer and task, schedules one check 3000 ms later, then stamps
     * lastInteractionTime. Example with showDelay 5: the check at 3 s sees 3000, not above 5000,
     * so it reschedules and keeps the first stamp. The check at 6 s sees 6000 and posts
     * setHideContainer(false).
     */
    public final void scheduleTimer(final int showDelay) {
        if (hideOverlayTimer != null) {
            hideOverlayTimer.cancel();
            hideOverlayTimer = null;
        }
        // A daemon Timer, so its thread does not keep the process alive. Each scheduleTimer call
        // makes a new one.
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
                        // replaces the timer and task; lastInteractionTime is put back, so the
                        // wait still counts from the first scheduling.
                        if (delay > showDelay * 1000L) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (active && isImmersiveMode()) {
                                        setHideContainer(false);
                                    }
                                }
                            });
                            return;
                        }
                        long since = lastInteractionTime;
                        scheduleTimer(showDelay);
                        lastInteractionTime = since;
                    }
                } catch (Exception e) {
                }
            }
        };
        // The stamp is written after scheduling. When the task reschedules itself, it puts the
        // saved stamp back over this one.
        timer.schedule(timerTask, 3000);
        lastInteractionTime = System.currentTimeMillis();
    }

    private RelativeLayout bottomBar;
    /**
     * Shared by showMessage and showTipMessage, so a new message cancels the fade of the one
     * before it.
     */
    private ObjectAnimator messageAnimator;

    /**
     * The text fades from alpha 1 to 0 over 2500 ms and is then set GONE. cancel on the old
     * animator also fires its end callback, which sets the view GONE, so VISIBLE must be set after
     * the cancel.
     */
    public final void showMessage(String message) {
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            final TextView textView = findViewById(R.id.tv_message);
            textView.setTextSize(16);
            textView.setText(message);
            if (messageAnimator != null) {
                messageAnimator.cancel();
            }
            textView.setVisibility(View.VISIBLE);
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

    /**
     * These four static offsets are zeroed at the end of onDestroy.
     */
    public static float layoutOffsetLeft;
    public static float layoutOffsetTop;
    public static float layoutOffsetRight;
    public static float layoutOffsetBottom;
    /**
     * Static and cleared in onDestroy.
     */
    public static boolean sessionActive;
    public volatile String statusText;
    /**
     * Set and cleared together with beautyPanelOpen in clickedBeauty, resetBeautyPanel and
     * restoreBeautyPanel. showMainControls clears only this one, and clickedBeauty decides between
     * opening and closing from beautyPanelOpen.
     */
    public boolean beautyPanelShown;
    /**
     * Found and made visible on first use by showSticker or clickedSticker. hasStickers treats
     * null as no stickers.
     */
    public StickerView stickerView;
    public boolean layoutReady;
    private boolean secondaryPanelShown;
    private boolean optionPanelShown;
    boolean textToSpeechReady;
    public boolean panelVisible;
    /**
     * When true, onResume does not resume the preview unless launchMode is 1, and onPause neither
     * releases shared resources nor stops the preview.
     */
    public boolean cameraReady;
    /**
     * A Hashtable, so access is synchronized and null keys or values are refused. onDestroy
     * recycles every bitmap in it and clears it.
     */
    private final Map<Integer, Bitmap> preloadedBitmaps = new Hashtable<>();
    public CameraSettings settings;
    public boolean bottomBarAnchored;
    private boolean beautyPanelOpen;
    /** Message 2: the close button has slid away, and the panels it closes go with it. */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                uiManager.closePopups();
            }
        }
    };

    /**
     * Slides the view right by the screen width over 400 ms. When it ends, message 2 goes to the
     * main-thread handler, which runs uiManager.closePopups. The view is not moved back here.
     * showPanel later animates hide_mode's translationX back to 0.
     */
    private void animateTranslationX(View view) {
        ObjectAnimator localObjectAnimator = ObjectAnimator.ofFloat(view, "translationX", LayoutUtils.getScreenSize(MainActivity.this)[0]);
        localObjectAnimator.setDuration(400);

        localObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Message msg = Message.obtain();
                msg.what = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        localObjectAnimator.start();
    }

    /**
     * Posting to the preview view runs updateFilter after the view has been attached and laid out.
     */
    private void postRefresh() {
        preview.getPreviewView().post(new Runnable() {
            @Override
            public void run() {
                updateFilter();
            }
        });
    }

    /**
     * Clears stickers, resets a non-Original filter and a non-zero beauty level, and returns to
     * the main controls if a panel is open. It then moves the photo mode one step through the
     * allowed list, wrapping around, shows a tip and calls resetControls.
     */
    public final void cyclePhotoMode() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String filter = sharedPreferences.getString("preference_filter", "Original");
        String beauty = sharedPreferences.getString("preference_beauty", "0");
        // Empties the sticker bank and redraws, so no sticker is left on the preview in the new
        // mode.
        if (hasStickers()) {
            stickerView.bank.clear(); stickerView.invalidate();
        }
        if (!filter.equals("Original")) {
            editor.putString("preference_filter", "Original");
            editor.apply();
            ((FilterPreview) preview.getPreviewView()).setFilter(MagicFilterType.NONE);

            uiManager.resetFilterSelection();
        }
        if (!beauty.equals("0")) {
            editor.putString("preference_beauty", "0");
            editor.apply();
            ((FilterPreview) preview.getPreviewView()).setFilter(MagicFilterType.NONE);
            uiManager.resetBeautySelection();
            leftItemKeys.set(0, "beauty");
        }
        if (optionPanelShown || secondaryPanelShown || beautyPanelShown) {
            showMainControls();
        }
        // The two negated literal comparisons below are always false, so the list holds std and,
        // when canUseCamera2 is true, hdr.
        List<String> photo_mode_values = new ArrayList<>();
        photo_mode_values.add("preference_photo_mode_std");
        if (canUseCamera2()) {
            photo_mode_values.add("preference_photo_mode_hdr");
        }
        if (isLollipopOrNewer() && !TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            photo_mode_values.add("preference_photo_mode_dro");
        }

        if (preview.supportsExpoBracketing && !TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            photo_mode_values.add("preference_photo_mode_expo_bracketing");
        }
        // indexOf gives -1 for a stored mode that is not in the list, and the increment then
        // selects index 0, std. With [std, hdr]: std moves to hdr, hdr, the last entry, wraps to
        // std, and "dro" becomes std. With only [std], std stays std.
        int selected_mode = photo_mode_values.indexOf(sharedPreferences.getString("preference_photo_mode", "preference_photo_mode_std"));
        if (selected_mode == photo_mode_values.size() - 1)
            selected_mode = 0;
        else
            selected_mode++;
        String photo_mode_new = photo_mode_values.get(selected_mode);
        editor.putString("preference_photo_mode", photo_mode_new);
        editor.apply();
        // "preference_photo_mode_" is 22 characters, so substring(22) keeps only the suffix:
        // "preference_photo_mode_hdr" becomes "hdr". Slot 3 of leftItemKeys holds this suffix, and
        // slot 0 is set to "beauty" above when beauty is reset.
        leftItemKeys.set(3, photo_mode_new.substring(22, photo_mode_new.length()));
        String action = "main_click_mode_" + photo_mode_new.substring(22, photo_mode_new.length());

        // Each mode shows its name as a tip in 16 sp. std hides the HDR badge. hdr shows it and
        // closes the "more" dialog if that is open.
        switch (photo_mode_new)
        {
            case "preference_photo_mode_std":
            {
                String msg = getResources().getString(R.string.normal);
                showTipMessage(msg, 16);
                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    if (findViewById(R.id.rl_camera2_hdr_mode).isShown()) {
                        findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.GONE);
                    }
                }
                break;
            }
            case "preference_photo_mode_hdr":
            {
                String msg2 = getResources().getString(R.string.hdr);
                showTipMessage(msg2, 16);
                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.VISIBLE);
                    if (moreDialog != null && moreDialog.isShowing()) {
                        moreDialog.dismiss();
                    }
                }
                break;
            }
            case "preference_photo_mode_dro":
            {
                String msg3 = getResources().getString(R.string.dro);
                showTipMessage(msg3, 16);
                break;
            }
            case "preference_photo_mode_expo_bracketing":
            {
                String msg3 = getResources().getString(R.string.expo);
                showTipMessage(msg3, 16);
                break;
            }
            default:
            {
                String msg4 = getResources().getString(R.string.normal);
                showTipMessage(msg4, 16);
                break;
            }
        }
        // Applies the new photo mode through applyPreferences.
        resetControls();
        // in standard mode the camera switch is hidden unless the layout mode is 1
        if (photo_mode_new.equals("preference_photo_mode_std") && TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            if (uiManager.getLayoutMode() != 1) {
                findViewById(R.id.switch_camera).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows exactly one of six lists (scene, beauty, ISO, white balance, sticker types, filter)
     * and hides the other five. An id outside these leaves all six as they were. After that, the
     * hide_mode bar is shown and slid back in, and the shutter, gallery and video switch are moved
     * out of the panel's way.
     */
    public final void showPanel(int id) {
        switch (id) {
            case R.id.rv_scene:
                findViewById(R.id.rv_beauty).setVisibility(View.GONE);
                findViewById(R.id.rv_scene).setVisibility(View.VISIBLE);
                findViewById(R.id.rv_iso).setVisibility(View.GONE);
                findViewById(R.id.rv_white_balance).setVisibility(View.GONE);
                findViewById(R.id.rv_sticker_type).setVisibility(View.GONE);
                findViewById(R.id.rv_filter).setVisibility(View.GONE);
                break;
            case R.id.rv_beauty:
                findViewById(R.id.rv_beauty).setVisibility(View.VISIBLE);
                findViewById(R.id.rv_scene).setVisibility(View.GONE);
                findViewById(R.id.rv_iso).setVisibility(View.GONE);
                findViewById(R.id.rv_white_balance).setVisibility(View.GONE);
                findViewById(R.id.rv_sticker_type).setVisibility(View.GONE);
                findViewById(R.id.rv_filter).setVisibility(View.GONE);
                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    findViewById(R.id.ll_stickers).setVisibility(View.GONE);
                }
                break;
            case R.id.rv_iso:
                findViewById(R.id.rv_beauty).setVisibility(View.GONE);
                findViewById(R.id.rv_scene).setVisibility(View.GONE);
                findViewById(R.id.rv_iso).setVisibility(View.VISIBLE);
                findViewById(R.id.rv_white_balance).setVisibility(View.GONE);
                findViewById(R.id.rv_sticker_type).setVisibility(View.GONE);
                findViewById(R.id.rv_filter).setVisibility(View.GONE);
                break;
            case R.id.rv_white_balance:
                findViewById(R.id.rv_beauty).setVisibility(View.GONE);
                findViewById(R.id.rv_scene).setVisibility(View.GONE);
                findViewById(R.id.rv_iso).setVisibility(View.GONE);
                findViewById(R.id.rv_white_balance).setVisibility(View.VISIBLE);
                findViewById(R.id.rv_sticker_type).setVisibility(View.GONE);
                findViewById(R.id.rv_filter).setVisibility(View.GONE);
                break;
            case R.id.rv_filter:
                findViewById(R.id.rv_beauty).setVisibility(View.GONE);
                findViewById(R.id.rv_scene).setVisibility(View.GONE);
                findViewById(R.id.rv_iso).setVisibility(View.GONE);
                findViewById(R.id.rv_white_balance).setVisibility(View.GONE);
                findViewById(R.id.rv_sticker_type).setVisibility(View.GONE);
                findViewById(R.id.rv_filter).setVisibility(View.VISIBLE);
                break;
            case R.id.rv_sticker_type:
                findViewById(R.id.rv_beauty).setVisibility(View.GONE);
                findViewById(R.id.rv_scene).setVisibility(View.GONE);
                findViewById(R.id.rv_iso).setVisibility(View.GONE);
                findViewById(R.id.rv_white_balance).setVisibility(View.GONE);
                findViewById(R.id.rv_sticker_type).setVisibility(View.VISIBLE);
                findViewById(R.id.rv_filter).setVisibility(View.GONE);
                break;
        }
        // The sticker back row is visible only with the sticker type list.
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            View rb_back_sticker_option = findViewById(R.id.rv_sticker);
            if (id == R.id.rv_sticker_type) {
                rb_back_sticker_option.setVisibility(View.VISIBLE);
            } else {
                rb_back_sticker_option.setVisibility(View.GONE);
            }
        }

        // hide_mode may still be shifted off screen by animateTranslationX. The translationX
        // animation to 0 below brings it back.
        View bottomBar = findViewById(R.id.hide_mode);
        bottomBar.setVisibility(View.VISIBLE);

        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Both literals are equal, so the else branch always runs. It hides the exposure seek bar
        // and lock, clears their CameraFlags and slides hide_mode in from the right.
        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            bottomBar.animate().translationY(0).setDuration(400).start();
        } else {
            if (findViewById(R.id.exposure_seekbar).isShown()) {
                findViewById(R.id.exposure_seekbar).setVisibility(View.GONE);
                CameraFlags.exposureSeekbarShown = false;
            }
            if (findViewById(R.id.ib_exp_lock).isShown()) {
                findViewById(R.id.ib_exp_lock).setVisibility(View.GONE);
                CameraFlags.exposureLockShown = false;
            }
            CameraFlags.manualFocusShown = false;
            bottomBar.animate().translationX(0).setDuration(400).start();
        }

        View captureButton = findViewById(R.id.take_photo);
        int iconHeight = captureButton.getHeight();
        View rl_function = findViewById(R.id.rl_function);
        View bottom_bar =  findViewById(R.id.bottom_bar);
        RelativeLayout.LayoutParams paramsRlFunction = ((RelativeLayout.LayoutParams) rl_function.getLayoutParams());
        RelativeLayout.LayoutParams paramsFromView = ((RelativeLayout.LayoutParams) captureButton.getLayoutParams());
        RelativeLayout.LayoutParams paramsBottomBarView = ((RelativeLayout.LayoutParams) bottom_bar.getLayoutParams());
        // The first branch never runs here, so the shutter moves and shrinks only for the filter
        // and sticker panels.
        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            if (bottomBarAnchored || preview.isVideo) {
                captureButton.animate().translationY(- (paramsFromView.topMargin - paramsBottomBarView.topMargin + iconHeight)).setDuration(400).start();
            } else {
                captureButton.animate().translationY(- (paramsFromView.topMargin - paramsRlFunction.topMargin + iconHeight)).setDuration(400).start();
            }
            captureButton.animate().scaleX(2f / 3f).setDuration(400).start();
            captureButton.animate().scaleY(2f / 3f).setDuration(400).start();
        } else if (R.id.rv_filter == id || R.id.rv_sticker_type == id) {
            // The comparison view's margins are the target. The shutter and the gallery are moved
            // so that their centres line up with its centre.
            RelativeLayout.LayoutParams paramsCameraProMode = ((RelativeLayout.LayoutParams) findViewById(R.id.tv_camera2_filter_comparison).getLayoutParams());
            // The shutter stays where it is in pro mode or while the beauty panel is open.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_show_camera2_pro_mode", false)) {
                if (!beautyPanelOpen) {
                    // Screens with an aspect ratio above 1.55, such as 16:9 at about 1.78, line
                    // the button's centre up with the centre of the comparison view. Example:
                    // topMargin 1000, iconHeight 200, comparison topMargin 900 and height 100 give
                    // -(1000 + 100 - (900 + 50)) = -150. Shorter screens add a further offset from
                    // SizeUtils.dp2px(5.0F). iconHeight / 2 is integer division.
                    if (screenAspectRatio > 1.55)
                        captureButton.animate().translationY(- (paramsFromView.topMargin + iconHeight / 2 - (paramsCameraProMode.topMargin + paramsCameraProMode.height / 2))).setDuration(400).start();
                    else
                        captureButton.animate().translationY(- (paramsFromView.topMargin + iconHeight / 2 - (paramsCameraProMode.topMargin + paramsCameraProMode.height / 2) + com.blankj.utilcode.util.SizeUtils.dp2px(5.0F))).setDuration(400).start();
                }
            }
            // The shutter shrinks to 0.9 over 400 ms. showMainControls scales it back to 1.
            captureButton.animate().scaleX(0.9f).setDuration(400).start();
            captureButton.animate().scaleY(0.9f).setDuration(400).start();
            // The gallery button is hidden but still moved like the shutter. Shorter screens add
            // dp2px(2) instead of dp2px(5). The video switch is hidden too.
            View ll_gallery = findViewById(R.id.ll_gallery);
            ll_gallery.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams paramsRlGallery = ((RelativeLayout.LayoutParams) ll_gallery.getLayoutParams());
            if (screenAspectRatio > 1.55)
                ll_gallery.animate().translationY(- (paramsRlGallery.topMargin + ll_gallery.getHeight() / 2 - (paramsCameraProMode.topMargin + paramsCameraProMode.height / 2))).setDuration(400).start();
            else
                ll_gallery.animate().translationY(- (paramsRlGallery.topMargin + ll_gallery.getHeight() / 2 - (paramsCameraProMode.topMargin + paramsCameraProMode.height / 2) + com.blankj.utilcode.util.SizeUtils.dp2px(2.0F))).setDuration(400).start();
            findViewById(R.id.ll_switch_video).setVisibility(View.INVISIBLE);
        }
        // Set after any panel is shown.
        panelVisible = true;
    }

    /**
     * Slides the beauty list right by the screen width over 400 ms and clears both beauty flags at
     * once, not when the slide ends. When the slide ends, the bottom bar returns if it is hidden,
     * pro mode is off and uiManager.isBottomBarAllowed is true.
     */
    public final void resetBeautyPanel() {
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            findViewById(R.id.rv_beauty).animate().translationX(LayoutUtils.getScreenSize(this)[0]).setDuration(400)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!findViewById(R.id.camera2_bottom_bar).isShown() && !PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("preference_show_camera2_pro_mode", false)) {
                                if (uiManager.isBottomBarAllowed())
                                    findViewById(R.id.camera2_bottom_bar).setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();
            // The flags clear before the slide ends, so a click during the slide already sees the
            // panel as closed.
            beautyPanelShown = false;
            beautyPanelOpen = false;
        }
    }

    /**
     * Instant version of resetBeautyPanel (duration 0), used when switching to video and when
     * opening the gallery. It acts only while beautyPanelShown and does not ask
     * uiManager.isBottomBarAllowed.
     */
    private void restoreBeautyPanel() {
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            if (beautyPanelShown) {
                findViewById(R.id.rv_beauty).animate().translationX(LayoutUtils.getScreenSize(MainActivity.this)[0]).setDuration(0).start();
                if (!findViewById(R.id.camera2_bottom_bar).isShown() && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_show_camera2_pro_mode", false)) {
                    findViewById(R.id.camera2_bottom_bar).setVisibility(View.VISIBLE);
                }
                beautyPanelShown = false;
                beautyPanelOpen = false;
            }
        }
    }

    /**
     * Called only before done_first_time is stored. The manufacturer is lowercased with Locale.US
     * before the substring checks. On other devices the preference is left as it is, not set to
     * false.
     */
    public final void applyFakeFlashPreference() {
        // enables the Camera2 fake flash preference on Samsung and OnePlus devices
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean use_camera2_fake_flash;
        if ((Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung") || Build.MANUFACTURER.toLowerCase(Locale.US).contains("oneplus")))
            use_camera2_fake_flash = true;
        else
            use_camera2_fake_flash = false;
        if (use_camera2_fake_flash) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("preference_camera2_fake_flash", true);
            editor.apply();
        }
    }

    /**
     * super.onDestroy runs first. The rest cuts references and frees native resources so nothing
     * held here outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The two flags are cleared only when both are set. If only one is set, both keep their
        // values.
        if (CameraFlags.resumeRequested && CameraFlags.resumeHandled) {
            CameraFlags.resumeRequested = false;
            CameraFlags.resumeHandled = false;
        }

        // receivers may already be unregistered
        try {
            // Both receivers are unregistered in one try, so a failure on the local receiver also
            // skips the system one.
            if (actionReceiver != null)
                LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(actionReceiver);
            if (pipPrimeReceiver != null)
                unregisterReceiver(pipPrimeReceiver);
        } catch (Exception ex) {
        }

        new StringBuilder("size of preloaded_bitmap_resources: ").append(preloadedBitmaps.size());
        // The references between appInterface, its helpers and this activity are cut so
        // the activity and its bitmaps are not kept reachable after destroy.
        if (appInterface != null) {
            if (appInterface.bitmapHolder != null) {
                BitmapHolder bitmapHolder = appInterface.bitmapHolder;
                // Each bitmap is recycled and then nulled, so code that runs later finds null
                // instead of a recycled bitmap.
                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    if (bitmapHolder.previewBitmap != null) {
                        bitmapHolder.previewBitmap.recycle();
                        bitmapHolder.previewBitmap = null;
                    }
                    if (bitmapHolder.thumbnailBitmap != null) {
                        bitmapHolder.thumbnailBitmap.recycle();
                        bitmapHolder.thumbnailBitmap = null;
                    }
                    if (bitmapHolder.overlayBitmap != null) {
                        bitmapHolder.overlayBitmap.recycle();
                        bitmapHolder.overlayBitmap = null;
                    }
                    if (bitmapHolder.maskBitmap != null) {
                        bitmapHolder.maskBitmap.recycle();
                        bitmapHolder.maskBitmap = null;
                    }
                    bitmapHolder.owner = null;
                }
            }
            if (appInterface.imageSaver != null) {
                ImageSaver imageSaver = appInterface.imageSaver;
                // The RenderScript context is destroyed before the reference is dropped, which
                // frees its native resources.
                if (imageSaver.hdrProcessor != null) {
                    HDRProcessor hdrProcessor = imageSaver.hdrProcessor;
                    if (hdrProcessor.renderScript != null) {
                        hdrProcessor.renderScript.destroy();
                        hdrProcessor.renderScript = null;
                    }
                    if (hdrProcessor.context != null) {
                        hdrProcessor.context = null;
                    }
                }
            }
            if (appInterface.imageHolder != null) {
                ImageHolder imageHolder = appInterface.imageHolder;
                if (imageHolder.image != null) {
                    imageHolder.image = null;
                }
                appInterface.imageHolder = null;
            }
            if (appInterface.mainActivity != null) {
                appInterface.mainActivity = null;
            }
            if (appInterface.imageSaver != null) {
                ImageSaver imageSaver = appInterface.imageSaver;
                if (imageSaver.activity != null) {
                    imageSaver.activity = null;
                }
                if (imageSaver.hdrProcessor != null) {
                    imageSaver.hdrProcessor = null;
                }
                appInterface.imageSaver = null;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // releaseAllContexts is available from API 23
            RenderScript.releaseAllContexts();
        }

        // The map is final and never null. A Hashtable cannot hold null values, so every entry has
        // a bitmap to recycle.
        if (preloadedBitmaps != null) {
            for (Map.Entry<Integer, Bitmap> entry : preloadedBitmaps.entrySet()) {
                new StringBuilder("recycle: ").append(entry.getKey());
                entry.getValue().recycle();
            }
            preloadedBitmaps.clear();
        }

        // stop ends any speech in progress before shutdown frees the engine.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }

        // The handler and context references are cut and the preview field set to null. Posted
        // runnables that use preview after this point would find it null.
        if (preview != null) {
            CameraPreview cameraPreview = preview;
            if (cameraPreview.interfaceRef != null) {
                cameraPreview.interfaceRef = null;
            }

            if (cameraPreview.mainHandler != null)
                cameraPreview.mainHandler = null;

            if (cameraPreview.contextRef != null)
                cameraPreview.contextRef = null;

            if (cameraPreview.previewHolder != null) {
                PreviewHolder viewHolder = cameraPreview.previewHolder;
                if (viewHolder.target != null) {
                    viewHolder.target = null;
                }
                cameraPreview.previewHolder = null;
            }

            // From here on, any posted work that reads preview gets null.
            preview = null;
        }

        com.seu.magicfilter.utils.MagicParams.context = null;

        // cancel timer
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            if (hideOverlayTimer != null) {
                hideOverlayTimer.cancel();
                hideOverlayTimer = null;
            }

            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }

        // Static, so the next instance starts with it cleared.
        sessionActive = false;
        if (billingHelper != null) {
            billingHelper.destroy();
            billingHelper = null;
        }

        layoutOffsetLeft = 0.0f;
        layoutOffsetTop = 0.0f;
        layoutOffsetRight = 0.0f;
        layoutOffsetBottom = 0.0f;

        // These calls only ask the VM to collect, and it may ignore them.
        System.gc();
        Runtime.getRuntime().gc();
        System.gc();
        Runtime.getRuntime().gc();
    }

    public volatile boolean isFrontFacing;
    /**
     * Built lazily by clickedMore and then reused. clickedSettings nulls it so it is rebuilt with
     * the new values.
     */
    public android.support.v7.app.AlertDialog moreDialog;
    /**
     * Set by onBackPressed when a nested settings page is popped. The next back key then calls
     * onBackPressed again, unless CameraFlags.backBlocked is set.
     */
    private boolean backPending;
    /**
     * Set by resetWindowFlags and cleared by applyWindowSettings. While it is true,
     * audio-triggered photos, focus-gain handling and the delayed immersive hide do nothing.
     */
    private boolean cameraInBackground;
    private boolean stickerPanelShown;
    /**
     * Maps a raw resource id to its SoundPool sound id. Null after releaseSoundPool.
     */
    SparseIntArray soundIds;
    /**
     * When true, the back key returns to the main controls, setGalleryBitmap may animate the
     * gallery button, and clickedConceal and clickedConcealCircle move the shutter.
     */
    public boolean galleryVisibleOnStart;
    /**
     * Jump in audio level that counts as loud. It is -1 until initAudioNoiseControl maps the
     * sensitivity preference to a value from 50 to 200.
     */
    private int noiseSensitivity = -1;
    public boolean firstLaunchShowGuide;
    /**
     * -1 until the first sample arrives. That sample only seeds the value.
     */
    private int lastAudioLevel = -1;
    /**
     * Time the level first jumped up, or -1 when no loud burst is in progress.
     */
    private long noise_start_time = -1L;
    /**
     * Time of the last audio-triggered photo, or -1 before any. Used for the 5 second cool-down.
     */
    private long lastAudioTriggerTime = -1L;
    /** The accelerometer's readings turn the preview's level line. */
    private SensorEventListener accelListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            preview.onAccelerometerSensorChanged(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    private SensorEventListener magnetListener;

    /**
     * Example with sensitivity 100: levels 200 then 350 give diff 150 > 100, so loudness starts at
     * time t. Level 200 at t + 800 gives -150 < -100, so the burst lasted 800 ms, under 1500, and
     * counts. A burst of 1500 ms or more is dropped.
     */
    @Override
    public final void onAudioLevelChanged(int level) {
        if (this.lastAudioLevel == -1) {
            this.lastAudioLevel = level;
            return;
        }
        int diff = level - this.lastAudioLevel;
        new StringBuilder("noise_sensitivity: ").append(this.noiseSensitivity);
        int sensitivity = this.noiseSensitivity;
        // a short burst of loud noise counts as a trigger
        boolean loudNoise = false;
        if (diff > sensitivity) {
            new StringBuilder("got louder!: ").append(this.lastAudioLevel).append(" to ").append(level).append(" , diff: ").append(diff);
            noise_start_time = System.currentTimeMillis();
            new StringBuilder("    time: ").append(noise_start_time);
        } else if (diff < -this.noiseSensitivity && noise_start_time != -1L) {
            new StringBuilder("got quieter!: ").append(this.lastAudioLevel).append(" to ").append(level).append(" , diff: ").append(diff);
            long loudDuration = System.currentTimeMillis() - noise_start_time;
            new StringBuilder("stopped being loud - was loud since :").append(noise_start_time);
            if (loudDuration < 1500L) {
                loudNoise = true;
            }
            noise_start_time = -1L;
        } else {
            new StringBuilder("audio level: ").append(this.lastAudioLevel).append(" to ").append(level).append(" , diff: ").append(diff);
        }
        this.lastAudioLevel = level;
        if (loudNoise) {
            long currentTimeMillis = System.currentTimeMillis();
            boolean noiseControl = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("preference_audio_control", "none").equals("noise");
            // The cool-down check comes before the preference check, and the trigger time is
            // updated only when noise control is on and a photo is requested.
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
     * cameraInBackground set, or while the preview is already taking one.
     */
    private void takeAudioTriggeredPhoto() {
        if (!uiManager.menuOpen && !cameraInBackground && !preview.isTakingPhoto()) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    MainActivity.this.takePicture();
                }
            });
        }
    }

    /**
     * The first check that applies consumes the key. A busy CameraState swallows every key. Then
     * uiManager.handleKeyEvent gets its turn. For back, the order is: menu, gallery-start state,
     * beauty panel, pending settings back, studio editor, studio page 2, then the studio itself.
     * Anything left goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && CameraState.isActive()) {
            return true;
        }
        if (uiManager.handleKeyEvent(keyCode, event)) {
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
            // While CameraFlags.backBlocked is set, back is swallowed and backPending stays true
            // for a later press.
            if (backPending) {
                if (CameraFlags.backBlocked) {
                    return true;
                }
                backPending = false;
                CameraFlags.backHandled = false;
                onBackPressed();
                return true;
            }
            // With the studio editor open, back opens the feature for the selected index (4 and 5
            // start their own activities) and sets CameraFlags.editorRequested.
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && uiManager.isStudioShowing()
                    && CameraFlags.editorOpen) {
                UiManager ui = this.uiManager;
                if (ui.editorHome != null) {
                    HomeFragment home = ui.editorHome;
                    if (home.activity != null) {
                        if (home.selectedIndex == 4) {
                            BlurStartActivity.start(home.activity);
                        } else if (home.selectedIndex == 5) {
                            SplashStartActivity.start(home.activity);
                        } else {
                            home.openFeature(home.selectedIndex);
                        }
                    }
                }
                CameraFlags.editorRequested = true;
                return true;
            }
            // On studio page 2, back first hides a visible share panel. Only with the share panel hidden
            // does it step back to page 1.
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && uiManager.getCurrentPage() == 2) {
                ImageShowFragment panel = uiManager.editorPanel;
                if (panel.shareLayout != null && panel.shareLayout.getVisibility() == View.VISIBLE) {
                    final ImageShowFragment editorPanel = uiManager.editorPanel;
                    if (editorPanel.shareLayout != null && editorPanel.shareLayout.getVisibility() == View.VISIBLE) {
                        // slide the share panel down out of view
                        ObjectAnimator animator = ObjectAnimator.ofFloat(editorPanel.shareLayout, "translationY",
                                0.0f, editorPanel.shareLayout.getHeight());
                        animator.setDuration(400L);
                        animator.start();
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                editorPanel.shareLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                    return true;
                }
                uiManager.setCurrentPage(1);
                return true;
            }
            // Any other studio page returns to page 0.
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && uiManager.isStudioShowing()) {
                uiManager.setCurrentPage(0);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the held flag for the released volume key. All keys still go on to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraUi ui = this.uiManager;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            ui.volumeUpHeld = false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            ui.volumeDownHeld = false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Each zoom call moves the zoom seek bar by one step. setExposure moves the exposure bar by
     * the given step.
     */
    public final void zoomOut() {
        uiManager.adjustSeekBar(R.id.zoom_seekbar, -1);
    }

    public final void zoomIn() {
        uiManager.adjustSeekBar(R.id.zoom_seekbar, 1);
    }

    public final void setExposure(int step) {
        uiManager.adjustSeekBar(R.id.exposure_seekbar, step);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * super.onResume runs first. Camera start, sensors, orientation, voice recognition, the
     * location check and sounds are posted to the decor view and run later on the UI thread.
     * layoutUi, the gallery icon task and uiManager.refresh run now.
     */
    @Override
    public void onResume() {
        long time = System.currentTimeMillis();
        super.onResume();
        getWindow().getDecorView().getRootView().setBackgroundColor(Color.BLACK);

        // Sent on every resume, before the camera work is posted.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_editor_item_activity"));
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Any exception here is logged. The steps after the failing one, such as the
                // sensor listeners, orientation listener or sounds, are then skipped.
                try {
                    if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                        preview.onResume();
                    } else {
                        // Once the camera is ready, the preview resumes again only when
                        // launchMode is 1.
                        if (!cameraReady || launchMode == 1) {
                            preview.onResume();
                        }
                    }
                    // Both listeners use SENSOR_DELAY_NORMAL. onPause unregisters them in its own
                    // posted runnable.
                    sensorManager.registerListener(accelListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                    sensorManager.registerListener(magnetListener, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
                    orientationListener.enable();
                    updateVoiceRecognition();
                    checkLocationPermission();
                    // onPause releases the pool, so each resume builds a new one and loads both
                    // beeps again.
                    createSoundPool(MainActivity.this);
                    loadSound(MainActivity.this, R.raw.beep);
                    loadSound(MainActivity.this, R.raw.beep_hi);
                } catch (Exception e2) {
                    Log.e("MainActivity", "onResume: camera start-up failed", e2);
                }
            }
        });
        new StringBuilder("onResume: time  preview.onResume: ").append(System.currentTimeMillis() - time);
        uiManager.layoutUi();
        new StringBuilder("onResume: time after mainUI.layoutUI : ").append(System.currentTimeMillis() - time);
        // Starts an AsyncTask and returns at once. The thumbnail is set later in onPostExecute.
        updateGalleryIcon();
        new StringBuilder("onResume: total time to resume: ").append(System.currentTimeMillis() - time);
        if (uiManager != null) {
            uiManager.refresh();
        }
        postRefresh();
    }

    /**
     * super runs first. Nothing happens on focus loss or while cameraInBackground is set.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs only when focus is gained, and never with cameraInBackground set.
        if (!cameraInBackground && hasFocus) {
            boolean showDialog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_permission_dialog", true);
            // the permission dialog is currently disabled
            showDialog = false;
            if (showDialog) {
                if (hasWindowFocus()) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    TextView cancelButton;
                    View dialogView;
                    // Screens taller than 1.9 use the tall permission layout.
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

                    // Looks up the platform title divider by name and makes it transparent if this
                    // dialog has one.
                    int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }

                    // Accepting stores show_permission_dialog as false, so the dialog is not
                    // offered again, then dismisses it. A dismiss that throws is ignored.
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

                    // Scales the button to 0.95 while pressed and back on release or cancel.
                    // Returning false lets the click listener still fire.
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

                    // Each row toggles its detail. Opening it turns the arrow icon 90 degrees and
                    // hides the divider, and closing reverses both.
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

                    // -1 is MATCH_PARENT, so the window fills the screen, centred vertically. The
                    // dialog cannot be cancelled by back or an outside tap.
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = -1;
                    params.height = -1;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(params);
                }
                // The flag is cleared even when the window had no focus and no dialog was built.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("show_permission_dialog", false).apply();
            } else if (!hasCameraPermission()) {
            }
            refreshImmersiveMode();

            // apply a sticker set or filter that was chosen outside the camera screen
            boolean applyToCamera;

            // Each *_apply_to_camera flag is one-shot. The first true flag in this chain is
            // applied and cleared, so at most one sticker set or filter is applied per focus gain.
            // Any later flags wait for the next gain.
            applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("emoji_apply_to_camera", false);
            if (applyToCamera) {
                // Sticker sets are read from Scamera/Sticker/<set> under the app's files
                // directory. The type index passed next is the set's place in the sticker type
                // list (CameraUi.stickerTypes).
                showSticker(getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "emojis");
                uiManager.selectStickerType(3);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("emoji_apply_to_camera", false).apply();
            } else {
                applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("face_apply_to_camera", false);
                if (applyToCamera) {
                    showSticker(getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "face");
                    uiManager.selectStickerType(4);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("face_apply_to_camera", false).apply();
                } else {
                    applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("glass_apply_to_camera", false);
                    if (applyToCamera) {
                        showSticker(getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "glass");
                        uiManager.selectStickerType(5);
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("glass_apply_to_camera", false).apply();
                    } else {
                        applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("love_apply_to_camera", false);
                        if (applyToCamera) {
                            showSticker(getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "heart");
                            uiManager.selectStickerType(6);
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("love_apply_to_camera", false).apply();
                        } else {
                            applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("flicker_apply_to_camera", false);
                            if (applyToCamera) {
                                showSticker(getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "shines");
                                uiManager.selectStickerType(7);
                                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("flicker_apply_to_camera", false).apply();
                            } else {
                                applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("star_apply_to_camera", false);
                                if (applyToCamera) {
                                    showSticker(getFilesDir().getAbsolutePath() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "stars");
                                    uiManager.selectStickerType(8);
                                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("star_apply_to_camera", false).apply();
                                } else {
                                    applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("retro_apply_to_camera", false);
                                    if (applyToCamera) {
                                        // The filter list is prepared and shown first, so
                                        // selectFilter can find the named filter in the adapter.
                                        setupFilterUi();
                                        selectFilter(this, "outside_r");
                                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("retro_apply_to_camera", false).apply();
                                    } else {
                                        applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("classic_apply_to_camera", false);
                                        if (applyToCamera) {
                                            setupFilterUi();
                                            selectFilter(this, "blackwhite");
                                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("classic_apply_to_camera", false).apply();
                                        } else {
                                            applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("festive_apply_to_camera", false);
                                            if (applyToCamera) {
                                                setupFilterUi();
                                                selectFilter(this, "life");
                                                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("festive_apply_to_camera", false).apply();
                                            } else {
                                                applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("mellow_apply_to_camera", false);
                                                if (applyToCamera) {
                                                    setupFilterUi();
                                                    selectFilter(this, "portrait_m");
                                                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("mellow_apply_to_camera", false).apply();
                                                } else {
                                                    applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("blonde_apply_to_camera", false);
                                                    if (applyToCamera) {
                                                        setupFilterUi();
                                                        selectFilter(this, "portrait_b");
                                                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("blonde_apply_to_camera", false).apply();
                                                    } else {
                                                        applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("vibrant_apply_to_camera", false);
                                                        if (applyToCamera) {
                                                            setupFilterUi();
                                                            selectFilter(this, "outside_v");
                                                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("vibrant_apply_to_camera", false).apply();
                                                        } else {
                                                            applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("seaside_apply_to_camera", false);
                                                            if (applyToCamera) {
                                                                setupFilterUi();
                                                                selectFilter(this, "seaside_a");
                                                                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("seaside_apply_to_camera", false).apply();
                                                            } else {
                                                                applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("foodie_apply_to_camera", false);
                                                                if (applyToCamera) {
                                                                    setupFilterUi();
                                                                    selectFilter(this, "foodie_a");
                                                                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("foodie_apply_to_camera", false).apply();
                                                                } else {
                                                                    applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("chromatic_apply_to_camera", false);
                                                                    if (applyToCamera) {
                                                                        setupFilterUi();
                                                                        selectFilter(this, "stilllife_c");
                                                                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("chromatic_apply_to_camera", false).apply();
                                                                    } else {
                                                                        applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("minimumism_apply_to_camera", false);
                                                                        if (applyToCamera) {
                                                                            setupFilterUi();
                                                                            selectFilter(this, "architecture_m");
                                                                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("minimumism_apply_to_camera", false).apply();
                                                                        } else {
                                                                            applyToCamera = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("season_apply_to_camera", false);
                                                                            if (applyToCamera) {
                                                                                setupFilterUi();
                                                                                selectFilter(this, "season");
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
     * Opens the sticker type list and loads the sticker set from the given folder. The sticker
     * view is looked up and shown only on first use.
     */
    private void showSticker(String path) {
        if (stickerView == null) {
            stickerView = (StickerView) findViewById(R.id.sticker_view);
            stickerView.setVisibility(View.VISIBLE);
        }
        // uiManager.hidePanels runs before showPanel, which then shows only the sticker type list.
        uiManager.hidePanels();
        showPanel(R.id.rv_sticker_type);
        stickerPanelShown = true;
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            if (findViewById(R.id.camera2_bottom_bar).isShown()) {
                findViewById(R.id.camera2_bottom_bar).setVisibility(View.GONE);
            }
            uiManager.setBottomVisibility(View.GONE);
            if (uiManager != null) {
                uiManager.showStickerPanel();
                uiManager.loadStickers(path);
            }
            findViewById(R.id.bottom_bar).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Serves as the gallery-shown flag. scheduleGalleryHide sets it, cancelGalleryHide clears it,
     * and isGalleryShown returns it.
     */
    private boolean filterLocked;

    public static float screenWidthRatio;

    public boolean filterButtonsShown;

    /**
     * Set by setupFilterUi. clickedFilter sets filterPanelReady instead.
     */
    private boolean filterPanelShown;

    public boolean isGridVisible;

    SoundPool soundPool;

    /**
     * Last filter type chosen. The filter listeners compare the next tap with it to spot a repeat.
     */
    public MagicFilterType currentFilter;

    /**
     * Opens the filter list without a click, for filters applied on focus gain. Its listener
     * matches clickedFilter's. The differences are that it starts with clearFilterState instead of
     * resetLayout and sets filterPanelShown instead of filterPanelReady.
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

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        uiManager.setFilterListener(new FilterAdapter.FilterListener() {
            @Override
            public final void onFilterClick(MagicFilterType type, int position) {
                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    // tapping the selected filter again falls back to the second entry of the list
                    if (currentFilter != null && currentFilter == type) {
                        // Needs at least two entries in filterTypes. A repeat tap switches to the
                        // second one.
                        type = uiManager.filterTypes[1];

                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().
                                putBoolean("take_filter_photo_to_prime", false).apply();
                    }

                    currentFilter = type;
                }

                SharedPreferences.Editor editor = prefs.edit();

                View view = preview.getPreviewView();

                if (view instanceof FilterPreview) {
                    ((FilterPreview) view).setFilter(type);
                }

                // The display name is stored in preference_filter. "Original" is the name the rest
                // of the class treats as no filter.
                String filterName = getResources().getString(FilterHelper.getNameRes(type));

                editor.putString("preference_filter", filterName);

                if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                    editor.putString("preference_beauty", "0");

                // Any real filter puts the photo mode back to std and hides the HDR badge.
                if (!filterName.equals("Original")) {
                    resetPhotoMode();

                    if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                        uiManager.setFilterActive(true);
                }
                else if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                    uiManager.setFilterActive(false);

                showTipMessage(filterName, 25);

                if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    leftItemKeys.set(0, "beauty");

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
                openFilterShop(MainActivity.this);
            }

            @Override
            public final void onLutFilterClick(MagicFilterType filterType, String path, int position) {
                // LUT clicks use the same toggle rule as onFilterClick (a pack's LUTs share one
                // type, so the same file too) but leave the take_filter_photo_to_prime flag alone.
                if (currentFilter != null && currentFilter == filterType && path.equals(prefs.getString("preference_lut_filter_local_path", "")))
                    filterType = uiManager.filterTypes[1];

                currentFilter = filterType;

                SharedPreferences.Editor editor = prefs.edit();

                // The path is applied at once. The filter name is applied with the second apply
                // below.
                editor.putString("preference_lut_filter_local_path", path).apply();

                View view = preview.getPreviewView();

                if (view instanceof FilterPreview) {
                    ((FilterPreview) view).setFilter(filterType);
                }

                String filterName = getResources().getString(FilterHelper.getNameRes(filterType));

                editor.putString("preference_filter", filterName);

                findViewById(R.id.filter);

                if (!filterName.equals("Original")) {
                    resetPhotoMode();

                    uiManager.setFilterActive(true);
                }
                else {
                    uiManager.setFilterActive(false);
                }

                showTipMessage(filterName, 25);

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

            if (stickerView.isShown()) stickerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * releaseSharedResources flushes the logger before super.onPause. All other teardown is
     * posted, so the camera is released only once the queue reaches it, after onPause has
     * returned.
     */
    @Override
    public void onPause()
    {
        final long startTime = System.currentTimeMillis();

        releaseSharedResources();
        super.onPause();

        getWindow().getDecorView().post(new Runnable() {
            @Override
            public final void run() {
                // Any exception is logged and skips every remaining step. Sensors and audio are
                // released before the session, sounds and camera.
                try {
                    CameraUi ui = uiManager;
                    sensorManager.unregisterListener(accelListener);
                    sensorManager.unregisterListener(magnetListener);
                    orientationListener.disable();
                    MainActivity.this.stopVoiceListening();
                    destroySpeechRecognizer();
                    appInterface.sessionController.close();

                    // The motion sensor is unregistered only while listening, and its last event
                    // time is reset to 0.
                    MotionSensorListener ms = appInterface.motionSensor;

                    if (ms.isListening) {
                        ms.isListening = false;
                        ms.lastEventTime = 0L;
                        ms.sensorManager.unregisterListener(ms);
                    }

                    releaseSoundPool(MainActivity.this);
                    appInterface.releaseCamera();

                    // When cameraReady is true, neither ResourceReleaser.release nor stopPreview
                    // runs here.
                    if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                        preview.stopPreview();
                    else if (!cameraReady) {
                        ResourceReleaser.release();
                        preview.stopPreview();
                    }
                    new StringBuilder("onPause: total time to pause: ").append(System.currentTimeMillis() - startTime);
                    // A pending gallery hide is cancelled, then the LED and torch buttons are
                    // reset. resetTorch also reapplies the stored flash value.
                    if (isGalleryShown()) cancelGalleryHide();
                    resetLed();
                    resetTorch();
                } catch (Exception e) {
                    Log.e("MainActivity", "onPause: teardown failed", e);
                }
                return;
            }
        });
    }

    /**
     * The preview is told before super.onConfigurationChanged runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        preview.onConfigurationChanged();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only flushes the application interface's logger. onPause calls it before super.onPause.
     */
    private void releaseSharedResources()
    {
        appInterface.logger.flush();
    }

    /**
     * Toggles the non-pro exposure lock preference. apply updates the in-memory values at once, so
     * the reads just after it already see the new value. Locking hides the exposure seek bar, and
     * unlocking shows it.
     */
    public void clickedLockExp(View view)
    {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putBoolean("preference_camera2_not_pro_mode_explock", !defaultSharedPreferences.getBoolean("preference_camera2_not_pro_mode_explock", false));

        editor.apply();
        // The preview gets the new lock state before the tip and UI are updated.
        preview.setExposureLock(defaultSharedPreferences.getBoolean("preference_camera2_not_pro_mode_explock", false));
        View exposure_seekbar = findViewById(R.id.exposure_seekbar);

        if (defaultSharedPreferences.getBoolean("preference_camera2_not_pro_mode_explock", false)) {
            showTipMessage("Exp Lock", 25);
            uiManager.setExposureLock(true);

            if (exposure_seekbar.isShown())exposure_seekbar.setVisibility(View.INVISIBLE);
        }
        else {
            showTipMessage("Exp Unlock", 25);
            uiManager.setExposureLock(false);

            if (!exposure_seekbar.isShown()) exposure_seekbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the HDR badge and then cycles the photo mode. If the new mode is hdr, cyclePhotoMode
     * shows the badge again.
     */
    public void clickedHdr(View view)
    {
        findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.INVISIBLE);

        cyclePhotoMode();

        uiManager.updateVideoModeButtons();
    }

    public void clickedMore(View view)
    {
        // The dialog is built once and reused. If building fails, moreDialog stays null and the
        // click does nothing.
        if (moreDialog == null) try {
            moreDialog = uiManager.createMoreDialog(leftItemKeys);
        } catch (Exception ignored) {

        }

        if (moreDialog != null) {

            if (moreDialog != null) {
                Window window = moreDialog.getWindow();

                // Transparent background, no dimming, placed at the top centre.
                window.setBackgroundDrawable(new ColorDrawable(0));

                WindowManager.LayoutParams wlp = window.getAttributes();

                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                // 60 dp converted to pixels for the current density. At 3.0 that is 180 px below
                // the top.
                wlp.y = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0f, this.getResources()
                        .getDisplayMetrics());
                window.setAttributes(wlp);
            }

            // The pro-mode and HDR badges hidden below are shown again on dismiss, each only if
            // its preference still asks for it. The listener is set again on every show.
            moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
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

            // The badges are hidden only while the dialog is showing.
            if (findViewById(R.id.rl_camera2_pro_mode).isShown())
                findViewById(R.id.rl_camera2_pro_mode).setVisibility(View.GONE);

            if (findViewById(R.id.rl_camera2_hdr_mode).isShown())
                findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.GONE);

            moreDialog.show();
        }
    }

    /**
     * Turns pro mode off: its views are hidden, hide_mode slides away, the bottom bar returns
     * unless the preview is busy, and scene, ISO and white balance go back to auto.
     */
    public void clickedTvPro(View view)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.edit().putBoolean("preference_show_camera2_pro_mode", false).apply();

        findViewById(R.id.rl_camera2_pro_mode).setVisibility(View.INVISIBLE);

        findViewById(R.id.rv_camera2_pro).setVisibility(View.INVISIBLE);

        // The slide ends by posting message 2, which closes the popups.
        animateTranslationX(findViewById(R.id.hide_mode));

        View bottomBar = findViewById(R.id.camera2_bottom_bar);

        // The bottom bar stays hidden while preview.isBusy is true.
        if ((!bottomBar.isShown()) && !preview.isBusy) {
            bottomBar.setVisibility(View.VISIBLE);
        }

        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
            uiManager.updateVideoModeButtons();

        UiManager ui = uiManager;
        if (ui.proModeAdapter != null) {
            // The pro-mode list's selection goes back to "0".
            ui.proModeAdapter.selectedValue = "0";
        }

        String scene_mode = sharedPreferences.getString("preference_scene_mode", "auto");
        String iso = sharedPreferences.getString("preference_iso", "auto");
        String whiteBalance = sharedPreferences.getString("preference_white_balance", "auto");

        // Scene, ISO and white balance are each reset to "auto" only when the camera reports a
        // non-empty list for that setting. leftItemKeys indices 2, 7 and 8 get their plain labels
        // back, so leftItemKeys needs at least nine entries.
        if (!"auto".equals(scene_mode) && (preview.sceneModes != null) && preview.sceneModes.size() != 0) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("preference_scene_mode", "auto");

            editor.apply();
            uiManager.refreshSceneAdapter();

            leftItemKeys.set(2, "scene");

            TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
        }

        if (!"auto".equals(iso) && (preview.isoModes != null) && preview.isoModes.size() != 0) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("preference_iso", "auto");

            editor.apply();
            uiManager.refreshIsoAdapter();

            leftItemKeys.set(7, "iso");

            TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
        }

        if (!"auto".equals(whiteBalance) && (preview.whiteBalanceModes != null) && preview.whiteBalanceModes.size() != 0) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("preference_white_balance", "auto");

            editor.apply();
            uiManager.refreshWhiteBalanceAdapter();

            leftItemKeys.set(8, "white_balance");

            TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
        }

        // Runs when any of the three was not auto, even if its mode list was empty and it was not
        // reset above.
        if (!"auto".equals(scene_mode) || !"auto".equals(iso) || (!"auto".equals(whiteBalance))) {
            resetControls();
        }
    }

    /**
     * Toggles the beauty list. An open panel, tracked by beautyPanelOpen, is closed with
     * resetBeautyPanel. Otherwise the list slides in from the right and both beauty flags are set.
     */
    public void clickedBeauty(View view)
    {
        UiManager ui = uiManager;

        // The beauty list is built on the first click only.
        if (ui.beautyAdapter == null) ui.setupBeautyList();

        View ll_stickers = findViewById(R.id.ll_stickers);
        if (ll_stickers.isShown()) ll_stickers.setVisibility(View.INVISIBLE);

        if (findViewById(R.id.camera2_bottom_bar).isShown())
            findViewById(R.id.camera2_bottom_bar).setVisibility(View.GONE);

        if (beautyPanelOpen) {
            resetBeautyPanel();
            return;
        }

        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {}

        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(this).edit();

        SurfaceView surfaceView = (SurfaceView) preview.getPreviewView();
        UiManager beautyUi = uiManager;
        // A new callback is built on every click but is attached only while the adapter has no
        // listener, so the first one stays in use.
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

            if (findViewById(R.id.exposure_seekbar).isShown()) {
                findViewById(R.id.exposure_seekbar).setVisibility(View.GONE);

                CameraFlags.exposureSeekbarShown = false;
            }
            if (findViewById(R.id.ib_exp_lock).isShown()) {
                findViewById(R.id.ib_exp_lock).setVisibility(View.GONE);

                CameraFlags.exposureLockShown = false;
            }

            CameraFlags.manualFocusShown = false;

            // setListener(null) removes the listener resetBeautyPanel left. A ViewPropertyAnimator
            // keeps its listener for later animations, so without this the end of the open slide
            // would also run the bottom-bar check.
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

    /**
     * Disables the capture button when uiManager allows capture, then takes the picture. Any
     * exception shows the failed_to_take_picture toast, and a failure while showing that toast is
     * ignored.
     */
    @SuppressWarnings({"UnusedParameters"})
    public void clickedTakePhoto(View view) {
        try {
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                // The button is disabled before takePicture. This method does not enable it again.
                if (uiManager.isCaptureAllowed())
                    uiManager.setCaptureEnabled(false);
            }

            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);

            takePicture();

        } catch (Exception e) {
            try {
                ToastUtils.makeText(this, getResources().getString(R.string.failed_to_take_picture), 0).show();
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Pause and resume need API 24. Time spent paused is left out of the recorded time: each pause
     * adds the time since the last start or resume to videoAccumulatedTime.
     */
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
                // Resume restarts videoStartTime, so the paused gap is not counted.
                if (recordingPreview.isVideoPaused) {
                    recordingPreview.videoRecorder.resume();
                    recordingPreview.isVideoPaused = false;
                    recordingPreview.videoStartTime = System.currentTimeMillis();
                    if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                        recordingPreview.onVideoPauseChanged();
                    }
                }
                else {
                    // Example: recording starts at 10,000 ms and pauses at 14,500, adding 4,500.
                    // It resumes at 20,000 and pauses at 23,000, adding 3,000, for 7,500 ms in
                    // all.
                    recordingPreview.videoRecorder.pause();
                    recordingPreview.isVideoPaused = true;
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
            uiManager.updatePauseDescription();
        }
    }

    /**
     * The hide_mode bar's own button returns to the main controls.
     */
    @SuppressWarnings({"UnusedParameters"})
    public void clickedHideMode(View view)
    {
        showMainControls();
    }

    public static float scaleFactor;

    // region Core State Variables
    // ============================================================================
    // Preview & Camera
    public AudioNoiseController audioNoiseController;
    public CameraSettings cameraSettings;
    private OrientationHandler orientationHandler;

    // Camera state
    public boolean cameraStarted = false;
    /**
     * When true, clickedSwitchCamera runs the split slide animation, grabs the last frame on the
     * GL thread and switches camera on a worker thread.
     */
    private boolean isDualPreview = false;

    // UI Manager

    // endregion

    // region UI State Variables
    // ============================================================================
    // View visibility
    private boolean filterPanelReady = false;
    /**
     * Set by takePicture and cleared when the gallery thumbnail is set or reset.
     * clickedSwitchCamera returns at once while it is set, and showGalleryAnimated runs only while
     * it is set.
     */
    public boolean galleryPending = false;

    // Mode/Filter
    public volatile String currentFilterName = null;

    /**
     * Volatile because the GL thread reads it in clickedSwitchCamera while other threads may
     * replace it.
     * It is also set on the UI thread as the gallery thumbnail, and may be read elsewhere.
     */
    public volatile Bitmap previewBitmap = null;

    // Overlays
    ImageView overlayImageView = null;

    // endregion

    private boolean voiceListening = false;

    // region Audio/Noise Control
    // ============================================================================
    private SpeechRecognizer speechRecognizer;

    // Sound effects
    // endregion

    // region TTS (Text-to-Speech)
    // ============================================================================
    // endregion

    public void clickedFilter(View view) {
        // Each click installs a new filter listener in place of the old one, refreshes the adapter
        // and shows the filter list. The LUT listener stores the pack path before the filter.
        uiManager.resetLayout();

        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            View bottomBar = findViewById(R.id.camera2_bottom_bar);
            if (bottomBar.isShown())
                bottomBar.setVisibility(View.GONE);

            View tvCompare = findViewById(R.id.tv_camera2_filter_comparison);
            if (!tvCompare.isShown())
                tvCompare.setVisibility(View.VISIBLE);

            uiManager.setBottomVisibility(View.GONE);

            View bottomBar2 = findViewById(R.id.bottom_bar);
            if (bottomBar2.isShown())
                bottomBar2.setVisibility(View.GONE);
        }

        // The listener closes over these preferences and reuses them on every tap.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Setup filter click listener
        uiManager.setFilterListener(new FilterAdapter.FilterListener() {
            @Override
            public void onFilterClick(MagicFilterType type, int position) {
                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    // Tapping the filter that is already selected switches to filterTypes[1],
                    // so that array needs at least two entries. It also clears the prime-photo
                    // flag.
                    if (currentFilter != null && currentFilter == type) {
                        // Reset to default if clicking same filter
                        type = uiManager.filterTypes[1];
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        sharedPrefs.edit().putBoolean("take_filter_photo_to_prime", false).apply();
                    }
                    currentFilter = type;
                }

                SharedPreferences.Editor editor = sharedPreferences.edit();

                View view = preview.getPreviewView();
                // Only a FilterPreview can render the filter. Other preview views just get the
                // preference saved.
                if (view instanceof FilterPreview) {
                    final FilterPreview cameraSurface = (FilterPreview) view;
                    cameraSurface.setFilter(type);
                }

                // The resource name of the filter type becomes the stored preference_filter value.
                String selectedName = getResources().getString(FilterHelper.getNameRes(type));
                editor.putString("preference_filter", selectedName);

                if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    editor.putString("preference_beauty", "0");
                }

                // A real filter resets any non-standard photo mode, so a filter and HDR never run
                // together.
                if (!selectedName.equals("Original")) {
                    resetPhotoMode();
                    if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                        uiManager.setFilterActive(true);
                } else {
                    if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                        uiManager.setFilterActive(false);
                }

                showTipMessage(selectedName, 25);

                if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    leftItemKeys.set(0, "beauty");
                    UiManager manager = uiManager;
                }

                editor.apply();

                if (!selectedName.equals("Original")) {
                    uiManager.scrollFilterToNeighbor(position);
                }

                uiManager.refreshFilterAdapter();

                EventTracker.trackEvent(com.ss.camera.MainActivity.this, "filter_select_para", selectedName);
            }

            @Override
            public void onPrimeClick() {
                openFilterShop(MainActivity.this);
            }

            @Override
            public void onLutFilterClick(MagicFilterType type, String localPath, int position) {
                // Same rule as onFilterClick: a repeat tap (same type and, as a pack's LUTs share
                // one type, same file) falls back to filterTypes[1], but here the prime flag is
                // left alone.
                if (currentFilter != null && currentFilter == type && localPath.equals(sharedPreferences.getString("preference_lut_filter_local_path", ""))) {
                    // Reset to default if clicking same filter
                    type = uiManager.filterTypes[1];
                }
                currentFilter = type;

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("preference_lut_filter_local_path", localPath).apply();

                View view = preview.getPreviewView();
                if (view instanceof FilterPreview) {
                    final FilterPreview cameraSurface = (FilterPreview) view;
                    cameraSurface.setFilter(type);
                }

                String selectedName = getResources().getString(FilterHelper.getNameRes(type));
                editor.putString("preference_filter", selectedName);

                findViewById(R.id.filter);
                if (!selectedName.equals("Original")) {
                    resetPhotoMode();
                    uiManager.setFilterActive(true);
                } else {
                    uiManager.setFilterActive(false);
                }

                showTipMessage(selectedName, 25);
                editor.apply();

                if (!selectedName.equals("Original")) {
                    uiManager.scrollFilterToNeighbor(position);
                }

                uiManager.refreshFilterAdapter();
                EventTracker.trackEvent(com.ss.camera.MainActivity.this,
                        "filter_select_para", selectedName);
            }
        });

        // Refresh and show panel
        uiManager.refreshFilterAdapter();
        // showPanel moves the shutter and gallery next to the comparison view.
        showPanel(R.id.rv_filter);
        filterPanelReady = true;

        // Hide the sticker list while the filter panel is shown
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            View llStickers = findViewById(R.id.ll_stickers);
            if (llStickers.isShown()) {
                llStickers.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Toggles the current audio control. Voice starts or stops the recognizer, and noise creates
     * or releases the noise controller.
     */
    public void clickedAudioControl(View view) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String mode = sharedPreferences.getString("preference_audio_control", "none");

        // Voice counts only when a recognizer exists. Noise is always allowed. Any other mode logs
        // and returns.
        boolean hasAudioControl = false;
        if (mode.equals("voice"))
            hasAudioControl = speechRecognizer != null;
        else if (mode.equals("noise"))
            hasAudioControl = true;
        if (!hasAudioControl) {
            Log.e("MainActivity", "clickedAudioControl, but hasAudioControl returns false!");
            return;
        }

        // The mode is read again, with the same default, for the toggle below.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String audioControl = prefs.getString("preference_audio_control", "none");
        // Here voiceListening tracks whether the recognizer is listening, so each tap toggles
        // between start and stop.
        if (audioControl.equals("voice") && speechRecognizer != null) {
            if (voiceListening) {
                speechRecognizer.stopListening();
                voiceListening = false;
            } else {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
                speechRecognizer.startListening(intent);
                voiceListening = true;
            }
        } else if (audioControl.equals("noise")) {
            // Noise mode toggles on whether a controller exists. clearCameraCallback passes false
            // to release, while stopVoiceListening passes true.
            if (audioNoiseController != null) {
                clearCameraCallback(false);
            } else {
                initAudioNoiseControl();
            }
        }
    }

    /**
     * Example with two cameras: 0 gives 1 and 1 gives 0. With one camera the current id comes
     * back, so the switch keeps the same camera.
     */
    public final int nextCameraIndex() {
        int currentCamera = preview.getCameraId();
        if (preview.hasMultipleCameras()) {
            int n = preview.cameraControllerManager.getNumberOfCameras();
            return (currentCamera + 1) % n;
        }
        return currentCamera;
    }

    /**
     * Shows a frozen frame and a split animation in dual-preview mode, sets beauty and the light
     * buttons for the change, and switches to the next camera by index.
     */
    public void clickedSwitchCamera(View view) {
        if (overlayImageView == null) {
            overlayImageView = new ImageView(this);
            ((ViewGroup) findViewById(R.id.preview)).addView(overlayImageView);
        }
        // The early return comes before the button is disabled, so the button stays usable while a
        // gallery update is pending.
        if (galleryPending) {
            return;
        }
        final View switchCameraButton = findViewById(R.id.switch_camera);
        // Disabled to stop repeated taps. The single-preview path enables it again after the
        // switch.
        switchCameraButton.setEnabled(false);

        if (isDualPreview) {

            if (overlayImageView == null) {
                overlayImageView = new ImageView(this);
                ((ViewGroup) findViewById(R.id.preview)).addView(overlayImageView);
            }

            // The last frame is read on the GL thread and then handed to the UI thread to fill the
            // overlay.
            final GLCameraView cameraSurface = (GLCameraView) preview.getPreviewView();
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
            // Half the screen height. 1920 shifted right by one is 960.
            int screenY = LayoutUtils.getScreenSize(com.ss.camera.MainActivity.this)[1] >> 1;
            TranslateAnimation animation1 = new TranslateAnimation(0, 0, 0, screenY);
            TranslateAnimation animation2 = new TranslateAnimation(0, 0, 0, -screenY);
            animation1.setDuration(500);
            animation2.setDuration(500);

            // The up and down halves each slide 500 ms out and 500 ms back. Both back slides share
            // this listener, which sets CameraState.recording.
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
        // CameraState.stop runs only in the single-preview path.
        CameraState.start();
        final View flashButton = findViewById(R.id.flash);
        final View ledButton = findViewById(R.id.led);
        final View torchButton = findViewById(R.id.torch);
        // Nothing below happens with a single camera apart from the animation and
        // CameraState.start above.
        if (preview.hasMultipleCameras()) {
            final SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this);
            String photo_mode_str = sharedPreferences.getString(
                    "preference_photo_mode", "preference_photo_mode_std");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Leaving camera 0 turns beauty level 3 on in the preview, the preference and slot 0
            // of leftItemKeys, and shows the LED button in place of flash and torch.
            if (preview.getCameraId() == 0) {
                resetPhotoMode();
                // Assumes the preview view is a FilterPreview. Any other view type throws
                // ClassCastException on the cast below.
                SurfaceView surfaceView = (SurfaceView) preview.getPreviewView();
                leftItemKeys.set(0, "beauty_selected");

                TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
                ((FilterPreview) surfaceView).setBeauty("3");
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

                // When leaving any other camera, the torch shows if the current camera is front
                // facing and the flash button otherwise.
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
            // In dual-preview mode the switch runs on a new thread and the button is not enabled
            // again here.
            if (isDualPreview) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int nextCameraIndex = nextCameraIndex();
                        preview.switchToCamera(nextCameraIndex);
                    }
                }).start();
            } else {
                int nextCameraIndex = nextCameraIndex();
                preview.switchToCamera(nextCameraIndex);
                // When CameraState is paused, the UI state and filter panel are refreshed after
                // the switch.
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

    /**
     * Toggles video mode and rearranges the buttons. Entering video resets eleven capture
     * preferences to their defaults. Both directions set the ratio to full screen, rebuild all
     * nine leftItemKeys, and store a size for the current camera.
     */
    public void clickedSwitchVideo(View view) {
        ImageButton switchVideoButton = (ImageButton) findViewById(R.id.switch_video);
        ImageButton stickerButton = (ImageButton) findViewById(R.id.sticker);
        ImageButton ledButton = (ImageButton) findViewById(R.id.led);
        ImageButton flashButton = (ImageButton) findViewById(R.id.flash);
        ImageButton torchButton = (ImageButton) findViewById(R.id.torch);
        ImageButton ratioButton = (ImageButton) findViewById(R.id.ratio);
        switchVideoButton.setEnabled(false);
        // The button is disabled only while setVideoMode runs on this thread.
        preview.setVideoMode(!preview.isVideo);
        switchVideoButton.setEnabled(true);
        RelativeLayout rl_function = findViewById(R.id.rl_function);
        uiManager.clearSelection();
        // Read after the toggle, so true means the preview is now in video mode.
        boolean is_free_memory_sample = preview.isVideo;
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
                        stickerView.bank.clear(); stickerView.invalidate();
                    }
                }
                switchVideoButton.setImageResource(R.drawable.switch_picture);
            } else {
                switchVideoButton.setImageResource(R.drawable.switch_picture);
            }
            // Video mode hides stickers, the function row, flash and ratio. Camera 0 gets the
            // torch and other cameras the LED.
            stickerButton.setVisibility(View.INVISIBLE);
            rl_function.setVisibility(View.INVISIBLE);

            flashButton.setVisibility(View.INVISIBLE);
            ratioButton.setVisibility(View.INVISIBLE);
            if (preview.getCameraId() == 0) {
                torchButton.setVisibility(View.VISIBLE);
                ledButton.setVisibility(View.INVISIBLE);
            } else {
                torchButton.setVisibility(View.INVISIBLE);
                ledButton.setVisibility(View.VISIBLE);
            }
        } else {

            // Returning to photo mode shows the plain bottom bar unless pro mode is on.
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
        // The flash reset uses appInterface.cameraId for its key, while the size keys below use
        // preview.getCameraId().
        if (preview.isVideo) {
            editor.putString("preference_beauty", "0");
            editor.putString(CameraPrefs.getFlashPreferenceKey(appInterface.cameraId), "flash_off");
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
        // Read back after apply, which updates the in-memory values at once, so all nine keys
        // reflect the resets above.
        String beauty_mode_str = sharedPreferences.getString("preference_beauty", "0");
        String grid_mode_str = sharedPreferences.getString("preference_grid", "preference_grid_none");
        // 16 is the length of "preference_grid_" and 22 the length of "preference_photo_mode_".
        grid_mode_str = grid_mode_str.substring(16, grid_mode_str.length());
        String photo_mode_str = sharedPreferences.getString("preference_photo_mode", "preference_photo_mode_std");
        photo_mode_str = photo_mode_str.substring(22, photo_mode_str.length());
        String timer_str = sharedPreferences.getString("preference_timer", "0");
        String touch_capture_str = sharedPreferences.getString("preference_touch_capture", "none");
        touch_capture_str = "touch_" + touch_capture_str;
        String burst_mode_str = sharedPreferences.getString("preference_burst_mode", "1");
        burst_mode_str = burst_mode_str + "x";
        String auto_str = sharedPreferences.getString("preference_scene_mode", "auto");
        String beauty_str = beauty_mode_str.equals("0") ? "beauty" : "beauty_selected";
        String scene_str = auto_str.equals("auto") ? "scene" : "scene_selected";
        String iso_str = sharedPreferences.getString("preference_iso", "auto");
        iso_str = iso_str.equals("auto") ? "iso" : "iso_selected";
        String white_balance_str = sharedPreferences.getString("preference_white_balance", "auto");
        white_balance_str = white_balance_str.equals("auto") ? "white_balance" : "white_balance_selected";
        // leftItemKeys is indexed by position and must hold at least 9 entries. The order is beauty,
        // grid, scene, photo mode, timer, touch capture, burst, ISO, white balance.
        leftItemKeys.set(0, beauty_str);
        // Slots 1 to 8 follow the index order set up in onCreate.
        leftItemKeys.set(1, grid_mode_str);
        leftItemKeys.set(2, scene_str);
        leftItemKeys.set(3, photo_mode_str);
        leftItemKeys.set(4, timer_str + "s");
        leftItemKeys.set(5, touch_capture_str);
        leftItemKeys.set(6, burst_mode_str);
        leftItemKeys.set(7, iso_str);
        leftItemKeys.set(8, white_balance_str);

        TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
        flashButton = (ImageButton) findViewById(R.id.flash);
        ratioButton = (ImageButton) findViewById(R.id.ratio);
        TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
        // The icons always go back to flash off and full-screen ratio.
        flashButton.setImageResource(R.drawable.flash_off);
        TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor");
        ratioButton.setImageResource(R.drawable.ratio_none);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // video sizes go under the video quality key, photo sizes under the resolution key
        if (preview.isVideo) {
            SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            String ratio_str = mySharedPrefs.getString("preference_ratio", "preference_ratio_fs");
            SharedPreferences.Editor edit = mySharedPrefs.edit();

            Map<String, String> sizesz = getPreferredResolutionStrings();
            // A null map means a quality description could not be parsed. The method then returns
            // without refreshing the filter panel.
            if (sizesz == null) return;

            String value = sizesz.get(ratio_str);
            if (value == null) {
                value = sizesz.get("preference_ratio_fs");
                edit.putString("preference_ratio", "preference_ratio_fs");
                edit.apply();
            }
            if (value != null) {
                edit.putString(CameraPrefs.getVideoQualityPreferenceKey(preview.getCameraId()), value);
                edit.apply();
                resetControls();
            }
        } else {
            // If the stored ratio has no size, full screen is stored and used. If that is missing
            // too, nothing is written and resetControls is skipped.
            Map<String, CameraInfo> sizes = getPreferredSizes();
            String ratio_str = sharedPreferences.getString("preference_ratio", "preference_ratio_fs");
            SharedPreferences.Editor edit = sharedPreferences.edit();

            CameraInfo size = sizes.get(ratio_str);
            if (size == null) {
                size = sizes.get("preference_ratio_fs");
                edit.putString("preference_ratio", "preference_ratio_fs");
                edit.apply();
            }
            if (size != null) {
                String str = size.width + " " + size.height;
                edit.putString(CameraPrefs.getResolutionPreferenceKey(preview.getCameraId()), str);
                edit.apply();
                resetControls();
            }
        }
        uiManager.updateFilterPanel();
    }

    /**
     * Shows studio page 0.
     */
    public void clickedHome(View view) {
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            uiManager.setCurrentPage(0);
        }
    }

    public static String lastPackageName = null;
    public static float touchStartX, touchStartY, touchLastX, gestureScale;

    public static boolean rewardedVideoUnlocked = false;

    private boolean applyingPreferences = false;

    /**
     * Set by clickedConceal and cleared by clickedConcealCircle. clickedRatio checks it for the
     * full-screen case.
     */
    public boolean firstLaunch;
    boolean pausePreview;
    boolean isPreviewStarted;
    /**
     * A daemon Timer created on first use and reused for every gallery hide.
     */
    private Timer galleryTimer;

    /**
     * Toggles the LED button and moves the exposure seek bar. Off puts the bar at the position for
     * exposure 0. On restores the saved exposure_value, which defaults to that same position. Any
     * exception is ignored.
     */
    public void clickedLed(View view) {
        try {
            MySeekBar seekBar = findViewById(R.id.exposure_seekbar);
            isPreviewStarted = true;
            ImageButton ledButton = findViewById(R.id.led);
            if( ledButton.isSelected() ) {
                ledButton.setSelected(false);

                // The bar's progress is exposure minus exposureMin, so -exposureMin is exposure 0.
                // With exposureMin -12, progress 12 is the middle of a range from -12 to 12.
                seekBar.setProgress( -preview.exposureMin );

                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                {
                    ledButton.setImageResource(R.drawable.led_off);
                }
                else
                {
                    ledButton.setImageResource(R.drawable.led_off);
                }
            } else {
                ledButton.setSelected(true);

                // Both literals are equal, so the saved exposure_value is always used.
                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                    seekBar.setProgress(PreferenceManager.getDefaultSharedPreferences(this).getInt("exposure_value",-preview.exposureMin));
                else
                    seekBar.setProgress((int)Math.ceil(((double)preview.exposureMax /2) - (double)preview.exposureMin));

                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                {
                    ledButton.setImageResource(R.drawable.led_on);
                    // The time the LED went on is stored on the preview.
                    preview.lastLedOnTime = System.currentTimeMillis();
                }
                else
                {
                    ledButton.setImageResource(R.drawable.led_on);
                }
            }
        } catch(Exception e) {}
    }

    /**
     * Only the icon and the selected state are reset. The exposure bar is left where it is.
     */
    public final void resetLed(){
        ImageButton led = findViewById(R.id.led);
        if( led.isSelected() ) {
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
            {
                led.setImageResource(R.drawable.led_off);
            }
            else
            {
                led.setImageResource(R.drawable.led_off);
            }
            led.setSelected(false);
        }
    }

    /**
     * Selected means torch: the flash value becomes flash_torch. Deselecting sets flash_off.
     */
    public void clickedTorch(View view) {
        ImageButton led = findViewById(R.id.torch);
        if( led.isSelected() ) {
            led.setSelected(false);
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
            {
                led.setImageResource(R.drawable.flash_off);
            }
            else
            {
                led.setImageResource(R.drawable.flash_off);
            }
            // The torch's off state is written straight to the preview, not to the flash
            // preference.
            preview.setFlashValue("flash_off");
        } else {
            led.setSelected(true);
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
            {
                led.setImageResource(R.drawable.flash_on);
            }
            else
            {
                led.setImageResource(R.drawable.flash_on);
            }
            preview.setFlashValue("flash_torch");
        }
    }

     /**
      * The torch icon is cleared only when selected. The flash value is reapplied from camera 0's
      * stored key either way, with flash_off when nothing is stored.
      */
     public final void resetTorch(){
        String value;
        ImageButton torch = findViewById(R.id.torch);
         if( torch.isSelected() ) {
             if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
             {
                 torch.setImageResource(R.drawable.flash_off);
             }
             else
             {
                 torch.setImageResource(R.drawable.flash_off);
             }
         torch.setSelected(false);
     }
     // Always uses camera 0's key, whichever camera is open.
     value = PreferenceManager.getDefaultSharedPreferences(this).getString(CameraPrefs.getFlashPreferenceKey(0),"flash_off");
         preview.setFlashValue(value);
    }

    public final void resetControls(){
        // the "more" menu's grid, HDR, timer, touch and burst items follow their preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        leftItemKeys.set(1, sp.getString("preference_grid", "preference_grid_none").substring(16));
        leftItemKeys.set(3, sp.getString("preference_photo_mode", "preference_photo_mode_std").substring(22));
        leftItemKeys.set(4, sp.getString("preference_timer", "0") + "s");
        leftItemKeys.set(5, "touch_" + sp.getString("preference_touch_capture", "none"));
        leftItemKeys.set(6, sp.getString("preference_burst_mode", "1") + "x");
        // The LED and torch are reset before applyPreferences reopens or restarts the camera.
        resetLed();
        resetTorch();
        applyPreferences();
    }

    /**
     * Writes the ratio's size, resets the preview and records the save folder. The camera is
     * reopened when there is none, or when its scene mode or scene-enabled state differs from the
     * preferences. Otherwise the preview is stopped, focus resumed and autofocus turned off.
     */
    private void applyPreferences(){
        applyRatioPreference();
        preview.resetPreview();
        folderHistory.addFolder(appInterface.imageHolder.getFolderPath(),true);
        // With a null cameraController the reopen check is skipped, and the null test below still
        // opens the camera.
        boolean reOpenCamera = false;
        if(preview.cameraController!=null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String key = preview.cameraController.getSceneMode();
            if(!sp.getString("preference_scene_mode","auto").equals(key)) {
                reOpenCamera = true;
            } else if(appInterface.cameraSupport.sceneModeSupported){
                if(preview.cameraController.getSceneEnabled() != appInterface.isSceneEnabled()){
                    reOpenCamera = true;
                }
            }
        }
        uiManager.refreshLayout();
        uiManager.setAudioVisible(!PreferenceManager.getDefaultSharedPreferences(this).getString("preference_audio_control","none").equals("none"));
        updateVoiceRecognition();
        checkLocationPermission();
        // openCamera and startPreview only when a reopen is needed.
        if(reOpenCamera||preview.cameraController == null){
            preview.openCamera();
            preview.startPreview();
        }
        else {
            preview.stopPreview();
            preview.resumeFocus();
            preview.setAutoFocusEnabled(false);
        }
        applyingPreferences = false;
    }

    /**
     * The size for the stored ratio goes under the current camera's resolution key. An unsupported
     * ratio is replaced by full screen in the preference first.
     */
    private void applyRatioPreference() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String ratioPref = sharedPreferences.getString("preference_ratio", "preference_ratio_fs");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Map<String, CameraInfo> preferredSizes = getPreferredSizes();
        CameraInfo selectedSize = preferredSizes.get(ratioPref);
        if (selectedSize == null) {
            selectedSize = preferredSizes.get("preference_ratio_fs");
            editor.putString("preference_ratio", "preference_ratio_fs");
            editor.apply();
        }
        if (selectedSize != null) {
            // Stored as width and height separated by a space, for example "1920 1080". It goes
            // under the resolution key of the current camera.
            String sizeStr = selectedSize.width + " " + selectedSize.height;
            int cameraId = preview.getCameraId();
            String key = CameraPrefs.getResolutionPreferenceKey(cameraId);
            editor.putString(key, sizeStr);
            editor.apply();
        }
    }

    /**
     * While cameraStarted is set, back does nothing. removeLocker clears it. Without a settings
     * fragment or an open menu, StartActivity.onEventExit handles the exit. super.onBackPressed is
     * not called here.
     */
    @Override
    public void onBackPressed() {
        SettingsFragment fragment = (SettingsFragment)getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT");
        if( cameraStarted) {
            return;
        }
        if(fragment != null){
            // With one back-stack entry left, the settings screen is closing, so the window
            // settings and camera controls are reapplied. Deeper entries only refresh the title
            // bar. Either way the top entry is popped and the app stays open.
            if (getFragmentManager().getBackStackEntryCount() == 1) {
                findViewById(R.id.title_bar).setVisibility(View.GONE);
                applyWindowSettings();
                resetControls();
            } else {
                fragment.setupTitleBar();
                backPending = true;
            }
            getFragmentManager().popBackStack();
            return;
        } else if(uiManager.menuOpen) {
            return;
        }
        StartActivity.onEventExit(this);
    }

    /**
     * True only on API 19 and later, and only when the immersive preference is immersive_mode_gui
     * or immersive_mode_everything. The default, low profile, gives false.
     */
    public final boolean isImmersiveMode(){
        String value;
        if(Build.VERSION.SDK_INT < 19 || !(value = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_immersive_mode","immersive_mode_low_profile")).equals("immersive_mode_gui") && !value.equals("immersive_mode_everything")){
            return false;
        }
        return true;
    }

    private Handler delayedHandler;
    private Runnable delayedRunnable;

    /**
     * Cancels any pending hide and posts a new one 5000 ms later. The hide runs only if the camera
     * is not in the background, no menu is open and immersive mode is still on.
     */
    private void scheduleImmersiveHide() {
        if (delayedHandler != null && delayedRunnable != null) {
            delayedHandler.removeCallbacks(delayedRunnable);
        }

        // A new Handler on the calling thread's looper. The old one's runnable was removed above.
        delayedHandler = new Handler();
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                if (!cameraInBackground && !uiManager.menuOpen && isImmersiveMode()) {
                    setImmersiveUi(true);
                }
            }
        };

        delayedHandler.postDelayed(delayedRunnable, 5000);
    }

    /**
     * Without immersive mode the flags are applied now, which gives low profile or plain visible.
     * With it, the bars are hidden after the 5 second delay.
     */
    public final void refreshImmersiveMode(){
        if(!isImmersiveMode()){
            setImmersiveUi(true);
        }
        else {
            scheduleImmersiveHide();
        }
    }

    /**
     * false shows the system UI. true picks full immersive flags when immersive mode is on,
     * low-profile when that is the preference, and plain visible otherwise.
     */
    final void setImmersiveUi(boolean z){
        if(!z){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        else {
            // isImmersiveMode already requires API 19, so the version test repeats that condition.
            if(Build.VERSION.SDK_INT >= 19 && isImmersiveMode()){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            else if(PreferenceManager.getDefaultSharedPreferences(this).getString("preference_immersive_mode","immersive_mode_low_profile").equals("immersive_mode_low_profile")){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE|View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
            else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Locks portrait. Keep-screen-on and show-when-locked both default to true. cameraInBackground is
     * cleared here and set in resetWindowFlags, and the delayed immersive hide fires only while it
     * is false.
     */
    public final void applyWindowSettings() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(sp.getBoolean("preference_keep_display_on", true)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(sp.getBoolean("preference_show_when_locked", true)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        refreshImmersiveMode();
        cameraInBackground = false;
    }

    /**
     * Undoes applyWindowSettings while a folder dialog or picker is up: no orientation lock,
     * screen-on or show-when-locked, default brightness and visible system UI. applyWindowSettings
     * restores them when the dialog closes.
     */
    private void resetWindowFlags() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(layout);
        setImmersiveUi(false);
        // Set last, so the delayed immersive hide stays off while the dialog is open.
        cameraInBackground = true;
    }

    /**
     * The black cover's alpha is 0 when hidden and 1 otherwise, so passing false makes it opaque.
     */
    public final void setHideContainer(boolean isHide) {
        ViewGroup hideLay = findViewById(R.id.hide_container);
        hideLay.setBackgroundColor(Color.BLACK);
        float alpha = 1.0f;
        if (isHide) {
            alpha = 0.0f;
        }
        hideLay.setAlpha(alpha);
    }

    /**
     * Both paths run the same steps. When an OutOfMemoryError escapes the first attempt, the catch
     * simply tries again.
     */
    final void setGalleryBitmap(final Bitmap bitmap) {
                    try {
                        new StringBuilder("updateGalleryIcon: ").append(bitmap);
                        ((CircleImageView) findViewById(R.id.gallery)).setImageBitmap(bitmap);
                        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && uiManager.isPanelVisible())
                            ((CircleImageView) findViewById(R.id.gallery)).setImageResource(R.drawable.gallery);
                        // The thumbnail is kept in previewBitmap, which clickedSwitchCamera shows
                        // as a frozen frame.
                        previewBitmap = bitmap;
                        showGalleryAnimated();
                        // Cleared after showGalleryAnimated, which runs only while galleryPending
                        // is still true.
                        galleryPending = false;
                    } catch (OutOfMemoryError e) {
                        ((CircleImageView) findViewById(R.id.gallery)).setImageBitmap(bitmap);
                        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && uiManager.isPanelVisible())
                            ((CircleImageView) findViewById(R.id.gallery)).setImageResource(R.drawable.gallery);
                        previewBitmap = bitmap;
                        showGalleryAnimated();
                        galleryPending = false;
                    }
    }

    /**
     * Runs only while both flags are set. It pops the gallery button in and schedules it to hide
     * after 3 seconds, first cancelling an earlier hide.
     */
    private void showGalleryAnimated() {
        if(galleryVisibleOnStart && galleryPending) {
            //Gallery
            View ll_gallery = findViewById(R.id.ll_gallery);
            ll_gallery.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_gallery_scale_out);
            ll_gallery.startAnimation(animation);
            if (isGalleryShown()) {
                cancelGalleryHide();
            }
            scheduleGalleryHide();
        }
    }

    /**
     * Sets filterLocked, the gallery-shown flag, and schedules one hide after 3000 ms on the
     * shared daemon timer.
     */
    private void scheduleGalleryHide() {
         filterLocked = true;
        final class GalleryHideTask extends TimerTask {
            @Override
            public final void run() {

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // Checked on the UI thread, so a cancelGalleryHide that runs after the
                        // timer fired but before this post still stops the animation.
                        if (autoHideTask != null) {
                            Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_gallery_scale_in);
                            View ll_gallery = MainActivity.this.findViewById(R.id.ll_gallery);
                            ll_gallery.startAnimation(animation);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public final void onAnimationEnd(Animation animation) {
                                    ll_gallery.setVisibility(View.INVISIBLE);
                                }
                                @Override
                                public final void onAnimationStart(Animation animation) {
                                }
                                @Override
                                public final void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                    }
                });
            }
        }
        // The timer is reused. Only the task is replaced on each call.
        if (galleryTimer == null) galleryTimer = new Timer(true);
        galleryTimer.schedule(autoHideTask = new GalleryHideTask(), 3000);
    }

    private TimerTask autoHideTask;

    /**
     * Acts only while the gallery is marked shown. It cancels the pending task and clears the
     * flag.
     */
    public final void cancelGalleryHide() {
        if (isGalleryShown()) {
            if (autoHideTask != null) {
                autoHideTask.cancel();
                autoHideTask = null;
            }
            filterLocked = false;
        }
    }

    /**
     * Returns filterLocked, which scheduleGalleryHide sets and cancelGalleryHide clears.
     */
    public final boolean isGalleryShown() {
        return filterLocked ? true : false;
    }

    /**
     * Loads the newest media thumbnail off the UI thread. onPostExecute sets it or falls back to
     * the default icon.
     */
    public final void updateGalleryIcon() {
        final long startTime = System.currentTimeMillis();
        new AsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object[] objArr) {
                return loadLatestThumbnail();
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                Bitmap lastImage2 = result;
                // If the application interface is gone, the result is dropped.
                if (appInterface != null) {
                    ImageHolder imageHolder = appInterface.imageHolder;
                    if (imageHolder != null) {
                        imageHolder.cachedBitmap = null;
                    }
                    if (lastImage2 != null) {
                        setGalleryBitmap(lastImage2);
                    } else resetGalleryThumbnail(MainActivity.this);
                }
            }

            // Merges images and videos, sorts them with the Image comparator, reverses the order
            // and takes element 0. Images are decoded at a quarter of their size and rotated by
            // EXIF. Videos use a system thumbnail or a frame from the retriever.
            private Bitmap loadLatestThumbnail() {
                if (appInterface == null) {
                    return null;
                }
                try {
                    // Without read permission no query runs, and the default icon is used.
                    if (!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
                        return null;
                    }

                    Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver cr = MainActivity.this.getContentResolver();
                    Cursor cursor = cr.query(imageUri,
                            new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns._ID},
                            null, null,
                            MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
                    List<Image> images = new ArrayList<>();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                            long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                            images.add(new Image(path, date, name, 0));
                        }
                        cursor.close();
                    }

                    Cursor videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_ADDED, MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DURATION},
                            null, null, MediaStore.Video.VideoColumns.DATE_ADDED + " DESC");
                    if (videoCursor != null) {
                        while (videoCursor.moveToNext()) {
                            String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                            String name = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME));
                            long date = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED));
                            long duration = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                            images.add(new Image(path, date, name, duration));
                        }
                        videoCursor.close();
                    }
                    // The final order depends on the Image comparator, which is not part of this
                    // class. Element 0 after the reverse is the one shown.
                    Collections.sort(images, new Image());
                    Collections.reverse(images);
                    if (images != null && images.size() > 0) {
                        String pathLast = images.get(0).path;
                        if (isImageFile(pathLast)) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inSampleSize 4 decodes a quarter of each side. A 4000 x 3000 photo
                            // becomes 1000 x 750, one sixteenth of the pixels.
                            options.inSampleSize = 4;
                            return rotateBitmapByExif(BitmapFactory.decodeFile(pathLast, options), pathLast);
                        } else {
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(pathLast, 3);
                            if (bitmap == null) {
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(pathLast);
                                // The time is in microseconds, so the frame is taken about one
                                // second in.
                                bitmap = mediaMetadataRetriever.getFrameAtTime(1000000, 2);
                                mediaMetadataRetriever.release();
                            }
                            if (bitmap == null) {
                                // the thumbnail may not be ready yet for a just recorded video
                                Thread.sleep(500);
                                bitmap = ThumbnailUtils.createVideoThumbnail(pathLast, 3);
                                if (bitmap == null) {
                                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                    mediaMetadataRetriever.setDataSource(pathLast);
                                    bitmap = mediaMetadataRetriever.getFrameAtTime(1000000, 2);
                                    mediaMetadataRetriever.release();
                                }
                            }
                            return bitmap;
                        }
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    return null;
                } catch (OutOfMemoryError e2) {
                    return null;
                }
            }

        }.execute(new Void[0]);
        new StringBuilder("updateGalleryIcon: total time to update gallery icon: ").append(System.currentTimeMillis() - startTime);
    }

    /**
     * Returns the bitmap rotated to match its EXIF orientation. When a new bitmap is created, the
     * source is recycled. A null bitmap or an unreadable file is returned unchanged through the
     * catch blocks.
     */
    private static Bitmap rotateBitmapByExif(Bitmap bitmap, String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int angle = 0;
            boolean needRotate = true;
            int orientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            // EXIF 3 is a 180 degree turn, 6 is 90 and 8 is 270. Mirrored and unknown values are
            // not rotated.
            switch (orientation) {
                case 3:
                    angle = 180;
                    break;
                case 6:
                    angle = 90;
                    break;
                case 8:
                    angle = 270;
                    break;
                default:
                    needRotate = false;
                    break;
            }
            if (needRotate) {
                Matrix matrix = new Matrix();
                matrix.postRotate((float) angle);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can return the source itself, so the source is recycled only when a
                // new bitmap came back.
                if (rotated != bitmap) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            }
            return bitmap;
        } catch (Exception e) {
            return bitmap;
        } catch (Error e2) {
            return bitmap;
        }
    }

    private ValueAnimator flashAnimator;

    /**
     * Pulses the gallery button's colour filter while true. False stops the pulse, clears the
     * filter and, if the interface is neither capturing nor processing, hides layers.
     */
    final void setGalleryPulse(final boolean isPulsing) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                CircleImageView galleryButton = (CircleImageView) MainActivity.this.findViewById(R.id.gallery);
                if (isPulsing) {
                    if (flashAnimator == null) {
                        // Animates between white at alpha 200 and white at alpha 63, reversing
                        // forever, 500 ms each way.
                        flashAnimator = ValueAnimator.ofInt(new int[]{Color.argb(200, 255, 255, 255), Color.argb(63, 255, 255, 255)});
                        flashAnimator.setEvaluator(new ArgbEvaluator());
                        flashAnimator.setRepeatCount(-1);
                        flashAnimator.setRepeatMode(ValueAnimator.REVERSE);
                        flashAnimator.setDuration(500);
                    }

                    // A new update listener is added on every start. They all apply the current
                    // colour.
                    flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator animation) {
                            galleryButton.setColorFilter(((Integer) animation.getAnimatedValue()).intValue(), PorterDuff.Mode.MULTIPLY);
                        }
                    });

                    flashAnimator.start();

                } else {
                    if (flashAnimator != null) {
                        flashAnimator.cancel();
                    }
                }

                // Also runs right after start. While pulsing, the next animation frame sets the
                // filter again.
                galleryButton.setColorFilter(null);

                if (!isPulsing && MainActivity.this.appInterface != null && !MainActivity.this.appInterface.isCapturing() && !MainActivity.this.appInterface.isProcessing()) {
                    MainActivity.this.uiManager.hideLayers();
                }

            }
        });
    }

    /**
     * Both literal tests here compare equal strings, so the else branch always runs. It hides the
     * start-up gallery button, closes beauty, opens studio page 2, counts the click and may show
     * the rate dialog.
     */
    public void clickedGallery(View view) {
        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")){}
        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) loadGalleryImages();
        else {
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && galleryVisibleOnStart) {
                if (autoHideTask != null) {
                    autoHideTask.cancel();
                    autoHideTask = null;
                }

                View llGallery = findViewById(R.id.ll_gallery);
                if (llGallery != null) {
                    llGallery.setVisibility(View.INVISIBLE);
                }
            }
            restoreBeautyPanel();
            uiManager.setCurrentPage(2);
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            Context context = getApplicationContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The count is stored on every gallery click, before the rate checker is asked.
            int countClickGallery = pref.getInt("key_count_click_gallery", 0);
            pref.edit().putInt("key_count_click_gallery", countClickGallery + 1).apply();
            if (RateStarChecker.shouldShowRateDialog(context)) {
                RateStarDialog.show(this);
            }
        }
        }

    }

    public static float gestureOffset;
    public static boolean debugMode;

    private ArrayList<String> cachedImageList;

    /**
     * Bound to the main looper. onActivityResult uses it to select a filter 100 ms later.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());

    private boolean isLandscape;
    private ArrayList<String> galleryImages;

    public boolean useCamera;

    /**
     * Fills galleryImages with every image and video path and hands them to GalleryRepository, or
     * marks the gallery empty. Missing permission, a SecurityException or any other exception
     * returns with nothing changed.
     */
    public final void loadGalleryImages() {
        if (!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
            return;
        }
        try {
            if (this.galleryImages == null) {
                this.galleryImages = new ArrayList<>();
            }
            // Cleared on each call, so the list always reflects the current query.
            this.galleryImages.clear();
            ArrayList arrayList = new ArrayList();
            ContentResolver contentResolver = getContentResolver();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor query = contentResolver.query(uri, new String[]{"_data", "date_added"}, null, null, "date_added DESC");
            if (query != null) {
                while (query.moveToNext()) {
                    String string = query.getString(query.getColumnIndex("_data"));
                    arrayList.add(new Image(string, query.getLong(query.getColumnIndex("date_added")), null, 0L));
                }
                query.close();
            }
            Cursor query2 = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "date_added"}, null, null, "date_added DESC");
            if (query2 != null) {
                while (query2.moveToNext()) {
                    String string2 = query2.getString(query2.getColumnIndex("_data"));
                    arrayList.add(new Image(string2, query2.getLong(query2.getColumnIndex("date_added")), null, 0L));
                }
                query2.close();
            }
            // images and videos sorted together, oldest first (the gallery page reverses them)
            Collections.sort(arrayList, new Image());
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                String string3 = ((Image) it.next()).path;
                // A path read from "_data" may be null. Such entries are dropped so GalleryRepository
                // only ever receives non-null paths.
                if (string3 != null) {
                    this.galleryImages.add(string3);
                }
            }
            // The non-null check is always true here, since the list was created above.
            if (this.galleryImages != null && this.galleryImages.size() > 0) {
                if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    ImageListHolder.setImageList(galleryImages);
                    Intent intent = new Intent(this, ShowProductionImageActivity.class);
                    intent.putExtra("select_image_from_where", "select_image_from_main");
                    intent.putExtra("select_position", 0);
                    startActivity(intent);
                    return;
                }
                // A non-empty cache is dropped once a fresh list exists.
                if (!(cachedImageList == null || cachedImageList.size() == 0)) {
                    cachedImageList.clear();
                    cachedImageList = null;
                }
                GalleryRepository.setImages(galleryImages);
                this.uiManager.setGalleryEmpty(false);
                return;
            } else if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                startActivity(new Intent(this, ImageProductionActivity.class));
                return;
            } else if (this.cachedImageList != null) {
                GalleryRepository.setImages(cachedImageList);
                this.uiManager.setGalleryEmpty(false);
                return;
            } else {
                GalleryRepository.setImages(new ArrayList<String>());
                ((CircleImageView) findViewById(R.id.gallery)).setImageResource(R.drawable.gallery);
                this.uiManager.setGalleryEmpty(true);
                return;
            }
        } catch (SecurityException e) {
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Opens the system tree picker under request code 42. The flag is kept for onActivityResult,
     * which reapplies the window settings only when it is false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void requestSafTree(boolean isLandscape) {
        this.isLandscape = isLandscape;
        startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 42);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // 42: result of the storage access framework folder picker
        if (requestCode == 42) {
            SharedPreferences sharedPref;
            SharedPreferences.Editor editor;
            // -1 is RESULT_OK. takePersistableUriPermission keeps the read and write grant across
            // restarts, and the URI is stored as the SAF save location.
            if (resultCode == -1 && resultData != null) {
                Uri treeUri = resultData.getData();
                new StringBuilder("returned treeUri: ").append(treeUri);
                getContentResolver().takePersistableUriPermission(treeUri, resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("preference_save_location_saf", treeUri.toString());
                editor.apply();
                String folderName = treeUri.toString();
                // The history is created lazily, seeded with this URI. addFolder then runs in
                // either case.
                if (this.safHistory == null) {
                    this.safHistory = new SaveHistory(this, "save_location_history_saf", folderName);
                }
                this.safHistory.addFolder(folderName, true);
                this.appInterface.storageHelper.getImageFolder();
            } else {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                // A cancelled pick turns SAF off only when no SAF location was ever stored.
                if (sharedPref.getString("preference_save_location_saf", "").length() == 0) {
                    editor = sharedPref.edit();
                    editor.putBoolean("preference_using_saf", false);
                    editor.apply();
                }
            }
            // Window settings are restored here only for a pick started with false.
            // showSaveLocationHistory starts its "choose another" pick with true.
            if (!this.isLandscape) {
                applyWindowSettings();
                setHideContainer(true);
            }
        }
        // Every result, whatever its code, is passed on to the beauty and filter panels and to
        // uiManager.
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            if (this.uiManager.beautyPanel != null) {
                this.uiManager.beautyPanel.onActivityResult(requestCode, resultCode, resultData);
            }
            if (this.uiManager.filterPanel != null) {
                this.uiManager.filterPanel.onActivityResult(requestCode, resultCode, resultData);
            }
            this.uiManager.handleActivityResult(requestCode, resultCode, resultData);
        }
        // resultCode 1 is RESULT_FIRST_USER. Request 3 returns the chosen filter pack under
        // "apply_filter". The filter is selected 100 ms later, after the list has been rebuilt.
        if (1 == resultCode && 3 == requestCode) {
            final String cameraFilter = resultData.getStringExtra("apply_filter");
            this.uiManager.applyFilter(cameraFilter);
            this.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectFilter(MainActivity.this, cameraFilter);
                }
            }, 100L);
        }
    }

    /**
     * On dismiss, restores the window settings, hides the cover and saves the chosen folderPath.
     * If any step throws, the rest, including super.onDismiss, is skipped.
     */
    public static final class DismissDialog extends BaseDialogFragment {
        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            try {
                MainActivity access = (MainActivity) getActivity();
                access.applyWindowSettings();
                access.setHideContainer(true);
                access.setSaveFolder(folderPath);
                super.onDismiss(dialogInterface);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Null is ignored. The preference is written and the history updated only when the name
     * differs from the current save location.
     */
    public final void setSaveFolder(String folderName) {
        if (folderName != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            if (!this.appInterface.storageHelper.getSaveLocation().equals(folderName)) {
                new StringBuilder("changed save_folder to: ").append(this.appInterface.storageHelper.getSaveLocation());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("preference_save_location", folderName);
                editor.apply();
                // Adds the location the storage helper reports after the write.
                this.folderHistory.addFolder(this.appInterface.storageHelper.getSaveLocation(), true);
            }
        }
    }

    /**
     * Returns from a sticker category to the sticker type list.
     */
    public void clickedStickerBack(View view) {
        findViewById(R.id.ll_stickers).setVisibility(View.GONE);
        findViewById(R.id.rv_sticker_type).setVisibility(View.VISIBLE);
    }

    public final void resetPhotoMode() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Any non-standard photo mode is reset. Slot 3 of leftItemKeys is updated to match, and the
        // controls are rebuilt.
        if (!sharedPref.getString("preference_photo_mode", "preference_photo_mode_std").equals("preference_photo_mode_std")) {
            editor.putString("preference_photo_mode", "preference_photo_mode_std");
            editor.apply();
            this.leftItemKeys.set(3, "std");
            resetControls();
        }
        // The HDR badge is hidden whenever it is shown, even when the mode was already std.
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && findViewById(R.id.rl_camera2_hdr_mode).isShown()) {
            findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.GONE);
            this.uiManager.hideHdrMode();
        }
    }

    /**
     * Shows the black cover and undoes the window settings. DismissDialog's onDismiss restores
     * both.
     */
    final void showFolderDialog() {
        setHideContainer(false);
        resetWindowFlags();
        MainActivity.DismissDialog chooseDialog = new DismissDialog();
        chooseDialog.show(getFragmentManager(), "FOLDER_FRAGMENT");
    }

    /**
     * Copies the list into a String array under key. A null list writes nothing.
     */
    private static void putStringList(Bundle bundle, String key, List<String> list) {
        if (list != null) {
            String[] entries = new String[list.size()];
            int index = 0;
            for (String ss : list) {
                entries[index++] = ss;
            }
            bundle.putStringArray(key, entries);
        }
    }

    /**
     * Works only while the preview is paused after a capture. The first last image marked for
     * sharing is sent as image/jpeg through a chooser. The last images are then cleared and the
     * preview resumed, even when none was shared.
     */
    public void clickedShare(View view) {
        MyApplicationInterface applicationInterface = this.appInterface;
        CameraPreview cameraPreview = applicationInterface.mainActivity.preview;
        if (cameraPreview.isPreviewPaused()) {
            MyApplicationInterface.LastImage shareImage = null;
            // Stops at the first image whose share flag is set.
            for (int index = 0; index < applicationInterface.lastImages.size() && shareImage == null; ++index) {
                MyApplicationInterface.LastImage lastImage = applicationInterface.lastImages.get(index);
                if (lastImage.share) {
                    shareImage = lastImage;
                }
            }
            if (shareImage != null) {
                Uri uri = shareImage.uri;
                new StringBuilder("Share: ").append(uri);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/jpeg");
                intent.putExtra("android.intent.extra.STREAM", uri);
                applicationInterface.mainActivity.startActivity(Intent.createChooser(intent, "Photo"));
            }
            applicationInterface.clearLastImages();
            cameraPreview.resumePreview();
        }
    }

    /**
     * Deletes each last image while the preview is paused: by file path when SAF is off or the URI
     * is null, otherwise through DocumentsContract. Each success is broadcast, and a failure is
     * logged or ignored. doCameraClick(true) runs 500 ms later either way.
     */
    public void clickedTrash(View view) {
        MyApplicationInterface applicationInterface = this.appInterface;
        CameraPreview cameraPreview = applicationInterface.mainActivity.preview;
        if (cameraPreview.isPreviewPaused()) {
            for (int index = 0; index < applicationInterface.lastImages.size(); ++index) {
                MyApplicationInterface.LastImage lastImage = applicationInterface.lastImages.get(index);
                boolean isSAF = applicationInterface.lastImagesSAF;
                Uri uri = lastImage.uri;
                String filename = lastImage.name;
                try {
                    // Entries without a URI fall back to the file path even in SAF mode. An entry
                    // with no name is skipped.
                    if (!isSAF || uri == null) {
                        if (filename == null) {
                        } else {
                            File file = new File(filename);
                            if (!file.delete()) {
                                Log.e("MyApplicationInterface", "failed to delete " + filename);
                            } else {
                                applicationInterface.storageHelper.broadcastFile(file, false, false, true);
                            }
                        }
                    } else {
                        new StringBuilder("Delete: ").append(uri);
                        File file = applicationInterface.storageHelper.getFileFromDocumentUri(uri, false);
                        // The File is resolved before deleting, so the broadcast still has a path
                        // once the document is gone.
                        if (!DocumentsContract.deleteDocument(applicationInterface.mainActivity.getContentResolver(), uri)) {
                            Log.e("MyApplicationInterface", "failed to delete " + uri);
                        } else {
                            new StringBuilder("successfully deleted ").append(uri);
                            if (file != null) {
                                applicationInterface.storageHelper.broadcastFile(file, false, false, true);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            applicationInterface.clearLastImages();
            cameraPreview.resumePreview();
        }
        // Scheduled whether or not the preview was paused.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applicationInterface.doCameraClick(true);
            }
        }, 500L);
    }

    /**
     * Steps preference_color_effect to the next supported effect, wrapping around, then applies it
     * through resetControls. Without a list, a "not supported" toast is shown.
     */
    public void clickedSwitchFilter(View view) {
        if (this.preview.supportedColorEffects != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            String filter = sharedPref.getString("preference_color_effect", "none");
            // Example list [none, mono, sepia]: none gives mono, sepia, the last, wraps to none,
            // and an unknown value (-1) gives index 0.
            filter = this.preview.supportedColorEffects.get(this.preview.supportedColorEffects.indexOf(filter) == this.preview.supportedColorEffects.size() - 1
                    ? 0 : this.preview.supportedColorEffects.indexOf(filter) + 1);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("preference_color_effect", filter);
            editor.apply();
            this.resetControls();
            showTipMessage(filter.equals("none") ? "normal" : filter, 25);
        } else {
            ToastUtils.makeText(this, R.string.do_not_support, 0).show();
        }
    }

    /**
     * Like showMessage but with a chosen text size. It shares messageAnimator, so cancel fires the
     * old end callback before VISIBLE is set again.
     */
    public final void showTipMessage(String message, int textSize) {
        final TextView editText = (TextView) this.findViewById(R.id.tv_message);
        editText.setTextSize(textSize);
        editText.setText(message);
        // Cancelling sets the view GONE through the old listener, which is why VISIBLE is set
        // after this.
        if (this.messageAnimator != null) {
            this.messageAnimator.cancel();
        }
        editText.setVisibility(View.VISIBLE);
        this.messageAnimator = ObjectAnimator.ofFloat(editText, "alpha", 1f, 0);
        this.messageAnimator.setDuration(2500);
        this.messageAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                editText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        this.messageAnimator.start();
    }

    /**
     * Opens the sticker type list. Tab 0 shows the default stickers, and any other tab the stored
     * category.
     */
    public void clickedSticker(View view) {
        if (this.stickerView == null) {
            this.stickerView = (StickerView) findViewById(R.id.sticker_view);
            this.stickerView.setVisibility(View.VISIBLE);
        }
        uiManager.closePopups();
        showPanel(R.id.rv_sticker_type);
        this.stickerPanelShown = true;

        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            if (findViewById(R.id.camera2_bottom_bar).isShown()) {
                findViewById(R.id.camera2_bottom_bar).setVisibility(View.GONE);
            }
            uiManager.setTopBarVisibility(View.GONE);
            if (uiManager != null) {
                uiManager.showStickerPanel();
                // CameraFlags remember the last tab and category, so the panel reopens where it
                // was.
                if (CameraFlags.stickerTab == 0) {
                    uiManager.showDefaultStickers();
                } else {
                    uiManager.showStickerCategory(CameraFlags.stickerCategory);
                }
            }
            findViewById(R.id.bottom_bar).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Collapses the function bar to the right and shows the small circle in its place once the 400
     * ms collapse ends.
     */
    public void clickedConceal(View view) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final View funcBar = findViewById(R.id.ll_function);
        final View concealView = findViewById(R.id.conceal_circle);
        View concealBtn = findViewById(R.id.conceal);
        concealBtn.setVisibility(View.INVISIBLE);
        // Pivot at the right edge, so the bar shrinks towards the right.
        funcBar.setPivotX(funcBar.getWidth());
        funcBar.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                funcBar.setVisibility(View.INVISIBLE);
                concealView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).scaleX(0).setDuration(400).start();
        // Set before the collapse ends. clickedRatio reads it for the full-screen case.
        this.firstLaunch = true;
        if (galleryVisibleOnStart) {
            View bottomBar = findViewById(R.id.bottom_bar);
            View shutter = findViewById(R.id.take_photo);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            RelativeLayout.LayoutParams shutterParams = (RelativeLayout.LayoutParams) shutter.getLayoutParams();
            shutter.animate().translationY(-(shutterParams.topMargin - layoutParams.topMargin + shutter.getHeight())).setDuration(400).start();
        }
    }

    /**
     * Expands the function bar back from the right edge over 400 ms. When the expansion ends, a
     * once-a-day scroll nudge may play, and the expansion time is stored.
     */
    public void clickedConcealCircle(View view) {
        final View funcBar = findViewById(R.id.ll_function);
        View concealView = findViewById(R.id.conceal_circle);
        View concealBtn = findViewById(R.id.conceal);
        concealView.setVisibility(View.INVISIBLE);
        funcBar.setVisibility(View.VISIBLE);
        funcBar.setPivotX(funcBar.getWidth());
        concealBtn.setVisibility(View.VISIBLE);
        // setListener(null) drops the listener clickedConceal left before the new one is set.
        funcBar.animate().setListener(null).scaleX(1).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                Long preLaunchTime = sharedPref.getLong("preference_last_animation_time", 0L);
                Long nowTime = System.currentTimeMillis();

                // at most once a day, nudge the function list to hint that it scrolls
                if (nowTime - preLaunchTime > 86400000L) {

                    final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_function);

                    AnimatorSet animatorSet = new AnimatorSet();

                    // With a single value the animator runs from 0 to 40. scrollBy is relative and
                    // gets the whole value on each frame, so the list moves by the sum of the
                    // frame values. The second animator scrolls back by a similar sum.
                    ValueAnimator funcLeftAnimator = ValueAnimator.ofInt(40);
                    funcLeftAnimator.setDuration(500);
                    funcLeftAnimator.setInterpolator(new LinearInterpolator());
                    funcLeftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int currentValue = (int) valueAnimator.getAnimatedValue();
                            recyclerView.scrollBy(currentValue, 0);
                        }
                    });

                    ValueAnimator funcRightAnimator = ValueAnimator.ofInt(40);
                    funcRightAnimator.setDuration(500);
                    funcRightAnimator.setInterpolator(new LinearInterpolator());
                    funcRightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int currentValue = (int) valueAnimator.getAnimatedValue();
                            recyclerView.scrollBy(-currentValue, 0);
                        }
                    });

                    animatorSet.play(funcLeftAnimator).before(funcRightAnimator);
                    animatorSet.start();
                }
                // Stored after every expansion, not only when the nudge plays, so the day counts
                // from the last expansion.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("preference_last_animation_time", nowTime);
                editor.apply();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();
        this.firstLaunch = false;
        if (galleryVisibleOnStart) {
            View functionBar = findViewById(R.id.rl_function);
            View shutter = findViewById(R.id.take_photo);
            RelativeLayout.LayoutParams fBarParams = (RelativeLayout.LayoutParams) functionBar.getLayoutParams();
            RelativeLayout.LayoutParams shutterParams = (RelativeLayout.LayoutParams) shutter.getLayoutParams();
            shutter.animate().translationY(-(shutterParams.topMargin - fBarParams.topMargin + shutter.getHeight())).setDuration(400).start();
        }
    }

    public final void takePicture() {
        // galleryPending is set first. Controls are shown only when the interface is neither busy
        // nor saving. A pending photo is flushed before the picture is taken, and any failure is
        // ignored.
        this.galleryPending = true;
        if (!this.appInterface.isBusy() && !this.appInterface.isSaving()) {
            this.uiManager.showControls();
        }

        try {
            if (this.appInterface.photoState.pending) {
                this.appInterface.flushPendingPhoto();
            }
            this.preview.takePicture();
        } catch (Exception e) {
        }
    }

    /**
     * Removes the locker's touch handling and clears cameraStarted, which lets onBackPressed act
     * again. SwipeListener calls it after a long, fast fling.
     */
    final void removeLocker() {
        findViewById(R.id.locker).setOnTouchListener(null);
        this.cameraStarted = false;
    }

    /**
     * Saves camera id, zoom and focus distance for recreation. Any failure is ignored, so the
     * activity still saves its base state.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        try {
            super.onSaveInstanceState(state);
            if (this.appInterface != null) {
                MyApplicationInterface applicationInterface = this.appInterface;
                try {
                    new StringBuilder("save cameraId: ").append(applicationInterface.cameraId);
                    state.putInt("cameraId", applicationInterface.cameraId);
                    new StringBuilder("save zoom_factor: ").append(applicationInterface.zoomFactor);
                    state.putInt("zoom_factor", applicationInterface.zoomFactor);
                    new StringBuilder("save focus_distance: ").append(applicationInterface.focusDistance);
                    state.putFloat("focus_distance", applicationInterface.focusDistance);
                } catch (Exception e) {
                }
            }
            // Removing the support-library fragment state means the fragments are not restored
            // when the activity is recreated.
            if (state.containsKey("android:support:fragments")) {
                state.remove("android:support:fragments");
            }
        } catch (Exception e) {
        }
    }

    public static boolean isLollipopOrNewer() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Needs API 21, a large memory class of at least 128 MB and a preview that reports Camera2
     * support.
     */
    public final boolean canUseCamera2() {
        return Build.VERSION.SDK_INT >= 21 && this.supportsAutoStabilise && this.preview.supportsCamera2;
    }

    /**
     * Free space in MB for the image folder. When the folder is null it checks DCIM instead,
     * unless SAF is used or the save location is an absolute path. Those cases, and a failed stat,
     * give -1.
     */
    public final long getFreeStorageMb() {
        try {
            File folder = this.appInterface.storageHelper.getImageFolder();
            if (folder == null) {
                throw new IllegalArgumentException();
            }
            StatFs stat = new StatFs(folder.getAbsolutePath());
            // Both factors are cast to long before multiplying, so large volumes do not overflow.
            // 500,000 free blocks of 4096 bytes is 2,048,000,000 bytes, which is 1953 MB.
            return (((long) stat.getAvailableBlocks()) * ((long) stat.getBlockSize())) / 1048576;
        } catch (IllegalArgumentException e) {
            try {
                if (this.appInterface.storageHelper.isUsingSaf() || this.appInterface.storageHelper.getSaveLocation().startsWith("/")) {
                    return -1;
                }
                File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                StatFs stat = new StatFs(pictureFolder.getAbsolutePath());
                return (((long) stat.getAvailableBlocks()) * ((long) stat.getBlockSize())) / 1048576;
            } catch (IllegalArgumentException e2) {
                return -1;
            }
        }
    }

    /**
     * Created on first request and reused after that.
     */
    public final OrientationHandler getOrientationHandler() {
        if (this.orientationHandler == null) {
            this.orientationHandler = new OrientationHandler(this);
        }
        return this.orientationHandler;
    }

    /**
     * Releases and drops the noise controller, passing removeCamera through.
     */
    public final void clearCameraCallback(boolean removeCamera) {
        if (this.audioNoiseController != null) {
            audioNoiseController.release(removeCamera);
            this.audioNoiseController = null;
        }
    }

    public static float displayScale;

    public volatile boolean isBusy;
    public volatile float zoomFactor;
    public boolean pendingUpdate;

    /**
     * Starts noise listening and maps the sensitivity preference to the level jump that counts as
     * loud. If initialize fails, the controller is released and nulled.
     */
    public final void initAudioNoiseControl() {
        this.audioNoiseController = new AudioNoiseController(this);
        if (this.audioNoiseController.initialize()) {
            this.audioNoiseController.start();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String sensitivity = sharedPreferences.getString("preference_audio_noise_control_sensitivity", "0");
            // "-2" is 200, "-1" is 150, "1" is 125, "2" is 75, "3" is 50, and "0" or anything else
            // is 100. A larger value needs a bigger jump in onAudioLevelChanged.
            switch (sensitivity) {
                case "-2":
                    this.noiseSensitivity = 200;
                    break;
                case "-1":
                    this.noiseSensitivity = 150;
                    break;
                case "1":
                    this.noiseSensitivity = 125;
                    break;
                case "2":
                    this.noiseSensitivity = 75;
                    break;
                case "3":
                    this.noiseSensitivity = 50;
                    break;
                default:
                    this.noiseSensitivity = 100;
                    break;
            }
        } else {
            this.audioNoiseController.release(true);
            this.audioNoiseController = null;
        }

    }

    /**
     * Creates the recognizer and its listener when audio control is voice and none exists yet, and
     * destroys it when voice is no longer chosen.
     */
    private void updateVoiceRecognition() {
        String audio = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_audio_control", "none");
        boolean voiceRecognitionEnabled = audio.equals("voice");

        if (speechRecognizer == null && voiceRecognitionEnabled) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            if (speechRecognizer != null) {
                voiceListening = false;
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
                        clearVoiceListening(MainActivity.this);
                    }

                    // 7 is SpeechRecognizer.ERROR_NO_MATCH. It is the one error that leaves
                    // voiceListening set.
                    public void onError(int i) {
                        if (i != 7) {
                            clearVoiceListening(MainActivity.this);
                        }
                    }

                    public void onResults(Bundle bundle) {
                        clearVoiceListening(MainActivity.this);
                        ArrayList<String> recognitionResults = bundle.getStringArrayList("results_recognition");
                        boolean takePhoto = false;
                        int i = 0;

                        // Every result is checked. A single match is enough to take the picture
                        // once.
                        while (recognitionResults != null && i < recognitionResults.size()) {
                            String text = recognitionResults.get(i);
                            float[] scores = bundle.getFloatArray("confidence_scores");
                            if (scores != null) {
                                new StringBuilder("text: ").append(text).append(" score: ").append(scores[i]);
                            }
                            // Lowercased with Locale.US, so "Cheese" and "CHEESE" also trigger.
                            if (text.toLowerCase(Locale.US).contains("cheese")) {
                                takePhoto = true;
                            }

                            ++i;
                        }

                        if (takePhoto) {
                            takePicture();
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

    /**
     * Clears the listening flag and frees the recognizer. updateVoiceRecognition makes a new one
     * when needed.
     */
    private void destroySpeechRecognizer() {
        if (speechRecognizer != null) {
            voiceListening = false;
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
    }

    /**
     * Also releases the noise controller with removeCamera true, so pausing stops both audio
     * controls.
     */
    public final void stopVoiceListening() {
        clearCameraCallback(true);

        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            voiceListening = false;
        }

    }

    /**
     * When the location listener cannot be set up, permission is requested, possibly after a
     * rationale.
     */
    private void checkLocationPermission() {
        if (!appInterface.locationSupplier.setupLocationListener()) {
            requestLocationPermission();
        }

    }

    /**
     * Codes 0 camera, 1 storage, 2 microphone and 3 location each show their rationale. The
     * permission is requested when the dialog is dismissed by any means, under the same code.
     * Other codes are logged.
     */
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
                Log.e("MainActivity", "showRequestPermissionRational unknown permission_code: " + permission_code);
                request_permission = false;
            }

            if (request_permission) {
                final String[] requested = permission;
                // The OK button has no handler. The request happens in the dismiss listener.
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

    /**
     * Shows the rationale when the system says to, and otherwise requests at once under the same
     * code. requestStoragePermission and requestRecordAudioPermission follow the same pattern.
     */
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

    public final void requestRecordAudioPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            Log.e("MainActivity", "shouldn't be requesting permissions for pre-Android M!");
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
            showPermissionRationale(2);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 2);
        }
    }

    /**
     * Requests directly only when neither location permission needs a rationale. Otherwise it
     * shows the rationale for code 3.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            Log.e("MainActivity", "shouldn't be requesting permissions for pre-Android M!");
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION")) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 3);
        } else {
            showPermissionRationale(3);
        }

    }

    /**
     * 0 is PERMISSION_GRANTED. Camera and storage grants retry opening the camera. A location
     * grant retries the listener, and a refusal turns the location preference off.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (Build.VERSION.SDK_INT < 23) {
            Log.e("MainActivity", "shouldn't be requesting permissions for pre-Android M!");
        } else {
            switch (requestCode) {
                case 0:
                    if (grantResults.length > 0 && grantResults[0] == 0) {
                        this.preview.retryOpenCamera();
                    }
                    return;
                case 1:
                    if (grantResults.length > 0 && grantResults[0] == 0) {
                        this.preview.retryOpenCamera();
                    }
                    return;
                case 2:
                    return;
                case 3:
                    if (grantResults.length > 0 && grantResults[0] == 0) {
                        this.checkLocationPermission();
                    } else {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("preference_location", false);
                        editor.apply();
                    }
                    return;
                // Storage (4) and camera (5) answers go on to the home page, which asked for them.
                case 4:
                case 5:
                    uiManager.handlePermissionsResult(requestCode, permissions, grantResults);
                    break;
                default:
                    break;
            }
            // Codes 0 to 3 return inside the switch. Codes 4, 5 and any others reach this log
            // call.
            Log.e("MainActivity", "unknown requestCode " + requestCode);
        }

    }

    /**
     * Picks the quality whose description has the widest first "WxH" token: "1920x1080 ..." gives
     * 1920. Ties keep the earlier entry, and an empty list gives null.
     * getPreferredResolutionStrings parses the same strings first and returns null on a bad one
     * before calling this.
     */
    private String pickLargestSize(List<String> sizes) {
        if (sizes.size() == 0) {
            return null;
        } else {
            String result = sizes.get(0);

            for (int i = 1; i < sizes.size(); ++i) {
                String size = sizes.get(i);
                String resultText = this.preview.getResolutionDescription(result);
                String sizeText = this.preview.getResolutionDescription(size);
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
     * Greatest height wins, and ties keep the earlier entry. Static, and an empty list gives null.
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
     * Example, screen width 1080 and heights 3000, 2448, 1536 and 720: half the largest is 1500.
     * Candidates at least 1500 and 1080 high are 3000, 2448 and 1536, and 1536 is closest to 1500.
     * With no candidates, the height nearest the screen width wins.
     */
    public final CameraInfo findClosestSize(List<CameraInfo> cameraInfos) {
        if (cameraInfos.size() == 0) {
            return null;
        } else {
            int[] displaySize = LayoutUtils.getScreenSize(this);
            int preferWidth = displaySize[0];
            int largestSize = findLargestSize(cameraInfos).height;
            // Integer division, so an odd largest height rounds down.
            int selectSize = largestSize / 2;
            List<CameraInfo> closestSize = new ArrayList<>();

            // sizes at least half the largest one and at least the screen width
            for (int i = 0; i < cameraInfos.size(); ++i) {
                CameraInfo cameraInfo = cameraInfos.get(i);
                if (cameraInfo.height >= selectSize && cameraInfo.height >= preferWidth) {
                    closestSize.add(cameraInfo);
                }
            }

            // The fallback compares with the screen width, not with half the largest size.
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

    /**
     * True only when the sticker view exists and its bank is not empty.
     */
    public final boolean hasStickers() {
        return this.stickerView != null ? this.stickerView.bank.size() != 0 : false;
    }

    /**
     * Leaves any panel: hide_mode slides away, the comparison view is hidden, the shutter goes
     * back to its place and size, and the gallery button resets at once. The panel flags are
     * cleared, and the sticker row is hidden 400 ms later, after the slide.
     */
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
        View shutter = findViewById(R.id.take_photo);
        shutter.animate().translationY(0.0F).setDuration(400L).start();
        shutter.animate().scaleX(1.0F).setDuration(400L).start();
        shutter.animate().scaleY(1.0F).setDuration(400L).start();
        if (TextUtils.equals(FOR_APK, "beautycam.image.photo.editor")) {
            if (isGalleryShown()) {
                cancelGalleryHide();
            }

            findViewById(R.id.ll_gallery).animate().translationY(0.0F).setDuration(0L).start();
        }

        TextUtils.equals(FOR_APK, "beautycam.image.photo.editor");

        // Cleared here, so the back key no longer routes here and the gallery button stops
        // animating.
        galleryVisibleOnStart = false;
        if (this.filterPanelReady) {
            this.filterPanelReady = false;
        }

        if (this.stickerPanelShown) {
            this.stickerPanelShown = false;
        }

        if (this.beautyPanelShown) {
            this.beautyPanelShown = false;
        }
        // The delay matches the 400 ms slide, so the sticker row disappears after the panel has
        // gone.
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

    /**
     * With filters disabled, clears the preview filter, debugMode and the prime flag, and
     * broadcasts the capture button update. Otherwise it applies the stored filter, or the beauty
     * level plus filter, to a FilterPreview. Exceptions are swallowed either way.
     */
    public final void updateFilter() {
        if (this.appInterface.isFilterDisabled()) {
            try {
                this.findViewById(R.id.filter).setVisibility(View.INVISIBLE);
                ((FilterPreview) this.preview.getPreviewView()).setFilter(MagicFilterType.NONE);
                // debugMode is cleared only in this branch. A later call with a filter outside the
                // list below does not clear it.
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
                    View view = this.preview.getPreviewView();
                    if (view instanceof FilterPreview) {
                        // Beauty "0" means the filter alone. For the listed type names it also
                        // sets debugMode and the take_filter_photo_to_prime flag and sends the
                        // capture button update. Other names return after marking the filter
                        // active.
                        if (beauty.equals("0")) {
                            ((FilterPreview) view).setFilter(FilterHelper.getFilterType(filterName));
                            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && !filterName.equals("Original")) {
                                this.uiManager.setFilterActive(true);
                                this.currentFilter = FilterHelper.getFilterType(filterName);
                                String s = this.currentFilter.name();
                                // Any type whose name is not in this list returns here without
                                // touching the prime flag.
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
                            // With beauty on, a non-Original filter is set on top of the beauty
                            // and both are marked active. The prime flag is not set in this
                            // branch.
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

    /**
     * Groups picture sizes by width over height. Near 1.0 is 1:1, near 4/3 is 4:3, and near the
     * screen's height over width or 16/9 is full screen, each within 0.05. The "medium" grade
     * picks the closest size, any other grade the largest. Only groups that found a size get a
     * key.
     */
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
                // Example: 4000 x 3000 is 1.333, so 4:3. 1920 x 1080 is 1.778, so full screen. On
                // a 1080 x 2340 screen, sizes near 2.17 count as full screen too. Sizes matching
                // no group are dropped.
                double size = (double) cameraInfo.width / (double) cameraInfo.height;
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
        // "medium" is the default grade.
        if (pref.getString("preference_resolution_grade", "medium").equals("medium")) {
            k1Info = this.findClosestSize(k1Inf);
            k3Info = this.findClosestSize(k3Inf);
            fsInfo = this.findClosestSize(fsInf);
        } else {
            k1Info = findLargestSize(k1Inf);
            k3Info = findLargestSize(k3Inf);
            fsInfo = findLargestSize(fsInf);
        }

        // Keys are the ratio preference values, so callers can look up the stored ratio directly.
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

    /**
     * Same grouping as getPreferredSizes, but on the video quality descriptions as height over
     * width: 1.0, 0.75, or the screen's width over height or 0.5625. The widest in each group is
     * taken, whatever the grade.
     */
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
                    // One description that cannot be parsed makes the whole result null, which
                    // callers treat as no change.
                    return null;
                }
                // Example: "1280x720" gives 720 / 1280 = 0.5625, so full screen. "640x480" gives
                // 0.75, so 4:3.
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

        // pickLargestSize parses the same descriptions, which have all passed the parse above.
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

    public static boolean isRunning;

    private final GalleryHelper galleryHelper = new GalleryHelper();

    public boolean isPaused;

    public volatile boolean previewBitmapLoaded;

    /**
     * Static, so it checks through the application instance rather than an activity. Before API
     * 23, permissions are granted at install, so it returns true.
     */
    public static boolean hasCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23)
            return ContextCompat.checkSelfPermission(PhotoEditApplication.getInstance(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        return true;
    }

    /**
     * Cycles off, then auto, then on, then back to off. An unknown current value gives index -1,
     * which becomes 0 and so off. The icon, preview flash value and tip all follow the new value.
     */
    public void clickedFlash(View view) {
        final ImageButton imageButton = findViewById(R.id.flash);
        String supported_flash_values = appInterface.getFlashValue();
        List<String> flash_values = new ArrayList<>();
        flash_values.add("flash_off");
        flash_values.add("flash_auto");
        flash_values.add("flash_on");
        // Starts from the value the application interface reports, not from the button's icon.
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

        showTipMessage(MessageHelper.getFlashMessage(flash_values.get(index)), 16);
    }

    /**
     * Steps preference_ratio through the supported ratios in the order 4:3, 1:1, full screen,
     * wrapping around. It stores the matching size and applies it to the preview 400 ms later. Any
     * exception is ignored.
     */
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
                    // Example with only 4:3 and full screen supported: full screen gives 4:3 and
                    // 4:3 gives full screen. A stored ratio not in the list gives index -1, which
                    // becomes the first entry.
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
                    // The video branch updates no icon or tip, and only stores the quality and
                    // schedules the reapply.
                    final Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            applyPreviewRatio(MainActivity.this);
                        }
                    };
                    // Stored under the current camera's video quality key before the delayed
                    // applyPreviewRatio reads it.
                    String lastSupportedResolution = prefferedResolutionStrings.get(ratio);
                    edit.putString(CameraPrefs.getVideoQualityPreferenceKey(preview.getCameraId()), lastSupportedResolution);
                    edit.apply();
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 400);
                } else {
                    Map<String, CameraInfo> pictureSizes = getPreferredSizes();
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
                    // Same wrap-around rule for photos, using the picture sizes map.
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
                        showTipMessage("Size 3:4", 16);
                    } else if (ratio.equals("preference_ratio_1x1")) {
                        showTipMessage("Size 1:1", 16);
                    } else {
                        showTipMessage("Full Screen", 16);
                    }

                    final Handler ha = new Handler();
                    Runnable ra = new Runnable() {
                        public void run() {
                            applyPreviewRatio(MainActivity.this);
                        }
                    };
                    // The size is stored as "width height" under the current camera's resolution
                    // key.
                    CameraInfo size = pictureSizes.get(ratio);
                    String lastSupportedResolution = size.width + " " + size.height;
                    edit.putString(CameraPrefs.getResolutionPreferenceKey(preview.getCameraId()), lastSupportedResolution);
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
        // Popups are closed before the sizes are recomputed from the current camera.
        activity.uiManager.closePopups();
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
                edit.putString(CameraPrefs.getVideoQualityPreferenceKey(activity.preview.getCameraId()), resolution);
                edit.apply();
            }
        } else {
            Map<String, CameraInfo> pictureSizes = activity.getPreferredSizes();
            String ratio = sharedPreferences.getString("preference_ratio", "preference_ratio_fs");
            SharedPreferences.Editor edit = sharedPreferences.edit();
            CameraInfo size = pictureSizes.get(ratio);
            if (size == null) {
                size = pictureSizes.get("preference_ratio_fs");
                edit.putString("preference_ratio", "preference_ratio_fs");
                edit.apply();
            }
            if (size != null) {
                String resolution = size.width + " " + size.height;
                edit.putString(CameraPrefs.getResolutionPreferenceKey(activity.preview.getCameraId()), resolution);
                edit.apply();
            }
        }
        // The camera is reopened so the new size is used. In a compact layout only the layout and
        // ratio icon are refreshed. Otherwise resetControls reapplies everything.
        activity.preview.reopenCamera();
        if (UiConfig.compactLayout) {
            activity.uiManager.layoutUi();
            activity.uiManager.updateRatioIcon();
            return;
        }
        activity.resetControls();
    }

    /**
     * With one or no stored location, opens the folder picker (SAF) or folder dialog directly.
     * Otherwise lists the history newest first, followed by "clear history" and "choose another
     * folder".
     */
    static void showSaveLocationHistory(final MainActivity activity) {
        int i = 0;
        if (activity.appInterface.storageHelper.isUsingSaf()) {
            // A null SAF history counts as empty.
            if (activity.safHistory == null || activity.safHistory.locations.size() <= 1) {
                activity.requestSafTree(false);
                return;
            }
        } else if (activity.folderHistory.locations.size() <= 1) {
            activity.showFolderDialog();
            return;
        }
        final SaveHistory history;
        if (activity.appInterface.storageHelper.isUsingSaf()) {
            history = activity.safHistory;
        } else {
            history = activity.folderHistory;
        }
        activity.setHideContainer(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.choose_save_location);
        // Two extra slots after the locations hold the clear and choose items.
        CharSequence[] items = new CharSequence[history.locations.size() + 2];
        int index = 0;
        // most recent location first
        while (i < history.locations.size()) {
            // Newest first. With [A, B, C], item 0 is C and item 2 is A. SAF URIs are shown as
            // file paths when one can be found.
            String location = history.get(history.locations.size() - 1 - i);
            if (activity.appInterface.storageHelper.isUsingSaf()) {
                File file = activity.appInterface.storageHelper.getFileFromUri(Uri.parse(location), true);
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
                // Choosing another folder opens the picker or dialog, which restore the window
                // settings themselves when they close.
                if (which == chooseIndex) {
                    if (activity.appInterface.storageHelper.isUsingSaf()) {
                        activity.requestSafTree(true);
                    } else {
                        activity.showFolderDialog();
                    }
                    return;
                }
                // Clearing keeps only the last entry, the current location.
                if (which == clearIndex) {
                    // keep only the folder in use
                    String current = history.get(history.locations.size() - 1);
                    history.locations.clear();
                    history.locations.add(current);
                } else {
                    // Maps back from display order: with three locations, item 1 is index 3 - 1 -
                    // 1 = 1.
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
        // Called after show, so the window settings are undone while the list is up. Picking an
        // item or cancelling restores them.
        activity.resetWindowFlags();
    }

    /**
     * Created only when none exists, with room for one stream. API 21 and later use the builder
     * with audio attributes, and older versions use the legacy constructor.
     */
    static void createSoundPool(MainActivity activity) {
        if (activity.soundPool == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setLegacyStreamType(1).setContentType(4)
                        .build();
                // With one stream, a new beep stops any beep still playing.
                activity.soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(audioAttributes).build();
            } else {
                activity.soundPool = new SoundPool(1, 1, 0);
            }
            activity.soundIds = new SparseIntArray();
        }
    }

    /**
     * Loads at priority 1 and maps the resource id to the pool's sound id. Without a pool, nothing
     * is loaded.
     */
    static void loadSound(MainActivity activity, int resId) {
        if (activity.soundPool != null) {
            int soundId = activity.soundPool.load(activity, resId, 1);
            activity.soundIds.put(resId, soundId);
        }
    }

    /**
     * Request code 3. onActivityResult applies the returned filter when the result code is 1.
     */
    static void openFilterShop(MainActivity activity) {
        activity.startActivityForResult(new Intent(activity, FilterShopActivity.class), 3);
        activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
    }

    /**
     * Drops both the pool and the sound id map, so createSoundPool builds them again on the next
     * resume.
     */
    static void releaseSoundPool(MainActivity activity) {
        if (activity.soundPool != null) {
            activity.soundPool.release();
            activity.soundPool = null;
            activity.soundIds = null;
        }
    }

    /**
     * Matches an extension anywhere in the path, in the listed cases only. "a.jpg" and "a.JPEG"
     * match, "a.Jpg" does not, and "a.jpg.mp4" is treated as an image.
     */
    static boolean isImageFile(String path) {
        String[] extensions = {".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF", "JPEG", "jpeg"};
        for (int i = 0; i < 10; i++) {
            if (path.contains(extensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Padding is saved and restored around the image change. The default gallery icon is set, and
     * the cached frame and the pending flag are cleared.
     */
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
        // Cleared with the thumbnail, so clickedSwitchCamera has no frame to show.
        activity.previewBitmap = null;
        activity.galleryPending = false;
    }

    /**
     * Selects a filter by name through the filter adapter's LUT offset. It stores the LUT path and
     * filter name, applies the filter to a FilterPreview and resets the photo mode. It always
     * marks the filter active.
     */
    static void selectFilter(MainActivity activity, String filterName) {
        CameraUi baseUiManager = activity.uiManager;
        MagicFilterType filterType = null;
        String localPath;
        // The same offset is looked up twice, once for the LUT path and once for the filter type.
        if (baseUiManager.filterAdapter != null) {
            int position = baseUiManager.filterAdapter.getLutOffset(filterName);
            localPath = baseUiManager.filterAdapter.lutPaths.get(position);
        } else {
            localPath = null;
        }
        if (baseUiManager.filterAdapter != null) {
            int position = baseUiManager.filterAdapter.getLutOffset(filterName);
            filterType = baseUiManager.filterAdapter.filters.get(position);
        }
        activity.currentFilter = filterType;
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                .edit();
        // The path is applied at once. The filter name is applied with the second apply below.
        edit.putString("preference_lut_filter_local_path", localPath).apply();
        View previewView = activity.preview.getPreviewView();
        if (previewView instanceof FilterPreview) {
            ((FilterPreview) previewView).setFilter(activity.currentFilter);
        }
        String filterTitle = activity.getResources().getString(FilterHelper.getNameRes(activity.currentFilter));
        edit.putString("preference_filter", filterTitle);
        // The photo mode goes back to std even when the chosen filter turns out to be Original.
        activity.resetPhotoMode();
        activity.uiManager.setFilterActive(true);
        activity.showTipMessage(filterTitle, 25);
        edit.apply();
        activity.uiManager.refreshFilterList();
        EventTracker.trackEvent(activity, "filter_select_para", filterTitle);
    }

    /**
     * Static helper the recognition listener calls when speech ends, on results, and on errors
     * other than no match.
     */
    static void clearVoiceListening(MainActivity activity) {
        activity.voiceListening = false;
    }

    public void clickedExposure(View view) {
    }

    public void clickedExposureLock(View view) {
    }

    /**
     * Passes the camera id, video qualities with their descriptions, and the 4K and stabilization
     * flags to a new settings fragment. It is added under the tag onBackPressed looks for.
     */
    public void clickedSettings(View view) {
        // the "more" menu is built again after the settings, so it shows the values set there
        moreDialog = null;
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", preview.getCameraId());
        List<String> qualities = preview.videoQualityHandler.supportedQualities;
        List<String> descriptions = new ArrayList<>();
        for (String quality : qualities) {
            descriptions.add(preview.getResolutionDescription(quality));
        }
        putStringList(bundle, "video_quality", qualities);
        putStringList(bundle, "video_quality_string", descriptions);
        bundle.putBoolean("supports_force_video_4k", supportsForceVideo4k);
        // Stabilization is read from the open camera's parameters. With no camera controller it is
        // reported as false.
        bundle.putBoolean("supports_video_stabilization", preview.cameraController != null
                && preview.cameraController.camera.getParameters().isVideoStabilizationSupported());
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(bundle);
        // commitAllowingStateLoss does not throw if the activity has already saved its state, but
        // that change may then be lost.
        getFragmentManager().beginTransaction().add(R.id.prefs_container, fragment, "PREFERENCE_FRAGMENT").addToBackStack(null).commitAllowingStateLoss();
    }

    public void clickedPopupSettings(View view) {
    }

    /**
     * Nothing is done when billing becomes ready.
     */
    @Override
    public final void onBillingReady() {
    }

    /**
     * Any purchase update, even an empty list, marks the month as prime and clears the
     * filter-photo prime flag, then sends the capture button update.
     */
    @Override
    public final void onPurchasesUpdated(List<Purchase> purchases) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_prime_month", true).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("take_filter_photo_to_prime", false).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_takephoto_btn_state"));
    }

    /**
     * Gesture handling for the detector built in onCreate. A long, fast fling only unlocks the
     * screen through removeLocker.
     */
    final class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        private SwipeListener() {
        }

        /**
         * Returning true from onDown lets the detector go on to report flings.
         */
        @Override
        public final boolean onDown(MotionEvent e) {
            CameraPreview currentPreview = MainActivity.this.preview;
            GalleryHelper currentState = MainActivity.this.galleryHelper;
            return true;
        }

        /**
         * Squared distance and speed are compared, so no square roots are needed. Any exception is
         * ignored, and false is always returned.
         */
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                new StringBuilder("from ").append(e1.getX()).append(" , ").append(e1.getY()).append(" to ")
                        .append(e2.getX()).append(" , ").append(e2.getY());
                final ViewConfiguration vc = ViewConfiguration.get(MainActivity.this);
                // 160 dp in pixels, rounded: density 3.0 gives 480 px, and 2.625 gives 420.
                final int swipeMinDistance = (int) (displayDensity * 160.0f + 0.5f);
                final int swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();
                new StringBuilder("from ").append(e1.getX()).append(" , ").append(e1.getY()).append(" to ")
                        .append(e2.getX()).append(" , ").append(e2.getY());

                final float dx = e1.getX() - e2.getX();
                final float dy = e1.getY() - e2.getY();
                // Example at density 3.0: a move of (300, 400) is 500 px, and 250,000 > 230,400
                // passes the distance test. The speed must also beat the system's minimum fling
                // velocity.
                if (dx * dx + dy * dy > swipeMinDistance * swipeMinDistance
                        && velocityX * velocityX + velocityY * velocityY > swipeThresholdVelocity * swipeThresholdVelocity) {
                    CameraPreview currentPreview = MainActivity.this.preview;
                    GalleryHelper currentState = MainActivity.this.galleryHelper;
                    removeLocker();
                }
            } catch (Exception e) {
            }

            // False even after unlocking, so the detector reports the fling as not consumed.
            return false;
        }
    }
}
