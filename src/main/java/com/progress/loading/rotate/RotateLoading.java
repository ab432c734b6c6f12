/*
 * A view that measures itself as a 48 dp square unless its parent dictates otherwise. Only between
 * start() and stop() does it draw a white 4 dp arc of 270 degrees inside its bounds, and each of
 * those calls requests a redraw.
 */
package com.progress.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** An arc that shows work in progress between start() and stop(). */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private boolean started;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public int getSuggestedSize() {
        return Math.round(48 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 48 dp unless the spec is exact or allows less.
        setMeasuredDimension(resolveSize(getSuggestedSize(), widthMeasureSpec), resolveSize(getSuggestedSize(), heightMeasureSpec));
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        float inset = paint.getStrokeWidth();
        // The stroke is centred on the arc's path, so insetting by its width keeps it inside the
        // view.
        arc.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The arc starts at the 3 o'clock position and sweeps clockwise three quarters of the
        // circle, leaving a quarter gap.
        canvas.drawArc(arc, 0, 270, false, paint);
    }
}
