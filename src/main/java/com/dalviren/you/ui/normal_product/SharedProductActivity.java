/*
 * Shows a paged product list with a right-hand filter drawer, in an order-placing mode or a plain
 * browsing mode chosen by the launching intent. onCreate requests the filter options and the first
 * page back to back; the filter response fills two FilterViews inside the drawer. List requests
 * read the shared categoryId, brandId and isShare fields, so confirming or resetting the drawer
 * changes what the next request sends. The first page replaces the adapter's list and later pages
 * append to it, and the page size decides whether loading more stays enabled. Each response is
 * parsed through ParseDataHandler, and cart counts arrive as EventBus events that drive the badge
 * on the cart shortcut.
 */
package com.dalviren.you.ui.normal_product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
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
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.CommitOrderSuccessEvent;
import com.dalviren.you.event.UpdateCartNumEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ProductFilter;
import com.dalviren.you.model.ProductList;
import com.dalviren.you.ui.cart.CartActivity;
import com.dalviren.you.ui.product.AddProductToCartDialogActivity;
import com.dalviren.you.ui.product.ProductDetailsActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.FilterView;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;
import com.dalviren.you.widget.togglebutton.ToggleButton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen hosting the product list, its filter drawer and, in order mode, a cart shortcut with a
 * count badge; the row adapter is an inner class so rows can read the activity's mode, store and
 * source fields.
 */
public class SharedProductActivity extends BaseActivity {

    /**
     * Compared with the "is_place_order" intent extra to set isPlaceOrder, and passed back out
     * under the same key when opening the cart or search screens so they see the same mode.
     */
    public static final String TYPE_PLACE_ORDER = "11";   //下单场景
    /**
     * The two values sent as the isShare request parameter, chosen by the share toggle when the
     * drawer is confirmed.
     */
    public static final String SHARE = "1";
    public static final String SHARE_NOT = "0";

    private StatusSwitchLayout vDrawerStatusLayout;
    private DrawerLayout vDrawerLayout;
    private View vRightDrawer;
    private FilterView vFilterClassify;
    private FilterView vFilterBrand;
    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;
    private OtherProductAdapter adapter;
    private ToggleButton vIsShareToggleButton;
    private View vIsShareLayout;
    /**
     * Used both as the pageNumber request parameter and as the threshold that decides whether
     * another page may exist, so the two always agree.
     */
    private int DEFAULT_PAGE_SIZE = 10;

    /**
     * Filter values sent with every list request; they stay null until the drawer is first
     * confirmed and become empty strings after a reset.
     */
    private String categoryId;
    private String brandId;
    private String storeId;
    private boolean isPlaceOrder;    //下单页面进入可以加入购物车
    private String source;

    private View vSkipCartLayout;
    private TextView vCartNumText;
    /**
     * Locale.US fixes the decimal separator to '.', which the price span code in getView relies on
     * when it searches for the dot; "0.00" always gives two decimals, so 5 becomes "5.00".
     */
    private DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    /**
     * Holds SHARE or SHARE_NOT after a confirm, "" after a reset, and null before either; it is
     * only settable from the toggle, which is shown in order mode only.
     */
    private String isShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be found in initView before setListener attaches listeners
        // to them, and both requests need the views that their callbacks update.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_product_list);
        initToolBar(R.string.product, R.string.filtrate, R.color.white);
        initView();
        setListener();
        getProductFilter();
        getProductListRequest();
    }

    @Override
    protected void initView() {
        // Mode and scope come only from the launching intent; source and storeId are forwarded
        // unchanged in every request and every screen started from here.
        source = getIntent().getStringExtra("source");

        // TextUtils.equals tolerates a missing extra, so an absent or different value simply
        // leaves the screen in browsing mode.
        isPlaceOrder = TextUtils.equals(TYPE_PLACE_ORDER, getIntent().getStringExtra("is_place_order"));
        storeId = getIntent().getStringExtra("store_id");
        vSkipCartLayout = findViewById(R.id.layout_skip_cart);
        vCartNumText = (TextView) findViewById(R.id.tv_cart_num);
        vSkipCartLayout.setVisibility(isPlaceOrder ? View.VISIBLE : View.GONE);

        View vDrawerContent = findViewById(R.id.drawer_layout_content);
        vDrawerStatusLayout = (StatusSwitchLayout) findViewById(R.id.drawer_status_layout);
        // Wrapping the drawer content lets loading, failure and content states for the filter
        // request be shown inside the drawer, independently of the list's own status layout.
        vDrawerStatusLayout.setContentView(vDrawerContent);

        vDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        vRightDrawer = findViewById(R.id.right_drawer);
        vFilterClassify = (FilterView) findViewById(R.id.filter_classify);
        vFilterBrand = (FilterView) findViewById(R.id.filter_brand);
        vIsShareToggleButton = (ToggleButton) findViewById(R.id.tb_is_share);
        vIsShareLayout = findViewById(R.id.layout_is_share);
        vIsShareLayout.setVisibility(isPlaceOrder ? View.VISIBLE : View.GONE);

        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vListView = (XListView) findViewById(R.id.listView);
        // The list's status layout swaps between loading, failure, no-data and the swipe
        // container, so those states replace the whole refreshable area.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        // Pull refresh on the XListView is turned off because refreshing goes through the
        // surrounding SwipeRefreshLayout; the XListView is used only for automatic loading of
        // further pages.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_product);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_product);
    }

    @Override
    protected void setListener() {
        // vMenuText is the toolbar's filter label set up by initToolBar; tapping it slides the
        // filter drawer in from the end edge.
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vDrawerLayout.openDrawer(Gravity.END, true);
            }
        });
        vSkipCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CartActivity.class);
                intent.putExtra("store_id", storeId);
                // An empty string rather than null is sent in browsing mode, so the next screen's
                // equality check against TYPE_PLACE_ORDER fails in the same way as here.
                intent.putExtra("is_place_order", isPlaceOrder ? TYPE_PLACE_ORDER : "");
                intent.putExtra("source", source);
                startActivity(intent);
            }
        });
        //取消筛选
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vDrawerLayout.closeDrawers();
            }
        });
        //重置
        findViewById(R.id.layout_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears both the visible selections and the stored fields, then reloads
                // page one, so the list matches the drawer again; the share toggle's own state is
                // not changed here.
                vFilterBrand.resetSelected();
                vFilterClassify.resetSelected();
                brandId = "";
                categoryId = "";
                isShare="";
                vDrawerLayout.closeDrawers();
                vStatusSwitchLayout.showRequestLayout();
                getProductListRequest();

            }
        });
        //确认
        findViewById(R.id.layout_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields must be assigned before getProductListRequest runs, because that
                // method builds its parameter map from these fields at call time.
                brandId = vFilterBrand.getSelectId();
                categoryId = vFilterClassify.getSelectId();
                isShare=vIsShareToggleButton.getButtonState()?SHARE:SHARE_NOT;

                vDrawerLayout.closeDrawers();
                vStatusSwitchLayout.showRequestLayout();
                getProductListRequest();
            }
        });

        // Tapping the drawer's failure layout shows the loading state and retries only the filter
        // request; the product list is left as it is.
        vDrawerStatusLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vDrawerStatusLayout.showRequestLayout();
                getProductFilter();
            }
        });
        // Registering a listener, even an empty one, makes the loading layout clickable, so taps
        // on it are consumed instead of reaching views underneath.
        vDrawerStatusLayout.getRequestLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchOtherProductActivity.class);
                intent.putExtra("source", source);
                intent.putExtra("store_id", storeId);
                intent.putExtra("is_place_order", isPlaceOrder ? TYPE_PLACE_ORDER : "");
                startActivity(intent);
            }
        });
        // Swipe refresh reloads page one, which replaces the adapter's list rather than appending
        // to it.
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getProductListRequest();
            }
        });
        // onRefresh stays empty because pull refresh on this list is disabled; only onLoadMore is
        // used, to fetch the next page.
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreProductListRequest();
            }
        });
        // Retrying from the list failure layout shows the loading state first, so the user sees
        // progress while page one is requested again.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getProductListRequest();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setCartNum(UpdateCartNumEvent event) {
        if (NumFormatUtils.stringToInt(event.cartNum) > 0) {
            vCartNumText.setVisibility(View.VISIBLE);
            vCartNumText.setText(event.cartNum);
            if (NumFormatUtils.stringToInt(event.cartNum) > 99) {
                vCartNumText.setText(getResources().getString(R.string.cart_num_large));
            }
        } else {
            vCartNumText.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommitOrderSuccess(CommitOrderSuccessEvent event) {
        //更新购物车数量
        int currentCartNum = NumFormatUtils.stringToInt(vCartNumText.getText().toString()) - event.commitProductCount;
        if (currentCartNum > 0) {
            vCartNumText.setVisibility(View.VISIBLE);
            vCartNumText.setText("" + currentCartNum);
            if (currentCartNum > 99) {
                vCartNumText.setText(getResources().getString(R.string.cart_num_large));
            }
        } else {
            vCartNumText.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 商品筛选请求
     */
    private void getProductFilter() {
        // Posts with no body parameters; only the cookie header identifies the user, and the
        // response carries category and brand lists for the drawer.
        String url = HttpHelper.HTTP_URL + "/inter/product/getProductFilterCondition";
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler handler = new ParseDataHandler<BaseResponseData>(SharedProductActivity.this.mHandler, response);
                        handler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                // The filter payload is parsed only on the success code; for any
                                // other code the response object stays unset, so onResult checks
                                // the code again before casting it.
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    ProductFilter productFilter = JsonUtil.parseProductFilterCondition(data);
                                    result.setResponseObject(productFilter);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    ProductFilter filter = (ProductFilter) t.getResponseObject();

                                    // Content is shown before the views are filled, and each
                                    // FilterView gets its own title string together with its
                                    // array.
                                    vDrawerStatusLayout.showContentLayout();
                                    vFilterClassify.setDataToView(getString(R.string.classify), filter.getCategoryArray());
                                    vFilterBrand.setDataToView(getString(R.string.brand), filter.getBrandArray());

                                } else {
                                    // On an error code handlerException handles the code, and the
                                    // failure layout gives a tap target that calls
                                    // getProductFilter again.
                                    handlerException(t);
                                    vDrawerStatusLayout.showFailureLayout();
                                }
                            }
                        });
                        handler.start();


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure shows the generic error message and the drawer failure
                        // layout, the same retry path as an error code.
                        showNetErrorInfo();
                        vDrawerStatusLayout.showFailureLayout();
                    }
                });
        // Every request in this class carries the cookie-based header and the activity TAG, and
        // all are added to the shared queue from the base class.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }


    /**
     * 第一次获取商品列表数据
     */
    private void getProductListRequest() {

        String url;
        // Order mode lists store products from getProductList; browsing mode uses
        // getCommonProductList. The next-page request picks its URL in the same way.
        if (isPlaceOrder) {
            url = HttpHelper.HTTP_URL + "/inter/product/getProductList";
        } else {
            url = HttpHelper.HTTP_URL + "/inter/product/getCommonProductList";
        }
        //封装参数
        Map<String, String> map = new ArrayMap<>();
        map.put("categoryId", categoryId);
        map.put("brandId", brandId);
        map.put("isShare", isShare);
        // pageOffset is always 1 here, since this method loads the first page for a new filter, a
        // refresh or a retry, and its result replaces the whole list.
        map.put("pageOffset", 1 + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("source", source);
        map.put("storeId", storeId);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // The spinner is stopped as soon as any response arrives, before parsing,
                        // so it never stays spinning even when the code is an error.
                        vSwipeRefreshLayout.setRefreshing(false);
                        ParseDataHandler handler = new ParseDataHandler<BaseResponseData>(SharedProductActivity.this.mHandler, response);
                        handler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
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
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {

                                    ProductList productList = (ProductList) t.getResponseObject();
                                    //更新购物车数量
                                    UpdateCartNumEvent event = new UpdateCartNumEvent();
                                    // Each first-page response carries the cart count, posted to
                                    // the default bus where setCartNum updates the badge; later
                                    // pages do not post it.
                                    event.cartNum = productList.getCartNumber();
                                    EventBus.getDefault().post(event);
                                    //更新商品列表
                                    List<ProductList.Product> list = productList.getProducts();
                                    // The adapter is created once and attached to the list; after
                                    // that the new list replaces its data, so scroll state is kept
                                    // on later reloads.
                                    if (adapter == null) {
                                        adapter = new OtherProductAdapter(list);
                                        vListView.setAdapter(adapter);
                                    } else {
                                        adapter.notifySetDataChanged(list);
                                    }

                                    // A short page means the server has nothing more. Example: 7
                                    // items disables loading more, while exactly 10 enables it,
                                    // even if the next page turns out empty.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                    // An empty first page shows the no-data layout, with the image
                                    // and text set in initView.
                                    if (list.size() > 0) {
                                        vStatusSwitchLayout.showContentLayout();
                                    } else {
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }

                                } else {
                                    //异常code不同的处理
                                    handlerException(t);
                                    // Once rows have been shown, a server error code keeps the
                                    // old rows on screen instead of switching to the failure
                                    // layout.
                                    if (adapter == null || adapter.getCount() == 0) {
                                        vStatusSwitchLayout.showFailureLayout();
                                    } else {
                                        vStatusSwitchLayout.showContentLayout();
                                    }
                                }


                            }
                        });
                        handler.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures follow the same rule as error codes: the failure layout
                        // only when no rows are shown, otherwise the old rows stay visible.
                        vSwipeRefreshLayout.setRefreshing(false);
                        showNetErrorInfo();
                        if (adapter == null || adapter.getCount() == 0) {
                            vStatusSwitchLayout.showFailureLayout();
                        } else {
                            vStatusSwitchLayout.showContentLayout();
                        }
                    }
                });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        // Utils.getParams turns the map into request parameters; values are inserted as they are,
        // so a null filter field is passed along as null.
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }


    /**
     * 加载下一页数据
     */
    private void getMoreProductListRequest() {

        // Later pages use the same endpoint as the first page, chosen by isPlaceOrder.
        String url;
        if (isPlaceOrder) {
            url = HttpHelper.HTTP_URL + "/inter/product/getProductList";
        } else {
            url = HttpHelper.HTTP_URL + "/inter/product/getCommonProductList";
        }
        //封装参数
        Map<String, String> map = new ArrayMap<>();
        map.put("categoryId", categoryId);
        map.put("brandId", brandId);
        map.put("isShare", isShare);
        // The page number comes from the rows already loaded. Example: 20 rows gives 20 / 10 + 1 =
        // 3, so the third page is requested.
        map.put("pageOffset", adapter.getCount() / DEFAULT_PAGE_SIZE + 1 + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("source", source);
        map.put("storeId", storeId);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler handler = new ParseDataHandler<BaseResponseData>(SharedProductActivity.this.mHandler, response);
                        handler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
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
                                // stopLoadMore runs before the code check, so the footer's loading
                                // state ends on both success and error codes.
                                vListView.stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {

                                    ProductList productList = (ProductList) t.getResponseObject();
                                    List<ProductList.Product> list = productList.getProducts();
                                    // Appends into the adapter's current list rather than
                                    // replacing it, unlike the first-page request.
                                    if (adapter != null) {
                                        adapter.addMoreData(list);
                                    }
                                    // The same short-page rule as the first page: fewer than 10
                                    // new items turns further loading off.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                } else {
                                    //异常code不同的处理
                                    handlerException(t);
                                }
                            }
                        });
                        handler.start();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure ends the loading footer and shows the error message
                        // but leaves the rows and the loading switch as they were.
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
    public void onBackPressed() {
        // Back first closes an open filter drawer; only when it is closed does goBack leave the
        // screen.
        if (vDrawerLayout.isDrawerOpen(vRightDrawer)) {
            vDrawerLayout.closeDrawers();
        } else {
            goBack();
        }
    }


    /**
     * Adapter over the product list from the latest first-page response, shared with later pages
     * by appending into that same list.
     */
    private class OtherProductAdapter extends BaseAdapter {
        private List<ProductList.Product> mList;

        private OtherProductAdapter(List<ProductList.Product> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so status checks elsewhere can call getCount without a
            // null check on the list.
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
            // Rows are built from mList by position, so the list must stay in step with what
            // getCount reported to the list view.
            final ProductList.Product product = mList.get(position);
            ViewHolder holder;

            // Recycled rows reuse their ViewHolder from the view tag; every field is set again
            // below, so no state leaks from the earlier product.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_product, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vProductName.setText(product.getSkuName());
            holder.vDealerName.setText(product.getDealerName());
            // Commission is parsed, formatted to two decimals and shown with the sell unit.
            // Example: "3.5" with unit "box" fills the string resource with "3.50" and "box".
            String commission = format.format(NumFormatUtils.stringToDouble(product.getCommission()));
            holder.vCommission.setText(getString(R.string.product_item_commission, commission, product.getSellUnitName()));

            // Only the exact string "1" shows the pin marker; any other value, including null,
            // hides it.
            holder.vIsStick.setVisibility(TextUtils.equals("1", product.getIsStick()) ? View.VISIBLE : View.GONE);

            //标签
            if (TextUtils.isEmpty(product.getPromotionType())) {
                // The promotion text itself becomes the tag label, and an empty or null value
                // hides the tag.
                holder.vTag.setVisibility(View.GONE);
            } else {
                holder.vTag.setVisibility(View.VISIBLE);
                holder.vTag.setText(product.getPromotionType());
            }
            //价格
            String priceText = "￥" + format.format(NumFormatUtils.stringToDouble(product.getProductPrice()));
            SpannableString ss = new SpannableString(priceText);
            // Three spans style the symbol, whole part and decimals. Example: "12.5" becomes
            // "￥12.50"; the dot is at index 3, so the spans cover 0–1 and 3–6 with style1 and 1–3
            // with style2.
            ss.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style2), 1, priceText.indexOf("."), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), priceText.indexOf("."), priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.vPrice.setText(ss, TextView.BufferType.SPANNABLE);

            // The image URL is the configured prefix plus the SKU image path; the same default
            // image is used as placeholder and on error, and the source image is cached on disk.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);

            // The add-to-cart button is shown only in order mode. Its listener is set on every
            // bind so that a recycled row opens the dialog for the product it now shows.
            holder.vAddCart.setVisibility(isPlaceOrder ? View.VISIBLE : View.GONE);
            holder.vAddCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AddProductToCartDialogActivity.class);
                    intent.putExtra("store_id", storeId);
                    intent.putExtra("dealer_id", product.getDealerId());
                    intent.putExtra("sku_id", product.getSkuId());
                    intent.putExtra("source", source);
                    ((BaseActivity) mContext).startActivityNoAnim(intent);
                }
            });
            // Tapping a row opens product details with is_common_product set to true in both
            // modes, keyed by the dealer product id.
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
         * Replaces the list reference with the new page-one list and redraws; the old list is no
         * longer used.
         */
        private void notifySetDataChanged(List<ProductList.Product> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<ProductList.Product> list) {
            // Appends into the list object currently held, which is the list from the last
            // first-page response, then redraws with the longer count.
            mList.addAll(list);
            notifyDataSetChanged();
        }


        /**
         * Caches the row's child views once per inflated row so later binds skip findViewById.
         */
        class ViewHolder {

            private ImageView vProductImage;
            private TextView vDealerName;
            private TextView vProductName;
            private TextView vTag;
            private TextView vPrice;
            private TextView vCommission;
            private View vIsStick;
            private View vAddCart;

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
