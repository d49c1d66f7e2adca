/*
 * Shows a paginated list of orders from the other order source, fetched by POST from the order
 * query endpoint and drawn by an inner adapter. The first page loads when the view is first built,
 * on swipe-to-refresh, on a tap on the failure layout, on a matching filter event and on an
 * order-change event; each of these replaces the adapter's rows. Scrolling to the end requests the
 * next page and appends it. Both requests share the fragment's tag and the orderStatus field, so a
 * filter change cancels every in-flight request before reloading. The response string goes to a
 * ParseDataHandler, whose callback builds the order list before the result updates the list and
 * the status layout.
 */
package com.dalviren.you.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseFragment;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.CancelOrderEvent;
import com.dalviren.you.event.ConfirmFilterOrderListEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Order;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherOrderListFragment extends BaseFragment {

    /**
     * Page size used three ways: as the requested page length, as the threshold below which a page
     * counts as the last, and as the divisor that turns the loaded row count into the next page
     * number.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Two-decimal pattern shared by every row, so 12.5 is shown as 12.50 and 3 as 3.00.
     */
    private DecimalFormat format = new DecimalFormat("0.00");
    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;

    private OtherOrderListAdapter adapter;
    /**
     * Status filter sent with every request; it is null until a matching filter event sets it.
     */
    private String orderStatus;

    public static OtherOrderListFragment newInstance() {
        return new OtherOrderListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is kept in mContentView across calls, so views, listeners and the
        // first request are set up only on the first call; later calls reuse the same list and
        // adapter.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_other_order, container, false);
            initView();
            setListener();
            getOrderListRequest();//获取下单或外卖单订单
        }

        // A reused view may still be attached to the container it was returned to before, and
        // Android lets a view have only one parent, so it is detached before being returned again.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }

        // onCreateView can run several times while the fragment lives, and EventBus rejects a
        // second registration of the same subscriber, so registration is checked first; it is
        // undone only in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return mContentView;
    }

    @Override
    protected void initView() {
        vStatusSwitchLayout = (StatusSwitchLayout) mContentView.findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipe);
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);

        vListView = (XListView) mContentView.findViewById(R.id.listView);
        // Pull-to-refresh on the list itself is turned off because the surrounding
        // SwipeRefreshLayout does the refreshing, which is why the list listener's onRefresh below
        // is empty.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);

        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_order_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_order_list);
    }

    @Override
    protected void setListener() {
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrderListRequest();
            }
        });

        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreOrderListRequest();
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request layout is shown before the reload so the user sees progress instead
                // of the failure view while it runs.
                vStatusSwitchLayout.showRequestLayout();
                getOrderListRequest();//获取下单或外卖单订单
            }
        });
    }

    /**
     * 获取订单列表
     */
    private void getOrderListRequest() {
        // Always asks for page 1 and, on success, replaces all rows, so it serves as both the
        // first load and every full reload.
        String url = HttpHelper.HTTP_URL + "/inter/order/getOrderQuery";
        Map<String, String> map = new ArrayMap<>();
        map.put("orderSrouce", OrderListActivity.ORDER_SOURCE_OTHER);                //订单来源(1为智推订单   2为下单外卖)
        map.put("orderStatus", orderStatus);        //订单状态  待接单 = 1, 待取货 = 2, 派送中 = 3;
        // Pages are 1-based here, which matches the next-page formula in getMoreOrderListRequest.
        map.put("pageOffset", "1");                 //页码
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);

        // The filter map is sent as form parameters.
        // The tag lets a new filter cancel requests still in flight.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // The spinner is stopped as soon as any response arrives, whether or not its code
                // marks success.
                vSwipeRefreshLayout.setRefreshing(false);

                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The order list is parsed only for a success code; for any other code the
                        // result goes to onResult with no response object, and onResult checks the
                        // same code before reading it.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<Order> list = JsonUtil.parseOrderList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<Order> list = (List<Order>) t.getResponseObject();
                            // The adapter is created on the first successful load; later loads
                            // swap its list through the overloaded notifyDataSetChanged instead of
                            // setting a new adapter.
                            if (adapter == null) {
                                adapter = new OtherOrderListAdapter(list);
                                vListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged(list);
                            }

                            // A short page means there is nothing further: 7 rows turn load-more
                            // off, while exactly 10 rows leave it on, and the following request
                            // may then return an empty page.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }

                            // An empty first page shows the no-data layout with its order-list
                            // image and text rather than an empty list.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            // A failed reload shows the failure layout when there are no rows;
                            // otherwise the old rows are shown again.
                            handlerException(t);
                            if(adapter == null || adapter.getCount() == 0){
                                vStatusSwitchLayout.showFailureLayout();
                            }else{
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
                // On a network failure the same rule as a failed reload applies: with no rows the
                // failure layout, which the user can tap to retry, is shown; otherwise the
                // existing rows stay visible.
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                if(adapter == null || adapter.getCount() == 0){
                    vStatusSwitchLayout.showFailureLayout();
                }else{
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 加载更多
     */
    private void getMoreOrderListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/order/getOrderQuery";
        Map<String, String> map = new ArrayMap<>();
        map.put("orderSrouce", OrderListActivity.ORDER_SOURCE_OTHER);                //订单来源(1为智推订单   2为下单外卖)
        map.put("orderStatus", orderStatus);        //订单状态  待接单 = 1, 待取货 = 2, 派送中 = 3;
        // The next page number comes from the rows already shown; 20 rows give 20 / 10 + 1 = 3.
        // This reads the adapter's count, so it relies on a successful first load having created
        // the adapter.
        map.put("pageOffset", "" + (adapter.getCount() / DEFAULT_PAGE_SIZE + 1));                 //下一页的页码
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<Order> list = JsonUtil.parseOrderList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The load-more footer is reset before the code is checked, so it stops
                        // for success and error codes alike.
                        vListView.stopLoadMore();

                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<Order> list = (List<Order>) t.getResponseObject();
                            // New rows are appended to the list the adapter already holds, so page
                            // order is the order in which responses arrive.
                            if (adapter != null) adapter.addMoreData(list);
                            // Same last-page rule as the first load: fewer than 10 new rows switch
                            // load-more off.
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
                // A failed load-more keeps the rows already shown and changes no status layout;
                // only the footer is reset and an error message shown.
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
     * 过滤
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void refreshOrderList(ConfirmFilterOrderListEvent event) {
        // Only filter events for this fragment's source are handled. cancelAll drops every queued
        // request with this tag, including a pending load-more, so a response built for the old
        // filter cannot overwrite the new one.
        if(TextUtils.equals(OrderListActivity.ORDER_SOURCE_OTHER, event.orderSrouce)){
            // POSTING delivers the event on the poster's thread, and the steps below touch views,
            // so the event must be posted from the main thread.
            this.orderStatus = event.orderStatus;
            queue.cancelAll(TAG);
            vStatusSwitchLayout.showRequestLayout();
            getOrderListRequest();
        }
    }

    /**
    * 订单状态发生变化
    */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onOrderStateChange(CancelOrderEvent event) {
        // Events flagged isDealer are ignored; any other order change shows the swipe spinner and
        // reloads page 1 with the current filter.
        if(event.isDealer){
            return ;
        }else{
            vSwipeRefreshLayout.setRefreshing(true);
            getOrderListRequest();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here, not when the view is destroyed, means events can still arrive while
        // the view is detached; the kept mContentView lets the handlers keep working.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * Holds the list it is given by reference, so addMoreData changes that same list; getView
     * reads it by position, and getCount treats a null list as empty.
     */
    private class OtherOrderListAdapter extends BaseAdapter {
        private List<Order> list;

        public OtherOrderListAdapter(List<Order> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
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
            // Rows are recycled: a new row is inflated and its ViewHolder is stored as the tag
            // only when no old view is passed in; otherwise the stored holder is reused.
            final Order order = list.get(position);
            ViewHolder holder = null;
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_order_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vClientName.setText(order.getStoreName());
            holder.vOrderState.setText(order.getOrderStatusName());
            holder.vClientAddress.setText(order.getDeliverAddress());
            holder.vOrderNumber.setText(order.getOrderId());
            holder.vOrderTime.setText(order.getOrderTime());
            // Money strings are turned into doubles with stringToDouble and then shown with two
            // decimals through the shared format inside the money label.
            holder.vAmountPayable.setText(getString(R.string.lable_money2, format.format(NumFormatUtils.stringToDouble(order.getRealPayMoney()))));
            holder.vAmountCommission.setText(getString(R.string.lable_money2, format.format(NumFormatUtils.stringToDouble(order.getCommissionMoney()))));

            // Status codes 1 to 3 get a yellow badge, 4 to 6 red and 7 to 8 green. Any other code
            // sets no background, so a recycled row keeps the badge of the row it last showed. The
            // string switch also requires a non-null status code.
            switch (order.getOrderStatus()) {
                case "1":  //待接单
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_yellow));
                    break;
                case "2":  //待接货
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_yellow));
                    break;
                case "3":  //派送中
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_yellow));
                    break;
                case "4":   //订单异常
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_red));
                    break;
                case "5":  //已拒单
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_red));
                    break;
                case "6":  //超时拒单
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_red));
                    break;
                case "7":  //已完成
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_green));
                    break;
                case "8":  //无返点
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_green));
                    break;
            }

            // A new click listener is set on every bind so it opens the order this row now shows,
            // not the one the recycled view showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with the order's id and a fixed type value of "1".
                    Intent intent = new Intent(mContext, OrderDetailsActivity2.class);
                    intent.putExtra("order_id", order.getId());
                    intent.putExtra("order_type", "1");
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Replaces the whole list rather than merging, which is what a page-1 reload needs.
         */
        public void notifyDataSetChanged(List<Order> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public void addMoreData(List<Order> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the row's text views so findViewById runs once per inflated row instead of on
         * every bind.
         */
        class ViewHolder{
            private TextView vClientName;
            private TextView vOrderState;
            private TextView vClientAddress;
            private TextView vOrderNumber;
            private TextView vOrderTime;
            private TextView vAmountPayable;
            private TextView vAmountCommission;

            public ViewHolder(View view) {
                vClientName = (TextView) view.findViewById(R.id.tv_client_name);
                vOrderState = (TextView) view.findViewById(R.id.tv_order_state);
                vClientAddress = (TextView) view.findViewById(R.id.tv_client_address);
                vOrderNumber = (TextView) view.findViewById(R.id.tv_order_number);
                vOrderTime = (TextView) view.findViewById(R.id.tv_order_time);
                vAmountPayable = (TextView) view.findViewById(R.id.tv_amount_payable);
                vAmountCommission = (TextView) view.findViewById(R.id.tv_amount_commission);
            }
        }
    }
}
