package com.ss.camera.CameraController;

import android.hardware.Camera;

/** Tells how many cameras the device has and which way each one faces. */
public class CameraControllerManager {

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * True for a camera that faces the user. A camera the system cannot describe counts as facing
     * away.
     */
    public boolean isFrontFacing(int cameraId) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
