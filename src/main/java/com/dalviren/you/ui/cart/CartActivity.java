/*
 * Shows one store's shopping cart and lets the user select rows, change quantities, delete the
 * selection and pass the selected rows to the confirm-order screen. mList holds the rows as last
 * loaded and mSelectMap holds the selected ones by shoppingId. The adapter, the select-all box and
 * the totals all read these two. Loading the cart replaces mList and clears the selection. A
 * quantity change updates the row in place once the server accepts it, and a deletion rebuilds
 * mList locally without reloading. After a change or a delete, the cart count returned by the
 * server is broadcast as an UpdateCartNumEvent.
 */
package com.dalviren.you.ui.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.CommitOrderSuccessEvent;
import com.dalviren.you.event.UpdateCartNumEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Cart;
import com.dalviren.you.ui.commit_order.ConfirmOrderActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.AddNumberView;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 门店购物车：修改数量、删除选中的商品，选中的商品去结算（确认订单）
 */
public class CartActivity extends BaseActivity {

    private StatusSwitchLayout vStatusSwitchLayout;
    private ListView vListView;
    private CheckBox vSelectAllCheckBox;
    private TextView vTotalMoney;
    private TextView vSettle;
    /**
     * Kept so that a second tap on delete dismisses the earlier dialog before showing a new one.
     */
    private ConfirmCancelDialog mDeleteProductDialog;

    /**
     * Read from the intent and sent with the cart request. Both storeId and source are also
     * forwarded to the confirm-order screen.
     */
    private String storeId;
    private String source;
    private CartAdapter mAdapter;
    /**
     * Starts empty so the adapter and refreshSettleView work before the first response arrives.
     */
    private List<Cart.CartProduct> mList = new ArrayList<>();
    /**
     * 选中的购物车行，以 shoppingId 为键
     */
    private Map<String, Cart.CartProduct> mSelectMap = new ArrayMap<>();
    /**
     * Formats money with two decimals, so 7 becomes 7.00.
     */
    private DecimalFormat format = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // The toolbar's menu text is the delete label. vMenuText from BaseActivity is wired to
        // deletion in setListener.
        initToolBar(R.string.shopping_cart, R.string.delete_label, R.color.white);
        initView();
        setListener();
        getCartListRequest();
    }

    @Override
    protected void initView() {
        storeId = getIntent().getStringExtra("store_id");
        source = getIntent().getStringExtra("source");
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vStatusSwitchLayout.setContentView(findViewById(R.id.layout_content));
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_product);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_cart_product);
        vListView = (ListView) findViewById(R.id.listView);
        vSelectAllCheckBox = (CheckBox) findViewById(R.id.cb_select_all);
        vTotalMoney = (TextView) findViewById(R.id.tv_total_money);
        vSettle = (TextView) findViewById(R.id.tv_settle);
        // The adapter reads mList directly, so it can be attached before any data arrives.
        mAdapter = new CartAdapter();
        vListView.setAdapter(mAdapter);
        // Shows a zero total and an unchecked select-all box before the first load.
        refreshSettleView();
    }

    @Override
    protected void setListener() {
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getCartListRequest();
            }
        });

        // 删除选中的商品
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectMap.isEmpty()) {
                    showToast(R.string.select_cart_product_tip);
                } else {
                    showDeleteProductConfirmDialog();
                }
            }
        });

        vSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt from the box's new state: checked selects every loaded row, unchecked
                // leaves the selection empty.
                mSelectMap.clear();
                if (vSelectAllCheckBox.isChecked()) {
                    for (Cart.CartProduct product : mList) {
                        mSelectMap.put(product.getShoppingId(), product);
                    }
                }
                mAdapter.notifyDataSetChanged();
                // refreshSettleView sets the box's checked state again from the selection, so the
                // two stay in step.
                refreshSettleView();
            }
        });

        // 结算：选中的商品去确认订单
        vSettle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectMap.isEmpty()) {
                    showToast(R.string.select_cart_product_tip);
                    return;
                }
                // Walks mList rather than the map, so the selected rows are sent in list order.
                ArrayList<Cart.CartProduct> products = new ArrayList<>();
                for (Cart.CartProduct product : mList) {
                    if (mSelectMap.containsKey(product.getShoppingId())) {
                        products.add(product);
                    }
                }
                Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
                // No page_type extra is sent here, unlike the car-sales flow in
                // CreateOrderActivity.
                intent.putExtra("storeId", storeId);
                intent.putExtra("source", source);
                intent.putParcelableArrayListExtra("products", products);
                startActivity(intent);
            }
        });
    }

    /**
     * 下单成功后，已提交的商品已从购物车移除，重新加载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommitOrderSuccess(CommitOrderSuccessEvent event) {
        // Shows the loading view while the cart reloads.
        vStatusSwitchLayout.showRequestLayout();
        getCartListRequest();
    }

    /**
     * A null list becomes an empty one so getCount never sees null. The selection is cleared on
     * every load because its keys refer to the previous rows.
     */
    private void setDataToView(List<Cart.CartProduct> list) {
        mList = list == null ? new ArrayList<Cart.CartProduct>() : list;
        mSelectMap.clear();
        mAdapter.notifyDataSetChanged();
        refreshSettleView();
        if (mList.isEmpty()) {
            vStatusSwitchLayout.showNoDataLayout();
        } else {
            vStatusSwitchLayout.showContentLayout();
        }
    }

    /**
     * 刷新全选、合计金额和结算数目
     */
    private void refreshSettleView() {
        // Totals only the selected rows, each as price times quantity. For example, 3 × "2.50"
        // plus 1 × "10" gives 17.50.
        double sumMoney = 0.0;
        for (Cart.CartProduct product : mSelectMap.values()) {
            sumMoney += NumFormatUtils.stringToDouble(product.getProductPrice()) * NumFormatUtils.stringToInt(product.getProductNum());
        }
        vTotalMoney.setText(getString(R.string.lable_money2, format.format(sumMoney)));
        vSettle.setText(getString(R.string.settle_num, mSelectMap.size()));
        // Checked only when every row is selected. An empty cart leaves the box unchecked even
        // though the selection is empty too.
        vSelectAllCheckBox.setChecked(!mList.isEmpty() && mSelectMap.size() == mList.size());
    }

    /**
     * 通知各页面的购物车角标
     */
    private void postCartNum(String cartNum) {
        // cartNum is passed on as the string the server returned.
        UpdateCartNumEvent event = new UpdateCartNumEvent();
        event.cartNum = cartNum;
        EventBus.getDefault().post(event);
    }

    private void showDeleteProductConfirmDialog() {
        // Avoids stacking dialogs when the delete menu is tapped again.
        if (mDeleteProductDialog != null) {
            mDeleteProductDialog.dismiss();
        }
        mDeleteProductDialog = new ConfirmCancelDialog(mContext,
                new ConfirmCancelDialog.IOnCancelConfirmListener() {
                    @Override
                    public void onCancel() {
                        mDeleteProductDialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        // Closes the dialog, then deletes whatever is selected at that moment.
                        mDeleteProductDialog.dismiss();
                        deleteCartProductRequest();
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

    /**
     * 获取门店的购物车
     */
    private void getCartListRequest() {
        String url = HttpHelper.HTTP_URL + HttpHelper.Cart.GET_SHOPPING_CART;
        Map<String, String> map = new ArrayMap<>();
        // source may be null when the intent carried no such extra; it is sent as given.
        map.put("storeId", storeId);
        map.put("source", source);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    result.setResponseObject(JsonUtil.parseCartList(data));
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    // Replaces the rows and clears the selection.
                                    setDataToView((List<Cart.CartProduct>) t.getResponseObject());
                                } else {
                                    handlerException(t);
                                    // Any error replaces the whole screen with the failure view,
                                    // including reloads after an order succeeds.
                                    vStatusSwitchLayout.showFailureLayout();
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showNetErrorInfo();
                        vStatusSwitchLayout.showFailureLayout();
                    }
                });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 修改一行的数量
     */
    private void updateCartNumRequest(final Cart.CartProduct product, final int num) {
        // The progress dialog covers the request and is dismissed as soon as any response arrives,
        // before parsing.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + HttpHelper.Cart.UPDATE_CART_NUMBER;
        Map<String, String> map = new ArrayMap<>();
        map.put("shoppingId", product.getShoppingId());
        map.put("productNum", num + "");
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dimissProgressDialog();
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    result.setResponseObject(JsonUtil.parseCartNum(data));
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    // The local row changes only after the server accepts the new
                                    // count, which is stored as a string like the server's value.
                                    product.setProductNum(num + "");
                                    mAdapter.notifyDataSetChanged();
                                    refreshSettleView();
                                    // The new cart count, parsed by parseCartNum, is broadcast for
                                    // cart badges.
                                    postCartNum((String) t.getResponseObject());
                                } else {
                                    // On failure the row keeps its previous count and the totals
                                    // are not recomputed.
                                    handlerException(t);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dimissProgressDialog();
                        showNetErrorInfo();
                    }
                });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 删除选中的行，shoppingIds 以逗号分隔
     */
    private void deleteCartProductRequest() {
        showProgressDialog(R.string.wait_moment);
        // The ids are captured now, so the rows removed after success are exactly those sent, even
        // if the selection changes while the request runs.
        final List<String> shoppingIds = new ArrayList<>(mSelectMap.keySet());
        String url = HttpHelper.HTTP_URL + HttpHelper.Cart.DELETE_CART_PRODUCT;
        Map<String, String> map = new ArrayMap<>();
        // For example, ids "a1" and "b2" are sent as "a1,b2".
        map.put("shoppingIds", TextUtils.join(",", shoppingIds));
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dimissProgressDialog();
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    result.setResponseObject(JsonUtil.parseCartNum(data));
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    // Rebuilds the list without the deleted ids instead of
                                    // reloading the cart. setDataToView then clears the selection
                                    // and shows the no-data view if nothing is left.
                                    List<Cart.CartProduct> list = new ArrayList<>();
                                    for (Cart.CartProduct product : mList) {
                                        if (!shoppingIds.contains(product.getShoppingId())) {
                                            list.add(product);
                                        }
                                    }
                                    setDataToView(list);
                                    postCartNum((String) t.getResponseObject());
                                } else {
                                    handlerException(t);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dimissProgressDialog();
                        showNetErrorInfo();
                    }
                });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Has no list of its own; it reads mList and mSelectMap from the activity.
     */
    private class CartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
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
            final Cart.CartProduct product = mList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_product, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The checkbox mirrors mSelectMap on each bind. Selection changes come only through
            // the row click listener below.
            holder.vCheckBox.setChecked(mSelectMap.containsKey(product.getShoppingId()));
            holder.vProductName.setText(product.getSkuName());
            holder.vDealerName.setText(product.getDealerName());
            // The price is reformatted to two decimals, so "5" shows as 5.00.
            holder.vProductPrice.setText(getString(R.string.lable_money2, format.format(NumFormatUtils.stringToDouble(product.getProductPrice()))));
            holder.vAddNumberView.setNum(NumFormatUtils.stringToInt(product.getProductNum()));
            Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage()).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default).into(holder.vProductImage);
            // 点击一行选中或取消选中
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles this row's shoppingId in the selection; refreshSettleView then
                    // updates the totals and the select-all box.
                    if (mSelectMap.containsKey(product.getShoppingId())) {
                        mSelectMap.remove(product.getShoppingId());
                    } else {
                        mSelectMap.put(product.getShoppingId(), product);
                    }
                    notifyDataSetChanged();
                    refreshSettleView();
                }
            });
            // 数量由服务器改成功后才显示
            holder.vAddNumberView.setAddReduceListener(new AddNumberView.AddReduceListener() {
                @Override
                public void onNumberChanged(int num) {
                    // product is the same instance held in mList and possibly in mSelectMap, so
                    // updating it after success changes both the row and the selected total.
                    updateCartNumRequest(product, num);
                }
            });
            return convertView;
        }

        class ViewHolder {
            private CheckBox vCheckBox;
            private ImageView vProductImage;
            private TextView vProductName;
            private TextView vDealerName;
            private TextView vProductPrice;
            private AddNumberView vAddNumberView;

            ViewHolder(View view) {
                vCheckBox = (CheckBox) view.findViewById(R.id.check_box);
                vProductImage = (ImageView) view.findViewById(R.id.product_image);
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vDealerName = (TextView) view.findViewById(R.id.dealer_name);
                vProductPrice = (TextView) view.findViewById(R.id.tv_product_price);
                vAddNumberView = (AddNumberView) view.findViewById(R.id.add_reduce_view);
            }
        }
    }
}
