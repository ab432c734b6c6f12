/*
 * Reflects a LUT filter download in the fragment's views. The progress view runs while loading,
 * and the download button is hidden for the attempt and shown again only on failure.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.view.View;

import com.brinelin.imageeditlibrary.editimage.download.DownloadCallback;

final class FilterListFragmentLutCallback implements DownloadCallback
{
    final FilterListFragment fragment;

    FilterListFragmentLutCallback(FilterListFragment filterListFragment)
    {
        fragment = filterListFragment;
    }

    @Override
    public final void onStart()
    {
        fragment.lutDownloadProgress.startLoading();
        fragment.lutDownloadButton.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess()
    {
        fragment.lutDownloadProgress.stopLoading();
        // Only a visible fragment builds and shows the LUT filters. The progress view is stopped
        // either way, and the button stays hidden after success.
        if (fragment.isVisible()) {
            fragment.initLutFilters();
            fragment.filterContainer.setVisibility(View.VISIBLE);
            fragment.showLutFilters();
        }
    }

    @Override
    public final void onFailed()
    {
        fragment.lutDownloadProgress.stopLoading();
        fragment.lutDownloadButton.setVisibility(View.VISIBLE);
    }
}
