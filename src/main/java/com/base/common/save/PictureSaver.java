/*
 * Keeps three preferences per key: whether the dialog must be shown, plus the quality name and
 * format used to preset it. save builds the dialog before deciding whether to show it. The silent
 * path needs the dialog's radio buttons already set, because clicking confirm reads the choice
 * from them.
 */
package com.base.common.save;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.media.MediaFileUtils;
import com.base.common.toast.ToastUtils;
import com.base.common.util.FileUtils;
import com.base.common.utils.SaveSizeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import beautycam.image.photo.editor.R;

/**
 * A tool's save, as the cut-out saves: the save dialog (or the choice stored under the tool's key
 * once the user asked not to see it again), the picture written at the chosen size and format to
 * the output path or a new file, scanned, and the share screen opened on it.
 */
public final class PictureSaver {
    private PictureSaver() {
    }

    public static void save(final Activity activity, final Bitmap picture, String outputPath, final String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A null or empty outputPath falls back to a new timestamped file from FileUtils.
        final String path = TextUtils.isEmpty(outputPath) ? FileUtils.createOutputFile().getAbsolutePath() : outputPath;
        SaveDialog dialog = new SaveDialog(activity, prefs.getString(key + "_save_quality_without_show_save_dialog", "Original"),
                prefs.getString(key + "_save_format_without_show_save_dialog", ".jpg"), path,
                SaveSizeUtils.getSaveSizes(activity.getResources(), picture.getWidth(), picture.getHeight()), new SaveCallback() {
            @Override
            public void onSave(SaveOption option, boolean showAgain) {
                if (!showAgain) {
                    // Stored so later saves under this key skip the dialog and reuse this quality
                    // name and format.
                    prefs.edit().putBoolean(key + "_save_dialog_need_show", false)
                            .putString(key + "_save_quality_without_show_save_dialog", SaveSizeUtils.getQualityName(option))
                            .putString(key + "_save_format_without_show_save_dialog", option.format).apply();
                }
                boolean png = ".png".equals(option.format);
                // The extension follows the format: with png chosen, a/IMG_1.jpg becomes
                // a/IMG_1.png.
                String file = png ? path.replace(".jpg", ".png") : path.replace(".png", ".jpg");
                Bitmap sized = Bitmap.createScaledBitmap(picture, option.size.width, option.size.height, true);
                // Creates the parent folder in case a given outputPath points into one that does
                // not exist yet.
                new File(file).getParentFile().mkdirs();
                // A failed open or write shows the error toast and returns before the scan and
                // share steps.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    sized.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                } catch (IOException e) {
                    onError();
                    return;
                }
                new MediaFileUtils.MediaScanner(activity.getApplicationContext(), file);
                activity.startActivity(new Intent(activity, ShareActivity.class).putExtra("extra_output", file));
                activity.overridePendingTransition(R.anim.activity_in, 0);
            }

            @Override
            public void onError() {
                ToastUtils.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
        if (prefs.getBoolean(key + "_save_dialog_need_show", true)) {
            dialog.showDialog();
        } else {
            // The click runs the same confirm handler without showing the dialog, so the stored
            // size and format are used.
            dialog.confirmButton.performClick();
        }
    }
}
