/*
 * Shows the crop tool's panel and edits the crop frame by touch. setCropRect gives the picture's
 * place in view coordinates and resets the frame to it; touches then either drag one corner or
 * move the whole frame, which stays inside the picture. onDraw shades the picture outside the
 * frame and outlines the frame, unless setIsToSaveBitmap(true) was called.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop tool's panel: the picture where the main image shows it, and over it a crop frame the
 * user drags by a corner or moves whole. While a bitmap is being saved the frame is not drawn.
 */
public class CropImageView extends View {
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private Bitmap bitmap;
    private boolean isToSaveBitmap;
    /**
     * -1 moves the whole frame; 0 to 3 are the top-left, top-right, bottom-right and bottom-left
     * corners, in the order of ACTION_DOWN's corners array.
     */
    private int dragCorner = -1;
    /**
     * The previous touch point, which turns ACTION_MOVE positions into offsets.
     */
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /** The picture's place in the view; the frame starts on the whole picture. */
    public void setCropRect(RectF rect) {
        imageRect.set(rect);
        cropRect.set(rect);
        invalidate();
    }

    /** The crop frame in view coordinates (the live rectangle). */
    public RectF getCropRect() {
        return cropRect;
    }

    public void setIsToSaveBitmap(boolean toSave) {
        isToSaveBitmap = toSave;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, imageRect, null);
        }
        if (isToSaveBitmap) {
            return;
        }
        Path shade = new Path();
        // With even-odd filling, only the part of the picture outside the frame is shaded.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(imageRect, Path.Direction.CW);
        shade.addRect(cropRect, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(cropRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                        cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
                float reach = 24 * getResources().getDisplayMetrics().density;
                dragCorner = -1;
                for (int i = 0; i < 4; i++) {
                    // Every corner within 24dp on both axes matches; when several are in reach,
                    // the last one tested wins.
                    if (Math.abs(corners[2 * i] - x) < reach && Math.abs(corners[2 * i + 1] - y) < reach) {
                        dragCorner = i;
                    }
                }
                if (dragCorner < 0 && !cropRect.contains(x, y)) {
                    // Returning false for a touch outside the frame and its corners declines the
                    // gesture, so no moves follow.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float min = 32 * getResources().getDisplayMetrics().density;
                if (dragCorner < 0) {
                    // The offset is clamped between the gaps to the picture's edges: with the
                    // frame 10px from the picture's left edge, a 30px drag left moves it only
                    // 10px.
                    float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, x - lastX));
                    float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, y - lastY));
                    cropRect.offset(dx, dy);
                } else {
                    // Corners 0 and 3 sit on the left edge, 1 and 2 on the right; corners 0 and 1
                    // sit on the top, 2 and 3 on the bottom.
                    if (dragCorner == 0 || dragCorner == 3) {
                        // Each dragged edge stays within the picture and at least min, 32dp, from
                        // the opposite edge.
                        cropRect.left = Math.max(imageRect.left, Math.min(cropRect.right - min, x));
                    } else {
                        cropRect.right = Math.min(imageRect.right, Math.max(cropRect.left + min, x));
                    }
                    if (dragCorner < 2) {
                        cropRect.top = Math.max(imageRect.top, Math.min(cropRect.bottom - min, y));
                    } else {
                        cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.top + min, y));
                    }
                }
                invalidate();
                break;
            default:
                break;
        }
        // Stored after every handled event so the next move's offset is measured from this point.
        lastX = x;
        lastY = y;
        return true;
    }
}
