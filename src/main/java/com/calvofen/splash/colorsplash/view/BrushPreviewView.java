/*
 * Draws the brush preview as a white circle in the middle of the view. The circle's diameter is
 * the brush size, its alpha is the opacity, and its rim is blurred by the edge radius. The setters
 * only store values, so the preview changes at the view's next draw.
 */
package com.calvofen.splash.colorsplash.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the brush as it will paint: its size, the softness of its edge and its opacity.
 */
public class BrushPreviewView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int edge = 5;
    /**
     * Alpha out of 255, so 102 is 40% opacity.
     */
    private int opacity = 102;
    private int size = 50;

    public BrushPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A software layer is set because blur mask filters may not apply under
        // hardware-accelerated drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setEdge(int edge) {
        this.edge = edge;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setAlpha(opacity);
        // An edge of zero or less gives a hard rim with no filter; otherwise a new blur of that
        // radius is made on each draw.
        paint.setMaskFilter(edge > 0 ? new BlurMaskFilter(edge, BlurMaskFilter.Blur.NORMAL) : null);
        // The radius is half the size, so a size of 50 draws a circle 50 px across.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
    }
}
