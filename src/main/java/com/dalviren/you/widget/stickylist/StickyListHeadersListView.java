/*
 * A FrameLayout that stacks an XListView and, over its top, a strip holding one group header.
 * setAdapter wraps the caller's StickyListHeadersAdapter, so every row carries its group header,
 * made visible only on a group's first row. Every scroll refills the strip with the header of the
 * topmost data row. Grouping compares each row's header id with the row above, so a group's rows
 * must be adjacent. Views written inside this control in XML are moved in onFinishInflate into the
 * list's header views.
 */
package com.dalviren.you.widget.stickylist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalviren.you.widget.XListView;

/**
 * 分组头吸顶的列表：每组第一行上方显示分组头，当前最上面一行所在组的头固定在顶部。
 * 列表是一个 XListView（加载更多等经 getXListView）；布局中写在本控件里的子 View 成为列表的头部。
 */
public class StickyListHeadersListView extends FrameLayout {

    private final XListView vListView;
    private final FrameLayout vStickyHeader;
    private View vHeaderView;
    private StickyListHeadersAdapter mAdapter;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        vListView = new XListView(context, null);
        // The list is added first and the strip second, so the strip draws over the list.
        // onFinishInflate relies on these two being children 0 and 1.
        addView(vListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        vStickyHeader = new FrameLayout(context);
        addView(vStickyHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        vListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem also counts the list's header views. Subtracting them gives the
                // adapter position, which is negative while an XML header is still on top.
                updateStickyHeader(firstVisibleItem - vListView.getHeaderViewsCount());
            }
        });
    }

    /**
     * 布局里写在本控件中的 View 移到列表头部
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated children come after the two views made in the constructor. Removing the view at
        // index 2 each time moves the next one into that index. All of them become list headers in
        // XML order, and only the first is kept as vHeaderView.
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeView(child);
            if (vHeaderView == null) {
                vHeaderView = child;
            }
            vListView.addHeaderView(child);
        }
    }

    public View getHeaderView() {
        return vHeaderView;
    }

    public XListView getXListView() {
        return vListView;
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        final WrapperAdapter wrapper = new WrapperAdapter();
        // Changes in the caller's adapter are passed on to the wrapper, which is the adapter the
        // ListView actually observes.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
            }
        });
        vListView.setAdapter(wrapper);
    }

    private void updateStickyHeader(int position) {
        // The strip is hidden when no adapter is set, when a list header is on top (negative
        // position) or when the position lies past the data, such as at the footer.
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            vStickyHeader.setVisibility(GONE);
            return;
        }
        View convertView = vStickyHeader.getChildCount() > 0 ? vStickyHeader.getChildAt(0) : null;
        View header = mAdapter.getHeaderView(position, convertView, vStickyHeader);
        // The adapter may rebind the strip's current view in place; only a newly made view
        // replaces it.
        if (header != convertView) {
            vStickyHeader.removeAllViews();
            vStickyHeader.addView(header);
        }
        vStickyHeader.setVisibility(VISIBLE);
    }

    private boolean isFirstOfGroup(int position) {
        // Row 0 always starts a group, and any other row starts one when its header id differs
        // from the row above. Example: ids 7, 7, 9 make rows 0 and 2 the first of their groups.
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    /**
     * 每行是一个竖排容器：分组头（只在组的第一行显示）与原来的行
     */
    private class WrapperAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            // View types pass through unchanged, so a recycled container's inner row was made for
            // the same type.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is a container built here earlier, with the header as child 0 and
            // the row as child 1.
            LinearLayout container = (LinearLayout) convertView;
            if (container == null) {
                container = new LinearLayout(getContext());
                container.setOrientation(LinearLayout.VERTICAL);
            }
            View oldHeader = container.getChildAt(0);
            View oldItem = container.getChildAt(1);
            // The old children are detached so the caller's adapter can rebind them as convert
            // views and they can be added again without a parent. In a fresh container both are
            // null, so the adapter makes new ones.
            container.removeAllViews();
            View header = mAdapter.getHeaderView(position, oldHeader, container);
            // On a row that does not start a group, the header is set GONE rather than left out,
            // so every container keeps the two-child shape the recycling above reads.
            header.setVisibility(isFirstOfGroup(position) ? VISIBLE : GONE);
            container.addView(header);
            container.addView(mAdapter.getView(position, oldItem, container));
            return container;
        }
    }
}
