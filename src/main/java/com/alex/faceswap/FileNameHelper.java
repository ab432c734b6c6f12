package com.alex.faceswap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names the camera's copies of its shots. */
public class FileNameHelper {
    public static String getFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }
}
