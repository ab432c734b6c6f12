package com.ss.camera;

/** The names of the camera screen's per-camera preference keys. */
public class CameraPrefs {

    /** The flash value ("flash_off", "flash_auto", "flash_on") saved for one camera. */
    public static String getFlashPreferenceKey(int cameraId) {
        return "flash_value_" + cameraId;
    }

    /** The picture size, stored as "width height" (for example "1920 1080"), for one camera. */
    public static String getResolutionPreferenceKey(int cameraId) {
        return getResolutionPreferenceKey(String.valueOf(cameraId));
    }

    /** The picture size key for a camera given by its id as text. */
    public static String getResolutionPreferenceKey(String cameraId) {
        return "camera_resolution_" + cameraId;
    }

    /** The video quality chosen for one camera. */
    public static String getVideoQualityPreferenceKey(int cameraId) {
        return "video_quality_" + cameraId;
    }
}
