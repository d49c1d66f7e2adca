package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart (not served; a chart renderer is not rebuilt): one point,
 * x, y and the caller's data.
 */
public class Entry {

    private final float mX;
    private final float mY;
    private final Object mData;

    public Entry(float x, float y, Object data) {
        mX = x;
        mY = y;
        mData = data;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
