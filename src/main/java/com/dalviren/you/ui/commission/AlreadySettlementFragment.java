/*
 * Shows the salesman's settled commission orders in a list grouped under sticky headers, one
 * header per settlement, with the total settled amount in the list's header view. onCreateView
 * inflates and wires the view once and loads page 1. Swipe-to-refresh and tapping the failure
 * layout reload page 1, while the list's load-more gesture fetches the next page. Both requests
 * post to the same endpoint, parse the reply through ParseDataHandler and update the adapter in
 * onResult. pageOffset is shared between them, so load-more depends on a first load having
 * succeeded.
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
import com.dalviren.you.model.SettledCommission;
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

/**
 * 已结算的提成
 */
public class AlreadySettlementFragment extends BaseFragment {

    /**
     * Also the threshold for the returned group count (not the row count) that decides whether
     * load-more stays enabled.
     */
    private static final int PAGE_NUMBER = 3;//每页获取的数量

    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StickyListHeadersListView vListView;
    private TextView vSettledMoney;

    private AlreadySettlementAdapter mAdapter;
    /**
     * Holds the last page loaded: 0 until the first successful refresh sets it to 1, then raised
     * by each successful load-more. For example, after a refresh and two load-mores it is 3, and
     * the next load-more asks for page 4.
     */
    private int pageOffset = 0;

    /**
     * Groups thousands and always shows two decimals, using the default locale's symbols, so
     * 1234567.5 becomes 1,234,567.50 and 0 becomes 0.00.
     */
    private DecimalFormat format = new DecimalFormat("###,###,###,###,##0.00");

    public static Fragment newInstance() {
        AlreadySettlementFragment fragment = new AlreadySettlementFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mContentView survives view recreation, so inflating, wiring and the first request happen
        // only once; later calls reuse the same view with its list and data intact.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_already_settlement, container, false);
            initView();
            setListener();
            getSettledCommissionList();
        }
        // A View can have only one parent, so the reused view is detached from its old container
        // before it is returned; adding it again while attached would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    protected void initView() {
        vStatusSwitchLayout = (StatusSwitchLayout) mContentView.findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipe);
        vListView = (StickyListHeadersListView) mContentView.findViewById(R.id.listView);
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_already_settlement);
        // The total-amount TextView belongs to the sticky list's header view, not to the fragment
        // layout.
        vSettledMoney = (TextView) vListView.getHeaderView().findViewById(R.id.tv_settled_money);
    }

    @Override
    protected void setListener() {
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSettledCommissionList();
            }
        });
        // The XListView's own onRefresh is left empty because pull-to-refresh goes through the
        // SwipeRefreshLayout; only its load-more callback is used here.
        vListView.getXListView().setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreSettledCommissionList();
            }
        });
        // Retry reloads page 1 and shows the request layout while the call is in flight.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSettledCommissionList();
                vStatusSwitchLayout.showRequestLayout();
            }
        });
    }

    /**
     * Always requests page 1, so the result replaces rather than extends the adapter's data; this
     * serves the first load, swipe refresh and retry.
     */
    private void getSettledCommissionList() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getSettledCommissionList";
        Map<String, String> params = new ArrayMap<>();
        params.put("pageOffset", "1");
        params.put("pageNumber", String.valueOf(PAGE_NUMBER));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        // The response envelope is read first, and the body is parsed into
                        // SettledCommission only when the code is the success code; otherwise
                        // responseObject stays unset, which is why onResult checks the code before
                        // casting.
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            SettledCommission settledCommission = JsonUtil.parseSettledCommission(data);
                            result.setResponseObject(settledCommission);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The spinner is stopped before branching, so it stops on both success and
                        // server-side failure.
                        vSwipeRefreshLayout.setRefreshing(false);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            SettledCommission settledCommission = (SettledCommission) t.getResponseObject();
                            // The first success creates and attaches the adapter, and later
                            // refreshes swap the list inside it. A non-null mAdapter also marks
                            // that data has been shown at least once.
                            if (mAdapter == null) {
                                mAdapter = new AlreadySettlementAdapter(settledCommission.getList());
                                vListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged(settledCommission.getList());
                            }
                            vSettledMoney.setText(format.format(NumFormatUtils.stringToDouble(settledCommission.getSettledCommission())));
                            // The list now holds only page 1, so paging restarts from there.
                            pageOffset = 1;
                            // With PAGE_NUMBER 3, a group count of 3 enables load-more and 2
                            // disables it. Groups are counted, so a full page can hold more than
                            // three rows.
                            if (settledCommission.getGroupCount() >= PAGE_NUMBER) {
                                vListView.getXListView().setPullLoadEnable(true, 0);
                            } else {
                                vListView.getXListView().setPullLoadEnable(false, 0);
                            }
                            if (settledCommission.getList().size() == 0) {
                                vStatusSwitchLayout.showNoDataLayout();
                            } else {
                                vStatusSwitchLayout.showContentLayout();
                            }
                        } else {
                            // The failure layout replaces the screen only if nothing has been
                            // shown yet; otherwise the previous list stays visible after the error
                            // is reported.
                            handlerException(t);
                            if (mAdapter == null) {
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
                // Same rule as a server error: an already-shown list is kept and only a message
                // appears.
                if (mAdapter == null) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // The header is built from the session cookie held by mainApplication; both requests
        // attach it the same way.
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(params));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);
    }

    /**
     * Requests pageOffset + 1. Because pageOffset advances only on success, a page that failed is
     * requested again on the next load-more.
     */
    private void getMoreSettledCommissionList() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getSettledCommissionList";
        Map<String, String> params = new ArrayMap<>();
        params.put("pageOffset", String.valueOf(pageOffset + 1));
        params.put("pageNumber", String.valueOf(PAGE_NUMBER));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            SettledCommission settledCommission = JsonUtil.parseSettledCommission(data);
                            result.setResponseObject(settledCommission);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        vListView.getXListView().stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            SettledCommission settledCommission = (SettledCommission) t.getResponseObject();
                            // Appends to the adapter's current list. This uses the adapter created
                            // by the first successful page-1 load.
                            mAdapter.addMoreData(settledCommission.getList());
                            pageOffset++;
                            // Same group-count rule as the refresh: a short page turns load-more
                            // off.
                            if (settledCommission.getGroupCount() >= PAGE_NUMBER) {
                                vListView.getXListView().setPullLoadEnable(true, 0);
                            } else {
                                vListView.getXListView().setPullLoadEnable(false, 0);
                            }
                        } else {
                            // On a failure code the list and pageOffset are left unchanged.
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                vListView.getXListView().stopLoadMore();
            }
        });
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(params));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);
    }

    /**
     * Each CommissionOrder is one row. Rows returning the same getHeaderId are placed under one
     * sticky header, which shows that settlement's closing time and amount.
     */
    private class AlreadySettlementAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        private List<CommissionOrder> list;

        public AlreadySettlementAdapter(List<CommissionOrder> list) {
            this.list = list;
        }

        /**
         * Keeps the passed list itself rather than a copy, then redraws.
         */
        public void notifyDataSetChanged(List<CommissionOrder> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Mutates the list last handed to the constructor or notifyDataSetChanged, so that list
         * must accept addAll.
         */
        public void addMoreData(List<CommissionOrder> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getView and the header methods are never asked
            // for a position.
            return (list == null ? 0 : list.size());
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView through the ViewHolder stored in its tag. The click listener is
            // set again on every bind so it captures this position's order, not the one the
            // recycled view first showed.
            final CommissionOrder order = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_already_settlement, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vOrderCode.setText(order.getOrderCode());
            holder.vOrderTime.setText(order.getOrderTime());
            // The commission string goes through stringToDouble and the shared format, so "12.5"
            // is shown as ￥12.50.
            holder.vOrderMoney.setText("￥" + format.format(NumFormatUtils.stringToDouble(order.getSalesmanCommission())));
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

        /**
         * Header text is read from the row at position, so every row sharing a header id is
         * expected to carry the same closing time and closing money.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            CommissionOrder order = list.get(position);
            HeaderViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_already_settlement_header, parent, false);
                holder = new HeaderViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            holder.vSettledTime.setText(order.getClosingTime());
            holder.vSettledMoney.setText("￥" + format.format(NumFormatUtils.stringToDouble(order.getClosingMoney())));
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            CommissionOrder order = list.get(position);
            return order.getHeaderId();
        }

        class ViewHolder {
            TextView vOrderCode;
            TextView vOrderMoney;
            TextView vOrderTime;

            ViewHolder(View view) {
                vOrderCode = (TextView) view.findViewById(R.id.tv_order_code);
                vOrderMoney = (TextView) view.findViewById(R.id.tv_order_money);
                vOrderTime = (TextView) view.findViewById(R.id.tv_order_time);
            }
        }

        class HeaderViewHolder {
            TextView vSettledTime;
            TextView vSettledMoney;

            HeaderViewHolder(View view) {
                vSettledTime = (TextView) view.findViewById(R.id.tv_settled_time);
                vSettledMoney = (TextView) view.findViewById(R.id.tv_settled_money);
            }
        }
    }
}
