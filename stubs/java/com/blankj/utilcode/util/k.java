// Stand-in for AndroidUtilCode's UriUtils (obfuscated as com.blankj.utilcode.util.k), served only with AndroidX.
package com.blankj.utilcode.util;

import android.database.Cursor;
import android.net.Uri;

import com.base.common.PhotoEditApplication;

import java.io.File;

/** Uri to file. */
public final class k {
    private k() {
    }

    /** uri2File: a file: Uri's path, or a content: Uri's _data column; null when it names no file. */
    public static File a(Uri uri) {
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
