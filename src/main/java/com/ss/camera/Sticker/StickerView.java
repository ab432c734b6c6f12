package com.ss.camera.Sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The layer over the camera preview that draws the placed stickers, keyed by the order they were
 * added. A touch on a sticker selects it and drags it; the selected one's buttons delete it (top
 * right) or turn and scale it (its other corners). Touches elsewhere go on to the views beneath.
 */
public class StickerView extends View {
    /** The activity the view lives in. */
    public Context context;
    /** The sticker last added or touched. */
    public StickerItem currentItem;
    public LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<>();
    /** Number of stickers ever added; the key of the newest one. */
    public int itemCount;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_TURN = 2;
    /** What the finger down on the view does: nothing, drag the selected sticker, or turn and scale it. */
    private int mode;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        return bank;
    }

    /** Removes every sticker. */
    public void clearStickers() {
        bank.clear();
        currentItem = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_NONE;
                StickerItem item = currentItem;
                if (item != null && item.selected) {
                    float[] point = unturned(item, x, y);
                    if (item.topDetectRect.contains(point[0], point[1])) {
                        bank.values().remove(item);
                        currentItem = null;
                        invalidate();
                        return true;
                    }
                    if (item.bottomDetectRect.contains(point[0], point[1]) || item.upperDetectRect.contains(point[0], point[1])
                            || item.rightDetectRect.contains(point[0], point[1])) {
                        mode = MODE_TURN;
                    }
                }
                if (mode == MODE_NONE) {
                    if (currentItem != null) currentItem.selected = false;
                    currentItem = stickerAt(x, y);
                    invalidate();
                    if (currentItem == null) return false;
                    currentItem.selected = true;
                    mode = MODE_MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    currentItem.move(x - lastX, y - lastY);
                } else if (mode == MODE_TURN) {
                    float centreX = currentItem.dstRect.centerX();
                    float centreY = currentItem.dstRect.centerY();
                    float scale = (float) (Math.hypot(x - centreX, y - centreY) / Math.hypot(lastX - centreX, lastY - centreY));
                    double turn = Math.atan2(y - centreY, x - centreX) - Math.atan2(lastY - centreY, lastX - centreX);
                    currentItem.scaleAndRotate(scale, (float) Math.toDegrees(turn));
                }
                invalidate();
                break;
            default:
                mode = MODE_NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** The topmost sticker under the point, or null. */
    private StickerItem stickerAt(float x, float y) {
        List<StickerItem> items = new ArrayList<>(bank.values());
        for (int i = items.size() - 1; i >= 0; i--) {
            float[] point = unturned(items.get(i), x, y);
            if (items.get(i).dstRect.contains(point[0], point[1])) return items.get(i);
        }
        return null;
    }

    /** The point turned back by the sticker's rotation, where its unturned rectangles can be tested. */
    private static float[] unturned(StickerItem item, float x, float y) {
        float[] point = {x, y};
        Matrix matrix = new Matrix();
        matrix.setRotate(-item.rotation, item.dstRect.centerX(), item.dstRect.centerY());
        matrix.mapPoints(point);
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : bank.values()) {
            if (item.bitmap == null || item.matrix == null) continue;
            canvas.drawBitmap(item.bitmap, item.matrix, null);
            // A selected sticker shows its frame and its two corner buttons, turned with it.
            if (item.selected && item.frameRect != null) {
                canvas.save();
                canvas.rotate(item.rotation, item.dstRect.centerX(), item.dstRect.centerY());
                canvas.drawRect(item.frameRect, framePaint);
                if (StickerItem.buttonBitmap != null) {
                    if (item.topButtonRect != null)
                        canvas.drawBitmap(StickerItem.buttonBitmap, item.buttonSrcRect, item.topButtonRect, null);
                    if (item.bottomButtonRect != null)
                        canvas.drawBitmap(StickerItem.buttonBitmap, item.buttonSrcRect, item.bottomButtonRect, null);
                }
                canvas.restore();
            }
        }
    }
}
