/*
 * Lets the user search products by keyword and shows the results in a paged list. A search action
 * on the keyboard stores the keyword and calls getProductListRequest, which loads page 1 and
 * replaces the adapter's data. Scrolling to the bottom calls getMoreProductListRequest, which asks
 * for the next page and appends it. Both requests post to one of two endpoints chosen by
 * isPlaceOrder, parse the body through ParseDataHandler, and switch StatusSwitchLayout among
 * loading, content, empty and failure views. The inner adapter draws each product and opens either
 * the add-to-cart dialog or the details screen, passing on storeId and source from the starting
 * Intent.
 */
package com.dalviren.you.ui.normal_product;

import android.content.Context;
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
import com.dalviren.you.ui.product.AddProductToCartDialogActivity;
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

/**
 * 搜索他人商品页
 */
public class SearchOtherProductActivity extends BaseActivity {
    private EditText vSearch;//搜索框
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;
    private OtherProductAdapter mSearchAdapter;//搜索商品列表的Adapter
    /**
     * Copied from the starting Intent and sent unchanged with every request and with both Intents
     * the adapter starts.
     */
    private String source;
    private String storeId; //门店ID
    /**
     * Set only by the keyboard search action; the retry tap and load-more reuse it, so they repeat
     * the last search.
     */
    private String searchKey; //搜索关键字
    /**
     * True only when the Intent extra "is_place_order" is exactly "11". It picks the
     * getProductList endpoint over getCommonProductList and shows the add-to-cart button on each
     * row.
     */
    private boolean isPlaceOrder;//是否去下单

    /**
     * Used both as the requested page size and as the cut-off for deciding whether another page
     * may exist.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;//默认分页数量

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
        // The three extras are read before any request is built, because every request and every
        // row Intent uses them.
        source = getIntent().getStringExtra("source");
        isPlaceOrder = TextUtils.equals("11", getIntent().getStringExtra("is_place_order"));
        storeId = getIntent().getStringExtra("store_id");

        vSearch = (EditText) findViewById(R.id.et_search);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);

        // Pull-to-refresh is off, so the onRefresh callback below never has work to do; new
        // searches come only from the keyboard.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setContentView(vListView);
        // The screen starts on the content view, which holds the still-empty list, until the first
        // search switches it to the loading view.
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);



        // Focus and the soft keyboard are requested 100 ms later, on the handler, rather than
        // directly in onCreate, so the search box is up and attached when showSoftInput is called.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vSearch.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(vSearch,0);
            }
        },100);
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
                // Only the keyboard's search action starts a query. It returns true to consume
                // that action; any other action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = v.getText().toString();
                    // The loading view is shown before the request goes out, and the request
                    // callbacks later replace it.
                    vStatusSwitchLayout.showRequestLayout();
                    getProductListRequest();
                    Utils.hideSoftInput(v);
                    return true;
                }
                return false;
            }
        });
        // Tapping the failure view retries page 1 with the same searchKey.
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
                // Load-more can only fire after a first page of exactly DEFAULT_PAGE_SIZE items
                // turned it on, so mSearchAdapter already exists when this runs.
                getMoreProductListRequest();
            }
        });
    }

    /**
     * 获取搜索商品列表
     */
    private void getProductListRequest() {
        String url;
        // Both request methods use the same endpoint choice, so later pages come from the same
        // list as page 1.
        if (isPlaceOrder) {
            url = HttpHelper.HTTP_URL + "/inter/product/getProductList";
        } else {
            url = HttpHelper.HTTP_URL + "/inter/product/getCommonProductList";
        }
        Map<String, String> map = new ArrayMap<>();
        map.put("isSelfSupport", "0");
        map.put("skuName", searchKey);
        // Pages are counted from 1, and this request always asks for the first page.
        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("source", source);
        map.put("storeId", storeId);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        // The product list is parsed only when the code is SUCCESS_CODE; otherwise
                        // the response object stays unset. onResult checks the same code before
                        // casting it, so it never reads a missing list.
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ProductList productList = JsonUtil.parseProductList(data);
                            result.setResponseObject(productList);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            ProductList productList = (ProductList) t.getResponseObject();
                            // Only a first-page result posts the cart count through EventBus;
                            // load-more results do not.
                            UpdateCartNumEvent event = new UpdateCartNumEvent();
                            event.cartNum = productList.getCartNumber();
                            EventBus.getDefault().post(event);
                            List<ProductList.Product> list = productList.getProducts();

                            // The adapter is created and attached once; later searches swap its
                            // list and keep the same adapter.
                            if (mSearchAdapter == null) {
                                mSearchAdapter = new OtherProductAdapter(list);
                                vListView.setAdapter(mSearchAdapter);
                            } else {
                                mSearchAdapter.notifySetDataChanged(list);
                            }
                            // A page shorter than DEFAULT_PAGE_SIZE counts as the last one. For
                            // example, 7 results turn load-more off, while exactly 10 leave it on,
                            // even if the next page turns out empty.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            // On a failure code the failure view, with its retry tap, replaces the
                            // screen only when no rows are shown; otherwise the earlier results
                            // stay visible.
                            if (mSearchAdapter == null || mSearchAdapter.getCount() == 0) {
                                vStatusSwitchLayout.showFailureLayout();
                            } else {
                                vStatusSwitchLayout.showContentLayout();
                            }
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error follows the same rule as a failure code: failure view only when
                // the list is empty, otherwise the old rows remain.
                showNetErrorInfo();
                if (mSearchAdapter == null || mSearchAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        // Headers carry the application's cookie, and the tag marks the request with this screen's
        // TAG in the shared queue.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取更多商品列表
     */
    private void getMoreProductListRequest() {
        String url;
        if (isPlaceOrder) {
            url = HttpHelper.HTTP_URL + "/inter/product/getProductList";
        } else {
            url = HttpHelper.HTTP_URL + "/inter/product/getCommonProductList";
        }
        Map<String, String> map = new ArrayMap<>();
        map.put("isSelfSupport", "0");
        map.put("skuName", searchKey);
        // The next page number comes from how many rows are loaded: 10 rows give 10/10+1 = 2, and
        // 20 rows give 3.
        map.put("pageOffset", mSearchAdapter.getCount() / DEFAULT_PAGE_SIZE + 1 + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("source", source);
        map.put("storeId", storeId);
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
                    public void onResult(BaseResponseData t) {
                        // The load-more footer is reset first on every outcome, and the error
                        // listener below does the same, so it never stays in its loading state.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            ProductList productList = (ProductList) t.getResponseObject();

                            List<ProductList.Product> list = productList.getProducts();
                            if (mSearchAdapter != null) {
                                // The new page is appended to the list held since page 1, so that
                                // list grows in place.
                                mSearchAdapter.addMoreData(list);
                            }
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            // A failed load-more leaves the loaded rows and the current view as
                            // they are, and only reports the error.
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
     * Renders the product rows for both request paths. It holds the very list passed in or last
     * set, and addMoreData appends to that list rather than copying it.
     */
    private class OtherProductAdapter extends BaseAdapter {
        private List<ProductList.Product> mList;

        private OtherProductAdapter(List<ProductList.Product> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the failure checks above rely on.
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
            // Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_product, parent,
                        false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getSkuName());
            holder.vDealerName.setText(product.getDealerName());
            DecimalFormat formatCommission = new DecimalFormat("0.00");
            // The commission is shown with two decimals, e.g. "3.5" becomes "3.50", and is then
            // put into the localized template together with the sale unit name.
            String sCommission = formatCommission.format(NumFormatUtils.stringToDouble(product.getCommission()));
            holder.vCommission.setText(getString(R.string.product_item_commission, sCommission, product
                    .getSellUnitName()));
            // The pinned marker appears only when isStick is exactly "1"; every other value,
            // including null, hides it.
            holder.vIsStick.setVisibility(TextUtils.equals("1", product.getIsStick()) ? View.VISIBLE : View.GONE);

            // An empty or null promotionType hides the tag. Visibility is set in both branches
            // because recycled rows may still carry the previous state.
            if (TextUtils.isEmpty(product.getPromotionType())) {
                holder.vTag.setVisibility(View.GONE);
            } else {
                holder.vTag.setVisibility(View.VISIBLE);
                holder.vTag.setText(product.getPromotionType());
            }

            // The price becomes "￥" followed by a number with two decimals, for example "￥12.50".
            DecimalFormat formatMoney = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            String sMoney = formatMoney.format(NumFormatUtils.stringToDouble(product.getProductPrice()));
            sMoney = "￥" + sMoney;
            SpannableString moneySpan = new SpannableString(sMoney);
            // The "￥" sign, at index 0 to 1, gets the first style.
            moneySpan.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With US symbols the "0.00" format always has a dot, so indexOf(".") finds it: the
            // whole-yuan digits between the "￥" and the dot get the second style, e.g. "￥12.50"
            // styles "12".
            moneySpan.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style2), 1, sMoney
                            .indexOf("."),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The dot and the two decimals, ".50" in the example, get the first style again, like
            // the currency sign.
            moneySpan.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), sMoney
                            .indexOf("."),
                    sMoney.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.vPrice.setText(moneySpan, TextView.BufferType.SPANNABLE);

            // The image path is added to OSSConfig.IMAGE_URL_PRE, and the default product image is
            // shown both while loading and on error.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);
            // The add-to-cart button is visible only in place-order mode, though its listener is
            // attached on every row.
            holder.vAddCart.setVisibility(isPlaceOrder ? View.VISIBLE : View.GONE);
            holder.vAddCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the add-to-cart dialog with the store, the row's dealer and SKU, and
                    // the screen's source.
                    Intent intent = new Intent(mContext, AddProductToCartDialogActivity.class);
                    intent.putExtra("store_id",storeId);
                    intent.putExtra("dealer_id", product.getDealerId());
                    intent.putExtra("sku_id", product.getSkuId());
                    intent.putExtra("source", source);
                    ((BaseActivity) mContext).startActivityNoAnim(intent);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap opens the details screen by dealer product id and always marks it
                    // as a common product.
                    Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                    intent.putExtra("dealer_product_id", product.getDealerProductId());
                    intent.putExtra("is_common_product", true);
                    intent.putExtra("source",source);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Replaces the list reference, so a new search shows only the new page 1.
         */
        private void notifySetDataChanged(List<ProductList.Product> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        /**
         * Assumes a list was set by an earlier successful page 1, and appends the new page to it.
         */
        private void addMoreData(List<ProductList.Product> list) {
            mList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Holds the row's child views, found once per inflated row.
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

            public ViewHolder(View view) {
                vProductImage = (ImageView) view.findViewById(R.id.product_image);
                vAddCart = view.findViewById(R.id.iv_add_cart);
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vTag = (TextView) view.findViewById(R.id.tag);
                vPrice = (TextView) view.findViewById(R.id.price);
                vIsStick = view.findViewById(R.id.product_is_stick);
                vDealerName = (TextView) view.findViewById(R.id.dealer_name);
                vCommission = (TextView) view.findViewById(R.id.commission);
            }
        }
    }
}
