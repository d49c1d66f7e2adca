/*
 * Shows a read-only list of the products in an order being confirmed, read from the "list" extra,
 * with the total count from "sumProductNum" in the toolbar's menu text. The "ownerStatus" extra
 * decides, for every row, whether a commission line is shown. onCreate sets the layout and
 * toolbar, then calls initView, which reads all extras before the adapter is attached, so getView
 * always sees ownerStatus already set.
 */
package com.dalviren.you.ui.commit_order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.model.ConfirmOrderProduct;

import java.util.List;

public class ConfirmOrderProductListActivity extends BaseActivity {

    private List<ConfirmOrderProduct> list;

    private String sumProductNum;

    /**
     * Only the exact value "1" hides the commission; null or any other value shows it.
     */
    private String ownerStatus;

    private ListView vListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order_product_list);
        initToolBar(R.string.order_product_list ,Menu.NONE , R.color.white );

        initView();

        setListener();
    }

    @Override
    protected void initView() {
        list = getIntent().getParcelableArrayListExtra("list");
        sumProductNum = getIntent().getStringExtra("sumProductNum");
        ownerStatus = getIntent().getStringExtra("ownerStatus");

        vListView = (ListView) findViewById(R.id.listView);

        vListView.setAdapter(new ConfirmOrderProductAdapter());
        vMenuText.setVisibility(View.VISIBLE);
        // sumProductNum is displayed as sent by the caller, not summed from the list.
        vMenuText.setText(getString(R.string.product_total_num , sumProductNum));
    }

    @Override
    protected void setListener() {

    }

    private class ConfirmOrderProductAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A missing "list" extra yields zero rows instead of a NullPointerException in
            // getView.
            return list == null ? 0 : list.size();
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
            ViewHolder viewHolder;

            ConfirmOrderProduct product = list.get(position);

            // A row is inflated only when none is recycled, and its ViewHolder rides along as the
            // tag so later binds skip the view lookups.
            if (null == convertView){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_confirm_order_product_list ,  parent , false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.vSkuName.setText(product.getSkuName());
            // Price and amount are the model's raw strings after a prefix, e.g. ￥12.5 and X3.
            viewHolder.vSkuPrice.setText("￥" + product.getSkuPrice());
            viewHolder.vProductNum.setText("X" + product.getSkuAmount());


            // TextUtils.equals is null-safe, so a missing ownerStatus takes the else branch.
            // INVISIBLE rather than GONE keeps the commission view's space, so rows keep one
            // layout. Both branches set visibility because a recycled row may carry the other
            // state.
            if (TextUtils.equals("1" , ownerStatus)){
                viewHolder.vCommissionMoney.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.vCommissionMoney.setVisibility(View.VISIBLE);
                viewHolder.vCommissionMoney.setText(getString(R.string.commission_args , product.getCommission()));
            }

            // The image URL is OSSConfig.IMAGE_URL_PRE plus the item's image path, with
            // img_default as placeholder and error image; Glide replaces any earlier load on the
            // recycled ImageView.
            Glide.with(mainApplication).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImg()).
                    centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                    error(R.drawable.img_default).placeholder(R.drawable.img_default).into(viewHolder.vSkuImg);

            return convertView;
        }

        /**
         * Caches the five views of one item_confirm_order_product_list row, including the
         * commission view toggled in getView.
         */
        class ViewHolder{

            private TextView vSkuName;
            private ImageView vSkuImg;
            private TextView vSkuPrice;
            private TextView vProductNum;
            private TextView vCommissionMoney;

            public ViewHolder(View v) {
                vSkuImg = (ImageView) v.findViewById(R.id.product_image);
                vSkuName = (TextView) v.findViewById(R.id.product_name);
                vSkuPrice = (TextView) v.findViewById(R.id.product_money);
                vProductNum = (TextView) v.findViewById(R.id.product_amount);
                vCommissionMoney = (TextView) v.findViewById(R.id.commission_money);
            }
        }
    }
}
