package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A panel of the editor's second set of tools (placed over the picture in the work space). */
public class BackgroundView extends View {
    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
