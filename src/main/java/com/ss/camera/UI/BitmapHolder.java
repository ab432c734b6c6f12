package com.ss.camera.UI;

import android.graphics.Bitmap;

import com.ss.camera.MainActivity;

/** The bitmaps the camera screen draws over its preview; the activity recycles them when it is destroyed. */
public class BitmapHolder {
    public Bitmap previewBitmap;
    public Bitmap thumbnailBitmap;
    public Bitmap overlayBitmap;
    public Bitmap maskBitmap;
    public MainActivity owner;

    public BitmapHolder(MainActivity owner) {
        this.owner = owner;
    }
}
