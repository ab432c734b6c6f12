package com.image.singleselector.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The photo pager's list. While a photo is zoomed by a double tap (doubleTabEnabled) it leaves the swipes to the photo. */
public class SpeedRecyclerView extends RecyclerView {
    public boolean doubleTabEnabled;

    public SpeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return !doubleTabEnabled && super.onInterceptTouchEvent(e);
    }
}
