/*
 * Shows the submitted borrow order as a tappable card and opens its details on tap, then wipes the
 * locally stored application data in the background. The data comes in the Parcelable extra
 * "success" and feeds both the card and the details link. The toolbar's finish item returns to the
 * home screen's workbench tab.
 */
package com.dalviren.you.ui.family_feast.borrow_goods_apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.model.BorrowGoodsApplySuccess;
import com.dalviren.you.model.DaoSession;
import com.dalviren.you.ui.family_feast.borrow_goods_order.BorrowGoodsOrderDetailsActivity;
import com.dalviren.you.ui.main.HomeActivity;
import com.dalviren.you.util.DBUtil;

/**
 * 家宴借货申请提交成功：显示借货单，点击查看借货单详情；本地保存的申请内容清空
 */
public class ApplyOrderSucceesActivity extends BaseActivity {

    private BorrowGoodsApplySuccess mSuccessInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_apply_success);
        initToolBar(R.string.order_commit_success, R.string.finish, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        mSuccessInfo = getIntent().getParcelableExtra("success");

        ListView vListView = (ListView) findViewById(R.id.listView);
        // Both views go in as headers before the adapter is set to null, so the list wraps them
        // and shows just the header and the order card.
        vListView.addHeaderView(LayoutInflater.from(mContext).inflate(R.layout.header_commit_apply_success, vListView, false));
        View vOrderView = LayoutInflater.from(mContext).inflate(R.layout.item_borrow_goods_apply_success, vListView, false);
        ((TextView) vOrderView.findViewById(R.id.tv_borrow_goods_order_code)).setText(mSuccessInfo.getBorrowCode());
        ((TextView) vOrderView.findViewById(R.id.tv_goods_money)).setText(getString(R.string.goods_sum_money_args, mSuccessInfo.getBorrowMoney()));
        ((TextView) vOrderView.findViewById(R.id.tv_product_num)).setText(getString(R.string.product_sum_args, mSuccessInfo.getProductCount()));
        vOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BorrowGoodsOrderDetailsActivity.class);
                intent.putExtra("order_id", mSuccessInfo.getBorrowId());
                // The details screen is keyed by the borrow id, not by the code shown on the card,
                // together with page_type "1".
                intent.putExtra("page_type", "1");
                startActivity(intent);
            }
        });
        vListView.addHeaderView(vOrderView);
        vListView.setAdapter(null);

        // 申请已提交，清空本地的借货商品、情义礼和客户资料
        new Thread() {
            @Override
            public void run() {
                // The three tables are wiped on a worker thread, off the main thread, and nothing
                // here waits for the wipe to finish.
                DaoSession daoSession = DBUtil.getDaoSession(mContext);
                daoSession.getBorrowProductDao().deleteAll();
                daoSession.getFeastOrderGiftDao().deleteAll();
                daoSession.getFeastClientDao().deleteAll();
            }
        }.start();
    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomeActivity.class);
                // NEW_TASK with CLEAR_TOP drops the activities above an existing HomeActivity, and
                // the module extra picks its workbench tab; this screen then finishes itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("module", "WorkbenchFragment");
                startActivityNoAnim(intent);
                goBack();
            }
        });
    }
}
