/*
 * Overrides two hooks of the family-feast relation page: the URL its order list loads from, and
 * the screen that a tapped order opens.
 */
package com.dalviren.you.ui.car_sales;

import android.content.Intent;

import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.FeastOrder;
import com.dalviren.you.ui.order.OrderDetailsActivity2;

/**
 * 车销借货单关联的订单：与家宴借货单的关联订单页相同，只是取车销借货单的订单，点击打开订单详情
 */
public class BorrowGoodsOrderRelationActivity extends com.dalviren.you.ui.family_feast.borrow_goods_order.BorrowGoodsOrderRelationActivity {

    @Override
    protected String getRelationOrderListUrl() {
        return HttpHelper.HTTP_URL + HttpHelper.CAR_SALES.BORROW_GOODS_ORDER_RELATION;
    }

    @Override
    protected void openOrderDetails(FeastOrder order) {
        Intent intent = new Intent(mContext, OrderDetailsActivity2.class);
        intent.putExtra("order_id", order.getOrderId());
        // order_type is fixed at "1" and no is_leader extra is sent, so OrderDetailsActivity2
        // passes null for it.
        intent.putExtra("order_type", "1");
        startActivity(intent);
    }
}
