/*
 * Base for full-screen popups whose panel (layout_panel) unfolds downward from its top edge when
 * shown below an anchor. The panel folds back up before the window actually closes. showAsDropDown
 * and dismiss both go through animatePanel, which reports each animation's start and end to the
 * listener. Taps outside the panel dismiss the popup.
 */
package com.dalviren.you.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalviren.you.R;

/**
 * 从按钮下方展开的弹窗：面板（layout_panel）自上而下展开、收起，动画开始与结束告诉调用者；
 * 点下方变暗处关闭（PartTimePopupWindow、CalendarSelectPopWindow 共用）
 */
abstract class DropDownPopWindow extends PopupWindow {

    interface OnAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private static final long DURATION = 300;

    private final View vPanel;
    /**
     * Must be non-null, because animatePanel calls it unconditionally.
     */
    private final OnAnimationListener mAnimationListener;
    /**
     * True from the start of the collapse until the real close, so repeated dismiss calls start
     * only one collapse.
     */
    private boolean mDismissing;

    DropDownPopWindow(Context context, int layoutRes, OnAnimationListener listener) {
        super(LayoutInflater.from(context).inflate(layoutRes, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mAnimationListener = listener;
        vPanel = getContentView().findViewById(R.id.layout_panel);
        // Scaling around y = 0 makes the panel grow and shrink from its top edge.
        vPanel.setPivotY(0);
        // A clickable panel consumes its own taps, so only taps outside it reach the root listener
        // that dismisses.
        vPanel.setClickable(true);
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // The panel starts collapsed once the window is shown, then grows to full height over 300
        // ms.
        vPanel.setScaleY(0);
        animatePanel(1, null);
    }

    /**
     * 收起动画结束后才真正关闭
     */
    @Override
    public void dismiss() {
        if (mDismissing) {
            return;
        }
        mDismissing = true;
        animatePanel(0, new Runnable() {
            @Override
            public void run() {
                // Calls PopupWindow.dismiss directly, because this class's dismiss would start
                // another collapse.
                DropDownPopWindow.super.dismiss();
                mDismissing = false;
            }
        });
    }

    private void animatePanel(float scaleY, final Runnable endAction) {
        vPanel.animate().scaleY(scaleY).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimationListener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimationListener.onAnimationEnd();
                if (endAction != null) {
                    endAction.run();
                }
            }
        }).start();
    }
}
