package com.ss.camera.CameraController;

import android.hardware.Camera;

/** One open camera device (android.hardware.Camera), from opening to release. */
public class CameraController {

    /** A picture size the camera offers, in pixels, with width the longer side. */
    public static class CameraInfo {
        public int width;
        public int height;

        public CameraInfo(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public final int cameraId;
    public final Camera camera;

    /** Opens the camera; throws RuntimeException when the device refuses it. */
    public CameraController(int cameraId) {
        this.cameraId = cameraId;
        this.camera = Camera.open(cameraId);
        if (this.camera == null) {
            throw new RuntimeException("no camera with id " + cameraId);
        }
    }

    /** The zoom step now applied, 0 when the camera has no zoom. */
    public int getZoom() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            return parameters.isZoomSupported() ? parameters.getZoom() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The scene mode now applied, "auto" when the camera has none. */
    public String getSceneMode() {
        try {
            String sceneMode = camera.getParameters().getSceneMode();
            return sceneMode != null ? sceneMode : "auto";
        } catch (RuntimeException e) {
            return "auto";
        }
    }

    /** True while a scene mode other than "auto" is applied. */
    public boolean getSceneEnabled() {
        return !"auto".equals(getSceneMode());
    }

    public void release() {
        camera.release();
    }
}
