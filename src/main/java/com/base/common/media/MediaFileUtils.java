package com.base.common.media;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Media store helpers. */
public final class MediaFileUtils {
    /**
     * Scans the path as soon as it is made: a saved picture is added to the media store (so the
     * gallery and other apps see it), a deleted one's row is dropped.
     */
    public static final class MediaScanner {
        public MediaScanner(Context context, String path) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }
}
