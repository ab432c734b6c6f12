/*
 * Draws the bitmap turned by an absolute angle, scaled to fit the view and centred in it.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The rotate tool's panel: the picture turned by the chosen angle, fitted inside the view. */
public class RotateImageView extends View {
    private Bitmap bitmap;
    private float angle;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new bitmap starts unturned.
        angle = 0;
        invalidate();
    }

    public void rotate(float angle) {
        // The angle replaces the previous one; it is not added to it.
        this.angle = angle;
        invalidate();
    }

    public float getAngle() {
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        RectF turned = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // mapRect gives the bounding box of the turned bitmap: 200x100 at 90 degrees about
        // (100,50) gives (50,-50,150,150). Fitting that box into a 400x400 view scales it by 2 and
        // shifts it right by 100, so the whole turned picture shows.
        matrix.mapRect(turned);
        Matrix fit = new Matrix();
        fit.setRectToRect(turned, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(fit);
        canvas.drawBitmap(bitmap, matrix, null);
    }
}
