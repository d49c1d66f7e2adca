package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served; a chart renderer is not rebuilt): the data sets
 * of a line chart.
 */
public class LineData {

    private final List<ILineDataSet> mDataSets;

    public LineData(List<ILineDataSet> dataSets) {
        mDataSets = dataSets;
    }

    /**
     * The entry at x in the data set at dataSetIndex, or null.
     */
    public Entry getEntry(float x, int dataSetIndex) {
        if (dataSetIndex < 0 || dataSetIndex >= mDataSets.size()) {
            return null;
        }
        return mDataSets.get(dataSetIndex).getEntryForXValue(x);
    }
}
