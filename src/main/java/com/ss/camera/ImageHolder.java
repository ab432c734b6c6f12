package com.ss.camera;

import android.graphics.Bitmap;

import java.io.File;

/** The camera screen's last saved photo and the save folder it went to. */
public class ImageHolder {
    /** The last photo saved, null before the first one. */
    public File image;
    /** A small picture of the last photo, kept for the gallery button until it reloads. */
    public Bitmap cachedBitmap;

    private final StorageHelper storageHelper;

    public ImageHolder(MainActivity activity) {
        this.storageHelper = new StorageHelper(activity);
    }

    /** The save folder setting photos go to, as shown in the folder history. */
    public String getFolderPath() {
        return storageHelper.getSaveLocation();
    }
}
