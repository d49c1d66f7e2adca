/*
 * GridLayoutManager subclass that only forwards its constructor arguments and adds no behaviour of
 * its own.
 */
package com.dalviren.you.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 放在 ScrollView 或列表行里的网格：RecyclerView 为 wrap_content 时量出全部条目（support 28 的自动测量）
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
