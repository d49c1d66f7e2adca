/*
 * Searches orders from the "other" order source by a typed keyword and lists the results page by
 * page. Submitting the search field stores the keyword and calls getOrderListRequest, which posts
 * page 1 and replaces the adapter's rows. Reaching the list's end calls getMoreOrderListRequest,
 * which works out the next page from the adapter's row count and appends the rows it gets back.
 * Both requests hand the raw response to ParseDataHandler, whose onResult decides whether
 * pull-to-load stays on, based on whether a full page came back, and switches StatusSwitchLayout
 * between loading, content, empty and failure views. The adapter and searchKey fields carry state
 * between the two requests, so a first-page search must have built the adapter before more rows
 * can load.
 */
package com.dalviren.you.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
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

public class SearchOtherOrderActivity extends BaseActivity {

    /**
     * Sent as the page size and used to judge whether more pages exist: a reply with fewer rows
     * than this turns load-more off.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    private EditText vSearch;
    private XListView vListView;
    private StatusSwitchLayout vStatusSwitchLayout;

    private OtherOrderListAdapter adapter;
    /**
     * searchKey changes only when a search is submitted, so retry and load-more repeat the last
     * submitted keyword; source comes from the launching intent and is sent unchanged with every
     * request.
     */
    private String searchKey, source;

    /**
     * Money values are shown with exactly two decimals, e.g. 12.5 becomes "12.50" and 3 becomes
     * "3.00".
     */
    private DecimalFormat format = new DecimalFormat("0.00");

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
        // If the launching intent has no "source" extra, this is null and null goes into the
        // request's parameter map.
        source = getIntent().getStringExtra("source");

        vSearch = (EditText) findViewById(R.id.et_search);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);

        // Pull-to-refresh is off because onRefresh does nothing; new results come only from
        // submitting a search.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        // The status layout wraps the list and starts on the content view, so the screen shows an
        // empty list rather than a spinner before the first search.
        vStatusSwitchLayout.setContentView(vListView);
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);

        // The focus and keyboard request run 100 ms later on mHandler rather than at once, so they
        // act on the search field once the new screen has been laid out.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(vSearch, 0);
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

        vSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for any other
                // action leaves it to the default editor handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = v.getText().toString();
                    // The loading view goes up before the request is queued, and the response or
                    // error callback replaces it.
                    vStatusSwitchLayout.showRequestLayout();
                    getOrderListRequest();
                    Utils.hideSoftInput(v);
                    handled = true;
                }
                return handled;
            }
        });

        // Tapping the failure view retries the first page with the stored searchKey, not with
        // whatever is currently typed.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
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
    }

    /**
     * Loads the first page of results for searchKey; page numbering starts at 1, and the result
     * replaces any rows already shown.
     */
    private void getOrderListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/order/getOrderQuery";
        Map<String, String> map = new ArrayMap<>();
        map.put("orderSrouce", OrderListActivity.ORDER_SOURCE_OTHER);        //订单来源
        map.put("searchKey", searchKey);    //搜索条件
        map.put("pageOffset", "1");          //偏移量
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);    //数据条数
        map.put("source", source);   //来源
        // Parameters go in the body through setParams.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler
                        = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        // The order list is parsed only when the code matches the success code;
                        // otherwise the response object is left as the JSON mapping produced it.
                        BaseResponseData t = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<Order> list = JsonUtil.parseOrderList(response);
                            t.setResponseObject(list);
                        }
                        return t;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<Order> list = (List<Order>) t.getResponseObject();
                            // The first successful search creates and attaches the adapter; later
                            // searches swap the list inside the same adapter, so the list view
                            // keeps one adapter.
                            if (adapter == null) {
                                adapter = new OtherOrderListAdapter(list);
                                vListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged(list);
                            }
                            // For example, a reply of 7 rows turns load-more off, while exactly 10
                            // keeps it on even if the next page then returns 0 rows.
                            if (list.size() < DEFAULT_PAGE_SIZE) //返回数据小于请求数据，关闭上拉加载
                                vListView.setPullLoadEnable(false, 0);
                            else
                                vListView.setPullLoadEnable(true, 0);
                            // An empty result shows the no-data view with the search image and
                            // hint text set in initView.
                            if (list.size() > 0)
                                vStatusSwitchLayout.showContentLayout();
                            else vStatusSwitchLayout.showNoDataLayout();
                        } else {
                            // Server-side errors keep the rows already on screen; the failure view
                            // appears only when there are no rows to show.
                            handlerException(t);
                            // Server-side errors keep existing rows on screen; the failure layout
                            // appears when there are no rows to show.
                            if (adapter == null || adapter.getCount() == 0)
                                vStatusSwitchLayout.showFailureLayout();
                            else vStatusSwitchLayout.showContentLayout();
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                // A network error follows the same rule as a server error: the rows stay if there
                // are any, otherwise the failure view appears.
                if (adapter == null || adapter.getCount() == 0)
                    vStatusSwitchLayout.showFailureLayout();
                else vStatusSwitchLayout.showContentLayout();
            }
        });

        // Each request carries the cookie-based header and is tagged with TAG so it can be found
        // in the queue by that tag.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Fetches the next page for the same searchKey and appends it; it reads adapter.getCount(), so
     * it expects the adapter built by a first-page search.
     */
    private void getMoreOrderListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/order/getOrderQuery";
        Map<String, String> map = new ArrayMap<>();
        map.put("orderSrouce", OrderListActivity.ORDER_SOURCE_OTHER);        //订单来源
        map.put("searchKey", searchKey);    //搜索条件
        // The next page is the row count divided by the page size, plus one: 20 rows gives page 3,
        // and 25 rows also gives 3 through integer division.
        map.put("pageOffset", "" + (adapter.getCount() / DEFAULT_PAGE_SIZE + 1));          //偏移量
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);    //数据条数
        map.put("source", source);   //来源
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler
                        = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData t = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<Order> list = JsonUtil.parseOrderList(response);
                            t.setResponseObject(list);
                        }
                        return t;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The load-more footer is reset first, so it stops spinning on both
                        // success and a server error.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<Order> list = (List<Order>) t.getResponseObject();
                            // New rows are added to the list object the adapter already holds,
                            // which is the list from the last first-page response.
                            if (adapter != null)
                                adapter.addMoreData(list);
                            // The same full-page test as the first page: fewer than 10 new rows
                            // ends load-more.
                            if (list.size() < DEFAULT_PAGE_SIZE) //返回数据小于请求数据，关闭上拉加载
                                vListView.setPullLoadEnable(false, 0);
                            else
                                vListView.setPullLoadEnable(true, 0);
                        } else handlerException(t);
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only resets the footer and shows the error message; rows and the
                // load-more setting stay as they were.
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
     * Row adapter for the result list: getItem returns null and getItemId returns 0, so rows are
     * identified only by position, and row taps are handled by listeners set in getView.
     */
    private class OtherOrderListAdapter extends BaseAdapter {

        private List<Order> list;

        public OtherOrderListAdapter(List<Order> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the failure-view checks in both callbacks
            // rely on.
            return null == list ? 0 : list.size();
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
            final Order order = list.get(position);
            ViewHolder holder;
            // Row views are recycled: a new row is inflated and its holder stored as the view's
            // tag only when no convertView is supplied.
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_order_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();

            holder.vClientName.setText(order.getStoreName());
            holder.vOrderState.setText(order.getOrderStatusName());
            holder.vClientAddress.setText(order.getDeliverAddress());
            holder.vOrderNumber.setText(order.getOrderId());
            holder.vOrderTime.setText(order.getOrderTime());
            // Amounts arrive as strings, are turned into doubles by NumFormatUtils, formatted to
            // two decimals and placed into the lable_money2 string.
            holder.vAmountPayable.setText(getString(R.string.lable_money2,
                    format.format(NumFormatUtils.stringToDouble(order.getRealPayMoney()))));
            holder.vAmountCommission.setText(getString(R.string.lable_money2,
                    format.format(NumFormatUtils.stringToDouble(order.getCommissionMoney()))));
            // The status badge colour follows the status code: 1 to 3 yellow, 4 to 6 red, 7 and 8
            // green; any other code sets no background, so the badge keeps whatever background the
            // view already had.
            switch (order.getOrderStatus()) {
                //黄色
                case "1":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_yellow));
                    break;
                case "2":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_yellow));
                    break;
                case "3":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_yellow));
                    break;
                //红色
                case "4":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_red));
                    break;
                case "5":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_red));
                    break;
                case "6":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_red));
                    break;
                //绿色
                case "7":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_green));
                    break;
                case "8":
                    holder.vOrderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_green));
                    break;
            }
            // The click listener is set again on every bind, so a recycled view opens the order
            // now at this position, passing its id and order_type "1" to OrderDetailsActivity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转订单详情
                    Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                    intent.putExtra("order_id", order.getId());
                    intent.putExtra("order_type", "1");
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Replaces the held list with the caller's list reference and redraws; later calls to
         * addMoreData add into that same list.
         */
        public void notifyDataSetChanged(List<Order> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Appends into the current list in place, so that list must be non-null and allow addAll.
         */
        public void addMoreData(List<Order> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Holds a row's TextViews, found once when the row is inflated, so binding a recycled row
         * does not search the view tree again.
         */
        class ViewHolder {

            private TextView vClientName;   //客户名称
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
