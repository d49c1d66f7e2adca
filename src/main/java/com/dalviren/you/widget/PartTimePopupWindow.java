/*
 * A drop-down menu of four entries that share one click handler. The listener gets the clicked
 * view and tells the entries apart by its id. It also receives the panel's open and close
 * animation events.
 */
package com.dalviren.you.widget;

import android.content.Context;
import android.view.View;

import com.dalviren.you.R;

/**
 * 兼职接单的入口弹窗：我的接单客户、我的客户、已接订单、共享商品；点一项关闭弹窗并回调被点的项
 */
public class PartTimePopupWindow extends DropDownPopWindow {

    public interface OnListener extends OnAnimationListener {
        void onClick(View v);
    }

    public PartTimePopupWindow(Context context, final OnListener listener) {
        super(context, R.layout.popup_part_time, listener);
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss only starts the collapse animation, so the callback runs while the panel
                // is still closing.
                dismiss();
                listener.onClick(v);
            }
        };
        getContentView().findViewById(R.id.layout_order_receiving).setOnClickListener(itemClick);
        getContentView().findViewById(R.id.layout_my_client).setOnClickListener(itemClick);
        getContentView().findViewById(R.id.layout_received_order).setOnClickListener(itemClick);
        getContentView().findViewById(R.id.layout_shared_product).setOnClickListener(itemClick);
    }
}
