package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart (not served; a chart renderer is not rebuilt): the selected
 * point, its x and data set.
 */
public class Highlight {

    private final float mX;
    private final int mDataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        mX = x;
        mDataSetIndex = dataSetIndex;
    }
}
