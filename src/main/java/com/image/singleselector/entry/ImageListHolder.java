package com.image.singleselector.entry;

import java.util.List;

/**
 * Hands the list of photo paths to the photo viewer.
 */
public final class ImageListHolder {
    private static List<String> imageList;

    public static void setImageList(List<String> list) {
        imageList = list;
    }

    public static List<String> getImageList() {
        return imageList;
    }
}
