/*
 * Shades the picture with a radial gradient, from clear at the centre to translucent black at the
 * corners. The result is built into a new bitmap on every draw and fitted to the view.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.utils.BitmapUtils;

/** The vignette tool's panel: the picture darkened towards its corners by the strength (0 to 100). */
public class VignetteImageView extends View {
    private Bitmap picture;
    private int strength = 50;

    public VignetteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
        invalidate();
    }

    public void setStrength(int strength) {
        this.strength = strength;
        invalidate();
    }

    public int getStrength() {
        return strength;
    }

    /** The picture with the vignette, at the picture's size. */
    public Bitmap getVignetteBitmap() {
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        int w = result.getWidth(), h = result.getHeight();
        Paint shade = new Paint();
        // The radius is half the diagonal, so the darkest colour lands exactly on the corners; the
        // inner half of the radius stays untouched.
        shade.setShader(new RadialGradient(w / 2f, h / 2f, (float) Math.hypot(w, h) / 2,
                new int[]{0x00000000, 0x00000000, Math.round(strength * 2.55f) << 24}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        new Canvas(result).drawRect(0, 0, w, h, shade);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture != null) {
            // Rebuilt for each draw, so a strength change shows on the next invalidate.
            Bitmap shown = getVignetteBitmap();
            canvas.drawBitmap(shown, null, BitmapUtils.fitRect(shown, getWidth(), getHeight()), null);
        }
    }
}
