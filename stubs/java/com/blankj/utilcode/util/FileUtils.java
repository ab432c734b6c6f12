// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.FileUtils (served only as 1.30.7, which needs AndroidX).
package com.blankj.utilcode.util;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes the file at the path; false when there is none or it stays. */
    public static boolean deleteFile(String filePath) {
        if (filePath == null) return false;
        File file = new File(filePath);
        return file.isFile() && file.delete();
    }
}
