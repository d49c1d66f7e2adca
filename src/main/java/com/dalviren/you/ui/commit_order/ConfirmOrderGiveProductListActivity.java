/*
 * Shows a read-only list of the free products that come with an order, taken from the "list"
 * parcelable extra, with the total free quantity from the "sumGiveProductAmount" extra shown in
 * the toolbar's menu text. onCreate sets the layout and toolbar, then initView reads the extras
 * and attaches the adapter. The adapter's getView binds each item to a recycled row through a
 * ViewHolder.
 */
package com.dalviren.you.ui.commit_order;

import android.os.Bundle;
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
import com.dalviren.you.model.ConfirmOrderGiveProduct;

import java.util.List;

public class ConfirmOrderGiveProductListActivity extends BaseActivity {

    /**
     * Null when the launching intent carries no "list" extra.
     */
    private List<ConfirmOrderGiveProduct> list;

    private String sumGiveProductAmount;

    private ListView vListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order_product_list);
        initToolBar(R.string.order_give_product_list , Menu.NONE , R.color.white);

        initView();

        setListener();
    }

    @Override
    protected void initView() {
        list = getIntent().getParcelableArrayListExtra("list");
        sumGiveProductAmount = getIntent().getStringExtra("sumGiveProductAmount");


        vListView = (ListView) findViewById(R.id.listView);


        vListView.setAdapter(new ConfirmOrderProductAdapter());

        // The total is passed in as a string and formatted into product_total_num unchanged. It is
        // not recomputed from the list, so the toolbar shows whatever the caller sent.
        vMenuText.setText(getString(R.string.product_total_num , sumGiveProductAmount));
        vMenuText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {

    }




    private class ConfirmOrderProductAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A missing list gives an empty view, so getView is never called with a null list.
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

            ConfirmOrderGiveProduct product = list.get(position);

            // A new row is inflated only when there is no recycled view. Its ViewHolder is stored
            // as the view's tag, so reusing the row skips the findViewById lookups.
            if (null == convertView){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_confirm_order_give_product_list ,  parent , false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.vSkuName.setText(product.getSkuName());
            // Price and quantity are shown as the model's raw strings after a prefix; for example,
            // a give number of 2 reads X2.
            viewHolder.vSkuPrice.setText("￥" + product.getNowPrice());
            viewHolder.vGiveNum.setText("X" + product.getGiveNum());
            // The image URL is OSSConfig.IMAGE_URL_PRE followed by the item's image path.
            // img_default shows while loading and on failure, and Glide replaces any earlier load
            // aimed at the same recycled ImageView.
            Glide.with(mainApplication).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage()).
                    centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                    error(R.drawable.img_default).placeholder(R.drawable.img_default).into(viewHolder.vSkuImg);

            return convertView;
        }

        /**
         * Holds the four views of one item_confirm_order_give_product_list row, looked up once for
         * each inflated row.
         */
        class ViewHolder{

            private TextView vSkuName;
            private ImageView vSkuImg;
            private TextView vSkuPrice;
            private TextView vGiveNum;

            public ViewHolder(View v) {
                vSkuImg = (ImageView) v.findViewById(R.id.product_image);
                vSkuName = (TextView) v.findViewById(R.id.product_name);
                vSkuPrice = (TextView) v.findViewById(R.id.product_money);
                vGiveNum = (TextView) v.findViewById(R.id.product_amount);

            }
        }
    }
}
