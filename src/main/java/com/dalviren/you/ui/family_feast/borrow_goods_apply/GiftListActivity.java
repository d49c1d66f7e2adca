/*
 * Shows the gifts stored in the local FeastOrderGift table, lets the user change each count or
 * delete an entry, and opens GiftChoiceActivity from the toolbar menu to add more. The table is
 * read again in onResume, so gifts added on the choice screen appear on return. The failure-layout
 * retry and each confirmed delete also reload it. Every reload builds a new adapter over loadAll's
 * result. Count changes above zero are written back per row. A count of zero or a long press goes
 * through a confirm dialog before the row is deleted by SkuId.
 */
package com.dalviren.you.ui.family_feast.borrow_goods_apply;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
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
import com.dalviren.you.model.FeastOrderGift;
import com.dalviren.you.model.FeastOrderGiftDao;
import com.dalviren.you.util.DBUtil;
import com.dalviren.you.widget.AddNumberView;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.List;

/**
 * 自选的礼品列表
 */

public class GiftListActivity extends BaseActivity {
    private ListView vListView;
    private StatusSwitchLayout vStatusSwitchLayout;

    private GiftListAdapter mAdapter;
    /**
     * At most one delete dialog is kept. A new request dismisses the earlier one before replacing
     * it.
     */
    private ConfirmCancelDialog mDeleteProductDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feast_gift_list);
        initToolBar(R.string.customers_emotion_gift, R.string.add, R.color.white);
        initView();
        // Nothing is loaded here. onResume runs after onCreate and performs the first load.
        setListener();
    }

    @Override
    protected void initView() {
        vMenuText.setTextColor(getResources().getColor(R.color.main_color));
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (ListView) findViewById(R.id.listView);
        vStatusSwitchLayout.setContentView(vListView);
        // Sets the image and button text for an empty gift table.
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_gift);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_gift_product2);
    }

    @Override
    protected void setListener() {
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                loadGiftListFromDB();
            }
        });

        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GiftChoiceActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * A non-empty table shows the content layout and a new adapter. An empty or null result shows
     * the no-data layout and leaves the previous adapter in place.
     */
    private void loadGiftListFromDB() {
        FeastOrderGiftDao orderGiftDao = DBUtil.getDaoSession(mContext).getFeastOrderGiftDao();
        List<FeastOrderGift> list = orderGiftDao.loadAll();
        if (list != null && list.size() > 0) {
            vStatusSwitchLayout.showContentLayout();
            mAdapter = new GiftListAdapter(list);
            vListView.setAdapter(mAdapter);
        } else {
            vStatusSwitchLayout.showNoDataLayout();
        }
    }

    private class GiftListAdapter extends BaseAdapter {
        private List<FeastOrderGift> list;

        public GiftListAdapter(List<FeastOrderGift> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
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
            // Rows are recycled through the ViewHolder in the view's tag, so each field is set
            // again on every bind.
            final FeastOrderGift product = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getSkuName());
            // With newPrice fixed at "0.00", the split yields "0" and ".00". The new price
            // therefore renders as ￥0.00 with the integer part enlarged, while the struck-through
            // old price shows the stored productPrice.
            String newPrice = "0.00";
            holder.vNewPrice.setText(Html.fromHtml("￥<big>" + newPrice.substring(0, newPrice.indexOf(".")) + "</big>" +
                    newPrice.substring(newPrice.indexOf("."))));
            holder.vOldPrice.setText("￥" + product.getProductPrice());
            // Integer.parseInt needs a numeric string. Both screens here write skuNum as a decimal
            // string, such as "1" or num + "".
            holder.vAddProductView.setNum(Integer.parseInt(product.getSkuNum()));

            Glide.with(mainApplication)
                    .load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.img_default)
                    .placeholder(R.drawable.img_default)
                    .into(holder.vProductImage);
            holder.vAddProductView.setAddReduceListener(new AddNumberView.AddReduceListener() {
                @Override
                public void onNumberChanged(int num) {
                    // A count above zero is written to the database, so the chosen count comes
                    // back when onResume reloads the table.
                    // Reaching zero asks before deleting instead.
                    if (num > 0) {
                        product.setSkuNum(num + "");
                        DBUtil.getDaoSession(mContext).getFeastOrderGiftDao().update(product);
                        notifyDataSetChanged();
                    } else {
                        //点击减号0的时候提示确认是否要删除
                        showDeleteProductConfirmDialog(product);
                    }
                }
            });

            // The long press also asks before deleting. Returning false leaves the event
            // unconsumed.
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
                vProductImage = (ImageView) view.findViewById(R.id.product_image);
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vNewPrice = (TextView) view.findViewById(R.id.price_tv);
                vOldPrice = (TextView) view.findViewById(R.id.old_price_tv);
                vAddProductView = (AddNumberView) view.findViewById(R.id.add_reduce_view);
                // Lets the count fall to zero, which the listener treats as a delete request.
                vAddProductView.setMin(0);
                // setFlags replaces all paint flags with strike-through plus anti-alias.
                vOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        }
    }

    /**
     * 点击和长按删除本页面和本地数据库的商品
     *
     * @param product 点击的GiftList
     */

    private void showDeleteProductConfirmDialog(final FeastOrderGift product) {
        if (mDeleteProductDialog != null) {
            mDeleteProductDialog.dismiss();
        }
        mDeleteProductDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onCancel() {
                // Cancelling only closes the dialog. Counts are saved only above zero, so the
                // stored count keeps its last value.
                mDeleteProductDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                mDeleteProductDialog.dismiss();
                FeastOrderGiftDao giftDao = DBUtil.getDaoSession(mContext).getFeastOrderGiftDao();
                // The delete re-queries by SkuId rather than deleting the row object directly, so
                // a row that is already gone causes no delete. Either way the whole table is then
                // reloaded.
                FeastOrderGift orderGift = giftDao.queryBuilder().where(FeastOrderGiftDao.Properties.SkuId.eq(product.getSkuId())).unique();
                if (orderGift != null) {
                    giftDao.delete(orderGift);
                }
                loadGiftListFromDB();
            }

            @Override
            public void onSingle() {

            }
        }, R.style.dialog);
        mDeleteProductDialog.setTips(R.string.delete_give_product);
        mDeleteProductDialog.setMessage(R.string.delete_give_product_message);
        mDeleteProductDialog.setCancelTextColorDark();
        mDeleteProductDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here brings back gifts added on GiftChoiceActivity when this screen returns to
        // the foreground.
        loadGiftListFromDB();
    }
}
