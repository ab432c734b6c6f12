/*
 * Declares the callbacks a filter list sends to its host, in two groups: photo and layer filter
 * actions, and LUT filter events. Every method except clearFilters passes a position and a name.
 */
package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.drawable.LayerDrawable;

import com.filter.easylut.filter.LUTFilter;

public interface FilterCallback {

    //Callback pentru filtre photo-editor
    void applyPhotoFilter(com.filter.photofilters.imageprocessors.Filter filter, int position, String name);
    /**
     * Layer filters arrive as a ready-made LayerDrawable instead of a filter object, with separate
     * apply and preview calls.
     */
    void applyLayerFilter(LayerDrawable filterDrawable, int position, String name);
    void previewLayerFilter(LayerDrawable filterDrawable, int position, String name);
    //Callback pentru filtre LUT
    void applyLutFilter(LUTFilter lut, int position, String name);
    void cancelLutFilter(LUTFilter lut, int position, String name);
    void saveLutFilter(LUTFilter lut, int position, String name);
    void resetLutFilter(LUTFilter lut, int position, String name);
    void previewLutFilter(LUTFilter lut, int position, String name);
    void showLutProgress(LUTFilter lut, int position, String name);
    void hideLutProgress(LUTFilter lut, int position, String name);
    void updateLutPreview(LUTFilter lut, int position, String name);
    void updateLutIntensity(LUTFilter lut, int position, String name);
    void onLutFilterFailed(LUTFilter lut, int position, String name);
    void onLutFilterLoaded(LUTFilter lut, int position, String name);

    /**
     * clearFilters takes no arguments, and notifyFilterSelected carries only the position and
     * name, with no filter object.
     */
    void clearFilters ();
    void notifyFilterSelected(int position, String name);
}
