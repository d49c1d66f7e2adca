package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served; a chart renderer is not rebuilt): the chart's
 * description text.
 */
public class Description {

    private String mText = "";

    public void setText(String text) {
        mText = text;
    }
}
