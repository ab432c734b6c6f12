package com.base.common.save;

/** What the save dialog hands back: the size chosen and the format, ".jpg" or ".png". */
public class SaveOption {
    public SaveSize size;
    public String format;

    public SaveOption(SaveSize size, String format) {
        this.size = size;
        this.format = format;
    }
}
