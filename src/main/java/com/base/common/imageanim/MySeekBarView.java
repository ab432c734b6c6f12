package com.base.common.imageanim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The paint tool's stroke width slider. */
public class MySeekBarView extends SeekBar {
    public MySeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
