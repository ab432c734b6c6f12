/*
 * Queries the media store's external images, newest first, on a new thread, groups them by parent
 * folder and passes the list to the callback. The callback runs on that worker thread, so callers
 * must switch to the UI thread before touching views.
 */
package com.lanbetec.editimagesingleselector.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import beautycam.image.photo.editor.R;

import com.image.singleselector.entry.Image;
import com.lanbetec.editimagesingleselector.entry.ImageEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the images of the media store on a worker thread and hands them on grouped by folder.
 */
public class FolderLoader {

    public interface Callback {
        void onFoldersLoaded(ArrayList<ImageEntry> folders);
    }

    /**
     * The first entry holds every image, then comes one entry per folder, each newest first. With
     * no images the list is empty.
     */
    public static void loadFolders(final Context context, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker holds the application context rather than the screen's context.
                callback.onFoldersLoaded(query(context.getApplicationContext()));
            }
        }).start();
    }

    private static ArrayList<ImageEntry> query(Context context) {
        ArrayList<ImageEntry> folders = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            // A null cursor gives the same empty list as a store with no images.
            return folders;
        }
        ImageEntry all = new ImageEntry(context.getString(R.string.picker_all_images));
        // Insertion order is kept, so folders appear in the order of their newest image.
        Map<String, ImageEntry> byFolder = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            // Column indices follow the projection: 0 is DATA, 1 is DISPLAY_NAME, 2 is DATE_ADDED.
            Image image = new Image(cursor.getString(0), cursor.getLong(2), cursor.getString(1), 0);
            File folder = new File(image.path).getParentFile();
            // Keyed by the folder's full path, so two folders with the same name stay separate
            // even though they show the same name.
            ImageEntry entry = byFolder.get(folder.getPath());
            if (entry == null) {
                entry = new ImageEntry(folder.getName());
                byFolder.put(folder.getPath(), entry);
            }
            entry.images.add(image);
            all.images.add(image);
        }
        cursor.close();
        // With no images, neither the all-images entry nor any folder is returned, so every entry
        // handed on holds at least one image.
        if (!all.images.isEmpty()) {
            folders.add(all);
            folders.addAll(byFolder.values());
        }
        return folders;
    }
}
