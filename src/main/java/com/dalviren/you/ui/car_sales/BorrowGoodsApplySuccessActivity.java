/*
 * Shows the result screen after a borrow-goods application is submitted, built from the
 * BorrowGoodsApplySuccess passed in the intent. initView fills a one-row list under a header and
 * starts a background thread that empties the local BorrowProduct table. The row's code, money and
 * product count come from that parcelable, and tapping the row opens
 * BorrowGoodsOrderDetailActivity with the bill id. The toolbar's menu text starts HomeActivity
 * with the "module" extra and then calls goBack.
 */
package com.dalviren.you.ui.car_sales;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.model.BorrowGoodsApplySuccess;
import com.dalviren.you.model.BorrowProductDao;
import com.dalviren.you.ui.main.HomeActivity;
import com.dalviren.you.util.DBUtil;

public class BorrowGoodsApplySuccessActivity extends BaseActivity {
    private BorrowGoodsApplySuccess mApplySuccess;

    private ListView vListView;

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
        // Every field the adapter shows comes from this extra, so the caller must put a
        // BorrowGoodsApplySuccess under "success" or getView fails when it dereferences
        // mApplySuccess.
        mApplySuccess = getIntent().getParcelableExtra("success");

        vListView = (ListView) findViewById(R.id.listView);
        View vHeaderView = LayoutInflater.from(mContext)
                .inflate(R.layout.header_commit_apply_success, vListView, false);
        // The header is added before setAdapter because older Android versions reject
        // addHeaderView once an adapter is set.
        vListView.addHeaderView(vHeaderView);

        ApplySuccessAdapter mAdapter = new ApplySuccessAdapter();

        vListView.setAdapter(mAdapter);

        // deleteAll runs off the main thread so database work does not block the UI. It removes
        // every row of the BorrowProduct table, not only the rows of this application.
        new Thread() {
            @Override
            public void run() {
                BorrowProductDao mBorrowProductDao = DBUtil.getDaoSession(mContext)
                        .getBorrowProductDao();
                mBorrowProductDao.deleteAll();
            }
        }.start();
    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomeActivity.class);
                // CLEAR_TOP removes any activities above an existing HomeActivity in the task, so
                // it is brought back rather than stacked again.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("module", "WorkbenchFragment");
                startActivityNoAnim(intent);
                goBack();
            }
        });
    }

    /**
     * Always reports exactly one row, because the screen shows a single application. getItem and
     * getItemId return placeholders since getView reads mApplySuccess directly.
     */
    private class ApplySuccessAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so it is inflated and looked up only
            // when there is no convertView.
            if (convertView == null) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_borrow_goods_apply_success, parent, false);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            holder.vApplyCode.setText(mApplySuccess.getBorrowCode());
            holder.vGoodsMoney.setText(getString(R.string.goods_sum_money_args, mApplySuccess
                    .getBorrowMoney()));
            holder.vProductNum.setText(getString(R.string.product_sum_args, mApplySuccess
                    .getProductCount()));

            holder.vContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BorrowGoodsOrderDetailActivity.class);
                    // "billId" is the key BorrowGoodsOrderDetailActivity reads in its initView, so
                    // the detail screen loads this application's bill.
                    intent.putExtra("billId", mApplySuccess.getBorrowId());
                    mContext.startActivity(intent);
                }
            });

            return v;
        }

        class ViewHolder {
            private View vContentView;
            private TextView vApplyCode;
            private TextView vGoodsMoney;
            private TextView vProductNum;

            public ViewHolder(View view) {
                vContentView = view.findViewById(R.id.layout_content);
                vApplyCode = (TextView) view.findViewById(R.id.tv_borrow_goods_order_code);
                vGoodsMoney = (TextView) view.findViewById(R.id.tv_goods_money);
                vProductNum = (TextView) view.findViewById(R.id.tv_product_num);
            }
        }
    }
}
