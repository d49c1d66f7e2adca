/*
 * Shows a paged list of the feast orders linked to one borrow-goods bill, whose id comes from the
 * "billId" intent extra. Page one loads on create, on swipe refresh, and when the failure layout
 * is tapped; later pages load through the list view's load-more callback. Each response goes
 * through ParseDataHandler: executeParseData turns the JSON into a BaseResponseData carrying an
 * order list, and onResult fills or extends the one shared adapter. The status layout switches
 * between content, no-data, failure and request views. Subclasses can override the list URL and
 * the screen opened when a row is tapped.
 */
package com.dalviren.you.ui.family_feast.borrow_goods_order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.FeastOrder;
import com.dalviren.you.ui.family_feast.family_feast_order.FamilyFeastOrderDetailsActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;
import java.util.Map;

/**
 * 借货关联的酒席
 */
public class BorrowGoodsOrderRelationActivity extends BaseActivity {
    /**
     * Page size used three ways: as the pageNumber request value, as the threshold that turns
     * load-more off when a page comes back shorter, and as the divisor that works out the next
     * page offset.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;

    private String billId;
    /**
     * Stays null until the first successful page-one load. The failure paths check it to decide
     * whether anything is already on screen.
     */
    private BorrowGoodsOrderAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_feast_borrow_goods_order_relation);

        initToolBar(R.string.relation_order, 0, R.color.white);

        // initView must run first, because setListener attaches to the views it finds and the
        // request reads the billId it stores.
        initView();
        setListener();
        getBorrowGoodsListRequest();
    }

    @Override
    protected void initView() {
        billId = getIntent().getStringExtra("billId");

        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout); //added to StatusSwitchLayout
        vListView = (XListView) findViewById(R.id.listView);

        // Refresh is handled by the SwipeRefreshLayout, so the XListView's own pull-refresh is off
        // and its onRefresh callback does nothing.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
    }

    @Override
    protected void setListener() {
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getBorrowGoodsListRequest();
            }
        });

        vListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreBorrowGoodsListRequest();
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches to the request layout before reloading, so the failure view does not
                // stay up while the retry is running.
                vStatusSwitchLayout.showRequestLayout();
                getBorrowGoodsListRequest();
            }
        });
    }

    /**
     * 关联订单列表的地址；车销借货单的关联订单页换成车销的地址
     */
    protected String getRelationOrderListUrl() {
        return HttpHelper.HTTP_URL + "/inter/dealerOrde/getFeastRelationOrderList";
    }

    /**
     * 点击一行打开该订单的详情
     */
    protected void openOrderDetails(FeastOrder order) {
        Intent intent = new Intent(mContext, FamilyFeastOrderDetailsActivity.class);
        intent.putExtra("order_id", order.getOrderId());
        startActivity(intent);
    }

    /**
     * Loads page one and replaces whatever the adapter holds. It backs the first load, swipe
     * refresh and retry.
     */
    private void getBorrowGoodsListRequest() {
        String url = getRelationOrderListUrl();
        Map<String, String> map = new ArrayMap<>();
        map.put("billId", billId);
        // pageOffset is a 1-based page index, so "1" asks for the first page.
        map.put("pageOffset", "1");
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(
                        mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String jsonContent) {
                        BaseResponseData data = JsonUtil.toObject(jsonContent, BaseResponseData.class);
                        // The order list is parsed only on a success code. Otherwise the response
                        // object is left unset and onResult takes the error branch.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(data.getCode())) {
                            List<FeastOrder> list = JsonUtil.parseFeastOrderList(jsonContent);
                            data.setResponseObject(list);
                        }
                        return data;
                    }

                    @Override
                    public void onResult(BaseResponseData data) {
                        // Stops the swipe spinner before branching, so it stops on both success
                        // and server error.
                        vSwipeRefreshLayout.setRefreshing(false);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(data.getCode())) {
                            @SuppressWarnings("unchecked")
                            List<FeastOrder> list = (List<FeastOrder>) data.getResponseObject();
                            // The first success creates the adapter and attaches it. Later
                            // refreshes swap the adapter's list, which keeps the ListView bound to
                            // the same adapter.
                            if (mAdapter == null) {
                                mAdapter = new BorrowGoodsOrderAdapter(list);
                                vListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged(list);
                            }
                            // A short page means there is nothing more to load. Example: 7 rows
                            // turn load-more off and 10 rows leave it on. If the total is exactly
                            // 10, the next request returns 0 rows and that turns it off.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }

                            // A successful but empty result shows the no-data layout rather than
                            // the failure layout.
                            if (list.size() > 0)
                                vStatusSwitchLayout.showContentLayout();
                            else
                                vStatusSwitchLayout.showNoDataLayout();
                        } else {
                            handlerException(data);
                            // The failure layout is shown only when nothing has loaded yet. After
                            // an earlier success, a failed refresh keeps the old rows and only
                            // reports the error.
                            if (mAdapter == null)
                                vStatusSwitchLayout.showFailureLayout();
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
                // Unlike the server-error path, a network error also shows the failure layout when
                // an adapter exists but holds no rows.
                if (mAdapter == null || mAdapter.getCount() == 0)
                    vStatusSwitchLayout.showFailureLayout();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Appends the next page. It relies on mAdapter having been set by a successful page-one load,
     * since getCount is called on it directly.
     */
    private void getMoreBorrowGoodsListRequest() {
        String url = getRelationOrderListUrl();
        Map<String, String> map = new ArrayMap<>();
        map.put("billId", billId);
        // The next 1-based page comes from the rows already shown, using integer division.
        // Example: 20 rows give 20 / 10 + 1 = 3.
        map.put("pageOffset", mAdapter.getCount() / DEFAULT_PAGE_SIZE + 1 + "");
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(
                        mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String jsonContent) {
                        BaseResponseData data = JsonUtil.toObject(jsonContent, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(data.getCode())) {
                            List<FeastOrder> list = JsonUtil.parseFeastOrderList(jsonContent);
                            data.setResponseObject(list);
                        }
                        return data;
                    }

                    @Override
                    public void onResult(BaseResponseData data) {
                        // Ends the load-more indicator whether the page succeeded or failed.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(data.getCode())) {
                            @SuppressWarnings("unchecked")
                            List<FeastOrder> list = (List<FeastOrder>) data.getResponseObject();
                            // New rows are appended to the adapter's current list instead of
                            // replacing it.
                            if (mAdapter != null) {
                                mAdapter.addMoreData(list);
                            }
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            // On a server error the rows already shown stay, and load-more keeps
                            // its previous state.
                            handlerException(data);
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
     * Binds order rows to item_borrow_goods_order views. It holds the list it is given by
     * reference: notifyDataSetChanged(List) swaps that reference, and addMoreData appends into it
     * in place.
     */
    private class BorrowGoodsOrderAdapter extends BaseAdapter {

        private List<FeastOrder> list;

        private BorrowGoodsOrderAdapter(List<FeastOrder> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list view can ask for a count before any
            // data has arrived.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from the list in getView, so getItem and getItemId are not
            // used for binding.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FeastOrder order = list.get(position);
            final ViewHolder holder;
            // Inflates and tags a holder only for new rows. Recycled rows reuse the holder stored
            // in their tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_borrow_goods_order, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vName.setText(order.getCustomerName());
            // The date is the localized label string followed directly by the feast time, with no
            // separator added.
            holder.vDate.setText(getString(R.string.family_feast_date) + order.getFeastTime());
            holder.vAddress.setText(order.getCustomerAddress());
            holder.vOrderState.setText(order.getVerifyStatusName());

            // The background colour depends on the status code: "1" is yellow and "0", "2" and "3"
            // are green. Any other value gets the grey default, so a reused row never keeps the
            // previous row's colour.
            switch (order.getVerifyStatus()) {
                case "1":
                    holder.vOrderState.setBackgroundResource(R.drawable.round_rect_yellow);
                    break;
                case "0":
                case "2":
                case "3":
                    holder.vOrderState.setBackgroundResource(R.drawable.round_rect_green);
                    break;
                default:
                    holder.vOrderState.setBackgroundResource(R.drawable.round_rect_grey);
                    break;
            }
            // The click listener is set again on every bind, and it captures the final order. A
            // recycled row therefore opens the order it currently shows, not the one it showed
            // before.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openOrderDetails(order);
                }
            });
            return convertView;
        }

        /**
         * Same name as the base method, but it takes a new list. It replaces the stored reference
         * and then calls the base notifyDataSetChanged to redraw.
         */
        public void notifyDataSetChanged(List<FeastOrder> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Adds to the current list with addAll, so that list must be non-null and modifiable. The
         * list passed earlier through the constructor or notifyDataSetChanged is changed in place.
         */
        public void addMoreData(List<FeastOrder> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        class ViewHolder {
            private TextView vName;
            private TextView vDate;
            private TextView vAddress;
            private TextView vOrderState;

            /**
             * Looks up the four text views once per inflated row. getView then only sets their
             * text and background.
             */
            public ViewHolder(View view) {
                vName = (TextView) view.findViewById(R.id.tv_name);
                vDate = (TextView) view.findViewById(R.id.tv_date);
                vAddress = (TextView) view.findViewById(R.id.tv_address);
                vOrderState = (TextView) view.findViewById(R.id.tv_order_state);
            }
        }
    }
}
