package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served; a chart renderer is not rebuilt): the legend.
 */
public class Legend {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
