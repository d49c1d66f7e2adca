/*
 * Searches the salesman's orders by the order code typed into the search field and lists the
 * matching orders page by page. Pressing the keyboard's search action stores the text in searchKey
 * and requests page one, which replaces the list. Scrolling to the end asks for the next page with
 * the same key and appends it. Both requests parse the reply through ParseDataHandler, then update
 * the single shared SalesOrderAdapter and switch StatusSwitchLayout between its loading, content,
 * no-data and failure views. Each row can open the order's details or toggle a shared pop-up
 * showing its order code.
 */
package com.dalviren.you.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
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
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.MyOrder;
import com.dalviren.you.model.Product;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.MyRecyclerView;
import com.dalviren.you.widget.ShowOrderCodePopWindow;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 描述：搜索销售订单
 */
public class SearchSalesOrderActivity extends BaseActivity {
    /**
     * Rows asked for per request; a reply shorter than this is taken as the last page.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Formats every amount with two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private DecimalFormat format = new DecimalFormat("0.00");
    private EditText vSearch;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;
    /**
     * Created by the first successful first-page reply and reused afterwards, so later searches
     * replace its rows instead of building a new adapter.
     */
    private SalesOrderAdapter adapter;
    /**
     * Created on the first tap of any row's order-code area and then shared by all rows.
     */
    private ShowOrderCodePopWindow popWindow;
    /**
     * Set only when a search is submitted, so load-more and retry keep using the last submitted
     * text even if the field was edited since.
     */
    private String searchKey;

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
        vSearch = (EditText) findViewById(R.id.et_search);

        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // Pull-to-refresh stays off, which is why onRefresh below is empty; only loading more at
        // the bottom is used.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setContentView(vListView);
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);

        // showSoftInput only opens the keyboard for a focused, shown view, so focusing the field
        // and asking for the keyboard is posted 100 ms after setup instead of being done inside
        // onCreate.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vSearch.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(vSearch, 0);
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

        // Only the IME search action starts a query; it returns true to consume that action and
        // false for any other action so the default handling still runs.
        vSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean bRet = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = v.getText().toString();
                    // The loading view is shown before the request is queued so the old results or
                    // empty state are hidden until the reply arrives.
                    vStatusSwitchLayout.showRequestLayout();
                    getMyOrderListRequest();
                    Utils.hideSoftInput(v);
                    bRet = true;
                }

                return bRet;
            }
        });

        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreMyOrderListRequest();
            }
        });

        // Tapping the failure view retries page one with the stored searchKey rather than the
        // field's current text.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getMyOrderListRequest();
            }
        });
    }

    /**
     * Requests page one of the results for searchKey and, on success, replaces the whole list. It
     * also decides from the page size whether load-more stays enabled and which status view to
     * show.
     */
    private void getMyOrderListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getOrderProductList";

        Map<String, String> map = new ArrayMap<>();
        map.put("orderCode", searchKey);
        // Pages are counted from 1 here, matching the offset arithmetic in
        // getMoreMyOrderListRequest.
        map.put("pageOffset", "1");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String jsonString) {
                                // The order list is parsed only when the reply's code is the
                                // success code; otherwise the response object stays unset and
                                // onResult reads only the code.
                                BaseResponseData baseResponseData = JsonUtil.toObject(jsonString, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    List<MyOrder> orderList = JsonUtil.parseMyOrderList(jsonString);
                                    baseResponseData.setResponseObject(orderList);
                                }
                                return baseResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData baseResponseData) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    List<MyOrder> list = (List<MyOrder>) baseResponseData.getResponseObject();
                                    // The first success creates the adapter and attaches it; any
                                    // later search swaps the adapter's list in place.
                                    if (adapter == null) {
                                        adapter = new SalesOrderAdapter(list);
                                        vListView.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged(list);
                                    }

                                    // A full page of 10 means there may be more, so load-more is
                                    // enabled; 7 rows, for example, disables it because no further
                                    // page can follow.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }

                                    // An empty reply shows the no-data view with the search hint
                                    // set in initView.
                                    if (list.size() > 0) {
                                        vStatusSwitchLayout.showContentLayout();
                                    } else {
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }
                                } else {
                                    handlerException(baseResponseData);
                                    // A server-side failure shows the failure layout only when no
                                    // rows are shown. Otherwise the old rows stay visible and only
                                    // the error message is shown.
                                    if (adapter == null || adapter.getCount() == 0) vStatusSwitchLayout.showFailureLayout();
                                    else vStatusSwitchLayout.showContentLayout();
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showNetErrorInfo();
                        // A network error, like a server-side failure, falls back to the failure
                        // layout when the last search returned no rows.
                        if (adapter == null || adapter.getCount() == 0) vStatusSwitchLayout.showFailureLayout();
                        else vStatusSwitchLayout.showContentLayout();
                    }
                });

        // Each request carries the session cookie from the application in its headers.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        // Tagged with the activity's TAG so this activity's requests can be handled as a group in
        // the shared queue.
        request.setTag(TAG);

        queue.add(request);
    }

    /**
     * Fetches the page after the rows already shown for the same searchKey and appends it. It
     * reads the adapter's count, so it needs the adapter made by a successful first-page search.
     */
    private void getMoreMyOrderListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getOrderProductList";

        Map<String, String> map = new ArrayMap<>();
        map.put("orderCode", searchKey);
        // Next page is rows shown divided by 10, plus 1; with 20 rows shown this asks for page 3.
        // Load-more is disabled after any short page, so the count is normally a multiple of 10
        // when this runs.
        map.put("pageOffset", adapter.getCount() / DEFAULT_PAGE_SIZE + 1 + "");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String jsonString) {
                                BaseResponseData baseResponseData = JsonUtil.toObject(jsonString, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    List<MyOrder> orderList = JsonUtil.parseMyOrderList(jsonString);
                                    baseResponseData.setResponseObject(orderList);
                                }
                                return baseResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData baseResponseData) {
                                // The load-more footer is stopped on every outcome, success or
                                // failure, so the list can ask again.
                                vListView.stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    List<MyOrder> list = (List<MyOrder>) baseResponseData.getResponseObject();
                                    // New rows are added to the adapter's existing list, so the
                                    // rows already shown stay in place.
                                    if (adapter != null) adapter.addMoreData(list);

                                    // Same page-size rule as the first page: a short reply ends
                                    // paging.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                } else {
                                    // A failed load-more only reports the error; the rows already
                                    // shown and the status view are left unchanged.
                                    handlerException(baseResponseData);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Stopping the footer here as well keeps a network error from leaving it
                        // stuck in its loading state.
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
     * Binds each order to an item_sales_order row. The list it holds is the one parsed from a
     * reply; addMoreData appends into that same list and notifyDataSetChanged(List) replaces it.
     */
    private class SalesOrderAdapter extends BaseAdapter {
        private List<MyOrder> list;

        private SalesOrderAdapter(List<MyOrder> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the failure handling above uses to choose
            // between the failure view and the old content.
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
            // Rows are recycled, so every view state and listener below is set again on each bind
            // for this position's order.
            final MyOrder order = list.get(position);

            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sales_order, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vDealerName.setText(order.getStoreName());
            holder.vOrderState.setText(order.getOrderStatusName());

            List<Product> productList = order.getProductList();
            // Exactly one product shows the single-product layout with name, price, quantity and
            // image; any other count, zero included, shows the multi-product layout. Both layouts
            // are toggled explicitly because a recycled row may still carry the other layout's
            // visibility.
            if (productList.size() == 1) {
                if (holder.vMultiProductLayout.getVisibility() == View.VISIBLE) {
                    holder.vMultiProductLayout.setVisibility(View.GONE);
                }
                if (holder.vSingleProductLayout.getVisibility() == View.GONE) {
                    holder.vSingleProductLayout.setVisibility(View.VISIBLE);
                }

                Product product = productList.get(0);
                holder.vProductName.setText(product.getSkuName());
                // The price string is converted to a double and formatted, e.g. "8" is shown as
                // "￥8.00".
                holder.vProductMoney.setText("￥" + format.format(NumFormatUtils.stringToDouble(product.getBuyMoney())));
                holder.vProductAmount.setText("x" + product.getBuyNum());
                // Images are loaded with the application as Glide's context and the default image
                // as placeholder and error image; the URL is the OSS prefix followed by the
                // product's image path.
                Glide.with(mainApplication).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .error(R.drawable.img_default)
                        .placeholder(R.drawable.img_default)
                        .into(holder.vProductImage);
            } else {
                if (holder.vMultiProductLayout.getVisibility() == View.GONE) {
                    holder.vMultiProductLayout.setVisibility(View.VISIBLE);
                }
                if (holder.vSingleProductLayout.getVisibility() == View.VISIBLE) {
                    holder.vSingleProductLayout.setVisibility(View.GONE);
                }

                holder.vProductNum.setText(getString(R.string.product_num, order.getTotalProductNum()));
                // A new ProductAdapter is set on every bind so the horizontal strip shows this
                // order's products and not those of the row the view was recycled from.
                holder.vRecyclerView.setAdapter(new ProductAdapter(productList));
            }

            holder.vEstimateCommission.setText(getString(R.string.lable_money2, format.format(NumFormatUtils.stringToDouble(order.getOrderCommissionMoney()))));
            holder.vTotalAmount.setText(getString(R.string.lable_money2, format.format(NumFormatUtils.stringToDouble(order.getRealPayMoney()))));

            // The listener is replaced on each bind so it captures this row's order and not one
            // bound earlier to a recycled view.
            holder.vShowOrderCodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popWindow == null)
                        popWindow = new ShowOrderCodePopWindow(mContext);

                    // The shared pop-up works as a toggle: a tap while it is showing only closes
                    // it, whichever row was tapped; otherwise it loads this order's code and
                    // appears below the tapped view.
                    if (popWindow.isShowing()) {
                        popWindow.dismiss();
                    } else {
                        popWindow.setData(order.getOrderCode());
                        popWindow.showAsDropDown(v);
                    }
                }
            });

            // The product strip has its own single-tap listener so a tap on the images opens the
            // same order details as a tap on the rest of the row, with order type "1".
            holder.vRecyclerView.setOnSingleClickListener(new MyRecyclerView.OnSingleClickListener() {
                @Override
                public void onSingleClick() {
                    Intent intent = new Intent(mContext, OrderDetailsActivity2.class);
                    intent.putExtra("order_id", order.getOrderId());
                    intent.putExtra("order_type", "1");
                    startActivity(intent);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, OrderDetailsActivity2.class);
                    intent.putExtra("order_id", order.getOrderId());
                    intent.putExtra("order_type", "1");
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Replaces the shown rows with a new search's results rather than adding to them.
         */
        public void notifyDataSetChanged(List<MyOrder> list) {
            this.list = list;

            notifyDataSetChanged();
        }

        /**
         * Appends a further page to the list held by the adapter and refreshes the rows.
         */
        public void addMoreData(List<MyOrder> list) {
            this.list.addAll(list);

            notifyDataSetChanged();
        }

        /**
         * Caches the row's views once when the row is inflated so later binds of a recycled row
         * skip the view lookups.
         */
        class ViewHolder {
            private View vMultiProductLayout, vSingleProductLayout;
            private MyRecyclerView vRecyclerView;
            private TextView vDealerName;
            private TextView vOrderState;
            private TextView vProductNum;
            private ImageView vProductImage;
            private TextView vProductName;
            private TextView vProductMoney;
            private TextView vProductAmount;
            private TextView vEstimateCommission;
            private TextView vTotalAmount;
            private View vShowOrderCodeLayout;

            public ViewHolder(View view) {
                vMultiProductLayout = view.findViewById(R.id.layout_multi_product);
                vSingleProductLayout = view.findViewById(R.id.layout_single_product);
                vRecyclerView = (MyRecyclerView) view.findViewById(R.id.recycler_view);
                vDealerName = (TextView) view.findViewById(R.id.tv_dealer_name);
                vOrderState = (TextView) view.findViewById(R.id.tv_order_state);
                vProductNum = (TextView) view.findViewById(R.id.tv_product_num);
                vProductImage = (ImageView) view.findViewById(R.id.iv_product_image);
                vProductName = (TextView) view.findViewById(R.id.tv_product_name);
                vProductMoney = (TextView) view.findViewById(R.id.tv_product_money);
                vProductAmount = (TextView) view.findViewById(R.id.tv_product_amount);
                vEstimateCommission = (TextView) view.findViewById(R.id.tv_estimate_commission);
                vTotalAmount = (TextView) view.findViewById(R.id.tv_total_amount);
                vShowOrderCodeLayout = view.findViewById(R.id.layout_show_order_code);
            }
        }
    }

    /**
     * Shows one image per product in a multi-product row; it holds the order's product list as
     * given and is rebuilt on each bind of that row.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {
        private List<Product> productList;

        public ProductAdapter(List<Product> productList) {
            this.productList = productList;
        }

        @Override
        public int getItemCount() {
            return productList.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Product product = productList.get(position);

            // Uses the same Glide settings as the single-product image, so both layouts show the
            // same placeholder and error image.
            Glide.with(mainApplication).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.img_default)
                    .placeholder(R.drawable.img_default)
                    .into(holder.vProductImg);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent but not attached, leaving attachment to the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_image_item, parent, false);
            return new MyViewHolder(view);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView vProductImg;

            public MyViewHolder(View itemView) {
                super(itemView);
                vProductImg = (ImageView) itemView.findViewById(R.id.img_product);
            }
        }
    }
}
