package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served; a chart renderer is not rebuilt): an axis'
 * settings, kept.
 */
public class AxisBase {

    private boolean mEnabled = true, mDrawLabels = true, mDrawGridLines = true;
    private float mAxisMinimum, mAxisMaximum;
    private int mGridColor, mAxisLineColor;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    /**
     * Only stored; MPAndroidChart also stops computing the minimum from the data.
     */
    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }
}
