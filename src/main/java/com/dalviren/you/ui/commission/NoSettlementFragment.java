/*
 * Shows the commissions still being settled as a list of orders under sticky month headers, with
 * the total settling amount in the list's header view. The first page is requested when the view
 * is first created, on swipe-to-refresh and when the failure layout is tapped. Later pages are
 * requested from the list's load-more callback. Both loaders post to the same endpoint and hand
 * the raw body to ParseDataHandler with one callback that parses it and one that applies it to the
 * views. They share the adapter, pageOffset and the load-more switch, and StatusSwitchLayout
 * changes between request, content, no-data and failure states depending on the outcome.
 */
package com.dalviren.you.ui.commission;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.dalviren.you.base.BaseFragment;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.CommissionOrder;
import com.dalviren.you.model.SettlingCommission;
import com.dalviren.you.ui.order.OrderDetailsActivity2;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;
import com.dalviren.you.widget.stickylist.StickyListHeadersAdapter;
import com.dalviren.you.widget.stickylist.StickyListHeadersListView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class NoSettlementFragment extends BaseFragment {

    /**
     * Page size, sent as pageNumber with every request and also compared with the response's group
     * count to decide whether load-more stays enabled.
     */
    private static final int PAGE_NUMBER = 3;

    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StickyListHeadersListView vListView;
    private TextView vSettlingMoney;

    /**
     * Last page successfully loaded. It is reset to 1 after a first-page load and raised by one
     * after each successful load-more; the next load-more asks for pageOffset + 1.
     */
    private int pageOffset = 0;
    /**
     * Groups thousands and keeps two decimals, e.g. 1234567.5 becomes 1,234,567.50; used for both
     * the header total and each row amount.
     */
    private DecimalFormat format = new DecimalFormat("###,###,###,###,##0.00");

    /**
     * Stays null until the first successful first-page load; its null-ness decides whether a
     * failure may replace the whole screen.
     */
    private NoSettlementAdapter mAdapter;

    /**
     * The argument bundle is attached but left empty.
     */
    public static Fragment newInstance() {
        NoSettlementFragment fragment = new NoSettlementFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept across view re-creation, so inflation, listener wiring and the
        // first request happen once per fragment instance.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_no_settlement, container, false);
            initView();
            setListener();
            getSettlingCommissionList();
        }
        // A View can have only one parent, so the cached view is detached from its old container
        // before it is returned and added again.
        ViewGroup mViewGroup = (ViewGroup) mContentView.getParent();
        if (mViewGroup != null) mViewGroup.removeView(mContentView);

        return mContentView;
    }

    @Override
    protected void initView() {
        vStatusSwitchLayout = (StatusSwitchLayout) mContentView.findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipe);
        vListView = (StickyListHeadersListView) mContentView.findViewById(R.id.listView);

        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);

        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_no_settlement);

        /**
         * 结算中的佣金
         */
        vSettlingMoney = (TextView) vListView.getHeaderView().findViewById(R.id.tv_settling_money);
    }

    @Override
    protected void setListener() {
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSettlingCommissionList();
            }
        });

        // XListView's own refresh callback is left empty because pull-to-refresh is handled by the
        // SwipeRefreshLayout; only its load-more callback is used.
        vListView.getXListView().setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreSettlingCommissionList();
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-requests page one and shows the request layout while waiting.
                getSettlingCommissionList();
                vStatusSwitchLayout.showRequestLayout();
            }
        });
    }

    /**
     * Always asks for page 1 and replaces the adapter's data, so it serves both the initial load
     * and every refresh.
     */
    private void getSettlingCommissionList() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getSettlingCommissionList";

        Map<String, String> params = new ArrayMap<>();
        // Offsets are 1-based: the first page is "1", the following one "2".
        params.put("pageOffset", "1");
        params.put("pageNumber", String.valueOf(PAGE_NUMBER));

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> handler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                handler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        // The envelope is parsed first, and only when the code is the success code
                        // is the body parsed again into a SettlingCommission and attached; on any
                        // other code no response object is set, so onResult checks the code before
                        // casting.
                        BaseResponseData object = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(object.getCode())) {
                            SettlingCommission settlingCommission = JsonUtil.parseSettlingCommission(data);
                            object.setResponseObject(settlingCommission);
                        }

                        return object;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The refresh spinner is stopped whatever the outcome.
                        vSwipeRefreshLayout.setRefreshing(false);

                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {

                            SettlingCommission responseObject = (SettlingCommission) t.getResponseObject();
                            // The first success creates and attaches the adapter; later refreshes
                            // swap the list inside the existing adapter instead of attaching a new
                            // one.
                            if(mAdapter == null) {
                                mAdapter = new NoSettlementAdapter(responseObject.getList());
                                vListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged(responseObject.getList());
                            }

                            // The total arrives as a string and is converted to double before
                            // formatting, e.g. "2500" is shown as 2,500.00.
                            vSettlingMoney.setText(format.format(NumFormatUtils.stringToDouble(responseObject.getSettlingCommission())));

                            pageOffset = 1;
                            // With a page size of 3, a group count of 3 or more turns load-more on
                            // and a count of 2 turns it off.
                            if(responseObject.getGroupCount() >= PAGE_NUMBER) {
                                vListView.getXListView().setPullLoadEnable(true, 0);
                            } else {
                                vListView.getXListView().setPullLoadEnable(false, 0);
                            }

                            // The no-data state depends on the number of rows, not on the group
                            // count.
                            if(responseObject.getList().size() == 0 ){
                                vStatusSwitchLayout.showNoDataLayout();
                            } else {
                                vStatusSwitchLayout.showContentLayout();
                            }

                        } else {

                            // On a failure code, handlerException reports it, and the failure
                            // layout is shown only if no data has ever been displayed; otherwise
                            // the previous list stays visible.
                            handlerException(t);

                            if (mAdapter == null) {
                                vStatusSwitchLayout.showFailureLayout();
                            }
                        }
                    }
                });
                handler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                // As with a failure code, a network error replaces the screen only when there is
                // no adapter yet.
                if(mAdapter == null) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // The session cookie goes into the headers, and tagging with TAG lets the Volley queue
        // cancel this fragment's requests together.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(params));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Requests the page after pageOffset and appends its rows to the adapter instead of replacing
     * them.
     */
    private void getMoreSettlingCommissionList() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getSettlingCommissionList";

        Map<String, String> params = new ArrayMap<>();
        // For example, with pageOffset at 2 this asks for page "3".
        params.put("pageOffset", String.valueOf(pageOffset + 1));
        params.put("pageNumber", String.valueOf(PAGE_NUMBER));

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> handler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                handler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData object = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(object.getCode())) {
                            SettlingCommission settlingCommission = JsonUtil.parseSettlingCommission(data);
                            object.setResponseObject(settlingCommission);
                        }

                        return object;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The load-more footer is stopped on success and on failure alike.
                        vListView.getXListView().stopLoadMore();

                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {

                            SettlingCommission responseObject = (SettlingCommission) t.getResponseObject();
                            // Relies on mAdapter already existing from a successful first-page
                            // load.
                            mAdapter.addMoreData(responseObject.getList());
                            // The offset moves only on success, so after a failed load the next
                            // load-more asks for the same page again.
                            pageOffset++;

                            if(responseObject.getGroupCount() >= PAGE_NUMBER) {
                                vListView.getXListView().setPullLoadEnable(true, 0);
                            } else {
                                vListView.getXListView().setPullLoadEnable(false, 0);
                            }

                        } else {
                            handlerException(t);
                        }
                    }
                });
                handler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves pageOffset unchanged, so the same page is requested next
                // time.
                showNetErrorInfo();
                vListView.getXListView().stopLoadMore();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(params));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Holds a flat list of CommissionOrder rows. Rows are grouped under headers by each order's
     * own header id, and each header is labelled with that order's month.
     */
    private class NoSettlementAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        private List<CommissionOrder> list;

        public NoSettlementAdapter(List<CommissionOrder> list) {
            this.list = list;
        }

        /**
         * Replaces the held list reference before redrawing; used when the first page is reloaded.
         */
        public void notifyDataSetChanged(List<CommissionOrder> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public void addMoreData(List<CommissionOrder> list) {
            // Appends in place to the list currently held, which is the list received from the
            // last first-page load.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list yields zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CommissionOrder order = list.get(position);
            ViewHolder viewHolder;

            // A new row is inflated and given a ViewHolder only when there is no recycled view;
            // recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_settlement, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.vOrderCode.setText(order.getOrderCode());
            viewHolder.vOrderTime.setText(order.getOrderTime());
            // The amount gets a yuan sign and the shared format, e.g. "12.5" becomes ￥12.50.
            viewHolder.vOrderMoney.setText("￥" + format.format(NumFormatUtils.stringToDouble(order.getSalesmanCommission())));

            // The click listener is set again on every bind so a recycled row opens the order it
            // now shows, with the order code passed as order_id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, OrderDetailsActivity2.class);
                    intent.putExtra("order_id", order.getOrderCode());
                    intent.putExtra("order_type", "1");
                    startActivity(intent);
                }
            });

            return convertView;
        }

        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup) {
            // The header for a position is labelled with the month of the order at that position,
            // using the same inflate-or-reuse pattern as the rows.
            CommissionOrder order = list.get(i);
            HeaderViewHolder headerViewHolder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_no_settlement_header, viewGroup, false);
                headerViewHolder = new HeaderViewHolder(view);
                view.setTag(headerViewHolder);
            } else {
                headerViewHolder = (HeaderViewHolder)view.getTag();
            }

            headerViewHolder.vHeaderTime.setText(order.getMonth());

            return view;
        }

        @Override
        public long getHeaderId(int i) {
            // The order's own header id decides which header group the row falls in.
            CommissionOrder order = list.get(i);
            return order.getHeaderId();
        }

        /**
         * Caches the row's three TextViews, looked up once when the row is inflated.
         */
        class ViewHolder {
            TextView vOrderCode;
            TextView vOrderMoney;
            TextView vOrderTime;

            ViewHolder(View view) {
                vOrderCode = (TextView) view.findViewById(R.id.tv_order_number);
                vOrderMoney = (TextView) view.findViewById(R.id.tv_order_money);
                vOrderTime = (TextView) view.findViewById(R.id.tv_order_time);
            }
        }

        /**
         * Caches the header's single month TextView, looked up once per inflated header.
         */
        class HeaderViewHolder {
            TextView vHeaderTime;

            HeaderViewHolder(View view) {
                vHeaderTime = (TextView) view.findViewById(R.id.tv_header_time);
            }
        }
    }
}
