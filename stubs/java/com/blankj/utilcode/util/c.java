// Stand-in for AndroidUtilCode's FileIOUtils (obfuscated as com.blankj.utilcode.util.c), served only as 1.30.7, which needs AndroidX.
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/** Writes a string to a file. */
public final class c {
    private c() {
    }

    /**
     * writeFileFromString: writes content to the file at filePath (UTF-8), replacing what it held and
     * creating the file and its parent folders if needed. Returns whether it was written.
     */
    public static boolean a(String filePath, String content) {
        if (filePath == null || filePath.trim().isEmpty() || content == null) return false;
        File file = new File(filePath);
        if (file.isDirectory()) return false;
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) return false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            out.write(content.getBytes(Charset.forName("UTF-8")));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
