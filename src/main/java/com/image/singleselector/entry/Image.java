package com.image.singleselector.entry;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A photo or video of the media store. As a Comparator it puts the oldest first.
 */
public class Image implements Serializable, Comparator<Image> {
    public String path;
    public long dateAdded;
    public String name;
    /** Milliseconds for a video, 0 for a photo. */
    public long duration;

    public Image() {
    }

    public Image(String path, long dateAdded, String name, long duration) {
        this.path = path;
        this.dateAdded = dateAdded;
        this.name = name;
        this.duration = duration;
    }

    @Override
    public int compare(Image a, Image b) {
        return Long.compare(a.dateAdded, b.dateAdded);
    }
}
