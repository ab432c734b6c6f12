package com.lanbetec.editimagesingleselector.entry;

import com.image.singleselector.entry.Image;

import java.util.ArrayList;

/**
 * A folder of the media store as the pickers list it: its name and its images, newest first.
 */
public class ImageEntry {
    public String name;
    public ArrayList<Image> images = new ArrayList<>();

    public ImageEntry(String name) {
        this.name = name;
    }
}
