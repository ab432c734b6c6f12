package com.ss.camera;

/** Camera settings holder of the camera screen (the type of MainActivity.settings and cameraSettings); it holds nothing yet. */
public class CameraSettings {
}
