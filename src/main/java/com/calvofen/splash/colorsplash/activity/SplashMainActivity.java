/*
 * Runs a color-splash editing screen for one image whose path arrives in the launching intent.
 * LoadTask decodes and rotates the image off the main thread and hands a mutable copy to
 * ColorSplashView. The toolbar click listener switches that view's mode flags and opens the brush
 * and color dialogs. It also toggles the magnifier and help overlays, and moves paths between the
 * view's layers and history lists for undo and redo. Saving goes through a SaveDialog, or through
 * stored preferences that skip it, to get a SaveOption; createResultBitmap then renders the full
 * image and SaveTask writes it before opening ShareActivity. Between render and write, the view's
 * imageRect holds full-image bounds and savedRect keeps the user's rect until SaveTask restores
 * it.
 */
package com.calvofen.splash.colorsplash.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.helper.ExitHelper;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveDialog;
import com.base.common.save.SaveOption;
import com.base.common.save.SaveSize;
import com.base.common.toast.ToastUtils;
import com.base.common.utils.AppConfig;
import com.base.common.media.MediaFileUtils;
import com.base.common.util.FileUtils;
import com.base.common.utils.SaveSizeUtils;
import com.base.common.utils.ScreenUtils;
import com.calvofen.splash.colorsplash.R;
import com.calvofen.splash.colorsplash.colorpicker.ColorPickerDialog;
import com.calvofen.splash.colorsplash.utils.FilterAppService;
import com.calvofen.splash.colorsplash.view.BrushPreviewView;
import com.calvofen.splash.colorsplash.view.ColorSplashView;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaver;
import com.kyleduo.switchbutton.SwitchButton;
import com.progress.loading.LoadingDialog;
import com.progress.loading.rotate.RotateLoading;

import java.util.ArrayList;

import loader.BitmapLoader;

public class SplashMainActivity extends BaseActivity {

    /**
     * Public so other code can reach the gesture container and the editing view; contentView
     * receives gestureView in onCreate and is the target of nearly every toolbar action.
     */
    public GestureFrameLayout gestureView;
    public ColorSplashView contentView;
    public LinearLayout topLayout;
    public LinearLayout optionsLayout;

    // 小图标
    private ImageView pickingButton;
    private ImageView helpButton;
    private ImageView magnifyButton;
    private ImageView brushButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView saveButton;
    private ImageView zoomButton;
    private ImageView originalButton;
    private ImageView grayButton;
    private ImageView colorButton;
    // 动态提示
    private LinearLayout pickingHelpLayout;
    private LinearLayout magnifyHelpLayout;
    private LinearLayout brushHelpLayout;
    private LinearLayout undoHelpLayout;
    private LinearLayout redoHelpLayout;
    private LinearLayout saveHelpLayout;
    private LinearLayout zoomHelpLayout;
    private LinearLayout originalHelpLayout;
    private LinearLayout grayHelpLayout;
    private LinearLayout colorHelpLayout;

    /**
     * Also serves as the "receiver is registered" flag: onDestroy only unregisters while this is
     * non-null, then clears it so a second call does nothing.
     */
    private IntentFilter filter;
    private FinishReceiver finishReceiver;
    /**
     * Set by a SaveDialog callback just before createResultBitmap reads its size, read again by
     * SaveTask for the format, and cleared when SaveTask finishes, so each save needs a fresh
     * callback.
     */
    SaveOption saveInfo;

    private RotateLoading loadingView;
    /**
     * Full-resolution or scaled render made by createResultBitmap; SaveTask recycles it after a
     * successful write and drops the reference after a failed one.
     */
    Bitmap resultBitmap;
    /**
     * Regenerated on every save click; SaveTask rewrites the extension from .jpg to .png when PNG
     * is chosen, and the final value is what ShareActivity and the media scanner receive.
     */
    private String savePath;
    private Dialog loadingDialog;
    private ColorPickerDialog colorPickerDialog;

    private LoadTask loadTask;

    /**
     * Created lazily on the first brush click and then reused; its content is brushView, which
     * holds the three seek bars, the preview and the outline switch.
     */
    AlertDialog brushDialog;
    BrushPreviewView brushPreview;
    SwitchButton switchButton;
    private SeekBar edgeSeekBar;
    private SeekBar opacitySeekBar;
    private SeekBar sizeSeekBar;

    /**
     * Tracks whether the help overlays are visible so the help button can toggle them; reset only
     * by hideHelpLayouts.
     */
    private boolean helpShown;

    AlertDialog.Builder brushDialogBuilder;

    private View brushView;

    private ProgressBar undoRedoLoading;

    /**
     * Source image path from the intent extra "paintSplashPath"; LoadTask decodes it and
     * SaveSizeUtils derives the offered save sizes from it.
     */
    String splashPath;

    /**
     * An empty or null path only shows a toast and starts nothing; otherwise the screen starts for
     * a result with request code 18 and the "splash_paint_to_camera" preference is reset to false.
     */
    public static void start(Activity context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.makeText(context, image.beauty.com.colordemo.R.string.no_choose, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, SplashMainActivity.class);
        intent.putExtra("paintSplashPath", filePath);
        context.startActivityForResult(intent, 18);
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putBoolean("splash_paint_to_camera", false).apply();
    }

    /**
     * Hides all ten help layouts and clears helpShown; onCreate calls it once the layouts are
     * looked up, and the help button calls it to close the overlays.
     */
    private void hideHelpLayouts() {
        pickingHelpLayout.setVisibility(View.GONE);
        magnifyHelpLayout.setVisibility(View.GONE);
        brushHelpLayout.setVisibility(View.GONE);

        undoHelpLayout.setVisibility(View.GONE);
        redoHelpLayout.setVisibility(View.GONE);
        saveHelpLayout.setVisibility(View.GONE);

        zoomHelpLayout.setVisibility(View.GONE);
        originalHelpLayout.setVisibility(View.GONE);
        grayHelpLayout.setVisibility(View.GONE);
        colorHelpLayout.setVisibility(View.GONE);

        helpShown = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup ends in the catch below, which closes the screen and shows an
        // error toast instead of leaving a half-built editor.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main_activity);

            // Registered before anything else, so a local "receiver_finish" broadcast can close
            // this screen even while the image is still loading.
            filter = new IntentFilter("receiver_finish");
            finishReceiver = new FinishReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);

            ScreenUtils.markStart(this);

            loadingView = (RotateLoading) findViewById(R.id.loading_image);
            undoRedoLoading = (ProgressBar) findViewById(R.id.undo_redo_loading);
            topLayout = (LinearLayout) findViewById(R.id.ll_top);
            optionsLayout = (LinearLayout) findViewById(R.id.ll_options);

            gestureView = (GestureFrameLayout) findViewById(R.id.splash_gestureView);
            contentView = (ColorSplashView) findViewById(R.id.iv_content);

            contentView.setColorSplashGesture(gestureView);
            // Events reach contentView.onTouchEvent from here only while the magnifier is on, and
            // are then consumed; otherwise false leaves them to the view's normal handling.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (contentView.magnifierEnabled) {
                        return contentView.onTouchEvent(event);
                    }
                    return false;
                }
            });

            // Inflated once with no parent so the seek bars can be set up here, before the brush
            // dialog exists; the dialog later takes this same view as its content.
            brushView = LayoutInflater.from(this).inflate(R.layout.paint_about, null);

            pickingButton = (ImageView) findViewById(R.id.bt_picking);
            pickingButton.setOnClickListener(clickListener);

            helpButton = (ImageView) findViewById(R.id.bt_help);
            helpButton.setOnClickListener(clickListener);

            magnifyButton = (ImageView) findViewById(R.id.bt_magnify);
            magnifyButton.setOnClickListener(clickListener);

            brushButton = (ImageView) findViewById(R.id.bt_brush);
            brushButton.setOnClickListener(clickListener);

            undoButton = (ImageView) findViewById(R.id.bt_undo);
            undoButton.setOnClickListener(clickListener);

            redoButton = (ImageView) findViewById(R.id.bt_redo);
            redoButton.setOnClickListener(clickListener);

            saveButton = (ImageView) findViewById(R.id.bt_save);
            saveButton.setOnClickListener(clickListener);

            zoomButton = (ImageView) findViewById(R.id.bt_zoom);
            zoomButton.setOnClickListener(clickListener);

            originalButton = (ImageView) findViewById(R.id.bt_original);
            originalButton.setOnClickListener(clickListener);

            grayButton = (ImageView) findViewById(R.id.bt_gray);
            grayButton.setOnClickListener(clickListener);

            colorButton = (ImageView) findViewById(R.id.bt_color);
            colorButton.setOnClickListener(clickListener);
            // Starting swatch on the color button; colorChangeListener replaces it with each color
            // picked later.
            ColorDrawable drawable = new ColorDrawable(Color.argb(255, 63, 166, 245));
            colorButton.setBackground(drawable);

            brushPreview = (BrushPreviewView) brushView.findViewById(R.id.bp_brush_attribute);
            switchButton = (SwitchButton) brushView.findViewById(R.id.switch_button);
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    contentView.setNeedDrawCircle(isChecked);
                }
            });

            edgeSeekBar = (SeekBar) brushView.findViewById(R.id.sb_edge);
            // The progress is set before the listener is attached, so this starting value of 5 is
            // not pushed to contentView; the view keeps its own default until the user drags the
            // bar.
            edgeSeekBar.setProgress(5);
            edgeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // The edge value goes both to the painting view and to the preview, which is
                    // redrawn so the dialog shows the new softness at once.
                    contentView.setPaintBlurRadius(progress);
                    brushPreview.setEdge(progress);
                    brushPreview.invalidate();
                }
            });

            opacitySeekBar = (SeekBar) brushView.findViewById(R.id.sb_opacity);
            // Integer math gives 255 * 2 / 5 = 102; as with the edge bar, this value is set before
            // the listener, so it does not reach contentView.
            opacitySeekBar.setProgress(255 * 2 / 5);
            opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // 255 * progress / 255 is exact in integer math, so the alpha equals the
                    // progress; for example progress 102 gives alpha 102.
                    contentView.setPaintAlpha(255 * progress / 255);
                    brushPreview.setOpacity(255 * progress / 255);
                    brushPreview.invalidate();
                }
            });

            sizeSeekBar = (SeekBar) brushView.findViewById(R.id.sb_size);
            // Starting at 50 gives a preview size of minBrushSize + 50 once the user moves the
            // bar; it is not applied now because the listener is not attached yet.
            sizeSeekBar.setProgress(50);
            sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // The size is offset by contentView.minBrushSize, so progress 0 still gives a brush of
                    // minBrushSize. The circle height gets the same value so the outline matches the brush.
                    contentView.brushSize = contentView.minBrushSize + progress;
                    contentView.setRadius(contentView.minBrushSize + progress);
                    brushPreview.setSize(contentView.minBrushSize + progress);
                    brushPreview.invalidate();
                }
            });

            pickingHelpLayout = (LinearLayout) findViewById(R.id.ll_help_picking);
            magnifyHelpLayout = (LinearLayout) findViewById(R.id.ll_help_magnify);
            brushHelpLayout = (LinearLayout) findViewById(R.id.ll_help_brush);

            undoHelpLayout = (LinearLayout) findViewById(R.id.ll_help_undo);
            redoHelpLayout = (LinearLayout) findViewById(R.id.ll_help_redo);
            saveHelpLayout = (LinearLayout) findViewById(R.id.ll_help_save);

            zoomHelpLayout = (LinearLayout) findViewById(R.id.ll_help_zoom);
            originalHelpLayout = (LinearLayout) findViewById(R.id.ll_help_original);
            grayHelpLayout = (LinearLayout) findViewById(R.id.ll_help_gray);
            colorHelpLayout = (LinearLayout) findViewById(R.id.ll_help_color);

            // Must follow the findViewById calls above, since hideHelpLayouts touches every help
            // layout field.
            hideHelpLayouts();

            Intent intent = getIntent();
            // May be null when the extra is missing; LoadTask then returns null and shows the
            // error toast instead of failing.
            splashPath = intent.getStringExtra("paintSplashPath");

            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            // Loading runs on a background thread; the view only gets a bitmap in
            // LoadTask.onPostExecute, back on the main thread.
            loadTask = new LoadTask();
            loadTask.execute(splashPath);

            // The anchor is set inside post so it runs after contentView has been attached and
            // laid out.
            loadingDialog = createLoadingDialog(this);
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    ((LoadingDialog) loadingDialog).setAnchorView(contentView);
                }
            });

            // 截取路径
            savePath = FileUtils.createOutputFile().getAbsolutePath();

            // A failure to start the service is ignored so that editing can still go on.
            try {
                Intent service = new Intent(this, FilterAppService.class);
                startService(service);
            } catch (Exception e) {

            }
            // A freshly opened image counts as saved, so the back key exits at once until
            // something marks the work unsaved.
            AppConfig.isSaved = true;

            ScreenUtils.markEnd();

        } catch (Exception e) {
            finish();
            ToastUtils.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Cancelling with cancel(true) means AsyncTask skips onPostExecute, so a load that ends after
     * the screen is gone does not touch its views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (filter != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            filter = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        AppConfig.isSaved = true;
    }

    @Override
    public void onStart() {
        super.onStart();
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
     * Decodes the image at the given path, turns it upright by its stored rotation degree, and
     * shows a spinner while it works.
     */
    final class LoadTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // A null path, any exception, or running out of memory all give null, which
            // onPostExecute reports with the error toast.
            if (params[0] != null) {
                try {
                    Bitmap bitmap = BitmapLoader.loadBitmap(SplashMainActivity.this, params[0]);
                    return AppConfig.rotateBitmap(AppConfig.readPictureDegree(params[0]), bitmap);
                } catch (Exception e) {
                    return null;
                } catch (OutOfMemoryError e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            if (bitmap != null) {
                // The view gets a mutable copy (copy with isMutable true) of the decoded bitmap,
                // in the same config.
                contentView.setBitmap(bitmap.copy(bitmap.getConfig(), true));
            } else {
                ToastUtils.makeText(SplashMainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renders the whole image into a bitmap of the chosen save size.
     */
    final boolean createResultBitmap() {
        // Without a save option or a chosen size there is nothing to render, so the caller shows
        // the error toast and no SaveTask starts.
        if (saveInfo == null) {
            return false;
        }
        SaveSize saveSize = saveInfo.size;
        if (saveSize != null) {
            int tempWidth = saveSize.width;
            int tempHeight = saveSize.height;
            // The user's current view rect is kept in savedRect and imageRect is widened to the
            // full bitmap, so drawing the view renders the whole image at its native size.
            // SaveTask.onPostExecute puts the rect back after the write.
            contentView.savedRect = new Rect(contentView.imageRect);
            contentView.imageRect.set(0, 0, contentView.bitmapWidth, contentView.bitmapHeight);
            // Because imageRect now starts at 0,0, the size is bitmapWidth by bitmapHeight; for
            // example a 4000x3000 image gives a 4000x3000 canvas.
            Bitmap bitmap = Bitmap.createBitmap(Math.abs(contentView.imageRect.right - contentView.imageRect.left),
                    Math.abs(contentView.imageRect.bottom - contentView.imageRect.top), Bitmap.Config.ARGB_8888);
            contentView.draw(new Canvas(bitmap));
            // Only the width is compared: a 4000-wide render with a 2000x1500 target is scaled to
            // 2000x1500 and the full render recycled, while a matching width keeps the render as
            // is.
            if (bitmap != null && bitmap.getWidth() != tempWidth) {
                try {
                    resultBitmap = Bitmap.createScaledBitmap(bitmap, tempWidth,
                            tempHeight, true);
                    bitmap.recycle();
                    return true;
                } catch (Exception | OutOfMemoryError e) {
                    // If scaling fails, the user's rect is restored here, since no SaveTask will
                    // run to do it.
                    contentView.imageRect.set(contentView.savedRect);
                    contentView.savedRect = null;
                    return false;
                }
            } else {
                resultBitmap = bitmap;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // isSaved true means nothing is pending, so the screen exits through ExitHelper; otherwise
        // a confirm dialog asks first.
        if (AppConfig.isSaved) {
            ExitHelper.exit(SplashMainActivity.this);
        } else {
            View v = View.inflate(this, R.layout.dialog_exit, null);
            TextView name = (TextView) v.findViewById(R.id.exit_msg);
            TextView cancel = (TextView) v.findViewById(R.id.cancel);
            TextView exit = (TextView) v.findViewById(R.id.exit);

            name.setText(R.string.exit_or_save);
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(v);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The platform title divider is looked up by name and hidden when it exists, so no
            // line shows above the custom content.
            int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(0);
            }

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });

            try {
                // The window size is set after show(); width is 330dp converted to pixels, and
                // height wraps the content. Exceptions while showing are ignored, so the back
                // press then does nothing visible.
                dialog.show();
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                int width = Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(330.0F));
                layoutParams.width = width;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setAttributes(layoutParams);
            }   catch (Exception e) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For any request code, a result other than RESULT_OK closes this screen with the exit
        // animation.
        if (resultCode != RESULT_OK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        }
    }

    /**
     * Writes the rendered bitmap in the format from saveInfo, then restores the view and opens the
     * share screen on success.
     */
    public final class SaveTask extends AsyncTask<Bitmap, Boolean, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            if (saveInfo != null) {
                String format = saveInfo.format;
                // For PNG the .jpg extension in savePath is swapped, so ".../IMG_1.jpg" becomes
                // ".../IMG_1.png"; any format other than ".png" or ".jpg", or a missing saveInfo,
                // returns false.
                if (".png".equals(format)) {
                    savePath = savePath.replace(".jpg", ".png");
                    return BitmapSaver.savePng(bitmaps[0], savePath);
                } else if (".jpg".equals(format)) {
                    return BitmapSaver.saveJpg(bitmaps[0], savePath);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean val) {
            super.onPostExecute(val);
            loadingDialog.dismiss();
            // The user's view rect comes back either way.
            if (contentView.savedRect != null) {
                contentView.imageRect.set(contentView.savedRect);
                contentView.invalidate();
                contentView.savedRect = null;
            }
            if (val) {
                // The bitmap can be recycled now because the background write that used it has
                // finished.
                if(resultBitmap != null && !resultBitmap.isRecycled()){
                    resultBitmap.recycle();
                    resultBitmap = null;
                }
                Intent intent = new Intent(SplashMainActivity.this, ShareActivity.class);
                intent.putExtra("extra_output", savePath);
                // The media scanner is given the final path, including any .png rename, so the
                // file can show up in galleries.
                new MediaFileUtils.MediaScanner(getApplicationContext(), savePath);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                AppConfig.isSaved = true;
            } else {
                resultBitmap = null;
                ToastUtils.makeText(SplashMainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
            // Cleared after every attempt, so a later createResultBitmap call returns false until
            // a save dialog supplies a new option.
            saveInfo = null;
        }
    }

    /**
     * Closes this screen when a "receiver_finish" broadcast arrives.
     */
    final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Draws the view at its current on-screen size into a new ARGB_8888 bitmap; a view that has
     * not been laid out has zero size, and createBitmap throws for that.
     */
    public static Bitmap captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Finds the clicked toolbar button by identity and runs its action; the picking button reuses
     * the back-key exit flow.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(pickingButton)) {
                onBackPressed();
            } else if (view.equals(saveButton)) {
                PreferenceManager.getDefaultSharedPreferences(SplashMainActivity.this).
                        getBoolean("is_prime_month", false);
                // A new output path is made on each save, so a PNG rename from the last save does
                // not carry over.
                savePath = FileUtils.createOutputFile().getAbsolutePath();
                boolean needShow = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                        getBoolean("splash_paint_save_dialog_need_show", true);
                // needShow defaults to true, so the full dialog appears until the user has ticked
                // it off in showSaveDialog.
                if (!needShow) {
                    try {
                        String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                                getString("splash_paint_save_quality_without_show_save_dialog", null);
                        String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                                getString("splash_paint_save_format_without_show_save_dialog", null);
                        // With both stored choices present, the dialog is built with them and
                        // confirmed through its confirm button without being shown. If the button
                        // is missing it is shown instead, and a missing stored value falls back to
                        // the full dialog.
                        if (quality != null && format != null) {
                            ArrayList<SaveSize> sizeinfos = SaveSizeUtils.getSaveSizes(getResources(), splashPath);
                            SaveDialog saveDialog = new SaveDialog(SplashMainActivity.this,
                                    quality, format, savePath, sizeinfos, new SaveCallback() {
                                @Override
                                public void onSave(SaveOption info, boolean showAgain) {
                                    saveInfo = info;
                                    // The brush outline is turned off before rendering so it does
                                    // not appear in the saved image, then turned back on if the
                                    // outline switch is still checked.
                                    contentView.setNeedDrawCircle(false);
                                    if (createResultBitmap() && resultBitmap != null) {
                                        Bitmap bmp = resultBitmap;
                                        SaveTask saveTask = new SaveTask();
                                        saveTask.execute(bmp);
                                        if (switchButton.isChecked()) {
                                            contentView.setNeedDrawCircle(true);
                                        }
                                    } else {
                                        ToastUtils.makeText(SplashMainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError() {
                                    ToastUtils.makeText(SplashMainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                }
                            });

                            if (saveDialog.confirmButton != null) {
                                saveDialog.confirmButton.performClick();
                            } else {
                                saveDialog.showDialog();

                            }
                        } else {
                            showSaveDialog();
                        }
                    } catch (Exception e) {

                    } catch (OutOfMemoryError e) {

                    }
                } else {
                    try {
                        showSaveDialog();
                    } catch (Exception e) {

                    } catch (OutOfMemoryError e) {

                    }
                }
            } else if (view.equals(grayButton)) {
                // Gray mode: color and zoom flags off and erase off; the icons mark gray as the
                // active tool.
                contentView.setIsColor(false);
                contentView.setIsZoom(false);
                contentView.setErase(false);
                zoomButton.setImageResource(R.drawable.ic_zoom_splash);
                originalButton.setImageResource(R.drawable.ic_color);
                grayButton.setImageResource(R.drawable.ic_gray_b);
                colorButton.setImageResource(R.drawable.ic_color_a);
            } else if (view.equals(undoButton)) {
                if (undoRedoLoading != null) {
                    undoRedoLoading.setVisibility(View.VISIBLE);
                }
                // Consecutive undos are capped at 10 by historyIndex. Each undo moves the newest
                // path onto history and redraws the remaining layers.
                if (contentView.layers.size() > 0) {
                    // History is created on the first undo; each undo moves the newest path from
                    // layers to history, and layers are redrawn from what is left.
                    if (contentView.history == null) {
                        contentView.history = new ArrayList<>();
                    }
                    // When historyIndex has reached 10, further undo clicks change nothing until a
                    // redo lowers it.
                    if (contentView.historyIndex < 10) {
                        contentView.historyIndex++;
                        contentView.history.add(contentView.layers.get(contentView.layers.size() - 1));
                        contentView.layers.remove(contentView.layers.get(contentView.layers.size() - 1));
                        contentView.redrawLayers();
                        contentView.invalidate();
                    }
                }
                if (undoRedoLoading != null) {
                    undoRedoLoading.setVisibility(View.GONE);
                }
            } else if (view.equals(redoButton)) {
                if (undoRedoLoading != null) {
                    undoRedoLoading.setVisibility(View.VISIBLE);
                }
                // Redo pops the most recently undone path back onto layers (last in, first out) and
                // lowers historyIndex. This frees one more undo within the cap.
                if (contentView.history != null && contentView.history.size() > 0) {
                    contentView.historyIndex--;
                    contentView.layers.add(contentView.history.get(contentView.history.size() - 1));
                    contentView.history.remove(contentView.history.size() - 1);
                    contentView.redrawLayers();
                    contentView.invalidate();
                }
                if (undoRedoLoading != null) {
                    undoRedoLoading.setVisibility(View.GONE);
                }
            } else if (view.equals(originalButton)) {
                // Original mode is the gray mode with erase switched on; only the flags and icons
                // differ.
                contentView.setIsColor(false);
                contentView.setIsZoom(false);
                contentView.setErase(true);
                zoomButton.setImageResource(R.drawable.ic_zoom_splash);
                originalButton.setImageResource(R.drawable.ic_color_b);
                grayButton.setImageResource(R.drawable.ic_gray);
                colorButton.setImageResource(R.drawable.ic_color_a);
            } else if (view.equals(colorButton)) {
                // Color mode sets erase and color both on, then opens the picker seeded with the
                // view's current color.
                contentView.setErase(true);
                contentView.setIsColor(true);
                contentView.setIsZoom(false);

                colorButton.setImageResource(R.drawable.ic_color_aph);
                zoomButton.setImageResource(R.drawable.ic_zoom_splash);
                grayButton.setImageResource(R.drawable.ic_gray);
                originalButton.setImageResource(R.drawable.ic_color);

                // For an opaque color such as 0xFF3FA6F5, toHexString gives "ff3fa6f5", so
                // parseColor on "#ff3fa6f5" returns the same int.
                String hexStringColor = "#" + Integer.toHexString(contentView.getColor());
                int intColor = Color.parseColor(hexStringColor);
                colorPickerDialog = new ColorPickerDialog(SplashMainActivity.this, intColor);
                colorPickerDialog.getWindow().
                        setBackgroundDrawableResource(android.R.color.transparent);
                int dividerID = getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = colorPickerDialog.findViewById(dividerID);
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
                // The listener must be set before the dialog is shown, so each pick updates the
                // view and the button swatch through colorChangeListener.
                colorPickerDialog.onColorChangedListener = colorChangeListener;
                colorPickerDialog.initViews();
                try {
                    colorPickerDialog.show();
                    WindowManager.LayoutParams layoutParams = colorPickerDialog.getWindow().getAttributes();
                    int width = Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(350.0F));
                    layoutParams.width = width;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    colorPickerDialog.setCancelable(true);
                    colorPickerDialog.setCanceledOnTouchOutside(false);
                    colorPickerDialog.getWindow().setAttributes(layoutParams);

                }   catch (Exception e) {
                }
            } else if (view.equals(zoomButton)) {
                // Only the zoom flag is switched on; the erase and color flags from the previous
                // mode stay as they were.
                contentView.setIsZoom(true);
                zoomButton.setImageResource(R.drawable.ic_zoom_b);
                originalButton.setImageResource(R.drawable.ic_color);
                grayButton.setImageResource(R.drawable.ic_gray);
                colorButton.setImageResource(R.drawable.ic_color_a);
            } else if (view.equals(brushButton)) {
                brushButton.setImageResource(R.drawable.ic_brush_b);

                // The dialog is built once because brushView can have only one parent; a second
                // dialog holding the same view would fail.
                if (brushDialogBuilder == null) {
                    brushDialogBuilder = new AlertDialog.Builder(SplashMainActivity.this);
                    brushDialog = brushDialogBuilder.create();
                    brushDialog.setView(brushView);
                }
                if (brushDialog != null) {
                    Window window = brushDialog.getWindow();
                    // Transparent, undimmed, 85 percent opaque and pinned top-center, with y set
                    // to the top bar's height so the panel sits just below the toolbar and the
                    // image stays visible.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    WindowManager.LayoutParams params = window.getAttributes();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    params.alpha = 0.85f;
                    params.y = topLayout.getHeight();
                    window.setAttributes(params);
                }

                // Dismissing the panel by any means puts the brush icon back to its idle state.
                brushDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        brushButton.setImageResource(R.drawable.ic_brush);
                    }
                });

                brushDialog.show();
            } else if (view.equals(magnifyButton)) {
                // The touch listener set in onCreate only routes events to the view while this
                // flag is on, so turning the magnifier off hands touches back to normal handling.
                if (contentView.magnifierEnabled) {
                    contentView.setStartMagnifier(false);
                    magnifyButton.setImageResource(R.drawable.ic_magnify_);
                } else {
                    contentView.setStartMagnifier(true);
                    magnifyButton.setImageResource(R.drawable.ic_magnify_b);
                }
            } else if (view.equals(helpButton)) {
                // Showing help makes eight overlays visible and keeps undo and redo hidden; a
                // second click hides all ten through hideHelpLayouts.
                if (!helpShown) {
                    pickingHelpLayout.setVisibility(View.VISIBLE);
                    magnifyHelpLayout.setVisibility(View.VISIBLE);
                    brushHelpLayout.setVisibility(View.VISIBLE);

                    undoHelpLayout.setVisibility(View.GONE);
                    redoHelpLayout.setVisibility(View.GONE);
                    saveHelpLayout.setVisibility(View.VISIBLE);

                    zoomHelpLayout.setVisibility(View.VISIBLE);
                    originalHelpLayout.setVisibility(View.VISIBLE);
                    grayHelpLayout.setVisibility(View.VISIBLE);
                    colorHelpLayout.setVisibility(View.VISIBLE);

                    helpShown = true;
                    helpButton.setImageResource(R.drawable.ic_help_b);
                } else {
                    hideHelpLayouts();
                    helpButton.setImageResource(R.drawable.ic_help);
                }
            }
        }
    };

    /**
     * Shows the full save dialog with "Original" quality and ".jpg" as defaults and the sizes that
     * fit the source image.
     */
    private void showSaveDialog() {
        ArrayList<SaveSize> infos = SaveSizeUtils.getSaveSizes(getResources(), splashPath);
        SaveDialog moreSaveDialog = new SaveDialog(SplashMainActivity.this,
                "Original", ".jpg", savePath, infos, new SaveCallback() {

            @Override
            public void onSave(SaveOption info, boolean showAgain) {
                // 选择了不需要显示本弹框
                if (!showAgain) {
                    // Once the user asks not to see the dialog again, the quality name and format
                    // are stored under the keys that the silent path in the save click reads.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().
                            putBoolean("splash_paint_save_dialog_need_show", false).apply();

                    // 保存质量
                    String quality = SaveSizeUtils.getQualityName(info);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().
                            putString("splash_paint_save_quality_without_show_save_dialog", quality).
                            putString("splash_paint_save_format_without_show_save_dialog", info.format).apply();
                }
                // From here the steps match the silent path: set saveInfo, hide the outline,
                // render, start SaveTask, and restore the outline if the switch is checked.
                saveInfo = info;
                contentView.setNeedDrawCircle(false);
                if (createResultBitmap() && resultBitmap != null) {
                    Bitmap bmp = resultBitmap;
                    SaveTask saveTask = new SaveTask();
                    saveTask.execute(bmp);
                    if (switchButton.isChecked()) {
                        contentView.setNeedDrawCircle(true);
                    }
                } else {
                    ToastUtils.makeText(SplashMainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError() {
                ToastUtils.makeText(SplashMainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
        moreSaveDialog.showDialog();
    }

    /**
     * Applies each color picked in the dialog to the painting view and repaints the color button
     * with that color.
     */
    private ColorPickerDialog.OnColorChangedListener colorChangeListener
            = new ColorPickerDialog.OnColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            contentView.setColor(color);
            ColorDrawable drawable = new ColorDrawable(color);
            colorButton.setBackground(drawable);
        }
    };
}
