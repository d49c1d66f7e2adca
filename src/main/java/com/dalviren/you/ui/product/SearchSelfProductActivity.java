/*
 * Searches a store's self-supported products by keyword and shows the results in a paged list. The
 * keyboard's search action stores the keyword in searchKey and sends a first-page request.
 * Scrolling to the end asks for the next page, whose offset comes from how many rows the adapter
 * already holds. Both requests share storeId and searchKey, and the first successful response
 * creates mSearchAdapter, which later responses replace or extend. StatusSwitchLayout switches
 * between loading, content, no-data and failure views for each outcome, and cart counts are posted
 * on EventBus.
 */
package com.dalviren.you.ui.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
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

/**
 * Relies on members inherited from BaseActivity (mHandler, queue, TAG, mContext and
 * mainApplication) for posting work, queueing Volley requests and reading the session cookie.
 */
public class SearchSelfProductActivity extends BaseActivity {

    /**
     * Page size is sent as pageNumber and is also the threshold for the last page: a page with
     * fewer rows turns load-more off. It also drives the page-offset arithmetic in
     * getMoreProductListRequest, so changing it changes both.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Keyword captured only when the search action fires. Load-more and retry reuse it unchanged,
     * so paging continues the last submitted search even if the text box has been edited since.
     */
    private String searchKey;
    /**
     * Store id read from the launching intent's "store_id" extra. It is forwarded in every request
     * and to the activities opened from a row, and is null if the extra is absent.
     */
    private String storeId;

    private EditText vSearch;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;

    /**
     * Created by the first successful first-page response and kept afterwards. While it is null no
     * results have been shown yet, and the error paths use this to choose between the failure view
     * and the existing content.
     */
    private PlatformProductAdapter mSearchAdapter;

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
        storeId = getIntent().getStringExtra("store_id");
        vSearch = (EditText) findViewById(R.id.et_search);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // Pull-to-refresh is off and onRefresh is empty. Only bottom load-more is used, and
        // setPullLoadEnable re-arms or disables it after each page.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setContentView(vListView);
        // The list starts out shown and empty; no request is sent until the user submits a search.
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);

        // Focus and the keyboard are requested through mHandler with a 100 ms delay, so the call
        // runs after onCreate has returned rather than during it.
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
                // Only the search IME action is consumed; returning false for any other action
                // leaves it to the widget. searchKey is set before the request because
                // getProductListRequest reads it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = v.getText().toString();
                    vStatusSwitchLayout.showRequestLayout();
                    getProductListRequest();
                    Utils.hideSoftInput(v);
                    return true;
                }
                return false;
            }
        });

        // Tapping the failure view repeats the first-page request with the stored searchKey,
        // starting again from page 1.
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
     * 获取商品列表
     */
    private void getProductListRequest() {
        // Always asks for page 1 (pageOffset "1") of self-supported products (isSelfSupport "1")
        // matching searchKey. A new search or a retry therefore replaces the list rather than
        // appending to it.
        String url = HttpHelper.HTTP_URL + "/inter/product/getProductList";
        Map<String, String> map = new ArrayMap<>();
        map.put("isSelfSupport", "1");
        map.put("skuName", searchKey);
        map.put("storeId", storeId);
        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw body goes to ParseDataHandler together with mHandler. executeParseData
                // builds the result and onResult acts on it, so both callbacks are set before
                // start is called.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        // The product list is parsed only when the code equals SUCCESS_CODE;
                        // otherwise the response object stays unset. That is why onResult checks
                        // the code again before casting.
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ProductList productList = JsonUtil.parseProductList(data);
                            result.setResponseObject(productList);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ProductList productList = (ProductList) result.getResponseObject();

                            // A successful search also carries the server's cart count, which is
                            // posted to any EventBus subscriber of UpdateCartNumEvent.
                            UpdateCartNumEvent event = new UpdateCartNumEvent();
                            event.cartNum = productList.getCartNumber();
                            EventBus.getDefault().post(event);

                            List<ProductList.Product> list = productList.getProducts();
                            // The adapter is made once and afterwards handed each new list, so the
                            // ListView keeps the same adapter across searches.
                            if (mSearchAdapter == null) {
                                mSearchAdapter = new PlatformProductAdapter(list);
                                vListView.setAdapter(mSearchAdapter);
                            } else {
                                mSearchAdapter.notifySetDataChanged(list);
                            }
                            if (list.size() < DEFAULT_PAGE_SIZE) { //不够10条说明没有更多数据
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // An empty first page shows the no-data view, with the image and hint
                            // text set in initView.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            // On a server error code, the previous results stay visible if any
                            // search has succeeded before; the failure view appears only before
                            // the first success.
                            handlerException(result);
                            if (mSearchAdapter == null) {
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
                // Unlike the server-error branch, a network error also shows the failure view when
                // the adapter exists but holds no rows, as after a search that returned nothing.
                if (mSearchAdapter == null || mSearchAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });

        // Headers are built from the session cookie. Tagging with TAG groups this activity's
        // requests in the queue, so they can be cancelled together by tag.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取更多的商品列表
     */
    private void getMoreProductListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/product/getProductList";
        Map<String, String> map = new ArrayMap<>();
        map.put("isSelfSupport", "1");
        map.put("storeId", storeId);
        map.put("skuName", searchKey);
        // The next page number is the count of full pages already held plus one: with 20 rows, 20
        // / 10 + 1 = 3, and 25 rows also gives 3 because integer division drops the partial page.
        // Reading mSearchAdapter's count needs the adapter to exist, which only happens after a
        // first page has succeeded.
        map.put("pageOffset", (mSearchAdapter.getCount() / DEFAULT_PAGE_SIZE) + 1 + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ProductList productList = JsonUtil.parseProductList(data);
                            result.setResponseObject(productList);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        // stopLoadMore runs first on every outcome, success or error code, so the
                        // footer always leaves its loading state; the network error path does the
                        // same.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ProductList productList = (ProductList) result.getResponseObject();
                            List<ProductList.Product> list = productList.getProducts();
                            // New rows are appended to the adapter's existing list, and the
                            // page-size check again decides whether load-more stays on. Unlike the
                            // first page, no cart-count event is posted here.
                            if (mSearchAdapter != null) {
                                mSearchAdapter.addMoreData(list);
                            }
                            if (list.size() < DEFAULT_PAGE_SIZE) { //不够10条说明没有更多数据
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            // A page that fails with an error code leaves the existing rows and
                            // the load-more setting as they were.
                            handlerException(result);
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
     * 加入购物车请求
     */
    private void addProductToCartRequest(String dealerId, String skuId) {
        // Adds one unit (productNum "1") of the given dealer's sku to the cart for storeId. The
        // progress dialog is shown before the request and dismissed on both the response and error
        // paths; on a response it is dismissed before parsing.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/shopping/saveShopping";
        Map<String, String> map = new ArrayMap<>();
        map.put("storeId", storeId);
        map.put("dealerId", dealerId);
        map.put("skuId", skuId);
        map.put("productNum", "1");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                dimissProgressDialog();
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            // On success the server's new cart count is parsed as a string.
                            // onResult then shows a confirmation toast and posts the count to
                            // EventBus.
                            String cartNum = JsonUtil.parseCartNum(data);
                            result.setResponseObject(cartNum);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            showToast(R.string.add_product_to_cart_succees);
                            String cartNum = (String) result.getResponseObject();
                            UpdateCartNumEvent event = new UpdateCartNumEvent();
                            event.cartNum = cartNum;
                            EventBus.getDefault().post(event);
                        } else {
                            handlerException(result);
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
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }


    /**
     * Binds products to item_platfrom_product rows. It keeps the list it is given rather than a
     * copy, so addMoreData appends to that same list object. getItem and getItemId return fixed
     * values, so rows are told apart only by position.
     */
    private class PlatformProductAdapter extends BaseAdapter {

        private List<ProductList.Product> mList;

        private PlatformProductAdapter(List<ProductList.Product> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows; the network error path relies on this when it calls
            // getCount.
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
            final ProductList.Product product = mList.get(position);
            ViewHolder holder;
            // Rows are recycled: a row is inflated and its ViewHolder stored as the tag only when
            // convertView is null, and otherwise the holder is read back from the tag. Every shown
            // field is then set for the current product, so a recycled row keeps no values from
            // its previous product.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_platfrom_product, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getSkuName());
            // The stick marker shows only when isStick is exactly "1". The promotion tag shows
            // only for a non-empty promotionType, whose text is displayed as it is.
            holder.vIsStick.setVisibility(TextUtils.equals("1", product.getIsStick()) ? View.VISIBLE : View.GONE);
            if (TextUtils.isEmpty(product.getPromotionType())) {
                holder.vTag.setVisibility(View.GONE);
            } else {
                holder.vTag.setVisibility(View.VISIBLE);
                holder.vTag.setText(product.getPromotionType());
            }

            // The price string is turned into a double by NumFormatUtils and formatted with two
            // decimals and US symbols; for example, 3 becomes "￥3.00".
            DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            String str = "￥" + decimalFormat.format(NumFormatUtils.stringToDouble(product.getProductPrice()));
            SpannableString ss = new SpannableString(str);
            // The text gets three spans: style1 for the sign at index 0, style2 for the
            // whole-number part, and style1 again from the '.' to the end.
            ss.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//￥
            // The integer span runs from after the currency sign up to the decimal point. It
            // relies on the "0.00" pattern always producing a '.', as in "￥12.50", where the span
            // covers "12". The format symbols are fixed, so the separator stays '.' whatever the
            // device locale.
            ss.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style2), 1, str.indexOf("."), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//整数部分
            // Runs from the '.' to the end, for example ".00", and uses the same style as the
            // currency sign.
            ss.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), str.indexOf("."), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.vPrice.setText(ss, TextView.BufferType.SPANNABLE);

            // The image URL is OSSConfig.IMAGE_URL_PRE joined to the product's skuImage path. The
            // default product image shows while loading and on failure, and the source image is
            // kept in the disk cache.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);

            // Listeners are set again on every bind, so a recycled row acts on the product now
            // bound to it. The add-cart button opens AddProductToCartDialogActivity with the
            // store, dealer and sku ids, without a transition animation.
            holder.vAddCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AddProductToCartDialogActivity.class);
                    intent.putExtra("store_id", storeId);
                    intent.putExtra("dealer_id", product.getDealerId());
                    intent.putExtra("sku_id", product.getSkuId());
                    startActivityNoAnim(intent);
                }
            });

            // Tapping elsewhere on the row opens ProductDetailsActivity, which is given the store
            // id and dealerProductId rather than skuId.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                    intent.putExtra("store_id", storeId);
                    intent.putExtra("dealer_product_id", product.getDealerProductId());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Replaces the held list with the new first page, so the results of the earlier search are
         * dropped.
         */
        private void notifySetDataChanged(List<ProductList.Product> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        /**
         * Appends to the current list in place, so that list must be non-null and modifiable. The
         * list the adapter was built from is changed by this call.
         */
        private void addMoreData(List<ProductList.Product> list) {
            this.mList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the row's child views, so findViewById runs once per inflated row and not on
         * every bind.
         */
        class ViewHolder {

            private ImageView vProductImage;
            private View vAddCart;
            private TextView vProductName;
            private TextView vTag;
            private TextView vPrice;
            private View vIsStick;

            public ViewHolder(View v) {
                vProductImage = (ImageView) v.findViewById(R.id.product_image);
                vAddCart = v.findViewById(R.id.iv_add_cart);
                vProductName = (TextView) v.findViewById(R.id.product_name);
                vTag = (TextView) v.findViewById(R.id.tag);
                vPrice = (TextView) v.findViewById(R.id.price);
                vIsStick = v.findViewById(R.id.product_is_stick);
            }
        }
    }
}
