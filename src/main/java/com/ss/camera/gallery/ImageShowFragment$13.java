/*
 * Handles the delete action for the item at the snap helper's position. It opens a confirm dialog
 * whose text depends on whether the path contains ".mp4". On confirm it removes the media-store
 * row and the file, updates the fragment's list and adapter, drops the path from the favourites
 * and broadcasts "reload_image_from_sdcard". The list update keeps snapHelper.position on a valid
 * item, hiding the list behind the loading dialog when the last item goes.
 * MainActivity.updateGalleryIcon runs after each confirm, whether or not the deletion got through.
 */
package com.ss.camera.gallery;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import beautycam.image.photo.editor.R;

import com.base.common.toast.ToastUtils;
import com.base.common.media.MediaFileUtils;
import com.image.singleselector.entry.Image;
import com.image.singleselector.utils.DimenUtils;
import com.image.singleselector.data.FavoriteStore;
import com.ss.camera.MainActivity;

import java.io.File;

public final class ImageShowFragment$13 implements View.OnClickListener   {
    
    final ImageShowFragment fragment;
    
    public ImageShowFragment$13(ImageShowFragment fragment){
        this.fragment = fragment;
        
        
    }
    
    @Override
    public final void onClick(View v)  {
        try {
            // Taps within 500 ms of the last accepted tap on any of the fragment's debounced
            // controls are ignored.
            if (System.currentTimeMillis() - fragment.lastClickTime > 500) {
                int position = fragment.snapHelper.position;
                // An out-of-range position, such as -1 or a stale index after the list shrank,
                // shows the error toast below instead of a dialog.
                if (position >= 0 && position < fragment.imagePaths.size()) {
                    fragment.currentPath = fragment.imagePaths.get(position);
                    
                    // 删除对话框
                    View contentView = View.inflate(fragment.getActivity(), R.layout.dialog_delete_x, null);
                    TextView text = (TextView) contentView.findViewById(R.id.delete_msg);
                    TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
                    TextView delete = (TextView) contentView.findViewById(R.id.delete);
                    // The type test is a plain substring match, so a path like "a.mp4s/x.jpg" is
                    // also treated as a video.
                    if (fragment.currentPath.contains(".mp4")) {
                        text.setText(R.string.delete_video);
                    } else {
                        text.setText(R.string.delete_photo);
                    }
                    // The dialog draws the layout on a transparent window background, so only the
                    // layout's own shape shows.
                    final Dialog dialog = new Dialog(fragment.getActivity());
                    dialog.setContentView(contentView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // getIdentifier returns 0 when the platform has no such id, and findViewById
                    // then finds nothing, hence the null check.
                    int dividerId = fragment.getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The listener reads position and fragment.currentPath as they were when the
                    // dialog opened. currentPath is a shared field that updateFavoriteIcon,
                    // updateBeautyIcon and updateEditIcon also overwrite, so nothing that calls
                    // them may run between opening and confirming.
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            try {
                                if (fragment.currentPath.contains(".mp4")) {
                                    fragment.currentFile = new File(fragment.currentPath);
                                    if (fragment.currentFile.exists()) {
                                        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
                                        // The query has no selection, so every external video row
                                        // is scanned and its DATA compared with the path. The
                                        // first equal row is deleted by its _ID and the loop
                                        // stops.
                                        Cursor c = fragment.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                                        if (c != null) {
                                            while (c.moveToNext()) {
                                                String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                                if (fragment.currentFile.getPath().equals(path)) {
                                                    String videoId = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                                    fragment.getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=" + videoId, null);
                                                    break;
                                                }
                                            }
                                            c.close();
                                        }
                                        new MediaFileUtils.MediaScanner(fragment.getActivity().getApplicationContext(), fragment.currentFile.getPath());
                                        fragment.currentFile.delete();
                                        // With more than one item, the path is removed from the
                                        // list and the adapter is notified. With a single item the
                                        // list is kept as is, and the folder is dropped from
                                        // FavoriteStore instead.
                                        if (fragment.imagePaths != null && fragment.imagePaths.size() > 1) {
                                            // Removing the last item would leave position one past
                                            // the end, so it steps back: with 5 items at index 4,
                                            // the item goes and position becomes 3. The adapter is
                                            // set again and the snap helper reattached. The list
                                            // stays hidden behind the loading dialog until the
                                            // idle-scroll listener from the "Image_loaded" setup
                                            // shows it again.
                                            if (position == fragment.imagePaths.size() - 1) {
                                                fragment.imagePaths.remove(position);
                                                fragment.imageAdapter.paths = fragment.imagePaths;
                                                fragment.imageAdapter.notifyDataSetChanged();
                                                fragment.recyclerView.setAdapter(fragment.imageAdapter);
                                                fragment.snapHelper.position = position - 1;
                                                fragment.snapHelper.attachToRecyclerView(fragment.recyclerView);
                                                fragment.loadingDialog.show();
                                                fragment.recyclerView.setAlpha(0f);
                                            } else {
                                                fragment.imagePaths.remove(position);
                                                fragment.imageAdapter.paths = fragment.imagePaths;
                                                fragment.imageAdapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            FavoriteStore.deleteFolder(fragment.getActivity(), fragment.folderPath);
                                        }
                                        // needsRefresh records that an item was actually removed.
                                        fragment.needsRefresh = true;
                                    } else {
                                        dialog.dismiss();
                                    }
                                } else {
                                    fragment.currentFile = new File(fragment.currentPath);
                                    if (fragment.currentFile.exists()) {
                                        // Images follow the same row lookup as videos, against the
                                        // images table.
                                        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                                        Cursor c = fragment.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                                        if (c != null) {
                                            while (c.moveToNext()) {
                                                String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                                if (fragment.currentFile.getPath().equals(path)) {
                                                    String imageId = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                                    fragment.getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + imageId, null);
                                                    break;
                                                }
                                            }
                                            c.close();
                                        }

                                        new MediaFileUtils.MediaScanner(fragment.getActivity().getApplicationContext(), fragment.currentFile.getPath());
                                        fragment.currentFile.delete();

                                        // Images also lose the preference entry keyed by their
                                        // path, which is the same key the details dialog reads as
                                        // the address.
                                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
                                        String address = prefs.getString(fragment.currentPath, null);
                                        if (address != null) {
                                            prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
                                            prefs.edit().remove(fragment.currentPath).apply();
                                        }

                                        // Same position rules as for videos: step back after
                                        // removing the last item, keep the index after removing an
                                        // inner one.
                                        if (fragment.imagePaths != null && fragment.imagePaths.size() > 1) {
                                            if (position == fragment.imagePaths.size() - 1) {
                                                fragment.imagePaths.remove(position);
                                                fragment.imageAdapter.paths = fragment.imagePaths;
                                                fragment.imageAdapter.notifyDataSetChanged();
                                                fragment.recyclerView.setAdapter(fragment.imageAdapter);
                                                fragment.snapHelper.position = position - 1;
                                                fragment.snapHelper.attachToRecyclerView(fragment.recyclerView);
                                                fragment.loadingDialog.show();
                                                fragment.recyclerView.setAlpha(0f);
                                            } else {
                                                fragment.imagePaths.remove(position);
                                                fragment.imageAdapter.paths = fragment.imagePaths;
                                                fragment.imageAdapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            FavoriteStore.deleteFolder(fragment.getActivity(), fragment.folderPath);
                                        }
                                        fragment.needsRefresh = true;
                                    } else {
                                        dialog.dismiss();
                                    }
                                }

                                // Only the first favourite with an equal path is removed, and the
                                // break stops the loop from indexing past the shortened list.
                                if (FavoriteStore.favorites.size() > 0) {
                                    for (int i = 0, size = FavoriteStore.favorites.size(); i < size; i++) {
                                        Image image = FavoriteStore.favorites.get(i);
                                        if (image.path.equals(fragment.currentPath)) {
                                            FavoriteStore.favorites.remove(i);
                                            break;
                                        }
                                    }
                                }

                                // updateFavoriteIcon reads the possibly moved snap position, so
                                // the icon reflects the item now in view rather than the deleted
                                // one.
                                fragment.updateFavoriteIcon();
                                Intent intent = new Intent("reload_image_from_sdcard");
                                LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
                            } catch (Exception ignored) {
                            }
                            ((MainActivity) fragment.getActivity()).updateGalleryIcon();
                        }
                    });

                    try {
                        dialog.show();
                        // The window attributes are changed after show(). The dialog is 330 dp
                        // wide, as tall as its content and centred vertically; it closes on back
                        // but not on an outside touch.
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = Math.round(DimenUtils.dpToPx(fragment.getActivity(), 330));
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.gravity = Gravity.CENTER_VERTICAL;
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setAttributes(params);
                    } catch (Exception ignored) {
                    }
                } else {
                    ToastUtils.makeText(fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                }
                // The timestamp is also set after the error toast, so a quick second tap on a bad
                // position is filtered too.
                fragment.lastClickTime = System.currentTimeMillis();
            }
        } catch (Exception ignored) {
        }
    }
    
}
