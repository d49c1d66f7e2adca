/*
 * Runs a keyword search over self-supported products and shows the hits in a paged list with auto
 * load-more. Pressing the keyboard's search action stores the text in searchKey and requests page
 * one. Reaching the list bottom requests the next page, whose number comes from how many rows the
 * adapter already holds. Each response goes through ParseDataHandler, whose onResult updates the
 * adapter, the load-more switch and which view StatusSwitchLayout shows (loading, content, no data
 * or failure). Retry and load-more reuse searchKey, and load-more relies on mSearchAdapter having
 * been created by a successful first page.
 */
package com.dalviren.you.ui.normal_product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.dalviren.you.event.UpdateCartNumEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ProductList;
import com.dalviren.you.ui.product.ProductDetailsActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SearchSelfProductActivity extends BaseActivity {

    // 默认每页大小
    private static final int DEFAULT_PAGE_SIZE = 10;

    private EditText                vSearch;
    private StatusSwitchLayout      vStatusSwitchLayout;
    private XListView               vListView;

    /**
     * Stays null until the first successful first-page response creates it, which is why the
     * result and error handlers check for null before reading its count.
     */
    private PlatformProductAdapter   mSearchAdapter;

    /**
     * Set only when the search action fires, so a failure-view retry or a load-more sends the last
     * submitted keyword even if the field has been edited since.
     */
    private String searchKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListener, because the listeners use the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        operateStatusBar(R.color.white);
        initView();

        setListener();
    }

    @Override
    protected void initView() {
        vSearch = findViewById(R.id.et_search);
        vStatusSwitchLayout = findViewById(R.id.status_layout);
        vListView = findViewById(R.id.listView);
        // Pull-to-refresh is off, so the empty onRefresh callback in setListener never has work to
        // do; only the bottom load-more is used.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        // Hands the list to the status layout so it can swap the list with its loading, no-data
        // and failure views.
        vStatusSwitchLayout.setContentView(vListView);
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);
        // Runs 100 ms later on mHandler, focusing the search field and asking the input method to
        // show the keyboard for it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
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

        // Only IME_ACTION_SEARCH is handled; returning true consumes it, while other actions
        // return false and keep their default handling. Empty text is not filtered, so searchKey
        // becomes an empty string and the request is still sent.
        vSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = v.getText().toString();
                    // The loading view is shown before the request goes out; the response or error
                    // handler later switches it to content, no data or failure.
                    vStatusSwitchLayout.showRequestLayout();
                    getProductListRequest();
                    Utils.hideSoftInput(v);
                    return true;
                }
                return false;
            }
        });

        // Tapping the failure view retries page one with the stored searchKey rather than the
        // field's current text.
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

            }

            @Override
            public void onLoadMore() {
                getMoreProductListRequest();
            }
        });
    }

    /**
     * Always asks for page one (pageOffset 1) with DEFAULT_PAGE_SIZE rows, so each new search or
     * retry starts the list over.
     */
    private void getProductListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/product/getCommonProductList"; // 请求接口地址
        Map<String, String> map = new ArrayMap<>();
        map.put("isSelfSupport", "1");
        map.put("skuName", searchKey);
        map.put("pageOffset", 1+"");
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // executeParseData turns the raw text into a BaseResponseData and attaches a
                // ProductList only when the code is SUCCESS_CODE, so onResult can cast
                // getResponseObject only on that same code.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData baseResponseData = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                            ProductList productList = JsonUtil.parseProductList(response);
                            baseResponseData.setResponseObject(productList);
                        }
                        return baseResponseData;
                    }

                    @Override
                    public void onResult(BaseResponseData baseResponseData) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                            ProductList productList = (ProductList) baseResponseData.getResponseObject();
                            // 发送事件更新购物车角标
                            UpdateCartNumEvent event = new UpdateCartNumEvent();
                            // Each successful search also posts the cart count carried in the
                            // response through the default EventBus, for any subscriber that shows
                            // a cart badge.
                            event.cartNum = productList.getCartNumber();
                            EventBus.getDefault().post(event);

                            List<ProductList.Product> list = productList.getProducts();
                            // The first success creates and attaches the adapter; later searches
                            // replace its whole list rather than appending to it.
                            if (mSearchAdapter == null) {
                                mSearchAdapter = new PlatformProductAdapter(list);
                                vListView.setAdapter(mSearchAdapter);
                            } else {
                                mSearchAdapter.notifySetDataChanged(list);
                            }
                            // A short page means the last page: 7 rows turn load-more off. Exactly
                            // 10 rows keep it on, and if no more exist the next load returns fewer
                            // and turns it off there.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }

                            // An empty result on a successful call shows the no-data view, not the
                            // failure view.
                            if(list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(baseResponseData);
                            // A server-side error code likewise keeps earlier results on screen
                            // and only shows the failure view when no rows are shown.
                            if (mSearchAdapter == null || mSearchAdapter.getCount() == 0) {
                                vStatusSwitchLayout.showFailureLayout();
                            } else {
                                vStatusSwitchLayout.showContentLayout();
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
                if(mSearchAdapter == null || mSearchAdapter.getCount() == 0)
                vStatusSwitchLayout.showFailureLayout();
                else vStatusSwitchLayout.showContentLayout();
            }
        });
        // Sends the session cookie in the header and tags the request with TAG, as every request
        // here does.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Fetches the page after the rows already shown and appends it. It reads
     * mSearchAdapter.getCount(), so it relies on the adapter made by a successful first page.
     */
    private void getMoreProductListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/product/getCommonProductList"; // 请求接口地址
        Map<String, String> map = new ArrayMap<>();
        map.put("isSelfSupport", "1");
        map.put("skuName", searchKey);
        // Page number is rows held divided by page size plus one with integer division: 20 rows
        // give 20/10+1 = 3, and 23 rows also give page 3.
        map.put("pageOffset", (mSearchAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData baseResponseData = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                            ProductList productList = JsonUtil.parseProductList(response);
                            baseResponseData.setResponseObject(productList);
                        }
                        return baseResponseData;
                    }

                    @Override
                    public void onResult(BaseResponseData baseResponseData) {
                        // The load-more footer is reset first, so it stops on success and on a
                        // server error code alike.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                            ProductList productList = (ProductList) baseResponseData.getResponseObject();
                            List<ProductList.Product> list = productList.getProducts();
                            if (mSearchAdapter != null) {
                                // Rows are appended to the adapter's current list; the status
                                // layout is left as it is, since content is already showing.
                                mSearchAdapter.addMoreData(list);
                            }
                            // Same end-of-results rule as the first page.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            // A server error code keeps the rows already loaded and leaves the
                            // view unchanged apart from handlerException's reporting.
                            handlerException(baseResponseData);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the footer is reset and the error reported; the loaded
                // rows and load-more state stay as they were.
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
     * Backs the result list with the product list from the latest first page; new searches replace
     * it, and later pages are appended to that same list object.
     */
    private class PlatformProductAdapter extends BaseAdapter {

        private List<ProductList.Product> mList;

        private PlatformProductAdapter(List<ProductList.Product> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the null/zero checks in the response handlers
            // rely on.
            return mList == null ? 0 : mList.size();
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
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // ViewHolder is stored in the view's tag for reuse.
            final ProductList.Product product = mList.get(position);

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_platfrom_product, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vProductName.setText(product.getSkuName());
            // 是否置顶
            holder.vIsStick.setVisibility("1".equals(product.getIsStick()) ? View.VISIBLE : View.GONE);
            // 标签
            if (TextUtils.isEmpty(product.getPromotionType())) {
                holder.vTag.setVisibility(View.GONE);
            } else {
                holder.vTag.setVisibility(View.VISIBLE);
                holder.vTag.setText(product.getPromotionType());
            }
            // The pattern "0.00" with US symbols always gives two decimals, a "." separator and no
            // grouping, so indexOf(".") below always finds the point; for example a price of
            // "12.5" becomes the leading sign followed by "12.50".
            String price = "\uffe5" + new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(NumFormatUtils.stringToDouble(product.getProductPrice()));
            SpannableString span = new SpannableString(price);
            // Three spans style the text: the leading sign and the decimal part with style1, and
            // the integer digits between them with style2; for the sign plus "12.50", style2
            // covers the integer digits and style1 covers ".50".
            span.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style2), 1, price.indexOf("."), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), price.indexOf("."), price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.vPrice.setText(span, TextView.BufferType.SPANNABLE);

            // The image URL is OSSConfig.IMAGE_URL_PRE plus the product's image path; the default
            // product image shows while loading and if loading fails, and the source is cached on
            // disk.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);

            // The listener is set again on each bind, so a recycled row opens the product it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    intent = new Intent(mContext, ProductDetailsActivity.class);
                    // The details screen gets the dealer product id plus a flag marking it as a
                    // common product.
                    intent.putExtra("dealer_product_id", product.getDealerProductId());
                    intent.putExtra("is_common_product", true);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Replaces the list reference wholesale; the old rows are dropped, not merged.
         */
        private void notifySetDataChanged(List<ProductList.Product> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        /**
         * Appends into the list object held since the last replace, changing that list in place
         * before refreshing the view.
         */
        private void addMoreData(List<ProductList.Product> list) {
            this.mList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Holds the row's child views, looked up once when the row is inflated, so getView does
         * not search the layout again on reuse.
         */
        class ViewHolder {
            private ImageView   vProductImage;
            private View        vAddCart;
            private TextView    vProductName;
            private TextView    vTag;
            private TextView    vPrice;
            private View vIsStick;

            public ViewHolder(View view) {
                this.vProductImage = view.findViewById(R.id.product_image);
                this.vAddCart = view.findViewById(R.id.iv_add_cart);
                this.vProductName = view.findViewById(R.id.product_name);
                this.vTag = view.findViewById(R.id.tag);
                this.vPrice = view.findViewById(R.id.price);
                this.vIsStick = view.findViewById(R.id.product_is_stick);
            }
        }
    }
}
