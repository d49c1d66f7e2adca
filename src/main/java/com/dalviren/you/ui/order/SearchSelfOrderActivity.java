/*
 * Runs a keyword search over orders of the ORDER_SOURCE_SELF source and shows the results in a
 * paged list. The keyboard's search action stores the text in searchKey and calls
 * getOrderListRequest, which fetches page 1 and replaces the adapter's rows. Scrolling to the end
 * calls getMoreOrderListRequest, which works out the next page from the row count and appends it.
 * Both requests share searchKey, the adapter and the StatusSwitchLayout, which switches between
 * the request, content, no-data and failure views. The more-rows request reads the adapter, so a
 * first page must have loaded successfully before it runs.
 */
package com.dalviren.you.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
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

/**
 * 搜索自提订单列表
 */
public class SearchSelfOrderActivity extends BaseActivity {

    /**
     * Rows per page, sent as pageNumber; a reply with fewer rows than this is treated as the last
     * page and turns load-more off.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Prints pay amounts with exactly two decimals, so 3 becomes "3.00" and 12.5 becomes "12.50".
     */
    private DecimalFormat format = new DecimalFormat("0.00");

    private EditText vSearch;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;

    private SelfOrderListAdapter adapter;
    /**
     * Text of the last submitted search; retries and every later page request reuse it unchanged,
     * so paging stays on the same query until a new search is submitted.
     */
    private String searchKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        operateStatusBar(R.color.white);
        // initView must run before setListener, because the listeners are attached to the views
        // that initView looks up.
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        vSearch = (EditText) findViewById(R.id.et_search);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        vListView.setPullRefreshEnable(false);      // 禁用下拉刷新
        vListView.setAutoLoadMoreEnable(true);
        // The list is registered as the content view so the status switches toggle it; showing
        // content first gives an empty list instead of a loading view before any search.
        vStatusSwitchLayout.setContentView(vListView);
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);

        // Focus and the soft keyboard are requested 100 ms later through mHandler instead of at
        // once, so the keyboard opens on the search field after the activity has been set up.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vSearch.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(vSearch, 0);
            }
        }, 100);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        vSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean result = false;
                // Only the IME search action starts a query and returns true to consume the event;
                // other actions return false and keep their default handling. An empty field still
                // sends an empty searchKey.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = textView.getText().toString();
                    vStatusSwitchLayout.showRequestLayout();
                    getOrderListRequest();
                    Utils.hideSoftInput(textView);
                    result = true;
                }
                return result;
            }
        });

        // Tapping the failure view retries the first-page query with the same searchKey.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vStatusSwitchLayout.showRequestLayout();
                getOrderListRequest();
            }
        });
        // onRefresh does nothing, since pull-to-refresh was turned off in initView; only load-more
        // sends a request.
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
     * 获取自提订单列表
     */
    private void getOrderListRequest() {
        // Always asks for page 1, so a new search or a retry replaces the rows rather than
        // appending to them; pages count from 1, as the next-page formula gives 2 after one full
        // page.
        String url = HttpHelper.HTTP_URL + "/inter/order/getOrderQuery";
        Map<String, String> map = new ArrayMap<>();
        map.put("orderSrouce", OrderListActivity.ORDER_SOURCE_SELF);
        map.put("pageOffset", "1");
        map.put("searchKey", searchKey);
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // ParseDataHandler gets mHandler and the raw body; executeParseData builds the
                // BaseResponseData and onResult applies it to the views.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The order list is parsed and attached only on SUCCESS_CODE, and onResult
                        // casts the response object to a list only under the same check.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<Order> list = JsonUtil.parseOrderList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<Order> list = (List<Order>) responseData.getResponseObject();
                            // The adapter is created once, on the first successful reply; later
                            // searches swap its list through notifyDataSetChanged(List), so the
                            // list view keeps the same adapter.
                            if (adapter == null) {
                                adapter = new SelfOrderListAdapter(list);
                                vListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged(list);
                            }

                            // A short page means no more results: 7 rows turn load-more off, while
                            // exactly 10 keep it on, and the next page request may then come back
                            // empty.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }

                            // An empty successful result shows the no-data view, with the search
                            // image and hint set in initView.
                            if (list.size() > 0)
                                vStatusSwitchLayout.showContentLayout();
                            else
                                vStatusSwitchLayout.showNoDataLayout();

                        } else {
                            handlerException(responseData);
                            // A server-side error only falls back to the failure layout when
                            // no rows are shown; otherwise the old rows stay visible.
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
            public void onErrorResponse(VolleyError volleyError) {
                showNetErrorInfo();
                // As in the code-error branch, a network error also shows the failure layout when
                // the adapter exists but holds no rows.
                if (adapter == null || adapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        // Both requests send the same cookie-based header and parameters built by Utils.getParams;
        // the tag lets RequestQueue.cancelAll(TAG) match them.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Fetches the page after the rows already shown and appends it; the adapter must already
     * exist, which means a first-page reply has succeeded.
     */
    private void getMoreOrderListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/order/getOrderQuery";
        Map<String, String> map = new ArrayMap<>();
        map.put("orderSrouce", OrderListActivity.ORDER_SOURCE_SELF);
        map.put("searchKey", searchKey);
        // Integer division turns the row count into the next 1-based page: 10 rows give 10/10+1 =
        // 2, and 20 rows give 3.
        map.put("pageOffset", adapter.getCount() / DEFAULT_PAGE_SIZE + 1 + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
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
                    public void onResult(BaseResponseData responseData) {
                        // stopLoadMore runs first on every parsed reply, success or not, so the
                        // footer leaves its loading state; the error listener does the same.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<Order> list = (List<Order>) responseData.getResponseObject();
                            // Rows are appended in place to the adapter's current list.
                            if (adapter != null) {
                                adapter.addMoreData(list);
                            }

                            // Unlike the first-page handler, no status view is switched here; the
                            // rows already shown stay visible and only the load-more flag changes.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            // A failed page leaves the shown rows and the load-more state as they
                            // were.
                            handlerException(responseData);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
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
     * Adapter over the current result list. It keeps the list it was given rather than a copy, so
     * addMoreData appends into the list from the latest successful first-page reply. getItem and
     * getItemId return fixed values; getView builds rows from the list alone.
     */
    private class SelfOrderListAdapter extends BaseAdapter {

        private List<Order> list;

        private SelfOrderListAdapter(List<Order> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which is what the failure-layout checks in the
            // request handlers test.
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
            final Order order = list.get(position);
            ViewHolder holder;
            // A row view is inflated only when none is recycled, and its ViewHolder is stored as
            // the tag so a reused view skips the findViewById lookups.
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
            // NumFormatUtils turns the pay amount string into a double, which is printed with two
            // decimals into the lable_money2 template.
            holder.vAmountPayable.setText(getString(R.string.lable_money2, format.format(NumFormatUtils.stringToDouble(order.getRealPayMoney()))));

            // Statuses "1" to "3" get the yellow badge, "4" to "6" red, and "7" and "8" green; any
            // other status leaves the badge's current background, which on a recycled view is
            // whatever an earlier row set.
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
                default:
                    break;
            }

            // 订单点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the plain detail view with only order_id and order_type "1". This
                    // listener stays only when neither branch below replaces it, because
                    // setOnClickListener keeps just the last listener set.
                    Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                    intent.putExtra("order_id", order.getId());
                    intent.putExtra("order_type", "1");
                    startActivity(intent);
                }
            });

            // 是否有申请记录
            if (TextUtils.isEmpty(order.getApplyId())) {
                // INVISIBLE rather than GONE, so the marker keeps its space in the row.
                holder.vWorkReading.setVisibility(View.INVISIBLE);
                // 申请折扣按钮,有可能是没有申请记录的
                if (TextUtils.equals("8", order.getOrderStatus()) && TextUtils.equals("1", order.getVerifyStatus())) {
                    // Only status "8" with verify status "1" gets the apply-discount button; other
                    // orders without an apply record hide the whole discount area with GONE.
                    holder.vDiscountLayout.setVisibility(View.VISIBLE);
                    holder.vDiscount.setText(getString(R.string.apply_discount));
                    holder.vDiscount.setTextColor(getResources().getColor(R.color.main_color));
                    holder.vDiscount.setBackgroundResource(R.drawable.selector_shape_green);
                    // 申请折扣按钮点击事件
                    holder.vDiscount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // apply_id here carries getApplyId(), which the outer check found null
                            // or empty; the apply and record buttons both send status "1".
                            Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                            intent.putExtra("order_id", order.getId());
                            intent.putExtra("order_type", "1");
                            intent.putExtra("apply_id", order.getApplyId());
                            intent.putExtra("status", "1");
                            startActivity(intent);
                        }
                    });
                    // 订单点击事件
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Replaces the default row listener, sending the same extras as the
                            // button but without status.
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
                // 存在申请记录
                holder.vDiscountLayout.setVisibility(View.VISIBLE);
                // Rows with an apply record always show the discount area, styled gray as a record
                // link. The same TextView is styled green in the other branch, so each branch sets
                // its text, color and background to override a recycled row's look.
                holder.vDiscount.setText(getString(R.string.discount_record));
                holder.vDiscount.setTextColor(getResources().getColor(R.color.font_color_666));
                holder.vDiscount.setBackgroundResource(R.drawable.selector_shape_gray);
                // The vWorkReading marker shows only when the apply status equals "1";
                // TextUtils.equals treats a null status as not equal.
                if (TextUtils.equals("1", order.getApplyStatus())) {
                    holder.vWorkReading.setVisibility(View.VISIBLE);
                } else {
                    holder.vWorkReading.setVisibility(View.INVISIBLE);
                }
                // 申请折扣记录点击事件
                holder.vDiscount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                        intent.putExtra("order_id", order.getId());
                        intent.putExtra("order_type", "1");
                        intent.putExtra("apply_id", order.getApplyId());
                        intent.putExtra("status", "1");
                        startActivity(intent);
                    }
                });
                // 有申请记录的订单点击事件
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
         * Replaces the list reference and redraws; used for each new first-page result.
         */
        public void notifyDataSetChanged(List<Order> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Appends into the current list in place, so that list must be non-null, that is, set by
         * an earlier successful first-page reply.
         */
        public void addMoreData(List<Order> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Holds the row's subviews, looked up once when the row view is inflated.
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
}
