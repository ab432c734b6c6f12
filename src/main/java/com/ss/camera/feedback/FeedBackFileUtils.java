/*
 * Reads and writes UTF-8 text files for the feedback screen, one directory per product under the
 * app's internal files directory. getCachePath gives that directory, writeFile creates it before
 * writing, and readFile returns null instead of throwing when a file is absent or unreadable.
 */
package com.ss.camera.feedback;

import com.base.common.PhotoEditApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** The feedback screen's files: one folder per product in the app's files. */
public class FeedBackFileUtils {

    public static String getCachePath(String productName) {
        return new File(PhotoEditApplication.getInstance().getFilesDir(), "feedback/" + productName).getPath();
    }

    /** The file's text, or null when it can't be read. */
    public static String readFile(String dir, String name) {
        File file = new File(dir, name);
        // The buffer is sized from the file's length. A missing file gives 0 here, and the open
        // below then fails into the null return.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // A single read may return fewer bytes than asked, so it loops. If the stream ends
            // early the loop stops and only the bytes read are decoded.
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new String(bytes, 0, read, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeFile(String content, String dir, String name) {
        // Makes the product directory and its parents. If that fails, the open below throws and
        // the call ends with nothing written.
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
        }
    }
}
