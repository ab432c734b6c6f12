/*
 * Holds two bitmaps of the photo: the untouched one passed to setBitmap, and a mutable copy that
 * strokes are drawn into and that onDraw shows at the view's top-left corner. Touch events build
 * one Path and one Paint per stroke and keep them in two lists whose indices match. Undo repaints
 * the copy from the untouched photo and replays the remaining pairs. setDrawing and setErase
 * decide whether touches draw and which brush the next stroke gets. setBitmap must be called
 * before any touch can draw.
 */
package com.jalrevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The photo being cut out, fitted to the view: each brush stroke erases it to transparency or,
 * keeping, brings the photo back; undo drops the last stroke.
 */
public class DrawView extends View {
    /**
     * The photo as given; undo restores from it, and the keep brush samples it.
     */
    private Bitmap original;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> paints = new ArrayList<>();
    private boolean erase = true;
    private boolean drawing = true;
    private Paint borderPaint;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setBitmap(Bitmap fitted) {
        original = fitted;
        // A mutable ARGB_8888 copy, so strokes never alter original; touch coordinates are used as
        // bitmap coordinates, because the bitmap is drawn at 0,0 with no scaling.
        bitmap = fitted.copy(Bitmap.Config.ARGB_8888, true);
        bitmapCanvas = new Canvas(bitmap);
        // Strokes made on a previous photo are dropped, so undo never replays them on this one.
        paths.clear();
        paints.clear();
        invalidate();
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    void setErase(boolean erase) {
        this.erase = erase;
    }

    /** False while the gesture layout zooms and pans instead. */
    void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    void setBorderColor(int color) {
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(color);
    }

    void undo() {
        if (paths.isEmpty()) {
            return;
        }
        paths.remove(paths.size() - 1);
        paints.remove(paints.size() - 1);
        // Clears to transparent, lays the photo back, then replays in order every stroke except
        // the removed one, since erased pixels can't be recovered any other way.
        bitmap.eraseColor(0);
        bitmapCanvas.drawBitmap(original, 0, 0, null);
        for (int i = 0; i < paths.size(); i++) {
            bitmapCanvas.drawPath(paths.get(i), paints.get(i));
        }
        invalidate();
    }

    private Paint brush() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 30 dp wide, so the width in pixels follows the screen density.
        paint.setStrokeWidth(30 * getResources().getDisplayMetrics().density);
        if (erase) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            // Painting original through a shader in SRC mode copies the photo's own pixels back
            // into the bitmap under the stroke.
            paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawing || bitmap == null) {
            return false;
        }
        // A down event starts a new stroke, with a brush for the current erase setting; later
        // events extend the newest stroke.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Path path = new Path();
            path.moveTo(event.getX(), event.getY());
            paths.add(path);
            paints.add(brush());
        } else if (paths.isEmpty()) {
            return false;
        }
        Path path = paths.get(paths.size() - 1);
        path.lineTo(event.getX(), event.getY());
        // The whole path so far is drawn again on each event.
        bitmapCanvas.drawPath(path, paints.get(paints.size() - 1));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (borderPaint != null) {
            canvas.drawRect(BitmapFitter.destRect, borderPaint);
        }
    }
}
