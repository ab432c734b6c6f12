/*
 * Reflects a photo filter download in the fragment's views, the same way as the LUT callback but
 * with the photo progress view, button and filter setup.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.view.View;

import com.brinelin.imageeditlibrary.editimage.download.DownloadCallback;

final class FilterListFragmentPhotoCallback implements DownloadCallback
{
    final FilterListFragment fragment;

    FilterListFragmentPhotoCallback(FilterListFragment filterListFragment)
    {
        fragment = filterListFragment;
    }

    @Override
    public final void onStart()
    {
        fragment.photoDownloadProgress.startLoading();
        fragment.photoDownloadButton.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess()
    {
        fragment.photoDownloadProgress.stopLoading();
        // When the fragment is not visible, only the progress view stops. The photo filters are
        // not built, and the download button stays hidden.
        if (fragment.isVisible()) {
            fragment.initPhotoFilters();
            fragment.filterContainer.setVisibility(View.VISIBLE);
            fragment.showPhotoFilters();
        }
    }

    @Override
    public final void onFailed()
    {
        fragment.photoDownloadProgress.stopLoading();
        fragment.photoDownloadButton.setVisibility(View.VISIBLE);
    }
}
