/*
 * Shows a paged list of self-supported products (isSelfSupport "1") and opens a product's detail
 * screen when a row is tapped. The first page loads when the view is first created and again on
 * swipe refresh, a failure-layout tap or a matching filter event; further pages load when the list
 * scrolls to its end. Each request goes through the shared Volley queue, is parsed by
 * ParseDataHandler (executeParseData builds the result, onResult applies it) and feeds
 * PlatformProductAdapter, while StatusSwitchLayout switches between request, content, no-data and
 * failure states. Both request methods share the filter fields and the adapter, and load-more
 * relies on a first page having already filled the adapter.
 */
package com.dalviren.you.ui.normal_product;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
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

public class SelfProductFragment extends BaseFragment {

    /**
     * Filter values sent unchanged with every request; refreshProductList replaces all three.
     */
    private String categoryId = "";
    private String brandId = "";
    private String isShare = "0";
    /**
     * Read from the arguments in initView, sent with each request and passed on to the detail
     * screen.
     */
    private String source;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;
    private PlatformProductAdapter adapter;
    private StatusSwitchLayout vStatusSwitchLayout;

    /**
     * Sent as pageNumber; a returned page shorter than this marks the end of the list, and the
     * loaded item count divided by it gives the next page index.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * The source goes into the arguments bundle so initView can read it back when the fragment is
     * recreated.
     */
    public static SelfProductFragment newInstance(String source) {
        SelfProductFragment fragment = new SelfProductFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is cached, so inflating, wiring and the first request happen only the first
        // time; later calls reuse the existing view and its list.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_self_product, container, false);
            initView();
            setListener();
            getProductListRequest();
        }
        // A cached view may still be attached to its old parent, and adding a view that has a
        // parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        // onCreateView can run more than once for the same instance, and registering a subscriber
        // twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mContentView;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        source = bundle.getString("source");
        vStatusSwitchLayout = (StatusSwitchLayout) mContentView.findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipe);
        vListView = (XListView) mContentView.findViewById(R.id.listView);
        // The swipe layout is the content that the status layout hides while showing the request,
        // no-data or failure state.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        // Pull-to-refresh is left to SwipeRefreshLayout, so the XListView refresh callback below
        // does nothing; the list only takes part in loading more.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_product);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_product);
    }

    @Override
    protected void setListener() {
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always reloads from page 1 and replaces the current rows.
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

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying after a failure shows the loading state before asking for page 1 again.
                vStatusSwitchLayout.showRequestLayout();
                getProductListRequest();
            }
        });
    }

    /**
     * Always requests page 1 with the current filters; on success it replaces the adapter's rows,
     * or creates the adapter on the first success.
     */
    private void getProductListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/product/getCommonProductList";
        Map<String, String> map = new ArrayMap<>();
        map.put("isSelfSupport", "1");
        map.put("categoryId", this.categoryId);
        map.put("brandId", this.brandId);
        map.put("isShare", this.isShare);
        map.put("pageOffset", "1");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        map.put("source", source);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.d("response", response);
                vSwipeRefreshLayout.setRefreshing(false);
                // The raw string is handed to ParseDataHandler with the fragment's handler;
                // executeParseData builds the result object and onResult applies it to the views.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                        // The product list is parsed only for the success code, so for any other
                        // code the response object stays unset, and onResult checks the same code
                        // before casting it.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ProductList productList = JsonUtil.parseProductList(response);
                            result.setResponseObject(productList);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            ProductList productList = (ProductList) t.getResponseObject();
                            // Each successful first-page load broadcasts the cart count carried in
                            // the product list.
                            UpdateCartNumEvent event = new UpdateCartNumEvent();
                            event.cartNum = productList.getCartNumber();
                            EventBus.getDefault().post(event);
                            List<ProductList.Product> list = productList.getProducts();
                            // The first success creates and attaches the adapter; later successes
                            // swap its list in place.
                            if (adapter == null) {
                                adapter = new PlatformProductAdapter(list);
                                vListView.setAdapter(adapter);
                            } else {
                                adapter.notifySetDataChanged(list);
                            }
                            // For example, 7 rows turn load-more off, while exactly 10 rows keep
                            // it on, so the next load may come back empty and only then turn it
                            // off.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // A successful but empty page shows the no-data image and text set in
                            // initView.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(t);
                            // The failure layout is shown only when there are no rows to show.
                            // Once a list exists, a failed refresh keeps the old items on screen.
                            if (adapter == null || adapter.getCount() == 0){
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
                // A network error follows the same rule as a failed code: the failure layout only
                // appears when no rows exist.
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                if (adapter == null || adapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }

            }
        });
        // Headers carry the session cookie; tagging with TAG lets refreshProductList cancel every
        // pending request of this fragment at once.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Fetches the page after the rows already loaded and appends it; adapter.getCount() is read at
     * once, so this must only run once a first page has created the adapter.
     */
    private void getMoreProductListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/product/getCommonProductList";
        Map<String, String> map = new ArrayMap<>();
        map.put("isSelfSupport", "1");
        map.put("categoryId", this.categoryId);
        map.put("brandId", this.brandId);
        map.put("isShare", this.isShare);
        // next page index, derived from the number of items already loaded
        map.put("pageOffset", (adapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        map.put("source", source);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ProductList productList = JsonUtil.parseProductList(response);
                            result.setResponseObject(productList);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The load-more footer is reset on both outcomes before anything else so
                        // the list can trigger again.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            ProductList productList = (ProductList) t.getResponseObject();
                            List<ProductList.Product> list = productList.getProducts();
                            if (adapter != null) {
                                // New rows are appended to the adapter's existing list rather than
                                // replacing it.
                                adapter.addMoreData(list);
                            }
                            // Uses the same end-of-list rule as the first page: a short page turns
                            // load-more off.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            // A failed code keeps the rows already shown and leaves load-more as
                            // it was.
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only resets the footer and reports the error, keeping the rows
                // on screen.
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
     * Runs on the posting thread; only events marked isSelfSupport "1" apply here. Cancelling by
     * TAG stops responses to requests made with the old filters from being delivered, and the
     * reload then starts again from page 1.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void refreshProductList(ConfirmFilterProductEvent event) {
        if (TextUtils.equals("1", event.isSelfSupport)) {
            this.isShare = event.isShare;
            this.brandId = event.brandId;
            this.categoryId = event.categoryId;
            queue.cancelAll(TAG);
            vStatusSwitchLayout.showRequestLayout();
            getProductListRequest();
        }
    }

    /**
     * Unregistering here rather than when the view is destroyed matches the cached view, which
     * keeps receiving filter events across view recreation.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Holds the list it is given by reference; getItem and getItemId return placeholders because
     * clicks are set on each row view in getView.
     */
    private class PlatformProductAdapter extends BaseAdapter {

        private List<ProductList.Product> mList;

        private PlatformProductAdapter(List<ProductList.Product> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the failure-layout checks rely on.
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
            // Rows are recycled: a new view is inflated and tagged with its holder only when none
            // is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_platfrom_product, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getSkuName());
            // The pinned marker shows only when isStick is exactly "1".
            holder.vIsStick.setVisibility(TextUtils.equals("1",product.getIsStick()) ? View.VISIBLE : View.GONE);

            // An empty promotion type hides the tag; any other value is shown as the tag text.
            if (TextUtils.isEmpty(product.getPromotionType())) {
                holder.vTag.setVisibility(View.GONE);
            } else {
                holder.vTag.setVisibility(View.VISIBLE);
                holder.vTag.setText(product.getPromotionType());
            }
            // Locale.US forces "." as the separator so indexOf(".") below finds it; for example, a
            // price of "12.5" becomes "￥12.50".
            String moneyText = "￥" + new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(NumFormatUtils.stringToDouble(product.getProductPrice()));
            SpannableString styledText = new SpannableString(moneyText);
            // For "￥12.50" the spans cover index 0 (the currency sign) and 3 to 6 (".50") in
            // style1, and 1 to 3 ("12") in style2.
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style2), 1, moneyText.indexOf("."), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), moneyText.indexOf("."), moneyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.vPrice.setText(styledText, TextView.BufferType.SPANNABLE);
            // The image path is appended to the configured prefix; the default product image shows
            // while loading and on error.
            Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage()).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.image_product_default).error(R.mipmap.image_product_default).into(holder.vProductImage);
            // The add-to-cart button in the shared row layout is always hidden in this list.
            holder.vAddCart.setVisibility(View.GONE);
            // The listener is set again on every bind so a recycled row opens the product it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                    intent.putExtra("dealer_product_id",product.getDealerProductId());
                    intent.putExtra("is_common_product",true);
                    intent.putExtra("source",source);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Replaces the list reference instead of copying, so the adapter works on the list from
         * the latest first-page response.
         */
        private void notifySetDataChanged(List<ProductList.Product> list) {
            mList = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<ProductList.Product> list) {
            // Appends into that same list, so it needs the list set by the constructor or
            // notifySetDataChanged to be non-null.
            mList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the row's child views once per inflated row so binding avoids repeated
         * findViewById calls.
         */
        class ViewHolder {
            private ImageView vProductImage;
            private View vAddCart;
            private TextView vProductName;
            private TextView vTag;
            private TextView vPrice;
            private View vIsStick;

            public ViewHolder(View view) {
                vProductImage = (ImageView) view.findViewById(R.id.product_image);
                vAddCart = view.findViewById(R.id.iv_add_cart);
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vTag = (TextView) view.findViewById(R.id.tag);
                vPrice = (TextView) view.findViewById(R.id.price);
                vIsStick = view.findViewById(R.id.product_is_stick);
            }
        }
    }
}
