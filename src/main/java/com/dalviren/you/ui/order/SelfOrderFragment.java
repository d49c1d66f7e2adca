/*
 * Shows the self-source order list as a paged list with swipe refresh, load-more paging and
 * filtering. Both request methods post the same query to the order endpoint. The first always asks
 * for page one and replaces the adapter's rows; the second derives the next page from the row
 * count and appends. Each response is parsed through ParseDataHandler, and the StatusSwitchLayout
 * then switches between the request, content, empty and failure views. The filter values
 * orderStatus and payType are state shared by both request methods, set only by the filter event
 * and sent with every later request.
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

public class SelfOrderFragment extends BaseFragment {
    /**
     * Rows per page, and also the test for whether another page may exist: a page shorter than
     * this is treated as the last.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    public static final String APPLY_SPZ = "1";
    public static final String APPLY_SPWC = "2";
    public static final String APPLY_BH = "3";
    public static final String VERIFY_WHX = "1";
    public static final String VERIFY_BFHX = "2";
    public static final String VERIFY_YHX = "3";

    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;

    private SelfOrderListAdapter adapter;
    /**
     * These two filter values are sent with every request and stay null until a
     * ConfirmFilterOrderListEvent for the self source sets them.
     */
    private String orderStatus;
    private String payType;
    /**
     * Formats amounts with exactly two decimals, so a parsed 12.5 shows as "12.50" and 3 as
     * "3.00"; every row in getView uses it.
     */
    private DecimalFormat format = new DecimalFormat("0.00");

    public static SelfOrderFragment newInstance() {
        return new SelfOrderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The content view is kept when the view is re-created, so inflation, listener setup and
        // the first page load happen only once per fragment instance.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_self_order, container, false);
            initView();
            setListener();
            getOrderListRequest();
        }
        // A reused cached view may still be attached to the previous container, and a View can
        // have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) parent.removeView(mContentView);

        // Registration happens here but removal only in onDestroy, so the guard avoids a second
        // registration when the view is re-created; EventBus rejects registering the same
        // subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mContentView;
    }

    @Override
    protected void initView() {
        vStatusSwitchLayout = (StatusSwitchLayout) mContentView.findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipe);
        // The status layout swaps the swipe container in and out with its request, empty and
        // failure states.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);

        vListView = (XListView) mContentView.findViewById(R.id.listView);
        // The surrounding SwipeRefreshLayout handles pull-to-refresh, so the list's own header
        // refresh is off and only its load-more footer is used.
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

        // Only load-more matters here; onRefresh stays empty because the list's pull refresh is
        // disabled in initView.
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
            public void onClick(View view) {
                // Retry from the failure screen shows the loading state first and then reloads
                // page one.
                vStatusSwitchLayout.showRequestLayout();
                getOrderListRequest();
            }
        });
    }

    /**
     * 查看订单列表
     */
    private void getOrderListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/order/getOrderQuery";
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("orderSrouce", OrderListActivity.ORDER_SOURCE_SELF);
        map.put("orderStatus", orderStatus);
        map.put("payType", payType);
        // Always page one: this request replaces whatever the adapter holds, which is why swipe
        // refresh, retry and filter changes all go through it.
        map.put("pageOffset", "1");
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // The swipe spinner is cleared before parsing, so it stops even when the
                        // response carries an error code.
                        vSwipeRefreshLayout.setRefreshing(false);
                        ParseDataHandler<BaseResponseData> parseDataHandler =
                                new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                // The order list is attached only for the success code, so
                                // onResult must check the same code before casting
                                // getResponseObject.
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<Order> list = JsonUtil.parseOrderList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData result) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<Order> list = (List<Order>) result.getResponseObject();

                                    // The first successful response creates and attaches the
                                    // adapter; later ones hand it the new list, replacing the rows
                                    // rather than appending.
                                    if (adapter == null) {
                                        adapter = new SelfOrderListAdapter(list);
                                        vListView.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged(list);
                                    }

                                    // A short page ends paging: 7 rows disables load-more, while
                                    // exactly 10 keeps it on, and a following empty page then
                                    // turns it off.
                                    if (list.size() < DEFAULT_PAGE_SIZE)
                                        vListView.setPullLoadEnable(false, 0);
                                    else
                                        vListView.setPullLoadEnable(true, 0);

                                    // A successful but empty page shows the no-data view instead
                                    // of an empty list.
                                    if (list.size() > 0)
                                        vStatusSwitchLayout.showContentLayout();
                                    else
                                        vStatusSwitchLayout.showNoDataLayout();
                                } else {
                                    handlerException(result);
                                    // The failure layout is shown only when there are no rows to show.
                                    // Otherwise the old rows stay on screen and only the
                                    // error from handlerException is reported.
                                    if (adapter == null || adapter.getCount() == 0) {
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
                // On a transport error the spinner is cleared and the same row-count check chooses
                // between the failure and content views.
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                if (adapter == null || adapter.getCount() == 0)
                    vStatusSwitchLayout.showFailureLayout();
                else
                    vStatusSwitchLayout.showContentLayout();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        // The tag lets refreshOrderList cancel this request, and any pending load-more request,
        // with queue.cancelAll before a filtered reload.
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 查看更多订单列表
     */
    private void getMoreOrderListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/order/getOrderQuery";
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("orderSrouce", OrderListActivity.ORDER_SOURCE_SELF);
        map.put("orderStatus", orderStatus);
        map.put("payType", payType);
        // Next page number from the rows already loaded, by integer division: 20 rows gives 20 /
        // 10 + 1 = 3, and 25 rows also gives 3. This reads the adapter, so it relies on a first
        // page having created it.
        map.put("pageOffset", "" + (adapter.getCount() / DEFAULT_PAGE_SIZE + 1));
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler =
                                new ParseDataHandler<BaseResponseData>(mHandler, response);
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
                            public void onResult(BaseResponseData result) {
                                // The load-more footer is reset before the code check, so it stops
                                // on both success and a server error.
                                vListView.stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<Order> list = (List<Order>) result.getResponseObject();
                                    // Appends to the list the adapter already holds rather than
                                    // replacing it.
                                    if (adapter != null)
                                        adapter.addMoreData(list);
                                    if (list.size() < DEFAULT_PAGE_SIZE)
                                        vListView.setPullLoadEnable(false, 0);
                                    else
                                        vListView.setPullLoadEnable(true, 0);
                                } else {
                                    // A failed extra page leaves the loaded rows and the current
                                    // layout as they are; only the error is reported.
                                    handlerException(result);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure while paging only stops the footer and reports the error;
                // rows and layout stay.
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
     * Adapter over the order list. It keeps the reference it receives, so addMoreData grows that
     * same list in place.
     */
    private class SelfOrderListAdapter extends BaseAdapter {
        private List<Order> list;

        private SelfOrderListAdapter(List<Order> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Order order = list.get(position);
            ViewHolder holder;
            // Rows are recycled, so every visibility, text and listener below is set on each bind;
            // otherwise a reused row would keep the previous order's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_self_order_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vClientName.setText(order.getStoreName());
            holder.vOrderState.setText(order.getOrderStatusName());
            holder.vOrderTime.setText(order.getOrderTime());
            holder.vAmountPayable.setText(getString(R.string.lable_money2,
                    format.format(NumFormatUtils.stringToDouble(order.getRealPayMoney()))));

            // Status codes "1" to "3" get a yellow badge, "4" to "6" red, and "7" and "8" green;
            // any other code leaves the badge background as it was.
            switch (order.getOrderStatus()) {
                case "1":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_yellow));
                    break;
                case "2":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_yellow));
                    break;
                case "3":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_yellow));
                    break;
                case "4":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_red));
                    break;
                case "5":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_red));
                    break;
                case "6":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_red));
                    break;
                case "7":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_green));
                    break;
                case "8":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_green));
                    break;
            }

            // Default row tap opens OrderDetailsActivity2. The branches below replace this
            // listener with one for OrderDetailsActivity when a discount button or record is
            // shown.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, OrderDetailsActivity2.class);
                    intent.putExtra("order_id", order.getId());
                    intent.putExtra("order_type", "1");
                    startActivity(intent);
                }
            });

            // Orders with an empty applyId have no discount application. Only status "8" with
            // verify status "1" gets the apply button; every other such order hides the discount
            // area and keeps the default row tap.
            if (TextUtils.isEmpty(order.getApplyId())) {
                holder.vWorkReading.setVisibility(View.INVISIBLE);

                // 根据订单状态，控制右侧布局
                if (TextUtils.equals("8", order.getOrderStatus()) &&
                        TextUtils.equals("1", order.getVerifyStatus())) {

                    holder.vDiscountLayout.setVisibility(View.VISIBLE);
                    holder.vDiscount.setText(getString(R.string.apply_discount));
                    holder.vDiscount.setTextColor(getResources().getColor(R.color.main_color));
                    holder.vDiscount.setBackgroundResource(R.drawable.selector_shape_green);
                    holder.vDiscount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The button adds a "status" extra of "1", which the row tap below
                            // omits; that extra is the only difference between the two intents.
                            Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                            intent.putExtra("order_id", order.getId());
                            intent.putExtra("order_type", "1");
                            intent.putExtra("apply_id", order.getApplyId());
                            intent.putExtra("status", "1");
                            startActivity(intent);
                        }
                    });

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                            intent.putExtra("order_id", order.getId());
                            intent.putExtra("order_type", "1");
                            intent.putExtra("apply_id", order.getApplyId());
                            startActivity(intent);
                        }
                    });

                } else {
                    holder.vDiscountLayout.setVisibility(View.GONE);
                }

            } else {
                // Orders with an applyId show a grey record button, and the work-reading label
                // appears only while the application status is "1".
                holder.vDiscountLayout.setVisibility(View.VISIBLE);
                holder.vDiscount.setText(getString(R.string.discount_record));
                holder.vDiscount.setTextColor(getResources().getColor(R.color.font_color_666));
                holder.vDiscount.setBackgroundResource(R.drawable.selector_shape_gray);

                if (TextUtils.equals("1", order.getApplyStatus()))
                    holder.vWorkReading.setVisibility(View.VISIBLE);
                else
                    holder.vWorkReading.setVisibility(View.INVISIBLE);

                // As in the apply branch, the button passes status "1" and the row tap does not.
                holder.vDiscount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                        intent.putExtra("order_id", order.getId());
                        intent.putExtra("order_type", "1");
                        intent.putExtra("apply_id", order.getApplyId());
                        intent.putExtra("status", "1");
                        startActivity(intent);
                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                        intent.putExtra("order_id", order.getId());
                        intent.putExtra("order_type", "1");
                        intent.putExtra("apply_id", order.getApplyId());
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        /**
         * Overload of BaseAdapter.notifyDataSetChanged that swaps in a new list reference before
         * refreshing; page-one reloads use it.
         */
        public void notifyDataSetChanged(List<Order> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Appends in place to the list held since the last replacement; getMoreOrderListRequest
         * uses it.
         */
        public void addMoreData(List<Order> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the row's child views, so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            private TextView vClientName;
            private TextView vOrderState;
            private TextView vOrderTime;
            private TextView vAmountPayable;
            private View vDiscountLayout;
            private TextView vDiscount;
            private TextView vWorkReading;

            public ViewHolder(View view) {
                vClientName = (TextView) view.findViewById(R.id.tv_client_name);
                vOrderState = (TextView) view.findViewById(R.id.tv_order_state);
                vOrderTime = (TextView) view.findViewById(R.id.tv_order_time);
                vAmountPayable = (TextView) view.findViewById(R.id.tv_amount_payable);
                vDiscountLayout = view.findViewById(R.id.layout_discount);
                vDiscount = (TextView) view.findViewById(R.id.tv_discount);
                vWorkReading = (TextView) view.findViewById(R.id.tv_work_reading);
            }
        }

    }

    /**
     * 根据筛选结果，刷新订单列表
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void refreshOrderList(ConfirmFilterOrderListEvent event) {
        // Only filter events for the self source apply. The filters are stored before the reload
        // so getOrderListRequest sends them.
        if (TextUtils.equals(OrderListActivity.ORDER_SOURCE_SELF, event.orderSrouce)) {
            orderStatus = event.orderStatus;
            payType = event.payType;

            // Pending requests are cancelled so a late response under the old filters cannot
            // overwrite the filtered list. POSTING mode runs this on the poster's thread, and the
            // views are touched directly, so the event must be posted from the main thread.
            queue.cancelAll(TAG);
            vStatusSwitchLayout.showRequestLayout();
            getOrderListRequest();
        }
    }

    /**
     * 根据订单变化刷新订单列表
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onOrderStateChange(CancelOrderEvent event) {
        // Only events marked isDealer reload. The spinner is switched on here because no swipe
        // started this reload, and the page-one response switches it off.
        if (event.isDealer) {
            vSwipeRefreshLayout.setRefreshing(true);
            getOrderListRequest();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here rather than when the view is destroyed matches the once-per-instance
        // registration, so events still reload the list while the view is detached.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
