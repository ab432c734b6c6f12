package com.ss.camera;

/** A point with float coordinates, e.g. where a touch went down. */
public class FloatPoint {
    private final float x;
    private final float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
