package com.ss.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.util.Log;

import java.io.File;

/** Where the camera saves its photos (a folder or a storage access framework tree) and how the media scanner hears of them. */
public class StorageHelper {
    private static final String TAG = "StorageHelper";
    /** The folder under DCIM used until the user picks another one. */
    private static final String DEFAULT_SAVE_LOCATION = "Camera";

    private final MainActivity activity;

    public StorageHelper(MainActivity activity) {
        this.activity = activity;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * The save folder from "preference_save_location": a name under DCIM (for example "Camera")
     * or an absolute path starting with "/".
     */
    public String getSaveLocation() {
        return prefs().getString("preference_save_location", DEFAULT_SAVE_LOCATION);
    }

    /** The tree URI the user granted through the storage access framework, or "". */
    public String getSaveLocationSaf() {
        return prefs().getString("preference_save_location_saf", "");
    }

    /** True when photos go to a storage access framework folder (Android 5 and later). */
    public boolean isUsingSaf() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && prefs().getBoolean("preference_using_saf", false);
    }

    /**
     * The folder photos are saved in. A name without a leading "/" lies under the public DCIM
     * folder. With the storage access framework on, it is the granted tree's folder when that has
     * a file path, else null.
     */
    public File getImageFolder() {
        if (isUsingSaf()) {
            String treeUri = getSaveLocationSaf();
            return treeUri.length() == 0 ? null : getFileFromUri(Uri.parse(treeUri), true);
        }
        String location = getSaveLocation();
        if (location.startsWith("/")) {
            return new File(location);
        }
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), location);
    }

    /**
     * Tells the media scanner about a file that was written or deleted, so the gallery (and
     * MainActivity.updateGalleryIcon) sees the change. A new picture or video is also announced to
     * other apps. With setLastScanned the file is the newest one: once scanned, a last image with
     * its path takes the media store URI (which other apps can open) and the gallery button is
     * refreshed. Folders need no scan.
     */
    public void broadcastFile(final File file, final boolean isNewPicture, final boolean isNewVideo, final boolean setLastScanned) {
        if (file == null || file.isDirectory()) {
            return;
        }
        final Context context = activity.getApplicationContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path, final Uri uri) {
                        if (uri != null) {
                            if (isNewPicture) {
                                context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
                            } else if (isNewVideo) {
                                context.sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", uri));
                            }
                        }
                        if (setLastScanned) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyApplicationInterface appInterface = activity.appInterface;
                                    if (appInterface == null) {
                                        return;
                                    }
                                    if (uri != null) {
                                        for (MyApplicationInterface.LastImage image : appInterface.lastImages) {
                                            if (path != null && path.equals(image.name)) {
                                                image.uri = uri;
                                            }
                                        }
                                    }
                                    activity.updateGalleryIcon();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * The file behind a storage access framework document (or, with isFolder, a granted tree) on
     * the device's own storage, for example "primary:DCIM/Camera". Null for other providers.
     */
    public File getFileFromDocumentUri(Uri uri, boolean isFolder) {
        if (uri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        if (!"com.android.externalstorage.documents".equals(uri.getAuthority())) {
            return null;
        }
        String documentId;
        try {
            if (uri.getPathSegments().contains("document")) {
                documentId = DocumentsContract.getDocumentId(uri);
            } else if (isFolder && isTreeUri(uri)) {
                documentId = DocumentsContract.getTreeDocumentId(uri);
            } else {
                return null;
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        String[] split = documentId.split(":", 2);
        if (!"primary".equalsIgnoreCase(split[0])) {
            return null;
        }
        File root = Environment.getExternalStorageDirectory();
        return split.length < 2 || split[1].length() == 0 ? root : new File(root, split[1]);
    }

    /**
     * The file behind any URI the camera keeps: a file URI, a storage access framework document or
     * tree, or a media store entry. Null when it has no file path.
     */
    public File getFileFromUri(Uri uri, boolean isFolder) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath() != null ? new File(uri.getPath()) : null;
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (isTreeUri(uri) || DocumentsContract.isDocumentUri(activity, uri))) {
            return getFileFromDocumentUri(uri, isFolder);
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                return path != null ? new File(path) : null;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "no file for " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static boolean isTreeUri(Uri uri) {
        return uri.getPathSegments().size() >= 2 && "tree".equals(uri.getPathSegments().get(0));
    }
}
