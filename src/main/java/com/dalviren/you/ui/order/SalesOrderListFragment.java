/*
 * Shows one page-at-a-time list of a salesman's orders, filtered by the status string passed in
 * through the fragment arguments. onCreateView builds the view once and fires the first-page
 * request. Swipe refresh and a tap on the failure screen reload page 1. The list's auto load-more
 * fetches the next page, worked out from how many rows are already shown. Both requests send their
 * response to a ParseDataHandler (given mHandler): executeParseData turns the JSON into a
 * BaseResponseData carrying a MyOrder list on success, and onResult updates the adapter, the
 * load-more switch and the status screen. SalesOrderAdapter draws each order either as a single
 * product row or as an image strip through ProductAdapter.
 */
package com.dalviren.you.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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

public class SalesOrderListFragment extends BaseFragment {
    /**
     * Used both as the requested page length and as the test for whether another page may exist.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;
    private SalesOrderAdapter adapter;
    private ShowOrderCodePopWindow popWindow;
    /**
     * Read from the arguments in initView and sent as orderStatus with every request.
     */
    private String status;

    /**
     * Always prints two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private DecimalFormat format = new DecimalFormat("0.00");

    /**
     * The status goes into the arguments bundle rather than a field, so initView can read it back
     * through getArguments().
     */
    public static SalesOrderListFragment newInstance(String status) {
        SalesOrderListFragment fragment = new SalesOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The inflated view is kept in mContentView, so initView, setListener and the first
        // request run only once per fragment instance, even when onCreateView is called again.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_sales_order_list, container, false);
            initView();
            setListener();
            getMyOrderListRequest();
        }
        // A reused view may still be attached to its previous container; Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }


    @Override
    protected void initView() {
        status = getArguments().getString("status");
        vStatusSwitchLayout = (StatusSwitchLayout) mContentView.findViewById(R.id.status_layout);
        vListView = (XListView) mContentView.findViewById(R.id.listView);
        // Pull-to-refresh on the list is off because the surrounding SwipeRefreshLayout handles
        // refresh; the list only drives load-more.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vSwipeRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipe);
        // The status layout switches between this swipe container and its own loading, failure and
        // no-data views.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);

        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_order_list);

    }

    @Override
    protected void setListener() {
        // onRefresh is left empty because pull refresh was disabled in initView.
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                getMoreMyOrderListRequest();
            }
        });
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMyOrderListRequest();
            }
        });
        // Retrying from the failure screen shows the loading view first, then reloads page 1.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getMyOrderListRequest();
            }
        });

    }

    /**
     * 获取业务员订单列表
     */
    private void getMyOrderListRequest() {
        // Always asks for page 1 (pages start at 1), so a swipe refresh resets the list to the
        // first page.
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getOrderProductList";
        Map<String, String> map = new ArrayMap<>();
        map.put("orderStatus", status);
        map.put("pageOffset", "1");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The order list is parsed only when the code is the success code;
                        // otherwise the response object is left unset and onResult goes to its
                        // error branch.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<MyOrder> list = JsonUtil.parseMyOrderList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        // The spinner is stopped whatever the outcome, before the result is
                        // checked.
                        vSwipeRefreshLayout.setRefreshing(false);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<MyOrder> list = (List<MyOrder>) responseData.getResponseObject();
                            // The first successful load creates and attaches the adapter; later
                            // loads replace its whole list rather than adding to it.
                            if (adapter == null) {
                                adapter = new SalesOrderAdapter(list);
                                vListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged(list);
                            }
                            // 判断查询到的数据是否够一页 来决定是否显示加载更多
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // An empty first page shows the no-data image instead of an empty
                            // list.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            // The failure screen is shown only if nothing has loaded yet; after
                            // that, a failed refresh keeps the old rows on screen.
                            handlerException(responseData);
                            if (adapter == null) {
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
                // A network error covers the list with the failure screen only if it is still
                // empty; otherwise it just shows the error message.
                if (adapter == null || adapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Headers carry the application's cookie, and the TAG lets requests from this screen be
        // found in the shared queue by tag.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取更多业务员订单列表
     */
    private void getMoreMyOrderListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getOrderProductList";
        Map<String, String> map = new ArrayMap<>();
        map.put("orderStatus", status);
        // The next page number comes from the row count, e.g. 20 rows gives 20 / 10 + 1 = 3. This
        // relies on the adapter created by the first-page request, and on load-more staying
        // enabled only after full pages, so the count is a multiple of 10.
        map.put("pageOffset", String.valueOf(adapter.getCount() / DEFAULT_PAGE_SIZE + 1));
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<MyOrder> list = JsonUtil.parseMyOrderList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        // The load-more footer is reset before the result is checked, so it stops
                        // on success and on server error alike.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<MyOrder> list = (List<MyOrder>) responseData.getResponseObject();
                            // New orders are added after the existing rows.
                            if (adapter != null) {
                                adapter.addMoreData(list);
                            }
                            // 判断查询到的数据是否够一页 来决定是否显示加载更多
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            // On a server error the rows already shown stay untouched; only the
                            // error is reported.
                            handlerException(responseData);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load-more never switches to the failure screen; the rows already shown
                // remain.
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
     * Binds each MyOrder row straight from its list. getItem returns null and getItemId returns 0,
     * so nothing here depends on them.
     */
    private class SalesOrderAdapter extends BaseAdapter {
        private List<MyOrder> list;

        private SalesOrderAdapter(List<MyOrder> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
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
            // Recycled rows reuse the ViewHolder stored in the view's tag, so each bind must reset
            // every field and visibility it uses.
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
            // Exactly one product shows its name, price, quantity and image. Any other size,
            // including zero, shows the product count and an image strip instead.
            if (productList.size() == 1) {
                // Rows are recycled, so each layout is switched to the state this order needs,
                // whatever the previous order left.
                if (holder.vMultiProductLayout.getVisibility() == View.VISIBLE) {
                    holder.vMultiProductLayout.setVisibility(View.GONE);
                }
                if (holder.vSingleProductLayout.getVisibility() == View.GONE) {
                    holder.vSingleProductLayout.setVisibility(View.VISIBLE);
                }
                Product product = productList.get(0);
                holder.vProductName.setText(product.getSkuName());
                // The price string is parsed to a double and shown with two decimals after "￥",
                // e.g. "8.5" becomes "￥8.50".
                holder.vProductMoney.setText("￥" + format.format(NumFormatUtils.stringToDouble(product.getBuyMoney())));
                holder.vProductAmount.setText("x" + product.getBuyNum());
                // The image URL is IMAGE_URL_PRE followed by the SKU image path. img_default shows
                // while it loads and if it fails.
                Glide.with(mainApplication).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                        .centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.img_default)
                        .placeholder(R.drawable.img_default).into(holder.vProductImage);

            } else {
                if (holder.vMultiProductLayout.getVisibility() == View.GONE) {
                    holder.vMultiProductLayout.setVisibility(View.VISIBLE);
                }
                if (holder.vSingleProductLayout.getVisibility() == View.VISIBLE) {
                    holder.vSingleProductLayout.setVisibility(View.GONE);
                }
                holder.vProductNum.setText(getString(R.string.product_num, order.getTotalProductNum()));
                // Each bind sets a new ProductAdapter over this order's products.
                holder.vRecyclerView.setAdapter(new ProductAdapter(productList));
            }
            // Commission and paid amount use the same two-decimal format inside the lable_money2
            // string.
            holder.vEstimateCommission.setText(getString(R.string.lable_money2, format.format(NumFormatUtils.stringToDouble(order.getOrderCommissionMoney()))));
            holder.vTotalAmount.setText(getString(R.string.lable_money2, format.format(NumFormatUtils.stringToDouble(order.getRealPayMoney()))));
            // Listeners are set again on every bind so they capture this row's order, not the one
            // the recycled view held before.
            holder.vShowOrderCodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One popup is shared by all rows and created on first use. A tap while it is
                    // showing only closes it, even from another row.
                    if (popWindow == null) {
                        popWindow = new ShowOrderCodePopWindow(mContext);
                    }
                    if (popWindow.isShowing()) {
                        popWindow.dismiss();
                    } else {
                        popWindow.setData(order.getOrderCode());
                        popWindow.showAsDropDown(v);
                    }
                }
            });
            // Tapping the product image strip opens the same details screen, with the same extras,
            // as tapping the row.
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
         * Replaces the list object itself; used when page 1 is reloaded.
         */
        public void notifyDataSetChanged(List<MyOrder> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Appends to the current list object in place, so that list must be non-null and allow
         * additions.
         */
        public void addMoreData(List<MyOrder> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Holds one row's views, looked up once when the row is inflated.
         */
        class ViewHolder {
            private View vMultiProductLayout;
            private View vSingleProductLayout;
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
     * Shows only product images, one per product, in the strip used for orders with more than one
     * product.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {

        private List<Product> productList;

        public ProductAdapter(List<Product> productList) {
            this.productList = productList;
        }

        @Override
        public int getItemCount() {
            // Assumes a non-null list; getView passes the order's product list straight through.
            return productList.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Product product = productList.get(position);
            Glide.with(mainApplication).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.img_default)
                    .placeholder(R.drawable.img_default).into(holder.vProductImg);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the inflater the fragment saved in onCreateView, so the fragment's view must
            // have been created first.
            View view = mInflater.inflate(R.layout.product_image_item, parent, false);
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
