/*
 * Shows one purchase order's details. On creation it reads the order id from the launching intent,
 * binds the header text views and the product list, then posts the id to the purchase-detail
 * endpoint. The response string goes to a ParseDataHandler: executeParseData turns it into a
 * BaseResponseData that carries a StorePurchaseDetail on success, and onResult either fills the
 * views and shows the content, or shows the failure layout on an error code. A network error also
 * ends on the failure layout, and tapping that layout repeats the same request with the same id.
 */
package com.dalviren.you.ui.purchase;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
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
import com.dalviren.you.model.ProductListInfo;
import com.dalviren.you.model.PurchaseDetail;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.List;
import java.util.Map;

/**
 * 采购单详情
 */
public class PurchaseDetailActivity extends BaseActivity {

    /**
     * Purchase id taken from the "id" extra in initView and sent as purchaseId on every request,
     * retries included. The search screen fills this extra with the chosen order's purchase id.
     */
    private String id;

    private TextView vStoreName;//店铺名称

    private TextView vStoreAddress;//店铺地址

    private TextView vBossName;//店长姓名

    private TextView vBossMobile;//店长电话

    private TextView vDealerName;//经销商

    private TextView vRemark;//备注

    private TextView vReportStockCode;//上报库存单号

    private TextView vReportTime;//上报时间

    private ListView vListView;

    private StatusSwitchLayout vStatusSwitchLayout;
    /**
     * Handed to vStatusSwitchLayout, which swaps it with the request, failure and other state
     * layouts.
     */
    private View vContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_detail);
        initToolBar(R.string.purchase_detail_str, 0, R.color.white);
        initView();
        setListener();
        // Runs after initView because the request reads id and its callbacks write to the views
        // found there.
        getPurchaseDetailRequest();
    }

    @Override
    protected void initView() {
        // If the extra is missing this is null, and null is what goes into the purchaseId
        // parameter.
        id = getIntent().getStringExtra("id");
        vStatusSwitchLayout = ((StatusSwitchLayout) findViewById(R.id.status_layout));
        vContentView = findViewById(R.id.layout_content);
        // Registers the content view so showContentLayout and showFailureLayout can switch between
        // it and the state layouts.
        vStatusSwitchLayout.setContentView(vContentView);
        vStoreName= (TextView) findViewById(R.id.tv_store_name);
        vStoreAddress= (TextView) findViewById(R.id.tv_contact_address);
        vBossName= (TextView) findViewById(R.id.tv_contact_name);
        vBossMobile= (TextView) findViewById(R.id.tv_contact_phone);
        vDealerName= (TextView) findViewById(R.id.tv_dealer_name);
        vRemark= (TextView) findViewById(R.id.tv_remark);
        vReportStockCode= (TextView) findViewById(R.id.tv_stock_number);
        vReportTime= (TextView) findViewById(R.id.tv_submit_time);
        vListView= (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void setListener() {
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading state before sending again; the result callbacks then switch
                // to content or failure.
                vStatusSwitchLayout.showRequestLayout();
                getPurchaseDetailRequest();
            }
        });
    }

    /**
     * 获取采购单详情
     */
    private void getPurchaseDetailRequest() {
        // POST to the server base held in HttpHelper, with purchaseId as the only parameter.
        String httpUrl = HttpHelper.HTTP_URL + "/inter/purchase/getPurchaseDetail";
        Map<String, String> params = new ArrayMap<>();
        params.put("purchaseId", id);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, httpUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("res:" + response);
                        // Parsing and the result callback are both handed to a ParseDataHandler
                        // built with mHandler; executeParseData builds the object that onResult
                        // later reads.
                        ParseDataHandler<BaseResponseData> dataHandler = new ParseDataHandler<>(mHandler, response);
                        dataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data,
                                        BaseResponseData.class);
                                // The detail is parsed from the same raw string only under the
                                // success code. Otherwise no response object is set, and only the
                                // code is checked afterwards.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    PurchaseDetail.StorePurchaseDetail detail = JsonUtil.parsePurchaseDetail(data);
                                    result.setResponseObject(detail);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    // The cast holds because executeParseData stored a
                                    // StorePurchaseDetail under the same success-code check.
                                    PurchaseDetail.StorePurchaseDetail detail = (PurchaseDetail.StorePurchaseDetail) t.getResponseObject();
                                    setDataToView(detail);
                                    vStatusSwitchLayout.showContentLayout();
                                } else {
                                    // Passes the non-success response to handlerException before
                                    // showing the failure layout, which the user can tap to retry.
                                    handlerException(t);
                                    vStatusSwitchLayout.showFailureLayout();
                                }
                            }
                        });
                        dataHandler.start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers transport failures, as opposed to an error code inside a parsed response;
                // both cases end on the failure layout.
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        }
        );
        // Headers are built with the application's cookie, and the tag marks this activity's
        // requests in the shared queue.
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(params));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);
    }

    /**
     * Copies the parsed detail into the header views and sets a new adapter on each call, so a
     * successful retry replaces the earlier rows.
     */
    private void setDataToView(PurchaseDetail.StorePurchaseDetail detail){
        vStoreName.setText(detail.getStoreName());
        vStoreAddress.setText(detail.getStoreAddress());
        vBossName.setText(detail.getName());
        vBossMobile.setText(detail.getMobile());
        vDealerName.setText(detail.getPurchaseCode());
        vReportStockCode.setText(detail.getPurchaseTime());
        vReportTime.setText(detail.getReportTime());
        vRemark.setText(detail.getIntro());
        vListView.setAdapter(new ProductListAdapter(detail.getProductList()));
    }

    /**
     * Read-only adapter over the detail's product list; a new instance replaces it rather than
     * updating it.
     */
    private class ProductListAdapter extends BaseAdapter{
        private List<ProductListInfo> list;

        private ProductListAdapter(List<ProductListInfo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null product list is shown as empty instead of failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            final ProductListInfo product = list.get(i);
            // A row is inflated once, and its child views are cached in a ViewHolder stored as the
            // view's tag. Recycled rows read the holder back, so every field is set again below.
            if (convertView == null) {
                viewHolder = new ViewHolder();
               convertView = getLayoutInflater().inflate(R.layout.item_stock_upload_detail_product_list, parent, false);

                viewHolder.vProductImage = ((ImageView) convertView.findViewById(R.id.product_image));
                viewHolder.vProductName = ((TextView) convertView.findViewById(R.id.product_name));
                viewHolder.vProductPrice = ((TextView) convertView.findViewById(R.id.product_price));
                viewHolder.vProductNum = ((TextView) convertView.findViewById(R.id.product_amount));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = ((ViewHolder) convertView.getTag());
            }

            viewHolder.vProductName.setText(product.getSkuName());
            // Quantity is shown with an X prefix; for example, 3 becomes "X3".
            viewHolder.vProductNum.setText("X" + product.getPurchaseQuantity());

            // The price text is split into three styled ranges. For "￥12.50" these are [0,1) "￥"
            // in style1, [1,3) "12" in style2, and [3,6) ".50" in style1. A price with no "." is
            // styled whole.
            String strPrice = "￥" + product.getProductPrice();
            // With no dot, dot falls back to the string length, so the middle span runs to the end
            // and the last span is empty. For example, "￥12" gives ranges [1,3) and [3,3).
            int dot = strPrice.indexOf(".") < 0 ? strPrice.length() : strPrice.indexOf(".");
            SpannableString spannableString = new SpannableString(strPrice);
            spannableString.setSpan(new TextAppearanceSpan(
                            mContext,
                            R.style.product_detail_money_text_style1), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //整数部分
            spannableString.setSpan(new TextAppearanceSpan(
                            mContext,
                            R.style.product_detail_money_text_style2), 1, dot,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(
                            mContext,
                            R.style.product_detail_money_text_style1),
                    dot, strPrice.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.vProductPrice.setText(spannableString,
                    TextView.BufferType.SPANNABLE);

            // The image URL is the OSS prefix plus the sku image path. The default drawable shows
            // while loading and on failure, and SOURCE caches the downloaded original.
            Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.img_default).error(R.drawable.img_default)
                    .into(viewHolder.vProductImage);

            return convertView;
        }

        /**
         * Child views of one product row, found once when the row is inflated.
         */
        class ViewHolder {
            ImageView vProductImage;
            TextView vProductName;
            TextView vProductPrice;
            TextView vProductNum;
        }
    }

}
