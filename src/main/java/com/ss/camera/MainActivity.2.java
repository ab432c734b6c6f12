package com.ss.camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.renderscript.RenderScript;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import beautycam.image.photo.editor.R;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.Preview.PreviewHolder;
import com.ss.camera.Preview.views.FilterPreview;
import com.ss.camera.Sticker.StickerView;
import com.ss.camera.UI.BitmapHolder;
import com.ss.camera.UI.UiManager;
import com.ss.camera.billing.BillingManager;
import com.ss.camera.state.CameraFlags;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The main camera screen. The static fields are shared by every instance in the process and are
 * reset in onDestroy.
 */
public class MainActivity extends AppCompatActivity implements AudioNoiseController.CameraEventListener, BillingManager.BillingListener {
    public static float screenAspectRatio;
    public static float layoutOffsetLeft;
    public static float layoutOffsetTop;
    public static float layoutOffsetRight;
    public static float layoutOffsetBottom;
    public static boolean sessionActive;
    public volatile String statusText;
    public List<String> modeLabels;
    public boolean beautyPanelShown;
    public StickerView stickerView;
    public RelativeLayout rootLayout;
    public boolean layoutReady;
    public android.support.v7.app.a_2 dialog;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private BillingManager billingManager;
    private boolean secondaryPanelShown;
    private boolean optionPanelShown;
    public UiManager uiManager;
    public MyApplicationInterface applicationInterface;
    public CameraPreview preview;
    TextToSpeech textToSpeech;
    boolean textToSpeechReady;
    public boolean panelVisible;
    public boolean cameraReady;
    private final Map<Integer, Bitmap> preloadedBitmaps = new Hashtable<>();
    public CameraSettings settings;
    public boolean bottomBarAnchored;
    private boolean beautyPanelOpen;
    public BroadcastReceiver localReceiver;
    Handler handler;
    private BroadcastReceiver systemReceiver;

    /**
     * Slides the view off the right edge by the screen width over 400 ms. When the slide ends,
     * message 2 goes to handler, so handler must be set before this animation finishes.
     */
    private void animateTranslationX(View view) {
        ObjectAnimator localObjectAnimator = ObjectAnimator.ofFloat(view, "translationX", ScreenUtils.getScreenSize(MainActivity.this)[0]);
        localObjectAnimator.setDuration(400);

        localObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Message.obtain takes a message from the shared pool instead of allocating a new
                // one.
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

    private void postRefresh() {
        // updateFilter is queued on the preview view's message queue instead of running
        // immediately, so it runs on that view's UI thread.
        preview.getPreviewView().post(new Runnable() {
            @Override
            public void run() {
                updateFilter();
            }
        });
    }

    /**
     * Moves to the next photo mode after clearing stickers, the filter and beauty, and collapsing
     * any open panel.
     */
    public final void cyclePhotoMode() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String filter = sharedPreferences.getString("preference_filter", "Original");
        String beauty = sharedPreferences.getString("preference_beauty", "0");
        // Stickers, filter and beauty are all cleared before the mode changes, so a new photo mode
        // never starts with a previous look applied.
        if (hasStickers()) {
            stickerView.clearStickers();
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
            modeLabels.set(0, "beauty");
        }
        // An open option, secondary or beauty panel is collapsed before the mode changes.
        if (optionPanelShown || secondaryPanelShown || beautyPanelShown) {
            showMainControls();
        }
        List<String> photo_mode_values = new ArrayList<>();
        photo_mode_values.add("preference_photo_mode_std");
        if (canUseCamera2()) {
            photo_mode_values.add("preference_photo_mode_hdr");
        }
        // Both sides of the comparison are the same literal, so this condition and the expo
        // bracketing one below do not add their modes. The cycle is std, then hdr when Camera2 is
        // usable, and std alone otherwise.
        if (isLollipopOrNewer() && !TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            photo_mode_values.add("preference_photo_mode_dro");
        }

        if (preview.supportsExpoBracketing && !TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            photo_mode_values.add("preference_photo_mode_expo_bracketing");
        }
        // indexOf gives -1 when the stored mode is not in the list. Since the list always holds at
        // least std, -1 never equals size - 1, so the step below moves to index 0 (std). With
        // [std, hdr] and hdr stored, index 1 equals size - 1 and wraps back to std.
        int selected_mode = photo_mode_values.indexOf(sharedPreferences.getString("preference_photo_mode", "preference_photo_mode_std"));
        if (selected_mode == photo_mode_values.size() - 1)
            selected_mode = 0;
        else
            selected_mode++;
        String photo_mode_new = photo_mode_values.get(selected_mode);
        editor.putString("preference_photo_mode", photo_mode_new);
        editor.apply();
        // "preference_photo_mode_" is 22 characters, so substring(22) keeps only the suffix:
        // "preference_photo_mode_hdr" becomes "hdr". Slot 3 of modeLabels holds this suffix, and
        // slot 0 is set to "beauty" above when beauty is reset.
        modeLabels.set(3, photo_mode_new.substring(22, photo_mode_new.length()));
        String action = "main_click_mode_" + photo_mode_new.substring(22, photo_mode_new.length());

        switch (photo_mode_new)
        {
            case "preference_photo_mode_std":
            {
                String msg = getResources().getString(R.string.normal);
                showMessage(msg, 16);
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
                showMessage(msg2, 16);
                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.VISIBLE);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                break;
            }
            case "preference_photo_mode_dro":
            {
                String msg3 = getResources().getString(R.string.dro);
                showMessage(msg3, 16);
                break;
            }
            case "preference_photo_mode_expo_bracketing":
            {
                String msg3 = getResources().getString(R.string.expo);
                showMessage(msg3, 16);
                break;
            }
            default:
            {
                String msg4 = getResources().getString(R.string.normal);
                showMessage(msg4, 16);
                break;
            }
        }
        resetControls();
        // in standard mode the camera switch is hidden unless the layout mode is 1
        if (photo_mode_new.equals("preference_photo_mode_std") && TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            if (uiManager.getLayoutMode() != 1) {
                findViewById(R.id.switch_camera).setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void showPanel(int id) {
        // Each case shows exactly one of the six rv_* panels and hides the other five.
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
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            // The sticker back option is visible only while the sticker type panel is showing.
            View rb_back_sticker_option = findViewById(R.id.rv_sticker);
            if (id == R.id.rv_sticker_type) {
                rb_back_sticker_option.setVisibility(View.VISIBLE);
            } else {
                rb_back_sticker_option.setVisibility(View.GONE);
            }
        }


        View bottomBar = findViewById(R.id.hide_mode);
        bottomBar.setVisibility(View.VISIBLE);

        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            bottomBar.animate().translationY(0).setDuration(400).start();
        } else {
            // The exposure views are hidden together with their CameraFlags entries, so the flags
            // still match what is on screen.
            if (findViewById(R.id.exposure_seekbar).isShown()) {
                findViewById(R.id.exposure_seekbar).setVisibility(View.GONE);
                CameraFlags.exposureSeekbarShown = false;
            }
            if (findViewById(R.id.ib_exp_lock).isShown()) {
                findViewById(R.id.ib_exp_lock).setVisibility(View.GONE);
                CameraFlags.exposureLockShown = false;
            }
            CameraFlags.manualFocusShown = false;
            // This undoes the off-screen slide that resetBeautyPanel and animateTranslationX give
            // by the screen width.
            bottomBar.animate().translationX(0).setDuration(400).start();
        }

        View captureButton = findViewById(R.id.take_photo);
        int iconHeight = captureButton.getHeight();
        View rl_function = findViewById(R.id.rl_function);
        View bottom_bar =  findViewById(R.id.bottom_bar);
        RelativeLayout.LayoutParams paramsRlFunction = ((RelativeLayout.LayoutParams) rl_function.getLayoutParams());
        RelativeLayout.LayoutParams paramsFromView = ((RelativeLayout.LayoutParams) captureButton.getLayoutParams());
        RelativeLayout.LayoutParams paramsBottomBarView = ((RelativeLayout.LayoutParams) bottom_bar.getLayoutParams());
        if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            if (bottomBarAnchored || preview.videoMode) {
                captureButton.animate().translationY(- (paramsFromView.topMargin - paramsBottomBarView.topMargin + iconHeight)).setDuration(400).start();
            } else {
                captureButton.animate().translationY(- (paramsFromView.topMargin - paramsRlFunction.topMargin + iconHeight)).setDuration(400).start();
            }
            captureButton.animate().scaleX(2f / 3f).setDuration(400).start();
            captureButton.animate().scaleY(2f / 3f).setDuration(400).start();
        } else if (R.id.rv_filter == id || R.id.rv_sticker_type == id) {
            RelativeLayout.LayoutParams paramsCameraProMode = ((RelativeLayout.LayoutParams) findViewById(R.id.tv_camera2_filter_comparison).getLayoutParams());
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_show_camera2_pro_mode", false)) {
                // The capture button keeps its position while pro mode is on or the beauty panel
                // is open, but it is still scaled below.
                if (!beautyPanelOpen) {
                    // Screens with an aspect ratio above 1.55, such as 16:9 at about 1.78, line
                    // the button's centre up with the centre of the comparison view. Example:
                    // topMargin 1000, iconHeight 200, comparison topMargin 900 and height 100 give
                    // -(1000 + 100 - (900 + 50)) = -150. Shorter screens add a further offset from
                    // b_2.a(5.0F). iconHeight / 2 is integer division.
                    if (screenAspectRatio > 1.55)
                        captureButton.animate().translationY(- (paramsFromView.topMargin + iconHeight / 2 - (paramsCameraProMode.topMargin + paramsCameraProMode.height / 2))).setDuration(400).start();
                    else
                        captureButton.animate().translationY(- (paramsFromView.topMargin + iconHeight / 2 - (paramsCameraProMode.topMargin + paramsCameraProMode.height / 2) + com.blankj.utilcode.util.b_2.a(5.0F))).setDuration(400).start();
                }
            }
            captureButton.animate().scaleX(0.9f).setDuration(400).start();
            captureButton.animate().scaleY(0.9f).setDuration(400).start();
            View ll_gallery = findViewById(R.id.ll_gallery);
            // The gallery is hidden first and then still moved, so it is already in position when
            // it is shown again.
            ll_gallery.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams paramsRlGallery = ((RelativeLayout.LayoutParams) ll_gallery.getLayoutParams());
            if (screenAspectRatio > 1.55)
                ll_gallery.animate().translationY(- (paramsRlGallery.topMargin + ll_gallery.getHeight() / 2 - (paramsCameraProMode.topMargin + paramsCameraProMode.height / 2))).setDuration(400).start();
            else
                ll_gallery.animate().translationY(- (paramsRlGallery.topMargin + ll_gallery.getHeight() / 2 - (paramsCameraProMode.topMargin + paramsCameraProMode.height / 2) + com.blankj.utilcode.util.b_2.a(2.0F))).setDuration(400).start();
            findViewById(R.id.ll_switch_video).setVisibility(View.INVISIBLE);
        }
        // This is set for every id, including ids that match no case in the switch. In that case
        // the six panels keep their previous visibility.
        panelVisible = true;
    }

    /**
     * Slides the beauty panel off to the right. The flags are cleared at once, not when the slide
     * ends.
     */
    public final void resetBeautyPanel() {
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            findViewById(R.id.rv_beauty).animate().translationX(ScreenUtils.getScreenSize(this)[0]).setDuration(400)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // When the slide ends, the Camera2 bottom bar comes back only if it is
                            // not already shown, pro mode is off and uiManager allows it.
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
            beautyPanelShown = false;
            beautyPanelOpen = false;
        }
    }

    /**
     * Same end state as resetBeautyPanel, but it jumps with duration 0 and does nothing unless
     * beautyPanelShown is set. It shows the bottom bar without asking uiManager.
     */
    private void restoreBeautyPanel() {
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            if (beautyPanelShown) {
                // A duration of 0 moves the panel off screen at once, with no visible slide.
                findViewById(R.id.rv_beauty).animate().translationX(ScreenUtils.getScreenSize(MainActivity.this)[0]).setDuration(0).start();
                if (!findViewById(R.id.camera2_bottom_bar).isShown() && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_show_camera2_pro_mode", false)) {
                    findViewById(R.id.camera2_bottom_bar).setVisibility(View.VISIBLE);
                }
                beautyPanelShown = false;
                beautyPanelOpen = false;
            }
        }
    }

    public final void applyFakeFlashPreference() {
        // enables the Camera2 fake flash preference on Samsung and OnePlus devices
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean use_camera2_fake_flash;
        // Locale.US keeps lowercasing independent of the device language, where some locales map
        // "I" to a different lowercase letter.
        if ((Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung") || Build.MANUFACTURER.toLowerCase(Locale.US).contains("oneplus")))
            use_camera2_fake_flash = true;
        else
            use_camera2_fake_flash = false;
        // The preference is only ever set to true here. Other manufacturers keep whatever value is
        // already stored.
        if (use_camera2_fake_flash) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("preference_camera2_fake_flash", true);
            editor.apply();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both resume flags are cleared only when both are set. If just one is set, it carries
        // over to the next activity instance.
        if (CameraFlags.resumeRequested && CameraFlags.resumeHandled) {
            CameraFlags.resumeRequested = false;
            CameraFlags.resumeHandled = false;
        }

        // receivers may already be unregistered
        try {
            if (localReceiver != null)
                LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(localReceiver);
            if (systemReceiver != null)
                unregisterReceiver(systemReceiver);
        } catch (Exception ex) {
        }

        new StringBuilder("size of preloaded_bitmap_resources: ").append(preloadedBitmaps.size());
        // The references between applicationInterface, its helpers and this activity are cut so
        // the activity and its bitmaps are not kept reachable after destroy.
        if (applicationInterface != null) {
            if (applicationInterface.bitmapHolder != null) {
                BitmapHolder bitmapHolder = applicationInterface.bitmapHolder;
                if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    if (bitmapHolder.previewBitmap != null) {
                        // Each bitmap is recycled before its field is nulled. A recycled bitmap
                        // cannot be drawn again, so nothing may still hold it.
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
            if (applicationInterface.imageSaver != null) {
                ImageSaver imageSaver = applicationInterface.imageSaver;
                if (imageSaver.hdrProcessor != null) {
                    HDRProcessor hdrProcessor = imageSaver.hdrProcessor;
                    if (hdrProcessor.renderScript != null) {
                        // The RenderScript context is destroyed here, before the second imageSaver
                        // block drops hdrProcessor. Keep that order, or the context is never
                        // destroyed.
                        hdrProcessor.renderScript.destroy();
                        hdrProcessor.renderScript = null;
                    }
                    if (hdrProcessor.context != null) {
                        hdrProcessor.context = null;
                    }
                }
            }
            if (applicationInterface.imageHolder != null) {
                ImageHolder imageHolder = applicationInterface.imageHolder;
                if (imageHolder.image != null) {
                    imageHolder.image = null;
                }
                applicationInterface.imageHolder = null;
            }
            if (applicationInterface.activity != null) {
                applicationInterface.activity = null;
            }
            if (applicationInterface.imageSaver != null) {
                ImageSaver imageSaver = applicationInterface.imageSaver;
                if (imageSaver.activity != null) {
                    imageSaver.activity = null;
                }
                if (imageSaver.hdrProcessor != null) {
                    imageSaver.hdrProcessor = null;
                }
                applicationInterface.imageSaver = null;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // releaseAllContexts is available from API 23
            RenderScript.releaseAllContexts();
        }

        // preloadedBitmaps is final and set when the instance is built, so it is never null here.
        // A Hashtable holds no null values, so getValue() is never null.
        if (preloadedBitmaps != null) {
            for (Map.Entry<Integer, Bitmap> entry : preloadedBitmaps.entrySet()) {
                new StringBuilder("recycle: ").append(entry.getKey());
                entry.getValue().recycle();
            }
            preloadedBitmaps.clear();
        }

        if (textToSpeech != null) {
            // Speech is stopped before shutdown so no utterance keeps playing after the engine is
            // released.
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }

        if (preview != null) {
            CameraPreview cameraPreview = preview;
            if (cameraPreview.interfaceRef != null) {
                cameraPreview.interfaceRef = null;
            }

            if (cameraPreview.controllerRef != null)
                cameraPreview.controllerRef = null;

            if (cameraPreview.contextRef != null)
                cameraPreview.contextRef = null;

            if (cameraPreview.previewHolder != null) {
                PreviewHolder viewHolder = cameraPreview.previewHolder;
                if (viewHolder.target != null) {
                    viewHolder.target = null;
                }
                cameraPreview.previewHolder = null;
            }

            // preview is null from here on, so any callback that arrives after destroy must check
            // it before use.
            preview = null;
        }

        com.seu.magicfilter.utils.a_2.a = null;

        // cancel timer
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }

        // These static fields live as long as the process, not this activity, so they are reset
        // here for the next instance.
        sessionActive = false;
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }

        layoutOffsetLeft = 0.0f;
        layoutOffsetTop = 0.0f;
        layoutOffsetRight = 0.0f;
        layoutOffsetBottom = 0.0f;

        System.gc();
        Runtime.getRuntime().gc();
        System.gc();
        Runtime.getRuntime().gc();
    }

}
