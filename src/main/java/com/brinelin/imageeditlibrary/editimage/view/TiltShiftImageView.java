/*
 * Builds the effect as a blurred copy of the picture with a sharp copy over it, the sharp copy's
 * alpha masked by a gradient. The result is cached in shifted and drawn fitted to the view. Every
 * setter rebuilds the cache through update, so setPicture must come before setBlur or
 * setFrameIndex.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.utils.BitmapUtils;

/**
 * The tilt-shift tool's panel: the picture blurred (blur 1 to 20) but for a sharp middle, a
 * level band (frameIndex 0) or a circle (frameIndex 1).
 */
public class TiltShiftImageView extends View {
    /**
     * Assigning the field directly skips the rebuild that setFrameIndex does; any value but 0
     * gives the circle.
     */
    public int frameIndex;
    private Bitmap picture;
    private Bitmap shifted;
    private int blur = 8;

    public TiltShiftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
        update();
    }

    public void setBlur(int blur) {
        // Values below 1 become 1.
        this.blur = Math.max(1, blur);
        update();
    }

    public void setFrameIndex(int index) {
        frameIndex = index;
        update();
    }

    private void update() {
        shifted = getFrameCanvasBitmap();
        invalidate();
    }

    /** The picture with the effect, at the picture's size. */
    public Bitmap getFrameCanvasBitmap() {
        int w = picture.getWidth(), h = picture.getHeight();
        Bitmap sharp = picture.copy(Bitmap.Config.ARGB_8888, true);
        // the sharp copy keeps its middle: its alpha fades out towards the blurred parts
        Paint mask = new Paint();
        // DST_IN keeps the sharp copy's colours but scales its alpha by the gradient's alpha.
        mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        int[] colors = {0x00000000, 0xff000000, 0xff000000, 0x00000000};
        if (frameIndex == 0) {
            // With height 1000, the mask is clear above 200, fades in to 400, stays solid to 600,
            // fades out to 800 and is clear below.
            mask.setShader(new LinearGradient(0, 0, 0, h, colors, new float[]{0.2f, 0.4f, 0.6f, 0.8f}, Shader.TileMode.CLAMP));
        } else {
            // Solid out to half the radius, where the radius is half the shorter side; clear at
            // the radius and beyond.
            mask.setShader(new RadialGradient(w / 2f, h / 2f, Math.min(w, h) / 2f, new int[]{0xff000000, 0xff000000, 0x00000000},
                    new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        }
        new Canvas(sharp).drawRect(0, 0, w, h, mask);
        // The blur level passed is one above blur, and the mutable copy lets the sharp layer be
        // drawn onto it.
        Bitmap result = BitmapUtils.blur(picture, blur + 1).copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(sharp, 0, 0, null);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shifted != null) {
            canvas.drawBitmap(shifted, null, BitmapUtils.fitRect(shifted, getWidth(), getHeight()), null);
        }
    }
}
