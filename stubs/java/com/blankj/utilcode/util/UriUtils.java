// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.UriUtils (served only as 1.30.7, which needs AndroidX).
package com.blankj.utilcode.util;

import android.database.Cursor;
import android.net.Uri;

import com.base.common.PhotoEditApplication;

import java.io.File;

/** Uri to file. */
public final class UriUtils {
    private UriUtils() {
    }

    /** A file: Uri's path, or a content: Uri's _data column; null when it names no file. */
    public static File uri2File(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try (Cursor cursor = PhotoEditApplication.getInstance().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return new File(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            // a provider without a _data column names no file
        }
        return null;
    }
}
