package com.ss.camera;

import com.base.common.PhotoEditApplication;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.seu.magicfilter.filter.helper.MagicFilterType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import beautycam.image.photo.editor.R;

/**
 * Names, thumbnails and packs of the camera's filters (their colour transforms are ColorFilters').
 * A filter's name and thumbnail are the resources "filter_" plus its type in lower case.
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

    private static int resource(Class<?> kind, MagicFilterType type) {
        try {
            return kind.getField("filter_" + type.name().toLowerCase()).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no resource for filter " + type, e);
        }
    }
}
