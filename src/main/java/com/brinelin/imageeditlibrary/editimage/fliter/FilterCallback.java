package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.drawable.LayerDrawable;

import com.filter.easylut.a.c;

/**
 * Every event except clearFilters carries a position and name, so one receiver can tell which
 * entry it concerns.
 */
public interface FilterCallback {

    //Callback pentru filtre photo-editor
    void applyPhotoFilter(com.filter.photofilters.imageprocessors.a_2 filter, int position, String name);
    void applyLayerFilter(LayerDrawable filterDrawable, int position, String name);
    void previewLayerFilter(LayerDrawable filterDrawable, int position, String name);
    //Callback pentru filtre LUT
    void applyLutFilter(c lut, int position, String name);
    void cancelLutFilter(c lut, int position, String name);
    void saveLutFilter(c lut, int position, String name);
    void resetLutFilter(c lut, int position, String name);
    void previewLutFilter(c lut, int position, String name);
    void showLutProgress(c lut, int position, String name);
    void hideLutProgress(c lut, int position, String name);
    void updateLutPreview(c lut, int position, String name);
    void updateLutIntensity(c lut, int position, String name);
    /**
     * Failure and load events carry the same filter, position and name, so a receiver can act on
     * that one entry.
     */
    void onLutFilterFailed(c lut, int position, String name);
    void onLutFilterLoaded(c lut, int position, String name);

    void clearFilters ();
    void notifyFilterSelected(int position, String name);
}
