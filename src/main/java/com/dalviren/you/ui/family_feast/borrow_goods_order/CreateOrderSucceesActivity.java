/*
 * Shows the result of a submitted order using the CreateOrderSuccessInfo that CreateOrderActivity
 * passes under "success", and offers two ways on: the toolbar menu text returns to the home
 * workbench, and the details row opens the new order's details.
 */
package com.dalviren.you.ui.family_feast.borrow_goods_order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.model.CreateOrderSuccessInfo;
import com.dalviren.you.ui.family_feast.family_feast_order.FamilyFeastOrderDetailsActivity;
import com.dalviren.you.ui.main.HomeActivity;

/**
 * 创建请喜酒订单成功
 */

public class CreateOrderSucceesActivity extends BaseActivity {

    private TextView vOrderCode, vGoodsMoney, vProductNum;
    private CreateOrderSuccessInfo successInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order_success);
        initToolBar(R.string.order_commit_success, R.string.finish, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        // Read before any text is set, because all three lines below are filled from this object.
        successInfo = getIntent().getParcelableExtra("success");
        vOrderCode = (TextView) findViewById(R.id.tv_borrow_goods_order_code);
        vGoodsMoney = (TextView) findViewById(R.id.tv_goods_money);
        vProductNum = (TextView) findViewById(R.id.tv_product_num);
        // The order code is appended directly to the label text instead of going through a format
        // argument.
        vOrderCode.setText(getString(R.string.order_code) + successInfo.getOrderCode());
        vGoodsMoney.setText(getString(R.string.goods_sum_money_args, successInfo.getRealPayMoney()));
        vProductNum.setText(getString(R.string.product_sum_args, successInfo.getProductAccount()));
    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回到首页的工作台
                Intent intent = new Intent(mContext, HomeActivity.class);
                // NEW_TASK with CLEAR_TOP brings an existing home instance forward and clears the
                // activities above it. The "module" extra selects the workbench fragment.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("module", "WorkbenchFragment");
                startActivityNoAnim(intent);
                goBack();
            }
        });
        findViewById(R.id.layout_skip_borrow_goods_order_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the details of the order just created, using the id from the success info;
                // this screen stays open beneath it.
                Intent intent = new Intent(mContext, FamilyFeastOrderDetailsActivity.class);
                intent.putExtra("order_id", successInfo.getOrderId());
                startActivity(intent);
            }
        });
    }
}
