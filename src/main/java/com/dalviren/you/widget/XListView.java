/*
 * Extends ListView with a header that grows while the user drags down at the top, and a footer
 * that starts paging. onTouchEvent tracks raw Y between events and sizes the header through
 * setHeaderHeight. On release it collapses the header and calls onRefresh if the header reached
 * mRefreshHeight. The footer click and onScroll both go through startLoadMore, whose mLoading flag
 * blocks repeats until stopLoadMore. The list is its own scroll listener and forwards each event
 * to the caller's listener.
 */
package com.dalviren.you.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.R;

/**
 * 下拉刷新、加载更多的列表。
 * 下拉：在顶部往下拉出头部，拉过 REFRESH_HEIGHT 后松手回调 onRefresh（setPullRefreshEnable 可关闭）。
 * 加载更多：setPullLoadEnable(true, ..) 后点底部或（setAutoLoadMoreEnable(true) 时）滑到底部回调
 * onLoadMore，直到 stopLoadMore 之前不再回调；setPullLoadEnable(false, ..) 后底部显示没有更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Pull distance in dp; at density 2.0 it becomes 120 px.
     */
    private static final int REFRESH_HEIGHT_DP = 60;

    private final TextView vHeaderText;
    private final TextView vFooterText;
    private final int mRefreshHeight;
    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable;
    private boolean mAutoLoadMore;
    private boolean mLoading;
    /**
     * -1 means no ACTION_DOWN has been seen for this gesture, so the first move counts as zero
     * distance.
     */
    private float mLastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast truncates: at density 1.33 the 79.8 px result becomes 79.
        mRefreshHeight = (int) (REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.layout_xlistview_header, this, false);
        vHeaderText = (TextView) header.findViewById(R.id.tv_xlistview_header);
        // The header starts collapsed, so nothing shows above the first row until the user pulls.
        setHeaderHeight(0);
        // Header and footer count as list positions, so getHeaderViewsCount is needed when mapping
        // a clicked position back to adapter data.
        addHeaderView(header, null, false);
        View footer = inflater.inflate(R.layout.layout_xlistview_footer, this, false);
        vFooterText = (TextView) footer.findViewById(R.id.tv_xlistview_footer);
        vFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // Paging starts disabled with the footer hidden.
        setPullLoadEnable(false, GONE);
        // Calls super directly because the override below only stores the caller's listener.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        mAutoLoadMore = enable;
    }

    /**
     * @param footerVisibility 底部的可见性（View.VISIBLE / View.GONE）
     */
    public void setPullLoadEnable(boolean enable, int footerVisibility) {
        mPullLoadEnable = enable;
        // Visibility and the enable flag are independent: a visible footer with enable false shows
        // the no-more text.
        vFooterText.setVisibility(footerVisibility);
        updateFooterText();
    }

    public void stopLoadMore() {
        mLoading = false;
        updateFooterText();
    }

    private void updateFooterText() {
        // The loading text wins over the enable flag, so a load in progress keeps showing it even
        // if paging was just disabled.
        vFooterText.setText(mLoading ? R.string.xlistview_loading
                : mPullLoadEnable ? R.string.xlistview_load_more : R.string.xlistview_no_more);
    }

    private void startLoadMore() {
        // Stops the footer click and onScroll from firing while a page is loading. Each onLoadMore
        // must be followed by stopLoadMore, or no further page is ever requested.
        if (!mPullLoadEnable || mLoading) {
            return;
        }
        mLoading = true;
        updateFooterText();
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = vHeaderText.getLayoutParams();
        // Negative heights from an upward drag are clamped to zero. The label is chosen from the
        // unclamped value, which only matters at or above mRefreshHeight.
        params.height = Math.max(0, height);
        vHeaderText.setLayoutParams(params);
        vHeaderText.setText(height >= mRefreshHeight ? R.string.xlistview_release_refresh : R.string.xlistview_pull_refresh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: rawY 300 then 340 gives deltaY 40, which adds 20 px to the header
                // below.
                float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int headerHeight = vHeaderText.getLayoutParams().height;
                // Takes over a move only at the top of the list, and only while pulling down or
                // while the header is already open. This lets an upward drag shrink the header
                // before the list starts scrolling.
                if (mPullRefreshEnable && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
                    // 拉动距离的一半作为头部高度的变化
                    setHeaderHeight(headerHeight + (int) (deltaY / 2));
                    // Consuming the move keeps the list from scrolling while the header is
                    // resized.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // Read before setHeaderHeight(0) resets it; this is the height at which the user
                // let go.
                int pulledHeight = vHeaderText.getLayoutParams().height;
                if (pulledHeight > 0) {
                    setHeaderHeight(0);
                    // With a 120 px threshold, a release at 130 refreshes and a release at 100
                    // only collapses the header.
                    if (pulledHeight >= mRefreshHeight && mListener != null) {
                        mListener.onRefresh();
                    }
                    // 下拉结束不算点到列表行
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            default:
                break;
        }
        // ACTION_DOWN and moves not consumed above still reach ListView, so normal scrolling and
        // clicks keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * 调用者的滚动监听照常收到回调
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Not passed to super: the list stays the only listener ListView knows about, and relays
        // events through onScrollStateChanged and onScroll.
        mScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and footer, so a list holding only those two never
        // triggers a load. Otherwise, once the last position (the footer included) is visible, a
        // load starts.
        if (mAutoLoadMore && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
