package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served; a chart renderer is not rebuilt): a y axis,
 * left or right.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
