/*
 * Draws the background tool's preview: setPicture takes the picture, its on-screen rectangle and a
 * colour, setBackgroundColour changes only the colour, and onDraw fills the rectangle and draws
 * the picture inset inside it.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The background tool's panel, over the picture where it shows (rect): the chosen background
 * colour with the picture shrunk to four fifths in its middle.
 */
public class BackgroundView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap picture;
    private final RectF rect = new RectF();
    private int color;

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPicture(Bitmap picture, RectF rect, int color) {
        this.picture = picture;
        // Copied by value, so later changes to the caller's rectangle don't move the panel.
        this.rect.set(rect);
        this.color = color;
        invalidate();
    }

    public void setBackgroundColour(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture == null) {
            return;
        }
        paint.setColor(color);
        canvas.drawRect(rect, paint);
        RectF inner = new RectF(rect);
        // A tenth off each side leaves four fifths: a 500x400 rect gives a 400x320 inner one, and
        // the whole picture is stretched to fill it.
        inner.inset(rect.width() / 10, rect.height() / 10);
        canvas.drawBitmap(picture, null, inner, paint);
    }
}
