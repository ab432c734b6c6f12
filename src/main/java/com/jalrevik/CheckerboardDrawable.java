/*
 * Fills its canvas with a repeating two-colour checkerboard. The constructor builds one tile of
 * two by two cells and sets it on the paint as a repeating BitmapShader, so draw only has to paint
 * the whole canvas with that shader. Instances come only from create, which uses the default
 * Settings, so the size and colours are fixed at 40 px cells in two greys.
 */
package com.jalrevik;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class CheckerboardDrawable extends Drawable {

    public static final class Settings {
        int cellSize = 40;
        int colorA = 0xffc2c2c2;
        int colorB = 0xfff3f3f3;
    }

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int cellSize;
    private int colorA;
    private int colorB;

    private CheckerboardDrawable(Settings settings) {
        this.cellSize = settings.cellSize;
        this.colorA = settings.colorA;
        this.colorB = settings.colorB;

        // The tile is twice the cell size on each side, which is 80x80 px with the default 40.
        Bitmap canvasBitmap = Bitmap.createBitmap(cellSize * 2, cellSize * 2, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        Canvas tempCanvas = new Canvas(canvasBitmap);
        // The rect offsets place colorA at the top-left and bottom-right cells, then colorB at the
        // bottom-left and top-right cells, which gives the alternating pattern.
        Rect rect = new Rect(0, 0, cellSize, cellSize);
        paint.setColor(colorA);
        tempCanvas.drawRect(rect, paint);
        rect.offset(cellSize, cellSize);
        tempCanvas.drawRect(rect, paint);
        paint.setColor(colorB);
        rect.offset(-cellSize, 0);
        tempCanvas.drawRect(rect, paint);
        rect.offset(cellSize, -cellSize);
        tempCanvas.drawRect(rect, paint);
        this.paint.setShader(new BitmapShader(canvasBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    public static CheckerboardDrawable create() {
        Settings settings = new Settings();
        return new CheckerboardDrawable(settings);
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        // drawPaint fills the canvas clip rather than getBounds, and the shader tiles from the
        // canvas origin.
        canvas.drawPaint(paint);
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        // Reports OPAQUE even after setAlpha lowers the paint alpha.
        return PixelFormat.OPAQUE;
    }
}
