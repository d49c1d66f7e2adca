/*
 * Shows one debtor store's header (name, amount owed, address) and a paged list of its credit
 * orders, fetched by POST from the credit store list endpoint, with money and date sort toggles.
 * onCreate finds the views, wires the listeners, then fires the first-page request. Sort taps,
 * swipe-to-refresh and taps on the failure layout all re-run that first-page request, sending the
 * current pageState as "orderBy". The list's auto load-more runs the next-page request, which
 * appends rows. Both requests hand the raw response to a ParseDataHandler callback:
 * executeParseData builds a BaseResponseData and onResult applies it to the views; pageState,
 * storeId and mDebtListAdapter are shared by all of these paths.
 */
package com.dalviren.you.ui.debt;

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
import com.dalviren.you.model.DebtListInfo;
import com.dalviren.you.ui.order.OrderDetailsActivity2;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

/**
 * 欠款用户下各个订单列表
 */
public class DebtListActivity extends BaseActivity {
    /**
     * These four sort states are sent verbatim as the "orderBy" parameter. pageState starts at 0,
     * which matches none of them, so the first load sends "0" and highlights no arrow.
     */
    private static final int STATE_MONEY_NOMAL = 1;
    private static final int STATE_MONEY_DESC = 2;
    private static final int STATE_DATE_NOMAL = 3;
    private static final int STATE_DATE_DESC = 4;
    /**
     * Serves both as the page size requested and as the threshold that decides whether another
     * page may exist.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Stays null until the first successful load; both request paths test it to tell whether any
     * rows have ever been shown.
     */
    private DebtListAdapter mDebtListAdapter;
    private View vContent;
    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;
    private TextView vClientName;
    private TextView vDebtMoney;
    private TextView vClientAddress;
    private View vLayoutMoney;
    private View vLayoutDate;
    private TextView vMoneyText;
    private TextView vDateText;
    /**
     * Each sort column has an up pair and a down pair of check/uncheck icons; changePageState
     * makes exactly one view of each pair visible.
     */
    private View vMoneyUpCheck;
    private View vMoneyUpUnCheck;
    private View vMoneyDownCheck;
    private View vMoneyDownUnCheck;

    private View vDateUpCheck;
    private View vDateUpUnCheck;
    private View vDateDownCheck;
    private View vDateDownUnCheck;

    /**
     * Holds one of the STATE_* values, or 0 before any sort tap; it is read at request time, so
     * every reload uses the latest sort.
     */
    private int pageState = 0;
    private String storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debt_list);
        initToolBar(R.string.debt_list, 0, R.color.white);
        initView();
        setListener();
        getDebtListRequest();
    }

    @Override
    protected void initView() {
        // Read from the launching intent's "store_id" extra; it is sent as "storeId" on every page
        // request.
        storeId = getIntent().getStringExtra("store_id");
        vContent = findViewById(R.id.layout_content);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);

        // Registers the content view with the status layout so its show*Layout calls can swap
        // between content, loading, empty and failure views.
        vStatusSwitchLayout.setContentView(vContent);
        vListView = (XListView) findViewById(R.id.listView);
        // Pull-to-refresh is turned off on the list itself; refreshing comes from
        // vSwipeRefreshLayout instead, which is why the XListView onRefresh below is empty.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);

        vClientName = (TextView) findViewById(R.id.tv_client_name);
        vDebtMoney = (TextView) findViewById(R.id.tv_debt_money);
        vClientAddress = (TextView) findViewById(R.id.tv_client_address);

        vLayoutMoney = findViewById(R.id.layout_money);
        vLayoutDate = findViewById(R.id.layout_date);
        vMoneyText = (TextView) findViewById(R.id.tv_money);
        vDateText = (TextView) findViewById(R.id.tv_date);

        vMoneyUpCheck = findViewById(R.id.iv_money_up_check);
        vMoneyUpUnCheck = findViewById(R.id.iv_money_up_uncheck);
        vMoneyDownCheck = findViewById(R.id.iv_money_down_check);
        vMoneyDownUnCheck = findViewById(R.id.iv_money_down_uncheck);

        vDateUpCheck = findViewById(R.id.iv_date_up_check);
        vDateUpUnCheck = findViewById(R.id.iv_date_up_uncheck);
        vDateDownCheck = findViewById(R.id.iv_date_down_check);
        vDateDownUnCheck = findViewById(R.id.iv_date_down_uncheck);
    }

    @Override
    protected void setListener() {
        // Cycles the money sort: MONEY_NOMAL goes to MONEY_DESC and MONEY_DESC back to
        // MONEY_NOMAL, while any other state (0 or a date state) starts at MONEY_NOMAL. Example:
        // from 3, taps give 1, then 2, then 1.
        vLayoutMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageState == STATE_MONEY_NOMAL) {
                    changePageState(STATE_MONEY_DESC);
                } else if (pageState == STATE_MONEY_DESC) {
                    changePageState(STATE_MONEY_NOMAL);
                } else {
                    changePageState(STATE_MONEY_NOMAL);
                }
            }
        });

        // Same cycle for the date column: DATE_NOMAL and DATE_DESC alternate, and any other state
        // starts at DATE_NOMAL (3).
        vLayoutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageState == STATE_DATE_NOMAL) {
                    changePageState(STATE_DATE_DESC);
                } else if (pageState == STATE_DATE_DESC) {
                    changePageState(STATE_DATE_NOMAL);
                } else {
                    changePageState(STATE_DATE_NOMAL);
                }
            }
        });

        vListView.setXListViewListener(new XListView.IXListViewListener() {
            // Empty because pull refresh is disabled on this list; refreshing is handled by the
            // swipe layout listener.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreDebtListRequest();
            }
        });

        // Retry after a failed first load: shows the loading view, then repeats the first-page
        // request with the current sort.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getDebtListRequest();
            }
        });

        // A swipe reloads page 1 with the current sort; on success the adapter's rows are
        // replaced, so any pages appended earlier are dropped.
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDebtListRequest();
            }
        });
    }

    /**
     * Updates the header colors and arrow icons for the new state, then reloads the list. In NOMAL
     * states the up arrow is checked; in DESC states the down arrow is checked; the inactive
     * column shows both arrows unchecked. The default case changes no visuals but still reloads.
     */
    private void changePageState(int state) {
        pageState = state;
        switch (pageState) {
            case STATE_MONEY_NOMAL:
                vMoneyText.setTextColor(getResources().getColor(R.color.red));
                vDateText.setTextColor(getResources().getColor(R.color.font_color_333));

                vMoneyUpCheck.setVisibility(View.VISIBLE);
                vMoneyUpUnCheck.setVisibility(View.GONE);
                vMoneyDownCheck.setVisibility(View.GONE);
                vMoneyDownUnCheck.setVisibility(View.VISIBLE);

                vDateUpCheck.setVisibility(View.GONE);
                vDateUpUnCheck.setVisibility(View.VISIBLE);
                vDateDownCheck.setVisibility(View.GONE);
                vDateDownUnCheck.setVisibility(View.VISIBLE);

                break;
            case STATE_MONEY_DESC:
                vMoneyText.setTextColor(getResources().getColor(R.color.red));
                vDateText.setTextColor(getResources().getColor(R.color.font_color_333));

                vMoneyUpCheck.setVisibility(View.GONE);
                vMoneyUpUnCheck.setVisibility(View.VISIBLE);
                vMoneyDownCheck.setVisibility(View.VISIBLE);
                vMoneyDownUnCheck.setVisibility(View.GONE);

                vDateUpCheck.setVisibility(View.GONE);
                vDateUpUnCheck.setVisibility(View.VISIBLE);
                vDateDownCheck.setVisibility(View.GONE);
                vDateDownUnCheck.setVisibility(View.VISIBLE);

                break;
            case STATE_DATE_NOMAL:
                vMoneyText.setTextColor(getResources().getColor(R.color.font_color_333));
                vDateText.setTextColor(getResources().getColor(R.color.red));

                vMoneyUpCheck.setVisibility(View.GONE);
                vMoneyUpUnCheck.setVisibility(View.VISIBLE);
                vMoneyDownCheck.setVisibility(View.GONE);
                vMoneyDownUnCheck.setVisibility(View.VISIBLE);

                vDateUpCheck.setVisibility(View.VISIBLE);
                vDateUpUnCheck.setVisibility(View.GONE);
                vDateDownCheck.setVisibility(View.GONE);
                vDateDownUnCheck.setVisibility(View.VISIBLE);


                break;
            case STATE_DATE_DESC:
                vMoneyText.setTextColor(getResources().getColor(R.color.font_color_333));
                vDateText.setTextColor(getResources().getColor(R.color.red));

                vMoneyUpCheck.setVisibility(View.GONE);
                vMoneyUpUnCheck.setVisibility(View.VISIBLE);
                vMoneyDownCheck.setVisibility(View.GONE);
                vMoneyDownUnCheck.setVisibility(View.VISIBLE);

                vDateUpCheck.setVisibility(View.GONE);
                vDateUpUnCheck.setVisibility(View.VISIBLE);
                vDateDownCheck.setVisibility(View.VISIBLE);
                vDateDownUnCheck.setVisibility(View.GONE);

                break;

            default:
                break;
        }
        // Both sort headers stay disabled while the request is in flight, so a second tap can't
        // start a competing request. Both the success and error listeners turn them back on.
        vLayoutMoney.setEnabled(false);
        vLayoutDate.setEnabled(false);
        vSwipeRefreshLayout.setRefreshing(true);

        getDebtListRequest();
    }

    private void getDebtListRequest() {
        // Always asks for page 1 with DEFAULT_PAGE_SIZE rows. For example, with pageState 2 it
        // sends pageOffset=1, pageNumber=10, orderBy=2 and the storeId.
        String url = HttpHelper.HTTP_URL + "/inter/credit/getCreditStoreList";
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("orderBy", pageState + "");
        map.put("storeId", storeId);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("response", s);
                        // The spinner and sort headers are restored before parsing starts, so they
                        // recover even when the server returns an error code.
                        vSwipeRefreshLayout.setRefreshing(false);
                        vLayoutMoney.setEnabled(true);
                        vLayoutDate.setEnabled(true);
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(
                                mHandler, s);
                        parseDataHandler
                                .setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                                    @Override
                                    public BaseResponseData executeParseData(String response) {
                                        BaseResponseData data = JsonUtil.toObject(response, BaseResponseData.class);
                                        // The debt list is parsed only on the success code;
                                        // otherwise the data goes back without a response object,
                                        // and onResult takes its else branch.
                                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(data.getCode())) {
                                            DebtListInfo info = JsonUtil.parseDebtList(response);
                                            data.setResponseObject(info);
                                        }
                                        return data;
                                    }

                                    @Override
                                    public void onResult(BaseResponseData data) {
                                        // On success the header fields are filled in. The adapter
                                        // is created on the first load; after that, its list is
                                        // replaced rather than appended, so a sort or refresh
                                        // always restarts from page 1.
                                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(data.getCode())) {
                                            DebtListInfo debtListInfo = (DebtListInfo) data.getResponseObject();
                                            vClientName.setText(debtListInfo.getStoreName());
                                            vDebtMoney.setText(getString(R.string.lable_money2, debtListInfo.getCreditMoney()));
                                            vClientAddress.setText(debtListInfo.getStoreAddress());

                                            List<DebtListInfo.Store> list = debtListInfo.getStoreList();
                                            if (mDebtListAdapter == null) {
                                                mDebtListAdapter = new DebtListAdapter(list);
                                                vListView.setAdapter(mDebtListAdapter);
                                            } else {
                                                mDebtListAdapter.notifyDataSetChanged(list);
                                            }

                                            // A short page means no more rows: 7 rows turn
                                            // load-more off. Exactly 10 rows leave it on even if
                                            // nothing follows; the next load then returns an empty
                                            // page and turns it off.
                                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                                vListView.setPullLoadEnable(false, 0);
                                            } else {
                                                vListView.setPullLoadEnable(true, 0);
                                            }

                                            // An empty first page shows the no-data view instead
                                            // of the list.
                                            if (list.size() > 0) {
                                                vStatusSwitchLayout.showContentLayout();
                                            } else {
                                                vStatusSwitchLayout.showNoDataLayout();
                                            }
                                        } else {
                                            // After a server error code the failure view appears
                                            // only if nothing has ever loaded; rows that were
                                            // already shown stay visible.
                                            handlerException(data);
                                            if (mDebtListAdapter == null) {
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
                vLayoutMoney.setEnabled(true);
                vLayoutDate.setEnabled(true);
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                // On a network error the failure view also appears when the adapter exists but
                // holds no rows, unlike the server-error branch above, which checks only for null.
                if (mDebtListAdapter == null
                        || mDebtListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Each request carries headers built from the application's cookie and is tagged with TAG.
        request.setHttpHeader(Utils.getHttpHeader(mContext,
                mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    private void getMoreDebtListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/credit/getCreditStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Asks for the page after the rows already shown, assuming every page held exactly 10
        // rows: 10 rows ask for page 2, 25 rows ask for page 3. It also relies on mDebtListAdapter
        // being set, which only happens after a successful first load.
        map.put("pageOffset", (mDebtListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("orderBy", pageState + "");
        map.put("storeId", storeId);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The load-more path leaves the swipe spinner and sort headers alone; only
                        // the list footer is managed here.
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(
                                mHandler, s);
                        parseDataHandler
                                .setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                                    @Override
                                    public BaseResponseData executeParseData(String response) {
                                        BaseResponseData data = JsonUtil.toObject(response, BaseResponseData.class);
                                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(data.getCode())) {
                                            DebtListInfo info = JsonUtil.parseDebtList(response);
                                            data.setResponseObject(info);
                                        }
                                        return data;
                                    }

                                    @Override
                                    public void onResult(BaseResponseData data) {
                                        // Stops the footer's loading state before the code check,
                                        // so it resets on both success and server error; the
                                        // network-error path does the same at the end.
                                        vListView.stopLoadMore();
                                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(data.getCode())) {
                                            DebtListInfo debtListInfo = (DebtListInfo) data.getResponseObject();
                                            List<DebtListInfo.Store> list = debtListInfo.getStoreList();

                                            // Rows are appended only when an adapter already
                                            // exists from a successful first load.
                                            if (mDebtListAdapter != null) {
                                                mDebtListAdapter.addMoreData(list);
                                            }

                                            // Same short-page rule as the first load: fewer than
                                            // DEFAULT_PAGE_SIZE rows ends paging.
                                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                                vListView.setPullLoadEnable(false, 0);
                                            } else {
                                                vListView.setPullLoadEnable(true, 0);
                                            }
                                        } else {
                                            handlerException(data);
                                        }
                                    }
                                });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showNetErrorInfo();
                vListView.stopLoadMore();
            }
        });
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(map));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);
    }

    /**
     * Adapter that keeps a reference to the parsed order list. A full reload swaps in a new list,
     * while load-more appends into the current one in place.
     */
    private class DebtListAdapter extends BaseAdapter {
        private List<DebtListInfo.Store> list;

        private DebtListAdapter(List<DebtListInfo.Store> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list; getMoreDebtListRequest derives its page offset from this
            // count.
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses recycled rows by keeping a ViewHolder in the view's tag, so the child views
            // are looked up only when a row is first inflated.
            final DebtListInfo.Store store = list.get(i);

            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_debt_list, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.vOrderTime.setText(store.getOrderTime());
            holder.vOrderCode.setText(store.getOrderId());
            holder.vOrderMoney.setText(store.getCreditMoney());

            // A new listener is set on every bind, so a recycled row opens the order it currently
            // shows. It passes store.getId() (not the displayed order code) as "order_id", with
            // "order_type" set to "2".
            holder.vContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, OrderDetailsActivity2.class);
                    intent.putExtra("order_id", store.getId());
                    intent.putExtra("order_type", "2");
                    startActivity(intent);
                }
            });

            return view;
        }

        /**
         * Private overload that replaces the backing list and then calls BaseAdapter's
         * notifyDataSetChanged to redraw.
         */
        private void notifyDataSetChanged(List<DebtListInfo.Store> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Appends into the current list object, so this.list must be non-null and must accept
         * additions.
         */
        private void addMoreData(List<DebtListInfo.Store> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the row's child views, found once per inflated row in getView.
         */
        class ViewHolder {
            private View vContent;
            private TextView vOrderTime;
            private TextView vOrderCode;
            private TextView vOrderMoney;

            public ViewHolder(View view) {
                vContent = view.findViewById(R.id.layout_content);
                vOrderTime = (TextView) view.findViewById(R.id.tv_order_time);
                vOrderCode = (TextView) view.findViewById(R.id.tv_order_code);
                vOrderMoney = (TextView) view.findViewById(R.id.tv_order_money);
            }
        }

    }
}
