package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/** The frame tool's panel: the picture with the chosen frame (frameIndex, 0 for none). */
public class FrameView extends View {
    public int frameIndex;

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The panel as drawn. */
    public Bitmap getFrameCanvasBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
