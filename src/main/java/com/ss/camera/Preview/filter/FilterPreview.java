package com.ss.camera.Preview.filter;

import android.content.Context;

import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.Preview.surface.GLCameraView;

/**
 * The camera preview view with the filter and the beauty level the user chose; the photo taken
 * gets the same.
 */
public class FilterPreview extends GLCameraView {
    public MagicFilterType filterType = MagicFilterType.NONE;
    /** "0" is off; "1" to "5" are the beauty levels. */
    public String beautyLevel = "0";

    public FilterPreview(Context context) {
        super(context);
    }

    public void setFilter(MagicFilterType type) {
        filterType = type;
    }

    public void setBeauty(String level) {
        beautyLevel = level;
    }
}
