/*
 * Shows the details of one balance order. The activity reads the order id, balance type, amount
 * and sign from its launching intent, fills a header right away, then posts a request for the
 * order details. The response string goes through ParseDataHandler, which parses it in
 * executeParseData and passes the result to onResult, where setDataToView fills the product list,
 * the gift list and the footer's money rows. Products are rows of the main ListView, between an
 * inflated header and footer, and gifts sit in a second ListView inside the footer; each list has
 * its own inner adapter. The info field keeps the last loaded order, so a later failure leaves the
 * shown content in place instead of switching to the failure layout, and clicking that layout
 * retries the request.
 */
package com.dalviren.you.ui.balance;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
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
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.OrderDetailsInfo;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 余额订单详情
 */
public class BalanceOrderDetailsActivity extends BaseActivity {

    /**
     * Balance type label from the intent, shown as both the toolbar title and the header title.
     */
    private String mBalanceType;
    private StatusSwitchLayout vStatusSwitchLayout;
    private ListView vProductListView;
    private View vProductGiftLayout;
    private ListView vProductGiftListView;
    private TextView vProductMoney;
    private TextView vFullReductionText;
    private View vFullReduction;
    private TextView vApplyDiscountText;
    private View vApplyDiscount;
    private TextView vTotalAmountText;
    private TextView vRemarkText;
    private TextView vOrderCode;
    private TextView vOrderTime;
    /**
     * Created on the first successful load and given the new list on later loads, so the ListView
     * keeps a single adapter.
     */
    private ProductListAdapter mProductListAdapter;
    private PruductGiftAdapter mPruductGiftAdapter;
    private String orderId;
    private TextView vOrderTitle;
    private TextView vMoney;
    private TextView vDealerName;
    private TextView vKeqingDiscountText;
    private View vKeqingDiscount;

    /**
     * Last order shown; it stays null until a load succeeds, and the error paths use that to
     * decide whether to show the failure layout.
     */
    private OrderDetailsInfo info;
    /**
     * Formats amounts with two decimals, e.g. 12.5 becomes 12.50 and 3 becomes 3.00.
     */
    private DecimalFormat format = new DecimalFormat("0.00");


    /**
     * The order matters: initView must bind the views before setListener attaches the retry click
     * and before the request's callbacks write to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_order_details);
        initToolBar(" ", "", R.color.white);
        initView();
        setListener();
        getOrderDetailsRequest();
    }

    @Override
    protected void initView() {
        // All four extras come from the launching intent; the amount and its sign are supplied by
        // the caller, not by the detail request.
        orderId = getIntent().getStringExtra("order_id");
        mBalanceType = getIntent().getStringExtra("balance_type");
        String money = getIntent().getStringExtra("money");
        String moneyType = getIntent().getStringExtra("money_type");

        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vProductListView = (ListView) findViewById(R.id.listView);
        // The status layout switches between the request state, the failure state and this list,
        // so the whole page, header and footer included, is the list's content.
        vStatusSwitchLayout.setContentView(vProductListView);

        View vHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_balance_order_details, vProductListView, false);
        View vFooterView = LayoutInflater.from(mContext).inflate(R.layout.footer_balance_order_details, vProductListView, false);

        // Header and footer are added here, before setAdapter runs in setDataToView, because older
        // ListView versions require them to be added before the adapter is set.
        vProductListView.addHeaderView(vHeaderView);
        vProductListView.addFooterView(vFooterView);

        vOrderTitle = (TextView) vHeaderView.findViewById(R.id.tv_order_title);
        vMoney = (TextView) vHeaderView.findViewById(R.id.tv_money);
        // A "+" sign colours the amount with the main colour; any other value, including a missing
        // extra, gives red.
        if (TextUtils.equals("+", moneyType)) {
            vMoney.setTextColor(getResources().getColor(R.color.main_color));
        }else {
            vMoney.setTextColor(getResources().getColor(R.color.red));
        }
        // Sign and amount are joined as given, e.g. "+" and "25.00" show +25.00.
        vMoney.setText(moneyType + money);
        vDealerName = (TextView) vHeaderView.findViewById(R.id.tv_dealer_name);

        // Each footer money row has a container View, which is hidden when its amount is zero, and
        // a TextView that holds the amount.
        vProductGiftLayout = vFooterView.findViewById(R.id.layout_product_gift);
        vProductGiftListView = (ListView) vFooterView.findViewById(R.id.lv_product_gift);
        vProductMoney = (TextView) vFooterView.findViewById(R.id.tv_product_money);
        vFullReductionText = (TextView) vFooterView.findViewById(R.id.tv_full_reduction);
        vFullReduction = vFooterView.findViewById(R.id.layout_full_reduction);
        vKeqingDiscountText = (TextView) vFooterView.findViewById(R.id.tv_keqing_discount);
        vKeqingDiscount = vFooterView.findViewById(R.id.layout_keqing_discount);
        vApplyDiscountText = (TextView) vFooterView.findViewById(R.id.tv_apply_discount);
        vApplyDiscount = vFooterView.findViewById(R.id.layout_apply_discount);
        vTotalAmountText = (TextView) vFooterView.findViewById(R.id.tv_total_amount);
        vRemarkText = (TextView) vFooterView.findViewById(R.id.tv_remark);
        vOrderCode = (TextView) vFooterView.findViewById(R.id.tv_order_code);
        vOrderTime = (TextView) vFooterView.findViewById(R.id.tv_order_time);

        vToolbar.setTitle(mBalanceType);
        vOrderTitle.setText(mBalanceType);
    }

    @Override
    protected void setListener() {
        // Tapping the failure layout shows the request state and sends the request again; on
        // success the existing adapters are reused.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getOrderDetailsRequest();
            }
        });
    }

    /**
     * Runs from onResult after a successful parse. It stores the order in info, renders every
     * section and hides each discount row whose amount parses to zero.
     */
    private void setDataToView(OrderDetailsInfo info) {
        this.info = info;
        vDealerName.setText(info.getDealerName());

        // On reloads the existing adapter gets the new list and refreshes, instead of setting a
        // new adapter on the ListView.
        if(mProductListAdapter==null){
            mProductListAdapter = new ProductListAdapter(info.getProductList());
            vProductListView.setAdapter(mProductListAdapter);
        }else{
            mProductListAdapter.notifyDataSetChanged(info.getProductList());
        }

        // The gift section shows when the donate list has any item; that list already includes the
        // entries appended during parsing. An empty list hides the whole section.
        if(info.getProductDonateList().size() > 0){
            vProductGiftLayout.setVisibility(View.VISIBLE);
            if(mPruductGiftAdapter==null){
                mPruductGiftAdapter = new PruductGiftAdapter(info.getProductDonateList());
                vProductGiftListView.setAdapter(mPruductGiftAdapter);
            }else{
                mPruductGiftAdapter.notifyDataSetChanged(info.getProductDonateList());
            }
        }else{
            vProductGiftLayout.setVisibility(View.GONE);
        }

        // Amounts arrive as strings, are converted with NumFormatUtils.stringToDouble and shown
        // with two decimals through the lable_money2 template, e.g. "199.5" is shown as 199.50 in
        // that template.
        vProductMoney.setText(getString(R.string.lable_money2,
                format.format(NumFormatUtils.stringToDouble(info.getTotalMoney()))));

        // A zero coupon amount hides the full-reduction row; otherwise the row shows with a
        // leading "- " before the formatted amount.
        if(NumFormatUtils.stringToDouble(info.getCouponMoney()) == 0){
            vFullReduction.setVisibility(View.GONE);
        }else{
            vFullReduction.setVisibility(View.VISIBLE);
            vFullReductionText.setText("- " +
                    getString(R.string.lable_money2,
                            format.format(NumFormatUtils.stringToDouble(info.getCouponMoney()))));
        }

        vTotalAmountText.setText(getString(R.string.lable_money2,
                format.format(NumFormatUtils.stringToDouble(info.getRealPayMoney()))));

        if(NumFormatUtils.stringToDouble(info.getCouponMoney()) == 0){
            vFullReduction.setVisibility(View.GONE);
        }else{
            vFullReduction.setVisibility(View.VISIBLE);
            vFullReductionText.setText("- " +
                    getString(R.string.lable_money2,
                            format.format(NumFormatUtils.stringToDouble(info.getCouponMoney()))));
        }

        // The Cemotion amount follows the same zero rule and is shown in the keqing discount row.
        if(NumFormatUtils.stringToDouble(info.getCemotionMoney()) == 0){
            vKeqingDiscount.setVisibility(View.GONE);
        }else{
            vKeqingDiscount.setVisibility(View.VISIBLE);
            vKeqingDiscountText.setText("- " +
                    getString(R.string.lable_money2,
                            format.format(NumFormatUtils.stringToDouble(info.getCemotionMoney()))));
        }

        // The applied-discount row follows the same zero rule.
        if(NumFormatUtils.stringToDouble(info.getDiscountApplyMoney()) == 0){
            vApplyDiscount.setVisibility(View.GONE);
        }else{
            vApplyDiscount.setVisibility(View.VISIBLE);
            vApplyDiscountText.setText("- " +
                    getString(R.string.lable_money2,
                            format.format(NumFormatUtils.stringToDouble(info.getDiscountApplyMoney()))));
        }

        // This runs after the earlier real-pay assignment, so the total line ends up showing the
        // RealPaySubCemotionMoney value.
        vTotalAmountText.setText(getString(R.string.lable_money2,
                format.format(NumFormatUtils.stringToDouble(info.getRealPaySubCemotionMoney()))));

        vRemarkText.setText(info.getIntro());

        vOrderCode.setText(info.getOrderCode());
        vOrderTime.setText(info.getOrderTime());
    }

    /**
     * Posts orderId with requestType "3". The header carries the application's cookie, and TAG
     * lets the queue cancel this request by tag.
     */
    private void getOrderDetailsRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/credit/getCreditDetail";
        Map<String, String> map = new ArrayMap<>();
        map.put("orderId", orderId);
        map.put("requestType", "3");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response",response);
                // Parsing is handed to ParseDataHandler along with the activity's handler; start
                // launches it, and onResult receives what executeParseData returns.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // Only a success code leads to parsing the order body; any other code
                        // returns the bare response so that onResult can report it.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            OrderDetailsInfo info = JsonUtil.parseOrderDetailsInfo(data);
                            // Cemotion entries are appended to the donate list, so the gift list
                            // shows both kinds with the same row layout.
                            info.getProductDonateList().addAll(info.getCemotionList());
                            result.setResponseObject(info);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            OrderDetailsInfo info = (OrderDetailsInfo) result.getResponseObject();
                            setDataToView(info);
                            vStatusSwitchLayout.showContentLayout();
                        } else {
                            handlerException(result);
                            // In this branch info is the activity field, not the local above. The
                            // failure layout appears only when nothing has loaded yet, so a failed
                            // retry keeps the earlier content.
                            if(info==null){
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
                // Network errors follow the same rule: show the error message, and switch to the
                // failure layout only if no order has loaded.
                showNetErrorInfo();
                if(info==null){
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
     * Adapter for the product rows shown between the header and the footer; each row is read
     * straight from the list by position.
     */
    private class ProductListAdapter extends BaseAdapter {

        private List<OrderDetailsInfo.Product> list;

        private ProductListAdapter(List<OrderDetailsInfo.Product> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows only the header and footer.
            return list == null ? 0 : list.size();
        }

        /**
         * Items are not exposed through getItem or getItemId; getView reads the list directly.
         */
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
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            OrderDetailsInfo.Product product = list.get(position);
            ViewHolder holder;
            if(convertView==null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_details_product_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getProductName());
            holder.vProductMoney.setText(getString(R.string.lable_money2,
                    format.format(NumFormatUtils.stringToDouble(product.getProductPrice()))));
            // Quantity and unit are joined without a space, e.g. amount 3 and unit "box" show
            // x3box.
            holder.vProductAmount.setText("x" + product.getProductAmount()+product.getUnitName());

            // The SKU image path is appended to the image URL prefix. The default product image
            // shows while loading and on failure, and SOURCE caches the original download on disk.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE+product.getSkuImg())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);
            return convertView;
        }

        /**
         * Takes the list from a reload and refreshes the rows.
         */
        public void notifyDataSetChanged(List<OrderDetailsInfo.Product> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        class ViewHolder {
            private ImageView vProductImage;
            private TextView vProductName;
            private TextView vProductMoney;
            private TextView vProductAmount;

            public ViewHolder(View view) {
                vProductImage = (ImageView) view.findViewById(R.id.product_image);
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vProductMoney = (TextView) view.findViewById(R.id.product_money);
                vProductAmount = (TextView) view.findViewById(R.id.product_amount);
            }
        }
    }

    /**
     * Gift adapter for the footer's inner ListView; it shows only name and quantity, e.g. amount 2
     * gives x2.
     */
    private class PruductGiftAdapter extends BaseAdapter {

        private List<OrderDetailsInfo.Donate> list;

        private PruductGiftAdapter(List<OrderDetailsInfo.Donate> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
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
            // Uses the same holder recycling as the product adapter.
            OrderDetailsInfo.Donate donate = list.get(position);
            ViewHolder holder;
            if(convertView==null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_details_gift_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(donate.getProductName());
            holder.vProductAmoint.setText("x" + donate.getProductAmount());
            return convertView;
        }

        public void notifyDataSetChanged(List<OrderDetailsInfo.Donate> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        class ViewHolder {

            private final TextView vProductName;
            private final TextView vProductAmoint;

            public ViewHolder(View view) {
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vProductAmoint = (TextView) view.findViewById(R.id.product_amount);
            }

        }
    }
}
