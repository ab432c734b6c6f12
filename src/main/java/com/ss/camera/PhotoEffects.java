package com.ss.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.fliter.ColorFilters;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.Preview.filter.FilterPreview;
import com.ss.camera.Sticker.StickerItem;
import com.ss.camera.Sticker.StickerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import beautycam.image.photo.editor.R;

/**
 * What the camera screen shows over its picture, done in Java on the photo taken (the preview's
 * GPU renderer is a stand-in that draws nothing): the beauty smoothing, the filter (a built-in
 * filter's colour transform or a LUT pack's lookup image) and the stickers where they stand.
 */
final class PhotoEffects {
    /** A pixel this far or further from the average around it is an edge, which beauty keeps. */
    private static final float EDGE = 80f;

    private final int beautyLevel;
    private final ColorMatrix colours;
    private final String lutPath;
    /** The stickers and their matrices onto the preview view (its pixels, from its top left). */
    private final List<Bitmap> stickers = new ArrayList<>();
    private final List<Matrix> stickerMatrices = new ArrayList<>();
    private final int viewWidth;
    private final int viewHeight;

    private PhotoEffects(FilterPreview preview, String lutPath, StickerView stickerView) {
        MagicFilterType type = preview.filterType;
        this.beautyLevel = Integer.parseInt(preview.beautyLevel);
        this.colours = ColorFilters.getColorMatrix(type);
        this.lutPath = FilterHelper.isLutFilter(type) ? lutPath : null;
        this.viewWidth = preview.getWidth();
        this.viewHeight = preview.getHeight();
        if (stickerView != null && viewWidth > 0 && viewHeight > 0) {
            int[] view = new int[2];
            int[] layer = new int[2];
            preview.getLocationInWindow(view);
            stickerView.getLocationInWindow(layer);
            for (StickerItem item : stickerView.bank.values()) {
                Matrix matrix = new Matrix(item.matrix);
                matrix.postTranslate(layer[0] - view[0], layer[1] - view[1]);
                stickers.add(item.bitmap);
                stickerMatrices.add(matrix);
            }
        }
    }

    /** The effects on the camera screen now, or null when the photo is saved as taken. On the UI thread. */
    static PhotoEffects of(MainActivity activity) {
        View view = activity.preview != null ? activity.preview.getPreviewView() : null;
        if (!(view instanceof FilterPreview)) {
            return null;
        }
        String lutPath = PreferenceManager.getDefaultSharedPreferences(activity).getString("preference_lut_filter_local_path", null);
        PhotoEffects effects = new PhotoEffects((FilterPreview) view, lutPath, (StickerView) activity.findViewById(R.id.sticker_view));
        boolean none = effects.beautyLevel == 0 && effects.colours == null && effects.lutPath == null && effects.stickers.isEmpty();
        return none ? null : effects;
    }

    /** The photo with the effects, as a JPEG, upright. */
    byte[] apply(byte[] jpeg) throws IOException {
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (picture == null) {
            throw new IOException("the camera's picture cannot be read");
        }
        int degrees = exifRotation(jpeg);
        if (degrees != 0) {
            Matrix turn = new Matrix();
            turn.postRotate(degrees);
            picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), turn, true);
        }
        picture = picture.copy(Bitmap.Config.ARGB_8888, true);
        if (beautyLevel > 0) {
            smooth(picture, beautyLevel);
        }
        if (colours != null) {
            Bitmap filtered = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colours));
            new Canvas(filtered).drawBitmap(picture, 0, 0, paint);
            picture = filtered;
        }
        Bitmap lut = lutPath != null ? BitmapFactory.decodeFile(lutPath) : null;
        if (lut != null) {
            lookUp(picture, lut);
        }
        drawStickers(picture);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The turn the JPEG asks for to show upright. */
    private static int exifRotation(byte[] jpeg) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 0;
        }
        int orientation = new ExifInterface(new ByteArrayInputStream(jpeg)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        return orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
    }

    /**
     * Beauty: each pixel moves toward the average around it (wider and further the higher the
     * level, 1 to 5), except where it differs from that average as much as an edge does.
     */
    private static void smooth(Bitmap picture, int level) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // halving 2x2 blocks at a time averages them; growing back blends the averages
        Bitmap average = picture;
        for (int i = 0; i < level && average.getWidth() > 1 && average.getHeight() > 1; i++) {
            average = Bitmap.createScaledBitmap(average, average.getWidth() / 2, average.getHeight() / 2, true);
        }
        average = Bitmap.createScaledBitmap(average, width, height, true);
        int[] pixels = new int[width * height];
        int[] around = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        average.getPixels(around, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int out = pixels[i] & 0xff000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                int colour = (pixels[i] >> shift) & 0xff;
                int mean = (around[i] >> shift) & 0xff;
                float weight = level / 5f * Math.max(0f, 1f - Math.abs(mean - colour) / EDGE);
                out |= Math.round(colour + (mean - colour) * weight) << shift;
            }
            pixels[i] = out;
        }
        picture.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * A LUT pack's lookup image (512x512): 64 squares of 64x64 in rows of 8; the blue of a pixel
     * picks the square (blending the two nearest), its red the column and its green the row.
     */
    private static void lookUp(Bitmap picture, Bitmap lut) {
        int size = lut.getWidth();
        int cell = size / 8;
        int[] table = new int[size * lut.getHeight()];
        lut.getPixels(table, 0, size, 0, 0, size, lut.getHeight());
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            float blue = (pixel & 0xff) * 63 / 255f;
            int low = (int) blue;
            int high = Math.min(63, low + 1);
            int x = Math.round(((pixel >> 16) & 0xff) * (cell - 1) / 255f);
            int y = Math.round(((pixel >> 8) & 0xff) * (cell - 1) / 255f);
            int first = table[(low / 8 * cell + y) * size + low % 8 * cell + x];
            int second = table[(high / 8 * cell + y) * size + high % 8 * cell + x];
            int out = pixel & 0xff000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                int a = (first >> shift) & 0xff;
                int b = (second >> shift) & 0xff;
                out |= Math.round(a + (b - a) * (blue - low)) << shift;
            }
            pixels[i] = out;
        }
        picture.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * The stickers where they stand on the preview view, which shows the picture centred and
     * scaled to cover it.
     */
    private void drawStickers(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        float scale = Math.max((float) viewWidth / width, (float) viewHeight / height);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < stickers.size(); i++) {
            Matrix matrix = stickerMatrices.get(i);
            matrix.postTranslate(-viewWidth / 2f, -viewHeight / 2f);
            matrix.postScale(1 / scale, 1 / scale);
            matrix.postTranslate(width / 2f, height / 2f);
            canvas.drawBitmap(stickers.get(i), matrix, paint);
        }
    }
}
