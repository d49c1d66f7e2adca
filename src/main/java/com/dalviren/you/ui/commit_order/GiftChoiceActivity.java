/*
 * Lets the user search products and add them, one unit per tap, to a gift list that is handed back
 * to the caller. The gift list arrives in the "list" extra and grows through addProductToGift. It
 * can be replaced by the result from GiftListActivity, and goBack puts it into the result intent
 * together with the caller's "position". A search posts a first-page request to one of two
 * endpoints picked by the "page_type" extra; load-more then fetches later pages with the same
 * keyword and appends them. Search results live in GiftChoiceAdapter's own list, separate from the
 * gift list, while vProductNumText shows the summed amounts of the gift list.
 */
package com.dalviren.you.ui.commit_order;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import com.dalviren.you.model.CemotionProduct;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GiftChoiceActivity extends BaseActivity {

    /**
     * Page size sent as pageNumber. A returned page shorter than this is treated as the last one.
     */
    private static final int PAGE_NUMBER = 20;

    /**
     * Ties onActivityResult to the GiftListActivity launch.
     */
    private static final int GIFT_LIST_REQUEST_CODE = 0X11;

    /**
     * The gift list chosen so far. Each entry carries its quantity in skuAmount as a numeric
     * string, and the list is never null after initView.
     */
    private List<CemotionProduct> list;

    private String storeId;

    /**
     * Returned unchanged in the result so the caller can tell which of its entries this gift list
     * belongs to; it is -1 when the extra is absent.
     */
    private int position;

    private String url;

    /**
     * Set together with url in initView. Both request methods read it to pick the parser that
     * matches the endpoint, so the two must not be changed apart.
     */
    private boolean isCarSales;

    private TextView vProductNumText;

    private EditText vSearchEdit;

    private XListView vListView;

    private StatusSwitchLayout vStatusSwitchLayout;

    /**
     * Null until the first successful search response and reset to null on each new search. The
     * request callbacks treat null as no results on screen.
     */
    private GiftChoiceAdapter mAdapter;

    /**
     * Keyword of the last first-page search. Load-more reuses it, so later pages match the shown
     * results even if the search box has been edited since.
     */
    private String keyWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_choice);

        initToolBar(R.string.gift_choice ,  Menu.NONE , R.color.white);

        initView();

        setListener();
    }

    @Override
    protected void initView() {

        position = getIntent().getIntExtra("position" , -1);
        storeId = getIntent().getStringExtra("storeId");
        list = getIntent().getParcelableArrayListExtra("list");

        String pageType = getIntent().getStringExtra("page_type");
        // Only "1" selects the car-borrow endpoint; null or any other value falls back to the gift
        // product list.
        if (TextUtils.equals("1" , pageType)){
            isCarSales = true;
            url = HttpHelper.HTTP_URL + "/inter/product/getProductListForCarBorrow";
        } else {
            isCarSales = false;
            url = HttpHelper.HTTP_URL + "/inter/product/getGiveProductList";
        }

        // A missing extra becomes an empty list, so addProductToGift and refreshProductSumNum can
        // iterate without null checks.
        if (list == null){
            list = new ArrayList<>();
        }

        vProductNumText = (TextView) findViewById(R.id.product_amount);
        vSearchEdit = (EditText) findViewById(R.id.et_search);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);

        vStatusSwitchLayout.setContentView(vListView);
        // Pull-to-refresh is off and no request is made here, so results appear only after a
        // search or a tap on the failure layout.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);

        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.showContentLayout();
        // Shows the badge for any quantities already in the incoming list.
        refreshProductSumNum();
    }

    @Override
    protected void setListener() {

        findViewById(R.id.layout_skip_gift_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole gift list goes to GiftListActivity, and its reply is handled in
                // onActivityResult under GIFT_LIST_REQUEST_CODE.
                Intent intent = new Intent(mContext , GiftListActivity.class);
                intent.putParcelableArrayListExtra("list" , (ArrayList<CemotionProduct>) list);
                startActivityForResult(intent , GIFT_LIST_REQUEST_CODE);
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the first page with the current search text.
                getGiftProductRequest();
                vStatusSwitchLayout.showRequestLayout();
            }
        });

        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Fetches the page after the rows already shown and appends it.
                getMoreGiftProductRequest();
            }
        });

        vSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // queue.add only enqueues the request, so clearing the adapter just after it still
                // happens before the response is handled. That response then builds a fresh
                // adapter instead of updating the old one.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    Utils.hideSoftInput(vListView);
                    getGiftProductRequest();
                    mAdapter = null;
                    vListView.setAdapter(null);
                    vStatusSwitchLayout.showRequestLayout();
                    return true;
                }
                return false;
            }
        });

        vListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard as soon as the user starts dragging the list.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    Utils.hideSoftInput(vListView);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Requests page 1 for the text in the search box. On success it creates the adapter or swaps
     * in the new list, then chooses among the content, no-data and failure layouts.
     */
    private void getGiftProductRequest(){
        // Saved for getMoreGiftProductRequest, which must query the same keyword.
        keyWord = vSearchEdit.getText().toString().trim();

        Map<String, String> map = new ArrayMap<>();
        map.put("skuName", keyWord);
        map.put("storeId", storeId);
        map.put("pageOffset", "1");
        map.put("pageNumber", PAGE_NUMBER + "");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("response" , url + "---" + response);

                // executeParseData turns the raw response into BaseResponseData and attaches the
                // parsed product list only when the code is SUCCESS_CODE. onResult then receives
                // that object.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler , response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData baseResponseData = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {

                            List<CemotionProduct> list;
                            // Car-borrow responses use a different parser than gift product
                            // responses, matching the endpoint chosen in initView.
                            if (isCarSales){
                                list = JsonUtil.parseCartSalesGiftProList(data);
                            } else {
                                list = JsonUtil.parseCermotionProList(data);
                            }

                            baseResponseData.setResponseObject(list);
                        }
                        return baseResponseData;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<CemotionProduct> list = (List<CemotionProduct>) t.getResponseObject();

                            // A new search always clears mAdapter first, so a fresh adapter is
                            // built. The else branch reuses an existing adapter by swapping in the
                            // new list.
                            if (mAdapter == null) {
                                mAdapter = new GiftChoiceAdapter(list);
                                vListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged(list);
                            }

                            if (list != null && list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                                // With PAGE_NUMBER 20, a page of 20 items keeps load-more on,
                                // while 7 items means there is no further page and turns it off.
                                if (list.size() < PAGE_NUMBER) {
                                    vListView.setPullLoadEnable(false, 0);
                                } else {
                                    vListView.setPullLoadEnable(true, 0);
                                }
                            } else {
                                // An empty or missing list shows the no-data image set in
                                // initView.
                                vStatusSwitchLayout.showNoDataLayout();
                            }

                        } else {
                            handlerException(t);

                            // A failure replaces the screen only when no results are shown.
                            // Otherwise the current rows stay, and only handlerException is
                            // called.
                            if (mAdapter == null) {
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
                if (mAdapter == null) {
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
     * Loads the page after those already shown and appends it through addMoreData.
     */
    private void getMoreGiftProductRequest(){
        Map<String, String> map = new ArrayMap<>();
        map.put("skuName", keyWord);
        map.put("storeId", storeId);
        // The next page number comes from the number of rows shown: 40 rows gives 40 / 20 + 1 = 3.
        // This holds only while every earlier page was full, which the last-page rule keeps true,
        // and it needs mAdapter to have been set by a first-page success.
        map.put("pageOffset", String.valueOf(mAdapter.getCount() / PAGE_NUMBER + 1) );
        map.put("pageNumber", PAGE_NUMBER + "");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler , response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        System.out.println("r:"+data);
                        BaseResponseData baseResponseData = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                            List<CemotionProduct> list;
                            if (isCarSales){
                                list = JsonUtil.parseCartSalesGiftProList(data);
                            } else {
                                list = JsonUtil.parseCermotionProList(data);
                            }
                            baseResponseData.setResponseObject(list);
                        }
                        return baseResponseData;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // Ends the loading state first, so it clears for both success and error
                        // codes.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {

                            List<CemotionProduct> list = (List<CemotionProduct>) t.getResponseObject();
                            // A new search may have cleared the adapter while this page was in
                            // flight, and the page is then dropped.
                            if (mAdapter != null){
                                mAdapter.addMoreData(list);
                            }

                            // Same last-page rule as the first request: a short page turns
                            // load-more off.
                            if (list.size() < PAGE_NUMBER) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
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
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Adds one unit of the product to the gift list. Whether it counts as present depends on
     * CemotionProduct's equals, and then the entry with the same skuId gets its amount raised,
     * e.g. "2" to "3". Otherwise the tapped object itself is added with amount "1", so that same
     * object is shared with the adapter's result list.
     */
    private void addProductToGift(CemotionProduct product){
        if (list.contains(product)){
            for (CemotionProduct pro : list){
                if (pro.getSkuId().equals(product.getSkuId())){
                    pro.setSkuAmount( (Integer.parseInt(pro.getSkuAmount()) + 1) + "" );
                    break;
                }
            }
        } else {
            product.setSkuAmount("1");
            list.add(product);
        }

        showToast(R.string.add_success);
        refreshProductSumNum();
    }

    /**
     * Sums skuAmount over the gift list for the badge: amounts "2" and "1" show 3. A sum of zero,
     * including an empty list, hides the badge. Each amount must parse as an int, or
     * Integer.parseInt throws NumberFormatException.
     */
    private void refreshProductSumNum(){
        int sum = 0;
        for (CemotionProduct pro : list){
            sum += Integer.parseInt(pro.getSkuAmount());
        }

        if (sum > 0){
            vProductNumText.setVisibility(View.VISIBLE);
            vProductNumText.setText(sum + "");
        } else {
            vProductNumText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result leaves the gift list unchanged.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case GIFT_LIST_REQUEST_CODE:
                    // The list edited in GiftListActivity replaces the local one. data is read
                    // without a null check, so an OK result must carry an intent.
                    list = data.getParcelableArrayListExtra("list");
                    boolean isFinish = data.getBooleanExtra("is_finish" , false);

                    // is_finish closes this screen as well and passes the updated list and
                    // position up. The goBack override below sets the same extras and result again
                    // before finishing.
                    if (isFinish){
                        Intent intent = getIntent();
                        intent.putParcelableArrayListExtra("list" , (ArrayList<CemotionProduct>) list);
                        intent.putExtra("position" , position);
                        setResult(RESULT_OK , intent);
                        goBack();
                    } else {
                        // Otherwise the user stays here, and the badge is recounted from the
                        // returned list.
                        refreshProductSumNum();
                    }
                    break;
            }
        }
    }

    /**
     * Holds the search results apart from the activity's gift list. Its field shadows the outer
     * list, so inside this class list means the results.
     */
    private class GiftChoiceAdapter extends BaseAdapter{

        private List<CemotionProduct> list;

        private GiftChoiceAdapter(List<CemotionProduct> list) {
            this.list = list;
        }

        /**
         * Replaces the results with a fresh first page and redraws.
         */
        private void notifyDataSetChanged(List<CemotionProduct> list){
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Appends a later page in place to the list given at construction or at the last swap.
         */
        private void addMoreData(List<CemotionProduct> list){
            this.list.addAll(list);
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

            ViewHolder viewHolder;
            // Final so the click listener below adds the product bound at this exact position.
            final CemotionProduct product = list.get(position);

            if (null == convertView){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_choice, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.vProductName.setText(product.getSkuName());

            // Splits the price at the first "." to enlarge the integer part; a price with no "."
            // is enlarged whole.
            String price = product.getSkuNewPrice();
            int dot = price.indexOf(".") < 0 ? price.length() : price.indexOf(".");
            // For example, "12.50" gives dot 2 and renders as ￥<big>12</big>.50, while "8" gives
            // dot 1 and an empty tail.
            viewHolder.vNewPrice.setText(Html.fromHtml("￥<big>" + price.substring(0 , dot) + "</big>" + price.substring(dot)));
            viewHolder.vOldPrice.setText("￥" + product.getSkuOldPrice());
            Glide.with(mainApplication).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage()).
                    centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.img_default).placeholder(R.drawable.img_default).into(viewHolder.vProductImage);

            // The listener is set again on every bind, so a recycled row adds the product it
            // currently shows and not the one it was created for.
            viewHolder.vAddProductView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addProductToGift(product);
                    System.out.println("OK");
                }
            });

            return convertView;
        }

        class ViewHolder{

            private ImageView vProductImage;
            private TextView vProductName;
            private TextView vNewPrice;
            private TextView vOldPrice;
            private View vAddProductView;

            public ViewHolder(View v) {
                vProductImage = (ImageView) v.findViewById(R.id.product_image);
                vProductName = (TextView) v.findViewById(R.id.product_name);
                vNewPrice = (TextView) v.findViewById(R.id.price_tv);
                vOldPrice = (TextView) v.findViewById(R.id.old_price_tv);
                vAddProductView = v.findViewById(R.id.add_reduce_view);

                // The strike-through is set once for each inflated row. setFlags replaces the
                // paint's flags, so anti-aliasing is passed along with it.
                vOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        }
    }

    @Override
    public void goBack() {
        // Every exit through goBack returns RESULT_OK with the current gift list and position, so
        // the caller receives the changes without a separate confirm step.
        Intent intent = getIntent();
        intent.putParcelableArrayListExtra("list" , (ArrayList<CemotionProduct>) list);
        intent.putExtra("position" , position);
        setResult(RESULT_OK , intent);
        super.goBack();
    }
}
