/*
 * Wraps the rotating progress wheel. Starting makes it visible before it spins, and stopping halts
 * it before hiding it, so it takes no layout space.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;

import com.progress.loading.rotate.RotateLoading;

/** A download's progress wheel: shown while loading, gone after. */
public class LoadingView extends RotateLoading {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        setVisibility(VISIBLE);
        start();
    }

    public void stopLoading() {
        stop();
        setVisibility(GONE);
    }
}
