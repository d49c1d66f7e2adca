package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served; a chart renderer is not rebuilt): the x axis.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM, BOTH_SIDED
    }

    /**
     * BOTTOM by default here, unlike MPAndroidChart, whose x axis starts at TOP.
     */
    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }
}
