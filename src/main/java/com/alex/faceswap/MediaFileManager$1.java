package com.alex.faceswap;

import android.media.MediaScannerConnection;
import android.net.Uri;

/** Ends the manager's folder scan when the media scanner is done. */
final class MediaFileManager$1 implements MediaScannerConnection.OnScanCompletedListener {
    final MediaFileManager this$0;

    MediaFileManager$1(MediaFileManager manager) {
        this.this$0 = manager;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        this$0.scanningDirectory = false;
    }
}
