/*
 * Shows a paged product list from the server, lets the user tick products and hands the ticked
 * ones back to the launching screen. The selection lives in mProductMap, keyed by SKU id and
 * seeded from the intent's "list" extra. The adapter reads it on every bind, so ticks survive
 * refreshes and later pages. The first page is requested on create, on swipe refresh and on
 * tapping the failure layout; load-more appends the next page. The commit button writes the map's
 * values into the intent's "list" extra, sets RESULT_OK and calls goBack().
 */
package com.dalviren.you.ui.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import com.dalviren.you.model.ProductMessage;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddProductActivity extends BaseActivity {

    /**
     * Sent as pageNumber in both requests; a response shorter than this is taken as the last page
     * and turns load-more off.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;
    private AddProductAdapter mAdapter;
    private TextView vCommitView;
    /**
     * Renders prices with exactly two decimals, e.g. 12.5 becomes "12.50".
     */
    private DecimalFormat format = new DecimalFormat("0.00");
    /**
     * Chosen products keyed by SKU id; a repeated SKU keeps only the last one put, so the commit
     * count is the number of distinct SKUs.
     */
    private ArrayMap<String,ProductMessage> mProductMap = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        initToolBar(R.string.product, Menu.NONE, R.color.white);
        // Must run before setListener and the request, because both use the views found here and
        // refreshCommitText needs vCommitView.
        initView();
        setListener();
        getProductListRequest();
    }


    @Override
    protected void initView() {
        // Products chosen earlier by the caller; null or empty leaves the map empty and nothing
        // pre-ticked.
        ArrayList<ProductMessage> list = getIntent().getParcelableArrayListExtra("list");
        vStatusSwitchLayout  = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        View vContentLayout = findViewById(R.id.layout_content);
        // The status layout swaps this content view with its request, failure and no-data views.
        vStatusSwitchLayout.setContentView(vContentLayout);
        vListView = (XListView) findViewById(R.id.listView);
        vCommitView = (TextView) findViewById(R.id.tv_commit);
        if(list != null && list.size() > 0){
            for(int i=0 ;i<list.size() ; i++){
                ProductMessage message = list.get(i);
                mProductMap.put(message.getSkuId(),message);
            }
        }
        // Shows the preselected count on the commit button before any data arrives.
        refreshCommitText();
    }

    @Override
    protected void setListener() {
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getProductListRequest();
            }
        });
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getProductListRequest();
            }
        });

        // The list's own pull-to-refresh is left empty because refresh goes through the
        // SwipeRefreshLayout; only load-more is used.
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreProductListRequest();
            }
        });
        vCommitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result follows the map's iteration order, not the order shown in the list.
                ArrayList<ProductMessage> list = new ArrayList<>();
                for(ProductMessage message : mProductMap.values()){
                    list.add(message);
                }
                // Reuses the launching intent so its other extras go back too; the "list" extra is
                // overwritten with the current selection.
                Intent intent = getIntent();
                intent.putParcelableArrayListExtra("list",list);
                setResult(RESULT_OK,intent);
                goBack();
            }
        });

    }

    /**
     * Binds rows from the current product list, taking each checkbox state from mProductMap;
     * getItem and getItemId return null and 0, so nothing here depends on them.
     */
    private class AddProductAdapter extends BaseAdapter{

        private List<ProductMessage> list;

        private AddProductAdapter(List<ProductMessage> list){
            this.list = list;
        }

        /**
         * Replaces the list, so a first-page reload drops any pages appended before it.
         */
        public void notifySetDataChanged(List<ProductMessage> list){
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Appends into the list object taken from the first response, so that list must be
         * non-null and mutable.
         */
        public void addMoreData(List<ProductMessage> list){
            this.list.addAll(list);
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return list==null? 0 : list.size();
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
            final ViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_product,parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(message.getSkuName());
            String price = format.format(NumFormatUtils.stringToDouble(message.getProductPrice()));
            holder.vProductPrice.setText(getString(R.string.lable_money2,price));
            Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE+message.getSkuImage()).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.image_product_default).error(R.mipmap.image_product_default).into(holder.vProductImage);
            // Recycled views keep their old tick, so the state is set from the map on every bind.
            holder.vCheckBox.setChecked(mProductMap.containsKey(message.getSkuId()));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles from the checkbox's current state and keeps the map in step, so the
                    // map stays the only record of the selection.
                    if(holder.vCheckBox.isChecked()){
                        holder.vCheckBox.setChecked(false);
                        mProductMap.remove(message.getSkuId());
                    }else{
                        holder.vCheckBox.setChecked(true);
                        mProductMap.put(message.getSkuId(),message);
                    }
                    refreshCommitText();
                    // Rebinds visible rows so every row showing the same SKU agrees with the map.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder{
            private CheckBox vCheckBox;
            private ImageView vProductImage;
            private TextView vProductName;
            private TextView vProductPrice;

            public ViewHolder(View view){
                vCheckBox = (CheckBox) view.findViewById(R.id.check_box);
                vProductImage = (ImageView) view.findViewById(R.id.product_image);
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vProductPrice = (TextView) view.findViewById(R.id.tv_product_price);
            }
        }
    }

    /**
     * With three products chosen the button reads the label followed by "(3)"; with none it shows
     * the bare label.
     */
    private void refreshCommitText(){
        if(mProductMap.size() == 0){
           vCommitView.setText(getString(R.string.ok_label2));
        }else{
            vCommitView.setText(getString(R.string.ok_label2) + "(" + mProductMap.size() + ")");
        }
    }

    /**
     * Always fetches page 1 and replaces the adapter data; the first success creates the adapter,
     * which load-more relies on.
     */
    private void getProductListRequest() {
        String httpUrl = HttpHelper.HTTP_URL + "/inter/product/getProductList4StoreBind";
        Map<String,String> map = new ArrayMap<>();
        map.put("skuName", "");
        // Page index starts at 1; pageNumber is the page size.
        map.put("pageOffset", "1");
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);

        StringRequest httpRequest = new StringRequest(Request.Method.POST, httpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                vSwipeRefreshLayout.setRefreshing(false);
                // executeParseData turns the raw JSON into a BaseResponseData, and onResult then
                // updates the UI with it.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String json) {
                        BaseResponseData responseData = JsonUtil.toObject(json, BaseResponseData.class);
                        // The product list is attached only on a success code, and onResult reads
                        // it only under the same check.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<ProductMessage> list = JsonUtil.parseAddProductList(json);
                            responseData.setResponseObject(list);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData baseResponseData) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                            List<ProductMessage> list = (List<ProductMessage>) baseResponseData.getResponseObject();
                            if(mAdapter == null){
                                mAdapter = new AddProductAdapter(list);
                                vListView.setAdapter(mAdapter);
                            }else{
                                mAdapter.notifySetDataChanged(list);
                            }
                            // For example, 7 items is fewer than 10, so there is no next page and
                            // load-more is disabled.
                            if(list.size() < DEFAULT_PAGE_SIZE){
                                vListView.setPullLoadEnable(false,0);
                            }else{
                                vListView.setPullLoadEnable(true,0);
                            }
                            // An empty first page shows the no-data view instead of an empty list.
                            if(list.size() > 0){
                                vStatusSwitchLayout.showContentLayout();
                            }else{
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(baseResponseData);
                            // The failure view is shown only if nothing has loaded yet; otherwise
                            // the earlier list stays visible.
                            if(mAdapter == null){
                                vStatusSwitchLayout.showFailureLayout();
                            }
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                // Also falls back to the failure view when the adapter exists but holds no rows.
                if(mAdapter == null || mAdapter.getCount() == 0){
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // The application's cookie is sent as a header on each request.
        httpRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        httpRequest.setParams(Utils.getParams(map));
        httpRequest.setTag(TAG);
        queue.add(httpRequest);
    }

    private void getMoreProductListRequest() {
        String httpUrl = HttpHelper.HTTP_URL + "/inter/product/getProductList4StoreBind";
        Map<String, String> map = new ArrayMap<>();
        map.put("skuName", "");
        // Next page from rows already loaded: 20 rows gives 20/10+1 = 3. This is exact only while
        // every earlier page was full, which holds because a short page turns load-more off.
        map.put("pageOffset", "" + ((mAdapter.getCount() / DEFAULT_PAGE_SIZE) + 1));
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);

        StringRequest httpRequest = new StringRequest(Request.Method.POST, httpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // Clears the swipe spinner in case a refresh was started while loading more.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String json) {
                        BaseResponseData responseData = JsonUtil.toObject(json, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<ProductMessage> list = JsonUtil.parseAddProductList(json);
                            responseData.setResponseObject(list);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData baseResponseData) {
                        // Stops the load-more footer first, so it ends on both success and server
                        // error.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                            List<ProductMessage> list = (List<ProductMessage>) baseResponseData.getResponseObject();
                            // If no adapter exists the page is dropped, but the page-size check
                            // below still runs.
                            if (mAdapter != null) {
                                mAdapter.addMoreData(list);
                            }
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            handlerException(baseResponseData);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the loaded rows stay as they are; only the footer and the
                // error message change.
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        });

        httpRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        httpRequest.setParams(Utils.getParams(map));
        httpRequest.setTag(TAG);
        queue.add(httpRequest);
    }
}
