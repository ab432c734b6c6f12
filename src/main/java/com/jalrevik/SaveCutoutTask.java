/*
 * Works in two stages. First it crops the fitted cutout in the background using
 * BitmapFitter.destRect. Then, on the UI thread, it picks a size and format either through a save
 * dialog or from choices saved in preferences, scales the bitmap to the chosen width, and writes
 * the file in the nested FileSaveTask, which opens ShareActivity on success. Both stages share
 * state: savePath is set in onPreExecute, bitmap is replaced by scaleBitmap, and selection is set
 * by the dialog listener and cleared after the write.
 */
package com.jalrevik;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.save.SaveDialog;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveOption;
import com.base.common.save.SaveSize;
import com.base.common.toast.ToastUtils;
import com.base.common.utils.AppConfig;
import com.base.common.media.MediaFileUtils;
import com.base.common.utils.SaveSizeUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.progress.loading.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Crops the fitted cutout, then scales and saves it after the save dialog.
 */
final class SaveCutoutTask extends AsyncTask<Bitmap, Integer, Bitmap> {

    /**
     * Held weakly so that a running task does not keep the activity alive.
     */
    @NonNull
    final WeakReference<CutOutActivity> activityRef;
    /**
     * Starts as the cropped result, is then replaced by scaleBitmap's scaled copy, and that copy
     * is what FileSaveTask writes.
     */
    Bitmap bitmap;

    SaveCutoutTask(@NonNull CutOutActivity cutOutActivity) {
        this.activityRef = new WeakReference<>(cutOutActivity);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The file name follows the pattern IMG_yyyyMMdd_HHmmss.png and always starts with a .png
        // extension, which saveFile swaps to .jpg if JPEG is chosen. The folder is DCIM/Camera or
        // DCIM/BeditorCam, depending on the app setting; the folder is made if it is missing.
        if (AppConfig.isCameraFolderEnabled()) {
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
        } else {
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "BeditorCam" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
        }
        new File(savePath).getParentFile().mkdirs();
    }

    /**
     * Rounds the float destRect to integer clip bounds. For example, (50,0,250,400) becomes x 50,
     * y 0, width 200, height 400. Any exception or OutOfMemoryError leaves result null, and
     * onPostExecute then shows the error toast.
     */
    private static Bitmap cropBitmap(@NonNull Bitmap... params) {
        Bitmap result = null;
        try {
            if (params[0] != null) {
                result = ImageUtils.clip(params[0],
                        Math.round(BitmapFitter.destRect.left), Math.round(BitmapFitter.destRect.top),
                        Math.round(BitmapFitter.destRect.width()), Math.round(BitmapFitter.destRect.height()));
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        return result;
    }

    @Override
    protected final Bitmap doInBackground(Bitmap... params) {
        return cropBitmap(params);
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // The screen was left while the crop ran: nothing is left to save from.
        if (activityRef.get() == null) {
            return;
        }
        if (bitmap != null) {
            this.bitmap = bitmap;
            // Defaults to true, so the dialog appears until the user has chosen to skip it in an
            // earlier onSave.
            boolean showDialog = PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).getBoolean("cutout_save_dialog_need_show", true);
            if (showDialog) {
                try {
                    showSaveDialog();
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                }
                // Returns here so that the stored-preference path below does not also run.
                return;
            }
            try {
                String quality = PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).getString("cutout_save_quality_without_show_save_dialog", null);
                String format = PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).getString("cutout_save_format_without_show_save_dialog", null);
                // If either stored value is missing, it falls back to the full dialog with its
                // defaults.
                if (quality == null || format == null) {
                    showSaveDialog();
                    return;
                }
                ArrayList<SaveSize> sizes = SaveSizeUtils.getSaveSizes(activityRef.get().getResources(), this.bitmap.getWidth(), this.bitmap.getHeight());
                // Builds the dialog preset with the stored quality and format instead of
                // "Original" and ".png".
                SaveDialog saveDialog = new SaveDialog(activityRef.get(), quality, format, savePath, sizes,
                        new SaveCallback() {
                            @Override
                            public final void onError() {
                                ToastUtils.makeText(activityRef.get(), R.string.error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public final void onSave(@Nullable SaveOption item, boolean showDialog) {
                                // A false showDialog means the user chose to skip the dialog next
                                // time, so the flag and this choice are saved for the branch
                                // above.
                                if (!showDialog) {
                                    PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).edit().putBoolean("cutout_save_dialog_need_show", false).apply();
                                    String quality = SaveSizeUtils.getQualityName(item);
                                    PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).edit()
                                            .putString("cutout_save_quality_without_show_save_dialog", quality)
                                            .putString("cutout_save_format_without_show_save_dialog", item.format).apply();
                                }
                                selection = item;
                                // On failure, the bitmap stays unscaled and nothing is written.
                                if (!scaleBitmap()) {
                                    ToastUtils.makeText(activityRef.get(), R.string.error, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Cancels any earlier write before a new FileSaveTask starts, so
                                // only one is in flight.
                                if (saveTask != null) {
                                    saveTask.cancel(true);
                                }
                                saveTask = new FileSaveTask();
                                saveTask.execute(SaveCutoutTask.this.bitmap);
                            }
                        });
                // When the dialog exposes a save button, it is clicked in code instead of showing
                // the dialog, so the stored choice is applied without user input.
                if (saveDialog.confirmButton != null) {
                    saveDialog.confirmButton.performClick();
                } else {
                    saveDialog.showDialog();
                }
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
        } else {
            ToastUtils.makeText(activityRef.get(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always shows the dialog, preset to "Original" quality and ".png".
     */
    private void showSaveDialog() {
        ArrayList<SaveSize> sizes = SaveSizeUtils.getSaveSizes(activityRef.get().getResources(), bitmap.getWidth(), bitmap.getHeight());
        SaveDialog saveDialog = new SaveDialog(activityRef.get(), "Original", ".png", savePath, sizes, new SaveCallback() {
            @Override
            public final void onError() {
                ToastUtils.makeText(activityRef.get(), R.string.error, Toast.LENGTH_SHORT).show();

            }

            @Override
            public final void onSave(SaveOption item, boolean showDialog) {
                if (!showDialog) {
                    PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).edit().putBoolean("cutout_save_dialog_need_show", false).apply();
                    String quality = SaveSizeUtils.getQualityName(item);
                    PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).edit()
                            .putString("cutout_save_quality_without_show_save_dialog", quality)
                            .putString("cutout_save_format_without_show_save_dialog", item.format).apply();
                }
                selection = item;
                if (!scaleBitmap()) {
                    ToastUtils.makeText(activityRef.get(), R.string.error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (saveTask != null) {
                    saveTask.cancel(true);
                }
                saveTask = new FileSaveTask();
                saveTask.execute(bitmap);
            }
        });
        saveDialog.showDialog();
    }

    /**
     * Scales uniformly so that the width matches the chosen size. For example, a 200x400 bitmap
     * with width 100 gives scale 0.5 and a 100x200 result. It returns false, leaving bitmap
     * unchanged, when there is no selection, no size, or creation throws or runs out of memory.
     */
    final boolean scaleBitmap() {
        if (selection == null) {
            return false;
        }
        SaveSize size = selection.size;
        if (size != null) {
            int destWidth = size.width;
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                float scale = destWidth * 1f / bitmapWidth * 1f;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                return true;
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
        }
        return false;
    }

    /**
     * Deletes any existing file at the path, then writes at JPEG quality 100. It returns false for
     * a null or recycled bitmap or on any exception.
     */
    public static boolean saveJpeg(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Same steps as saveJpeg but in PNG format; the quality value has no effect on PNG.
     */
    public static boolean savePng(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Used only in onPreExecute to stamp the file name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    String savePath;
    SaveOption selection;
    FileSaveTask saveTask;

    /**
     * Shows a loading dialog, writes params[0] in the format named by selection, then either opens
     * the share screen or shows an error toast.
     */
    final class FileSaveTask extends AsyncTask<Bitmap, Boolean, Boolean> {
        private Dialog progressDialog;

        private FileSaveTask() {
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(activityRef.get());
            progressDialog.show();
        }

        @Nullable
        @Override
        protected final Boolean doInBackground(@NonNull Bitmap... params) {
            return saveFile(params);
        }

        @Override
        protected final void onPostExecute(final Boolean saved) {
            super.onPostExecute(saved);
            progressDialog.dismiss();
            // The Handler is created in onPostExecute on the main thread, so the share or toast
            // runs there 200 ms after the dialog closes.
            new Handler()
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (activityRef.get() == null) {
                                        return;
                                    }
                                    if (saved) {
                                        Intent shareIntent = new Intent(activityRef.get(), ShareActivity.class);
                                        shareIntent.putExtra("enter_from_camera", false);
                                        shareIntent.putExtra("extra_output", savePath);
                                        activityRef.get().startActivity(shareIntent);
                                        activityRef.get().overridePendingTransition(R.anim.activity_in, 0);
                                        // Scans the new file so the media store picks it up.
                                        new MediaFileUtils.MediaScanner(activityRef.get().getApplicationContext(), savePath);
                                    } else {
                                        ToastUtils.makeText(activityRef.get(), R.string.error, Toast.LENGTH_SHORT).show();
                                    }
                                    // Clearing selection makes scaleBitmap and saveFile return
                                    // false until a new choice arrives through onSave.
                                    selection = null;
                                }
                            }, 200);
        }

        @Nullable
        private Boolean saveFile(@NonNull Bitmap... params) {
            // savePath is rewritten here in the background, and onPostExecute reads the updated
            // path. For example, …/IMG_x.png with ".jpg" selected becomes …/IMG_x.jpg. Any format
            // other than ".png" or ".jpg" returns false.
            if (TextUtils.isEmpty(savePath)) {
                return false;
            }
            if (selection == null) {
                return false;
            }
            try {
                String format = selection.format;
                if (".png".equals(format)) {
                    savePath = savePath.replace(".jpg", ".png");
                    return savePng(params[0], savePath);
                } else if (".jpg".equals(format)) {
                    savePath = savePath.replace(".png", ".jpg");
                    return saveJpeg(params[0], savePath);
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
    }
}
