package com.ss.camera.Sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/** One sticker on the camera preview: its bitmap, where it is drawn, its frame and its corner buttons. */
public class StickerItem {
    /** The corner button image, shared by every sticker. Made on first use, 24dp square. */
    public static Bitmap buttonBitmap;
    /** Gap in pixels between the sticker and its frame. */
    private static final float FRAME_PADDING = 10f;

    public Bitmap bitmap;
    public Rect srcRect;
    /** The sticker's bounds on the view before rotation. */
    public RectF dstRect;
    /** Maps the bitmap onto the view: placement, scale and rotation. */
    public Matrix matrix;
    public float initWidth;
    public boolean selected;
    public RectF frameRect;
    public Rect buttonSrcRect;
    public RectF topButtonRect;
    public RectF bottomButtonRect;
    public RectF bottomDetectRect;
    public RectF upperDetectRect;
    public RectF rightDetectRect;
    public RectF topDetectRect;
    /** Total rotation in degrees applied through rotate(). */
    public float rotation;

    public StickerItem(Context context) {
        if (buttonBitmap == null) {
            int size = (int) (24 * context.getResources().getDisplayMetrics().density);
            buttonBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            new Canvas(buttonBitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        }
    }

    /** Sets the frame around dstRect, FRAME_PADDING out on each side. */
    public void updateBounds() {
        if (frameRect == null) frameRect = new RectF();
        frameRect.set(dstRect);
        frameRect.inset(-FRAME_PADDING, -FRAME_PADDING);
    }

    /** Turns the sticker by degrees about the centre of dstRect. */
    public void rotate(int degrees) {
        rotation = (rotation + degrees) % 360;
        matrix.postRotate(degrees, dstRect.centerX(), dstRect.centerY());
    }

    /** Moves the sticker with its frame and buttons. */
    public void move(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        dstRect.offset(dx, dy);
        placeButtons();
    }

    /** Scales the sticker and turns it by degrees, both about its centre, with its frame and buttons. */
    public void scaleAndRotate(float scale, float degrees) {
        float x = dstRect.centerX();
        float y = dstRect.centerY();
        matrix.postScale(scale, scale, x, y);
        matrix.postRotate(degrees, x, y);
        rotation = (rotation + degrees) % 360;
        float halfWidth = dstRect.width() * scale / 2;
        float halfHeight = dstRect.height() * scale / 2;
        dstRect.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        placeButtons();
    }

    /**
     * The frame around dstRect and the buttons on its corners: delete at the top right, turn and
     * scale at the bottom left; the other two corners turn and scale too.
     */
    private void placeButtons() {
        updateBounds();
        float r = topButtonRect.width() / 2;
        topButtonRect.set(frameRect.right - r, frameRect.top - r, frameRect.right + r, frameRect.top + r);
        bottomButtonRect.set(frameRect.left - r, frameRect.bottom - r, frameRect.left + r, frameRect.bottom + r);
        topDetectRect.set(topButtonRect);
        bottomDetectRect.set(bottomButtonRect);
        upperDetectRect.set(frameRect.left - r, frameRect.top - r, frameRect.left + r, frameRect.top + r);
        rightDetectRect.set(frameRect.right - r, frameRect.bottom - r, frameRect.right + r, frameRect.bottom + r);
    }
}
