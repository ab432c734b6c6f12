package com.base.common.utils;

import android.app.Application;

/**
 * The app's static configuration, set by the application at start and read by its screens.
 */
public class AppConfig {
    public static Application application;
    public static String packageName;
    /** Set when the camera screen is started the normal way (not for a capture intent). */
    public static boolean normalLaunch;
    /** Set when the face-swap picker hands on an image and opens the result. */
    public static boolean imageSelected, resultOpened;
}
