package com.ss.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import beautycam.image.photo.editor.R;
import com.base.common.util.ToastHelper;
import com.blankj.utilcode.util.PermissionUtils;
import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.ShowProductionImageActivity;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.ImageListHolder;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.Sticker.StickerView;
import com.ss.camera.UI.BaseDialogFragment;
import com.ss.camera.UI.UiManager;
import com.ss.camera.billing.BillingManager;
import com.ss.camera.state.CameraFlags;
import com.ss.camera.state.GalleryStore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends AppCompatActivity implements AudioNoiseController.CameraEventListener, BillingManager.BillingListener {
    public static float gestureScale;
    public static float gestureOffset;
    public static boolean debugMode;

    private ArrayList<String> cachedImageList;

    public List<String> modeNames;
    public MyApplicationInterface appInterface;
    public StickerView stickerView;

    public boolean camera2Enabled;
    public boolean firstLaunch;
    Handler uiHandler;
    boolean isFlashOn;
    CameraState canSaveFolder;
    CameraState canSaveSaf;
    public boolean galleryVisibleOnStart;
    public boolean galleryPending;
    public boolean cameraStarted;

    public UiManager uiManager;

    private boolean isCapturingPhoto;
    public CameraPreview preview;
    private boolean isLandscape;
    private ArrayList<String> galleryImages;

    private ObjectAnimator messageAnimator;
    SoundPool soundPool;
    SparseIntArray soundIds;
    TextToSpeech textToSpeech;
    boolean isDeviceReady;
    private OrientationHandler orientationHandler;
    public AudioNoiseController cameraController;
    public boolean useCameara;

    /**
     * Rebuilds galleryImages from the MediaStore image and video tables. It returns without doing
     * anything when storage read permission is missing. The list is cleared before querying, so
     * any exception leaves it empty or partly filled and that is silently kept.
     */
    public final void loadGalleryImages() {
        if (!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
            return;
        }
        try {
            if (this.galleryImages == null) {
                this.galleryImages = new ArrayList<>();
            }
            this.galleryImages.clear();
            ArrayList arrayList = new ArrayList();
            ContentResolver contentResolver = getContentResolver();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // "_data" holds the file path. Each query is ordered only within its own table, so
            // images and videos are interleaved by the merge sort further down.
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
            // images and videos sorted together, newest first
            Collections.sort(arrayList, new Image());
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                String string3 = ((Image) it.next()).path;
                // A path read from "_data" may be null. Such entries are dropped so GalleryStore
                // only ever receives non-null paths.
                if (string3 != null) {
                    this.galleryImages.add(string3);
                }
            }
            if (this.galleryImages != null && this.galleryImages.size() > 0) {
                if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                    ImageListHolder.setImageList(galleryImages);
                    Intent intent = new Intent(this, ShowProductionImageActivity.class);
                    intent.putExtra("select_image_from_where", "select_image_from_main");
                    intent.putExtra("select_position", 0);
                    startActivity(intent);
                    return;
                }
                // A non-empty fresh scan replaces the cached list, which is cleared and dropped.
                // The empty-result branch below then cannot fall back to stale paths.
                if (!(cachedImageList == null || cachedImageList.size() == 0)) {
                    cachedImageList.clear();
                    cachedImageList = null;
                }
                GalleryStore.setImages(galleryImages);
                this.uiManager.setGalleryEmpty(false);
                return;
            } else if (!TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                startActivity(new Intent(this, ImageProductionActivity.class));
                return;
            } else if (this.cachedImageList != null) {
                GalleryStore.setImages(cachedImageList);
                this.uiManager.setGalleryEmpty(false);
                return;
            } else {
                // With no images at all, the store is emptied and the gallery button goes back to
                // its default icon.
                GalleryStore.setImages(new ArrayList<String>());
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
            // -1 is Activity.RESULT_OK. Only the read and write bits of the returned flags are
            // persisted, so the tree grant outlives the process.
            if (resultCode == -1 && resultData != null) {
                Uri treeUri = resultData.getData();
                new StringBuilder("returned treeUri: ").append(treeUri);
                getContentResolver().takePersistableUriPermission(treeUri, resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("preference_save_location_saf", treeUri.toString());
                editor.apply();
                String folderName = treeUri.toString();
                // The history is created lazily, seeded with this URI. addEntry then runs in
                // either case.
                if (this.canSaveSaf == null) {
                    this.canSaveSaf = new CameraState(this, "save_location_history_saf", folderName);
                }
                this.canSaveSaf.addEntry(folderName, true);
                this.appInterface.storageUtils.getImageFolder();
            } else {
                // On cancel, SAF is switched off only when no tree was stored earlier, so a
                // previous choice stays in use.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                if (sharedPref.getString("preference_save_location_saf", "").length() == 0) {
                    editor = sharedPref.edit();
                    editor.putBoolean("preference_using_saf", false);
                    editor.apply();
                }
            }
            // Window flags and the hidden container are restored only for portrait requests.
            if (!this.isLandscape) {
                applyWindowSettings();
                setHideContainer(true);
            }
        }
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            if (this.uiManager.beautyPanel != null) {
                this.uiManager.beautyPanel.onActivityResult(requestCode, resultCode, resultData);
            }
            if (this.uiManager.filterPanel != null) {
                this.uiManager.filterPanel.onActivityResult(requestCode, resultCode, resultData);
            }
            this.uiManager.handleActivityResult(requestCode);
        }
        // resultCode 1 is RESULT_FIRST_USER. Request 3 returns the chosen filter name under
        // "apply_filter". The sticker is shown 100 ms later, after the filter has been applied.
        if (1 == resultCode && 3 == requestCode) {
            final String cameraFilter = resultData.getStringExtra("apply_filter");
            this.uiManager.applyFilter(cameraFilter);
            this.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSticker(cameraFilter);
                }
            }, 100L);
        }
    }

    /**
     * On dismiss, restores the window settings and hidden container, then applies the folder
     * picked in the dialog. Any exception is swallowed, and that also skips super.onDismiss.
     */
    public static final class DismissDialog extends BaseDialogFragment {
        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            try {
                MainActivity access = (MainActivity) getActivity();
                access.applyWindowSettings();
                access.setHideContainer(true);
                access.setSaveFolder(chosenFolder);
                super.onDismiss(dialogInterface);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null name is ignored. Preferences and history are written only when the name differs from
     * the current save location. The history records whatever getSaveLocation() returns after the
     * write.
     */
    public final void setSaveFolder(String folderName) {
        if (folderName != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            if (!this.appInterface.storageUtils.getSaveLocation().equals(folderName)) {
                new StringBuilder("changed save_folder to: ").append(this.appInterface.storageUtils.getSaveLocation());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("preference_save_location", folderName);
                editor.apply();
                this.canSaveFolder.addEntry(this.appInterface.storageUtils.getSaveLocation(), true);
            }
        }
    }

    public void clickedStickerBack(View view) {
        findViewById(R.id.ll_stickers).setVisibility(View.GONE);
        findViewById(R.id.rv_sticker_type).setVisibility(View.VISIBLE);
    }

    public final void resetPhotoMode() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Any non-standard photo mode is reset. Slot 3 of modeNames is updated to match, and the
        // controls are rebuilt.
        if (!sharedPref.getString("preference_photo_mode", "preference_photo_mode_std").equals("preference_photo_mode_std")) {
            editor.putString("preference_photo_mode", "preference_photo_mode_std");
            editor.apply();
            this.modeNames.set(3, "std");
            resetControls();
        }
        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor") && findViewById(R.id.rl_camera2_hdr_mode).isShown()) {
            findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.GONE);
            this.uiManager.hideHdrMode();
        }
    }

    final void showFolderDialog() {
        setHideContainer(false);
        resetWindowFlags();
        MainActivity.DismissDialog chooseDialog = new DismissDialog();
        chooseDialog.show(getFragmentManager(), "FOLDER_FRAGMENT");
    }

    /**
     * A null list writes nothing, so the key is absent rather than holding an empty array.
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
     * Acts only while the preview is paused after a capture. The first last image flagged for
     * sharing is offered through a chooser. The last images are always cleared and the preview
     * resumed, even when none was shareable.
     */
    public void clickedShare(View view) {
        MyApplicationInterface applicationInterface = this.appInterface;
        CameraPreview cameraPreview = applicationInterface.mainActivity.preview;
        if (cameraPreview.isPreviewPaused()) {
            MyApplicationInterface.LastImage shareImage = null;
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
     * While the preview is paused, deletes every last image. SAF images with a URI go through
     * DocumentsContract, other images by file path, and entries with neither are skipped. A
     * failure on one image is logged or ignored so the rest are still deleted. doCameraClick(true)
     * runs 500 ms later whether or not the preview was paused.
     */
    public void clickedTrash(View view) {
        MyApplicationInterface bdACamera = this.appInterface;
        CameraPreview bdACameraPreview = bdACamera.mainActivity.preview;
        if (bdACameraPreview.isPreviewPaused()) {
            for (int index = 0; index < bdACamera.lastImages.size(); ++index) {
                MyApplicationInterface.LastImage cameraSaveColloctData = bdACamera.lastImages.get(index);
                boolean isSAF = bdACamera.lastImagesSAF;
                Uri uri = cameraSaveColloctData.uri;
                String filename = cameraSaveColloctData.name;
                try {
                    if (!isSAF || uri == null) {
                        if (filename == null) {
                        } else {
                            File file = new File(filename);
                            if (!file.delete()) {
                                Log.e("MyApplicationInterface", "failed to delete " + filename);
                            } else {
                                // Broadcasting tells the media scanner the file is gone so
                                // galleries drop it.
                                bdACamera.storageUtils.broadcastFile(file, false, false, true);
                            }
                        }
                    } else {
                        new StringBuilder("Delete: ").append(uri);
                        File file = bdACamera.storageUtils.getFileFromDocumentUri(uri, false);
                        if (!DocumentsContract.deleteDocument(bdACamera.mainActivity.getContentResolver(), uri)) {
                            Log.e("MyApplicationInterface", "failed to delete " + uri);
                        } else {
                            new StringBuilder("successfully deleted ").append(uri);
                            if (file != null) {
                                bdACamera.storageUtils.broadcastFile(file, false, false, true);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            bdACamera.clearLastImages();
            bdACameraPreview.resumePreview();
        }
        final MyApplicationInterface bdACamera2 = bdACamera;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bdACamera2.doCameraClick(true);
            }
        }, 500L);
    }

    public void clickedSwitchFilter(View view) {
        if (this.preview.supportedColorEffects != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            String filter = sharedPref.getString("preference_color_effect", "none");
            // Moves to the next supported effect and wraps from the last to the first. A stored
            // value not in the list gives indexOf -1, so the first effect is chosen. With [none,
            // mono, sepia], "sepia" (index 2 = size-1) becomes "none", and an unknown value
            // becomes "none" (-1+1 = 0).
            filter = this.preview.supportedColorEffects.get(this.preview.supportedColorEffects.indexOf(filter) == this.preview.supportedColorEffects.size() - 1
                    ? 0 : this.preview.supportedColorEffects.indexOf(filter) + 1);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("preference_color_effect", filter);
            editor.apply();
            this.resetControls();
            // "none" is displayed as "normal".
            showMessage(filter.equals("none") ? "normal" : filter, 25);
        } else {
            ToastHelper.makeText(this, R.string.do_not_support, 0).show();
        }
    }

    public final void showMessage(String message, int textSize) {
        final TextView editText = (TextView) this.findViewById(R.id.tv_message);
        editText.setTextSize(textSize);
        editText.setText(message);
        // cancel() also fires the old listener's onAnimationEnd, which hides the view. That is why
        // the view is made visible only after cancelling.
        if (this.messageAnimator != null) {
            this.messageAnimator.cancel();
        }
        editText.setVisibility(View.VISIBLE);
        this.messageAnimator = ObjectAnimator.ofFloat(editText, "alpha", 1f, 0);
        // Fades from full alpha to 0 over 2.5 s, then the view is removed from layout.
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

    public void clickedSticker(View view) {
        if (this.stickerView == null) {
            this.stickerView = (StickerView) findViewById(R.id.sticker_view);
            this.stickerView.setVisibility(View.VISIBLE);
        }
        uiManager.closePopups();
        showPanel(R.id.rv_sticker_type);
        this.isCapturingPhoto = true;

        if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
            if (findViewById(R.id.camera2_bottom_bar).isShown()) {
                findViewById(R.id.camera2_bottom_bar).setVisibility(View.GONE);
            }
            uiManager.setTopBarVisibility(View.GONE);
            if (uiManager != null) {
                uiManager.showStickerPanel();
                // Tab 0 shows the default stickers. Any other tab reopens the last category.
                if (CameraFlags.stickerTab == 0) {
                    uiManager.showDefaultStickers();
                } else {
                    uiManager.showStickerCategory(CameraFlags.stickerCategory);
                }
            }
            findViewById(R.id.bottom_bar).setVisibility(View.INVISIBLE);
        }
    }

    public void clickedConceal(View view) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final View funcBar = findViewById(R.id.ll_function);
        final View concealView = findViewById(R.id.conceal_circle);
        View concealBtn = findViewById(R.id.conceal);
        concealBtn.setVisibility(View.INVISIBLE);
        // With the pivot on the right edge, the bar shrinks toward the right.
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
        // firstLaunch is true while the function bar is concealed and cleared again in
        // clickedConcealCircle.
        this.firstLaunch = true;
        if (galleryVisibleOnStart) {
            View bottomBar = findViewById(R.id.bottom_bar);
            View shutter = findViewById(R.id.take_photo);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            RelativeLayout.LayoutParams shutterParams = (RelativeLayout.LayoutParams) shutter.getLayoutParams();
            // Lifts the shutter by the gap between the two top margins plus its own height. With a
            // shutter topMargin of 300, a bar topMargin of 100 and a height of 80, translationY is
            // -280.
            shutter.animate().translationY(-(shutterParams.topMargin - layoutParams.topMargin + shutter.getHeight())).setDuration(400).start();
        }
    }

    public void clickedConcealCircle(View view) {
        final View funcBar = findViewById(R.id.ll_function);
        View concealView = findViewById(R.id.conceal_circle);
        View concealBtn = findViewById(R.id.conceal);
        concealView.setVisibility(View.INVISIBLE);
        funcBar.setVisibility(View.VISIBLE);
        funcBar.setPivotX(funcBar.getWidth());
        concealBtn.setVisibility(View.VISIBLE);
        // A view's animator keeps its listener across animations. The conceal listener, which
        // hides the bar at the end, must be replaced here or it would hide the bar again after
        // revealing it.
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

                    // ofInt(40) runs from 0 to 40. Each frame scrolls by the animated value
                    // itself, not by a delta, so the distance covered depends on the number of
                    // frames.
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

                    // The right pass starts only after the left pass ends and scrolls back by the
                    // same rule.
                    animatorSet.play(funcLeftAnimator).before(funcRightAnimator);
                    animatorSet.start();
                }
                // The timestamp is written on every reveal, even when no nudge ran. The nudge
                // therefore needs 24 h without any reveal.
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

    public final void resumeCamera() {
        // galleryPending is set first. Controls are shown only when the interface is neither busy
        // nor saving. A pending photo is flushed before the camera is reopened, and any failure is
        // ignored.
        this.galleryPending = true;
        if (!this.appInterface.isBusy() && !this.appInterface.isSaving()) {
            this.uiManager.showControls();
        }

        try {
            if (this.appInterface.photoState.pending) {
                this.appInterface.flushPendingPhoto();
            }
            this.preview.reopenCamera();
        } catch (Exception e) {
        }
    }

    final void removeLocker() {
        findViewById(R.id.locker).setOnTouchListener(null);
        this.cameraStarted = false;
    }

    /**
     * Saves the camera id, zoom factor and focus distance for recreation.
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
            // "android:support:fragments" is where the support library stores fragment state.
            // Removing it stops the system from recreating fragments on restore.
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
     * Needs API 21, the user setting, and support reported by the preview.
     */
    public final boolean canUseCamera2() {
        return Build.VERSION.SDK_INT >= 21 && this.camera2Enabled && this.preview.supportsCamera2;
    }

    /**
     * Returns free space in MiB, or -1 when it cannot be determined. Block count and size are
     * widened to long before multiplying to avoid int overflow: 1,000,000 blocks of 4096 bytes =
     * 4,096,000,000 bytes, /1048576 = 3906.
     */
    public final long getFreeStorageMb() {
        try {
            File folder = this.appInterface.storageUtils.getImageFolder();
            if (folder == null) {
                // A null folder is routed into the same fallback as an invalid path.
                throw new IllegalArgumentException();
            }
            StatFs stat = new StatFs(folder.getAbsolutePath());
            return (((long) stat.getAvailableBlocks()) * ((long) stat.getBlockSize())) / 1048576;
        } catch (IllegalArgumentException e) {
            try {
                // DCIM is used as a fallback only for a relative, non-SAF save location. SAF or
                // absolute paths report -1.
                if (this.appInterface.storageUtils.isUsingSAF() || this.appInterface.storageUtils.getSaveLocation().startsWith("/")) {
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
     * Created on first use, and the same instance is returned after that.
     */
    public final OrientationHandler getSettingsMenu() {
        if (this.orientationHandler == null) {
            this.orientationHandler = new OrientationHandler(this);
        }
        return this.orientationHandler;
    }

    /**
     * The controller is released and nulled, so repeated calls do nothing.
     */
    public final void clearCameraCallback(boolean removeCamera) {
        if (this.cameraController != null) {
            cameraController.release(removeCamera);
            this.cameraController = null;
        }
    }
}
