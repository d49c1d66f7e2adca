package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stand-in for MPAndroidChart (not served; a chart renderer is not rebuilt): a plain
 * view that draws nothing and keeps its data, axes and settings. highlightValue(x, dataSetIndex)
 * selects the entry at x of that data set and tells the listener; nothing happens where there is
 * no such entry.
 */
public class LineChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mLeftAxis = new YAxis();
    private final YAxis mRightAxis = new YAxis();
    private final Legend mLegend = new Legend();
    private Description mDescription;
    private LineData mData;
    private Highlight mHighlight;
    private OnChartValueSelectedListener mListener;
    private boolean mScaleXEnabled = true, mScaleYEnabled = true, mDrawGridBackground = true;
    private int mBorderColor;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxis : mRightAxis;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
    }

    public LineData getData() {
        return mData;
    }

    /**
     * Only an entry at exactly this x is found, and with none nothing happens. MPAndroidChart
     * takes the entry nearest x, and for a data set index out of range it clears the highlight and
     * calls onNothingSelected.
     */
    public void highlightValue(float x, int dataSetIndex) {
        Entry entry = mData == null ? null : mData.getEntry(x, dataSetIndex);
        if (entry == null) {
            return;
        }
        mHighlight = new Highlight(x, dataSetIndex);
        if (mListener != null) {
            mListener.onValueSelected(entry, mHighlight);
        }
    }
}
