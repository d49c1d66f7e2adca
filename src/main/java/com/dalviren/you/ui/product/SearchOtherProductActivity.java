/*
 * Searches products from other suppliers (isSelfSupport "0") for the store id passed in the
 * intent, and shows them ten per page in a status-switching list. A search action on the keyboard
 * stores the typed text in searchKey and calls getProductListRequest, which fetches page 1 and
 * fills or replaces the adapter's list. Scrolling to the end calls getMoreProductListRequest,
 * which works out the next page from the adapter's row count and appends to the list. Both
 * requests share storeId, searchKey and mSearchAdapter, so paging depends on a first search having
 * created the adapter. Responses are parsed in a ParseDataHandler callback, which also switches
 * the list between content, no-data and failure states and posts the cart count on EventBus.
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
 * 搜索其他供应商商品
 */
public class SearchOtherProductActivity extends BaseActivity {

    /**
     * Search box; its text becomes searchKey only when the keyboard search action fires, not while
     * the user is typing.
     */
    private EditText vSearch;
    /**
     * Wraps the list and switches between the loading, content, no-data and failure views.
     */
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;

    /**
     * Store id from the "store_id" intent extra; it is sent with every request and passed on to
     * the detail and add-to-cart screens.
     */
    private String storeId;
    /**
     * Keyword from the last search action; retry and load-more reuse it even if the box has been
     * edited since.
     */
    private String searchKey;

    /**
     * Created by the first successful search and reused after that; null until then, which the
     * error handlers treat the same as an empty list.
     */
    private OtherProductAdapter mSearchAdapter;

    /**
     * Page size sent as "pageNumber"; a page shorter than this means the last page has been
     * reached.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;//默认每页请求数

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
        // Read before any request is built, because every request and every row's click intents
        // use it.
        storeId = getIntent().getStringExtra("store_id");
        vSearch = (EditText) findViewById(R.id.et_search);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // Pull-to-refresh is off, so the empty onRefresh below never runs; paging happens only
        // through load-more.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setContentView(vListView);
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);
        // Focuses the search box and opens the soft keyboard 100 ms after setup instead of at
        // once, posted through the shared mHandler.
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
                // Only the IME search action starts a query; returning false for other actions
                // leaves them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = v.getText().toString();
                    // The loading view is shown before the request, and one of the response
                    // handlers replaces it later.
                    vStatusSwitchLayout.showRequestLayout();
                    getProductListRequest();
                    Utils.hideSoftInput(v);
                    return true;
                }
                return false;
            }
        });
        // Tapping the failure view retries the first-page search with the same stored searchKey.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getProductListRequest();
            }
        });
        this.vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Loads the next page. This relies on a first-page search having created
                // mSearchAdapter, because getMoreProductListRequest reads its count.
                getMoreProductListRequest();
            }
        });
    }

    /**
     * Fetches page 1 for searchKey and replaces whatever the list showed. Products are parsed only
     * on a success code; otherwise the error goes to handlerException and the failure view is
     * shown only if there are no rows to keep showing.
     */
    private void getProductListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/product/getProductList";
        Map<String, String> map = new ArrayMap<>();
        map.put("isSelfSupport", "0");
        map.put("skuName", searchKey);
        map.put("storeId", storeId);
        // Pages are numbered from 1, and "pageNumber" carries the page size, not the page index.
        map.put("pageOffset", "1");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData baseResponseData = JsonUtil.toObject(data, BaseResponseData.class);
                                // The product list is parsed only on a success code; on any other
                                // code responseObject stays unset, and onResult must not cast it.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    ProductList productList = JsonUtil.parseProductList(data);
                                    baseResponseData.setResponseObject(productList);
                                }
                                return baseResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    ProductList productList = (ProductList) t.getResponseObject();
                                    //更新购物车数量
                                    UpdateCartNumEvent event = new UpdateCartNumEvent();
                                    event.cartNum = productList.getCartNumber();
                                    EventBus.getDefault().post(event);
                                    List<ProductList.Product> list = productList.getProducts();
                                    // The first result creates and attaches the adapter. Later
                                    // searches swap the list in place, so the scroll position and
                                    // adapter object are kept.
                                    if (mSearchAdapter == null) {
                                        mSearchAdapter = new OtherProductAdapter(list);
                                        vListView.setAdapter(mSearchAdapter);
                                    } else {
                                        mSearchAdapter.notifySetDataChanged(list);
                                    }
                                    // A short page turns load-more off. For example, 7 results out
                                    // of a page size of 10 means there is nothing more to fetch,
                                    // while exactly 10 leaves it on.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                    // An empty result shows the no-data view, with the search
                                    // image and hint set in initView.
                                    if (list.size() > 0) {
                                        vStatusSwitchLayout.showContentLayout();
                                    } else {
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }
                                } else {
                                    handlerException(t);
                                    // On a server error the old rows stay visible if there are
                                    // any; the failure view (tap to retry) is shown only when the
                                    // list is empty.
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
                // Network failures follow the same rule: keep existing rows, otherwise show the
                // retryable failure view.
                showNetErrorInfo();
                if (mSearchAdapter == null || mSearchAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        // Every request sends the session cookie in its headers and is tagged with TAG, so it can
        // be matched by tag in the shared queue.
        request.setHttpHeader(Utils.getHttpHeader(mContext,mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Fetches the page after the rows already shown and appends it. It leaves the status view
     * alone, so errors only stop the footer and show a message.
     */
    private void getMoreProductListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/product/getProductList";
        Map<String, String> map = new ArrayMap<>();
        map.put("isSelfSupport", "0");
        map.put("skuName", searchKey);
        map.put("storeId", storeId);
        // Next page = row count / page size + 1 with integer division. For example, 20 rows gives
        // 20/10+1 = 3. A count that is not a multiple of 10, such as 15, gives 2, but a short page
        // has already turned load-more off.
        map.put("pageOffset", mSearchAdapter.getCount() / DEFAULT_PAGE_SIZE + 1 + "");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData baseResponseData = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    ProductList productList = JsonUtil.parseProductList(data);
                                    baseResponseData.setResponseObject(productList);
                                }
                                return baseResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                // The load-more footer is stopped before the code check, so it
                                // resets on success and on server errors alike; the error listener
                                // does the same.
                                vListView.stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    ProductList productList = (ProductList) t.getResponseObject();
                                    List<ProductList.Product> list = productList.getProducts();
                                    // Appends into the same list object the adapter already holds,
                                    // then refreshes the list.
                                    if (mSearchAdapter != null) {
                                        mSearchAdapter.addMoreData(list);
                                    }
                                    // Same end-of-data rule as the first page: fewer than 10 new
                                    // rows turns load-more off.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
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
        request.setHttpHeader(Utils.getHttpHeader(mContext,mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Adds one unit (productNum "1") of a dealer's SKU to this store's cart, with a progress
     * dialog shown while it runs. On a success code it shows a toast and posts the new cart count
     * from the response on EventBus.
     */
    private void addProductToCartRequest(String dealerId, String skuId) {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/shopping/saveShopping";
        Map<String, String> map = new ArrayMap<>();
        map.put("storeId", storeId);
        map.put("dealerId", dealerId);
        map.put("skuId", skuId);
        map.put("productNum", "1");
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logs the raw response body under the "response" tag.
                        Log.d("response", response);
                        // The dialog is dismissed as soon as any response arrives, before parsing,
                        // so it closes on both success and server-error codes.
                        dimissProgressDialog();
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData baseResponseData = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    // On success, the response object carries only the cart count
                                    // string, which onResult casts back to String.
                                    String cartNum = JsonUtil.parseCartNum(data);
                                    baseResponseData.setResponseObject(cartNum);
                                }
                                return baseResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    showToast(R.string.add_product_to_cart_succees);
                                    String cartNum = (String) t.getResponseObject();
                                    //更新购物车数量
                                    UpdateCartNumEvent event = new UpdateCartNumEvent();
                                    event.cartNum = cartNum;
                                    EventBus.getDefault().post(event);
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
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext,mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * List adapter over the product list from the search responses. It keeps the list reference it
     * is given rather than a copy, and getView reads rows straight from mList by position.
     */
    private class OtherProductAdapter extends BaseAdapter {

        private List<ProductList.Product> mList;

        private OtherProductAdapter(List<ProductList.Product> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the error handlers rely on when deciding
            // whether to show the failure view.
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
            // Rows come directly from mList; getItem and getItemId are not used for binding.
            final ProductList.Product product = mList.get(position);
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_product, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getSkuName());
            holder.vDealerName.setText(product.getDealerName());
            // The US locale symbols make the decimal separator always '.', which the price spans
            // below depend on. Unparsable numbers go through NumFormatUtils.stringToDouble before
            // formatting.
            DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            String commission = format.format(NumFormatUtils.stringToDouble(product.getCommission()));
            // Commission is shown with two decimals plus the product's sell unit, filled into the
            // product_item_commission string.
            holder.vCommission.setText(getString(R.string.product_item_commission, commission, product.getSellUnitName()));
            // The pinned marker is shown only when isStick is exactly "1".
            holder.vIsStick.setVisibility(TextUtils.equals("1", product.getIsStick()) ? View.VISIBLE : View.GONE);
            // The promotion tag is hidden when there is no promotion type; otherwise it shows the
            // type text as it is.
            if (TextUtils.isEmpty(product.getPromotionType())) {
                holder.vTag.setVisibility(View.GONE);
            } else {
                holder.vTag.setVisibility(View.VISIBLE);
                holder.vTag.setText(product.getPromotionType());
            }
            // The price text is the currency sign followed by a two-decimal amount, for example
            // "￥12.50". Its three spans are: index 0–1 in style1 for the sign, 1–3 in style2 for
            // the integer part "12", and 3–6 in style1 for ".50". indexOf(".") always finds the
            // point because of the fixed format.
            String price = "￥" + format.format(NumFormatUtils.stringToDouble(product.getProductPrice()));
            SpannableString spannableString = new SpannableString(price);
            spannableString.setSpan(new TextAppearanceSpan(mContext,
                    R.style.product_detail_money_text_style1), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(mContext,
                    R.style.product_detail_money_text_style2), 1, price.indexOf("."), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(mContext,
                    R.style.product_detail_money_text_style1), price.indexOf("."), price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.vPrice.setText(spannableString, TextView.BufferType.SPANNABLE);
            // The image URL is the OSS prefix plus the SKU image path. The original image is
            // cached on disk, and the default product image is used both while loading and on
            // error.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);
            // Listeners are set again on every bind, so a recycled row opens the product it shows
            // now, not the one it showed before.
            holder.vAddCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cart button opens AddProductToCartDialogActivity with the store, dealer
                    // and SKU ids, without an animation, instead of posting the add-to-cart
                    // request from here.
                    Intent intent = new Intent(mContext, AddProductToCartDialogActivity.class);
                    intent.putExtra("store_id", storeId);
                    intent.putExtra("dealer_id", product.getDealerId());
                    intent.putExtra("sku_id", product.getSkuId());
                    startActivityNoAnim(intent);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row opens product details for this store and the row's dealer
                    // product id.
                    Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                    intent.putExtra("store_id", storeId);
                    intent.putExtra("dealer_product_id", product.getDealerProductId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Replaces the list reference with the new search result and redraws; the old rows are
         * dropped, not merged.
         */
        private void notifySetDataChanged(List<ProductList.Product> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        /**
         * Appends in place to the current list, so mList must already be set by an earlier search.
         */
        private void addMoreData(List<ProductList.Product> list) {
            this.mList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the row's child views once per inflated row; it is stored as the row view's tag.
         */
        class ViewHolder {
            private ImageView vProductImage;
            private View vAddCart;
            private TextView vProductName;
            private TextView vTag;
            private TextView vPrice;
            private View vIsStick;
            private TextView vDealerName;
            private TextView vCommission;

            public ViewHolder(View itemView) {
                vProductImage = (ImageView) itemView.findViewById(R.id.product_image);
                vAddCart = itemView.findViewById(R.id.iv_add_cart);
                vProductName = (TextView) itemView.findViewById(R.id.product_name);
                vTag = (TextView) itemView.findViewById(R.id.tag);
                vPrice = (TextView) itemView.findViewById(R.id.price);
                vIsStick = itemView.findViewById(R.id.product_is_stick);
                vDealerName = (TextView) itemView.findViewById(R.id.dealer_name);
                vCommission = (TextView) itemView.findViewById(R.id.commission);
            }
        }
    }
}
