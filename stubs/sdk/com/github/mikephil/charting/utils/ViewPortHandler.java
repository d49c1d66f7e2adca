package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart (not served; a chart renderer is not rebuilt): the chart's
 * drawing area (nothing is drawn here).
 */
public class ViewPortHandler {
}
