/*
 * Draws one line of text, centred on a point with a padded frame around it. The point starts at
 * the view's centre and follows finger drags. setPicture resets the text and placement, and both
 * onDraw and onTouchEvent call place, so the point is set once the view has a size.
 * getOriginBitmap draws the same view into a copy of the picture through the inverse display
 * matrix.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The text tool's panel: one text over the picture, dragged into place, in the chosen colour and
 * font. Its frame is drawn at paintAlpha (0 while it is being kept in the picture).
 */
public class TextStickerView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private float x, y, lastX, lastY;
    private boolean placed;
    private Bitmap picture;
    private Matrix matrix;

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(32 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setAlpha(0);
    }

    /** The picture the text goes on and where it shows (its display matrix); the text starts in the middle. */
    public void setPicture(Bitmap picture, Matrix matrix) {
        this.picture = picture;
        this.matrix = matrix;
        text = "";
        placed = false;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        // Empty text hides the frame; any other text shows it fully.
        framePaint.setAlpha(text.isEmpty() ? 0 : 255);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public float getPaintAlpha() {
        return framePaint.getAlpha();
    }

    public void setPaintAlpha(float alpha) {
        framePaint.setAlpha(Math.round(alpha));
        invalidate();
    }

    /** The picture with the text drawn where it is placed. */
    public Bitmap getOriginBitmap() {
        if (picture == null) {
            return null;
        }
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        // The inverse display matrix takes view coordinates to picture pixels, so the text lands
        // where it showed on screen.
        canvas.concat(inverse);
        // draw paints the frame too, at the current frame alpha.
        draw(canvas);
        return result;
    }

    private void place() {
        // Only the first call after setPicture centres the text; later calls keep the dragged
        // position.
        if (!placed) {
            x = getWidth() / 2f;
            y = getHeight() / 2f;
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text.isEmpty()) {
            return;
        }
        place();
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // Places the text's bounds centred on y. Bounds with top -30 and bottom 6 give
        // exactCenterY -12, a baseline at y+12, and glyphs from y-18 to y+18.
        float baseline = y - bounds.exactCenterY();
        canvas.drawText(text, x, baseline, textPaint);
        // The frame pads the text bounds by 8 pixels on each side.
        canvas.drawRect(x - bounds.width() / 2f - 8, y - bounds.height() / 2f - 8, x + bounds.width() / 2f + 8,
                y + bounds.height() / 2f + 8, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        place();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves by the change since the previous event; lastX and lastY are recorded on every
            // action, the down included.
            x += event.getX() - lastX;
            y += event.getY() - lastY;
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        // With no text, the gesture is not consumed.
        return !text.isEmpty();
    }
}
