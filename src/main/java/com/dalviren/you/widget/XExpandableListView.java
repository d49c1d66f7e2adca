/*
 * Adds a footer with a load-more label to an expandable list. setPullLoadEnable only toggles that
 * label's visibility; no loading callback is attached.
 */
package com.dalviren.you.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalviren.you.R;

/**
 * 可展开列表，底部的加载更多提示随 setPullLoadEnable 显示或隐藏（默认隐藏）
 */
public class XExpandableListView extends ExpandableListView {

    private final TextView vFooterText;

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View footer = LayoutInflater.from(context).inflate(R.layout.layout_xlistview_footer, this, false);
        vFooterText = (TextView) footer.findViewById(R.id.tv_xlistview_footer);
        vFooterText.setText(R.string.xlistview_load_more);
        // With selectable false, the footer is not a clickable item. The footer row stays in the
        // list even while its label is GONE.
        addFooterView(footer, null, false);
        setPullLoadEnable(false);
    }

    public void setPullLoadEnable(boolean enable) {
        vFooterText.setVisibility(enable ? VISIBLE : GONE);
    }
}
