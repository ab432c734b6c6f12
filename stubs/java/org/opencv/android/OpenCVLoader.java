// Stand-in for OpenCV's Android helper org.opencv.android.OpenCVLoader (only in OpenCV's Android SDK, which no
// registry serves): loads the native library of openpnp's desktop OpenCV (x86-64 and Arm) instead.
package org.opencv.android;

public class OpenCVLoader {
    private static boolean loaded;

    /** Loads OpenCV's native library once; false when it cannot be loaded. */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                return false;
            }
        }
        return true;
    }
}
