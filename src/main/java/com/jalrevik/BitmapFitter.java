/*
 * Letterboxes a source bitmap into a transparent ARGB_8888 bitmap of the view's size and keeps its
 * aspect ratio. The drawn area is stored in the static destRect, which SaveCutoutTask later reads
 * to clip that area back out. Because destRect is shared static state, it always describes the
 * most recent call, and it is null before the first call.
 */
package com.jalrevik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws a bitmap centered and scaled into a new bitmap of the given size;
 * destRect keeps the area the bitmap was drawn into.
 */
final class BitmapFitter {

    /**
     * Overwritten by every fitBitmap call and read by SaveCutoutTask.cropBitmap, so fitBitmap must
     * run before a crop.
     */
    public static RectF destRect;

    static Bitmap fitBitmap(Bitmap bitmap, int viewWidth, int viewHeight) {
        Bitmap fittedBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                Bitmap.Config.ARGB_8888);
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        Canvas canvas = new Canvas(fittedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Portrait source: the width is scaled to fill the view height. For example, a 100x200
        // bitmap in a 300x400 view gives destWidth 400/(200/100)=200, which fits, so the image
        // sits at x 50..250 across the full height.
        if (bitmapHeight > bitmapWidth) {
            int destWidth = Math.round(viewHeight * 1.0f / (bitmapHeight * 1.0f / bitmapWidth * 1.0f));
            // The image is too wide when fitted to the height, so it is fitted to the view width
            // instead and centred vertically using scale = viewWidth/bitmapWidth.
            if (destWidth > viewWidth) {
                float scale = viewWidth * 1.0f / bitmapWidth * 1.0f;
                if (viewHeight > bitmapHeight) {
                    destRect = new RectF(0, (viewHeight - bitmapHeight * scale) / 2, viewWidth, (viewHeight - bitmapHeight * scale) / 2 + bitmapHeight * scale);
                } else {
                    destRect = new RectF(0, (viewHeight - bitmapHeight * scale) / 2, viewWidth, (viewHeight - bitmapHeight * scale) / 2 + bitmapHeight * scale);
                }
            } else {
                destRect = new RectF((viewWidth - destWidth) / 2, 0, (viewWidth - destWidth) / 2 + destWidth, viewHeight);
            }
            canvas.drawBitmap(bitmap, null, destRect, paint);
        } else if (bitmapHeight < bitmapWidth) {
            // Landscape source: the height is scaled from the view width. For example, a 200x100
            // bitmap in a 300x400 view gives destHeight 150 and a top of 125. A height past the
            // view's fits the source to the view height instead, centred horizontally.
            int destHeight = Math.round(viewWidth * 1.0f / (bitmapWidth * 1.0f / bitmapHeight * 1.0f));
            if (destHeight > viewHeight) {
                int destWidth = Math.round(viewHeight * 1.0f / (bitmapHeight * 1.0f / bitmapWidth * 1.0f));
                destRect = new RectF((viewWidth - destWidth) / 2, 0, (viewWidth - destWidth) / 2 + destWidth, viewHeight);
            } else {
                destRect = new RectF(0, (viewHeight - destHeight) / 2, viewWidth, (viewHeight - destHeight) / 2 + destHeight);
            }
            canvas.drawBitmap(bitmap, null, destRect, paint);
        } else {
            // Square source: the side equals the view's shorter side and is centred.
            int side = Math.min(viewWidth, viewHeight);
            destRect = new RectF((viewWidth - side) / 2, (viewHeight - side) / 2, (viewWidth - side) / 2 + side, (viewHeight - side) / 2 + side);
            canvas.drawBitmap(bitmap, null, destRect, paint);
        }
        return fittedBitmap;
    }
}
