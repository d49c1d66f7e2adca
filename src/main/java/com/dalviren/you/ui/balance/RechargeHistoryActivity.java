/*
 * Shows a store's recharge records in a paged list with sticky store-name headers, loaded by POST
 * from the recharge-apply list endpoint. onCreate looks up the views, wires listeners, then fires
 * the page-1 request. Swipe-to-refresh and a click on the failure layout re-run that request,
 * while the list's load-more callback requests the next page. Both requests pass the raw response
 * to a ParseDataHandler: executeParseData builds a BaseResponseData, attaching the RechargeHistory
 * list on success, and onResult updates the adapter and the status layout. The adapter is created
 * by the first successful page-1 result and shared by both paths; load-more appends to it and
 * derives the next page from its row count.
 */
package com.dalviren.you.ui.balance;

import android.content.Intent;
import android.graphics.Color;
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
import com.dalviren.you.model.RechargeHistory;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;
import com.dalviren.you.widget.stickylist.StickyListHeadersAdapter;
import com.dalviren.you.widget.stickylist.StickyListHeadersListView;

import java.util.List;
import java.util.Map;

public class RechargeHistoryActivity extends BaseActivity {
    /**
     * Rows asked per page. A result with exactly this many rows counts as a full page and keeps
     * load-more enabled, and the load-more page number is derived by dividing the adapter's row
     * count by it.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;
    private LayoutInflater mInflater;
    /**
     * Read from the store_id extra in initView and sent as storeId with every request; it is null
     * if the extra is absent.
     */
    private String storeId;

    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StickyListHeadersListView vListView;
    /**
     * Null until the first successful page-1 result. Failure handlers use that null check to
     * decide between showing the failure layout and leaving the current rows on screen.
     */
    private RechargeHistoryListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for the adapter, which inflates both row and header layouts with it.
        mInflater = getLayoutInflater();
        setContentView(R.layout.activity_recharge_history);
        initToolBar(R.string.recharge_history, 0, R.color.white);
        // initView must run before setListener, which dereferences the views it looks up, and both
        // must run before the first request, whose callbacks touch those views.
        initView();
        setListener();
        getRechargeHistoryRequest();
    }

    @Override
    protected void initView() {
        storeId = getIntent().getStringExtra("store_id");
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vListView = (StickyListHeadersListView) findViewById(R.id.listView);
        // Registers the swipe layout as the content of the status layout, which the show*Layout
        // calls below switch to and from.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
    }

    @Override
    protected void setListener() {
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from page 1 and replaces the adapter's rows rather than appending to
                // them.
                getRechargeHistoryRequest();
            }
        });
        vListView.getXListView().setXListViewListener(new XListView.IXListViewListener() {
            // Refresh for this screen runs through the SwipeRefreshLayout listener above, so this
            // callback does nothing.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreRechargeHistoryRequest();
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the request layout before retrying, so the failure view is replaced
                // while the new page-1 request runs.
                vStatusSwitchLayout.showRequestLayout();
                getRechargeHistoryRequest();
            }
        });
    }

    /***
     * 获取充值记录
     */
    private void getRechargeHistoryRequest() {
        // Same endpoint as the load-more request; only the pageOffset differs.
        String url = HttpHelper.HTTP_URL + "/inter/rechargeApply/getRechargeApplyList";
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("storeId", storeId);
        // Always requests page 1. pageNumber is the page size.
        map.put("pageOffset", "1");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));

        // The parameters go in the request body.
        StringRequest mRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);

                // Wraps the raw body and mHandler; executeParseData turns the body into a result
                // object and onResult receives that object once start is called.
                ParseDataHandler<BaseResponseData> parseDataHandler =
                        new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(
                        new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                // The body is parsed a second time for the record list only on the
                                // success code; otherwise the response reaches onResult with no
                                // list attached, and onResult checks the same code before reading
                                // it.
                                BaseResponseData response = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(response.getCode())) {
                                    List<RechargeHistory> list = JsonUtil.parseRechargeHistoryList(data);
                                    response.setResponseObject(list);
                                }
                                return response;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                // Stops the swipe spinner whatever the outcome.
                                vSwipeRefreshLayout.setRefreshing(false);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<RechargeHistory> list = (List<RechargeHistory>) t.getResponseObject();
                                    // The first success creates and attaches the adapter; later
                                    // page-1 results from refresh or retry replace its whole list,
                                    // dropping any pages added by load-more.
                                    if(mAdapter == null) {
                                        mAdapter = new RechargeHistoryListAdapter(list);
                                        vListView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.notifySetDataChanged(list);
                                    }
                                    // A short page means the end was reached: 20 rows keep
                                    // pull-to-load-more enabled and visible, while 7 rows disable
                                    // it and hide the footer.
                                    if(list.size() != DEFAULT_PAGE_SIZE) {
                                        vListView.getXListView().setPullLoadEnable(false, View.GONE);
                                    } else {
                                        vListView.getXListView().setPullLoadEnable(true, View.VISIBLE);
                                    }
                                    // An empty first page shows the no-data layout; load-more is
                                    // already disabled above because 0 is not 20.
                                    if(list.size() == 0) {
                                        vStatusSwitchLayout.showNoDataLayout();
                                    } else {
                                        vStatusSwitchLayout.showContentLayout();
                                    }
                                } else {
                                    handlerException(t);
                                    // With rows already shown, a failed refresh keeps them and
                                    // reports only through handlerException.
                                    if(mAdapter == null) {
                                        vStatusSwitchLayout.showFailureLayout();
                                    }
                                }
                            }
                        });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failure: the spinner is stopped here because onResult will not
                // run.
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                if(mAdapter == null) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // The session cookie travels in the header; the tag lets Volley cancel this screen's
        // requests together by TAG.
        mRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        mRequest.setParams(Utils.getParams(map));
        mRequest.setTag(TAG);
        queue.add(mRequest);
    }
    /***
     * 加载更多充值记录
     */
    private void getMoreRechargeHistoryRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/rechargeApply/getRechargeApplyList";
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("storeId", storeId);
        // Next page number from rows already held: 40 rows give 40 / 20 + 1 = 3, and 20 rows give
        // 2. mAdapter is dereferenced here, so a page-1 result must have created it first.
        map.put("pageOffset", (mAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));

        StringRequest mRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler =
                        new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(
                        new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData response = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(response.getCode())) {
                                    List<RechargeHistory> list = JsonUtil.parseRechargeHistoryList(data);
                                    response.setResponseObject(list);
                                }
                                return response;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                // Ends the load-more footer state on both success and failure
                                // codes.
                                vListView.getXListView().stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<RechargeHistory> list = (List<RechargeHistory>) t.getResponseObject();
                                    // Appends to the adapter's current list, so the next load-more
                                    // computes a higher page number from the larger count.
                                    mAdapter.addMoreData(list);
                                    // Same end-of-data rule as page 1: a page shorter than 20
                                    // disables further loading.
                                    if(list.size() != DEFAULT_PAGE_SIZE) {
                                        vListView.getXListView().setPullLoadEnable(false, View.GONE);
                                    } else {
                                        vListView.getXListView().setPullLoadEnable(true, View.VISIBLE);
                                    }
                                } else {
                                    // No layout change on a failure code; the rows already loaded
                                    // stay visible.
                                    handlerException(t);
                                }
                            }
                        });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only the load-more footer is reset; the list and status layout stay as they
                // were.
                showNetErrorInfo();
                vListView.getXListView().stopLoadMore();
            }
        });
        mRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        mRequest.setParams(Utils.getParams(map));
        mRequest.setTag(TAG);
        queue.add(mRequest);
    }

    /**
     * Backs the sticky list: rows come from getView and group headers from getHeaderView, grouped
     * by getHeaderId.
     */
    private class RechargeHistoryListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private List<RechargeHistory> list;
        public RechargeHistoryListAdapter(List<RechargeHistory> list) {
            this.list = list;
        }

        /**
         * Swaps in the given list object itself rather than copying it, then redraws.
         */
        public void notifySetDataChanged(List<RechargeHistory> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Adds into the list object held from the constructor or the last replace, so that list
         * must accept addAll.
         */
        public void addMoreData(List<RechargeHistory> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list reports zero rows instead of failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declared final so the click listener below can capture the record of this position.
            final RechargeHistory history = list.get(position);
            ViewHolder holder;
            // A fresh view gets its TextViews looked up once and stored in a ViewHolder tag; a
            // recycled view reuses that holder.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_recharge_history, parent, false);
                holder.vRechargeStatus = (TextView) convertView.findViewById(R.id.recharge_status);
                holder.vRechargeMoney = (TextView) convertView.findViewById(R.id.recharge_money);
                holder.vRechargeNumber = (TextView) convertView.findViewById(R.id.recharge_number);
                holder.vRechargeTime = (TextView) convertView.findViewById(R.id.recharge_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vRechargeStatus.setText(history.getStatus());
            // The amount is shown with a leading "+" as a credit.
            holder.vRechargeMoney.setText("+" + history.getRechargeMoney());
            holder.vRechargeNumber.setText(history.getRechargeCode());
            holder.vRechargeTime.setText(history.getRechargeTime());
            // Only status codes "1" and "2" set the amount colour; any other code leaves the
            // colour as it was.
            switch (history.getStatusCode()) {
                case "1":
                    holder.vRechargeMoney.setTextColor(Color.parseColor("#FFB700"));
                    break;
                case "2":
                    holder.vRechargeMoney.setTextColor(getResources().getColor(R.color.main_color));
                    break;
            }
            // A new listener is set on every bind so a recycled view opens the record it now
            // shows, passing getRechargeId as the account_log_id extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PrepayDetailsActivity.class);
                    intent.putExtra("account_log_id", history.getRechargeId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // The header shows the store name of the record at this position.
            final RechargeHistory history = list.get(position);
            HeaderViewHolder holder;
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.item_recharge_history_sticky_header, parent, false);
                holder = new HeaderViewHolder();
                holder.vStoreName = (TextView) convertView.findViewById(R.id.store_name);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            holder.vStoreName.setText(history.getStoreName());
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            final RechargeHistory history = list.get(position);
            // Adjacent rows returning the same value are grouped under one sticky header.
            return history.getPosition();
        }

        class ViewHolder {
            private TextView vRechargeStatus;// 充值状态
            private TextView vRechargeMoney;// 充值金额
            private TextView vRechargeNumber;// 充值编号
            private TextView vRechargeTime;// 充值时间
        }

        class HeaderViewHolder {
            private TextView vStoreName;// 店铺名称
        }
    }
}
