package com.alex.faceswap;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.base.common.utils.AppConfig;

import java.io.File;

/** Where the face-swap camera keeps copies of its shots, and the newest picture or video for the gallery button. */
public class MediaFileManager {
    /** True while the media scanner reads a folder just made. */
    boolean scanningDirectory;
    Context context;

    public MediaFileManager(Context context) {
        this.context = context;
    }

    /** The folder the app saves photos in: DCIM/Camera, or DCIM/BeditorCam when the camera saves elsewhere. */
    public static File getMediaStorageDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
                + (AppConfig.isCameraFolderEnabled() ? "Camera" : "BeditorCam"));
    }

    /** The newest video (or picture) in the media store, or null when there is none. */
    MediaItem findLatest(boolean video) {
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id", "datetaken"}, null, null, "datetaken DESC");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            MediaItem item = new MediaItem();
            item.id = cursor.getLong(0);
            item.date = cursor.getLong(1);
            item.isVideo = video;
            return item;
        } finally {
            cursor.close();
        }
    }

    public static class MediaItem {
        long date;
        boolean isVideo;
        long id;
        /** Degrees the picture is turned by; 0 as the media store here keeps none. */
        int orientation;
    }

    /** Ends the manager's folder scan when the media scanner is done. */
    static final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        final MediaFileManager manager;

        ScanCompletedListener(MediaFileManager manager) {
            this.manager = manager;
        }

        @Override
        public final void onScanCompleted(String path, Uri uri) {
            manager.scanningDirectory = false;
        }
    }
}
