/*
 * Shows a face swapped from the user's photo onto a chosen template picture, lets the user pick
 * another template from three tabs, smooth the result with a seek bar, and save it. onCreate
 * decodes both bitmaps and starts a worker HandlerThread. Message 1 runs ML Kit contour detection
 * on the user bitmap, and its callbacks queue message 2, which detects on the template and calls
 * mlkit_swap_Face. The swap runs on the worker thread and hands its result to the UI thread, where
 * applySmoothing starts a SmoothTask from unsmoothedBitmap. Saving goes through SaveDialog,
 * SaveCallback, scaleResultToQuality and SaveTask. The bitmap fields and landmark lists are shared
 * between the UI thread, the worker thread and the AsyncTasks.
 */
package com.alex.faceswap;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import beautycam.image.photo.editor.R;

import com.base.common.save.SaveDialog;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveOption;
import com.base.common.save.SaveSize;
import com.base.common.toast.ToastUtils;
import com.base.common.utils.AppConfig;
import com.base.common.utils.SaveSizeUtils;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.brinelin.imageeditlibrary.editimage.utils.DensityUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.progress.loading.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The bitmap fields often point at the same instance (userBitmap and sourceBitmap, templateBitmap
 * and coverBitmap, resultBitmap and unsmoothedBitmap after a failed smoothing pass), so any code
 * that recycles one must check isRecycled first, as onDestroy does.
 */
public class FaceSwapResultActivity extends AppCompatActivity {

    /**
     * Decoded from the IMG_PATH extra when comingFrom is 1, and used directly as userBitmap.
     */
    private Bitmap sourceBitmap;
    /**
     * The template cover as decoded from resources or handed over by a tab listener;
     * templateBitmap starts as the same instance.
     */
    private Bitmap coverBitmap;
    /**
     * A copy of resultBitmap taken right after a successful swap. Every smoothing pass reads from
     * this copy, so the seek bar always works on the unsmoothed swap.
     */
    private Bitmap unsmoothedBitmap;
    /**
     * The screen-scaled decode for comingFrom 2, kept until onDestroy; userBitmap is a 3:4 crop of
     * it.
     */
    private Bitmap scaledBitmap;
    HandlerThread handlerThread;
    /**
     * Runs the detection messages 1, 2 and 7 and the delayed swap runnable, so all of them run one
     * at a time on handlerThread.
     */
    Handler workerHandler;
    Handler mainHandler;
    /**
     * The last choice from the save dialog. scaleResultToQuality reads its size and SaveTask reads
     * its format.
     */
    SaveOption saveOptions;
    /**
     * Built by save() as a .jpg path under DCIM. SaveTask may rewrite its extension to .png before
     * writing.
     */
    String savePath;
    FaceSwapResultActivity.SaveTask saveTask;
    private Bean stageBean;
    private Bean weddingBean;
    private Bean mirrorBean;
    TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Tab captions in the same order as the fragments list, so tab i shows fragments.get(i).
     */
    private String[] tabTitles = new String[]{ "Beauty","Hairstyle","Child"};
    /**
     * When true, the swap calls faceToFace with the user and template landmarks; when false, it
     * calls faceSwapper.swapFaces.
     */
    boolean artMirrorMode;
    /**
     * True when no user image could be decoded and a copy of the template stands in for it.
     */
    boolean noUserImage;
    private FaceSwap faceSwapper;
    private FaceSwapResultActivity.SmoothTask smoothTask;
    private Dialog loadingDialog;
    ImageView resultView;
    Bitmap resultBitmap,spareBitmap;
    RelativeLayout shadowLayout;
    View topView;
    public LinearLayout smoothBlurLayout;
    public FrameLayout smoothTouchLayout;
    public SeekBar smoothSeekBar;
    int screenWidth;
    private int screenHeight;
    /**
     * From the img_coming_from extra. 1 reads a single path, 2 reads the first entry of
     * select_result, and any other value (the default is 3) leaves userBitmap null.
     */
    private int comingFrom;
    private String selectedPath;
    Bitmap templateBitmap,userBitmap;
    private ArrayList<String> selectedPaths;
    /**
     * Created lazily by whichever detect method runs first, then reused for both images.
     */
    volatile FirebaseVisionFaceDetector faceDetector;
    /**
     * Filled by initBeans with one Bean per cover id, in array order, so a list index equals the
     * array index used by the choosed_type extra.
     */
    ArrayList<Bean> stageBeans = new ArrayList<>();
    ArrayList<Bean> weddingBeans = new ArrayList<>();
    ArrayList<Bean> mirrorBeans = new ArrayList<>();
    /**
     * Gives file names of the form IMG_ followed by a yyyyMMdd_HHmmss timestamp and .jpg.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Defaults to true, so the save dialog shows until the user confirms a save without extended
     * control; the two keys below then hold the remembered quality and format.
     */
    private static final String KEY_FACESWAP_SAVE_DIALOG_NEED_SHOW = "faceswap_save_dialog_need_show";
    private static final String KEY_FACESWAP_SAVE_QUALITY_WITHOUT_SHOW_SAVE_DIALOG = "faceswap_save_quality_without_show_save_dialog";
    private static final String KEY_FACESWAP_SAVE_FORMAT_WITHOUT_SHOW_SAVE_DIALOG = "faceswap_save_format_without_show_save_dialog";
    /**
     * Always five times the seek bar progress; a progress of 10 gives a strength of 50.
     */
    private int smoothAmount = 0;
    /**
     * Seven stage covers. Tab 1 indexes them with choosedType - 1, so choosed_type 1 picks the
     * first cover.
     */
    public int[] stageCovers = new int[] {
            R.drawable.face_swap_t_stage_2,
            R.drawable.face_swap_t_stage_3,
            R.drawable.face_swap_t_stage_4,
            R.drawable.face_swap_t_stage_5,
            R.drawable.face_swap_t_stage_6,
            R.drawable.face_swap_t_stage_7,
            R.drawable.face_swap_t_stage_8};

    /**
     * Eight wedding covers. Tab 2 indexes them with choosedType directly, so 0 picks the first
     * cover.
     */
    public int[] weddingCovers = new int[] {
            R.drawable.face_swap_wedding_1,
            R.drawable.face_swap_wedding_2,
            R.drawable.face_swap_wedding_3,
            R.drawable.face_swap_wedding_4,
            R.drawable.face_swap_wedding_5,
            R.drawable.face_swap_wedding_6,
            R.drawable.face_swap_wedding_7,
            R.drawable.face_swap_wedding_8};

    /**
     * Eight art mirror covers. Tab 3 indexes them with choosedType directly, and this tab switches
     * the swap to faceToFace.
     */
    public int[] mirrorCovers = new int[] {
            R.drawable.face_swap_art_mirror_1,
            R.drawable.face_swap_art_mirror_2,
            R.drawable.face_swap_art_mirror_3,
            R.drawable.face_swap_art_mirror_4,
            R.drawable.face_swap_art_mirror_5,
            R.drawable.face_swap_art_mirror_6,
            R.drawable.face_swap_art_mirror_7,
            R.drawable.face_swap_art_mirror_8
    };
    /**
     * Closes this screen with the exit animation when another screen sends the local broadcast
     * receiver_finish. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("receiver_finish")) {
                finish();
                overridePendingTransition(0,R.anim.activity_out);
            }
        }
    };


    /**
     * All setup is wrapped in one try block: any exception, such as an out-of-range choosed_type
     * or a missing template, finishes the activity and shows an error toast. The steps run in a
     * fixed order: the beans are built before they are indexed, both bitmaps are decoded before
     * the template is resized to the user size, and the worker handler exists before message 1 is
     * sent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_faceswap_result);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("receiver_finish");
            LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, intentFilter);

            // With the default of 3, neither decode branch runs, so userBitmap stays null and is
            // later replaced by a copy of the template.
            comingFrom = getIntent().getIntExtra("img_coming_from",3);
            shadowLayout = (RelativeLayout) findViewById(R.id.animation_shadow_rl);
            topView = findViewById(R.id.top_view);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            shadowLayout.setVisibility(View.VISIBLE);
            faceSwapper = new FaceSwap(new FaceSwap.FaceSource() {}, getApplicationContext());

            ready = true;
            // Must run before the bean lists are indexed by choosed_type below; with empty lists
            // the get calls would throw and the outer catch would close the screen.
            initBeans();

            if (comingFrom == 1) {
                String selectedImagePath = getIntent().getStringExtra("IMG_PATH");

                // If decoding fails, userBitmap is null, which the check after the tab setup turns
                // into the template copy fallback.
                sourceBitmap = BitmapFactory.decodeFile(selectedImagePath);
                userBitmap = sourceBitmap;

                // The source file is deleted right after it is decoded, so this bitmap is the only
                // copy of that image this screen keeps.
                com.blankj.utilcode.util.FileUtils.deleteFile(selectedImagePath);

            } else if (comingFrom == 2) {

                selectedPaths = getIntent().getStringArrayListExtra("select_result");

                // Only the first selected path is used, even if the list holds more.
                selectedPath = selectedPaths.get(0);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                Bitmap decodedBitmap = BitmapFactory.decodeFile(selectedPath, options);

                DisplayMetrics dm4 = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm4);
                int screenWidth4 = dm4.widthPixels;
                int screenHeight4 = dm4.heightPixels;

                // Any failure in scaling or cropping is swallowed and leaves userBitmap null, so
                // the template copy fallback takes over.
                try {
                    scaledBitmap = com.alex.faceswap.ImageSaver.scaleToScreen(decodedBitmap, screenWidth4, screenHeight4);

                    // crop the scaled image to a 3:4 ratio
                    int w = scaledBitmap.getWidth();
                    // Integer division runs before the multiplication, so the height is rounded
                    // down to a multiple of 4. A width of 1080 gives 360 * 4 = 1440, and a width
                    // of 1000 gives 333 * 4 = 1332.
                    int h = w / 3 * 4;
                    userBitmap = com.alex.faceswap.ImageSaver.cropToSize(scaledBitmap,w,h);
                } catch (Exception e) {
                }
            }

            // One dialog is shared by template changes, the swap and smoothing; each of them
            // dismisses it when done.
            loadingDialog = new LoadingDialog(FaceSwapResultActivity.this);

            smoothBlurLayout = (LinearLayout) findViewById(R.id.face_smooth_blur_seekbar_layout);
            smoothTouchLayout = (FrameLayout) findViewById(R.id.face_smooth_blur_seekbar_touch_layout);
            smoothSeekBar = (SeekBar) findViewById(R.id.face_smooth_blur_seekbar);
            // The first smoothing pass after a swap uses strength 5 * (max / 2), because
            // applySmoothing reads the progress set here.
            smoothSeekBar.setProgress(smoothSeekBar.getMax() / 2);

            // While the loading dialog shows, touches on this layout are consumed, so the seek bar
            // cannot start a new pass during a running one. Otherwise returning false passes the
            // touch on.
            smoothTouchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        return true;
                    }
                    return false;
                }
            });

            // Smoothing runs only when the thumb is released, not on every progress change, so a
            // drag starts a single SmoothTask.
            smoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    smoothAmount = 5 * seekBar.getProgress();
                    applySmoothing();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {

                }
            });

            tabLayout = (TabLayout) findViewById(R.id.tablayout);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            resultView = (ImageView) findViewById(R.id.img_result);

            // choosed_type selects the cover and tabfragment selects the tab (1 stage, 2 wedding,
            // 3 art mirror). A selectedIndex of -1 marks the fragments whose tab was not chosen.
            int choosedType = getIntent().getIntExtra("choosed_type",1);
            int tabFragment = getIntent().getIntExtra("tabfragment", 1);
            ChooseStyleFragment stageChooseFragment = ChooseStyleFragment.newInstance(stageBeans);
            ChooseFilterFragment weddingChooseFragment = ChooseFilterFragment.newInstance(weddingBeans);
            ChooseEffectFragment mirrorChooseFragment = ChooseEffectFragment.newInstance(mirrorBeans);
            // Stage is the only tab that subtracts 1. With tabfragment 1 and choosed_type 3,
            // stageBeans.get(2) gives the cover.
            if (tabFragment == 1) {
                stageChooseFragment.selectedIndex = choosedType - 1;
                weddingChooseFragment.selectedIndex = - 1;
                mirrorChooseFragment.selectedIndex = - 1;
                coverBitmap = BitmapFactory.decodeResource(this.getResources(),stageBeans.get(choosedType - 1).getCover());
                templateBitmap = coverBitmap;
                artMirrorMode = false;
            }
            else if (tabFragment == 2) {
                stageChooseFragment.selectedIndex = - 1;
                weddingChooseFragment.selectedIndex = choosedType;
                mirrorChooseFragment.selectedIndex = - 1;
                coverBitmap = BitmapFactory.decodeResource(this.getResources(), weddingBeans.get(choosedType).getCover());
                templateBitmap = coverBitmap;
                artMirrorMode = false;
            }
            else if (tabFragment == 3) {
                stageChooseFragment.selectedIndex = - 1;
                weddingChooseFragment.selectedIndex = - 1;
                mirrorChooseFragment.selectedIndex = choosedType;
                coverBitmap = BitmapFactory.decodeResource(this.getResources(), mirrorBeans.get(choosedType).getCover());
                templateBitmap = coverBitmap;
                artMirrorMode = true;
            }

            stageChooseFragment.listener = new OnChooseListener() {
                @Override
                public void onClick(Bitmap bitmap,int choosedType) {
                    // The new cover becomes the template exactly as decoded. Only template
                    // detection (message 7) runs again, reusing the user landmarks from the first
                    // run. The new cover is shown, the previous result recycled and the loading
                    // dialog shown.
                    coverBitmap = bitmap;
                    templateBitmap = coverBitmap;
                    artMirrorMode = false;
                    resultView.setImageBitmap(templateBitmap);
                    if (resultBitmap != null) {
                        resultBitmap.recycle();
                    }
                    resultBitmap = null;
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    Message message = Message.obtain();
                    message.what = 7;
                    workerHandler.sendMessage(message);

                }
            };
            // Takes the same steps as the stage listener: the new cover becomes the template
            // without resizing, the old result is recycled, and message 7 reruns template
            // detection only. artMirrorMode stays false, so the swap uses swapFaces.
            weddingChooseFragment.listener = new OnChooseListener() {
                @Override
                public void onClick(Bitmap bitmap,int choosedType) {
                    coverBitmap = bitmap;
                    templateBitmap = coverBitmap;
                    artMirrorMode = false;
                    resultView.setImageBitmap(templateBitmap);
                    if (resultBitmap != null) {
                        resultBitmap.recycle();
                    }
                    resultBitmap = null;
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }

                    Message message = Message.obtain();
                    message.what = 7;
                    workerHandler.sendMessage(message);
                }
            };
            // Takes the same steps as the other listeners, but sets artMirrorMode, so the swap
            // that follows template detection uses faceToFace.
            mirrorChooseFragment.listener = new OnChooseListener() {
                @Override
                public void onClick(Bitmap bitmap,int choosedType) {
                    coverBitmap = bitmap;
                    templateBitmap = coverBitmap;
                    artMirrorMode = true;
                    resultView.setImageBitmap(templateBitmap);
                    if (resultBitmap != null) {
                        resultBitmap.recycle();
                    }
                    resultBitmap = null;
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }

                    Message message = Message.obtain();
                    message.what = 7;
                    workerHandler.sendMessage(message);
                }
            };

            // The order here sets the tab indexes 0 to 2 that the title and selection code below
            // relies on.
            fragments.add(stageChooseFragment);
            fragments.add(weddingChooseFragment);
            fragments.add(mirrorChooseFragment);
            tabLayout.addTab(tabLayout.newTab());
            pagerAdapter = new FragmentListPagerAdapter(fragments,getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager, false);
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                }
            });
            // The titles are set only after setupWithViewPager, because the tabs taken from the
            // adapter's three pages exist only then.
            tabLayout.getTabAt(0).setText(tabTitles[0]);
            tabLayout.getTabAt(1).setText(tabTitles[1]);
            tabLayout.getTabAt(2).setText(tabTitles[2]);

            // Opens the tab matching tabfragment; any other value leaves the default selection.
            if (tabFragment == 1) {
                tabLayout.getTabAt(0).select();
            }
            else if (tabFragment == 2) {
                tabLayout.getTabAt(1).select();
            }
            else if (tabFragment == 3) {
                tabLayout.getTabAt(2).select();
            }


            tabLayout.setTabMode(TabLayout.MODE_FIXED);

            // Both branches leave the two images the same size. Without a user image the template
            // is copied; otherwise the template is scaled to the user size, so a 1080x1440 user
            // crop gives a 1080x1440 template.
            if (userBitmap == null) {
                noUserImage = true;
                userBitmap = Bitmap.createBitmap(templateBitmap);
            }
            else {
                noUserImage = false;
                int w = userBitmap.getWidth();
                int h = userBitmap.getHeight();
                templateBitmap = com.alex.faceswap.ImageSaver.scaleToSize(templateBitmap,w,h);
            }


            mainHandler = new Handler();
            handlerThread = new HandlerThread("handlerThread");
            handlerThread.start();
            // Messages 2 and 7 run the same detection. Message 2 follows user detection, and
            // message 7 comes from a tab change, which keeps the earlier user landmarks.
            workerHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message message) {

                    switch (message.what) {
                        case 1:
                            detectUserFaces(userBitmap);
                            break;
                        case 2:
                            detectTemplateFaces(templateBitmap);
                            break;
                        case 7:
                            detectTemplateFaces(templateBitmap);
                            break;
                        default:
                    }

                }
            };

            // User detection runs first, and its answer queues template detection (message 2).
            // Only the template callbacks start the swap, so the user landmarks are in by then.
            Message message1 = Message.obtain();
            message1.what = 1;
            workerHandler.sendMessage(message1);

            getWindow().setBackgroundDrawable(null);
            topView.setVisibility(View.VISIBLE);
            // While topView is visible it consumes every touch, which blocks the screen until the
            // swap ends; both outcomes of the swap hide it.
            topView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }


            });
        }
        catch (Exception exception)
        {
            // finish() runs before the toast, but the toast still shows because it is attached to
            // the activity context.
            finish();
            ToastUtils.makeText(FaceSwapResultActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each cover id gets its own Bean in array order; the stageBean, weddingBean and mirrorBean
     * fields end up holding the last Bean made for each list.
     */
    private void initBeans(){
        for (int i = 0; i < this.stageCovers.length; i++) {
            this.stageBean = new Bean();
            this.stageBean.setCover(this.stageCovers[i]);
            this.stageBeans.add(this.stageBean);
        }
        for (int i = 0; i < this.weddingCovers.length; i++) {
            this.weddingBean = new Bean();
            this.weddingBean.setCover(this.weddingCovers[i]);
            this.weddingBeans.add(this.weddingBean);
        }
        for (int i = 0; i < this.mirrorCovers.length; i++) {
            this.mirrorBean = new Bean();
            this.mirrorBean.setCover(this.mirrorCovers[i]);
            this.mirrorBeans.add(this.mirrorBean);
        }
    }

    /**
     * Sends close_animation to other listeners, then closes with the exit animation. Unlike
     * onBackPressed, this does not wait for the swap to finish.
     */
    public void back(View view) {
        Intent in = new Intent("close_animation");
        LocalBroadcastManager.getInstance(FaceSwapResultActivity.this).sendBroadcast(in);
        finish();
        overridePendingTransition(0, R.anim.activity_out);
    }

    /**
     * Does nothing until a successful swap or smoothing pass has set resultBitmap. Any exception
     * during path building or dialog setup is swallowed, so the user gets no message.
     */
    public void save(View view) {

        if (resultBitmap == null) {
            return;
        }

        try {
            // Files go to DCIM/Camera when AppConfig enables the camera folder, otherwise to
            // DCIM/BeditorCam; the file name carries a timestamp to the second.
            if (AppConfig.isCameraFolderEnabled()) {
                File resultImage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg");
                savePath = resultImage.getPath();
            }
            else {
                File resultImage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "BeditorCam" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg");
                savePath = resultImage.getPath();
            }

            // After a save confirmed without extended control, this flag is false, and the
            // remembered quality and format are used below.
            boolean needShowDialog = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(KEY_FACESWAP_SAVE_DIALOG_NEED_SHOW, true);
            if (!needShowDialog) {
                String defaultQuality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(KEY_FACESWAP_SAVE_QUALITY_WITHOUT_SHOW_SAVE_DIALOG, null);
                String defaultFormat = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(KEY_FACESWAP_SAVE_FORMAT_WITHOUT_SHOW_SAVE_DIALOG, null);
                // If either remembered value is missing, this branch is skipped and startSave
                // shows the dialog with its defaults.
                if (defaultQuality != null && defaultFormat != null) {
                    // This local list shadows the saveOptions field; the field is set only when
                    // the callback fires.
                    ArrayList<SaveSize> saveOptions = SaveSizeUtils.getSaveSizes(getResources(), resultBitmap.getWidth(), resultBitmap.getHeight());
                    SaveDialog saveDialog = new SaveDialog(FaceSwapResultActivity.this, defaultQuality, defaultFormat, savePath, saveOptions, callback);
                    // save directly with the remembered choice when the dialog offers it
                    if (saveDialog.confirmButton != null) {
                        saveDialog.confirmButton.performClick();
                    }
                    else {
                        saveDialog.showDialog();
                    }
                    return;
                }
            }

            startSave();
        } catch (Exception e) {
        }

        return;
    }

    /**
     * Shows the save dialog with "Original" quality and ".jpg" format preselected. The sizes
     * offered come from resultBitmap's dimensions, so the caller must have checked that
     * resultBitmap is not null.
     */
    private void startSave() {
        String defaultQuality = "Original";
        String defaultFormat = ".jpg";
        ArrayList<SaveSize> saveOptions = SaveSizeUtils.getSaveSizes(getResources(), resultBitmap.getWidth(), resultBitmap.getHeight());
        SaveDialog saveDialog = new SaveDialog(FaceSwapResultActivity.this, defaultQuality, defaultFormat, savePath, saveOptions, callback);
        saveDialog.showDialog();
    }

    /**
     * Receives the dialog's choice, remembers it when the user declines extended control, scales
     * the result and hands it to a new SaveTask.
     */
    private SaveCallback callback = new SaveCallback() {
        @Override
        public void onSave(SaveOption options, boolean needExtendControl) {

            if (!needExtendControl)	{
                // remember the choice so the dialog is skipped next time
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(KEY_FACESWAP_SAVE_DIALOG_NEED_SHOW, false).apply();
                String quality = SaveSizeUtils.getQualityName(options);
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putString(KEY_FACESWAP_SAVE_QUALITY_WITHOUT_SHOW_SAVE_DIALOG, quality)
                        .putString(KEY_FACESWAP_SAVE_FORMAT_WITHOUT_SHOW_SAVE_DIALOG, options.format).apply();
            }

            // SaveTask.saveBitmap reads this field for the format, so it must be set before the
            // task starts.
            saveOptions = options;

            // Any earlier SaveTask is cancelled before the new one starts. The bitmap saved is
            // spareBitmap, resultBitmap scaled; resultBitmap itself stays for later saves.
            boolean hasScale = scaleResultToQuality();
            if (hasScale) {
                // 存文件
                if (saveTask != null) {
                    saveTask.cancel(true);
                }
                saveTask = new FaceSwapResultActivity.SaveTask();
                saveTask.execute(spareBitmap);
            } else {
                ToastUtils.makeText(FaceSwapResultActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError() {
            ToastUtils.makeText(FaceSwapResultActivity.this, R.string.error,
                    Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * The scale is maxSize divided by width, applied to both axes, so the aspect ratio holds. A
     * width of 1080 with size 720 gives 0.667, and a height of 1440 becomes 960; a size above the
     * width enlarges. spareBitmap gets the scaled image, resultBitmap stays. Returns false with no
     * saveOptions, no size option, or on any exception or OutOfMemoryError, and the caller then
     * shows an error instead of saving.
     */
    final boolean scaleResultToQuality() {
        if (saveOptions == null) {
            return false;
        }
        SaveSize option = saveOptions.size;
        if (option != null) {
            int maxSize = option.width;
            try {
                int width = resultBitmap.getWidth();
                int height = resultBitmap.getHeight();
                float scale = maxSize * 1.0f / width;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                spareBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, width, height, matrix, true);
                return true;
            }catch (Exception | OutOfMemoryError e) {
            }
        }
        return false;
    }


    /**
     * Returns false for a null or recycled bitmap. An existing file at the path is deleted first,
     * then the bitmap is written as JPEG at quality 100. Any exception during writing returns
     * false.
     */
    public static boolean saveJpeg(Bitmap bitmap, String bitName){
        if(bitmap==null || bitmap.isRecycled())
            return false;
        File file = new File(bitName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Follows the same steps as saveJpeg, but writes PNG; PNG is lossless, so the quality value of
     * 100 has no effect.
     */
    public static boolean savePng(Bitmap bitmap, String bitName) {
        if(bitmap==null || bitmap.isRecycled())
            return false;
        File file = new File(bitName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    boolean ready;
    /**
     * Returns without doing anything if either bitmap is missing. The two images go through
     * BitmapUtils.alignPair first, and again after each rotation, so the pair handed to the swap
     * always comes from alignPair.
     */
    public void mlkit_swap_Face() {
        if (userBitmap == null) {
            return;
        }
        if (templateBitmap == null) {
            return;
        }

        final Bitmap[] bitmaps = BitmapUtils.alignPair(userBitmap, templateBitmap);
        // The swap starts 500 ms after the request, on the worker thread, so the screen keeps
        // drawing; its results reach the views through runOnUiThread.
        workerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The status starts as a face not found on the user image, so the loop runs at
                // least once. Each rotate counter starts at 90 and grows by 90 on each retry.
                FaceSwap.fsStatus status = FaceSwap.fsStatus.FACE_NOT_FOUND_IMAGE1;
                int rotate1 = 90, rotate2 = 90;
                while (status != FaceSwap.fsStatus.FACE_SWAP_OK) {
                    try {
                        if(artMirrorMode){
                            status = faceToFace(bitmaps[0], bitmaps[1]);
                        }else{
                            status = faceSwapper.swapFaces(bitmaps[0], bitmaps[1],faceLandmarks1,faceLandmarks2);
                        }
                        resultBitmap = faceSwapper.outputBitmap;

                    } catch (NullPointerException e) {
                        status = FaceSwap.fsStatus.FACE_SWAP_NOK;
                    }

                    switch (status) {
                        // Trace of the retries: the swap is tried at 0 degrees; if the face is
                        // still missing, the image turns to 90 (counter 180), then to 180 (counter
                        // 270). A third miss turns it to 270, sets the counter to 360 and gives up
                        // before trying, so three orientations are tried.
                        case FACE_NOT_FOUND_IMAGE1:
                            //rotate user image
                            bitmaps[0] = BitmapUtils.rotateBitmap(bitmaps[0], 90);
                            Bitmap[] rebitmaps1 = BitmapUtils.alignPair(bitmaps[0], bitmaps[1]);
                            bitmaps[0] = rebitmaps1[0];
                            bitmaps[1] = rebitmaps1[1];
                            rotate1 += 90;
                            //not found after all rotations
                            if (rotate1 == 360) {
                                status = FaceSwap.fsStatus.FACE_SWAP_NOK;
                            }
                            break;
                        case FACE_NOT_FOUND_IMAGE2:
                            //rotate template image
                            bitmaps[1] = BitmapUtils.rotateBitmap(bitmaps[1], 90);
                            Bitmap[] rebitmaps2 = BitmapUtils.alignPair(bitmaps[0], bitmaps[1]);
                            bitmaps[0] = rebitmaps2[0];
                            bitmaps[1] = rebitmaps2[1];
                            rotate2 += 90;
                            //not found after all rotations
                            if (rotate2 == 360) {
                                status = FaceSwap.fsStatus.FACE_SWAP_NOK;
                            }
                            break;
                        // Too few landmarks end the loop without a retry, because rotating the
                        // image does not change the stored landmark lists.
                        case FACE_SWAP_INSUFFICIENT_LANDMARKS_IMAGE1:
                            status = FaceSwap.fsStatus.FACE_SWAP_NOK;
                            break;
                        case FACE_SWAP_INSUFFICIENT_LANDMARKS_IMAGE2:
                            status = FaceSwap.fsStatus.FACE_SWAP_NOK;
                            break;
                        default:
                            break;
                    }

                    // The loop ends on OK through the while condition, and on NOK through this
                    // break.
                    if (status == FaceSwap.fsStatus.FACE_SWAP_NOK) break;
                }

                //failed
                if (status == FaceSwap.fsStatus.FACE_SWAP_NOK) {

                    // On failure the template is shown unchanged, the overlays, seek bar and
                    // dialog are hidden, and a could-not-swap toast appears.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            smoothBlurLayout.setVisibility(View.GONE);
                            shadowLayout.setVisibility(View.GONE);
                            topView.setVisibility(View.GONE);
                            resultView.setImageBitmap(templateBitmap);
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            Resources res = getResources();
                            ToastUtils.makeText(FaceSwapResultActivity.this, res.getString(R.string.err_could_not_swap_x), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // Only the template rotation is undone, since the result is drawn on the template.
                // A counter of 180 means one 90 degree turn, so 270 more restore it (90 + 270 =
                // 360). A counter of 270 means 180, so 180 more restore it.
                if (status == FaceSwap.fsStatus.FACE_SWAP_OK) {
                    //rotation back
                    if (rotate2 == 180) resultBitmap = BitmapUtils.rotateBitmap(resultBitmap, 270);
                    if (rotate2 == 270) resultBitmap = BitmapUtils.rotateBitmap(resultBitmap, 180);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The visible views change only on the UI thread. The copy becomes the
                            // smoothing baseline before applySmoothing runs, so the first
                            // smoothing pass uses the unsmoothed swap.
                            if (resultBitmap != null) {
                                shadowLayout.setVisibility(View.GONE);
                                topView.setVisibility(View.GONE);
                                smoothBlurLayout.setVisibility(View.VISIBLE);
                                unsmoothedBitmap = Bitmap.createBitmap(resultBitmap);
                                resultView.setImageBitmap(resultBitmap);
                                applySmoothing();
                            }
                        }
                    });
                }
            }
        }, 500);
    }

    /**
     * Holds the contour points of the first face found, from the user image in list 1 and the
     * template in list 2. Each list is cleared before it is filled, so an image with no face or a
     * failed detection leaves it empty. The detector callbacks fill the lists and the swap reads
     * them on the worker thread.
     */
    ArrayList<Landmark> faceLandmarks1 = new ArrayList<>();
    ArrayList<Landmark> faceLandmarks2 = new ArrayList<>();

    // swap with extra points placed 5dp below landmarks 128-130 of each face
    protected FaceSwap.fsStatus faceToFace(Bitmap bitmap1, Bitmap bitmap2) {

        // Empty lists map to the not-found statuses, which make the swap loop rotate and retry.
        if (faceLandmarks1.size() == 0) {
            return FaceSwap.fsStatus.FACE_NOT_FOUND_IMAGE1 ;
        } else if (faceLandmarks2.size() == 0) {
            return FaceSwap.fsStatus.FACE_NOT_FOUND_IMAGE2 ;
        }else {

            // 131 points are needed because the highest index read below is 130.
            int requirement = 131;
            // The output starts as a mutable copy of the template, so even an insufficient
            // landmark result leaves the unchanged template in outputBitmap.
            faceSwapper.outputBitmap = bitmap2.copy(bitmap2.getConfig(),true);
            if (faceLandmarks1.size() < requirement) {
                return FaceSwap.fsStatus.FACE_SWAP_INSUFFICIENT_LANDMARKS_IMAGE1 ;
            }
            if (faceLandmarks2.size() < requirement) {
                return FaceSwap.fsStatus.FACE_SWAP_INSUFFICIENT_LANDMARKS_IMAGE2;
            }

            ArrayList<Landmark> points1 = new ArrayList<>();
            ArrayList<Landmark> points2 = new ArrayList<>();

            // The same eight indexes are taken from each face, and then the three shifted points,
            // so points1 and points2 line up pair by pair: 11 pairs in all.
            points1.add(faceLandmarks1.get(41));
            points1.add(faceLandmarks1.get(45));
            points1.add(faceLandmarks1.get(126));
            points1.add(faceLandmarks1.get(55));
            points1.add(faceLandmarks1.get(51));
            points1.add(faceLandmarks1.get(128));
            points1.add(faceLandmarks1.get(129));
            points1.add(faceLandmarks1.get(130));
            //点1
            Landmark fL1 = new Landmark(faceLandmarks1.get(128).x, faceLandmarks1.get(128).y + DensityUtil.dpToPx(faceSwapper.context, 5));
            //点2
            Landmark fL2 = new Landmark(faceLandmarks1.get(129).x, faceLandmarks1.get(129).y + DensityUtil.dpToPx(faceSwapper.context, 5));
            //点3
            Landmark fL3 = new Landmark(faceLandmarks1.get(130).x, faceLandmarks1.get(130).y + DensityUtil.dpToPx(faceSwapper.context, 5));

            points1.add(fL1);
            points1.add(fL2);
            points1.add(fL3);

            points2.add(faceLandmarks2.get(41));
            points2.add(faceLandmarks2.get(45));
            points2.add(faceLandmarks2.get(126));
            points2.add(faceLandmarks2.get(55));
            points2.add(faceLandmarks2.get(51));
            points2.add(faceLandmarks2.get(128));
            points2.add(faceLandmarks2.get(129));
            points2.add(faceLandmarks2.get(130));
            //点5
            Landmark fL5 = new Landmark(faceLandmarks2.get(128).x, faceLandmarks2.get(128).y + DensityUtil.dpToPx(faceSwapper.context, 5));
            //点6
            Landmark fL6 = new Landmark(faceLandmarks2.get(129).x, faceLandmarks2.get(129).y + DensityUtil.dpToPx(faceSwapper.context, 5));
            //点7
            Landmark fL7 = new Landmark(faceLandmarks2.get(130).x, faceLandmarks2.get(130).y + DensityUtil.dpToPx(faceSwapper.context, 5));

            points2.add(fL5);
            points2.add(fL6);
            points2.add(fL7);

            // The user image supplies the pixels, and they are drawn onto the template copy using
            // the matched point pairs.
            faceSwapper.outputBitmap = faceSwapper.buildSwappedBitmap(bitmap1, faceSwapper.outputBitmap, points1, points2);

            return FaceSwap.fsStatus.FACE_SWAP_OK;
        }

    }

    /**
     * Each pass starts from unsmoothedBitmap, so strengths never stack, and any running pass is
     * cancelled first. Strength is 5 times the seek bar progress, so progress 10 gives 50. At 0 no
     * task runs: the baseline is shown directly and the overlays and the loading dialog are hidden,
     * since the call comes right after a swap or cancels a running pass.
     */
    protected final void applySmoothing() {

        // Cancelling the old pass means AsyncTask calls onCancelled instead of onPostExecute for
        // it, so a stale result never replaces a newer one.
        if (smoothTask != null && !smoothTask.isCancelled()) {
            smoothTask.cancel(true);
        }
        smoothAmount = 5 * smoothSeekBar.getProgress();
        if (smoothAmount == 0) {
            // A copy, not the baseline itself, goes into resultBitmap, so recycling resultBitmap
            // later leaves the smoothing baseline intact.
            resultBitmap = Bitmap.createBitmap(unsmoothedBitmap);
            resultView.setImageBitmap(unsmoothedBitmap);
            shadowLayout.setVisibility(View.GONE);
            topView.setVisibility(View.GONE);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            return;
        }
        smoothTask = new SmoothTask(smoothAmount);
        smoothTask.execute(0);
    }
    @Override
    public void onDestroy() {
        // Quitting the worker thread first drops queued detection messages and swaps, and waits
        // for a running swap, before the bitmaps below are recycled. The isRecycled checks matter
        // because fields share instances: userBitmap can be sourceBitmap, and templateBitmap can be
        // coverBitmap.
        if (handlerThread != null && workerHandler != null) {
            handlerThread.quit();
            workerHandler.removeCallbacks(null);
            try {
                handlerThread.join();
            } catch (InterruptedException e) {
            }
        }
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (spareBitmap != null && !spareBitmap.isRecycled()) {
            spareBitmap.recycle();
            spareBitmap = null;
        }
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        if (userBitmap != null && !userBitmap.isRecycled()) {
            userBitmap.recycle();
            userBitmap = null;
        }
        if (templateBitmap != null && !templateBitmap.isRecycled()) {
            templateBitmap.recycle();
            templateBitmap = null;
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if (unsmoothedBitmap != null && !unsmoothedBitmap.isRecycled()) {
            unsmoothedBitmap.recycle();
            unsmoothedBitmap = null;
        }

        // Stopped after the worker thread has ended, so no swap is using it at that point.
        if (faceSwapper != null) {
            faceSwapper.stop();
        }

        super.onDestroy();
        // Matches the registration made in onCreate.
        if (closeReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);

        if (smoothTask != null) {
            smoothTask.cancel(true);
            smoothTask = null;
        }

        if (shadowLayout != null) {
            shadowLayout.setVisibility(View.GONE);
        }
        if (topView != null) {
            topView.setVisibility(View.GONE);
        }
        // The listener is removed before the progress is reset, so the reset reaches no callback.
        if (smoothSeekBar != null) {
            smoothSeekBar.setOnSeekBarChangeListener(null);
            smoothSeekBar.setProgress(0);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * While the shadow overlay is still visible (the swap has not finished), back is refused with
     * a toast. Otherwise it sends close_animation and closes like back().
     */
    @Override
    public void onBackPressed() {
        if (shadowLayout != null && shadowLayout.getVisibility() == View.VISIBLE) {
            ToastUtils.makeText(FaceSwapResultActivity.this, "Please wait", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent in = new Intent("close_animation");
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);

        finish();
        overridePendingTransition(0, R.anim.activity_out);
    }

    /**
     * Uses FAST mode with all contours and keeps only the ALL_POINTS contour of the first face.
     * Success and failure both queue message 2, so template detection always follows. With a null
     * bitmap nothing is queued, and neither template detection nor the swap runs.
     */
    private void detectUserFaces(Bitmap bitmap) {
        if (bitmap != null) {
            FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
            // Both detect methods share this lazy creation, so the first call builds the detector
            // and later calls reuse it.
            if (faceDetector == null) {
                FirebaseVisionFaceDetectorOptions.Builder builder = new FirebaseVisionFaceDetectorOptions.Builder();
                builder.setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST);
                builder.setContourMode(FirebaseVisionFaceDetectorOptions.ALL_CONTOURS);
                FirebaseVisionFaceDetectorOptions options = builder.build();
                faceDetector = FirebaseVision.getInstance().getVisionFaceDetector(options);
            }
            faceDetector.detectInImage(image).addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionFace>>() {
                @Override
                public void onSuccess(List<FirebaseVisionFace> faces) {
                    faceLandmarks1.clear();
                    if (faces != null && !faces.isEmpty()) {
                        for (FirebaseVisionPoint point : faces.get(0).getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints()) {
                            faceLandmarks1.add(new Landmark(point.getX(), point.getY()));
                        }
                    }
                    workerHandler.sendEmptyMessage(2);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    faceLandmarks1.clear();
                    workerHandler.sendEmptyMessage(2);
                }
            });
        }
    }

    /**
     * Mirrors detectUserFaces, but fills faceLandmarks2 and, on success or failure, calls
     * mlkit_swap_Face directly, which then posts the swap to the worker thread.
     */
    private void detectTemplateFaces(Bitmap bitmap) {
        if (bitmap != null) {
            FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
            if (faceDetector == null) {
                FirebaseVisionFaceDetectorOptions.Builder builder = new FirebaseVisionFaceDetectorOptions.Builder();
                builder.setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST);
                builder.setContourMode(FirebaseVisionFaceDetectorOptions.ALL_CONTOURS);
                FirebaseVisionFaceDetectorOptions options = builder.build();
                faceDetector = FirebaseVision.getInstance().getVisionFaceDetector(options);
            }
            faceDetector.detectInImage(image).addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionFace>>() {
                @Override
                public void onSuccess(List<FirebaseVisionFace> faces) {
                    faceLandmarks2.clear();
                    if (faces != null && !faces.isEmpty()) {
                        for (FirebaseVisionPoint point : faces.get(0).getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints()) {
                            faceLandmarks2.add(new Landmark(point.getX(), point.getY()));
                        }
                    }
                    mlkit_swap_Face();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    faceLandmarks2.clear();
                    mlkit_swap_Face();
                }
            });
        }
    }

    /**
     * The progress dialog is created and shown in onPreExecute, the file is written off the UI
     * thread, and onPostExecute dismisses the dialog; a failure toast follows 200 ms later.
     */
    final class SaveTask extends AsyncTask<Bitmap, Integer, Boolean> {
        private Dialog progressDialog;
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Created on the UI thread in onPostExecute, so the delayed toast runs on the main
            // looper.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!result) {
                        Resources res = FaceSwapResultActivity.this.getResources();
                        ToastUtils.makeText(FaceSwapResultActivity.this, res.getString(R.string.err_saving_file), Toast.LENGTH_LONG).show();

                    }
                } }, 200);
        }

        /**
         * Returns false if no path or save choice exists. Parent folders are created first, and
         * any exception or OutOfMemoryError also returns false. Formats other than .png and .jpg
         * return false without writing.
         */
        private boolean saveBitmap(Bitmap... params) {
            if (TextUtils.isEmpty(savePath)) {
                return false;
            }
            if (saveOptions == null) {
                return false;
            }
            try {
                new File(savePath).getParentFile().mkdirs();
                String format = saveOptions.format;
                if (".png".equals(format)) {
                    // replace changes every ".jpg" in the path, so .../IMG_x.jpg becomes
                    // .../IMG_x.png; the field is updated, so later code sees the .png path.
                    savePath = savePath.replace(".jpg", ".png");
                    return savePng(params[0], savePath);
                } else if (".jpg".equals(format)) {
                    return saveJpeg(params[0], savePath);
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            } catch (OutOfMemoryError er) {
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(FaceSwapResultActivity.this);
            progressDialog.show();
        }

    }


    /**
     * Each task gets its strength when it is built, and smooths a fresh copy of unsmoothedBitmap
     * off the UI thread. The shared loading dialog is shown before the work and dismissed after
     * it.
     */
    final class SmoothTask extends AsyncTask<Object, Void, Bitmap> {

        private float smoothStrength;

        public SmoothTask(float smoothStrength) {
            super();
            this.smoothStrength = smoothStrength;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return smoothBitmap();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs only for a task that was not cancelled, and replaces resultBitmap with the smoothed
         * copy, or with unsmoothedBitmap itself if smoothing failed.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            resultBitmap = result;
            resultView.setImageBitmap(resultBitmap);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        private Bitmap smoothBitmap() {
            Bitmap smoothedBitmap = null;
            try {
                // The copy is ARGB_8888 and mutable, because the return value of handleSmooth is
                // not used: the result is whatever handleSmooth does to smoothedBitmap in place.
                smoothedBitmap = Bitmap.createBitmap(Bitmap.createBitmap(unsmoothedBitmap).copy(Bitmap.Config.ARGB_8888, true));
                PhotoProcessing.handleSmooth(smoothedBitmap, smoothStrength);
            } catch (Exception e){
                // On failure the baseline instance itself is returned, so resultBitmap and
                // unsmoothedBitmap can become the same bitmap.
                return unsmoothedBitmap;
            } catch (OutOfMemoryError e2) {
                return unsmoothedBitmap;
            }
            return smoothedBitmap;
        }



    }
}
