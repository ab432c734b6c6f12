/*
 * A two-column vertical GridLayoutManager whose smoothScrollToPosition runs a LinearSmoothScroller
 * at a fixed time per pixel, worked out from the screen density.
 */
package com.base.common.helper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/** A two-column vertical grid whose smooth scrolls run at a slower, fixed speed. */
public class SpeedGridLayoutManager extends GridLayoutManager {
    /** Milliseconds a smooth scroll takes per inch. */
    private static final float MILLISECONDS_PER_INCH = 100f;

    public SpeedGridLayoutManager(Context context) {
        super(context, 2);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 100 ms per inch divided by densityDpi gives ms per pixel. At 480 dpi that is
                // about 0.21 ms per pixel, so a 1000-pixel scroll takes about 208 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
