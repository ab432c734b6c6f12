package com.base.common.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.preference.PreferenceManager;

import com.base.common.InstalledApp;

import java.io.IOException;
import java.util.List;

/**
 * The app's static configuration, set by the application at start and read by its screens.
 */
public class AppConfig {
    public static Application application;
    public static String packageName;
    /** Set when the camera screen is started the normal way (not for a capture intent). */
    public static boolean normalLaunch;
    /** True once the tool screen's picture is saved (or nothing is changed yet), so back leaves at once. */
    public static boolean isSaved;
    public static boolean isEditorEntry;
    public static boolean isSingleImage;
    public static boolean isPrimeUser;
    public static boolean returnHomeOnFinish;
    public static boolean imageSelected;
    public static boolean resultOpened;
    /** The apps on the device, from the last scan. */
    public static List<InstalledApp> installedApps;

    /** The clockwise turn (0, 90, 180 or 270) the picture's EXIF orientation asks for. */
    public static int readPictureDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The bitmap turned clockwise by degree; the same bitmap when there is nothing to turn. */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** True when the camera saves into DCIM/Camera (its default), where the tools then save too. */
    public static boolean isCameraFolderEnabled() {
        return "Camera".equals(PreferenceManager.getDefaultSharedPreferences(application)
                .getString("preference_save_location", "Camera"));
    }
}
