package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.utils.BitmapUtils;

/** The border tool's panel: the picture on a border of the chosen colour (a tenth of its shorter side). */
public class BorderView extends View {
    private Bitmap picture;
    private Bitmap bordered;

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
        bordered = null;
        invalidate();
    }

    public void setBorderColor(int color) {
        int border = Math.max(1, Math.min(picture.getWidth(), picture.getHeight()) / 10);
        bordered = Bitmap.createBitmap(picture.getWidth() + 2 * border, picture.getHeight() + 2 * border, Bitmap.Config.ARGB_8888);
        bordered.eraseColor(color);
        new Canvas(bordered).drawBitmap(picture, border, border, null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap shown = bordered != null ? bordered : picture;
        if (shown != null) {
            canvas.drawBitmap(shown, null, BitmapUtils.fitRect(shown, getWidth(), getHeight()), null);
        }
    }

    /** The picture on its border, or null when no border is chosen. */
    public Bitmap getSaveBitmap() {
        return bordered;
    }

    public void reset() {
        bordered = null;
        invalidate();
    }
}
