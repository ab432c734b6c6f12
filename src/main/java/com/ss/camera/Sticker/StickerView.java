package com.ss.camera.Sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;

/** The layer over the camera preview that draws the placed stickers, keyed by the order they were added. */
public class StickerView extends View {
    /** The activity the view lives in. */
    public Context context;
    /** The sticker last added or touched. */
    public StickerItem currentItem;
    public LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<>();
    /** Number of stickers ever added; the key of the newest one. */
    public int itemCount;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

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
