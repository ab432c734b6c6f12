package com.brinelin.imageeditlibrary.editimage.FilterShop;

import java.io.File;
import java.util.Arrays;

/**
 * The downloaded filter packs: each pack is a folder of LUT images under the given directory.
 */
public final class FilterShop {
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
        File[] files = new File(dir, pack).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }
}
