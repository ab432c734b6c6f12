package com.base.common.util;

import android.os.Environment;

import com.base.common.utils.AppConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names the files the tools save. */
public final class FileUtils {
    /**
     * A new IMG_yyyyMMdd_HHmmss.jpg under DCIM/Camera, or DCIM/BeditorCam when the camera saves
     * elsewhere; the folder is made if it is missing.
     */
    public static File createOutputFile() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                + File.separator + (AppConfig.isCameraFolderEnabled() ? "Camera" : "BeditorCam"));
        folder.mkdirs();
        return new File(folder, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
    }
}
