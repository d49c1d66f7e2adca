/*
 * Switches a screen between a loading view, a no-data view, a failure view and the caller's
 * content. The constructor inflates the three status views as children. showStatus makes exactly
 * one of them visible, shows this layout and hides the content view. dismissAll hides all three,
 * and also hides this layout unless the content view is its own child. Because the constructor
 * ends in the loading state, a later setContentView sees this layout visible and hides the content
 * until showContentLayout reveals it.
 */
package com.dalviren.you.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviren.you.R;

/**
 * 页面状态切换：请求中、无数据、失败（调用者给失败页加点击重试）与内容页之间切换。
 * 内容页可写在本布局之内，也可在本布局之下：显示一种状态时隐藏 setContentView 给的内容；
 * 显示内容时收起状态页（内容在本布局之外时本布局隐藏）。刚创建时为请求中。
 */
public class StatusSwitchLayout extends FrameLayout {

    private final View vRequestLayout;
    private final View vNoDataLayout;
    private final View vFailureLayout;
    private final ImageView vNoDataImage;
    private final TextView vNoDataBtn;
    private final TextView vNoDataSkip;
    private View vContentView;

    public StatusSwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_status_switch, this);
        vRequestLayout = findViewById(R.id.layout_request);
        vNoDataLayout = findViewById(R.id.layout_no_data);
        vFailureLayout = findViewById(R.id.layout_failure);
        vNoDataImage = (ImageView) findViewById(R.id.iv_no_data);
        vNoDataBtn = (TextView) findViewById(R.id.tv_no_data);
        vNoDataSkip = (TextView) findViewById(R.id.tv_no_data_skip);
        // A background set in XML is kept; the default colour is applied only when the layout has
        // none.
        if (getBackground() == null) {
            setBackgroundResource(R.color.background);
        }
        showRequestLayout();
    }

    /**
     * 内容页：显示状态时隐藏，showContentLayout 时显示
     */
    public void setContentView(View contentView) {
        vContentView = contentView;
        // The content gets the opposite of this layout's visibility. After the constructor or any
        // show call this layout is VISIBLE, so the content goes GONE. After dismissAll with
        // content outside the layout, it is GONE and the content stays shown. Passing null throws
        // a NullPointerException here.
        vContentView.setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void showRequestLayout() {
        showStatus(vRequestLayout);
    }

    public void showNoDataLayout() {
        showStatus(vNoDataLayout);
    }

    public void showFailureLayout() {
        showStatus(vFailureLayout);
    }

    public void showContentLayout() {
        dismissAll();
        if (vContentView != null) {
            vContentView.setVisibility(VISIBLE);
        }
    }

    /**
     * 收起所有状态页，露出内容或下面的页面
     */
    public void dismissAll() {
        vRequestLayout.setVisibility(GONE);
        vNoDataLayout.setVisibility(GONE);
        vFailureLayout.setVisibility(GONE);
        // Content that is a child of this layout can only be seen while the layout is visible, so
        // the layout stays shown. With no content, or content placed elsewhere, the layout itself
        // is hidden to expose what lies below it.
        if (vContentView == null || vContentView.getParent() != this) {
            setVisibility(GONE);
        }
    }

    private void showStatus(View status) {
        vRequestLayout.setVisibility(status == vRequestLayout ? VISIBLE : GONE);
        vNoDataLayout.setVisibility(status == vNoDataLayout ? VISIBLE : GONE);
        vFailureLayout.setVisibility(status == vFailureLayout ? VISIBLE : GONE);
        // Needed because an earlier dismissAll may have hidden the whole layout.
        setVisibility(VISIBLE);
        if (vContentView != null) {
            vContentView.setVisibility(GONE);
        }
    }

    public View getRequestLayout() {
        return vRequestLayout;
    }

    public View getFailureLayout() {
        return vFailureLayout;
    }

    /**
     * 无数据页的提示文字
     */
    public TextView getNoDataBtn() {
        return vNoDataBtn;
    }

    /**
     * 无数据页的跳转按钮，默认隐藏
     */
    public TextView getNoDataSkip() {
        return vNoDataSkip;
    }

    public void setNoDataImgRes(int resId) {
        vNoDataImage.setImageResource(resId);
    }
}
