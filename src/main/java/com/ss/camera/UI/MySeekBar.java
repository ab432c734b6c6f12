/*
 * Plain SeekBar subclass built from layout attributes; it changes nothing in how SeekBar behaves.
 */
package com.ss.camera.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The camera screen's exposure slider.
 */
public class MySeekBar extends SeekBar {
    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
