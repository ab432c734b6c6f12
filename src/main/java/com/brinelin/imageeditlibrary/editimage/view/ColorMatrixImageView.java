/*
 * Previews colour adjustments by setting a colour filter on the ImageView after every change, and
 * renders the same matrix into a new full-size bitmap in getCompoundBitmap. setBitmap must come
 * first, and it resets all three values to 0.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The adjust tool's panel: the picture with its brightness (-100..100), contrast and saturation
 * (-100..100, 0 leaves the picture as it is) applied through a colour matrix.
 */
public class ColorMatrixImageView extends ImageView {
    private Bitmap bitmap;
    private float brightness, contrast, saturation;

    public ColorMatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        brightness = contrast = saturation = 0;
        setImageBitmap(bitmap);
        update();
    }

    public void setBrightness(float value) {
        brightness = value;
        update();
    }

    public void setContrast(float value) {
        contrast = value;
        update();
    }

    public void setSaturation(float value) {
        saturation = value;
        update();
    }

    public float getBrightness() {
        return brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public float getSaturation() {
        return saturation;
    }

    private ColorMatrix getColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation is applied first: -100 gives factor 0, which is greyscale, and 100 gives
        // factor 2.
        matrix.setSaturation(1 + saturation / 100f);
        float scale = 1 + contrast / 100f;
        // The 128 term keeps mid-grey fixed under contrast: at contrast 50 the scale is 1.5 and
        // the offset -64, so 128 stays 128 and 200 becomes 236. Brightness adds up to plus or
        // minus 127.5 at plus or minus 100.
        float offset = 128 * (1 - scale) + brightness * 255 / 200f;
        // postConcat applies this step after the saturation; the last row passes alpha through
        // unchanged.
        matrix.postConcat(new ColorMatrix(new float[]{scale, 0, 0, 0, offset, 0, scale, 0, 0, offset,
                0, 0, scale, 0, offset, 0, 0, 0, 1, 0}));
        return matrix;
    }

    private void update() {
        setColorFilter(new ColorMatrixColorFilter(getColorMatrix()));
    }

    /** The picture with the adjustment drawn into it. */
    public Bitmap getCompoundBitmap() {
        // Drawn at 0,0 on a bitmap of the same size, so the result keeps the source's pixel size
        // whatever size the view shows.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(getColorMatrix()));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
