package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart (not served; a chart renderer is not rebuilt): some light
 * colours.
 */
public final class ColorTemplate {

    /**
     * Four colours here, unlike MPAndroidChart, whose PASTEL_COLORS are five other values.
     */
    public static final int[] PASTEL_COLORS = {0xFFB3D4E8, 0xFFF4C2C2, 0xFFC8E6C9, 0xFFFFE0B2};

    private ColorTemplate() {
    }
}
