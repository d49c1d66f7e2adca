/*
 * Hosts one OrderDetailsFragment built from the order_type, order_id and is_leader string extras;
 * extras that are absent reach it as null.
 */
package com.dalviren.you.ui.order;

import android.os.Bundle;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;

/**
 * 订单详情（无申请折扣页）：只放一个 OrderDetailsFragment，order_type 为请求类型，order_id 为订单
 */
public class OrderDetailsActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details2);
        initToolBar(R.string.order_details, 0, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        // The fragment is added only while the container is empty, so after recreation the
        // restored fragment is kept rather than doubled.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment, OrderDetailsFragment.newInstance(
                            getIntent().getStringExtra("order_type"),
                            getIntent().getStringExtra("order_id"),
                            getIntent().getStringExtra("is_leader")))
                    .commit();
        }
    }

    /**
     * No listeners here; the fragment handles its own views.
     */
    @Override
    protected void setListener() {
    }
}
