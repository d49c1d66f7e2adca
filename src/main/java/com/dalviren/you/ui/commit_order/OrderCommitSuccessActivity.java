/*
 * Lists the orders just created, read from the "order_list" Parcelable extra, under a header that
 * shows how many there are. Each row shows the paid amount with two decimals and opens that
 * order's details when its content area is tapped. The toolbar menu text starts HomeActivity with
 * the "module" extra and then leaves this screen.
 */
package com.dalviren.you.ui.commit_order;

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
import com.dalviren.you.model.CommitOrder;
import com.dalviren.you.ui.main.HomeActivity;
import com.dalviren.you.ui.order.OrderDetailsActivity2;
import com.dalviren.you.util.NumFormatUtils;

import java.text.DecimalFormat;
import java.util.List;

public class OrderCommitSuccessActivity extends BaseActivity {

    private ListView vListView;
    private TextView vOrderSize;
    private OrderSuccessAdapter mAdapter;
    /**
     * Shared by all rows. The pattern "0.00" always prints two decimals, so 12.5 shows as "12.50"
     * and 3 as "3.00".
     */
    private DecimalFormat format = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_commit_success);
        initToolBar(R.string.order_commit_success, R.string.finish, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        List<CommitOrder> list = getIntent().getParcelableArrayListExtra("order_list");
        vListView = findViewById(R.id.listView);
        View vHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_order_commit_success, vListView, false);
        // The header is added before setAdapter, the order that older ListView releases require.
        vListView.addHeaderView(vHeaderView);
        vOrderSize = vHeaderView.findViewById(R.id.tv_order_size);

        initData(list);
    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomeActivity.class);
                // CLEAR_TOP brings an existing HomeActivity forward and closes the activities
                // above it in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("module", "WorkbenchFragment");
                startActivityNoAnim(intent);
                goBack();
            }
        });
    }

    /**
     * Creates the adapter on the first call and afterwards swaps in the new list. list must be
     * non-null, because size() is read before either branch.
     */
    private void initData(List<CommitOrder> list) {
        vOrderSize.setText(getString(R.string.order_size, list.size()));
        if (mAdapter == null) {
            mAdapter = new OrderSuccessAdapter(list);
            vListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged(list);
        }
    }

    private class OrderSuccessAdapter extends BaseAdapter {

        private List<CommitOrder> list;

        private OrderSuccessAdapter(List<CommitOrder> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 :list.size();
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
            // Positions here count only orders, because ListView shifts its own positions past the
            // header before calling the adapter.
            final CommitOrder order = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_success, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vDescription.setText(order.getDescription());
            holder.vStoreName.setText(order.getDealerName());
            holder.vOrderCode.setText(getString(R.string.order_code) + order.getOrderId());
            // The amount arrives as a string and is converted to a double, then formatted, so
            // "99.9" becomes "99.90" before it is inserted into real_pay_money.
            String realPayMoney = format.format(NumFormatUtils.stringToDouble(order.getRealPayMoney()));
            holder.vRealPayMoney.setText(getString(R.string.real_pay_money, realPayMoney));
            holder.vProductNum.setText(getString(R.string.amount, order.getProductAccount()));

            // Recreated on each bind so a recycled row opens the order it currently shows.
            // order_type is always sent as the string "1".
            holder.vContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, OrderDetailsActivity2.class);
                    intent.putExtra("order_id", order.getOrderId());
                    intent.putExtra("order_type", "1");
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Replaces the backing list by reference, not by copy, then redraws all rows.
         */
        public void notifyDataSetChanged(List<CommitOrder> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        class ViewHolder {
            private TextView vStoreName, vOrderCode, vRealPayMoney, vProductNum, vDescription;
            private View vContentLayout;

            public ViewHolder(View view) {
                vStoreName = view.findViewById(R.id.tv_store_name);
                vOrderCode = view.findViewById(R.id.tv_order_code);
                vRealPayMoney = view.findViewById(R.id.tv_real_pay_money);
                vProductNum = view.findViewById(R.id.tv_product_num);
                vDescription = view.findViewById(R.id.tv_description);
                vContentLayout = view.findViewById(R.id.layout_content);
            }
        }
    }
}
