/*
 * A wrap-content, non-focusable popup whose root view is a single TextView showing a
 * string-resource prefix followed by the order code. Outside touches are enabled and a background
 * is set, so a tap elsewhere closes it.
 */
package com.dalviren.you.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalviren.you.R;

/**
 * 在按钮下方显示订单编号（可选中复制），点外面关闭
 */
public class ShowOrderCodePopWindow extends PopupWindow {

    private final Context mContext;
    private final TextView vOrderCode;

    public ShowOrderCodePopWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_order_code, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContext = context;
        // The inflated layout's root must be the TextView, or this cast fails.
        vOrderCode = (TextView) getContentView();
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setData(String orderCode) {
        vOrderCode.setText(mContext.getString(R.string.order_code) + orderCode);
    }
}
