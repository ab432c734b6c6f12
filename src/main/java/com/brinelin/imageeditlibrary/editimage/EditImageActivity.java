/*
 * Runs a single-picture editor. It decodes the picture named by the launching intent and shows it
 * in a zoomable view. A bottom pager of fourteen tool pages sets the mode through its position,
 * and currentMode uses the same numbers 0 to 13 that every switch in this class tests. Tool
 * fragments and a local broadcast receiver show and hide the bottom button bar. The confirm button
 * passes each tool's result to changeMainBitmap, which replaces currentBitmap and writes a JPEG
 * copy to the app files directory. Saving goes through a size and format dialog, or through
 * settings remembered from it; saveCurrentEdit then leaves the open tool, and SaveTask scales and
 * writes the bitmap before opening ShareActivity. Loading and saving run as AsyncTasks that pause
 * and destroy cancel, and the process-wide flags AppConfig.isSingleImage and AppConfig.isSaved are
 * set here and reset in onDestroy.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.helper.ExitHelper;
import com.base.common.imageanim.MySeekBarView;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveOption;
import com.base.common.save.SaveDialog;
import com.base.common.save.SaveSize;
import com.base.common.toast.ToastUtils;
import com.base.common.utils.AppConfig;
import com.base.common.media.MediaFileUtils;
import com.base.common.util.FileUtils;
import com.base.common.utils.PackageChecks;
import com.base.common.utils.SaveSizeUtils;
import com.base.common.utils.ScreenUtils;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.AdjustFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BorderFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.CropFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.DrawFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.MainFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.RotateFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TagFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TextFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TiltShiftFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.VignetteFragment;
import com.brinelin.imageeditlibrary.editimage.task.SaveTagTask;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapUtils;
import com.brinelin.imageeditlibrary.editimage.utils.ImageCache;
import com.brinelin.imageeditlibrary.editimage.utils.ThumbnailCache;
import com.brinelin.imageeditlibrary.editimage.view.BackgroundView;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;
import com.brinelin.imageeditlibrary.editimage.view.ColorMatrixImageView;
import com.brinelin.imageeditlibrary.editimage.view.CropImageView;
import com.brinelin.imageeditlibrary.editimage.view.CustomViewPager;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;
import com.brinelin.imageeditlibrary.editimage.view.RotateImageView;
import com.brinelin.imageeditlibrary.editimage.view.StickerView;
import com.brinelin.imageeditlibrary.editimage.view.TextStickerView;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;
import com.brinelin.imageeditlibrary.editimage.view.VignetteImageView;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;
import com.brinelin.imageeditlibrary.tiltshift.SquareRelativeLayout;
import com.progress.loading.LoadingDialog;
import com.progress.loading.rotate.RotateLoading;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

public class EditImageActivity extends BaseCommonActivity {

    //**********************************************成员变量区**************************************//

    private EditPagerAdapter pagerAdapter;

    /** The tools, a page each: the pager position of each is its mode (see EditPagerAdapter). */
    public MainFragment mainFragment;
    /**
     * Every tool fragment is created once in onCreate and handed to the pager by reference through
     * EditPagerAdapter.getItem. The mode switches in onBackPressed, saveCurrentEdit and
     * ConfirmClickListener call these fields directly, and onDestroy sets them all to null.
     */
    public BackgroundFragment backgroundFragment;
    public FilterListFragment filterListFragment;
    public StickerFragment stickerFragment;
    public CropFragment cropFragment;
    public DrawFragment paintFragment;
    public TagFragment tagFragment;
    public TiltShiftFragment tiltShiftFragment;
    public RotateFragment rotateFragment;
    public VignetteFragment vignetteFragment;
    public TextFragment textFragment;
    public FrameFragment frameFragment;
    public AdjustFragment adjustFragment;
    public BorderFragment borderFragment;

    /**
     * Spinner that LoadBitmapTask starts in onPreExecute and hides in onPostExecute. onResume
     * reads its visibility to tell whether a load was cancelled before any picture was shown.
     */
    public RotateLoading loadingView;

    /**
     * Half the screen width in pixels, set in onCreate. LoadBitmapTask uses it as the width target
     * for the sampled decode and doubles it back to full screen width for scaling. For example, a
     * 1080 px wide screen gives 540.
     */
    private int halfWidth;

    /**
     * Half the screen height in pixels, used with halfWidth. For example, a 1920 px tall screen
     * gives 960, and 1920 is then the scale target.
     */
    private int halfHeight;

    //裁剪
    public CropImageView cropView;
    //旋转
    public RotateImageView rotateView;
    //贴图
    public StickerView stickerView;
    //文字贴图
    public TextStickerView textStickerView;
    //边框
    public FrameView frameView;
    //画笔手势控制
    public GestureFrameLayout gestureLayout;
    //绘画
    public DoodleView doodleView;
    public ColorMatrixImageView colorMatrixView;
    public SquareRelativeLayout tiltShiftLayout;
    //景深
    public TiltShiftImageView tiltShiftView;
    //晕影
    public VignetteImageView vignetteView;
    //边界
    public BorderView borderView;

    /**
     * The activity itself, set in onCreate. SaveTask uses it to build its loading dialog and to
     * show the save-error toast.
     */
    Context context;

    //返回按钮
    private ImageView backButton;
    public LinearLayout bottomLayout;

    //文件路径
    public String filePath;
    //保存路径
    public String outputPath;
    /**
     * True for every launch whose action is neither ACTION_SEND nor ACTION_EDIT, which covers
     * start and startForResult. False for shares and edits from other apps. SaveTask sends it to
     * ShareActivity as "enter_from_camera".
     */
    boolean fromCamera;

    //贴图相关
    public LinearLayout stickersLayout;
    public RecyclerView stickersList;

    public View backToType;

    public LinearLayout vignetteSeekbarLayout;
    public FrameLayout vignetteSeekbarTouchLayout;
    public View vignetteBackToType;
    public SeekBar vignetteSeekbar;

    //调节相关
    public LinearLayout adjustSeekbarLayout;
    public FrameLayout adjustSeekbarTouchLayout;
    public View adjustBackToType;
    public SeekBar adjustSeekbar;

    //旋转相关
    public LinearLayout rotateSeekbarLayout;
    public FrameLayout rotateSeekbarTouchLayout;
    public View rotateBackToType;
    public SeekBar rotateSeekbar;
    public TextView rotateDegreeText;

    public LinearLayout borderBgLayout;
    public RecyclerView borderBgList;

    //画笔相关
    public LinearLayout paintStrokeSeekbarLayout;
    public FrameLayout paintStrokeSeekbarTouchLayout;
    public MySeekBarView paintStrokeSeekbar;

    public LinearLayout tiltShiftBlurSeekbarLayout;
    public FrameLayout tiltShiftBlurSeekbarTouchLayout;
    public TextView tiltShiftBlurText;
    public SeekBar tiltShiftBlurSeekbar;

    public TextView adjustProgressText;

    //边框效果相关
    public LinearLayout frameSeekbarLayout;
    public FrameLayout frameSeekbarTouchLayout;
    public TextView frameAlphaText;
    public SeekBar frameSeekbar;

    /**
     * Width and height of the full picture after its EXIF rotation. decodeBitmap sets them on the
     * worker thread. When both are 0 the picture could not be measured, and the save dialogs then
     * offer sizes based on currentBitmap instead of the file.
     */
    private int originalWidth;
    private int originalHeight;
    /**
     * The one pending save. startSaveTask cancels any earlier task before replacing it, and
     * onPause and onDestroy cancel it.
     */
    private SaveTask saveTask;

    /**
     * Options chosen in SaveDialog. The dialog callback assigns them just before saveCurrentEdit
     * runs, and saveBitmap reads them on the worker thread. The delayed runnable in SaveTask
     * clears them after each save that finishes, whether it succeeded or not.
     */
    SaveOption saveResult;

    private FrameLayout adView;

    private Random random = new Random();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Launches the editor with the three extras that the non-share branch of onCreate reads:
     * "file_path", "extra_output" and "image_from_where". An empty path shows a toast and starts
     * nothing. Any failure of the toast itself is swallowed, so the caller still returns normally.
     */
    public static void start(Activity activity, String filePath,
                             String outputPath, String which) {
        // TextUtils.isEmpty treats null and "" alike, so both stop the launch here.
        if (TextUtils.isEmpty(filePath)) {
            try {
                ToastUtils.makeText(activity, R.string.no_choose,
                    Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }
        Intent intent = new Intent(activity, EditImageActivity.class);
        intent.putExtra("file_path", filePath);
        intent.putExtra("extra_output", outputPath);
        intent.putExtra("image_from_where", which);
        activity.startActivity(intent);
    }

    /**
     * Works like start, but launches for a result under requestCode, plays the enter animation,
     * and stores false under the preference "edit_to_camera".
     */
    public static void startForResult(Activity activity, String filePath,
                                      String outputPath, int requestCode, String which) {
        if (TextUtils.isEmpty(filePath)) {
            try {
                ToastUtils.makeText(activity, R.string.no_choose,
                    Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }
        Intent intent = new Intent(activity, EditImageActivity.class);
        // The action string "null" matches neither ACTION_SEND nor ACTION_EDIT, so onCreate takes
        // the extras branch for this launch.
        intent.setAction("null");
        intent.putExtra("file_path", filePath);
        intent.putExtra("extra_output", outputPath);
        intent.putExtra("image_from_where", which);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.activity_in, 0);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("edit_to_camera", false).apply();
    }

    /**
     * 接收button点击的信息，然后显示或隐藏底部的处理栏
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        // Handles the local broadcasts registered in onCreate. Each action is checked in its own
        // if statement. The action strings differ from one another, so at most one branch runs for
        // an intent.
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                // A recognised tool name shows the bottom button bar and writes the name into
                // currentEditName. Names are compared with localized string resources, so the
                // sender must send the same resource text. A name that matches none of the
                // branches leaves the bar as it was.
                if (action.equals("receiver_btn_click")) {
                    String btnname = intent.getStringExtra("btn_name");
                    if (btnname.equals(getResources().getString(R.string.fliter))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnname);
                    } else if (btnname.equals(getResources().getString(R.string.stickers))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnname);
                    } else if (btnname.equals(getResources().getString(R.string.text))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnname);
                    } else if (btnname.equals(getResources().getString(R.string.tag))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnname);
                    } else if (btnname.equals(getResources().getString(R.string.crop))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnname);
                        // Crop also puts currentBitmap back in the main view, fitted to the screen
                        // with zoom turned off. The rectangle that getBitmapRect later returns
                        // then matches the picture as the crop panel sees it.
                        mainImage.setImageBitmap(currentBitmap);
                        mainImage.invalidate();
                        mainImage
                                .setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        mainImage.setScaleEnabled(false);
                        // the bar that shows shrinks the picture's space: the frame waits for that layout
                        mainImage.post(new Runnable() {
                            public void run() {
                                cropView.setCropRect(mainImage.getBitmapRect());
                            }
                        });
                        cropView.setVisibility(View.VISIBLE);
                    } else if (btnname.equals(getResources().getString(R.string.rotate))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnname);
                    } else if (btnname.equals(getResources().getString(R.string.doodle))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnname);
                    } else if (btnname.equals(getResources().getString(R.string.shape))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnname);
                    } else if (btnname.equals(getResources().getString(R.string.adjust))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnname);
                    } else if (btnname.equals(getResources().getString(R.string.tilt_shift))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnname);
                    } else if (btnname.equals(getResources().getString(R.string.vignette))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnname);
                    } else if (btnname.equals(getResources().getString(R.string.edit_background))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnname);
                    } else if (btnname.equals(getResources().getString(R.string.border))) {
                        bottomBtnLayout.setVisibility(View.VISIBLE);
                        currentEditName.setText(btnname);
                    }
                }
                // The tool failed to open, so the bar is hidden and its label cleared, just as
                // back() does.
                if (action.equals("receiver_btn_click_fail")) {
                    bottomBtnLayout.setVisibility(View.GONE);
                    currentEditName.setText("");
                }
                // Both finish actions close the editor. Only "receiver_finish" plays the exit
                // animation.
                if (action.equals("receiver_finish")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                if (action.equals("finish_activity")) {
                    finish();
                }
                // The tag panel only opens from the main menu (mode 0) and while the
                // TagFragment is not visible. It is opened through the declared method "openTagTool" of
                // MainFragment by reflection. If the lookup or call fails, nothing happens and the
                // bottom bar is left as it was.
                if (action.equals("receiver_show_addtagfragment")) {
                    if (tagFragment.isVisible() || currentMode != 0) {
                        return;
                    }
                    try {
                        Method method = MainFragment.class.getDeclaredMethod("openTagTool");
                        method.setAccessible(true);
                        try {
                            // The bar is shown and labelled only after invoke returns normally. A
                            // thrown exception is caught below, and the bar then stays as it was.
                            method.invoke(mainFragment);
                            bottomBtnLayout.setVisibility(View.VISIBLE);
                            currentEditName.setText(R.string.tag);
                        } catch (IllegalAccessException e) {
                        } catch (InvocationTargetException e) {
                        }

                    } catch (NoSuchMethodException e) {
                    }


                }
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The whole setup runs inside one try. Any exception finishes the activity and shows the
        // generic error toast, so a missing view or a bad intent never leaves a half-built screen
        // open.
        try {
            super.onCreate(savedInstanceState);

            //此处为Activity加载xml信息
            if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                setContentView(R.layout.activity_image_edit_low);
            } else {
                setContentView(R.layout.activity_image_edit);
            }
            ScreenUtils.markStart(this);

            context = this;

            loadingView = (RotateLoading) findViewById(R.id.loading_image);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // For a 1080x1920 screen this gives 540 and 960, the decode targets that
            // LoadBitmapTask uses.
            halfWidth = metrics.widthPixels / 2;
            halfHeight = metrics.heightPixels / 2;

            workSpace = (FrameLayout) findViewById(R.id.work_space);

            //保存按钮
            saveButton = (TextView) findViewById(R.id.save_btn);
            saveButton.setOnClickListener(new SaveClickListener());

            mainImage = (ImageViewTouch) findViewById(R.id.main_image);
            // compareImage sits beside mainImage and is shown while the compare button is held,
            // for the modes listed in its touch listener.
            compareImage = (ImageViewTouch) findViewById(R.id.compare_image);
            //返回按钮
            backButton = (ImageView) findViewById(R.id.back_btn);
            stickerView = (StickerView) findViewById(R.id.sticker_panel);
            cropView = (CropImageView) findViewById(R.id.crop_panel);
            rotateView = (RotateImageView) findViewById(R.id.rotate_panel);
            textStickerView = (TextStickerView) findViewById(R.id.text_sticker_panel);
            tagStickerView = (TagStickerView) findViewById(R.id.tag_sticker_panel);
            frameView = (FrameView) findViewById(R.id.frame_panel);
            gestureLayout = (GestureFrameLayout) findViewById(R.id.paint_gestureView);
            doodleView = (DoodleView) findViewById(R.id.custom_paint_view);
            colorMatrixView = (ColorMatrixImageView) findViewById(R.id.color_matrix_panel);
            tiltShiftLayout = (SquareRelativeLayout) findViewById(R.id.tilt_shift_panel_layout);
            tiltShiftView = (TiltShiftImageView) findViewById(R.id.tilt_shift_panel);
            vignetteView = (VignetteImageView) findViewById(R.id.vignette_panel);
            backgroundView = (BackgroundView) findViewById(R.id.background_panel);
            borderView = (BorderView) findViewById(R.id.border_panel);

            //底部滚动Pager
            bottomGallery = (CustomViewPager) findViewById(R.id.bottom_gallery);

            //创建Fragment页面
            mainFragment = MainFragment.newInstance();

            pagerAdapter = new EditPagerAdapter(getSupportFragmentManager());
            backgroundFragment = BackgroundFragment.newInstance();
            filterListFragment = FilterListFragment.newInstance();
            stickerFragment = StickerFragment.newInstance();
            cropFragment = CropFragment.newInstance();
            paintFragment = DrawFragment.newInstance();
            tagFragment = TagFragment.newInstance();
            // The tag sticker view is driven by the TagFragment, so that fragment must exist
            // before this call.
            tagStickerView.setController(tagFragment);
            tiltShiftFragment = TiltShiftFragment.newInstance();
            rotateFragment = RotateFragment.newInstance();
            vignetteFragment = VignetteFragment.newInstance();
            textFragment = TextFragment.newInstance();
            frameFragment = FrameFragment.newInstance();
            adjustFragment = AdjustFragment.newInstance();
            borderFragment = BorderFragment.newInstance();

            // The adapter is attached only after every fragment field has been assigned, because
            // getItem returns those fields directly and would otherwise give the pager a null
            // page.
            bottomGallery.setAdapter(pagerAdapter);

            //将fragment与Activity相连
            mainFragment.activity = this;
            // Each fragment assigned here gets a back reference in its activity field.
            // ConfirmClickListener reaches currentBitmap, mainImage and changeMainBitmap through
            // that reference.
            backgroundFragment.activity = this;
            stickerFragment.activity = this;

            cropFragment.activity = this;
            paintFragment.activity = this;
            tiltShiftFragment.activity = this;
            rotateFragment.activity = this;
            vignetteFragment.activity = this;
            textFragment.activity = this;
            adjustFragment.activity = this;
            borderFragment.activity = this;

            bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
            bottomBtnLayout = (RelativeLayout) findViewById(R.id.bottom_btn_layout);

            exitButton = (ImageView) findViewById(R.id.btn_exit);
            commitButton = (ImageView) findViewById(R.id.btn_commit);
            currentEditName = (TextView) findViewById(R.id.current_edit_name);

            compareButton = (FrameLayout) findViewById(R.id.compare_btn);
            compareIcon = (ImageView) findViewById(R.id.compare_icon);

            // After a fling, panels are hidden only when the reported scale is above 1.0, that is,
            // when the picture is zoomed in. A fling at fit-to-screen scale 1.0 changes nothing.
            mainImage.setFlingListener(new ImageViewTouch.FlingListener() {

                @Override
                public void onFling(float scale) {
                    if (scale > 1.0F) {
                        onMainImageZoomed();
                    }
                }
            });

            //贴图列表
            stickersLayout = (LinearLayout) findViewById(R.id.ll_stickers);
            stickersList = (RecyclerView) findViewById(R.id.stickers_list);
            backToType = findViewById(R.id.back_to_type);

            vignetteSeekbarLayout = (LinearLayout) findViewById(R.id.vignette_seekbar_layout);
            vignetteSeekbarTouchLayout = (FrameLayout) findViewById(R.id.vignette_seekbar_touch_layout);
            vignetteBackToType = findViewById(R.id.vignette_back_to_type);
            vignetteSeekbar = (SeekBar) findViewById(R.id.vignette_seekbar);

            //调节参数
            adjustSeekbarLayout = (LinearLayout) findViewById(R.id.adjust_seekbar_layout);
            adjustSeekbarTouchLayout = (FrameLayout) findViewById(R.id.adjust_seekbar_touch_layout);
            adjustBackToType = findViewById(R.id.adjust_back_to_type);
            adjustSeekbar = (SeekBar) findViewById(R.id.adjust_seekbar);

            //旋转参数
            rotateSeekbarLayout = (LinearLayout) findViewById(R.id.rotate_seekbar_layout);
            rotateSeekbarTouchLayout = (FrameLayout) findViewById(R.id.rotate_seekbar_touch_layout);
            rotateBackToType = findViewById(R.id.rotate_back_to_type);
            rotateSeekbar = (SeekBar) findViewById(R.id.rotate_seekbar);
            rotateDegreeText = (TextView) findViewById(R.id.rotate_degree_text);

            borderBgLayout = (LinearLayout) findViewById(R.id.border_bg_layout);
            borderBgList = (RecyclerView) findViewById(R.id.border_bg_list);

            filterSeekbarLayout = (LinearLayout) findViewById(R.id.filter_seekbar_layout);
            filterAlphaSeekbarTouchLayout = (FrameLayout) findViewById(R.id.filter_alpha_seekbar_touch_layout);
            filterAlphaText = (TextView) findViewById(R.id.filter_alpha_text);
            filterAlphaSeekbar = (SeekBar) findViewById(R.id.filter_alpha_seekbar);

            tiltShiftBlurSeekbarLayout = (LinearLayout) findViewById(R.id.tilt_shift_blur_seekbar_layout);
            tiltShiftBlurSeekbarTouchLayout = (FrameLayout) findViewById(R.id.tilt_shift_blur_seekbar_touch_layout);
            tiltShiftBlurText = (TextView) findViewById(R.id.tilt_shift_blur_text);
            tiltShiftBlurSeekbar = (SeekBar) findViewById(R.id.tilt_shift_blur_seekbar);

            paintStrokeSeekbarLayout = (LinearLayout) findViewById(R.id.paint_stokewidth_seekbar_layout);
            paintStrokeSeekbarTouchLayout = (FrameLayout) findViewById(R.id.paint_stokewidth_seekbar_touch_layout);
            paintStrokeSeekbar = (MySeekBarView) findViewById(R.id.paint_stokewidth_seekbar);

            adjustProgressText = (TextView) findViewById(R.id.adjust_progress_text);

            //边框参数
            frameSeekbarLayout = (LinearLayout) findViewById(R.id.frame_seekbar_layout);
            frameSeekbarTouchLayout = (FrameLayout) findViewById(R.id.frame_seekbar_touch_layout);
            frameAlphaText = (TextView) findViewById(R.id.frame_alpha_text);
            frameSeekbar = (SeekBar) findViewById(R.id.frame_seekbar);

            //返回按钮事件
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("new_user_statistics", true)) {
                    }
                    // The back arrow and the exit button both call back(). back() goes through
                    // onBackPressed, so inside a tool it returns to the main page, and on the main
                    // page it may exit or ask first.
                    back();
                }
            });

            //退出按钮事件
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });

            //确认按钮事件
            commitButton.setOnClickListener(new ConfirmClickListener());


            // Holding the button shows the picture as it was before editing. The returned true
            // consumes every event, so the button also receives the ACTION_UP that follows its
            // ACTION_DOWN.
            compareButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Modes 2, 9, 11, 12 and 13 skip this block and show compareImage over
                            // the work. Inside it, mode 5 hides the draw panel, mode 7 hides the
                            // tag panel and mode 6 asks doodleView to show the original. Every
                            // other mode, including the main page 0, changes nothing, not even the
                            // icon.
                            if (currentMode != 2 && currentMode != 9 && currentMode != 11
                                    && currentMode != 12 && currentMode != 13) {
                                if (currentMode == 5) {
                                    DrawFragment drawFragment = paintFragment;
                                    if (drawFragment.panelView != null) {
                                        drawFragment.panelView.setVisibility(View.GONE);
                                    }
                                    compareIcon.setImageResource(R.drawable.ic_edit_compare_pressed);
                                    break;
                                }
                                if (currentMode == 7) {
                                    if (tagFragment.panelView != null) {
                                        tagFragment.panelView.setVisibility(View.GONE);
                                    }
                                    compareIcon.setImageResource(R.drawable.ic_edit_compare_pressed);
                                    break;
                                }
                                if (currentMode == 6) {
                                    doodleView.setIsNeedToShowOriginal(true);
                                }
                                break;
                            }
                            // compareImage receives a bitmap only in LoadBitmapTask, so it keeps
                            // showing the picture as first loaded while confirmed edits replace
                            // currentBitmap.
                            compareImage.setVisibility(View.VISIBLE);
                            compareIcon.setImageResource(R.drawable.ic_edit_compare_pressed);
                            break;

                        case MotionEvent.ACTION_UP:
                            // Release undoes exactly what the matching press did for the same
                            // mode. The mode is re-read here, so switching mode while holding the
                            // button would undo the branch of the new mode.
                            if (currentMode != 2 && currentMode != 9 && currentMode != 11
                                    && currentMode != 12 && currentMode != 13) {
                                if (currentMode == 5) {
                                    DrawFragment drawFragment = paintFragment;
                                    if (drawFragment.panelView != null) {
                                        drawFragment.panelView.setVisibility(View.VISIBLE);
                                    }
                                    compareIcon.setImageResource(R.drawable.ic_edit_compare);
                                    break;
                                }
                                if (currentMode == 7) {
                                    if (tagFragment.panelView != null) {
                                        tagFragment.panelView.setVisibility(View.VISIBLE);
                                    }
                                    compareIcon.setImageResource(R.drawable.ic_edit_compare);
                                    break;
                                }
                                if (currentMode == 6) {
                                    doodleView.setIsNeedToShowOriginal(false);
                                }
                                break;
                            }
                            compareImage.setVisibility(View.GONE);
                            compareIcon.setImageResource(R.drawable.ic_edit_compare);
                            break;

                        default:
                            break;
                    }
                    return true;
                }
            });

            try {
                Intent intent = getIntent();
                if (intent != null) {
                    // A share or edit from another app. Note the flags: the preference
                    // "is_enter_from_external_app" is true here while fromCamera is false.
                    // fromCamera is later sent to ShareActivity as "enter_from_camera".
                    if (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_EDIT.equals(intent.getAction())) {
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_enter_from_external_app", true).apply();
                        fromCamera = false;
                        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            // Uses the stream extra of a share first and falls back to the intent
                            // data URI. Both are turned into a file path with UriUtils.uri2File.
                            filePath = com.blankj.utilcode.util.UriUtils.uri2File(uri).getAbsolutePath();
                        } else {
                            filePath = com.blankj.utilcode.util.UriUtils.uri2File(intent.getData()).getAbsolutePath();
                        }

                        // A path that contains none of ".jpg", "png", ".JPG" or "PNG" is looked up
                        // in the MediaStore images table, read in DATE_ADDED order. When a row's
                        // _ID equals the last segment of the path, filePath becomes that row's
                        // DATA path, and a later match overwrites an earlier one. For example, a
                        // resolved path ending in "/1234" takes the DATA of the row whose _ID is
                        // "1234".
                        if (!filePath.contains(".jpg") && !filePath.contains("png") && !filePath.contains(".JPG") && !filePath.contains("PNG")) {
                            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED}, null, null, MediaStore.Images.Media.DATE_ADDED);
                            final int lastIndex = filePath.lastIndexOf(File.separator);
                            final String fileName = filePath.substring(lastIndex + 1);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    final String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                                    final String addFileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                                    if (addFileName.equals(fileName)) {
                                        filePath = path;
                                    }
                                }
                                cursor.close();
                            }
                            // The output path set here only matters until the save button is
                            // pressed, because SaveClickListener creates a fresh output file
                            // before every save.
                            if (PackageChecks.isEditorPackage(getPackageName())
                                    || PackageChecks.isEditorHuaweiPackage(getPackageName())) {
                                outputPath = FileUtils.createOutputFile().getAbsolutePath();
                            }

                            // Pictures from other apps are always edited as single images.
                            AppConfig.isSingleImage = true;
                            loadImage(filePath);
                        } else {
                            if (PackageChecks.isEditorPackage(getPackageName())
                                    || PackageChecks.isEditorHuaweiPackage(getPackageName())) {
                                outputPath = FileUtils.createOutputFile().getAbsolutePath();
                            }

                            AppConfig.isSingleImage = true;
                            loadImage(filePath);
                        }

                    } else {
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_enter_from_external_app", false).apply();
                        fromCamera = true;
                        // Reads the extras that start and startForResult put into the intent.
                        filePath = getIntent().getStringExtra("file_path");
                        outputPath = getIntent().getStringExtra("extra_output");
                        String whichImage = getIntent().getStringExtra("image_from_where");
                        // Single-image mode is on only when "image_from_where" equals
                        // "single_image_to_edit". Any other value, or none, turns it off.
                        if (whichImage != null && whichImage.equals("single_image_to_edit")) {
                            AppConfig.isSingleImage = true;
                        } else {
                            AppConfig.isSingleImage = false;
                        }

                        loadImage(filePath);

                        // Records the source path. changeMainBitmap later overwrites this
                        // preference with the path of its cached JPEG.
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_file_path", filePath).apply();
                    }
                }
            } catch (Exception e) {
                // A failure while resolving the path or starting the load finishes the activity.
                // finish does not end onCreate, so the receiver below is still registered, and
                // onDestroy unregisters it.
                finish();
            }

            //注册广播
            IntentFilter filter = new IntentFilter();
            filter.addAction("receiver_btn_click");
            filter.addAction("receiver_btn_click_fail");
            filter.addAction("receiver_finish");
            filter.addAction("finish_activity");
            filter.addAction("receiver_show_addtagfragment");
            // Registration goes through LocalBroadcastManager, so only broadcasts sent through
            // that manager inside the app arrive here. onDestroy unregisters the receiver and sets
            // the field to null.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

            final Window window = getWindow();
            // Clearing the window background means no background is drawn under the layout.
            window.setBackgroundDrawable(null);

            // A freshly opened picture counts as saved, so back on the main page exits without the
            // exit-or-save dialog until a tool's confirm sets this false.
            AppConfig.isSaved = true;

        } catch (Exception e) {
            finish();
            ToastUtils.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 返回并隐藏底部的处理栏
     */
    final void back() {
        onBackPressed();
        bottomBtnLayout.setVisibility(View.GONE);
        currentEditName.setText("");
    }

    /***
     * 加载原图
     */
    private LoadBitmapTask loadTask;

    /***
     * loadImage
     *
     * @param filePath 根据路径加载
     */
    private void loadImage(String filePath) {
        // A running load is cancelled before the new one starts. A cancelled AsyncTask never runs
        // onPostExecute, so only the newest load updates the views.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadBitmapTask();
        loadTask.execute(new String[]{filePath});
    }

    /**
     * 物理back 处理
     */
    @Override
    public void onBackPressed() {
        // The save button is shown again in every mode. In a tool mode the fragment's backToMain
        // runs and the activity stays open. On the main page the activity exits at once when the
        // edits are saved, and otherwise asks through a dialog.
        saveButton.setVisibility(View.VISIBLE);
        switch (currentMode) {
            case 1:
                backgroundFragment.backToMain();
                return;
            case 2:
                filterListFragment.backToMain();
                return;
            case 3:
                stickerFragment.backToMain();
                return;
            case 4:
                cropFragment.backToMain();
                return;
            case 5:
                paintFragment.backToMain();
                return;
            case 6:
                borderFragment.backToMain();
                return;
            case 7:
                tagFragment.backToMain();
                return;
            case 8:
                tiltShiftFragment.backToMain();
                return;
            case 9:
                rotateFragment.backToMain();
                return;
            case 10:
                vignetteFragment.backToMain();
                return;
            case 11:
                textFragment.backToMain();
                return;
            case 12:
                frameFragment.backToMain();
                return;
            case 13:
                adjustFragment.backToMain();
                return;

            default:
                //已经保存过则直接退出
                if (AppConfig.isSaved) {
                    if (PackageChecks.isEditorPackage(getPackageName())) {
                        ExitHelper.exit(this);
                    } else {
                        ExitHelper.exit(this);
                    }
                } else {
                    // The exit dialog inflates dialog_exit. Cancel only dismisses it, and exit
                    // dismisses it and then leaves through ExitHelper.exit.
                    View view = View.inflate(this, R.layout.dialog_exit, null);
                    TextView exitMessage = (TextView) view.findViewById(R.id.exit_msg);
                    TextView cancelView = (TextView) view.findViewById(R.id.cancel);
                    TextView exitView = (TextView) view.findViewById(R.id.exit);

                    exitMessage.setText(R.string.exit_or_save);
                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(view);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // The system title divider is looked up by its resource name. When it exists
                    // it is made transparent, so no line shows above the custom layout.
                    View titleDivider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (titleDivider != null) {
                        titleDivider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    exitView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            PackageChecks.isEditorPackage(getPackageName());
                            ExitHelper.exit(EditImageActivity.this);
                        }
                    });

                    // The window size is set after show, when the dialog window exists. The width
                    // is 330 dp converted to pixels and the height wraps its content. Any failure
                    // in showing or sizing is swallowed, and the activity stays open.
                    try {
                        dialog.show();
                        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                        p.width = Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(330.0f));
                        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        p.gravity = Gravity.CENTER_VERTICAL;
                        // The back key can cancel the dialog, but a tap outside it cannot.
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setAttributes(p);
                    } catch (Exception e) {

                    }


                }

        }
    }

    /***
     * 保存添加贴图、滤镜、旋转等操作后的图像
     */
    @Override
    public final void changeMainBitmap(final Bitmap newBit) {
        // The old bitmap is recycled only when it is a different object from newBit. Passing
        // currentBitmap itself, as the border and text fallbacks do, therefore keeps it alive and
        // only refreshes the view.
        try {
            if (null != currentBitmap && currentBitmap != newBit && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }

        } catch (Exception e) {

        }
        currentBitmap = newBit;
        if (null != mainImage) {
            mainImage.setImageBitmap(currentBitmap);
            // Each new bitmap is shown fitted to the screen, so any zoom from the previous bitmap
            // is dropped.
            mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        }

        //建立本地缓存文件
        try {
            // Writes the current picture as a quality-100 JPEG to "edit.jpg" in the app files
            // directory and points "edit_file_path" at it. Any failure is ignored, and the
            // in-memory bitmap is still the one in use.
            Bitmap image = Bitmap.createBitmap(currentBitmap);
            File file = new File(getFilesDir(), "edit.jpg");

            FileOutputStream fos = new FileOutputStream(file);

            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_file_path", file.getAbsolutePath()).apply();

            fos.flush();
            fos.close();
        } catch (Exception e) {

        }
    }

    /**
     * Decodes on a worker thread and shows the result on the UI thread. The same task both sets
     * the picture size used by the save dialogs and fills mainImage and compareImage.
     */
    final class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            boolean failLoad;
            loadingView.stop();
            loadingView.setVisibility(View.GONE);

            if (null != result) {
                try {
                    currentBitmap = result;
                    // The EXIF degree is read from the field filePath instead of the task
                    // parameter. The two match because loadImage is only ever called with
                    // filePath.
                    int degree = AppConfig.readPictureDegree(filePath);
                    try {
                        currentBitmap = AppConfig.rotateBitmap(degree, currentBitmap);
                        // If rotation throws or runs out of memory, currentBitmap stays the
                        // unrotated decode and is still displayed below, but the error toast is
                        // shown.
                        failLoad = false;
                    } catch (Exception | OutOfMemoryError e) {
                        System.gc();
                        failLoad = true;
                    }


                    // The screen-sized bitmap supplies the size only when decodeBitmap could not
                    // measure the full file. In that case the save dialogs base their sizes on the
                    // bitmap.
                    if (originalWidth == 0 && originalHeight == 0) {
                        originalWidth = currentBitmap.getWidth();
                        originalHeight = currentBitmap.getHeight();
                    }
                    mainImage.setImageBitmap(currentBitmap);
                    mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

                    compareImage.setImageBitmap(Bitmap.createBitmap(currentBitmap));
                    compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    compareImage.setScaleEnabled(false);


                } catch (Exception e) {
                    failLoad = true;
                }
            } else {
                failLoad = true;
            }
            // One toast covers every failure: no decode, a failed rotation, or an exception while
            // setting up the views.
            if (failLoad) {
                try {
                    ToastUtils.makeText(EditImageActivity.this, "Error, please try again", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //显示图片加载进度
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }

        /**
         * Decodes the full file only to measure it after EXIF rotation, and keeps none of those
         * bitmaps. Any exception or OutOfMemoryError sets the size to 0x0. The picture returned is
         * a sampled decode aimed at half the screen, then given to BitmapUtils.scaleBitmap with
         * the full screen size. On a 1080x1920 screen the targets are 540x960 and then 1080x1920.
         */
        private Bitmap decodeBitmap(String... params) {
            //原图decode,记录旋转后的原始尺寸
            try {
                final Bitmap originBitmap = BitmapFactory.decodeFile(params[0]);
                final Bitmap correctBitmap = AppConfig.rotateBitmap(AppConfig.readPictureDegree(params[0]), originBitmap);

                originalWidth = correctBitmap.getWidth();
                originalHeight = correctBitmap.getHeight();
            } catch (Exception e) {
                originalWidth = 0;
                originalHeight = 0;
            } catch (OutOfMemoryError e) {
                originalWidth = 0;
                originalHeight = 0;
            }


            Bitmap result = BitmapUtils.decodeSampledBitmap(params[0],
                    halfWidth, halfHeight);
            // A null or recycled sample, or a failure while scaling, returns null, and
            // onPostExecute turns that into the error toast.
            if (null != result && !result.isRecycled()) {
                try {
                    return BitmapUtils.scaleBitmap(result, halfWidth * 2, halfHeight * 2);
                } catch (Exception e) {
                    return null;
                } catch (OutOfMemoryError e) {
                    return null;
                }

            }
            return null;
        }
    }

    /**
     * Each click creates a new output file, so no save overwrites an earlier one. When
     * "edit_save_dialog_need_show" is false the remembered settings are used; otherwise the dialog
     * opens. Exceptions and OutOfMemoryError are swallowed, so a failed click does nothing
     * visible.
     */
    final class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            outputPath = FileUtils.createOutputFile().getAbsolutePath();
            if (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("new_user_statistics", true)) {
            }
            if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("edit_save_dialog_need_show", true)) {
                try {
                    saveWithLastSettings();
                } catch (Exception | OutOfMemoryError e) {

                }
                return;
            }
            try {
                showSaveDialog();
            } catch (Exception e) {

            } catch (OutOfMemoryError e) {

            }

        }

    }

    /**
     * 按上次保存的质量和格式直接保存,没有记录时弹出保存对话框
     */
    private void saveWithLastSettings() {
        // Both remembered values are needed. If either is missing the normal dialog opens instead,
        // so a partly written pair is never used.
        String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("edit_save_quality_without_show_save_dialog", null);
        String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("edit_save_format_without_show_save_dialog", null);

        if (quality == null || format == null) {
            showSaveDialog();
            return;
        }

        ArrayList<SaveSize> sizeInfoList = null;
        try {
            int bitmapWidth = currentBitmap.getWidth();
            int bitmapHeight = currentBitmap.getHeight();

            //长宽比例是否等于原始图片
            boolean isRatioSameToOrigin = false;
            if (originalWidth != 0 && originalHeight != 0) {
                // The ratios count as equal only when both pictures have the same orientation and
                // their long-to-short ratios differ by less than 0.1. For example, a 4000x3000
                // original (1.333) and a 1080x810 bitmap (1.333) match. After a square crop to
                // 1080x1080 (1.0) they do not, and a 3000x4000 original against a 1080x810 bitmap
                // fails both tests.
                if (originalWidth >= originalHeight && bitmapWidth >= bitmapHeight && Math.abs(originalWidth * 1.0f / originalHeight * 1.0f - bitmapWidth * 1.0f / bitmapHeight * 1.0f) < 0.1) {
                    isRatioSameToOrigin = true;
                } else if (originalHeight >= originalWidth && bitmapHeight >= bitmapWidth && Math.abs(originalHeight * 1.0f / originalWidth * 1.0f - bitmapHeight * 1.0f / bitmapWidth * 1.0f) < 0.1) {
                    isRatioSameToOrigin = true;
                } else {
                    isRatioSameToOrigin = false;
                }
            } else {
                isRatioSameToOrigin = false;
            }

            if (isRatioSameToOrigin) {
                // With a matching ratio, the sizes offered come from the original file, so a save
                // can go back to full resolution. Otherwise they come from the current bitmap's
                // dimensions. Any exception, such as a missing bitmap, falls back to the file.
                sizeInfoList = SaveSizeUtils.getSaveSizes(EditImageActivity.this.getResources(), filePath);
            } else {
                sizeInfoList = SaveSizeUtils.getSaveSizes(EditImageActivity.this.getResources(), currentBitmap.getWidth(), currentBitmap.getHeight());
            }
        } catch (Exception e) {
            sizeInfoList = SaveSizeUtils.getSaveSizes(EditImageActivity.this.getResources(), filePath);
        }

        // The dialog is built with the remembered quality and format. When it exposes a confirm
        // button, that button is clicked in code, so the save runs without the dialog ever
        // showing. Otherwise the dialog is shown.
        SaveDialog sd = new SaveDialog(EditImageActivity.this, quality, format, outputPath,
            sizeInfoList, new SaveCallback() {
            @Override
            public void onSave(SaveOption saveResult, boolean showDialogNextTime) {
                // Unticking "show next time" stores the quality name and format. The next click on
                // save then goes straight to saveWithLastSettings.
                if (!showDialogNextTime) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("edit_save_dialog_need_show", false).apply();
                    String quality = SaveSizeUtils.getQualityName(saveResult);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_quality_without_show_save_dialog", quality).apply();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_format_without_show_save_dialog", saveResult.format).apply();
                }

                // saveResult must be set before saveCurrentEdit, because SaveTask reads it on its
                // worker thread.
                EditImageActivity.this.saveResult = saveResult;
                saveCurrentEdit();
            }

            @Override
            public void onError() {
                try {
                    ToastUtils.makeText(EditImageActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }

        });
        if (null != sd.confirmButton) {
            sd.confirmButton.performClick();
            return;
        }
        sd.showDialog();
    }

    /**
     * Opens the save dialog with the defaults "Original" and ".jpg". Its sizes come from the same
     * ratio test as in saveWithLastSettings.
     */
    private void showSaveDialog() {
        ArrayList<SaveSize> sizeInfoList = null;
        try {
            int bitmapWidth = currentBitmap.getWidth();
            int bitmapHeight = currentBitmap.getHeight();

            //长宽比例是否等于原始图片
            boolean isRatioSameToOrigin = false;
            if (originalWidth != 0 && originalHeight != 0) {
                if (originalWidth >= originalHeight && bitmapWidth >= bitmapHeight && Math.abs(originalWidth * 1.0f / originalHeight * 1.0f - bitmapWidth * 1.0f / bitmapHeight * 1.0f) < 0.1) {
                    isRatioSameToOrigin = true;
                } else if (originalHeight >= originalWidth && bitmapHeight >= bitmapWidth && Math.abs(originalHeight * 1.0f / originalWidth * 1.0f - bitmapHeight * 1.0f / bitmapWidth * 1.0f) < 0.1) {
                    isRatioSameToOrigin = true;
                } else {
                    isRatioSameToOrigin = false;
                }
            } else {
                isRatioSameToOrigin = false;
            }

            if (isRatioSameToOrigin) {
                sizeInfoList = SaveSizeUtils.getSaveSizes(EditImageActivity.this.getResources(), filePath);
            } else {
                sizeInfoList = SaveSizeUtils.getSaveSizes(EditImageActivity.this.getResources(), currentBitmap.getWidth(), currentBitmap.getHeight());
            }
        } catch (Exception e) {
            sizeInfoList = SaveSizeUtils.getSaveSizes(EditImageActivity.this.getResources(), filePath);
        }

        new SaveDialog(EditImageActivity.this, "Original", ".jpg", outputPath,
            sizeInfoList, new SaveCallback() {
            @Override
            public void onSave(SaveOption saveResult, boolean showDialogNextTime) {
                if (!showDialogNextTime) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("edit_save_dialog_need_show", false).apply();
                    String quality = SaveSizeUtils.getQualityName(saveResult);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_quality_without_show_save_dialog", quality).apply();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_format_without_show_save_dialog", saveResult.format).apply();
                }

                EditImageActivity.this.saveResult = saveResult;
                saveCurrentEdit();
            }

            @Override
            public void onError() {
                try {
                    ToastUtils.makeText(EditImageActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }).showDialog();
    }

    /**
     * 结束当前的编辑模式后保存图片,有标签时先合成标签
     */
    private void saveCurrentEdit() {
        // Leaves the open tool and then saves currentBitmap as it stands after that. On the main
        // page with tags present, and in the tag mode, the tags are prepared and SaveTagTask runs
        // with currentBitmap, and this method returns without calling startSaveTask. Only the
        // main-page case passes the image matrix to the task.
        switch (currentMode) {
            case 0:
                if (tagStickerView.getChildCount() != 0) {
                    tagStickerView.prepareForSave();
                    SaveTagTask addTagTask = new SaveTagTask(EditImageActivity.this);
                    addTagTask.matrix = mainImage.getImageViewMatrix();
                    addTagTask.execute(new Bitmap[]{currentBitmap});
                    return;
                }
                break;
            case 1:
                backgroundFragment.backToMain();
                break;
            case 2:
                filterListFragment.backToMain();
                break;
            case 3:
                stickerFragment.backToMain();
                break;
            case 4:
                cropFragment.backToMain();
                break;
            case 5:
                paintFragment.backToMain();
                break;
            case 6:
                borderFragment.backToMain();
                break;
            case 7:
                tagStickerView.prepareForSave();
                new SaveTagTask(EditImageActivity.this).execute(new Bitmap[]{currentBitmap});
                return;
            case 8:
                tiltShiftFragment.backToMain();
                break;
            case 9:
                rotateFragment.backToMain();
                break;
            case 10:
                vignetteFragment.backToMain();
                break;
            case 11:
                textFragment.backToMain();
                break;
            case 12:
                frameFragment.backToMain();
                break;
            case 13:
                adjustFragment.backToMain();
                break;
            default:
                break;
        }
        // Reached by every mode except the two tag paths that returned above, so the bitmap saved
        // is whatever backToMain left in currentBitmap.
        startSaveTask();
    }

    /**
     * 主图放大时隐藏绘画和标签的面板
     */
    private void onMainImageZoomed() {
        if (paintFragment.isAdded()) {
            paintFragment.onImageZoomed();
        }
        if (tagFragment.isAdded()) {
            tagFragment.onImageZoomed();
        }
    }

    /**
     * Shows a loading dialog anchored to workSpace, then scales and writes the bitmap on a worker
     * thread. After 300 ms it either registers the file and opens ShareActivity or shows an error
     * toast.
     */
    final class SaveTask extends AsyncTask<Bitmap, Void, Boolean> {
        Dialog progressDialog;

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            return saveBitmap(params);
        }

        /**
         * Both cancel callbacks only dismiss the dialog. A cancelled task never reaches
         * onPostExecute, so saveResult stays set and ShareActivity is not opened.
         */
        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // The Handler is created on the main thread inside onPostExecute, so the runnable runs
            // there 300 ms later.
            new Handler().postDelayed(new Runnable() {
                public void notifyAlbum(final Context context, final String path) {
                    MediaScannerConnection.scanFile(context,
                            new String[]{path}, null, null);
                }

                @Override
                public void run() {
                    if (success) {
                        // outputPath is read after saveBitmap, so a PNG save passes the renamed
                        // ".png" path to the media scanner and to ShareActivity.
                        notifyAlbum(EditImageActivity.this, outputPath);
                        //弹出分享
                        Intent intent = new Intent(EditImageActivity.this, ShareActivity.class);
                        intent.putExtra("enter_from_camera", fromCamera);
                        intent.putExtra("extra_output", outputPath);
                        new MediaFileUtils.MediaScanner(getApplicationContext(), outputPath);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                        try {
                            // Bitmap.createScaledBitmap can return the source itself when no
                            // scaling is needed. The identity check keeps currentBitmap from being
                            // recycled in that case.
                            if (resultBitmap != currentBitmap && resultBitmap != null && !resultBitmap.isRecycled()) {
                                resultBitmap.recycle();
                                resultBitmap = null;
                            }
                        } catch (Exception e) {

                        }
                        // A successful save marks the edits as saved, so back on the main page
                        // then exits without asking.
                        AppConfig.isSaved = true;

                    } else {
                        // On failure the scaled bitmap reference is dropped without being
                        // recycled.
                        resultBitmap = null;

                        try {
                            ToastUtils.makeText(context, R.string.save_error, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }

                    // saveResult is cleared after every completed save, so the next save must go
                    // through a dialog callback again.
                    saveResult = null;
                    progressDialog.dismiss();

                }
            }, 300L);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = EditImageActivity.createLoadingDialog(context);

            ((LoadingDialog) progressDialog).setAnchorView(workSpace);

            try {
                progressDialog.show();
            } catch (Exception e) {

            }
        }

        /**
         * Returns false without writing when there is no output path, no save settings, no size,
         * or no bitmap. The output width is always size.width, and the height keeps the bitmap
         * ratio. Example: a 1080x1440 bitmap (ratio 0.75) with width 3000 becomes 3000x4000. All
         * three branches give the same result for their ratios.
         */
        private Boolean saveBitmap(Bitmap... params) {
            // Each of these checks returns false before any scaling. SaveTask then shows the
            // save-error toast.
            if (TextUtils.isEmpty(outputPath)) {
                return false;
            }

            if (saveResult == null) {
                return false;
            }

            if (saveResult.size == null) {
                return false;
            }

            if (params[0] == null) {
                return false;
            }

            int size = saveResult.size.width;
            // Width over height as a float. For example, 1440x1080 gives 1.333, and with a target
            // width of 2000 the height is Math.round(2000 / 1.333) = 1500.
            float bitmapRatio = params[0].getWidth() * 1.0f / params[0].getHeight() * 1.0f;

            try {
                if (bitmapRatio > 1) {
                    resultBitmap = Bitmap.createScaledBitmap(params[0], size, Math.round(size / bitmapRatio), true);
                } else if (bitmapRatio == 1) {
                    resultBitmap = Bitmap.createScaledBitmap(params[0], size, size, true);
                } else {
                    resultBitmap = Bitmap.createScaledBitmap(params[0], size, Math.round(size / bitmapRatio), true);
                }
            } catch (Exception | OutOfMemoryError e) {
                return false;
            }

            //格式判断
            String format = saveResult.format;

            if (resultBitmap != null) {
                // A PNG save replaces ".jpg" with ".png" in outputPath, so the file written, the
                // media scan and ShareActivity all use the PNG name. For example, "IMG_1.jpg"
                // becomes "IMG_1.png". Any format other than ".png" or ".jpg" returns false.
                if (".png".equals(format)) {
                    outputPath = outputPath.replace(".jpg", ".png");
                    return BitmapUtils.savePng(resultBitmap, outputPath);
                } else if (".jpg".equals(format)) {
                    return BitmapUtils.saveJpg(resultBitmap, outputPath);
                }
            }

            return false;
        }
    }

    /**
     * Cancels any earlier save before starting one. The task receives the currentBitmap reference
     * as it is at this call.
     */
    public final void startSaveTask() {
        if (saveTask != null) {
            saveTask.cancel(true);
        }

        saveTask = new SaveTask();
        saveTask.execute(new Bitmap[]{currentBitmap});
    }

    @Override
    public void onDestroy() {
        // Stops both tasks and unregisters the receiver before the bitmap is recycled, so no
        // callback touches a recycled bitmap afterward.
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }

        if (receiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(receiver);
            receiver = null;
        }

        try {
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
                currentBitmap = null;
            }
        } catch (Exception e) {

        }

        if (bottomGallery != null) {
            bottomGallery = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter = null;
        }

        // Clearing each drawable's callback before removing it means the drawables no longer refer
        // back to the views.
        if (mainImage != null) {
            Drawable drawable = mainImage.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }

            mainImage.setImageDrawable(null);
            mainImage = null;
        }

        if (compareImage != null) {
            Drawable drawable = compareImage.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }

            compareImage.setImageDrawable(null);
            compareImage = null;
        }

        mainFragment = null;
        backgroundFragment = null;
        filterListFragment = null;
        stickerFragment = null;
        cropFragment = null;
        paintFragment = null;
        tagFragment = null;
        tiltShiftFragment = null;
        rotateFragment = null;
        vignetteFragment = null;
        textFragment = null;
        frameFragment = null;
        adjustFragment = null;
        borderFragment = null;

        // These flags are static and outlive the activity, so they are reset for the next editor
        // session. isSaved becomes false even though onCreate sets it true again.
        AppConfig.isSingleImage = false;
        AppConfig.isSaved = false;

        // Empties the shared image and thumbnail caches that ConfirmClickListener checks after a
        // crop.
        ImageCache.clear();
        ThumbnailCache.clear();

        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onResume() {
        super.onResume();

        //判断是否去除广告
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
        } else if (adView != null) {
            adView.setVisibility(View.GONE);
        }
        // A load that onPause cancelled before the picture showed starts again.
        if (loadTask != null && loadTask.isCancelled() && loadingView.getVisibility() == View.VISIBLE) {
            loadImage(filePath);
        }
    }

    /**
     * Leaving the screen cancels a load or save in progress; onResume starts a cancelled load
     * again. A cancelled save dismisses its dialog and does not open ShareActivity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (saveTask != null) {
            saveTask.cancel(true);
        }
    }

    /**
     * Applies the current tool's result. Every tool mode shows the save button again and sets
     * AppConfig.isSaved to false. The main page, handled by default, sets it to true.
     */
    final class ConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (currentMode) {

                // Any earlier background apply task is cancelled. The new task receives the
                // current image matrix and currentBitmap.
                case 1: {
                    BackgroundFragment fragment = backgroundFragment;
                    if (fragment.applyTask != null) {
                        fragment.applyTask.cancel(true);
                    }
                    fragment.applyTask = fragment.new ApplyTask();
                    fragment.applyTask.matrix = fragment.activity.mainImage.getImageViewMatrix();
                    fragment.applyTask.execute(new Bitmap[]{fragment.activity.currentBitmap});
                    saveButton.setVisibility(View.VISIBLE);
                    AppConfig.isSaved = false;
                    return;
                }

                case 2:
                    filterListFragment.applyFilter();
                    saveButton.setVisibility(View.VISIBLE);
                    AppConfig.isSaved = false;
                    return;

                case 3: {
                    StickerFragment fragment = stickerFragment;
                    // Unlike the background and tilt-shift modes, a new sticker task is started
                    // here without cancelling an earlier one.
                    fragment.saveTask = fragment.new SaveStickersTask();
                    fragment.saveTask.execute(new Bitmap[]{fragment.activity.currentBitmap});
                    saveButton.setVisibility(View.VISIBLE);
                    AppConfig.isSaved = false;
                    return;
                }

                case 4: {
                    CropFragment fragment = cropFragment;
                    try {
                        // The crop panel is laid out at its layout-params size and drawn into an
                        // ARGB_4444 bitmap, which has 4 bits per channel. That bitmap is clipped
                        // to cropRect with each edge rounded, so a left edge of 10.4 becomes 10.
                        if (fragment.cropPanel != null) {
                            fragment.cropPanel.setIsToSaveBitmap(true);
                            fragment.rotateSeekBar.setProgress(45);
                            Bitmap bitmap = Bitmap.createBitmap(fragment.cropPanel.getWidth(), fragment.cropPanel.getHeight(),
                                    Bitmap.Config.ARGB_4444);
                            Canvas canvas = new Canvas(bitmap);
                            fragment.cropPanel.layout(0, 0, fragment.cropPanel.getLayoutParams().width, fragment.cropPanel.getLayoutParams().height);
                            fragment.cropPanel.draw(canvas);
                            Bitmap cropped = com.blankj.utilcode.util.ImageUtils.clip(bitmap, Math.round(fragment.cropRect.left),
                                    Math.round(fragment.cropRect.top), Math.round(fragment.cropRect.width()), Math.round(fragment.cropRect.height()));
                            // rotateCount 1, 2 or 3 turns the crop by 90, 180 or 270 degrees, and
                            // reverseRotateCount 1, 2 or 3 turns it back by the same amounts. Both
                            // counts apply in turn, so counts of 1 and 1 give a quarter turn each
                            // way and leave the orientation unchanged.
                            if (fragment.rotateCount != 0) {
                                switch (fragment.rotateCount) {
                                    case 1: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(90.0F);
                                        cropped = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(),
                                                cropped.getHeight(), matrix, true);
                                        break;
                                    }
                                    case 2: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(180.0F);
                                        cropped = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(),
                                                cropped.getHeight(), matrix, true);
                                        break;
                                    }
                                    case 3: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(270.0F);
                                        cropped = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(),
                                                cropped.getHeight(), matrix, true);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            if (fragment.reverseRotateCount != 0) {
                                switch (fragment.reverseRotateCount) {
                                    case 1: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(-90.0F);
                                        cropped = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(),
                                                cropped.getHeight(), matrix, true);
                                        break;
                                    }
                                    case 2: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(-180.0F);
                                        cropped = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(),
                                                cropped.getHeight(), matrix, true);
                                        break;
                                    }
                                    case 3: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(-270.0F);
                                        cropped = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(),
                                                cropped.getHeight(), matrix, true);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            fragment.activity.changeMainBitmap(cropped);
                            fragment.isApplied = true;
                            fragment.backToMain();
                            fragment.cropPanel.setIsToSaveBitmap(false);
                        }
                    } catch (Exception e) {
                        // Any failure while drawing, clipping or rotating puts back the fragment's
                        // sourceBitmap and still leaves crop mode.
                        fragment.activity.changeMainBitmap(fragment.sourceBitmap);
                        fragment.isApplied = true;
                        fragment.backToMain();
                        fragment.cropPanel.setIsToSaveBitmap(false);
                    }
                    saveButton.setVisibility(View.VISIBLE);
                    AppConfig.isSaved = false;
                    // When both caches hold data, the thumbnails are refreshed for the cropped
                    // picture.
                    if (ThumbnailCache.hasData() && ImageCache.hasData()) {
                        ThumbnailCache.refresh();
                        return;
                    }
                    break;
                }

                case 5:
                    paintFragment.apply();
                    saveButton.setVisibility(View.VISIBLE);
                    AppConfig.isSaved = false;
                    return;

                case 6: {
                    BorderFragment fragment = borderFragment;
                    Bitmap saveBitmap = fragment.paintView.getSaveBitmap();
                    // A null border bitmap keeps currentBitmap. changeMainBitmap does not recycle
                    // the same object, and the error toast then explains why nothing changed.
                    if (saveBitmap != null) {
                        fragment.paintView.reset();
                        fragment.activity.changeMainBitmap(saveBitmap);
                        fragment.backToMain();
                    } else {
                        fragment.activity.changeMainBitmap(fragment.activity.currentBitmap);
                        fragment.backToMain();
                        if (fragment.getActivity() != null) {
                            try {
                                ToastUtils.makeText(fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    }
                    saveButton.setVisibility(View.VISIBLE);
                    AppConfig.isSaved = false;
                    return;
                }

                case 7:
                    // The tags are confirmed before leaving the tag mode, and the bitmap itself is
                    // not changed here.
                    tagStickerView.confirmTags();
                    tagFragment.backToMain();
                    saveButton.setVisibility(View.VISIBLE);
                    AppConfig.isSaved = false;
                    return;

                case 8: {
                    TiltShiftFragment fragment = tiltShiftFragment;
                    if (fragment.applyTask != null) {
                        fragment.applyTask.cancel(true);
                    }
                    fragment.applyTask = fragment.new ApplyTask();
                    fragment.applyTask.matrix = fragment.activity.mainImage.getImageViewMatrix();
                    // The bitmap from the tilt-shift frame canvas is applied, and the frame index
                    // is then reset to 0.
                    fragment.applyTask.execute(new Bitmap[]{fragment.framePanel.getFrameCanvasBitmap()});
                    fragment.framePanel.frameIndex = 0;
                    saveButton.setVisibility(View.VISIBLE);
                    AppConfig.isSaved = false;
                    return;
                }

                case 9: {
                    RotateFragment fragment = rotateFragment;
                    fragment.new ApplyTask().execute(new Bitmap[]{fragment.activity.currentBitmap});
                    saveButton.setVisibility(View.VISIBLE);
                    AppConfig.isSaved = false;
                    return;
                }

                case 10: {
                    VignetteFragment fragment = vignetteFragment;
                    Bitmap bitmap = fragment.activity.currentBitmap;
                    fragment.new ApplyTask().execute(new Bitmap[]{bitmap});
                    saveButton.setVisibility(View.VISIBLE);
                    AppConfig.isSaved = false;
                    return;
                }

                case 11: {
                    TextFragment fragment = textFragment;
                    // A paint alpha of 0 takes the text view's origin bitmap, or keeps
                    // currentBitmap and shows a toast when there is none. Otherwise the alpha is
                    // first set to 0, and applying is deferred 50 ms to
                    // TextFragment.ApplyRunnable.
                    if (fragment.effectView.getPaintAlpha() == 0.0F) {
                        Bitmap originBitmap = fragment.effectView.getOriginBitmap();
                        if (originBitmap == null) {
                            fragment.activity.changeMainBitmap(fragment.activity.currentBitmap);
                            fragment.backToMain();
                            if (fragment.getActivity() != null) {
                                try {
                                    ToastUtils.makeText(fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            fragment.activity.changeMainBitmap(originBitmap);
                            fragment.backToMain();
                        }
                    } else {
                        fragment.effectView.setPaintAlpha(0.0F);
                        new Handler().postDelayed(new TextFragment.ApplyRunnable(fragment), 50L);
                    }
                    saveButton.setVisibility(View.VISIBLE);
                    AppConfig.isSaved = false;
                    return;
                }

                case 12: {
                    FrameFragment fragment = frameFragment;
                    Bitmap compoundBitmap = fragment.compoundView.getCompoundBitmap();
                    // The frame compound bitmap replaces currentBitmap, and isApplied is set
                    // before backToMain runs.
                    fragment.activity.changeMainBitmap(compoundBitmap);
                    fragment.isApplied = true;
                    fragment.backToMain();
                    saveButton.setVisibility(View.VISIBLE);
                    AppConfig.isSaved = false;
                    return;
                }

                case 13: {
                    AdjustFragment fragment = adjustFragment;
                    Bitmap compoundBitmap = fragment.compoundView.getCompoundBitmap();
                    fragment.activity.changeMainBitmap(compoundBitmap);
                    fragment.isApplied = true;
                    fragment.backToMain();
                    saveButton.setVisibility(View.VISIBLE);
                    AppConfig.isSaved = false;
                    return;
                }

                default:
                    AppConfig.isSaved = true;
                    break;
            }
        }

    }

    /**
     * Maps pager positions 0 to 13 to the tool fragment fields, so a page index and currentMode
     * name the same tool. getCount returns 14, so the default branch is not reached through the
     * pager.
     */
    final class EditPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public EditPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return mainFragment;

                case 1:
                    return backgroundFragment;

                case 2:
                    return filterListFragment;

                case 3:
                    return stickerFragment;

                case 4:
                    return cropFragment;

                case 5:
                    return paintFragment;

                case 6:
                    return borderFragment;

                case 7:
                    return tagFragment;

                case 8:
                    return tiltShiftFragment;

                case 9:
                    return rotateFragment;

                case 10:
                    return vignetteFragment;

                case 11:
                    return textFragment;

                case 12:
                    return frameFragment;

                case 13:
                    return adjustFragment;

                default:
                    return MainFragment.newInstance();

            }
        }

        @Override
        public int getCount() {
            return 14;
        }

    }

    /**
     * Runs each time the window gains focus. When the decor view has a child whose resource entry
     * name is "navigationBarBackground", BarUtils.hideNavBar is called on Lollipop and later.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        //存在导航栏时重新处理
        if (hasFocus) {
            boolean canBackMove = false;
            ViewGroup vp = (ViewGroup) (getWindow().getDecorView());
            if (null != vp) {
                for (int i = 0; i < vp.getChildCount(); i++) {
                    vp.getChildAt(i).getContext().getPackageName();
                    // Only children with an id are checked, because getResourceEntryName throws
                    // for View.NO_ID.
                    if (vp.getChildAt(i).getId() != View.NO_ID &&
                            "navigationBarBackground".equals(getResources().getResourceEntryName((vp.getChildAt(i).getId())))) {
                        canBackMove = true;
                        break;
                    }
                }

            }
            if (canBackMove) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    com.blankj.utilcode.util.BarUtils.hideNavBar(this);
                }
            }
        }
    }

}
