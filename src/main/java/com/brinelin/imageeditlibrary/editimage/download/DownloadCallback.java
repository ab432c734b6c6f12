package com.brinelin.imageeditlibrary.editimage.download;

/** What DownloadDialogHelper tells about a download. */
public interface DownloadCallback {
    void onStart();

    void onSuccess();

    void onFailed();
}
