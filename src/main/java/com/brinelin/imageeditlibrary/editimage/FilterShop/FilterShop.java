package com.brinelin.imageeditlibrary.editimage.FilterShop;

import java.io.File;
import java.util.Arrays;

/**
 * The downloaded filter packs: each pack is a folder of LUT images, DIR/filter/PACK under the
 * app's files directory, where the shops unpack it and the home page looks for it.
 */
public final class FilterShop {
    /** The folder of a pack. */
    public static File getPackDir(String dir, String pack) {
        return new File(dir, "filter" + File.separator + pack);
    }

    /** The LUT names of a pack (file names without extension), in file-name order. */
    public static String[] getLutNames(String dir, String pack) {
        File[] files = lutFiles(dir, pack);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            int dot = name.lastIndexOf('.');
            names[i] = dot > 0 ? name.substring(0, dot) : name;
        }
        return names;
    }

    /** The LUT files of a pack, in the same order as getLutNames. */
    public static String[] getLutPaths(String dir, String pack) {
        File[] files = lutFiles(dir, pack);
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        return paths;
    }

    private static File[] lutFiles(String dir, String pack) {
        File[] files = getPackDir(dir, pack).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }
}
