package com.ss.camera;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import beautycam.image.photo.editor.R;
import com.base.common.UI.RateStar.RateStarChecker;
import com.base.common.UI.RateStar.RateStarDialog;
import com.blankj.utilcode.util.PermissionUtils;
import com.dorderix.supads.activity.StartActivity;
import com.image.singleselector.entry.Image;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.CameraController.CameraOptions.CameraInfo;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.UI.MySeekBar;
import com.ss.camera.UI.UiManager;
import com.ss.camera.billing.BillingManager;
import com.ss.camera.settings.SettingsFragment;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements AudioNoiseController.CameraEventListener, BillingManager.BillingListener {

    public static String lastPackageName = null;
    public static float touchStartX, touchStartY, touchLastX, gestureScale;

    public static boolean rewardedVideoUnlocked = false;

    /**
     * Volatile because the thumbnail is set on the UI thread but may be read elsewhere.
     */
    public volatile Bitmap previewBitmap;
    private boolean applyingPreferences = false;
    private boolean isFrontCamera;
    public UiManager uiManager;
    private ImageView comparisonView;
    MagicFilterType currentFilter;

    public MyApplicationInterface appInterface;

    CameraState safHistory, folderHistory;

    private boolean backPending;

    public CameraPreview preview;
    public boolean galleryVisibleOnStart;
    private boolean filterLocked;
    public boolean galleryPending;
    public boolean cameraStarted;
    public boolean beautyPanelShown;

    public boolean isGridVisible;
    public boolean firstLaunch;
    boolean pausePreview;
    boolean isPreviewStarted;
    private final Timer galleryTimer;
    public   BroadcastReceiver actionReceiver;

    public void clickedLed(View view) {
        try {
            MySeekBar seekBar = findViewById(R.id.exposure_seekbar);
            isPreviewStarted = true;
            ImageButton ledButton = findViewById(R.id.led);
            if( ledButton.isSelected() ) {
                ledButton.setSelected(false);

                // Progress 0 is exposureMin, so progress -exposureMin is zero compensation. With a
                // range of -12..12, progress 12 is neutral.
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

                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                    seekBar.setProgress(PreferenceManager.getDefaultSharedPreferences(this).getInt("exposure_value",-preview.exposureMin));
                else
                    seekBar.setProgress((int)Math.ceil(((double)preview.exposureMax /2) - (double)preview.exposureMin));

                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor"))
                {
                    ledButton.setImageResource(R.drawable.led_on);
                    // Records when the LED was turned on, for the preview to read.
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
     * Only the icon and selection are reset. The exposure seek bar keeps its progress.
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
            preview.setFlashMode("flash_off", false);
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
            preview.setFlashMode("flash_torch", false);
        }
    }

     /**
      * The saved flash mode, read with the key built from 0, is reapplied even when the torch was
      * not selected.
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
     value = PreferenceManager.getDefaultSharedPreferences(this).getString(CameraPrefs.getFlashPreferenceKey(0),"flash_off");
         preview.applyFlashMode(value);
    }

    /**
     * LED and torch are reset before preferences are reapplied, because applyPreferences may
     * reopen the camera.
     */
    public final void resetControls(){
        resetLed();
        resetTorch();
        applyPreferences();
    }

    /**
     * The ratio is written first so the resolution preference is in place before the preview is
     * reset or the camera reopened. The camera is reopened when no camera info exists, when the
     * saved scene mode differs from the active one, or, if scenes are supported, when the
     * scene-enabled flag changed. Otherwise the preview is stopped and focus resumed without
     * reopening.
     */
    private void applyPreferences(){
        applyRatioPreference();
        preview.resetPreview();
        folderHistory.addFolder(appInterface.imageHolder.getFolderPath(),true);
        boolean reOpenCamera = false;
        if(preview.cameraInfo!=null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String key = preview.cameraInfo.getSceneMode();
            if(!sp.getString("preference_scene_mode","auto").equals(key)) {
                reOpenCamera = true;
            } else if(appInterface.cameraSupport.sceneModeSupported){
                if(preview.cameraInfo.getSceneEnabled() != appInterface.isSceneEnabled()){
                    reOpenCamera = true;
                }
            }
        }
        uiManager.refreshLayout();
        PreferenceManager.getDefaultSharedPreferences(this).getString("preference_audio_control","none").equals("none");
        updateVoiceRecognition();
        checkLocationPermission();
        if(reOpenCamera||preview.cameraInfo == null){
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
     * If the stored ratio has no matching size, it falls back to "preference_ratio_fs" and
     * rewrites the stored ratio. If that size is missing too, no resolution is written.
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
            // under the resolution key derived from the preview's ratio key.
            String sizeStr = selectedSize.width + " " + selectedSize.height;
            String key = preview.getRatioKey();
            key = CameraPrefs.getResolutionPreferenceKey(key);
            editor.putString(key, sizeStr);
            editor.apply();
        }
    }

    @Override
    public void onBackPressed() {
        SettingsFragment fragment = (SettingsFragment)getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT");
        // While cameraStarted is set, back presses are ignored.
        if( cameraStarted) {
            return;
        }
        if(fragment != null){
            // With one back-stack entry left, the settings screen is closing, so the window
            // settings and camera controls are reapplied. Deeper entries only refresh the title
            // bar.
            if (getFragmentManager().getBackStackEntryCount() == 1) {
                findViewById(R.id.title_bar).setVisibility(View.GONE);
                applyWindowSettings();
                resetControls();
            } else {
                fragment.setupTitleBar();
                backPending = true;
            }
        } else if(uiManager.menuOpen) {
            return;
        }
        StartActivity.onEventExit(this);
    }

    private Sensor accelerometer;

    /**
     * True only on API 19 and above with the "immersive_mode_gui" or "immersive_mode_everything"
     * preference. The default "immersive_mode_low_profile" gives false.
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
     * Removes any earlier pending runnable so only one 5000 ms hide is queued. The conditions are
     * checked again when it runs, because the menu or camera state may have changed in the
     * meantime.
     */
    private void scheduleImmersiveHide() {
        if (delayedHandler != null && delayedRunnable != null) {
            delayedHandler.removeCallbacks(delayedRunnable);
        }

        delayedHandler = new Handler();
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isFrontCamera && !uiManager.menuOpen && isImmersiveMode()) {
                    setImmersiveUi(true);
                }
            }
        };

        delayedHandler.postDelayed(delayedRunnable, 5000);
    }

    /**
     * With immersive mode off, this applies low-profile or plain visibility at once. With it on,
     * full immersion waits for the delayed hide.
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
     * false shows the system bars. true applies immersive flags, or low profile, or plain visible,
     * depending on API level and preference.
     */
    final void setImmersiveUi(boolean z){
        if(!z){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        else {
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
     * Locks portrait. Keep-screen-on and show-when-locked both default to true. isFrontCamera is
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
        isFrontCamera = false;
    }

    /**
     * Undoes applyWindowSettings and hands brightness back to the system setting.
     */
    private void resetWindowFlags() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(layout);
        setImmersiveUi(false);
        isFrontCamera = true;
    }

    /**
     * Not hidden means a fully opaque black cover. Hidden means alpha 0.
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
     * The OutOfMemoryError path repeats the same steps. While the panel is visible, the button
     * shows the static gallery drawable but previewBitmap still keeps the thumbnail.
     * galleryPending is cleared only after showGalleryAnimated, because that method needs it still
     * set.
     */
    final void setGalleryBitmap(final Bitmap bitmap) {
                    try {
                        new StringBuilder("updateGalleryIcon: ").append(bitmap);
                        ((CircleImageView) findViewById(R.id.gallery)).setImageBitmap(bitmap);
                        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && uiManager.isPanelVisible())
                            ((CircleImageView) findViewById(R.id.gallery)).setImageResource(R.drawable.gallery);
                        previewBitmap = bitmap;
                        showGalleryAnimated();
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
     * Acts only when the gallery strip is enabled and a new thumbnail is pending. Any running hide
     * timer is cancelled first, so only one is ever scheduled from here.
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
     * filterLocked doubles as the "gallery shown" flag read by isGalleryShown. The hide runs 3000
     * ms later on the UI thread.
     */
    private void scheduleGalleryHide() {
         filterLocked = true;
        final class GalleryHideTask extends TimerTask {
            @Override
            public final void run() {

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // A cancel can null the task after the timer fired but before this
                        // runnable runs. In that case the hide animation is skipped.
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
        galleryTimer.schedule(autoHideTask = new GalleryHideTask(), 3000);
    }

    private TimerTask autoHideTask;

    /**
     * Does nothing unless the gallery is marked shown.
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

    public final boolean isGalleryShown() {
        return filterLocked ? true : false;
    }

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
                if (appInterface != null) {
                    ImageHolder imageHolder = appInterface.imageHolder;
                    if (imageHolder != null) {
                        imageHolder.cachedBitmap = null;
                    }
                    if (lastImage2 != null) {
                        setGalleryBitmap(lastImage2);
                    } else showDefaultGalleryIcon();
                }
            }

            // Returns null when there is no appInterface, no read permission, no media, or any
            // exception or OutOfMemoryError. The caller then shows the default icon. Images are
            // stored with duration 0, and videos carry their real duration.
            private Bitmap loadLatestThumbnail() {
                if (appInterface == null) {
                    return null;
                }
                try {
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
                    // After sorting with Image's comparator and reversing, element 0 is taken as
                    // the most recent item across both images and videos.
                    Collections.sort(images, new Image());
                    Collections.reverse(images);
                    if (images != null && images.size() > 0) {
                        String pathLast = images.get(0).path;
                        // Anything isImageFile rejects is handled as a video.
                        if (isImageFile(pathLast)) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Decodes at a quarter of the width and height, so one sixteenth of
                            // the pixels. A 4000x3000 photo becomes 1000x750, which keeps the icon
                            // small and limits memory.
                            options.inSampleSize = 4;
                            return rotateBitmapByExif(BitmapFactory.decodeFile(pathLast, options), pathLast);
                        } else {
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(pathLast, 3);
                            if (bitmap == null) {
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(pathLast);
                                // Falls back to a frame 1000000 microseconds (one second) into the
                                // video.
                                bitmap = mediaMetadataRetriever.getFrameAtTime(1000000, 2);
                            }
                            if (bitmap == null) {
                                // the thumbnail may not be ready yet for a just recorded video
                                Thread.sleep(500);
                                bitmap = ThumbnailUtils.createVideoThumbnail(pathLast, 3);
                                if (bitmap == null) {
                                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                    mediaMetadataRetriever.setDataSource(pathLast);
                                    bitmap = mediaMetadataRetriever.getFrameAtTime(1000000, 2);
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
     * Maps EXIF orientation 3, 6 and 8 to 180, 90 and 270 degrees. All other values, mirrored ones
     * included, leave the bitmap unrotated. Any failure returns the input unchanged. If decodeFile
     * gave null, getWidth throws, the catch runs, and null is returned.
     */
    private static Bitmap rotateBitmapByExif(Bitmap bitmap, String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int angle = 0;
            boolean needRotate = true;
            int orientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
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
                // createBitmap may return the same instance. The original is recycled only when a
                // new bitmap came back, so the returned bitmap is never recycled.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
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
     * Posted to the UI thread, so it can be called from any thread. The animator is built once and
     * reused. It swings the multiply tint between alpha 200 and 63 every 500 ms, reversing
     * forever.
     */
    final void setGalleryPulse(final boolean isPulsing) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                CircleImageView galleryButton = (CircleImageView) MainActivity.this.findViewById(R.id.gallery);
                if (isPulsing) {
                    if (flashAnimator == null) {
                        flashAnimator = ValueAnimator.ofInt(new int[]{Color.argb(200, 255, 255, 255), Color.argb(63, 255, 255, 255)});
                        flashAnimator.setEvaluator(new ArgbEvaluator());
                        flashAnimator.setRepeatCount(-1);
                        flashAnimator.setRepeatMode(ValueAnimator.REVERSE);
                        flashAnimator.setDuration(500);
                    }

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

                // Cleared in both branches. While pulsing, the next animation frame sets the tint
                // again.
                galleryButton.setColorFilter(null);

                // Layers are hidden only after pulsing stops and no capture or processing is in
                // progress.
                if (!isPulsing && MainActivity.this.appInterface != null && !MainActivity.this.appInterface.isCapturing() && !MainActivity.this.appInterface.isProcessing()) {
                    MainActivity.this.uiManager.hideLayers();
                }

            }
        });
    }

    /**
     * When the gallery strip is enabled, its pending auto-hide is cancelled and the strip hidden
     * at once. Each click is then counted in "key_count_click_gallery" before RateStarChecker
     * decides whether to show the dialog.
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
            uiManager.setUiMode(2);
            if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            Context context = getApplicationContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            int countClickGallery = pref.getInt("key_count_click_gallery", 0);
            pref.edit().putInt("key_count_click_gallery", countClickGallery + 1).apply();
            if (RateStarChecker.shouldShowRateDialog(context)) {
                RateStarDialog.show(this);
            }
        }
        }

    }

    }
