/*
 * Shows a paged list of products requested with isSelfSupport "0", fetched by POST from the common
 * product list endpoint. getProductListRequest loads page one and replaces the adapter's data,
 * while getMoreProductListRequest works out the next page from the adapter's row count and appends
 * to it. Both hand the raw response to ParseDataHandler with mHandler; its callback parses the
 * text in executeParseData and then updates the list and the status layout in onResult. A filter
 * event from EventBus replaces the category and brand IDs, cancels requests tagged TAG and reloads
 * page one. The content view is built once and reused whenever the fragment's view is recreated.
 */
package com.dalviren.you.ui.normal_product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseFragment;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.ConfirmFilterProductEvent;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 其他产品列表
 */
public class OtherProductFragment extends BaseFragment {
    /**
     * Sent as pageNumber and also used to spot the last page: a page with fewer rows than this
     * turns load-more off.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Read from the arguments in initView, then sent with every request and passed on to the
     * details screen.
     */
    private String source;
    //分类ID
    private String categoryId = "";
    //品牌ID
    private String brandId = "";

    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;
    private StatusSwitchLayout vStatusSwitchLayout;
    /**
     * Stays null until the first successful page-one response; its count picks the next pageOffset
     * and decides between the failure and content layouts.
     */
    private OtherProductAdapter adapter;

    /**
     * Puts source into the arguments Bundle, where initView reads it back.
     */
    public static OtherProductFragment newInstance(String source) {
        OtherProductFragment fragment = new OtherProductFragment();
        Bundle args = new Bundle();
        args.putString("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view, its listeners and the first request are set up only once per fragment
        // instance; later calls return the same cached view.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_other_product, container, false);
            initView();
            setListener();
            getProductListRequest();
        }

        // The cached view can still be attached to its previous container, and Android throws if a
        // view that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }

        // The check keeps repeated onCreateView calls from registering twice; unregistering
        // happens in onDestroy, so filter events still arrive while the view is detached.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return mContentView;
    }

    @Override
    protected void initView() {
        Bundle args = getArguments();
        source = args.getString("source");

        vStatusSwitchLayout = (StatusSwitchLayout) mContentView.findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipe);
        vListView = (XListView) mContentView.findViewById(R.id.listView);

        // The swipe layout, which holds the list, becomes the status layout's content, so showing
        // the loading, failure or no-data state replaces the whole list.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        // The list's own pull-to-refresh is turned off because the swipe layout handles refresh;
        // the list only loads more.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);

        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_product);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_product);
    }

    @Override
    protected void setListener() {
        // A swipe reloads page one with the current filters and replaces whatever rows are shown.
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getProductListRequest();
            }
        });

        // This onRefresh is left empty because pull refresh on the list is disabled.
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreProductListRequest();
            }
        });

        // Tapping the failure layout switches to the loading state and retries page one.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getProductListRequest();
            }
        });
    }

    /**
     * Always asks for pageOffset 1 with a page size of 10, using the current categoryId and
     * brandId (empty strings until a filter event sets them).
     */
    private void getProductListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/product/getCommonProductList";
        Map<String, String> map = new ArrayMap<>();
        map.put("isSelfSupport", "0");
        map.put("categoryId", categoryId);
        map.put("brandId", brandId);
        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("source", source);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response",response);
                        // The swipe spinner is stopped as soon as any response arrives, before
                        // parsing, so it stops on both success and server-error codes.
                        vSwipeRefreshLayout.setRefreshing(false);
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String jsonString) {
                                // The product list is parsed only for a success code; otherwise
                                // the response object is left unset and onResult takes its error
                                // branch without reading it.
                                BaseResponseData responseData = JsonUtil.toObject(jsonString, BaseResponseData.class);
                                if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    ProductList productList = JsonUtil.parseProductList(jsonString);
                                    responseData.setResponseObject(productList);
                                }
                                return responseData;
                            }

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    ProductList productList = (ProductList) responseData.getResponseObject();
                                    // Each successful page-one load posts the cart count from the
                                    // response to other subscribers.
                                    UpdateCartNumEvent updateCartNumEvent = new UpdateCartNumEvent();
                                    updateCartNumEvent.cartNum = productList.getCartNumber();
                                    EventBus.getDefault().post(updateCartNumEvent);
                                    List<ProductList.Product> list = productList.getProducts();
                                    // The first success creates and attaches the adapter; later
                                    // ones hand it the new list in place of the old one.
                                    if (adapter == null) {
                                        adapter = new OtherProductAdapter(list);
                                        vListView.setAdapter(adapter);
                                    } else {
                                        adapter.notifySetDataChanged(list);
                                    }

                                    // With 7 rows, 7 < 10 and load-more is turned off; with
                                    // exactly 10 it stays on, and if no more exist the next
                                    // request simply returns an empty page.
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
                                    // On a server-error code, the failure layout is shown only
                                    // when no rows are on screen; otherwise the old rows stay
                                    // visible and the error goes to handlerException.
                                    if (adapter == null || adapter.getCount() == 0) {
                                        vStatusSwitchLayout.showFailureLayout();
                                    } else {
                                        vStatusSwitchLayout.showContentLayout();
                                    }
                                    handlerException(responseData);
                                }

                            }
                        });
                        parseDataHandler.start();
                    }
                },
        new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error follows the same rule: the failure layout appears only if
                // nothing is listed yet.
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                if (adapter == null || adapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        // The tag lets refreshProductList cancel this request with queue.cancelAll(TAG).
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * The adapter is dereferenced directly for the page number, so this relies on page one having
     * already loaded. Integer division picks the page: 20 rows gives 20/10 + 1 = 3, and 25 rows
     * also gives page 3.
     */
    private void getMoreProductListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/product/getCommonProductList";
        Map<String, String> map = new ArrayMap<>();
        map.put("isSelfSupport", "0");
        map.put("categoryId", categoryId);
        map.put("brandId", brandId);
        map.put("pageOffset", (adapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("source", source);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String jsonString) {
                                BaseResponseData responseData = JsonUtil.toObject(jsonString, BaseResponseData.class);
                                if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    ProductList productList = JsonUtil.parseProductList(jsonString);
                                    responseData.setResponseObject(productList);
                                }
                                return responseData;
                            }

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                // The load-more footer is reset before the code is checked, so it
                                // stops in both branches.
                                vListView.stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    ProductList productList = (ProductList) responseData.getResponseObject();
                                    List<ProductList.Product> list = productList.getProducts();
                                    // New rows are appended to the adapter's list instead of
                                    // replacing it.
                                    if (adapter != null) {
                                        adapter.addMoreData(list);
                                    }

                                    // The same short-page rule as page one: fewer than 10 new rows
                                    // means the end has been reached.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                } else {
                                    handlerException(responseData);
                                }

                            }
                        });
                        parseDataHandler.start();
                    }
                },
        new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only stops the footer and reports the error; the rows already
                // shown stay untouched.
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
     * POSTING delivers the event on the poster's thread, and this method touches views, so the
     * event is expected to come from the main thread. Only filters whose isSelfSupport is "0"
     * apply to this list. Cancelling by TAG stops Volley from delivering older in-flight responses
     * that could land after the filtered page.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void refreshProductList(ConfirmFilterProductEvent informationEvent) {
        if (TextUtils.equals("0", informationEvent.isSelfSupport)) {
            brandId = informationEvent.brandId;
            categoryId = informationEvent.categoryId;
            queue.cancelAll(TAG);
            vStatusSwitchLayout.showRequestLayout();
            getProductListRequest();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters here to match the one-time registration in onCreateView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Holds the list it is given by reference rather than a copy, so appending changes the list
     * that came from the parsed response.
     */
    private class OtherProductAdapter extends BaseAdapter {
        private List<ProductList.Product> mList;

        private OtherProductAdapter(List<ProductList.Product> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the failure checks depend on.
            return mList == null? 0 : mList.size();
        }

        /**
         * Rows are read straight from mList in getView, so getItem and getItemId return
         * placeholders.
         */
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
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_product, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vProductName.setText(product.getSkuName());
            holder.vDealerName.setText(product.getDealerName());
            // Commission always shows two decimals, so "12.5" becomes "12.50", formatted with the
            // default locale, unlike the price below.
            DecimalFormat df = new DecimalFormat("0.00");
            String commission = df.format(NumFormatUtils.stringToDouble(product.getCommission()));
            holder.vCommission.setText(getString(R.string.product_item_commission, commission, product.getSellUnitName()));
            // The stick badge is visible only when isStick is exactly "1".
            holder.vIsStick.setVisibility(TextUtils.equals("1", product.getIsStick())? View.VISIBLE : View.GONE);

            // An empty or null promotion type hides the tag; anything else is shown as the tag
            // text.
            if (TextUtils.isEmpty(product.getPromotionType())) {
                holder.vTag.setVisibility(View.GONE);
            } else {
                holder.vTag.setVisibility(View.VISIBLE);
                holder.vTag.setText(product.getPromotionType());
            }
            // Locale.US makes the separator a "." that indexOf can find. For 128.5 the text is
            // "￥128.50": the symbol (0 to 1) and ".50" (4 to 7) get style1, and "128" (1 to 4)
            // gets style2.
            String priceStr = "￥" + new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(NumFormatUtils.stringToDouble(product.getProductPrice()));
            SpannableString styledText = new SpannableString(priceStr);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style2), 1, priceStr.indexOf("."), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), priceStr.indexOf("."), priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.vPrice.setText(styledText, TextView.BufferType.SPANNABLE);
            // The image path is appended to the image URL prefix; the default product image is
            // shown while it loads and if it fails.
            Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);

            // The add-to-cart button is hidden on every row of this list.
            holder.vAddCart.setVisibility(View.GONE);

            // A new listener is set on every bind and captures this row's product, so a recycled
            // row opens the product it now shows and not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                    intent.putExtra("dealer_product_id", product.getDealerProductId());
                    intent.putExtra("is_common_product", true);
                    intent.putExtra("source", source);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Replaces the list reference outright; used for page-one reloads.
         */
        private void notifySetDataChanged(List<ProductList.Product> list) {
            mList = list;
            notifyDataSetChanged();
        }

        /**
         * Appends in place, so mList must already be non-null, as it is when page one loaded a
         * list.
         */
        private void addMoreData(List<ProductList.Product> list) {
            mList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Holds the row's child views, found once when the row is inflated and reused on each
         * bind.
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
