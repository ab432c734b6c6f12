/*
 * Shows a progress dialog while OkGo downloads one resource to destFileDir/destFileName, and
 * reports the result through a DownloadCallback. The tag string does three jobs: it picks the
 * dialog's preview image, it is the OkGo tag that each cancelTag targets, and it is the key in the
 * default SharedPreferences where the result is recorded. Success stores a file path under that
 * key, while a failure or the close button stores null, and the dismiss listener turns a null
 * entry into onFailed. downloadAndUnzip extracts the archive into destFileDir and deletes it,
 * while downloadWithPreview keeps the downloaded file as it is.
 */
package com.brinelin.imageeditlibrary.editimage.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvofen.splash.colorsplash.view.MyTextView;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.base.common.toast.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

/**
 * Holds no fields: the dialog, the network callback and the two listeners share state only through
 * the final locals each anonymous class captures and through the SharedPreferences entry named by
 * tag.
 */
public final class DownloadDialogHelper {
  /**
   * Returns right after starting the request, and results arrive later. tag and callback must be
   * non-null, since tag.equals and callback.onStart run without checks, while later uses of
   * callback are guarded. context is used for the preferences and the toast, and activity for the
   * dialog and its resources.
   */
  public static void downloadAndUnzip(final Context context, final String url, final String destFileDir,
      final String destFileName, final String tag, DownloadCallback callback,
      Activity activity) {

    // Without an activity no dialog can be built, so a toast is shown, any exception from it is
    // swallowed, and the method returns before onStart: the caller receives no callback and no
    // request is made.
    if (activity == null) {
      try {
        ToastUtils.makeText(context, R.string.error, Toast.LENGTH_SHORT)
            .show();
      } catch (Exception ignored) {
      }
      return;
    }
    // Inflated with a null parent because setContentView gives the view its window. The layout
    // must contain the logo, close, content and download_number_bar ids looked up below.
    View dialogView = View.inflate(activity, R.layout.dialog_base_download, null);
    final ImageView logo = dialogView.findViewById(R.id.logo);
    ImageView close = dialogView.findViewById(R.id.close);
    final MyTextView content = dialogView.findViewById(R.id.content);
    final NumberProgressBar downloadNumberBar = dialogView.findViewById(R.id.download_number_bar);
    // Picks the preview by exact tag match, and a tag matching none of these branches leaves the
    // logo as the layout defines it. shape_frame is the one branch that sets a black backing, and
    // the others clear the background to transparent.
    if (tag.equals("filter_art")) {
      logo.setImageResource(R.drawable.filter_tab_art);
      logo.setBackgroundColor(Color.TRANSPARENT);
    } else if (tag.equals("filter_halo")) {
      logo.setImageResource(R.drawable.filter_tab_halo);
      logo.setBackgroundColor(Color.TRANSPARENT);
    } else if (tag.equals("bg_type_one_new")) {
      logo.setImageResource(R.drawable.bg_thumb_a);
      logo.setBackgroundColor(Color.TRANSPARENT);
    } else if (tag.equals("bg_type_four_new")) {
      logo.setImageResource(R.drawable.bg_thumb_d);
      logo.setBackgroundColor(Color.TRANSPARENT);
    } else if (tag.equals("bg_type_three_new")) {
      logo.setImageResource(R.drawable.bg_thumb_c);
      logo.setBackgroundColor(Color.TRANSPARENT);
    } else if (tag.equals("shape_frame")) {
      logo.setImageResource(R.drawable.shape_frame_01_thumb);
      logo.setBackgroundColor(Color.BLACK);
    } else if (tag.equals("shape_texture")) {
      logo.setImageResource(R.drawable.shape_texture_06_thumb);
      logo.setBackgroundColor(Color.TRANSPARENT);
    }

    // The dialog is built on the activity, not on context, because a dialog window needs an
    // activity's window token. Its window background is made transparent so only the inflated
    // layout is drawn.
    final Dialog dialog = new Dialog(activity);
    dialog.setContentView(dialogView);
    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    // Hide the system title divider, if present
    int dividerId = activity.getResources().getIdentifier("android:id/titleDivider", null, null);
    // getIdentifier resolves the id by name at run time. When no view matches, the null check
    // leaves the dialog as it is.
    View divider = dialog.findViewById(dividerId);
    if (divider != null) {
      divider.setBackgroundColor(Color.TRANSPARENT);
    }

    // Called before the request starts and before the dialog is shown, so the caller hears of the
    // attempt even when showing the dialog later fails.
    callback.onStart();

    // FileCallback writes the response body to destFileDir/destFileName and passes that File to
    // onSuccess. The same tag is later handed to cancelTag, so other requests started with this
    // tag are cancelled along with this one.
    OkGo.<File>get(url).tag(tag).execute(
        new FileCallback(destFileDir, destFileName) {
          @Override public final void onSuccess(Response<File> response) {
            // Only a successful response is handled. Otherwise the preference entry is left as it
            // was and no callback runs until the user presses close, whose null entry makes the
            // dismiss listener report onFailed.
            if (response.isSuccessful()) {
              try {
                File file = response.body();
                // Unpack the downloaded archive into the destination directory, then remove it
                com.blankj.utilcode.util.ZipUtils.unzipFile(file.getAbsolutePath(), destFileDir);
                // The stored value is the archive's path, and that file is deleted just after, so
                // the entry works as a non-null completion marker. apply() updates the in-memory
                // preferences at once, so the listener's read during dismiss() below already sees
                // it.
                PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(tag, file.getAbsolutePath())
                    .apply();
                if (file != null && file.exists()) file.delete();
                // Reported before the dismiss, so when the listener runs the entry is non-null and
                // no onFailed follows.
                if (callback != null) callback.onSuccess();
              } catch (Exception ignored) {
                // An extraction error leaves no usable result. Null is stored and the failure is
                // told here, so the dismiss listener is taken off and does not tell it again.
                PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(tag, null)
                    .apply();
                if (callback != null) callback.onFailed();
                // Taken off after onFailed so that the dismiss() below fires no listener.
                dialog.setOnDismissListener(null);
              }
              // The dialog is dismissed after both success and failure of the try block. When
              // response.isSuccessful() is false nothing runs here and the dialog stays open.
              try {
                // Wrapped because the activity may have finished while the request ran, and an
                // exception from dismissing then does not escape into the network callback.
                dialog.dismiss();
              } catch (Exception ignored) {
              }
            }
          }

          @Override public final void onError(Response<File> response) {
            // The base class handling runs first. The dialog is then updated and left open.
            super.onError(response);
            // The dialog is not dismissed here, so it keeps this text until the user presses
            // close. That press then reports nothing more, because the listener is removed below.
            content.setText("The server is busy, please try later");
            // Stops any request still registered under this tag before the partial file is
            // removed.
            OkGo.getInstance().cancelTag(tag);
            // An error response may carry no file or only part of one. Whatever exists is deleted,
            // so a later attempt starts without it.
            File file = response.body();
            if (file != null && file.exists()) file.delete();
            // Clears any path stored for this tag by an earlier success, so the entry reflects
            // this failed attempt.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tag, null).apply();
            if (callback != null) callback.onFailed();
            // Told once: closing the dialog afterwards tells it no more.
            dialog.setOnDismissListener(null);
          }

          @Override public final void downloadProgress(Progress progress) {
            super.downloadProgress(progress);
            // Multiplying by 1.0f first makes the division float, because dividing the two long
            // sizes directly would truncate to 0 until the end. For example, 1536000 of 2048000
            // bytes gives 0.75 * 100 = 75. A totalSize of 0 makes the division give NaN or
            // infinity, which Math.round turns into 0 or Integer.MAX_VALUE.
            int fraction =
                Math.round(1.0f * progress.currentSize / progress.totalSize * 1.0f * 100);
            downloadNumberBar.setProgress(fraction);
            // Exact equality of the sizes, so "Downloaded" appears for the report that counts the
            // last byte, and every earlier report shows "Downloading".
            if (progress.currentSize == progress.totalSize) {
              content.setText("Downloaded");
            } else {
              content.setText("Downloading");
            }
          }
        });

    // Because the dialog is made non-cancelable below, this button is the user's way to close it.
    close.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View v) {
        // Cancels first and then clears the entry, so the listener reached through dismiss() finds
        // null even when an earlier success for this tag had stored a path.
        OkGo.getInstance().cancelTag(tag);
        // Null marks the attempt as not completed for the dismiss listener, which runs from
        // dialog.dismiss() below and tells the failure.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString(tag, null)
            .apply();
        // After onError or the extraction catch has already reported onFailed, the listener has
        // been removed, and this dismiss only closes the dialog.
        dialog.dismiss();
      }
    });

    // Runs for every dismissal, including the one after success, unless a failure told earlier
    // took it off. Only a null entry for tag leads to onFailed.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      // Reads the entry written just before each dismiss in this method. A path from onSuccess
      // keeps it silent, and the null from the close button leads to a cancel and onFailed.
      @Override public final void onDismiss(DialogInterface dialog) {
        // No stored path means the download did not finish: cancel it
        String dir = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(tag, null);
        if (dir == null) {
          // On the close-button path this is a second cancel of the same tag, after the one in
          // onClick.
          OkGo.getInstance().cancelTag(tag);
          if (callback != null) callback.onFailed();
        }
      }
    });

    // Shown before its window attributes are changed, and setAttributes writes them back so they
    // apply to the visible window. Any exception, such as the activity finishing before show, is
    // swallowed: the request started above keeps running with no visible dialog, and its callbacks
    // still report through callback.
    try {
      dialog.show();
      WindowManager.LayoutParams dialogWindowAttr = dialog.getWindow().getAttributes();
      // 330 dp converted to pixels for the screen density, for example 990 px at density 3.0.
      dialogWindowAttr.width = Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(330));
      dialogWindowAttr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      dialogWindowAttr.gravity = Gravity.CENTER_VERTICAL;
      // Back presses and taps outside do not dismiss. In this method, dismissal comes from the
      // close button or from onSuccess.
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);
      dialog.getWindow().setAttributes(dialogWindowAttr);
    } catch (Exception ignored) {
    }
  }

  /**
   * Same dialog, callback and preference protocol as downloadAndUnzip, with a larger preview table
   * and no extraction: the downloaded file stays at destFileDir/destFileName, and its path is the
   * value stored under tag. tag and callback must again be non-null.
   */
  public static void downloadWithPreview(final Context context, final String url, final String destFileDir,
      final String destFileName, final String tag, DownloadCallback callback,
      Activity activity) {

    // As in downloadAndUnzip, a null activity ends with a toast, no request and no callback.
    if (activity == null) {
      try {
        ToastUtils.makeText(context, R.string.error, Toast.LENGTH_SHORT)
            .show();
      } catch (Exception ignored) {
      }
      return;
    }

    View dialogView = View.inflate(activity, R.layout.dialog_base_download, null);
    final ImageView logo = dialogView.findViewById(R.id.logo);
    ImageView close = dialogView.findViewById(R.id.close);
    final MyTextView content = dialogView.findViewById(R.id.content);
    final NumberProgressBar downloadNumberBar = dialogView.findViewById(R.id.download_number_bar);
    // Font tags map to preview drawables by file name. These branches and the asset ones below
    // leave the logo's background as the layout sets it.
    if (tag.equals("agentletouch.ttf")) {
      logo.setImageResource(R.drawable.typeface_agentletouch);
    } else if (tag.equals("agnezlovely.ttf")) {
      logo.setImageResource(R.drawable.typeface_agnezlovely);
    } else if (tag.equals("beneathyourbeautiful.ttf")) {
      logo.setImageResource(R.drawable.typeface_beneathyourbeautiful);
    } else if (tag.equals("bpilialena.ttf")) {
      logo.setImageResource(R.drawable.typeface_bpilialena);
    } else if (tag.equals("cool.ttf")) {
      logo.setImageResource(R.drawable.typeface_cool);
    } else if (tag.equals("crusogp.ttf")) {
      logo.setImageResource(R.drawable.typeface_crusogp);
    } else if (tag.equals("cutiepatootiehollow.ttf")) {
      logo.setImageResource(R.drawable.typeface_cutiepatootiehollow);
    } else if (tag.equals("cutiepatootieskinny.ttf")) {
      logo.setImageResource(R.drawable.typeface_cutiepatootieskinny);
    } else if (tag.equals("deltahey.ttf")) {
      logo.setImageResource(R.drawable.typeface_deltahey);
    } else if (tag.equals("eutemia.ttf")) {
      logo.setImageResource(R.drawable.typeface_eutemia);
    } else if (tag.equals("tag7.9.png")) {
      logo.setImageResource(R.drawable.iv_tag_7);
    } else if (tag.equals("tag9.9.png")) {
      logo.setImageResource(R.drawable.iv_tag_9);
    } else if (tag.equals("tag10.9.png")) {
      logo.setImageResource(R.drawable.iv_tag_10);
    } else if (tag.equals("tag11.9.png")) {
      logo.setImageResource(R.drawable.iv_tag_11);
    } else if (tag.equals("tag12.9.png")) {
      logo.setImageResource(R.drawable.iv_tag_12);
    } else if (tag.equals("tag13.9.png")) {
      logo.setImageResource(R.drawable.iv_tag_13);
    } else if (tag.equals("tag14.9.png")) {
      logo.setImageResource(R.drawable.iv_tag_14);
    } else if (tag.equals("tag15.9.png")) {
      logo.setImageResource(R.drawable.iv_tag_15);
    } else if (tag.equals("tag16.9.png")) {
      logo.setImageResource(R.drawable.iv_tag_16);
    } else if (tag.equals("tag19.9.png")) {
      logo.setImageResource(R.drawable.iv_tag_19);
    } else if (tag.equals("tag20.9.png")) {
      logo.setImageResource(R.drawable.iv_tag_20);
    }else if (tag.equals("Blush_gif_07.png")) {
      // The part of the tag before the first underscore names a folder under BeautyDecors in the
      // app's assets, and the rest is the file name, so Blush_gif_07.png loads
      // BeautyDecors/Blush/gif_07.png. asBitmap decodes a still image, disk caching is off,
      // dontAnimate skips the transition, and the placeholder shows until the asynchronous load
      // finishes.
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_07.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Blush_gif_08.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_08.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Blush_gif_09.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_09.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Blush_gif_10.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_10.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Blush_gif_11.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_11.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Blush_gif_12.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_12.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Blush_gif_13.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_13.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Blush_gif_14.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Blush/gif_14.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeBrow_gif_07.png")) {
      // EyeBrow previews cover gif_07 through gif_18 by the same tag-to-asset rule.
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_07.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeBrow_gif_08.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_08.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeBrow_gif_09.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_09.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeBrow_gif_10.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_10.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeBrow_gif_11.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_11.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeBrow_gif_12.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_12.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeBrow_gif_13.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_13.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeBrow_gif_14.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_14.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeBrow_gif_15.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_15.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeBrow_gif_16.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_16.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeBrow_gif_17.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_17.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeBrow_gif_18.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeBrow/gif_18.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeLash_gif_07.png")) {
      // EyeLash previews cover gif_07 through gif_12.
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_07.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeLash_gif_08.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_08.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeLash_gif_09.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_09.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeLash_gif_10.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_10.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeLash_gif_11.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_11.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeLash_gif_12.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeLash/gif_12.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Contacts_gif_07.png")) {
      // Contacts previews cover gif_07 to gif_16 and gif_19 to gif_22. A tag for 17 or 18 matches
      // no branch and keeps the layout's default image.
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_07.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Contacts_gif_08.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_08.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Contacts_gif_09.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_09.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Contacts_gif_10.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_10.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Contacts_gif_11.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_11.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Contacts_gif_12.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_12.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Contacts_gif_13.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_13.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Contacts_gif_14.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_14.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Contacts_gif_15.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_15.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Contacts_gif_16.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_16.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Contacts_gif_19.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_19.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Contacts_gif_20.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_20.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Contacts_gif_21.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_21.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("Contacts_gif_22.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/Contacts/gif_22.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeShadow_gif_07.png")) {
      // EyeShadow previews cover gif_07 through gif_12. This is the last branch, and any other tag
      // keeps the layout's default image.
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_07.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeShadow_gif_08.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_08.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeShadow_gif_09.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_09.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeShadow_gif_10.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_10.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeShadow_gif_11.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_11.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }else if (tag.equals("EyeShadow_gif_12.png")) {
      Glide.with(context)
          .load(Uri.parse("file:///android_asset/BeautyDecors/EyeShadow/gif_12.png"))
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
          .placeholder(R.drawable.sticker_place_holder_icon)
          .into(logo);
    }

    final Dialog dialog = new Dialog(activity);
    dialog.setContentView(dialogView);
    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    // Hide the system title divider, if present
    int dividerId = activity.getResources().getIdentifier("android:id/titleDivider", null, null);
    View divider = dialog.findViewById(dividerId);
    if (divider != null) {
      divider.setBackgroundColor(Color.TRANSPARENT);
    }

    // Same unchecked call: callback must be non-null here, though its later uses check for null.
    callback.onStart();

    OkGo.<File>get(url).tag(tag).execute(
        new FileCallback(destFileDir, destFileName) {
          @Override public final void onSuccess(Response<File> response) {
            if (response.isSuccessful()) {
              try {
                File file = response.body();
                // Stores the path of the downloaded file itself, which is not deleted, so the
                // entry names a usable file. apply() makes the value visible to the listener's
                // read during dismiss() below.
                PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(tag, file.getAbsolutePath())
                    .apply();
                if (callback != null) callback.onSuccess();
              } catch (Exception ignored) {
                // With no extraction step, this is reached mainly when response.body() is null and
                // getAbsolutePath throws. The entry is cleared and the failure is reported here.
                PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(tag, null)
                    .apply();
                if (callback != null) callback.onFailed();
                // Removed so that the dismiss() below does not report onFailed a second time.
                dialog.setOnDismissListener(null);
              }
              try {
                // Wrapped for the same reason as in downloadAndUnzip: the activity may be gone by
                // the time the response arrives.
                dialog.dismiss();
              } catch (Exception ignored) {
              }
            }
          }

          @Override public final void onError(Response<File> response) {
            super.onError(response);
            // Left showing in the open dialog, and the user's later close press reports nothing
            // further.
            content.setText("The server is busy, please try later");
            OkGo.getInstance().cancelTag(tag);
            File file = response.body();
            // Removes whatever part of the target file was written.
            if (file != null && file.exists()) file.delete();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tag, null).apply();
            if (callback != null) callback.onFailed();
            // Told once: closing the dialog afterwards tells it no more.
            dialog.setOnDismissListener(null);
          }

          @Override public final void downloadProgress(Progress progress) {
            super.downloadProgress(progress);
            // Same rounding as in downloadAndUnzip: 512000 of 2048000 bytes gives 25, and a zero
            // totalSize yields NaN or infinity before rounding.
            int fraction =
                Math.round(1.0f * progress.currentSize / progress.totalSize * 1.0f * 100);
            downloadNumberBar.setProgress(fraction);
            if (progress.currentSize == progress.totalSize) {
              content.setText("Downloaded");
            } else {
              content.setText("Downloading");
            }
          }
        });

    close.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View v) {
        // Cancel, clear, then dismiss: this order makes the listener read null.
        OkGo.getInstance().cancelTag(tag);
        // Null marks the attempt as not completed for the dismiss listener triggered by
        // dialog.dismiss() below, which tells the failure.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString(tag, null)
            .apply();
        dialog.dismiss();
      }
    });

    // Only a null entry for tag at dismissal leads to onFailed. A stored path means the download
    // finished. A failure told earlier takes this listener off.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public final void onDismiss(DialogInterface dialog) {
        // No stored path means the download did not finish: cancel it
        String dir = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(tag, null);
        // Among the dismissals made in this method, a non-null entry comes from onSuccess. The
        // close button writes null first, and the failure paths remove this listener.
        if (dir == null) {
          OkGo.getInstance().cancelTag(tag);
          if (callback != null) callback.onFailed();
        }
      }
    });

    try {
      // If show throws, the exception is swallowed, the request keeps running and callback still
      // hears the result.
      dialog.show();
      WindowManager.LayoutParams dialogWindowAttr = dialog.getWindow().getAttributes();
      dialogWindowAttr.width = Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(330));
      dialogWindowAttr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      dialogWindowAttr.gravity = Gravity.CENTER_VERTICAL;
      // Non-cancelable, so in this method the close button and onSuccess are the ways the dialog
      // gets dismissed.
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);
      dialog.getWindow().setAttributes(dialogWindowAttr);
    } catch (Exception ignored) {
    }
  }
}
