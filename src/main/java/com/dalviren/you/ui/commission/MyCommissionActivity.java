/*
 * Shows commission figures and a paged list of commission records, both loaded from one POST
 * endpoint. onCreate builds the views, attaches listeners, then requests the first page.
 * Swipe-to-refresh and a tap on the failure layout repeat that first-page request, while the
 * list's auto load-more asks for the next page. Both requests hand the raw response to
 * ParseDataHandler, whose executeParseData turns it into a BaseResponseData and whose onResult
 * updates the views. The adapter field is shared state: a first-page success creates it or swaps
 * its list, a next-page success appends to it, and its row count sets the next page offset and
 * whether a failure screen is shown.
 */
package com.dalviren.you.ui.commission;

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
import com.dalviren.you.model.Commission;
import com.dalviren.you.model.MyCommission;
import com.dalviren.you.ui.order.SalesOrderManageActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class MyCommissionActivity extends BaseActivity {

    /**
     * Sent as pageNumber in every request; a page with fewer rows than this is taken as the last
     * one and turns load-more off.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;

    private StatusSwitchLayout vStatusSwitchLayout;

    private SwipeRefreshLayout vSwipeRefreshLayout;

    private XListView vListView;

    private View vHeaderView;

    private TextView vTotalMoney;

    private TextView vWaitSendProduct;

    private TextView vAccumulatedIncome;

    private DecimalFormat format;

    private MyCommissionAdapter adapter;

    public MyCommissionActivity() {
        // Groups thousands and always shows two decimals, e.g. 1234.5 becomes "1,234.50" and 0
        // becomes "0.00" under a comma-grouping locale; used for the three header amounts and for
        // each row's commission.
        this.format = new DecimalFormat("###,###,###,###,##0.00");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_commission);
        initToolBar(R.string.my_commission, 0, R.color.white);
        // initView must run before setListener, because the listeners attach to views looked up
        // there; the first request comes last so its callbacks find every view ready.
        initView();
        setListener();
        getMyCommissionListRequest();
    }

    @Override
    protected void initView() {
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vListView = (XListView) findViewById(R.id.listView);

        //其他初始化
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        // Refresh is driven by the SwipeRefreshLayout, so the list itself only does load-more.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);

        // Inflated against the list with attach set to false so it gets list layout params, then
        // added as a header so the summary scrolls with the rows.
        vHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_my_commission, vListView, false);
        vListView.addHeaderView(vHeaderView);

        vTotalMoney = (TextView) vHeaderView.findViewById(R.id.tv_total_money);
        vWaitSendProduct = (TextView) vHeaderView.findViewById(R.id.tv_wait_send_product);
        vAccumulatedIncome = (TextView) vHeaderView.findViewById(R.id.tv_accumulated_income);
    }

    @Override
    protected void setListener() {
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMyCommissionListRequest();
            }
        });

        vListView.setXListViewListener(new XListView.IXListViewListener() {
            // Left empty because pull-refresh on the list is disabled in initView.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreMyCommissionListRequest();
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the loading layout before retrying the first page.
                vStatusSwitchLayout.showRequestLayout();
                getMyCommissionListRequest();
            }
        });

        vHeaderView.findViewById(R.id.tv_check_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SalesOrderManageActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Replaces the whole list rather than appending, so it serves only first-page results; the
     * header amounts arrive as strings and are converted with NumFormatUtils before formatting.
     */
    private void setDataToView(MyCommission myCommission) {
        //头部数据
        vTotalMoney.setText(format.format(NumFormatUtils.stringToDouble(myCommission.getYesterdayCommission())));
        vWaitSendProduct.setText(format.format(NumFormatUtils.stringToDouble(myCommission.getWaitGiveCommission())));
        vAccumulatedIncome.setText(format.format(NumFormatUtils.stringToDouble(myCommission.getSettledCommission())));

        //列表数据
        List<Commission> list = myCommission.getCommissionList();
        if (adapter == null) {
            adapter = new MyCommissionAdapter(list);
            vListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged(list);
        }
        // Exactly 20 rows keeps load-more on, so the next request may come back empty and only
        // then turn it off.
        if (list.size() < DEFAULT_PAGE_SIZE) {
            vListView.setPullLoadEnable(false, 0);
        } else {
            vListView.setPullLoadEnable(true, 0);
        }

        // An empty first page shows the no-data layout instead of a header-only list.
        if (list.size() > 0) {
            vStatusSwitchLayout.showContentLayout();
        } else {
            vStatusSwitchLayout.showNoDataLayout();
        }
    }

    /**
     * 获取我的佣金明细(下拉刷新)
     */
    private void getMyCommissionListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getMyCommissionList";
        Map<String, String> map = new ArrayMap<>();
        // Pages are numbered from 1, so a refresh always restarts at the first page.
        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // executeParseData builds the result from the raw string and onResult
                        // applies it to the views; mHandler is passed in for delivering that
                        // result.
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(MyCommissionActivity.this.mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String response) {
                                BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                                // The commission data is parsed and attached only for the success
                                // code, so on any other code the result carries just the code and
                                // whatever else BaseResponseData holds.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    MyCommission myCommission = JsonUtil.parseMyCommissionList(response);
                                    result.setResponseObject(myCommission);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData result) {
                                // Stops the refresh spinner whatever the outcome.
                                vSwipeRefreshLayout.setRefreshing(false);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    MyCommission myCommission = (MyCommission) result.getResponseObject();
                                    setDataToView(myCommission);
                                } else {
                                    handlerException(result);
                                    // A failure screen appears only when no list has been shown
                                    // yet; an existing list stays visible and handlerException
                                    // reports the error.
                                    if (adapter == null) {
                                        vStatusSwitchLayout.showFailureLayout();
                                    }
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        vSwipeRefreshLayout.setRefreshing(false);
                        showNetErrorInfo();
                        // Unlike the server-error path, this also shows the failure screen when an
                        // adapter exists but holds no rows.
                        if (adapter == null || adapter.getCount() == 0)
                            vStatusSwitchLayout.showFailureLayout();
                    }
                });

        // Adds the session cookie to the headers, encodes the page parameters, and tags the
        // request with TAG so it can be matched by that tag in the queue.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取更多的我的佣金明细
     */
    private void getMoreMyCommissionListRequest() {
        final String url = HttpHelper.HTTP_URL + "/inter/salesman/getMyCommissionList";
        Map<String, String> map = new ArrayMap<>();
        // Offset comes from the rows already loaded, e.g. 40 rows gives 40 / 20 + 1 = 3; load-more
        // is only switched on from setDataToView after the adapter exists, so adapter is set by
        // the time this runs.
        map.put("pageOffset", (adapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(MyCommissionActivity.this.mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String response) {
                                BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    MyCommission myCommission = JsonUtil.parseMyCommissionList(response);
                                    result.setResponseObject(myCommission);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData result) {
                                // Ends the load-more indicator before handling success or failure.
                                vListView.stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    MyCommission myCommission = (MyCommission) result.getResponseObject();
                                    List<Commission> list = myCommission.getCommissionList();
                                    //追加数据
                                    if (adapter != null) adapter.addMoreData(list);
                                    // Load-more stays enabled only while pages keep arriving full.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                } else {
                                    // On an error code the rows already loaded stay as they are.
                                    handlerException(result);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure while paging keeps the current list and only stops the
                        // indicator and reports the error.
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
     * Holds the list it is given by reference, so addMoreData grows the same list object the
     * parser returned for the first page.
     */
    private class MyCommissionAdapter extends BaseAdapter {

        private List<Commission> list;

        private MyCommissionAdapter(List<Commission> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which keeps the empty-check in the network error
            // path working.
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
            // Rows are recycled: a new view and ViewHolder are made only when convertView is null,
            // otherwise the holder stored in the view's tag is reused.
            Commission commission = list.get(position);
            ViewHolder holder;
            if (convertView==null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_commission, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vDate.setText(commission.getDate());
            holder.vOrderNumber.setText(commission.getOrderNum());
            // Row amounts use the same two-decimal grouping as the header.
            holder.vCommission.setText(format.format(NumFormatUtils.stringToDouble(commission.getCommission())));
            return convertView;
        }

        public void notifyDataSetChanged(List<Commission> list) {
            // Swaps in the new list reference before redrawing, so a refresh drops all previously
            // appended pages.
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * 添加更多数据
         */
        public void addMoreData(List<Commission> list) {
            // Appends in place and redraws; row order follows the order pages arrive in.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        class ViewHolder{
            private TextView vDate;

            private TextView vOrderNumber;

            private TextView vCommission;

            /**
             * Looks up the three row TextViews once per inflated view so getView can skip
             * findViewById on recycled rows.
             */
            public ViewHolder(View view){
                vDate = (TextView) view.findViewById(R.id.tv_date);
                vOrderNumber = (TextView) view.findViewById(R.id.tv_order_number);
                vCommission = (TextView) view.findViewById(R.id.tv_commission);
            }
        }
    }
}
