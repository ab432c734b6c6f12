package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/** The doodle tool's canvas over the picture. */
public class DoodleView extends View {
    private Bitmap saveBitmap;
    private boolean showOriginal;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsNeedToShowOriginal(boolean show) {
        showOriginal = show;
        invalidate();
    }

    /** The picture with the doodle, or null when nothing was drawn. */
    public Bitmap getSaveBitmap() {
        return saveBitmap;
    }

    public void reset() {
        saveBitmap = null;
        invalidate();
    }
}
