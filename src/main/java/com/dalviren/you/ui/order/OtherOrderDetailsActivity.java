/*
 * Shows an order-details screen as a ListView inside a StatusSwitchLayout, framed by header and
 * footer views. The list is filled by an adapter that always reports three rows. No data is
 * requested, so the content view is shown as soon as the screen is built. Each row is inflated
 * from the product-item layout and keeps a ViewHolder in its tag for reuse.
 */
package com.dalviren.you.ui.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.widget.StatusSwitchLayout;

public class OtherOrderDetailsActivity extends BaseActivity {

    private StatusSwitchLayout vStatusSwitchLayout;
    private ListView vListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_order_details);
        initToolBar(R.string.order_details, 0, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (ListView) findViewById(R.id.listView);
        // The status layout is given the list as its content view, so showContentLayout reveals
        // it.
        vStatusSwitchLayout.setContentView(vListView);
        View vHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_other_order_details, vListView, false);
        View vFooterView = LayoutInflater.from(mContext).inflate(R.layout.footer_other_order_details, vListView, false);

        // The header and footer are added before setAdapter in showDetails, which older Android
        // versions require.
        vListView.addHeaderView(vHeaderView);
        vListView.addFooterView(vFooterView);
        showDetails();
    }

    @Override
    protected void setListener() {

    }

    private void showDetails() {
        // The content view is shown straight away, since nothing has to load first.
        vStatusSwitchLayout.showContentLayout();
        vListView.setAdapter(new OtherOrderDetailsAdapter());
    }

    private class OtherOrderDetailsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always three rows, not counting the header and footer.
            return 3;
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
            ViewHolder holder = null;
            // New rows are inflated and tagged with a holder; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_details_product_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }

        class ViewHolder {

            public ViewHolder(View convertView) {

            }
        }
    }
}
