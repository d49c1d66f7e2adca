/*
 * Shows a paged list of a dealer's purchasable products from one POST endpoint, filtered by the
 * SKU name, dealer id and brand id taken from the launching intent. The user ticks rows into a
 * selection that may also arrive through the intent. onCreate builds the views, wires the
 * listeners and requests the first page. Swipe refresh and taps on the failure view reload page
 * one, and the list's load-more gesture appends the next page. productList is shared by the
 * activity and the adapter: row clicks change it, the confirm label counts it, and confirming or
 * picking a product from search returns it as the activity result.
 */
package com.dalviren.you.ui.display;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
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
import com.dalviren.you.model.StockUploadProduct;
import com.dalviren.you.ui.stock.SearchStockProductActivity;
import com.dalviren.you.ui.terminator.SelectTerminatorActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class ChoiseProductListActivity extends BaseActivity{

    /**
     * Page size sent as pageNumber. It is also the threshold for load more: a page shorter than
     * this is taken as the last one.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Request code for the search screen, checked in onActivityResult.
     */
    private static final int SELECT_PRODUCT_REQUEST_CODE = 51;

    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;
    private ProductListAdapter mProductListAdapter;

    /**
     * The extras read in initView replace these defaults. They are sent with every page request.
     */
    private String id = "";
    private String dealerId = "";
    private String brandId = "";
    private String skuName = "";

    /**
     * Current selection, shared with the adapter's rows and returned to the caller. It is never
     * null after initView.
     */
    private List<StockUploadProduct> productList;
    /**
     * Confirm button. It is enabled only while productList is non-empty, and its label carries the
     * count.
     */
    private TextView vConfirmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_upload_product_list);
        initToolBar(R.string.product, 0, R.color.white);
        initView();
        setListener();
        getProductListRequest();
    }

    @Override
    protected void initView() {
        // A caller may pass an earlier selection so its products show up pre-ticked.
        // getParcelableArrayListExtra returns null when the extra is absent, hence the fallback
        // below.
        productList = getIntent().getParcelableArrayListExtra("productList");
        skuName = getIntent().getStringExtra("skuName");
        brandId = getIntent().getStringExtra("brandId");
        dealerId = getIntent().getStringExtra("dealerId");

        if(productList == null){
            productList = new ArrayList<>();
        }
        vSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout)findViewById(R.id.status_layout);
        vListView = (XListView)findViewById(R.id.listView);
        // The status layout switches between loading, content, no-data and failure views, and the
        // swipe layout is its content.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);

        vConfirmText = (TextView) findViewById(R.id.tv_confirm);

        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_stock_product);

        // Same rule as the row click handler: with 3 products selected the button is enabled and
        // reads the ok label followed by "(3)". With none it is disabled and shows the plain
        // label.
        if(productList.size() > 0){
            vConfirmText.setEnabled(true);
            vConfirmText.setText(getString(R.string.ok_label) + "(" + productList.size() + ")");
        }else{
            vConfirmText.setEnabled(false);
            vConfirmText.setText(getString(R.string.ok_label));
        }

    }

    @Override
    protected void setListener() {
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            // The list's own pull-to-refresh does nothing. Reloading goes through the swipe layout
            // below.
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                getMoreProductListRequest();
            }
        });
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getProductListRequest();
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading view before retrying, so the failure view does not stay up
                // during the request.
                vStatusSwitchLayout.showRequestLayout();
                getProductListRequest();
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectTerminatorActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchStockProductActivity.class);
                startActivityForResult(intent, SELECT_PRODUCT_REQUEST_CODE);
            }
        });

        // Sends the selection back on the launching intent, so the result keeps the caller's
        // original extras. The cast holds because productList is always an ArrayList, either from
        // the intent or created in initView.
        vConfirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putParcelableArrayListExtra("productList", (ArrayList<? extends Parcelable>) productList);
                setResult(RESULT_OK, intent);
                goBack();
            }
        });

    }


    /**
     * Loads page 1 and replaces whatever the adapter shows. It is used at start, on swipe refresh
     * and on retry from the failure view.
     */
    private void getProductListRequest(){
        String url = HttpHelper.HTTP_URL + "/inter/purchase/listDealerCDSProduct";

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE+"");
        map.put("skuName", skuName);
        map.put("dealerId", dealerId);
        map.put("brandId", brandId);
        System.out.println("url-----"+url);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("res:"+response);
                        // Stops the swipe spinner as soon as any response arrives, before parsing.
                        vSwipeRefreshLayout.setRefreshing(false);
                        // Parsing runs through ParseDataHandler with the activity's mHandler.
                        // executeParseData decodes the JSON, and onResult receives the parsed
                        // object.
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                // The product list is parsed only for a success code. Otherwise
                                // the response object is left unset and onResult takes its error
                                // branch.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<StockUploadProduct> list = JsonUtil.parseStockUploadProductList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }
                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<StockUploadProduct> list = (List<StockUploadProduct>) t.getResponseObject();
                                    // The first successful load creates and attaches the adapter.
                                    // Later loads swap in the new list, which drops any pages
                                    // appended by load more.
                                    if (mProductListAdapter == null) {
                                        mProductListAdapter = new ProductListAdapter(list);
                                        vListView.setAdapter(mProductListAdapter);
                                    } else {
                                        mProductListAdapter.notifyDataSetChanged(list);
                                    }
                                    // A short page disables load more. With 7 items returned
                                    // nothing more is requested, while exactly 10 keeps it on even
                                    // if the server has no further rows.
                                    if (list.size() <  DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                    // An empty first page shows the no-data view instead of an
                                    // empty list.
                                    if(list.size() > 0) {
                                        vStatusSwitchLayout.showContentLayout();
                                    }else{
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }
                                } else {
                                    handlerException(t);
                                    // The failure view replaces the screen only before any list
                                    // was shown. After that, earlier data stays visible and
                                    // handlerException reports the error.
                                    if (mProductListAdapter == null) {
                                        vStatusSwitchLayout.showFailureLayout();
                                    }
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                // A network error hides the list only when nothing is listed. The check also
                // covers an adapter whose last page came back empty.
                if (mProductListAdapter == null || mProductListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Each request carries the session cookie in its headers and is tagged with the activity's
        // TAG before being queued.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);

        queue.add(request);
    }


    /**
     * Requests the next page and appends it. It needs mProductListAdapter, which only a successful
     * first-page load creates.
     */
    private void getMoreProductListRequest(){
        String url = HttpHelper.HTTP_URL + "/inter/purchase/listDealerCDSProduct";

        ArrayMap<String, String> map = new ArrayMap<>();
        // The page number comes from the rows already shown, using integer division. With 20 rows
        // this gives 20/10+1 = 3, and with 25 rows it also gives 3.
        map.put("pageOffset", "" + (mProductListAdapter.getCount()/DEFAULT_PAGE_SIZE + 1));
        map.put("pageNumber", DEFAULT_PAGE_SIZE+"");
        map.put("skuName", skuName);
        map.put("dealerId", dealerId);
        map.put("brandId", brandId);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<StockUploadProduct> list = JsonUtil.parseStockUploadProductList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }
                            @Override
                            public void onResult(BaseResponseData t) {
                                // The load-more footer is reset for both success and error codes.
                                // The network-error path below does the same.
                                vListView.stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<StockUploadProduct> list = (List<StockUploadProduct>) t.getResponseObject();
                                    if (mProductListAdapter != null) {
                                        mProductListAdapter.addMoreData(list);
                                    }
                                    // Same last-page rule as the first page, applied to the
                                    // appended chunk only.
                                    if (list.size() <  DEFAULT_PAGE_SIZE) {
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
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext , mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Only a successful return from the search screen is handled. Other request codes or a
     * cancelled result leave the selection unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case SELECT_PRODUCT_REQUEST_CODE:
                    StockUploadProduct  product = data.getParcelableExtra("product");
                    // A product picked in search replaces the whole selection, so the result holds
                    // exactly one product. It is returned at once without going back through the
                    // confirm button.
                    productList.clear();
                    productList.add(product);
                    Intent intent = getIntent();
                    intent.putParcelableArrayListExtra("productList", (ArrayList<? extends Parcelable>) productList);
                    setResult(RESULT_OK, intent);
                    goBack();
                    break;
            }
        }
    }

    /**
     * Adapter over one page list that grows as pages are appended. It reads and writes the
     * activity's productList to render and toggle the check state.
     */
    private class ProductListAdapter extends BaseAdapter {

        private List<StockUploadProduct> list;

        private ProductListAdapter(List<StockUploadProduct> list){
            this.list = list;
        }

        /**
         * Replaces the backing list, which is used after a first-page reload.
         */
        private void notifyDataSetChanged(List<StockUploadProduct> list){
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Appends into the current list object in place, so that list must be mutable.
         */
        private void addMoreData(List<StockUploadProduct> list){
            this.list.addAll(list);
            notifyDataSetChanged();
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
            // Reuses recycled rows through the ViewHolder stored as the view's tag, so
            // findViewById runs only when a row is inflated.
            final StockUploadProduct product = list.get(position);
            ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_stock_upload_product_list, parent, false);
                holder.vCheckBoxView = convertView.findViewById(R.id.check_box_layout);
                holder.vCheckBox = (CheckBox) convertView.findViewById(R.id.check_box);
                holder.vProductName = (TextView)convertView.findViewById(R.id.product_name);
                holder.vProductPrice = (TextView)convertView.findViewById(R.id.product_price);
                holder.vProductImage = (ImageView) convertView.findViewById(R.id.product_image);
                holder.vNormms = (TextView)convertView.findViewById(R.id.product_normms);
                holder.vEditionName = (TextView)convertView.findViewById(R.id.product_editionName);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vProductName.setText(product.getSkuName());
            holder.vNormms.setText(product.getNormms()+" | ");
            holder.vEditionName.setText(product.getEditionName());

            // Splits the price into three styled spans around the first dot. For "￥12.50" dot is
            // 3, so "￥" gets style1, "12" style2 and ".50" style1. Without a dot, dot equals the
            // length and the last span is empty.
            String str = "￥" + product.getProductPrice();
            int dot = str.indexOf(".") < 0 ? str.length() : str.indexOf(".");
            SpannableString styledText = new SpannableString(str);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style2), 1, dot,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), dot, str.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.vProductPrice.setText(styledText, TextView.BufferType.SPANNABLE);
            // Loads the image from the OSS prefix plus the product's image path, center-cropped,
            // caching the source on disk. The default product image shows while loading and on
            // failure.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);

            // The check state is recomputed on every bind from productList membership, so a
            // recycled row never keeps another product's tick. Membership uses
            // StockUploadProduct's equals.
            holder.vCheckBox.setChecked(productList.contains(product));

            // The click is set on the surrounding layout and toggles membership. A product newly
            // added gets a quantity of 1.
            holder.vCheckBoxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(productList.contains(product)){
                        productList.remove(product);
                    }else{
                        product.setSkuNum(1);
                        productList.add(product);
                    }
                    // Keeps the confirm button's enabled state and count in step with the
                    // selection, matching initView.
                    if(productList.size() > 0){
                        vConfirmText.setEnabled(true);
                        vConfirmText.setText(getString(R.string.ok_label)+"("+productList.size()+")");
                    }else{
                        vConfirmText.setEnabled(false);
                        vConfirmText.setText(getString(R.string.ok_label));
                    }
                    // Rebinds the rows so the checkbox shows the new membership.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Holds a row's child views, looked up once when the row is inflated.
         */
        class ViewHolder{
            TextView vProductName;
            TextView vProductPrice;
            TextView vNormms;
            TextView vEditionName;
            ImageView vProductImage;
            View vCheckBoxView;
            CheckBox vCheckBox;
        }
    }
}
