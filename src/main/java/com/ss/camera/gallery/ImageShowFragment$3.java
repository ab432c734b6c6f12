/*
 * Toggles whether the item at the snap helper's position is a favourite. It looks up the item's
 * DATE_ADDED, plus DURATION for paths containing ".mp4", in the media store. It then either
 * removes the matching entry from FavoriteStore.favorites or appends a new Image, sets the
 * favourite icon and isFavorite to match, and broadcasts "reload_image_from_sdcard". The list is
 * persisted by the fragment's onPause.
 */
package com.ss.camera.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import beautycam.image.photo.editor.R;

import com.image.singleselector.entry.Image;
import com.image.singleselector.data.FavoriteStore;

import java.io.File;

public final class ImageShowFragment$3 implements View.OnClickListener   {
    
    final ImageShowFragment fragment;
    
    public ImageShowFragment$3(ImageShowFragment fragment){
        this.fragment = fragment;
        
        
    }
    
    @Override
    public final void onClick(View v)  {
        try {
            if (System.currentTimeMillis() - fragment.lastClickTime > 500) {
                // A new Image is built on each tap, but it is stored only when the path is not
                // already a favourite.
                Image image = new Image();
                // Stays 0 when no media-store row has this path.
                long dateAdded = 0;
                int position = fragment.snapHelper.position;
                if (position >= 0 && position < fragment.imagePaths.size()) {
                    fragment.currentPath = fragment.imagePaths.get(position);
                    image.path = fragment.currentPath;
                    if (fragment.currentPath.contains(".mp4")) {
                        // All video rows are scanned without a selection, and the loop does not
                        // break, so the last row with an equal DATA supplies the values. equals is
                        // called on the row's value, so a row with null DATA throws, and the tap
                        // is lost in the outer catch.
                        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED};
                        Cursor cursor = fragment.getContext().getContentResolver()
                                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                        File file = new File(fragment.currentPath);
                        long duration = 0;
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                if (path.equals(file.getPath())) {
                                    // MediaStore keeps DATE_ADDED in seconds since 1970 and
                                    // DURATION in milliseconds; both are stored on the Image
                                    // unchanged.
                                    dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                                    duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                }
                            }
                            cursor.close();
                        }
                        // An existing entry with the same path is removed and the handler returns
                        // at once, so this branch does not restart the 500 ms filter.
                        if (FavoriteStore.favorites.size() > 0) {
                            for (int i = 0, size = FavoriteStore.favorites.size(); i < size; i++) {
                                Image oldImage = FavoriteStore.favorites.get(i);
                                if (oldImage.path.equals(fragment.currentPath)) {
                                    FavoriteStore.favorites.remove(i);
                                    fragment.favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                    fragment.isFavorite = false;
                                    Intent intent = new Intent("reload_image_from_sdcard");
                                    LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
                                    return;
                                }
                            }
                            // Reached only when no entry matched, so this handler does not add a
                            // path twice.
                            image.dateAdded = dateAdded;
                            image.duration = duration;
                            FavoriteStore.favorites.add(image);
                            fragment.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                            fragment.isFavorite = true;
                            Intent intent = new Intent("reload_image_from_sdcard");
                            LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
                        } else {
                            image.dateAdded = dateAdded;
                            image.duration = duration;
                            FavoriteStore.favorites.add(image);
                            fragment.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                            fragment.isFavorite = true;
                            Intent intent = new Intent("reload_image_from_sdcard");
                            LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
                        }
                    } else {
                        // Images read only DATE_ADDED, and their duration keeps the Image default.
                        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
                        Cursor cursor = fragment.getContext().getContentResolver()
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                        File file = new File(fragment.currentPath);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                if (path.equals(file.getPath())) {
                                    dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                                }
                            }
                            cursor.close();
                        }
                        // Same toggle as for videos: remove and return on a match, else append
                        // with the date found above.
                        if (FavoriteStore.favorites.size() > 0) {
                            for (int i = 0, size = FavoriteStore.favorites.size(); i < size; i++) {
                                Image oldImage = FavoriteStore.favorites.get(i);
                                if (oldImage.path.equals(fragment.currentPath)) {
                                    FavoriteStore.favorites.remove(i);
                                    fragment.favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                    fragment.isFavorite = false;
                                    Intent intent = new Intent("reload_image_from_sdcard");
                                    LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
                                    return;
                                }
                            }
                            image.dateAdded = dateAdded;
                            FavoriteStore.favorites.add(image);
                            fragment.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                            fragment.isFavorite = true;
                            Intent intent = new Intent("reload_image_from_sdcard");
                            LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
                        } else {
                            image.dateAdded = dateAdded;
                            FavoriteStore.favorites.add(image);
                            fragment.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                            fragment.isFavorite = true;
                            Intent intent = new Intent("reload_image_from_sdcard");
                            LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
                        }
                    }
                }
                // An out-of-range position changes nothing but still restarts the filter.
                fragment.lastClickTime = System.currentTimeMillis();
            }
        } catch (Exception ignored) {
        }
    }
    
}
