package com.ss.camera;

import android.graphics.ColorMatrix;

import com.base.common.PhotoEditApplication;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.seu.magicfilter.filter.helper.MagicFilterType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import beautycam.image.photo.editor.R;

/**
 * Names, thumbnails, packs and colour transforms of the camera's filters. A filter's name and
 * thumbnail are the resources "filter_" plus its type in lower case.
 */
public final class FilterHelper {
    public static int getNameRes(MagicFilterType type) {
        return resource(R.string.class, type);
    }

    public static int getThumbnailRes(MagicFilterType type) {
        return resource(R.drawable.class, type);
    }

    /** The filter whose name is the given text, or NONE. */
    public static MagicFilterType getFilterType(String name) {
        for (MagicFilterType type : MagicFilterType.values()) {
            if (PhotoEditApplication.getInstance().getString(getNameRes(type)).equals(name)) {
                return type;
            }
        }
        return MagicFilterType.NONE;
    }

    /**
     * The filters a downloaded pack (a folder of LUT images under the app's files) adds to the
     * filter list: the pack's LUT filter once for each of its LUT files.
     */
    public static ArrayList<MagicFilterType> getPackFilters(String pack) {
        String files = PhotoEditApplication.getInstance().getFilesDir().getAbsolutePath();
        MagicFilterType type = MagicFilterType.valueOf(pack.toUpperCase(Locale.US));
        return new ArrayList<>(Collections.nCopies(FilterShop.getLutNames(files, pack).length, type));
    }

    /** The packs' filters come after the built-in ones. */
    public static boolean isLutFilter(MagicFilterType type) {
        return type.ordinal() >= MagicFilterType.OUTSIDE_R.ordinal();
    }

    /**
     * The colour transform of a built-in filter, which the saved photo gets (stands in for the
     * preview's GPU shaders); null for NONE and the LUT filters.
     */
    public static ColorMatrix getColorMatrix(MagicFilterType type) {
        switch (type) {
            case BLACKCAT: return tone(0.8f, 0.9f, 0.9f, 1.0f, -20);
            case ANTIQUE: return tone(0.4f, 1.1f, 1.0f, 0.8f, 10);
            case CALM: return tone(0.7f, 0.95f, 1.0f, 1.05f, 5);
            case COOL: return tone(1.0f, 0.9f, 1.0f, 1.2f, 0);
            case EMERALD: return tone(1.1f, 0.9f, 1.15f, 1.0f, 0);
            case EVERGREEN: return tone(1.0f, 0.95f, 1.1f, 0.95f, 0);
            case AMARO: return tone(1.1f, 1.05f, 1.05f, 1.0f, 15);
            case BROOKLYN: return tone(0.9f, 1.0f, 1.08f, 1.0f, 10);
            case EARLYBIRD: return tone(0.8f, 1.15f, 1.0f, 0.85f, 10);
            case N1977: return tone(1.0f, 1.1f, 1.0f, 1.05f, 15);
            case CRAYON: return tone(1.4f, 1.05f, 1.05f, 1.05f, 0);
            case FREUD: return tone(0.5f, 1.0f, 1.0f, 1.1f, 0);
            case HEFE: return tone(1.3f, 1.1f, 1.05f, 0.9f, 0);
            case BRANNAN: return tone(0.7f, 1.1f, 1.05f, 0.95f, -10);
            case HEALTHY: return tone(1.2f, 1.1f, 1.05f, 1.0f, 10);
            case SKETCH: return tone(0f, 1.3f, 1.3f, 1.3f, -40);
            case HUDSON: return tone(1.0f, 0.95f, 1.05f, 1.2f, 10);
            case ROMANCE: return tone(1.0f, 1.15f, 0.95f, 1.0f, 10);
            case SAKURA: return tone(1.0f, 1.1f, 0.95f, 1.05f, 15);
            case RISE: return tone(0.9f, 1.1f, 1.05f, 0.95f, 20);
            case NOSTALGIA: return tone(0.6f, 1.1f, 1.0f, 0.85f, 0);
            case LATTE: return tone(0.7f, 1.1f, 1.0f, 0.9f, 15);
            case PIXAR: return tone(1.3f, 1.0f, 1.05f, 1.1f, 5);
            case KEVIN: return tone(1.0f, 1.1f, 1.0f, 0.85f, 0);
            case NASHVILLE: return tone(0.9f, 1.1f, 1.0f, 0.9f, 20);
            case INKWELL: return tone(0f, 1.0f, 1.0f, 1.0f, 0);
            case SIERRA: return tone(0.8f, 1.05f, 1.0f, 0.95f, 10);
            case SKINWHITEN: return tone(0.9f, 1.1f, 1.1f, 1.1f, 20);
            case SUNSET: return tone(1.1f, 1.2f, 1.0f, 0.8f, 0);
            case TOASTER2: return tone(1.0f, 1.2f, 0.95f, 0.8f, 0);
            case SUTRO: return tone(0.7f, 1.0f, 0.9f, 0.95f, -15);
            case WALDEN: return tone(1.0f, 1.05f, 1.05f, 0.85f, 15);
            case SUNRISE: return tone(1.1f, 1.15f, 1.05f, 0.9f, 10);
            case WARM: return tone(1.0f, 1.1f, 1.0f, 0.9f, 0);
            case TENDER: return tone(0.7f, 1.05f, 1.0f, 1.0f, 15);
            case WHITECAT: return tone(0.8f, 1.0f, 1.0f, 1.05f, 25);
            case VALENCIA: return tone(0.9f, 1.1f, 1.0f, 0.95f, 10);
            case XPROII: return tone(1.3f, 1.05f, 1.0f, 0.9f, -5);
            case SWEETS: return tone(1.1f, 1.1f, 1.0f, 1.05f, 10);
            default: return null;
        }
    }

    /** The saturation (0 grey, 1 as it is), then gains on red, green and blue and an offset added to each. */
    private static ColorMatrix tone(float saturation, float red, float green, float blue, float offset) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        matrix.postConcat(new ColorMatrix(new float[]{red, 0, 0, 0, offset, 0, green, 0, 0, offset, 0, 0, blue, 0, offset, 0, 0, 0, 1, 0}));
        return matrix;
    }

    private static int resource(Class<?> kind, MagicFilterType type) {
        try {
            return kind.getField("filter_" + type.name().toLowerCase()).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no resource for filter " + type, e);
        }
    }
}
