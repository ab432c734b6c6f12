package com.ss.camera.config;

/** Layout switches of the camera screen. */
public class UiConfig {
    /**
     * The compact layout: after a ratio change the camera screen only lays its UI out again and
     * updates the ratio icon, instead of reapplying all its controls. Off.
     */
    public static boolean compactLayout = false;
}
