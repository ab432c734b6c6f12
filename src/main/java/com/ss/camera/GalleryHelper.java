package com.ss.camera;

/** Gallery state of the camera screen (MainActivity.galleryHelper); it holds nothing yet. */
public class GalleryHelper {
}
