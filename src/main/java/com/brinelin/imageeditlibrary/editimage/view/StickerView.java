/*
 * Keeps an ordered list of bitmap stickers, each placed by its own matrix, plus one chosen sticker
 * that gets a frame and handles. A touch down first tests the chosen sticker's handles, then
 * hit-tests stickers through their inverse matrices. The result sets mode, and the following moves
 * use it to translate, or to scale and turn about the centre. last carries the previous touch
 * point between events.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers on the picture. The chosen one shows a frame with two handles: its top-left corner
 * deletes it, its bottom-right corner scales and turns it about its centre; dragging it moves it.
 */
public class StickerView extends View {
    private static final class Sticker {
        final Bitmap bitmap;
        final Matrix matrix = new Matrix();

        Sticker(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Returns four corners clockwise from top-left, then the centre, in view coordinates: 0-1
         * is top-left, 4-5 is bottom-right and 8-9 is the centre.
         */
        float[] corners() {
            float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight(),
                    bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
            matrix.mapPoints(points);
            return points;
        }
    }

    /**
     * Drawing follows list order, so later stickers cover earlier ones.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker current;
    /**
     * 0 means no gesture, 1 means drag the chosen sticker, and 2 means scale and turn it.
     */
    private int mode;
    private final PointF last = new PointF();

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
    }

    private float handleRadius() {
        return 12 * getResources().getDisplayMetrics().density;
    }

    /** A new sticker at the centre of the view, chosen. */
    public void addBitImage(Bitmap bitmap) {
        Sticker sticker = new Sticker(bitmap);
        // Shifts by half the size difference so the bitmap's centre sits at the view's centre,
        // using the view size at the time of the call.
        sticker.matrix.postTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    public void clear() {
        stickers.clear();
        current = null;
        invalidate();
    }

    /** The stickers alone, without the frame and handles. */
    public void drawStickers(Canvas canvas) {
        for (Sticker sticker : stickers) {
            canvas.drawBitmap(sticker.bitmap, sticker.matrix, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStickers(canvas);
        if (current != null) {
            float[] c = current.corners();
            for (int i = 0; i < 4; i++) {
                // The modulo wraps the fourth edge from bottom-left back to top-left.
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[(2 * i + 2) % 8], c[(2 * i + 3) % 8], framePaint);
            }
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], handleRadius(), handlePaint);
            handlePaint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], handleRadius(), handlePaint);
        }
    }

    private static boolean near(float x, float y, float px, float py, float reach) {
        // Tests a square with sides twice reach around the point, not a circle.
        return Math.abs(x - px) < reach && Math.abs(y - py) < reach;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mode = 0;
                if (current != null) {
                    float[] c = current.corners();
                    // The delete handle is checked first and the press ends there, so it never
                    // starts a drag.
                    if (near(x, y, c[0], c[1], handleRadius() * 1.5f)) {
                        stickers.remove(current);
                        current = null;
                        invalidate();
                        return true;
                    }
                    if (near(x, y, c[4], c[5], handleRadius() * 1.5f)) {
                        mode = 2;
                    }
                }
                if (mode == 0) {
                    current = null;
                    // Walks from the top sticker down and stops at the first hit, so the visible
                    // sticker wins where stickers overlap; a miss leaves none chosen.
                    for (int i = stickers.size() - 1; i >= 0 && current == null; i--) {
                        Matrix inverse = new Matrix();
                        stickers.get(i).matrix.invert(inverse);
                        float[] point = {x, y};
                        inverse.mapPoints(point);
                        if (point[0] >= 0 && point[1] >= 0 && point[0] <= stickers.get(i).bitmap.getWidth()
                                && point[1] <= stickers.get(i).bitmap.getHeight()) {
                            current = stickers.get(i);
                            mode = 1;
                        }
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    current.matrix.postTranslate(x - last.x, y - last.y);
                } else if (mode == 2) {
                    float[] c = current.corners();
                    // Ratio of the distances from the centre now and before. With centre
                    // (100,100), last (150,100) and touch (100,200) it is 100/50 = 2, and the
                    // angle below is 90 - 0 = 90 degrees.
                    float scale = (float) (Math.hypot(x - c[8], y - c[9]) / Math.hypot(last.x - c[8], last.y - c[9]));
                    float angle = (float) Math.toDegrees(Math.atan2(y - c[9], x - c[8]) - Math.atan2(last.y - c[9], last.x - c[8]));
                    // Both steps pivot on the centre, which they leave in place.
                    current.matrix.postScale(scale, scale, c[8], c[9]);
                    current.matrix.postRotate(angle, c[8], c[9]);
                }
                invalidate();
                break;
            default:
                break;
        }
        // Recorded for every action, so the first move measures from the down point.
        last.set(x, y);
        // A down that misses every sticker returns false, so the rest of that gesture is not
        // delivered here.
        return mode != 0 || current != null;
    }
}
