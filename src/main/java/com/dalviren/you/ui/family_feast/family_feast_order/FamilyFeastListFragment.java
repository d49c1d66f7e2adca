/*
 * Shows a paged list of feast orders filtered by the verify status passed in the fragment's
 * arguments. onCreateView builds the view once, wires the listeners and asks for the first page.
 * Swipe-to-refresh and a tap on the failure layout both re-run that first-page request, while the
 * list's load-more runs the next-page request. Both post to the same endpoint, parse the reply
 * through ParseDataHandler with mHandler, and then update the shared mAdapter and the
 * StatusSwitchLayout. The first page replaces the adapter's list, a later page is appended to it,
 * and the size of each reply decides whether load-more stays enabled.
 */
package com.dalviren.you.ui.family_feast.family_feast_order;

import android.content.Intent;
import android.os.Bundle;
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
import com.dalviren.you.model.FeastOrder;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;
import java.util.Map;

/**
 * 家宴订单列表
 */

public class FamilyFeastListFragment extends BaseFragment {
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;
    private FeastOrderAdapter mAdapter;
    /**
     * Read from the arguments in initView and sent as "verifyStatus" with every request.
     */
    private String status;
    /**
     * Sent as "pageNumber". A reply with fewer items than this is treated as the last page.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Stores the status under the "status" key, which initView reads back with getArguments().
     */
    public static Fragment newInstance(String status) {
        FamilyFeastListFragment fragment = new FamilyFeastListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mContentView is kept across view recreation. Inflation, listener setup and the first
        // request therefore run only on the first call, and later calls just detach and return the
        // cached view.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_family_feast_order, container, false);
            initView();
            setListener();
            //获取数据
            getFeastOrderListRequest();
        }
        //缓存的contentView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个contentView已经有parent的错误。
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    protected void initView() {
        // This must run before any request, because both request methods send this value.
        // onCreateView calls initView before getFeastOrderListRequest.
        status = getArguments().getString("status");
        vStatusSwitchLayout = (StatusSwitchLayout) mContentView.findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipe);
        // The swipe layout is registered as the status switch's content, so the content, no-data
        // and failure states show or hide it.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vListView = (XListView) mContentView.findViewById(R.id.listView);
        // The list's own pull-to-refresh is off because refreshing comes from the surrounding
        // SwipeRefreshLayout. Only automatic load-more stays active on the list.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
    }

    @Override
    protected void setListener() {
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFeastOrderListRequest();
            }
        });
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            // This is left empty because pull refresh on the XListView is disabled in initView.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreFeastOrderListRequest();
            }
        });
        // Retry from the failure state first switches to the request layout, then reloads page
        // one.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getFeastOrderListRequest();
            }
        });
    }

    /**
     * Always asks for page one. Its result replaces whatever the adapter holds, which makes it the
     * refresh path as well as the initial load.
     */
    private void getFeastOrderListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/dealerOrde/getFeastOrderList";
        Map<String, String> map = new ArrayMap<>();
        map.put("verifyStatus", status);
        // pageOffset is a 1-based page number, not an item offset.
        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // The swipe spinner is stopped as soon as any reply arrives, before
                        // parsing and whatever the result code.
                        vSwipeRefreshLayout.setRefreshing(false);
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                // The order list is parsed only when the code is the success code,
                                // so responseObject holds a list only in that case. onResult
                                // checks the same code before it casts.
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<FeastOrder> list = JsonUtil.parseFeastOrderList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<FeastOrder> list = (List<FeastOrder>) t.getResponseObject();
                                    // The first success creates the adapter and attaches it. Later
                                    // successes replace its list, so a refresh drops any pages
                                    // appended by load-more.
                                    if (mAdapter == null) {
                                        mAdapter = new FeastOrderAdapter(list);
                                        vListView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.notifyDataSetChanged(list);
                                    }
                                    // For example, 7 items against a page size of 10 turns
                                    // load-more off. Exactly 10 keeps it on; if nothing remains,
                                    // the next page comes back empty and turns it off.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                    // An empty first page shows the no-data layout instead of an
                                    // empty list.
                                    if (list.size() > 0) {
                                        vStatusSwitchLayout.showContentLayout();
                                    } else {
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }
                                } else {
                                    handlerException(t);
                                    // The failure layout appears only if nothing has loaded yet.
                                    // Otherwise handlerException reports the error and the current
                                    // list stays visible.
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
                // On a network error, the failure layout is shown when there is no adapter or the
                // adapter is empty. The server-error branch above checks only for a missing
                // adapter.
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Both request methods attach the cookie-bearing headers, the form params and TAG in the
        // same way before queueing.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Computes the next page from the number of rows already shown. mAdapter is read directly, so
     * this relies on a first page having created the adapter.
     */
    private void getMoreFeastOrderListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/dealerOrde/getFeastOrderList";
        Map<String, String> map = new ArrayMap<>();
        map.put("verifyStatus", status);
        // Integer division gives the page number: 20 rows give 20/10+1 = 3. 25 rows also give 3,
        // because the fraction is dropped.
        map.put("pageOffset", (mAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<FeastOrder> list = JsonUtil.parseFeastOrderList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                // The load-more footer is reset before the code check, so it stops
                                // on success and on server error alike.
                                vListView.stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<FeastOrder> list = (List<FeastOrder>) t.getResponseObject();
                                    // New items are appended only when the adapter exists. The
                                    // page-size check below still updates load-more either way.
                                    if (mAdapter != null) {
                                        mAdapter.addMoreData(list);
                                    }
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
                // A failed load-more leaves the status layout and the loaded rows untouched. It
                // only stops the footer and reports the error.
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
     * Binds FeastOrder rows. The list may be null, in which case getCount reports 0.
     */
    private class FeastOrderAdapter extends BaseAdapter {
        private List<FeastOrder> list;

        private FeastOrderAdapter(List<FeastOrder> list) {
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
            final FeastOrder order = list.get(position);
            ViewHolder holder;
            // Rows are recycled through a ViewHolder kept in the view's tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_feast_order, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vName.setText(order.getCustomerName());
            // The date line is the localized prefix string followed by the raw feast time.
            holder.vDate.setText(getString(R.string.family_feast_date) + order.getFeastTime());
            holder.vAddress.setText(order.getCustomerAddress());
            holder.vOrderState.setText(order.getVerifyStatusName());
            // The badge background depends on the verify status code: "1" is yellow, and "0", "2"
            // and "3" are green. Any other value sets nothing, so a recycled row keeps its
            // previous background.
            switch (order.getVerifyStatus()){
                case "1":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_yellow));
                    break;
                case "0":
                case "2":
                case "3":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_green));
                    break;
            }
            // The listener is set on every bind and captures this position's order, so a recycled
            // row opens the order it currently shows. The detail screen receives the order id as
            // "order_id".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, FamilyFeastOrderDetailsActivity.class);
                    intent.putExtra("order_id", order.getOrderId());
                    startActivity(intent);
                }
            });
            return convertView;
        }


        /**
         * Replaces the list reference with the one given, then redraws. The refresh path uses
         * this.
         */
        public void notifyDataSetChanged(List<FeastOrder> list) {
            this.list = list;
            notifyDataSetChanged();
        }


        /**
         * Adds the items into the current list in place. That list is the one handed over by the
         * first-page parse, so the two share one object.
         */
        public void addMoreData(List<FeastOrder> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Holds the four text views of one row so that getView can rebind them without looking
         * them up again.
         */
        class ViewHolder {
            private TextView vName;
            private TextView vDate;
            private TextView vAddress;
            private TextView vOrderState;

            public ViewHolder(View view) {
                vName = (TextView) view.findViewById(R.id.tv_name);
                vDate = (TextView) view.findViewById(R.id.tv_date);
                vAddress = (TextView) view.findViewById(R.id.tv_address);
                vOrderState = (TextView) view.findViewById(R.id.tv_order_state);
            }
        }
    }

}
