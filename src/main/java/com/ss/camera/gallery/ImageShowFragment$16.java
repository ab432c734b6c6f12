/*
 * Shows a details dialog for the item at the snap helper's position. For paths containing ".mp4"
 * it reads name, date taken, size, width, height, duration and path from the video media store.
 * For other paths it reads width and height by decoding the file with the fragment's shared
 * decodeOptions, reads the rest from the image media store, and adds a stored address when
 * showAddress is set. The values are kept in fragment fields, formatted into one shared layout and
 * shown in a 330 dp dialog. A failure that reaches the outer catch drops the tap, showing no
 * dialog and not restarting the 500 ms filter.
 */
package com.ss.camera.gallery;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import beautycam.image.photo.editor.R;

import com.base.common.toast.ToastUtils;
import com.image.singleselector.utils.DimenUtils;

import java.io.File;
import java.util.Date;

public final class ImageShowFragment$16 implements View.OnClickListener   {
    
    final ImageShowFragment fragment;
    
    public ImageShowFragment$16(ImageShowFragment fragment){
        this.fragment = fragment;
        
        
    }
    
    @Override
    public final void onClick(View v)  {
        try {
            if (System.currentTimeMillis() - fragment.lastClickTime > 500) {
                int position = fragment.snapHelper.position;
                // An out-of-range position shows the error toast and still restarts the tap
                // filter.
                if (position >= 0 && position < fragment.imagePaths.size()) {
                    fragment.currentPath = fragment.imagePaths.get(position);
                    if (fragment.currentPath.contains(".mp4")) {
                        // 视频详情对话框
                        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
                                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN};
                        // No selection is passed, so every video row is read and its DATA compared
                        // with the path. The loop does not break, so if two rows share the path,
                        // the later one's values win.
                        Cursor cursor = fragment.getContext().getContentResolver()
                                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                        // The path is compared in File.getPath() form, which collapses repeated
                        // separators, so "a//b.mp4" matches a row stored as "a/b.mp4".
                        File file = new File(fragment.currentPath);
                        // A file with no row shows none of the last details' values.
                        fragment.displayName = fragment.dateTaken = fragment.sizeText = fragment.widthText = fragment.heightText = fragment.pathText = null;
                        // With no matching row the duration prints as "00:00".
                        fragment.durationMillis = 0;
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                if (file.getPath().equals(path)) {
                                    fragment.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                    fragment.dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                    fragment.sizeText = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                    fragment.widthText = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                                    fragment.heightText = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                                    // MediaStore keeps DURATION in milliseconds, the unit the
                                    // duration formatting below expects.
                                    fragment.durationMillis = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                    fragment.pathText = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                }
                            }
                            cursor.close();
                        }

                        View contentView = View.inflate(fragment.getContext(), R.layout.dialog_detail_x, null);
                        TextView title = (TextView) contentView.findViewById(R.id.title);
                        TextView address = (TextView) contentView.findViewById(R.id.address);
                        // The layout is shared with the image branch, which sets these two rows
                        // the other way, so each branch sets them explicitly.
                        address.setVisibility(View.GONE);
                        TextView dateAdded = (TextView) contentView.findViewById(R.id.time);
                        TextView width = (TextView) contentView.findViewById(R.id.width);
                        TextView height = (TextView) contentView.findViewById(R.id.height);
                        TextView duration = (TextView) contentView.findViewById(R.id.duration);
                        duration.setVisibility(View.VISIBLE);
                        TextView size = (TextView) contentView.findViewById(R.id.size);
                        TextView imagePath = (TextView) contentView.findViewById(R.id.path);
                        LinearLayout ok = (LinearLayout) contentView.findViewById(R.id.ok);
                        if (fragment.displayName != null) {
                            // Only the last extension is stripped: "trip.final.mp4" becomes
                            // "trip.final". A name with no dot is kept, and a null name prints as
                            // "null".
                            if (fragment.displayName.contains(".")) {
                                fragment.displayName = fragment.displayName.substring(0, fragment.displayName.lastIndexOf("."));
                            }
                        }
                        title.setText(fragment.getResources().getString(R.string.image_title) + ": " + fragment.displayName);
                        try {
                            // DATE_TAKEN is read as a string of epoch milliseconds and formatted
                            // in the device's zone as year-month-day hours:minutes:seconds. A null
                            // or non-numeric value makes Long.valueOf throw NumberFormatException,
                            // and "failure" is shown instead.
                            dateAdded.setText(fragment.getResources().getString(R.string.image_time) + ": " + fragment.dateFormat.format(Long.valueOf(fragment.dateTaken)));
                        } catch (Resources.NotFoundException | NumberFormatException e) {
                            dateAdded.setText(fragment.getResources().getString(R.string.image_time) + ": failure");
                        }
                        width.setText(fragment.getResources().getString(R.string.image_width) + ": " + fragment.widthText);
                        height.setText(fragment.getResources().getString(R.string.image_height) + ": " + fragment.heightText);
                        // The duration is formatted as a time after the epoch in UTC, so 125000 ms
                        // prints "02:05". Only minutes and seconds are shown, so 3725000 ms (1 h 2
                        // min 5 s) also prints "02:05".
                        duration.setText(fragment.getResources().getString(R.string.video_duration) + ": " +
                                fragment.durationFormat.format(new Date(fragment.durationMillis)));
                        if (fragment.sizeText != null) {
                            // SIZE is in bytes and is shown in whole MB above 1024 KB, else in
                            // whole KB, both by integer division. 5500000 bytes is 5371 KB and
                            // prints "5 MB"; 1048576 bytes is exactly 1024 KB and prints "1024
                            // KB"; 800000 bytes prints "781 KB". A non-numeric value throws here
                            // with no local catch, so the whole dialog is dropped.
                            if (Long.valueOf(fragment.sizeText) / 1024 > 1024) {
                                size.setText(fragment.getResources().getString(R.string.image_size) + ": " +
                                        Long.valueOf(fragment.sizeText) / 1024 / 1024 + " MB");
                            } else {
                                size.setText(fragment.getResources().getString(R.string.image_size) + ": " +
                                        Long.valueOf(fragment.sizeText) / 1024 + " KB");
                            }
                        } else {
                            // sizeText is null when no row matched, and "failure" is shown.
                            size.setText(fragment.getResources().getString(R.string.image_size) + ": failure");
                        }
                        imagePath.setText(fragment.getResources().getString(R.string.image_path) + ": " + fragment.pathText);
                        final Dialog detailDialog = new Dialog(fragment.getActivity());
                        detailDialog.setContentView(contentView);
                        detailDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        // As in the delete dialog, the title divider is looked up by name and made
                        // transparent when it exists.
                        int dividerId = fragment.getResources().getIdentifier("android:id/titleDivider", null, null);
                        View divider = detailDialog.findViewById(dividerId);
                        if (divider != null) {
                            divider.setBackgroundColor(Color.TRANSPARENT);
                        }
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                detailDialog.dismiss();
                            }
                        });

                        // The attributes are applied after show(); the dialog closes on back or on
                        // the OK row, but not on an outside touch.
                        try {
                            detailDialog.show();
                            WindowManager.LayoutParams params = detailDialog.getWindow().getAttributes();
                            params.width = Math.round(DimenUtils.dpToPx(fragment.getActivity(), 330));
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            params.gravity = Gravity.CENTER_VERTICAL;
                            detailDialog.setCancelable(true);
                            detailDialog.setCanceledOnTouchOutside(false);
                            detailDialog.getWindow().setAttributes(params);
                        } catch (Exception ignored) {
                        }
                    } else {
                        // The image's width and height come from BitmapFactory through
                        // decodeOptions rather than from the media store. The decoder sets
                        // outWidth and outHeight to -1 when it cannot read the file, so those
                        // values print as "-1".
                        BitmapFactory.decodeFile(fragment.currentPath, fragment.decodeOptions);
                        fragment.widthText = String.valueOf(fragment.decodeOptions.outWidth);
                        fragment.heightText = String.valueOf(fragment.decodeOptions.outHeight);
                        fragment.decodeOptions.inJustDecodeBounds = false;
                        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN};
                        Cursor cursor = fragment.getContext().getContentResolver()
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                        File file = new File(fragment.currentPath);
                        // widthText and heightText are left out of this reset because the decoder
                        // has just filled them.
                        fragment.displayName = fragment.dateTaken = fragment.sizeText = fragment.pathText = null;
                        // As for videos, all rows are scanned, and the last row with the same DATA
                        // wins.
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                if (file.getPath().equals(path)) {
                                    fragment.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                                    fragment.dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                                    fragment.sizeText = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                                    fragment.pathText = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                }
                            }
                            cursor.close();
                        }

                        View contentView = View.inflate(fragment.getContext(), R.layout.dialog_detail_x, null);
                        TextView title = (TextView) contentView.findViewById(R.id.title);
                        TextView dateAdded = (TextView) contentView.findViewById(R.id.time);
                        TextView address = (TextView) contentView.findViewById(R.id.address);
                        TextView width = (TextView) contentView.findViewById(R.id.width);
                        TextView height = (TextView) contentView.findViewById(R.id.height);
                        TextView duration = (TextView) contentView.findViewById(R.id.duration);
                        // A still image has no duration, so that row is hidden.
                        duration.setVisibility(View.GONE);
                        TextView size = (TextView) contentView.findViewById(R.id.size);
                        TextView imagePath = (TextView) contentView.findViewById(R.id.path);
                        LinearLayout ok = (LinearLayout) contentView.findViewById(R.id.ok);
                        if (fragment.displayName != null) {
                            if (fragment.displayName.contains(".")) {
                                fragment.displayName = fragment.displayName.substring(0, fragment.displayName.lastIndexOf("."));
                            }
                        }
                        title.setText(fragment.getResources().getString(R.string.image_title) + ": " + fragment.displayName);
                        try {
                            dateAdded.setText(fragment.getResources().getString(R.string.image_time) + ": " +
                                    fragment.dateFormat.format(Long.valueOf(fragment.dateTaken)));
                        } catch (Resources.NotFoundException | NumberFormatException e) {
                            dateAdded.setText(fragment.getResources().getString(R.string.image_time) + ": failure");
                        }
                        // The address is the string saved in default preferences under the image's
                        // path; with no entry it prints "null".
                        if (fragment.showAddress) {
                            address.setVisibility(View.VISIBLE);
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
                            String addressString = prefs.getString(fragment.currentPath, null);
                            address.setText(fragment.getResources().getString(R.string.image_address) + ": " + addressString);
                        } else {
                            address.setVisibility(View.GONE);
                        }
                        width.setText(fragment.getResources().getString(R.string.image_width) + ": " + fragment.widthText);
                        height.setText(fragment.getResources().getString(R.string.image_height) + ": " + fragment.heightText);
                        // Same byte-to-KB-or-MB rule as for videos, with the same integer
                        // division.
                        if (fragment.sizeText != null) {
                            if (Long.valueOf(fragment.sizeText) / 1024 > 1024) {
                                size.setText(fragment.getResources().getString(R.string.image_size) + ": " +
                                        Long.valueOf(fragment.sizeText) / 1024 / 1024 + " MB");
                            } else {
                                size.setText(fragment.getResources().getString(R.string.image_size) + ": " +
                                        Long.valueOf(fragment.sizeText) / 1024 + " KB");
                            }
                        } else {
                            size.setText(fragment.getResources().getString(R.string.image_size) + ": failure");
                        }
                        imagePath.setText(fragment.getResources().getString(R.string.image_path) + ": " + fragment.pathText);
                        final Dialog detailDialog = new Dialog(fragment.getActivity());
                        detailDialog.setContentView(contentView);
                        detailDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        int dividerId = fragment.getResources().getIdentifier("android:id/titleDivider", null, null);
                        View divider = detailDialog.findViewById(dividerId);
                        if (divider != null) {
                            divider.setBackgroundColor(Color.TRANSPARENT);
                        }
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                detailDialog.dismiss();
                            }
                        });

                        try {
                            detailDialog.show();
                            WindowManager.LayoutParams params = detailDialog.getWindow().getAttributes();
                            params.width = Math.round(DimenUtils.dpToPx(fragment.getActivity(), 330));
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            params.gravity = Gravity.CENTER_VERTICAL;
                            detailDialog.setCancelable(true);
                            detailDialog.setCanceledOnTouchOutside(false);
                            detailDialog.getWindow().setAttributes(params);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    ToastUtils.makeText(fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                }
                // This line is reached only when no exception escaped, so a failed lookup or
                // format does not restart the 500 ms filter.
                fragment.lastClickTime = System.currentTimeMillis();
            }
        } catch (IllegalArgumentException ignored) {
        } catch (Exception ignored) {
        }
    }
    
}
