package com.alex.faceswap;

/** A template tile: the drawable of its cover. */
public class Bean {
    private int cover;

    public void setCover(int cover) {
        this.cover = cover;
    }

    public int getCover() {
        return cover;
    }
}
