/*
 * Shows a list of ProductMessage items passed in through the "list" extra and lets the user add to
 * it or remove from it. Each row loads its image from OSSConfig.IMAGE_URL_PRE plus the SKU image
 * path. A footer row opens AddProductActivity with the current list, and a returned list replaces
 * it. A delete confirmation removes a single item from mList in place. goBack sends the final list
 * back to the caller under the same "list" key with RESULT_OK.
 */
package com.dalviren.you.ui.client;

import android.content.Intent;
import android.os.Bundle;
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
import com.dalviren.you.model.ProductMessage;
import com.dalviren.you.widget.ConfirmCancelDialog;

import java.util.ArrayList;
import java.util.List;

public class ProductMessageActivity extends BaseActivity {

    private ListView vListView;
    private View vAddProductProduct;

    /**
     * Holds the same list object as the adapter until a result from AddProductActivity replaces
     * both. This shared reference is why an in-place removal from mList is visible after a plain
     * notifyDataSetChanged.
     */
    private ArrayList<ProductMessage> mList;
    private ProductMessageAdapter mAdapter;
    /**
     * Request code for AddProductActivity; onActivityResult reacts only to this code with
     * RESULT_OK.
     */
    public static final int ADD_PRODUCT_CODE = 17;
    /**
     * Kept so that a second delete request can dismiss the dialog already open before a new one is
     * created.
     */
    private ConfirmCancelDialog mDeleteProductDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_message);
        initToolBar(R.string.product_message, 0, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        // If the extra is missing, mList is null and the adapter shows zero rows, leaving only the
        // footer.
        mList = getIntent().getParcelableArrayListExtra("list");
        vListView = (ListView) findViewById(R.id.listView);
        mAdapter = new ProductMessageAdapter(mList);
        vListView.setAdapter(mAdapter);

        // The footer holds the add-product control. It is inflated with the list view as parent,
        // but not attached, so its layout parameters apply.
        View vFooterView = LayoutInflater.from(mContext).inflate(R.layout.footer_product_message, vListView, false);
        vListView.addFooterView(vFooterView);
        vAddProductProduct = vFooterView.findViewById(R.id.layout_add_product);
    }

    @Override
    protected void setListener() {
        vAddProductProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentProduct = new Intent(mContext, AddProductActivity.class);
                intentProduct.putParcelableArrayListExtra("list", mList);
                ProductMessageActivity.this.startActivityForResult(intentProduct, ADD_PRODUCT_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results and other request codes leave the current list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_PRODUCT_CODE:
                    // Replaces both mList and the adapter's list with the returned list, which
                    // restores the shared-reference arrangement for later deletes.
                    mList = data.getParcelableArrayListExtra("list");
                    mAdapter.notifyDataSetChanged(mList);
                    break;
            }
        }
    }

    @Override
    public void goBack() {
        // Reuses the starting intent as the result, putting the current list under "list" and
        // setting the result before handing off to the base goBack.
        Intent intent = getIntent();
        intent.putParcelableArrayListExtra("list", mList);
        setResult(RESULT_OK, intent);
        super.goBack();
    }

    private class ProductMessageAdapter extends BaseAdapter {

        private List<ProductMessage> list;

        private ProductMessageAdapter(List<ProductMessage> list) {
            this.list = list;
        }

        /**
         * Overload that swaps in a new list and then calls the no-argument BaseAdapter refresh.
         * Deletions call only the no-argument version, because the list is already shared.
         */
        public void notifyDataSetChanged(ArrayList<ProductMessage> mList) {
            list = mList;
            notifyDataSetChanged();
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
            final ProductMessage message = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_message, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(message.getSkuName());
            // The placeholder and error images are the same default, so a missing or failed image
            // still fills the row. DiskCacheStrategy.SOURCE caches the downloaded source data and
            // not the cropped result.
            Glide.with(mContext)
                .load(OSSConfig.IMAGE_URL_PRE + message.getSkuImage())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.image_product_default)
                .error(R.mipmap.image_product_default)
                .into(holder.vProductImage);
            // Re-bound on every getView so that a recycled row deletes the item it currently
            // shows.
            holder.vDeleteProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteProductConfirmDialog(message);
                }
            });
            return convertView;
        }

        class ViewHolder {
            private ImageView vProductImage;
            private TextView vProductName;
            private View vDeleteProduct;

            public ViewHolder(View view) {
                vProductImage = (ImageView) view.findViewById(R.id.product_image);
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vDeleteProduct = view.findViewById(R.id.delete_product);
            }
        }
    }

    /**
     * 显示删除商品dialog
     */
    private void showDeleteProductConfirmDialog(final ProductMessage product) {
        // Closes any dialog still open, so at most one delete confirmation is shown at a time.
        if (mDeleteProductDialog != null) {
            mDeleteProductDialog.dismiss();
        }
        mDeleteProductDialog = new ConfirmCancelDialog(mContext,
            new ConfirmCancelDialog.IOnCancelConfirmListener() {
                @Override
                public void onCancel() {
                    if (mDeleteProductDialog != null) {
                        mDeleteProductDialog.dismiss();
                    }
                }

                @Override
                public void onConfirm() {
                    mDeleteProductDialog.dismiss();
                    // Removes the first element equal to product by the list's equals check. The
                    // adapter shares this list, so a plain notifyDataSetChanged redraws it.
                    mList.remove(product);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onSingle() {

                }
            }, R.style.dialog);
        mDeleteProductDialog.setTips(R.string.delete_product);
        mDeleteProductDialog.setMessage(R.string.delete_product_message);
        mDeleteProductDialog.setCancelTextColorDark();
        mDeleteProductDialog.show();
    }
}
