/*
 * A SurfaceView that takes exactly fixedWidth by fixedHeight once both are positive, ignoring its
 * parent's measure specs; until then it measures as a plain SurfaceView.
 */
package com.alex.faceswap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The camera preview; it measures to fixedWidth x fixedHeight once they are set. */
public class ResizeAbleSurfaceView extends SurfaceView {
    public int fixedWidth;
    public int fixedHeight;

    public ResizeAbleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
