package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The tilt-shift tool's panel; its guide is drawn at paintAlpha (0 hides it). */
public class TiltShiftImageView extends ImageView {
    private Bitmap originBitmap;
    private float paintAlpha;

    public TiltShiftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getPaintAlpha() {
        return paintAlpha;
    }

    public void setPaintAlpha(float alpha) {
        paintAlpha = alpha;
        invalidate();
    }

    public Bitmap getOriginBitmap() {
        return originBitmap;
    }
}
