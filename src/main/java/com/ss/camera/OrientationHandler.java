package com.ss.camera;

/** Orientation helper of the camera screen, made once by MainActivity.getOrientationHandler(); holds the screen only. */
public class OrientationHandler {
    final MainActivity activity;

    public OrientationHandler(MainActivity activity) {
        this.activity = activity;
    }
}
