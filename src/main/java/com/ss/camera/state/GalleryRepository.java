package com.ss.camera.state;

import java.util.ArrayList;

/**
 * The paths of the photos and videos the gallery page shows, as the camera screen last loaded
 * them: the camera screen's own list, oldest first, which the gallery page turns newest first in
 * place.
 */
public final class GalleryRepository {
    private static ArrayList<String> paths = new ArrayList<>();

    public static void setImages(ArrayList<String> images) {
        paths = images;
    }

    public static ArrayList<String> loadPaths() {
        return paths;
    }
}
