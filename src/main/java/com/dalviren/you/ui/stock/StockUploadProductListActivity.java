/*
 * Lets the user pick products from a dealer's product list and hands the picks back to the caller.
 * The incoming "productList" extra seeds productList, which the rows, the confirm label and the
 * returned result all share; tapping a row's check area adds or removes that product. Pages of ten
 * are fetched by POST with the dealer number: page 1 on start, on swipe and on retry, and the next
 * page on load-more. Each reply is parsed through ParseDataHandler before the adapter is filled or
 * extended. Confirm returns the whole selection in the launching intent, while a product picked on
 * the search screen replaces the selection and returns at once.
 */
package com.dalviren.you.ui.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.dalviren.you.ui.terminator.SelectTerminatorActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品库存上报选择商品界面
 */
public class StockUploadProductListActivity extends BaseActivity {
    /**
     * Sent as pageNumber and compared with each reply's size: a reply with fewer rows than this
     * means there is no further page, so load-more is turned off.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Tags the search-screen launch so onActivityResult can tell its reply apart.
     */
    private static final int SELECT_PRODUCT_REQUEST_CODE = 17;
    private String id = "";       // 分销商id
    private String get_activity;
    private String dealerId = ""; // 分销商编号
    private String cdsDealerId = ""; // 分销商id
    private TextView vConfirmText;
    private XListView vListView;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StatusSwitchLayout vStatusSwitchLayout;
    private ProductListAdapter mProductListAdapter;

    /**
     * Selected products, shared by the adapter rows, the confirm label and the result intent; a
     * row shows as checked while this list holds its product.
     */
    private List<StockUploadProduct> productList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_upload_product_list);

        initToolBar(R.string.product, 0, R.color.white);

        // Views must be bound before setListener attaches to them, and the first request runs last
        // because its callbacks update those views.
        initView();
        setListener();
        getProductListRequest();
    }

    @Override
    protected void initView() {
        // A selection passed in by the caller is kept, so those products appear checked and
        // counted; without the extra an empty list is used.
        productList = getIntent().getParcelableArrayListExtra("productList");
        id = getIntent().getStringExtra("id");
        dealerId = getIntent().getStringExtra("dealerId");
        // Read from which_activity; getView hides the stock row and skips the stock check when it
        // equals "1".
        get_activity = getIntent().getStringExtra("which_activity");
        if (productList == null) {
            productList = new ArrayList<StockUploadProduct>();
        }

        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // The swipe layout is the content that the status layout swaps with its no-data, failure
        // and loading views.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vConfirmText = (TextView) findViewById(R.id.tv_confirm);

        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_stock_product);
        // The confirm label carries the selection size, e.g. three picks give the OK text followed
        // by "(3)", and it is disabled while nothing is picked; the row handlers repeat this same
        // update.
        if (productList.size() > 0) {
            vConfirmText.setEnabled(true);
            vConfirmText.setText(getString(R.string.ok_label) + "(" + productList.size() + ")");
        } else {
            vConfirmText.setEnabled(false);
            vConfirmText.setText(getString(R.string.ok_label));
        }
    }

    @Override
    protected void setListener() {
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Fetches the page after those already shown.
                getMoreProductListRequest();
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loading state and starts again from page 1.
                vStatusSwitchLayout.showRequestLayout();
                getProductListRequest();
            }
        });

        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, SelectTerminatorActivity.class);
                startActivity(i);
            }
        });
        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchStockProductActivity.class);
                startActivityForResult(intent, SELECT_PRODUCT_REQUEST_CODE);
            }
        });

        vConfirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the current selection to the caller in the intent that launched this
                // screen, under the same "productList" key it was read from.
                Intent intent = getIntent();
                intent.putParcelableArrayListExtra("productList", (ArrayList<StockUploadProduct>) productList);
                setResult(RESULT_OK, intent);
                goBack();
            }

        });
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1, which replaces the adapter's data rather than
                // appending to it.
                getProductListRequest();
            }
        });
    }

    /**
     * Requests the first page: pageOffset is always "1", the name filter is empty and only
     * dealerId narrows the list.
     */
    private void getProductListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/purchase/listDealerCDSProduct";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("skuName", "");
        map.put("dealerId", dealerId);
        System.out.println("url-----" + url);
        // POST
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                // The spinner is stopped as soon as any reply arrives, before parsing.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String jsonToParse) {
                        // The product list is parsed only on the success code, so on any other
                        // code the response object stays unset and onResult does not read it.
                        BaseResponseData result = JsonUtil.toObject(jsonToParse, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<StockUploadProduct> list = JsonUtil.parseStockUploadProductList(jsonToParse);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<StockUploadProduct> list = (List<StockUploadProduct>) responseData.getResponseObject();
                            // The first success creates and attaches the adapter; later ones swap
                            // its list, so a refresh replaces the rows.
                            if (mProductListAdapter == null) {
                                mProductListAdapter = new ProductListAdapter(list);
                                vListView.setAdapter(mProductListAdapter);
                            } else {
                                mProductListAdapter.notifyDataSetChanged(list);
                            }

                            // A short page ends paging: for example 7 rows (under 10) turn
                            // load-more off, while exactly 10 leave it on.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // An empty first page shows the no-data view instead of the list.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(responseData);
                            // On an error code the failure view appears only when no adapter
                            // exists yet; otherwise the old rows stay visible.
                            if (mProductListAdapter == null) {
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
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                // A network failure also keeps existing rows, falling back to the failure view
                // only when there is nothing to show.
                if (mProductListAdapter == null || mProductListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Each request carries the session cookie in its header and the map as form parameters,
        // and is tagged with TAG before being queued.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }


    /**
     * Relies on the adapter created by the first page; its row count sets the page to ask for.
     */
    private void getMoreProductListRequest() {

        String url = HttpHelper.HTTP_URL + "/inter/purchase/listDealerCDSProduct";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Page number is rows shown divided by the page size, plus one, using integer division: 20
        // rows give 20/10+1 = 3, and 10 rows give 2.
        map.put("pageOffset", (mProductListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("skuName", "");
        map.put("dealerId", dealerId);

        // POST
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String jsonToParse) {
                        BaseResponseData result = JsonUtil.toObject(jsonToParse, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<StockUploadProduct> list = JsonUtil.parseStockUploadProductList(jsonToParse);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        // Load-more is stopped on every parsed reply, whether or not it succeeded.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<StockUploadProduct> list = (List<StockUploadProduct>) responseData.getResponseObject();
                            if (mProductListAdapter != null) {
                                // New rows are appended after the existing ones in the adapter's
                                // current list.
                                mProductListAdapter.addMoreData(list);
                            }
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            // On an error code the shown rows are left as they are.
                            handlerException(responseData);
                        }
                    }
                });

                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only stops the load-more state and reports the error; the list
                // is unchanged.
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replies other than RESULT_OK, such as a cancelled search, leave the selection untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PRODUCT_REQUEST_CODE:
                    // The product chosen on the search screen replaces the whole selection, which
                    // is then returned at once as if confirmed.
                    StockUploadProduct product = data.getParcelableExtra("product");
                    productList.clear();
                    productList.add(product);
                    Intent intent = getIntent();
                    intent.putParcelableArrayListExtra("productList", (ArrayList<StockUploadProduct>) productList);
                    setResult(RESULT_OK, intent);
                    goBack();
                    break;
            }
        }
    }

    /**
     * Binds product rows; its list holds the fetched pages, while the selection is tracked
     * separately in productList.
     */
    private class ProductListAdapter extends BaseAdapter {
        private List<StockUploadProduct> list;

        private ProductListAdapter(List<StockUploadProduct> list) {
            this.list = list;
        }

        /**
         * Replaces the list object; used when page 1 is reloaded.
         */
        private void notifyDataSetChanged(List<StockUploadProduct> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        /**
         * Appends into the list the adapter already holds, so that list must accept additions.
         */
        private void addMoreData(List<StockUploadProduct> list) {
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero before any list is set.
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
            final ViewHolder holder;
            // Rows are reused: a new row is inflated and its views are cached in a ViewHolder
            // stored as the tag, while a reused row takes its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_stock_upload_product_list, parent, false);
                holder.vCheckBoxView = convertView.findViewById(R.id.check_box_layout);
                holder.vCheckBox = (CheckBox) convertView.findViewById(R.id.check_box);
                holder.vProductName = (TextView) convertView.findViewById(R.id.product_name);
                holder.vProductPrice = (TextView) convertView.findViewById(R.id.product_price);
                holder.vProductImage = (ImageView) convertView.findViewById(R.id.product_image);
                holder.vNormms = (TextView) convertView.findViewById(R.id.product_normms);
                holder.vEditionName = (TextView) convertView.findViewById(R.id.product_editionName);
                holder.num_ayout = (RelativeLayout) convertView.findViewById(R.id.num_item_layout);
                holder.product_stock_tv = (TextView) convertView.findViewById(R.id.product_stock_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getSkuName());
            holder.vNormms.setText(product.getNormms()+" | ");
            holder.vEditionName.setText(product.getEditionName());
            holder.product_stock_tv.setText(product.getSkuStock());

            // The price text is a currency sign followed by the price, and three spans style the
            // sign, the part before the decimal point and the rest, so it relies on the price
            // containing a '.'. For 12.50 the text is "￥12.50" and the spans cover 0-1, 1-3 and
            // 3-6.
            String priceStr = "￥" + product.getProductPrice();
            SpannableString spannableString = new SpannableString(priceStr);
            spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style2), 1, priceStr.indexOf("."), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), priceStr.indexOf("."), priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.vProductPrice.setText(spannableString, TextView.BufferType.SPANNABLE);

            // Image URL is the OSSConfig prefix plus the product's image path; the default product
            // image is shown while loading and when loading fails.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);
            // The checked state is set before a listener is attached in this pass. On a row
            // recycled from another product, that product's listener is cleared first so it cannot
            // fire here; the row's own listener still fires and checks this product's stock.
            if (holder.vCheckBox.getTag() != product) {
                holder.vCheckBox.setOnCheckedChangeListener(null);
                holder.vCheckBox.setTag(product);
            }
            // Checked state follows only membership in productList, so a reused row never keeps
            // the previous product's tick.
            holder.vCheckBox.setChecked(productList.contains(product));
            //库存查询不用管商品有没有库存

            if (get_activity.equals("1")) {
                holder.num_ayout.setVisibility(View.GONE);
            } else {
                holder.num_ayout.setVisibility(View.VISIBLE);
                final ViewHolder checkedHolder = holder;
                holder.vCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // With stock above zero the box is reset to match membership, so ticking
                        // the box itself changes nothing; the selection changes only through the
                        // click area below.
                        if (Integer.valueOf(product.getSkuStock()) > 0) {
                            compoundButton.setChecked(productList.contains(product));
                        } else {
                            showToast(R.string.no_stock_num_tip);
                            compoundButton.setChecked(false);
                            productList.remove(product);
                            checkedHolder.vCheckBoxView.setClickable(false);
                            if (productList.size() > 0) {
                                vConfirmText.setEnabled(true);
                                vConfirmText.setText(getString(R.string.ok_label) + "(" + productList.size() + ")");
                            } else {
                                vConfirmText.setEnabled(false);
                                vConfirmText.setText(getString(R.string.ok_label));
                            }
                            ProductListAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
            }

            // Set again on every bind, so the listener always acts on the product now shown in
            // this row.
            holder.vCheckBoxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (productList.contains(product)) {
                        productList.remove(product);
                    } else {
                        // A newly picked product starts with a quantity of 1; removal leaves its
                        // quantity as it was.
                        product.setSkuNum(1);
                        productList.add(product);
                    }
                    if (productList.size() > 0) {
                        vConfirmText.setEnabled(true);
                        vConfirmText.setText(getString(R.string.ok_label) + "(" + productList.size() + ")");
                    } else {
                        vConfirmText.setEnabled(false);
                        vConfirmText.setText(getString(R.string.ok_label));
                    }
                    // Rebinding the rows makes each checkbox show the new selection.
                    ProductListAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Caches one row's views so reused rows skip the view lookups.
         */
        class ViewHolder {
            CheckBox vCheckBox;
            TextView vProductName;
            TextView vProductPrice;
            ImageView vProductImage;
            TextView vNormms;
            TextView vEditionName;
            View vCheckBoxView;
            RelativeLayout num_ayout;
            TextView product_stock_tv;//可上报库存
        }
    }
}
