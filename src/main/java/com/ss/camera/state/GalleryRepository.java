package com.ss.camera.state;

import java.util.ArrayList;
import java.util.List;

/**
 * The paths of the photos and videos the gallery page shows, newest first, as the camera screen
 * last loaded them.
 */
public final class GalleryRepository {
    private static List<String> paths = new ArrayList<>();

    public static void setImages(List<String> images) {
        paths = new ArrayList<>(images);
    }

    public static List<String> loadPaths() {
        return paths;
    }
}
