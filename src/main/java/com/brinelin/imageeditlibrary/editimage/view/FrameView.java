/*
 * Draws the picture scaled into a rectangle, with the frame drawable stretched over the same
 * rectangle at the set alpha. The rectangle is fitted to the view for display, or is the picture's
 * own size for export. Both uses go through drawFrame, so the shown and exported results match.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.utils.BitmapUtils;

/** The frame tool's panel: the picture with the chosen frame laid over it at the chosen alpha. */
public class FrameView extends View {
    private Bitmap picture;
    private Drawable frame;
    private int frameAlpha = 255;

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
        // A new picture drops the previous frame, so it shows bare until setFrame is called.
        frame = null;
        invalidate();
    }

    public void setFrame(int drawable) {
        // mutate keeps the setAlpha below from changing other drawables loaded from the same
        // resource.
        frame = getResources().getDrawable(drawable).mutate();
        invalidate();
    }

    /** 0 (clear) to 255 (solid). */
    public void setFrameAlpha(int alpha) {
        frameAlpha = alpha;
        invalidate();
    }

    private void drawFrame(Canvas canvas, Bitmap picture, android.graphics.RectF rect) {
        canvas.drawBitmap(picture, null, rect, null);
        if (frame != null) {
            // Drawable bounds are whole pixels, so the float rectangle is rounded.
            frame.setBounds(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
            frame.setAlpha(frameAlpha);
            frame.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture != null) {
            drawFrame(canvas, picture, BitmapUtils.fitRect(picture, getWidth(), getHeight()));
        }
    }

    /** The picture with the frame, at the picture's size. */
    public Bitmap getCompoundBitmap() {
        // Requires setPicture first; the result is a new ARGB_8888 bitmap the size of the picture.
        Bitmap result = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        drawFrame(new Canvas(result), picture, new android.graphics.RectF(0, 0, picture.getWidth(), picture.getHeight()));
        return result;
    }
}
