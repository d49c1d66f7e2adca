package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart (not served; a chart renderer is not rebuilt): a line's data
 * set.
 */
public interface ILineDataSet {

    Entry getEntryForXValue(float x);
}
