package com.base.common.save;

/** One size the save dialog offers: its quality name and the picture's size at it. */
public class SaveSize {
    public String name;
    public int width;
    public int height;

    public SaveSize(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }
}
