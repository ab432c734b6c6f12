/*
 * A text view that is made focusable in both constructors and always reports itself as focused, so
 * any code that asks isFocused gets true whatever the real focus state is.
 */
package com.calvofen.splash.colorsplash.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyTextView extends AppCompatTextView {


    public MyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * Always returns true, while onFocusChanged above just passes real focus changes on to the
     * superclass unchanged.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

}
