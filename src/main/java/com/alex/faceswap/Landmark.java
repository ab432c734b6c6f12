package com.alex.faceswap;

/** One detected face point, in the picture's pixels. */
public class Landmark {
    public float x;
    public float y;

    public Landmark(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
