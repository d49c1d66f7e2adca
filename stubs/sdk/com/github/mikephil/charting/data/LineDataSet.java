package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served; a chart renderer is not rebuilt): one line's
 * entries and style, kept.
 */
public class LineDataSet implements ILineDataSet {

    private final List<Entry> mEntries;
    private final String mLabel;
    private int mColor, mHighLightColor, mCircleColor, mCircleColorHole;
    private float mLineWidth, mHighlightLineWidth, mCircleSize, mValueTextSize;
    private boolean mDrawHorizontalHighlightIndicator = true, mDrawCircleHole = true, mDrawFilled;
    private Drawable mFillDrawable;
    private IValueFormatter mValueFormatter;

    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    /**
     * Matches x exactly and returns the first match in list order; MPAndroidChart's version takes
     * a y too and returns the entry closest to x.
     */
    @Override
    public Entry getEntryForXValue(float x) {
        for (Entry entry : mEntries) {
            if (entry.getX() == x) {
                return entry;
            }
        }
        return null;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setCircleColorHole(int color) {
        mCircleColorHole = color;
    }

    /**
     * Kept as given; MPAndroidChart clamps it to 0.2 to 10 and converts it from dp to pixels.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setHighlightLineWidth(float width) {
        mHighlightLineWidth = width;
    }

    public void setCircleSize(float size) {
        mCircleSize = size;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlightIndicator = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public void setFillDrawable(Drawable drawable) {
        mFillDrawable = drawable;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }
}
