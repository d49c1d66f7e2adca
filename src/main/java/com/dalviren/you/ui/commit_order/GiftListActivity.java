/*
 * Shows an editable list of gift products passed in through the "list" Parcelable extra and hands
 * the edited list back to the caller as the activity result. The activity and its inner adapter
 * share that one list: quantity changes are written into each product, and deletions remove
 * entries from it. Lowering a quantity to zero or long-pressing a row opens a confirmation dialog
 * that deletes the product. Back, the toolbar home item and the confirm view all put the list into
 * the launching intent, with "is_finish" true only for confirm.
 */
package com.dalviren.you.ui.commit_order;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.dalviren.you.model.CemotionProduct;
import com.dalviren.you.widget.AddNumberView;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.ArrayList;
import java.util.List;

public class GiftListActivity extends BaseActivity {

    private ListView vListView;
    private GiftListAdapter mAdapter;
    private StatusSwitchLayout vStatusSwitchLayout;
    private View vContentView;
    private View vConfirmView;
    /**
     * May be null when the extra is absent; the adapter then reports zero rows and the delayed
     * check shows the no-data layout.
     */
    private List<CemotionProduct> list;
    /**
     * Holds at most one delete dialog, because showing a new one dismisses the previous one first.
     */
    private ConfirmCancelDialog mDeleteProductDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_list);
        initToolBar(R.string.gift_list, 0, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        // The returned object is an ArrayList and is kept as-is, which is why the cast back to
        // ArrayList in goBack holds.
        list = getIntent().getParcelableArrayListExtra("list");
        vStatusSwitchLayout = findViewById(R.id.status_layout);
        vContentView = findViewById(R.id.content_layout);
        vListView = findViewById(R.id.listView);
        vStatusSwitchLayout.setContentView(vContentView);
        vConfirmView = findViewById(R.id.confirm_tv);

        mAdapter = new GiftListAdapter();
        vListView.setAdapter(mAdapter);

        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_product);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_gift_product);

        // Picks the content or no-data layout 300 ms later, reading list at that moment, so
        // products deleted in the meantime are taken into account.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (list != null && list.size() > 0) {
                    vStatusSwitchLayout.showContentLayout();
                } else {
                    vStatusSwitchLayout.showNoDataLayout();
                }
            }
        }, 300);
    }

    @Override
    protected void setListener() {
        vConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(true);
            }
        });
    }

    /**
     * Only onConfirm deletes. Cancel just closes the dialog and leaves the product and its stored
     * amount unchanged. List.remove(Object) removes the first entry equal to product.
     */
    private void showDeleteProductConfirmDialog(final CemotionProduct product) {
        if (mDeleteProductDialog != null) {
            mDeleteProductDialog.dismiss();
        }
        mDeleteProductDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {

            }

            @Override
            public void onCancel() {
                if (mDeleteProductDialog != null) {
                    mDeleteProductDialog.dismiss();
                }
            }

            @Override
            public void onConfirm() {
                mDeleteProductDialog.dismiss();
                list.remove(product);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // Once the last product is removed, the empty state replaces the list.
                if (list.size() == 0) {
                    vStatusSwitchLayout.showNoDataLayout();
                }
            }
        }, R.style.dialog);
        mDeleteProductDialog.setTips(R.string.delete_give_product);
        mDeleteProductDialog.setMessage(R.string.delete_give_product_message);
        mDeleteProductDialog.setCancelTextColorDark();
        mDeleteProductDialog.show();
    }

    /**
     * Reuses the launching intent so its other extras travel back with the result, while "list"
     * and "is_finish" overwrite any earlier values under those keys.
     */
    private void goBack(boolean isFinish) {
        Intent intent = getIntent();
        intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) list);
        intent.putExtra("is_finish", isFinish);
        setResult(RESULT_OK, intent);
        goBack();
    }

    @Override
    public void onBackPressed() {
        goBack(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack(false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds rows directly from the activity's list field, so removals and amount changes there
     * appear after notifyDataSetChanged.
     */
    private class GiftListAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The product is captured per bind, so the listeners attached below act on the product
            // this row currently shows, even when the view is recycled.
            final CemotionProduct product = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getSkuName());
            // Splits the price at the first "." so the whole part is drawn large; "12.50" renders
            // as "￥" + big "12" + ".50". A price with no "." is drawn large in full.
            String newPrice = product.getSkuNewPrice();
            int dotIndex = newPrice.indexOf(".");
            if (dotIndex < 0) {
                dotIndex = newPrice.length();
            }
            holder.vNewPrice.setText(Html.fromHtml("￥<big>" + newPrice.substring(0, dotIndex) + "</big>" +
                    newPrice.substring(dotIndex)));
            holder.vOldPrice.setText("￥" + product.getSkuOldPrice());
            // skuAmount must hold a plain integer string such as "3", otherwise Integer.parseInt
            // throws.
            holder.vAddProductView.setNum(Integer.parseInt(product.getSkuAmount()));
            Glide.with(mainApplication)
                    .load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.img_default)
                    .placeholder(R.drawable.img_default)
                    .into(holder.vProductImage);

            // Replaced on every bind to stay tied to the captured product. A count above zero is
            // stored back as a string, so 2 becomes "2". Zero is never stored; it opens the delete
            // dialog instead.
            holder.vAddProductView.setAddReduceListener(new AddNumberView.AddReduceListener() {
                @Override
                public void onNumberChanged(int num) {
                    if (num > 0) {
                        product.setSkuAmount("" + num);
                        notifyDataSetChanged();
                    } else {
                        showDeleteProductConfirmDialog(product);
                    }
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteProductConfirmDialog(product);
                    return false;
                }
            });

            return convertView;
        }

        class ViewHolder {
            private ImageView vProductImage;
            private TextView vProductName;
            private TextView vNewPrice;
            private TextView vOldPrice;
            private AddNumberView vAddProductView;

            public ViewHolder(View view) {
                vProductImage = view.findViewById(R.id.product_image);
                vProductName = view.findViewById(R.id.product_name);
                vNewPrice = view.findViewById(R.id.price_tv);
                vOldPrice = view.findViewById(R.id.old_price_tv);
                vAddProductView = view.findViewById(R.id.add_reduce_view);
                // A minimum of 0 lets the reduce control reach zero, which is what triggers the
                // delete dialog.
                vAddProductView.setMin(0);
                // setFlags replaces all paint flags, so antialiasing is set together with
                // strike-through to keep it on for the old price.
                vOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            }
        }
    }
}
