/*
 * Records finger strokes as paired Path and Paint entries and replays them in order on one
 * offscreen layer. Each ACTION_DOWN starts a stroke whose Paint fixes the current colour, width
 * and eraser mode. Later events extend that stroke. An eraser stroke uses CLEAR, so it wipes the
 * strokes drawn before it in the list. undo and reset trim both lists together, and
 * setIsNeedToShowOriginal hides the strokes without discarding them.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The doodle tool's canvas over the picture: a finger draws a line in the chosen colour and width,
 * or, as an eraser, wipes the lines under it. undo() takes back the last stroke.
 */
public class DoodleView extends View {
    /**
     * Index i of paths pairs with index i of paints, and every add and remove touches both lists
     * so the pairing holds.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private int color = Color.RED;
    private float strokeWidth = 12;
    private boolean eraser;
    private boolean showOriginal;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setColor(int color) {
        this.color = color;
        // Picking a colour leaves eraser mode, so the next stroke draws again.
        eraser = false;
    }

    public void setStrokeWidth(float width) {
        // Only strokes started after this call use the new width; earlier Paints keep theirs.
        strokeWidth = width;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public void undo() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            invalidate();
        }
    }

    public void reset() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    public void setIsNeedToShowOriginal(boolean show) {
        showOriginal = show;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Strokes stay in the lists while hidden, so turning this off brings all of them back.
        if (showOriginal) {
            return;
        }
        // the eraser clears only the lines: they are drawn on a layer of their own
        int layer = canvas.saveLayer(null, null);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(color);
            if (eraser) {
                // CLEAR zeroes the layer's pixels under the stroke, so the colour set above has no
                // visible effect for an eraser.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            Path path = new Path();
            path.moveTo(event.getX(), event.getY());
            paths.add(path);
            paints.add(paint);
        } else {
            // Every event other than ACTION_DOWN, ACTION_UP included, extends the newest stroke to
            // the touch point.
            paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }
}
