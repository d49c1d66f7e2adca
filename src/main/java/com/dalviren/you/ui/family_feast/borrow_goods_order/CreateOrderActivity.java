/*
 * Loads one borrow-goods order's details from the server and shows them in a single ListView. The
 * header holds order and contact fields, the rows hold products, and the footer holds the gift
 * lists and the total. The user picks quantities, and the chosen quantities are posted as a new
 * order. onCreate wires the views and listeners, then starts the detail request; on success,
 * setDataToView stores the details in the info field, which the adapters, refreshSumMoney and
 * commitCreateOrderRequest all read and mutate. Product quantity changes are written back into the
 * Product objects and trigger a total recount, while gift changes only update the Cemotion
 * objects. A successful commit opens CreateOrderSucceesActivity, finishes this screen and posts a
 * CreateOrderSuccessEvent.
 */
package com.dalviren.you.ui.family_feast.borrow_goods_order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.dalviren.you.event.CreateOrderSuccessEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.CreateOrderSuccessInfo;
import com.dalviren.you.model.FeastBorrowGoodsOrderDetails;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.AddNumberView;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请喜酒订单下单
 */

public class CreateOrderActivity extends BaseActivity {

    private StatusSwitchLayout vStatusSwitchLayout;
    private ListView vProductListView;
    private TextView vOrderCode, vOrderTime, vOrderState, vContactName, vContactPhone, vContactAddress, vFeastDate, vFeastRemark, vProductGiftNum, vTotalAmount;
    private View vProductGiftLayout, vGiftLayout, vConfirmOrder;
    private ListView vProductGiftListView, vGiftListView;

    /**
     * Taken from the "order_id" intent extra; sent as billId when loading details and as
     * borrowBillId when committing.
     */
    private String orderId;
    /**
     * Taken from the "status" intent extra and used only to fill the CreateOrderSuccessEvent after
     * a successful commit.
     */
    private String status;
    private ProductListAdapter mProductListAdapter;
    private PruductGiftAdapter mPruductGiftAdapter;
    private GiftAdapter mGiftAdapter;
    /**
     * Two-decimal pattern used for every money text, so 12.5 is shown as "12.50" and 3 as "3.00".
     */
    private DecimalFormat format = new DecimalFormat("0.00");
    /**
     * Stays null until the first successful load; both failure paths of the detail request test
     * it, so a failed reload keeps the content already shown instead of switching to the failure
     * layout.
     */
    private FeastBorrowGoodsOrderDetails info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        initToolBar(R.string.create_order, 0, R.color.white);
        initView();
        setListener();
        // Issued only after initView and setListener, because the response handler writes into the
        // views found there.
        getBorrowGoodsOrderDetailsRequest();
    }

    @Override
    protected void initView() {
        orderId = getIntent().getStringExtra("order_id");
        status = getIntent().getStringExtra("status");
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        View vContent = findViewById(R.id.layout_content);
        vStatusSwitchLayout.setContentView(vContent);
        vProductListView = (ListView) findViewById(R.id.listView);

        // Inflating with the ListView as parent but without attaching gives the header and footer
        // proper layout params. Adding them as list header and footer makes them scroll together
        // with the product rows.
        View vHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_create_order, vProductListView, false);
        View vFooterView = LayoutInflater.from(mContext).inflate(R.layout.footer_create_order, vProductListView, false);
        // Header and footer are added here, before setDataToView sets the first adapter.
        vProductListView.addHeaderView(vHeaderView);
        vProductListView.addFooterView(vFooterView);

        vOrderCode = (TextView) vHeaderView.findViewById(R.id.tv_order_number);
        vOrderTime = (TextView) vHeaderView.findViewById(R.id.tv_order_time);
        vOrderState = (TextView) vHeaderView.findViewById(R.id.tv_order_state);
        vContactName = (TextView) vHeaderView.findViewById(R.id.tv_contact_name);
        vContactPhone = (TextView) vHeaderView.findViewById(R.id.tv_contact_phone);
        vContactAddress = (TextView) vHeaderView.findViewById(R.id.tv_contact_address);
        vFeastDate = (TextView) vHeaderView.findViewById(R.id.tv_feast_date);
        vFeastRemark = (TextView) vHeaderView.findViewById(R.id.tv_feast_remark);

        vProductGiftLayout = vFooterView.findViewById(R.id.layout_product_gift);
        vProductGiftListView = (ListView) vFooterView.findViewById(R.id.lv_product_gift);
        vProductGiftNum = (TextView) vFooterView.findViewById(R.id.tv_product_gift_num);
        vTotalAmount = (TextView) vFooterView.findViewById(R.id.tv_total_amount);
        vGiftLayout = vFooterView.findViewById(R.id.layout_gift);
        vGiftListView = (ListView) vFooterView.findViewById(R.id.lv_gift);
        // Found in the activity layout rather than the footer, so the confirm control stays
        // outside the scrolling list.
        vConfirmOrder = findViewById(R.id.layout_confirm_order);

    }

    @Override
    protected void setListener() {
        // Tapping the failure layout simply repeats the detail request, which is the only retry
        // path.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBorrowGoodsOrderDetailsRequest();
            }
        });
        vConfirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitCreateOrderRequest();
            }
        });
    }

    /**
     * 设置数据到View
     */
    private void setDataToView(FeastBorrowGoodsOrderDetails info) {
        // Kept in the field so refreshSumMoney, the product-gift section and the commit request
        // all work on this same object.
        this.info = info;
        vOrderCode.setText(info.getBillCode());
        vOrderTime.setText(info.getBillTime());
        vOrderState.setText(info.getBillStatusName());
        // A null status is mapped to "" so the string switch cannot throw. Codes outside 1–6 leave
        // the background unchanged; for example "5" gets the green background.
        switch (info.getBillStatus() == null ? "" : info.getBillStatus()) {
            case "1":
                vOrderState.setBackgroundResource(R.drawable.round_rect_yellow);
                break;
            case "2":
            case "5":
                vOrderState.setBackgroundResource(R.drawable.round_rect_green);
                break;
            case "3":
            case "4":
            case "6":
                vOrderState.setBackgroundResource(R.drawable.round_rect_red);
                break;
        }
        vContactName.setText(info.getCustomerName());
        vContactPhone.setText(info.getCustomerMobile());
        vContactAddress.setText(info.getCustomerAddress());
        vFeastDate.setText(info.getFeastTime());
        vFeastRemark.setText(info.getFeastIntro());
        // The first load creates the adapter; later loads only hand the new list to the existing
        // adapter.
        if (mProductListAdapter == null) {
            mProductListAdapter = new ProductListAdapter(info.getProductList());
            vProductListView.setAdapter(mProductListAdapter);
        } else {
            mProductListAdapter.notifyDataSetChanged(info.getProductList());
        }
        setProductGiftToView();
        // Initially shows the server's realPayMoney. refreshSumMoney replaces it with a locally
        // computed sum as soon as a product quantity changes.
        vTotalAmount.setText(getString(R.string.lable_money2, format.format(NumFormatUtils.stringToDouble(info.getRealPayMoney()))));
        // The gift section is hidden entirely when the server sends no gifts.
        if (info.getCemotionList().size() > 0) {
            vGiftLayout.setVisibility(View.VISIBLE);
            if (mGiftAdapter == null) {
                mGiftAdapter = new GiftAdapter(info.getCemotionList());
                vGiftListView.setAdapter(mGiftAdapter);
            } else {
                mGiftAdapter.notifyDataSetChanged(info.getCemotionList());
            }
        } else {
            vGiftLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置产品赠品到View
     */
    private void setProductGiftToView() {
        // Product gifts are display-only: no quantity can be chosen for them, and they are not
        // included in the commit.
        if (info.getProductDonateList().size() > 0) {
            vProductGiftLayout.setVisibility(View.VISIBLE);
            if (mPruductGiftAdapter == null) {
                mPruductGiftAdapter = new PruductGiftAdapter(info.getProductDonateList());
                vProductGiftListView.setAdapter(mPruductGiftAdapter);
            } else {
                mPruductGiftAdapter.notifyDataSetChanged(info.getProductDonateList());
            }
            // Sums the productAmount strings of all gifts; for example, amounts "2" and "3" show
            // as 5 in the product_num text.
            int sumNum = 0;
            for (FeastBorrowGoodsOrderDetails.ProductDonate donate : info.getProductDonateList()) {
                sumNum += NumFormatUtils.stringToInt(donate.getProductAmount());
            }
            vProductGiftNum.setText(getString(R.string.product_num, sumNum + ""));
        } else {
            vProductGiftLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新总金额
     */
    private void refreshSumMoney() {
        // Recomputes from the quantities now held in the Product objects and ignores gifts. For
        // example, price "12.5" × 2 plus "3" × 1 gives 28.0, shown as "28.00".
        int sumProductNum = 0;

        double sumMoney = 0.0;
        for (FeastBorrowGoodsOrderDetails.Product product : info.getProductList()) {
            sumProductNum += product.getNum();
            sumMoney += NumFormatUtils.stringToDouble(product.getProductPrice()) * product.getNum();
        }
        vTotalAmount.setText(getString(R.string.lable_money2, format.format(sumMoney)));

        // Confirm is enabled only when at least one product quantity is above zero; gift
        // quantities do not count.
        if (sumProductNum > 0) {
            vConfirmOrder.setEnabled(true);
        } else {
            vConfirmOrder.setEnabled(false);
        }
    }

    /**
     * 请求提交创建订单
     */
    private void commitCreateOrderRequest() {
        // The dialog is dismissed in both the result callback and the error callback.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/dealerOrde/commitFeastOrder";
        Map<String, String> params = new ArrayMap<>();
        // Every product and gift line is sent with its current quantity, including lines whose
        // quantity is 0.
        JSONObject paramsJSON = new JSONObject();
        try {
            paramsJSON.put("borrowBillId", orderId);
            JSONArray productArray = new JSONArray();
            for (FeastBorrowGoodsOrderDetails.Product product : info.getProductList()) {
                JSONObject productJSON = new JSONObject();
                productJSON.put("skuId", product.getSkuId());
                productJSON.put("skuAmount", product.getNum());
                productArray.put(productJSON);
            }

            paramsJSON.put("productList", productArray);

            JSONArray cemotionArray = new JSONArray();
            for (FeastBorrowGoodsOrderDetails.Cemotion cemotion : info.getCemotionList()) {
                JSONObject cemotionJSON = new JSONObject();
                cemotionJSON.put("skuId", cemotion.getSkuId());
                cemotionJSON.put("skuAmount", cemotion.getNum());
                cemotionArray.put(cemotionJSON);
            }
            paramsJSON.put("cemotionList", cemotionArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON goes as one form field named requestData. Unlike the detail request, this
        // map is not passed through Utils.getParams.
        params.put("requestData", paramsJSON.toString());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // Parsing is split from the UI update: ParseDataHandler, given mHandler and the
                // raw response, runs executeParseData and then hands its result to onResult.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The order payload is parsed only for a success code. Otherwise
                        // responseObject stays unset and onResult takes the handlerException
                        // branch.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            CreateOrderSuccessInfo info = JsonUtil.parseCreateOrderSuccessInfo(data);
                            result.setResponseObject(info);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            CreateOrderSuccessInfo info = (CreateOrderSuccessInfo) t.getResponseObject();
                            // The success screen reads this extra with getParcelableExtra under
                            // the same "success" key.
                            Intent intent = new Intent(mContext, CreateOrderSucceesActivity.class);
                            intent.putExtra("success", info);
                            startActivity(intent);
                            finish();
                            // finish() does not destroy the activity at once, so posting the event
                            // afterwards still works; subscribers receive the status this screen
                            // was opened with.
                            CreateOrderSuccessEvent event = new CreateOrderSuccessEvent();
                            event.status = status;
                            EventBus.getDefault().post(event);
                        } else {
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });
        // Sends the session cookie from the application as an HTTP header; the detail request
        // below does the same.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 请求获取请喜酒借货订单详情
     */
    private void getBorrowGoodsOrderDetailsRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/borrowBillInter/getFamilyBorrowBillDetails";
        Map<String, String> map = new ArrayMap<>();
        map.put("billId", orderId);
        map.put("requestType", "1");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            FeastBorrowGoodsOrderDetails info = JsonUtil.parseFeastBorrowGoodsOrderDetailsInfo(data);
                            result.setResponseObject(info);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The same parse-and-dispatch flow as the commit request, except that a
                        // success here fills the views rather than leaving the screen.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            FeastBorrowGoodsOrderDetails info = (FeastBorrowGoodsOrderDetails) t.getResponseObject();
                            setDataToView(info);
                            // The content is shown only after setDataToView has bound the data, so
                            // an empty layout never appears.
                            vStatusSwitchLayout.showContentLayout();
                        } else {
                            handlerException(t);
                            // The failure layout appears only when nothing has been loaded yet;
                            // after an earlier success, handlerException alone reports the error.
                            if (info == null) {
                                vStatusSwitchLayout.showFailureLayout();
                            }
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                // Same rule as above: a network error on a reload keeps the existing content
                // visible.
                if (info == null) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 产品列表适配器
     */
    private class ProductListAdapter extends BaseAdapter {
        /**
         * Holds the very Product objects inside info, so quantities set in the rows are what
         * refreshSumMoney and the commit read.
         */
        private List<FeastBorrowGoodsOrderDetails.Product> list;

        public ProductListAdapter(List<FeastBorrowGoodsOrderDetails.Product> list) {
            this.list = list;
        }

        /**
         * Swaps in a new list before redrawing; used when the details are reloaded.
         */
        public void notifyDataSetChanged(List<FeastBorrowGoodsOrderDetails.Product> list) {
            this.list = list;
            super.notifyDataSetChanged();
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
            // Final so the quantity listener below can write into this row's product.
            final FeastBorrowGoodsOrderDetails.Product product = list.get(position);
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, avoiding repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_create_order_product_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getProductName());
            holder.vProductMoney.setText(getString(R.string.lable_money2, format.format(NumFormatUtils.stringToDouble(product.getProductPrice()))));
            // The quantity range is 0 to the product's productAmount; for example "5" allows picks
            // from 0 to 5. The current num is restored so a recycled row shows this product's
            // value.
            holder.vAddReduceView.setMin(0);
            holder.vAddReduceView.setMax(NumFormatUtils.stringToInt(product.getProductAmount()));
            holder.vAddReduceView.setNum(product.getNum());
            // The listener is replaced on every bind, so a recycled row writes into the product it
            // currently shows, not the one it showed before.
            holder.vAddReduceView.setAddReduceListener(new AddNumberView.AddReduceListener() {
                @Override
                public void onNumberChanged(int num) {
                    product.setNum(num);
                    // Redraws the rows, then recomputes the total and the confirm button state
                    // from the updated numbers.
                    ProductListAdapter.this.notifyDataSetChanged();
                    refreshSumMoney();
                }
            });

            // The image URL is the OSS prefix plus the SKU image path. The default product image
            // is shown while loading and if loading fails.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + product.getSkuImg())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);

            return convertView;
        }

        class ViewHolder {
            private ImageView vProductImage;
            private TextView vProductName, vProductMoney;
            private AddNumberView vAddReduceView;

            public ViewHolder(View view) {
                vProductImage = (ImageView) view.findViewById(R.id.product_image);
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vProductMoney = (TextView) view.findViewById(R.id.product_money);
                vAddReduceView = (AddNumberView) view.findViewById(R.id.add_reduce_view);
            }
        }
    }


    /**
     * 产品赠品适配器
     */
    private class PruductGiftAdapter extends BaseAdapter {
        /**
         * Read-only list of product gifts; each row shows the name and the amount, e.g. "3"
         * becomes "x3".
         */
        private List<FeastBorrowGoodsOrderDetails.ProductDonate> list;

        public PruductGiftAdapter(List<FeastBorrowGoodsOrderDetails.ProductDonate> list) {
            this.list = list;
        }

        /**
         * Same list-swap-then-redraw pattern as the product adapter.
         */
        public void notifyDataSetChanged(List<FeastBorrowGoodsOrderDetails.ProductDonate> list) {
            this.list = list;
            super.notifyDataSetChanged();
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
            FeastBorrowGoodsOrderDetails.ProductDonate productDonate = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_details_gift_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(productDonate.getProductName());
            holder.vProductAmoint.setText("x" + productDonate.getProductAmount());
            return convertView;
        }

        class ViewHolder {
            private final TextView vProductName, vProductAmoint;

            public ViewHolder(View view) {
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vProductAmoint = (TextView) view.findViewById(R.id.product_amount);
            }
        }
    }


    /**
     * 赠品适配器
     */
    private class GiftAdapter extends BaseAdapter {
        /**
         * Holds the Cemotion objects from info; quantities chosen here go straight into the
         * cemotionList part of the commit.
         */
        private List<FeastBorrowGoodsOrderDetails.Cemotion> list;

        public GiftAdapter(List<FeastBorrowGoodsOrderDetails.Cemotion> list) {
            this.list = list;
        }

        public void notifyDataSetChanged(List<FeastBorrowGoodsOrderDetails.Cemotion> list) {
            this.list = list;
            super.notifyDataSetChanged();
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
            final FeastBorrowGoodsOrderDetails.Cemotion cemotion = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_create_order_gift_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(cemotion.getProductName());
            holder.vAddReduceView.setMin(0);
            // The gift quantity may range from 0 to the gift's productAmount.
            holder.vAddReduceView.setMax(NumFormatUtils.stringToInt(cemotion.getProductAmount()));
            holder.vAddReduceView.setNum(cemotion.getNum());
            holder.vAddReduceView.setAddReduceListener(new AddNumberView.AddReduceListener() {
                @Override
                public void onNumberChanged(int num) {
                    cemotion.setNum(num);
                    // Only redraws: gift quantities change neither the total nor whether confirm
                    // is enabled.
                    GiftAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }


        class ViewHolder {
            private TextView vProductName;
            private AddNumberView vAddReduceView;

            public ViewHolder(View view) {
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vAddReduceView = (AddNumberView) view.findViewById(R.id.add_reduce_view);
            }
        }
    }
}
