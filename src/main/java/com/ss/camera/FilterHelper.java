package com.ss.camera;

import com.base.common.PhotoEditApplication;
import com.seu.magicfilter.filter.helper.MagicFilterType;

import java.util.ArrayList;

import beautycam.image.photo.editor.R;

/**
 * Names, thumbnails and packs of the camera's filters. A filter's name and thumbnail are the
 * resources "filter_" plus its type in lower case.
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

    /** The built-in filters a downloaded pack adds to the filter list; packs bring LUT files only. */
    public static ArrayList<MagicFilterType> getPackFilters(String pack) {
        return new ArrayList<>();
    }

    /** LUT filters come from downloaded packs; no built-in type is one. */
    public static boolean isLutFilter(MagicFilterType type) {
        return false;
    }

    private static int resource(Class<?> kind, MagicFilterType type) {
        try {
            return kind.getField("filter_" + type.name().toLowerCase()).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no resource for filter " + type, e);
        }
    }
}
