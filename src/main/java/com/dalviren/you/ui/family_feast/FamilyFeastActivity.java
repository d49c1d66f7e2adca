/*
 * Shows the family-feast menu and starts one of three screens from it: a new borrow-goods
 * application, the borrow order list, or the family-feast order list.
 */
package com.dalviren.you.ui.family_feast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_apply.FamilyFeastSelectProductActivity;
import com.dalviren.you.ui.family_feast.borrow_goods_order.BorrowGoodsOrderListActivity;
import com.dalviren.you.ui.family_feast.family_feast_order.FamilyFeastOrderListActivity;

/**
 * 家宴：借货申请、借货单、家宴订单的入口
 */
public class FamilyFeastActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_feast);
        initToolBar(R.string.family_feast, 0, R.color.white);
        initView();
        setListener();
    }

    /**
     * Nothing to bind: the three entries are used only through the click listeners in setListener.
     */
    @Override
    protected void initView() {
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_borrow_goods_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 新的借货申请：先清空本地保存的商品、情义礼和客户资料
                Intent intent = new Intent(mContext, FamilyFeastSelectProductActivity.class);
                // Only this entry passes an extra, isFirst = true, for the product selection page
                // to read; the two list pages are started with none.
                intent.putExtra("isFirst", true);
                startActivity(intent);
            }
        });
        findViewById(R.id.layout_borrow_goods_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, BorrowGoodsOrderListActivity.class));
            }
        });
        findViewById(R.id.layout_family_feast_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, FamilyFeastOrderListActivity.class));
            }
        });
    }
}
