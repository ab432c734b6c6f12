package com.base.common.helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/** A linear list whose smooth scrolls run at a slower, fixed speed. */
public class SpeedLinearLayoutManager extends LinearLayoutManager {
    /** Milliseconds a smooth scroll takes per inch. */
    private static final float MILLISECONDS_PER_INCH = 100f;

    /** orientation is LinearLayoutManager.HORIZONTAL (0) or VERTICAL (1). */
    public SpeedLinearLayoutManager(Context context, byte orientation) {
        super(context, orientation, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
