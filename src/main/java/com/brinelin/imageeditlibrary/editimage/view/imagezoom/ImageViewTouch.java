/*
 * Feeds touches to a scale gesture detector. The detector zooms the user matrix about the fingers'
 * focus and keeps the zoom between 1 and 4 times the fitted size. When the pinch ends, it reports
 * the final zoom to the listener.
 */
package com.brinelin.imageeditlibrary.editimage.view.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** Zooms its picture with two fingers (while scaling is enabled) and tells the zoom at the end. */
public class ImageViewTouch extends ImageViewTouchBase {
    public interface FlingListener {
        void onFling(float scale);
    }

    private final ScaleGestureDetector scaleDetector;
    private boolean scaleEnabled = true;
    private FlingListener flingListener;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Turns the wanted zoom into a step. At zoom 3 with factor 1.5, the wanted 4.5 is
                // clamped to 4, so the step is 4/3.
                float scale = Math.max(1f, Math.min(4f, getScale() * detector.getScaleFactor())) / getScale();
                userMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                // The new zoom shows only once the combined fit-and-zoom matrix is set on the view
                // again.
                setImageMatrix(getImageViewMatrix());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (flingListener != null) {
                    flingListener.onFling(getScale());
                }
            }
        });
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setFlingListener(FlingListener listener) {
        flingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scaleEnabled) {
            // While disabled, no touch is consumed here.
            return false;
        }
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
