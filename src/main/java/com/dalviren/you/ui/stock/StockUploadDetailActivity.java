/*
 * Shows one stock upload report, chosen by the "id" extra passed from the search list. onCreate
 * binds the views, sets the retry listener, and then requests the detail. On success,
 * setDataToView fills the store, contact, dealer, code, time and remark fields and lists the
 * report's products. ProductListAdapter shows each product with a styled price and an image loaded
 * by Glide.
 */
package com.dalviren.you.ui.stock;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.StockUploadDetail;
import com.dalviren.you.model.StockUploadProduct;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.List;
import java.util.Map;

public class StockUploadDetailActivity extends BaseActivity {
    private View vContentView;
    private StatusSwitchLayout vStatusSwitchLayout;
    private ListView vListView;

    private TextView vStoreName;
    private TextView vStoreAddress;
    private TextView vBossName;
    private TextView vBossMobile;
    private TextView vDealerName;
    private TextView vRemark;
    private TextView vReportStockCode;
    private TextView vReportTime;

    /**
     * Read from the intent in initView. It must be set before getStockUploadDetailRequest, which
     * sends it as the only parameter.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_upload_detail);
        initToolBar(R.string.stock_upload_detail,0, R.color.white);
        initView();
        setListener();
        // Called last because the request needs id and the views bound above.
        getStockUploadDetailRequest();
    }

    @Override
    protected void initView() {
        id = getIntent().getStringExtra("id");
        vStatusSwitchLayout = (StatusSwitchLayout)findViewById(R.id.status_layout);
        vContentView = findViewById(R.id.layout_content);
        vStatusSwitchLayout.setContentView(vContentView);

        vStoreName = (TextView)findViewById(R.id.tv_store_name);
        vStoreAddress = (TextView)findViewById(R.id.tv_contact_address);
        vBossName = (TextView)findViewById(R.id.tv_contact_name);
        vBossMobile = (TextView)findViewById(R.id.tv_contact_phone);
        vDealerName = (TextView)findViewById(R.id.tv_dealer_name);
        vRemark = (TextView)findViewById(R.id.tv_remark);
        vReportStockCode = (TextView)findViewById(R.id.tv_stock_number);
        vReportTime = (TextView)findViewById(R.id.tv_submit_time);

        vListView = (ListView)findViewById(R.id.listView);
    }

    @Override
    protected void setListener() {
        // Tapping the failure screen shows the request screen and sends the same request again.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getStockUploadDetailRequest();
            }
        });
    }

    /**
     * Posts id to the detail endpoint. Any server error code or network error shows the failure
     * screen, since this page has no earlier content to keep.
     */
    private void getStockUploadDetailRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/storeStockReport/getStoreStockReportDetail";
        Map<String, String> map = new ArrayMap<>();
        map.put("id",id);
        StringRequest request = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("res:" + response);
                        ParseDataHandler<BaseResponseData> parseDataHandler 
                                = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String res) {
                                BaseResponseData responseData = JsonUtil.toObject(res, BaseResponseData.class);
                                // The detail is parsed and attached only for the success code.
                                // onResult checks the code again before casting.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    StockUploadDetail detail = JsonUtil.parseStockUploadDetail(res);
                                    responseData.setResponseObject(detail);
                                }
                                return responseData;
                            }

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    StockUploadDetail detail = (StockUploadDetail) responseData.getResponseObject();
                                    setDataToView(detail);
                                    // The content screen is shown only after the fields are
                                    // filled, so it never shows empty views.
                                    vStatusSwitchLayout.showContentLayout();
                                }else {
                                    handlerException(responseData);
                                    vStatusSwitchLayout.showFailureLayout();
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener() {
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
     * Each call builds a new ProductListAdapter, so a successful retry replaces the product list
     * instead of adding to it.
     */
    private void setDataToView(StockUploadDetail detail) {
        vStoreName.setText(detail.getStoreName());
        vStoreAddress.setText(detail.getStoreAddress());
        vBossName.setText(detail.getBossName());
        vBossMobile.setText(detail.getBossMobile());
        vDealerName.setText(detail.getDealerName());
        vReportStockCode.setText(detail.getReportStockCode());
        vReportTime.setText(detail.getReportTime());
        vRemark.setText(detail.getRemark());
        vListView.setAdapter(new ProductListAdapter(detail.getProductList()));
    }


    private class ProductListAdapter extends BaseAdapter {
        private List<StockUploadProduct> list;

        private ProductListAdapter(List<StockUploadProduct> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null product list shows as zero rows.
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
        public View getView(int i, View convertView, ViewGroup parent) {
            final StockUploadProduct product = list.get(i);
            ViewHolder holder;
            // The row view is inflated only when none is given for reuse; its views are cached in
            // a ViewHolder stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_stock_upload_detail_product_list, parent, false);
                holder.vProductImage = (ImageView) convertView.findViewById(R.id.product_image);
                holder.vProductName = (TextView) convertView.findViewById(R.id.product_name);
                holder.vProductPrice = (TextView) convertView.findViewById(R.id.product_price);
                holder.vProductNum = (TextView) convertView.findViewById(R.id.product_amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getSkuName());
            // The quantity is shown with an "X" prefix, for example X3.
            holder.vProductNum.setText("X" + product.getSkuNum());

            final String productPriceNum = "￥" + product.getProductPrice();
            // dot is the index of the first "." or the string length if there is none. For
            // "￥12.50", dot is 3, so 0 to 1 covers the sign, 1 to 3 covers "12", and 3 to 6 covers
            // ".50". For "￥12", dot is 3, the length, and the last span is empty.
            int dot = productPriceNum.indexOf(".") < 0 ? productPriceNum.length() : productPriceNum.indexOf(".");

            // currency sign and decimals in one style, integer part in another
            SpannableString styledText = new SpannableString(productPriceNum);
            styledText.setSpan(new TextAppearanceSpan(mContext,
                            R.style.product_detail_money_text_style1), 0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A price with no "." gets the whole-number style to its end.
            styledText.setSpan(new TextAppearanceSpan(mContext,
                            R.style.product_detail_money_text_style2), 1,
                    dot, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new TextAppearanceSpan(mContext,
                            R.style.product_detail_money_text_style1),
                    dot, productPriceNum.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // SPANNABLE keeps the spans set above on the displayed text.
            holder.vProductPrice.setText(styledText, TextView.BufferType.SPANNABLE);

            // The image URL is the OSS prefix plus the product's image path. img_default shows
            // while loading and on failure, and DiskCacheStrategy.SOURCE keeps the downloaded
            // original on disk. Loading into the holder's view lets Glide replace an earlier load
            // on a reused row.
            Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage()).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .into(holder.vProductImage);
            return convertView;
        }
        
        /**
         * Caches the row's child views so a reused row skips the findViewById lookups.
         */
        class ViewHolder{
            ImageView vProductImage;
            TextView vProductName;
            TextView vProductPrice;
            TextView vProductNum;
        }
    }

}
