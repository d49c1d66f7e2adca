/*
 * A RecyclerView that also reports plain taps to an optional listener, anywhere over the list
 * including its rows. Every touch event is copied to a GestureDetector before the normal dispatch.
 */
package com.dalviren.you.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 能响应单击的 RecyclerView：在列表上轻点（不是滑动）时回调 onSingleClick
 */
public class MyRecyclerView extends RecyclerView {

    public interface OnSingleClickListener {
        void onSingleClick();
    }

    private final GestureDetector mGestureDetector;
    private OnSingleClickListener mOnSingleClickListener;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Runs on the up event of a tap that did not become a scroll or a long press.
                if (mOnSingleClickListener != null) {
                    mOnSingleClickListener.onSingleClick();
                }
                return true;
            }
        });
    }

    public void setOnSingleClickListener(OnSingleClickListener listener) {
        mOnSingleClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored and dispatch continues, so scrolling and row clicks
        // work as before.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
