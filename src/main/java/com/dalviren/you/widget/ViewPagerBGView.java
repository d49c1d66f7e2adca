/*
 * Cross-fades pager backgrounds. The caller sets the current page index and the scroll fraction.
 * onDraw stretches that page's drawable over the whole view at alpha 1 − degree, then draws the
 * next page's drawable over it at alpha degree. setDegree and setPosition do not invalidate, so
 * the caller must request a redraw after them.
 */
package com.dalviren.you.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * ViewPager 的背景：第 mPosition 页的背景渐隐，下一页的背景按滑动比例 mDegree 渐显
 */
public class ViewPagerBGView extends View {

    private List<Drawable> mDrawableLists;
    private float mDegree;
    private int mPosition;

    public ViewPagerBGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableLists(List<Drawable> drawableLists) {
        mDrawableLists = drawableLists;
        invalidate();
    }

    public void setDegree(float degree) {
        mDegree = degree;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no list, or an index past its end, nothing is drawn. On the last page only its own
        // layer is drawn.
        if (mDrawableLists == null || mPosition >= mDrawableLists.size()) {
            return;
        }
        drawLayer(canvas, mDrawableLists.get(mPosition), 1 - mDegree);
        if (mPosition + 1 < mDrawableLists.size()) {
            drawLayer(canvas, mDrawableLists.get(mPosition + 1), mDegree);
        }
    }

    private void drawLayer(Canvas canvas, Drawable drawable, float alpha) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        // Example: a degree of 0.25 gives the current page round(0.75×255) = 191 and the next page
        // round(0.25×255) = 64.
        drawable.setAlpha(Math.round(alpha * 255));
        drawable.draw(canvas);
    }
}
