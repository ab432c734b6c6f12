package com.ss.camera;

/** Gallery state of the camera screen (MainActivity.exposureState); it holds nothing yet. */
public class GalleryHelper {
}
