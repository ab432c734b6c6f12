// Stand-in for AndroidUtilCode's FileUtils (served only with AndroidX), under the obfuscated name the code writes.
package com.blankj.utilcode.util;

import java.io.File;

public final class d {
    private d() {
    }

    /** deleteFile: deletes the file at the path; false when there is none or it stays. */
    public static boolean a(String filePath) {
        if (filePath == null) return false;
        File file = new File(filePath);
        return file.isFile() && file.delete();
    }
}
