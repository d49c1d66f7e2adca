/*
 * A titled grid of checkable filter options built from a list of Filter objects. A tap toggles an
 * option. Unless the multiChoice attribute is true, a tap first clears every option, so at most
 * one stays checked. Checked ids are read back by matching each grid child index to the same list
 * index.
 */
package com.dalviren.you.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.model.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧栏里的一组筛选项：标题与三列选项，点选项选中或取消；
 * 默认单选（getSelectId），布局中 multiChoice="true" 时可多选（getSelectList）
 */
public class FilterView extends LinearLayout {

    private final TextView vTitle;
    private final GridLayout vItems;
    private final boolean mMultiChoice;
    private List<Filter> mFilters = new ArrayList<>();

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FilterView);
        // Read once at construction; defaults to single choice.
        mMultiChoice = array.getBoolean(R.styleable.FilterView_multiChoice, false);
        array.recycle();
        LayoutInflater.from(context).inflate(R.layout.view_filter, this);
        vTitle = (TextView) findViewById(R.id.tv_title);
        vItems = (GridLayout) findViewById(R.id.layout_items);
    }

    public void setDataToView(String title, List<Filter> filters) {
        vTitle.setText(title);
        mFilters = filters == null ? new ArrayList<Filter>() : filters;
        // Old options are removed so that child index i always matches mFilters index i, which
        // getSelectList relies on.
        vItems.removeAllViews();
        for (Filter filter : mFilters) {
            final CheckedTextView vItem = (CheckedTextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_filter, vItems, false);
            vItem.setText(filter.getFilterName());
            vItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is taken before resetSelected clears this item too. In single
                    // choice with A checked, tapping A gives false, so A turns off. Tapping B
                    // gives true, so A is cleared and B is checked.
                    boolean checked = !vItem.isChecked();
                    if (!mMultiChoice) {
                        resetSelected();
                    }
                    vItem.setChecked(checked);
                }
            });
            vItems.addView(vItem);
        }
    }

    public void resetSelected() {
        for (int i = 0; i < vItems.getChildCount(); i++) {
            ((CheckedTextView) vItems.getChildAt(i)).setChecked(false);
        }
    }

    /**
     * 选中项的 id，未选时为 ""
     */
    public String getSelectId() {
        // Returns the first checked id in grid order, or "" when nothing is checked.
        List<String> ids = getSelectList();
        return ids.isEmpty() ? "" : ids.get(0);
    }

    /**
     * Order follows the grid: with options 0 and 2 checked, the result is [id of 0, id of 2].
     */
    public List<String> getSelectList() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < vItems.getChildCount(); i++) {
            if (((CheckedTextView) vItems.getChildAt(i)).isChecked()) {
                ids.add(mFilters.get(i).getFilterId());
            }
        }
        return ids;
    }
}
