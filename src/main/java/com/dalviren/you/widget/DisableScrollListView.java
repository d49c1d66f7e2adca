/*
 * Measures the list tall enough for every row, whatever height its parent offers.
 */
package com.dalviren.you.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的列表：放在列表行或 ScrollView 里时量出全部行的高度
 */
public class DisableScrollListView extends ListView {

    public DisableScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the size is shifted down to fit.
        // AT_MOST makes ListView add up all row heights.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
