/*
 * Lets the user search the dealer's products by SKU name and pick one product to send back to the
 * screen that opened this one. Pressing the keyboard's search action stores the query in searchKey
 * and calls getProductListRequest, which fetches page 1 and replaces the adapter's rows. Reaching
 * the list end calls getMoreProductListRequest, which works out the next page from the adapter's
 * row count and appends it. Both requests hand the response to ParseDataHandler: executeParseData
 * builds a BaseResponseData, and onResult checks the same success code before touching the list.
 * StatusSwitchLayout switches between the loading, content, no-data and failure views. Tapping a
 * row puts that product into the launching intent, sets RESULT_OK and leaves.
 */
package com.dalviren.you.ui.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dalviren.you.model.StockUploadProduct;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

/**
 * 搜索入库货品
 */
public class SearchStockProductActivity extends BaseActivity{

    /**
     * Sent as the pageNumber parameter in both requests and compared with each returned page's
     * size, where a page shorter than this means the results are exhausted. It is also the divisor
     * that turns the current row count into the next pageOffset.
     */
    private final static int DEFAULT_PAGE_SIZE = 10;

    private EditText vSearch;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;

    /**
     * Stays null until the first successful search creates it. The failure paths use null to tell
     * "nothing listed yet" apart from "keep the rows already shown".
     */
    private ProductListAdapter mProductListAdapter;

    /**
     * Set only when the search action fires. The retry click and load-more reuse it, so they
     * repeat the last submitted query even if the field's text has changed since.
     */
    private String searchKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        operateStatusBar(R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        vSearch = (EditText) findViewById(R.id.et_search);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // Pull-to-refresh is turned off and auto load-more is on, which is why onRefresh below is
        // left empty.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);

        vStatusSwitchLayout.setContentView(vListView);
        // Starts on the content view with no adapter attached, so the list area stays empty until
        // the first search returns.
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);

        // Posting through mHandler with a 100 ms delay runs this after onCreate has returned, once
        // the edit text is in the laid-out window and can take focus and the soft keyboard.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                vSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(vSearch, 0);
            }
        }, 100);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        vSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed. Other actions return false, so the
                // editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = v.getText().toString();
                    // The loading view is shown before the request is sent; onResult or
                    // onErrorResponse later replaces it.
                    vStatusSwitchLayout.showRequestLayout();
                    getProductListRequest();
                    Utils.hideSoftInput(v);
                    return true;
                }
                return false;
            }
        });

        // Tapping the failure view retries the first-page request with the stored searchKey.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getProductListRequest();
            }
        });

        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                //上拉刷新屏蔽

            }

            @Override
            public void onLoadMore() {
                //加载更多
                getMoreProductListRequest();
            }
        });
    }

    /**
     * Always asks for pageOffset 1 with 10 items for searchKey, so a new search or a retry
     * replaces whatever list is showing rather than adding to it.
     */
    private void getProductListRequest(){
        String url = HttpHelper.HTTP_URL + "/inter/storeStockReport/getProductListOfDealer";
        ArrayMap<String,String> map = new ArrayMap<>();
        map.put("pageOffset","1");
        map.put("pageNumber",DEFAULT_PAGE_SIZE+"");
        map.put("skuName",searchKey);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        System.out.println("res:"+response);
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String parseContent) {
                                BaseResponseData baseResponseData = JsonUtil.toObject(parseContent, BaseResponseData.class);
                                // The product list is parsed and attached only for the success
                                // code. For other codes the response object is left unset, and
                                // onResult reads it only on the success branch.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    List<StockUploadProduct> stockUploadProductList = JsonUtil.parseStockUploadProductList(parseContent);
                                    baseResponseData.setResponseObject(stockUploadProductList);
                                }
                                return baseResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<StockUploadProduct> list = (List<StockUploadProduct>) t.getResponseObject();

                                    // The first success builds and attaches the adapter. Later
                                    // searches swap the list inside it through the adapter's own
                                    // notifyDataSetChanged(List) overload, which keeps the
                                    // ListView's adapter instance unchanged.
                                    if (mProductListAdapter == null) {
                                        mProductListAdapter = new ProductListAdapter(list);
                                        vListView.setAdapter(mProductListAdapter);
                                    } else {
                                        mProductListAdapter.notifyDataSetChanged(list);
                                    }

                                    // A short page turns load-more off. For example, 7 results (7
                                    // < 10) disable it, while exactly 10 leave it on, even when
                                    // the next page turns out to be empty.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }

                                    // An empty result shows the no-data layout, with the image and
                                    // hint text set up in initView.
                                    if (list.size() > 0) {
                                        vStatusSwitchLayout.showContentLayout();
                                    } else {
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }
                                } else {
                                    handlerException(t);
                                    // With a non-success code, the failure view appears only if no
                                    // adapter exists yet; otherwise the previous results stay
                                    // visible.
                                    if (mProductListAdapter == null) {
                                        vStatusSwitchLayout.showFailureLayout();
                                    } else {
                                        vStatusSwitchLayout.showContentLayout();
                                    }
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                }
                ,new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                // On a network error, the failure view is shown when nothing has been listed,
                // which includes an adapter holding an empty result. Otherwise the existing rows
                // stay on screen.
                if(mProductListAdapter == null || mProductListAdapter.getCount() == 0){
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        // Each request carries the header built from the application's cookie and the form
        // parameters from map, and is tagged with TAG before being queued.
        request.setHttpHeader(Utils.getHttpHeader(mContext,mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Fetches the page after the rows already shown and appends it. The offset is 1-based and
     * comes from the row count: 10 rows give 10/10+1 = 2, and 20 rows give 3. While load-more is
     * enabled, every page so far was full, so the count is a multiple of 10.
     */
    private void getMoreProductListRequest(){
        String url = HttpHelper.HTTP_URL + "/inter/storeStockReport/getProductListOfDealer";
        ArrayMap<String,String> map = new ArrayMap<>();
        map.put("pageOffset",(mProductListAdapter.getCount()/DEFAULT_PAGE_SIZE+1)+"");
        map.put("pageNumber",DEFAULT_PAGE_SIZE+"");
        map.put("skuName",searchKey);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                            @Override
                            public BaseResponseData executeParseData(String parseContent) {
                                BaseResponseData orderResponseData = JsonUtil.toObject(parseContent, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(orderResponseData.getCode())) {
                                    List<StockUploadProduct> list = JsonUtil.parseStockUploadProductList(parseContent);
                                    orderResponseData.setResponseObject(list);
                                }
                                return orderResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                // stopLoadMore runs first on every outcome, including this branch,
                                // the error-code branch and the network-error listener, so the
                                // footer never stays in its loading state.
                                vListView.stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<StockUploadProduct> list = (List<StockUploadProduct>) t.getResponseObject();
                                    // Appends to the current rows. The page-size check below still
                                    // decides whether load-more stays enabled.
                                    if(mProductListAdapter != null){
                                        mProductListAdapter.addMoreData(list);
                                    }
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                } else {
                                    // On an error code the rows and the load-more state are
                                    // unchanged, so the next load-more computes the same
                                    // pageOffset and asks for the same page again.
                                    handlerException(t);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                }
                ,new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext,mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Binds rows straight from the list it holds: getItem returns null and getItemId returns 0, so
     * nothing here relies on them. The list is kept by reference, so addMoreData appends into the
     * very list that the first parse produced.
     */
    private class ProductListAdapter extends BaseAdapter{

        private List<StockUploadProduct> list;

        private ProductListAdapter(List<StockUploadProduct> list){
            this.list = list;
        }

        /**
         * Replaces the held list reference without copying it, then calls BaseAdapter's
         * no-argument notifyDataSetChanged to redraw the rows.
         */
        private void notifyDataSetChanged(List<StockUploadProduct> list){
            this.list = list;
            this.notifyDataSetChanged();
        }

        private void addMoreData(List<StockUploadProduct> list){
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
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
            final StockUploadProduct product = list.get(position);
            ViewHolder holder;
            // A new row inflates the layout and looks up its child views once, storing them in a
            // ViewHolder set as the tag. A recycled convertView gets its holder back from the tag
            // instead.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_stock_upload_product_list,parent,false);
                holder.vCheckBoxView = convertView.findViewById(R.id.check_box_layout);
                holder.vCheckBox = (CheckBox) convertView.findViewById(R.id.check_box);
                holder.vProductName = (TextView) convertView.findViewById(R.id.product_name);
                holder.vProductPrice = (TextView) convertView.findViewById(R.id.product_price);
                holder.vProductImage = (ImageView) convertView.findViewById(R.id.product_image);
                holder.vNormms = (TextView) convertView.findViewById(R.id.product_normms);
                holder.vEditionName = (TextView) convertView.findViewById(R.id.product_editionName);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vProductName.setText(product.getSkuName());
            // The spec text ends with a " | " separator so it reads as one line with the edition
            // name that follows.
            holder.vNormms.setText(product.getNormms()+" | ");
            holder.vEditionName.setText(product.getEditionName());

            //显示字体样式
            String price = "￥"+product.getProductPrice();
            // The first character (the currency sign) and the part from the decimal point to the
            // end get style1, and the integer digits between get style2. For example, in "￥128.50"
            // index 0 gets style1, 1 to 4 ("128") gets style2, and 4 to 7 (".50") gets style1.
            // Both span bounds use indexOf("."), so the price text is expected to contain a point.
            SpannableString productPrice = new SpannableString(price);
            productPrice.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1),
                    0,
                    1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            productPrice.setSpan(new TextAppearanceSpan(mContext,R.style.product_detail_money_text_style2),
                    1,
                    price.indexOf("."),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            productPrice.setSpan(new TextAppearanceSpan(mContext,R.style.product_detail_money_text_style1),
                    price.indexOf("."),
                    price.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.vProductPrice.setText(productPrice, TextView.BufferType.SPANNABLE);

            //加载货品图片，有缓存机制
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);

            // The row layout's checkbox area is hidden, because on this screen a product is chosen
            // by tapping the whole row.
            holder.vCheckBoxView.setVisibility(View.GONE);

            // The listener is set again on every bind, so a recycled row returns the product for
            // its current position, captured in the final variable product.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //把产品信息传回上一页
                    Intent intent = getIntent();
                    // The intent that started this activity is reused as the result data, with the
                    // chosen product under the key "product", and the caller receives it with
                    // RESULT_OK after goBack.
                    intent.putExtra("product", product);
                    setResult(RESULT_OK, intent);
                    goBack();
                }
            });
            return convertView;
        }
        /**
         * Caches one row's view lookups and is stored as that row's tag, so getView avoids
         * repeated findViewById calls on recycled rows.
         */
        class ViewHolder{
            View vCheckBoxView;
            CheckBox vCheckBox;
            TextView vProductName;
            TextView vProductPrice;
            TextView vEditionName;
            TextView vNormms;
            ImageView vProductImage;
        }
    }

}
