/*
 * Shows a paged list of receivable debts with a total amount, sortable by money or by date in
 * either direction. The first page of ten rows is fetched on create, on swipe refresh, on retry
 * from the failure view and on every sort change, while later pages are appended by the list's
 * auto load-more. pageState holds the chosen sort and is sent as orderBy with every request, so a
 * reload and the pages loaded after it share one order. Both request paths post to the same
 * endpoint, parse the body into BaseResponseData and hand the client list to an inner adapter,
 * which replaces its list for a first page and appends to it for later pages. A status switch
 * layout picks the content, empty or failure view from each result.
 */
package com.dalviren.you.ui.debt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.dalviren.you.model.ReceivableDebtInfo;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

public class ReceivableDebtActivity extends BaseActivity {

    private static final int STATE_MONEY_NOMAL = 1;//金额正序
    private static final int STATE_MONEY_DESC = 2;//金额倒序
    private static final int STATE_DATE_NOMAL = 3;//日期正序
    private static final int STATE_DATE_DESC = 4;//日期倒序
    /**
     * Rows per page; also the threshold that decides whether more pages may exist.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    private View vContent;

    /**
     * Wraps vContent and switches it with request, empty and failure views.
     */
    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;

    private TextView vTotalMoney;
    private View vLayoutMoney;
    private View vLayoutDate;
    private TextView vMoneyText;
    private TextView vDateText;
    /**
     * Each sort direction has a checked and an unchecked arrow image; changePageState shows
     * exactly one of each pair.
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
     * Current sort, one of the STATE_ constants or 0 before any header is tapped; sent unchanged
     * as orderBy, so the first load sends "0".
     */
    private int pageState = 0;
    private ReceivableDebtAdapter mReceivableDebtAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receivable_debt);
        initToolBar(R.string.receivable_debt, 0, R.color.white);
        initView();
        setListener();
        // Initial load, run after the views and listeners exist because its callbacks touch them.
        getReceivableDebtListRequest();
    }

    @Override
    protected void initView() {
        vContent = findViewById(R.id.layout_content);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vListView = (XListView) findViewById(R.id.listView);
        // The swipe layout handles refresh, so the list's own pull-refresh is off and only its
        // load-more is used.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setContentView(vContent);
        vTotalMoney = (TextView) findViewById(R.id.tv_total_money);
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
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_receivable_debt);
        // The empty view gets its own image and label for this screen.
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_debt);
    }

    @Override
    protected void setListener() {
        vLayoutMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping money while sorted by money flips the direction; from any other state,
                // including date sorts and 0, it starts ascending.
                if (pageState == STATE_MONEY_NOMAL) {
                    changePageState(STATE_MONEY_DESC);
                } else if (pageState == STATE_MONEY_DESC) {
                    changePageState(STATE_MONEY_NOMAL);
                } else {
                    changePageState(STATE_MONEY_NOMAL);
                }
            }
        });
        vLayoutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for date: ascending and descending swap, anything else starts
                // ascending.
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
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Fetches the next page using the adapter's current count.
                getMoreReceivableDebtListRequest();
            }
        });
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loading view first, then reloads page one.
                vStatusSwitchLayout.showRequestLayout();
                getReceivableDebtListRequest();
            }
        });
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getReceivableDebtListRequest();
            }
        });
    }

    /**
     * Stores the new sort, redraws the header colours and arrows to match, then reloads page one
     * in that order.
     */
    private void changePageState(int pageState) {
        this.pageState = pageState;
        switch (pageState) {
            case STATE_MONEY_NOMAL:
                //金额正序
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
                //金额倒序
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
                //日期正序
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
                //日期倒序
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
        }
        // Both headers stay disabled until the request's success or error listener re-enables
        // them, so a second sort cannot be started while one is loading.
        vLayoutMoney.setEnabled(false);
        vLayoutDate.setEnabled(false);
        // Shows the swipe spinner because this reload is not started by a swipe.
        vSwipeRefreshLayout.setRefreshing(true);
        getReceivableDebtListRequest();
    }

    /**
     * 应收账款-列表
     */
    private void getReceivableDebtListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/credit/getCreditList";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset", "1");
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        // Sort code travels as text, e.g. STATE_DATE_DESC is sent as "4".
        map.put("orderBy", pageState + "");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Spinner and headers are restored before parsing, so they recover even when the
                // body carries an error code.
                vSwipeRefreshLayout.setRefreshing(false);
                vLayoutMoney.setEnabled(true);
                vLayoutDate.setEnabled(true);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The list info is attached only on a success code; onResult checks the
                        // same code before casting getResponseObject.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ReceivableDebtInfo info = JsonUtil.parseReceivableDebtList(data);
                            result.setResponseObject(info);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            ReceivableDebtInfo info = (ReceivableDebtInfo) t.getResponseObject();
                            List<ReceivableDebtInfo.Client> list = info.getStoreList();
                            vTotalMoney.setText(info.getTotalCreditMoney());
                            // The adapter is created on the first successful page and reused
                            // afterwards, with its list swapped for the new page.
                            if (mReceivableDebtAdapter == null) {
                                mReceivableDebtAdapter = new ReceivableDebtAdapter(list);
                                vListView.setAdapter(mReceivableDebtAdapter);
                            } else {
                                mReceivableDebtAdapter.notifySetDataListChanged(list);
                            }
                            // A short page means the last one: e.g. 7 rows turns load-more off, 10
                            // rows leaves it on.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // An empty first page shows the no-data view instead of an empty list.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(t);
                            // On an error code the failure view is shown only when nothing is
                            // listed yet; an existing list stays visible.
                            if (mReceivableDebtAdapter == null || mReceivableDebtAdapter.getCount() == 0) {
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
                vLayoutMoney.setEnabled(true);
                vLayoutDate.setEnabled(true);
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                // Network errors follow the same rule: keep any rows already shown, otherwise show
                // the failure view.
                if (mReceivableDebtAdapter == null || mReceivableDebtAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Every request carries headers built from the stored cookie and is tagged with TAG in the
        // shared queue.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 应收账款-列表
     */
    private void getMoreReceivableDebtListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/credit/getCreditList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Relies on the adapter already existing, which happens once a first page succeeds. With
        // integer division, 10 rows gives offset 2, 20 rows gives 3 and 15 rows gives 2.
        map.put("pageOffset", (mReceivableDebtAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("orderBy", pageState + "");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ReceivableDebtInfo info = JsonUtil.parseReceivableDebtList(data);
                            result.setResponseObject(info);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The load-more footer is stopped for any result code, before the body is
                        // checked.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            ReceivableDebtInfo info = (ReceivableDebtInfo) t.getResponseObject();
                            List<ReceivableDebtInfo.Client> list = info.getStoreList();
                            // Rows are appended only when an adapter exists to receive them.
                            if (mReceivableDebtAdapter != null) {
                                mReceivableDebtAdapter.addMoreData(list);
                            }
                            // As with the first page, a page shorter than ten rows ends load-more.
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
                // A failed load-more only stops the footer and shows an error; rows already listed
                // are kept.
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
     * Binds the clients of ReceivableDebtInfo to list rows and opens a store's debt list on tap.
     */
    private class ReceivableDebtAdapter extends BaseAdapter {
        /**
         * Holds the list object from the first page; addMoreData adds to this same object, while
         * notifySetDataListChanged replaces the reference.
         */
        private List<ReceivableDebtInfo.Client> list;

        private ReceivableDebtAdapter(List<ReceivableDebtInfo.Client> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which the failure checks above depend on.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // No item or id is offered; rows are reached only through getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The client is final so the click listener below captures the row it was bound for.
            final ReceivableDebtInfo.Client client = list.get(position);
            ViewHolder holder;
            // Rows are recycled: a new view gets a ViewHolder in its tag, and a reused view reads
            // it back.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receivable_debt, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Order type "2" rows show the order code and time, hide the address and arrow images
            // and disable the row, so a tap on it does not run the click listener.
            if (TextUtils.equals("2", client.getOrderType())) {
                holder.vAddressImage.setVisibility(View.GONE);
                holder.vArrowImage.setVisibility(View.GONE);
                holder.vContent.setEnabled(false);
                holder.vClientName.setText(getString(R.string.order_code) + client.getOrderCode());
                holder.vClientAddress.setText(client.getOrderTime());
            } else {
                // Every field is set in both branches because a recycled view may still hold the
                // other row type's settings.
                holder.vAddressImage.setVisibility(View.VISIBLE);
                holder.vArrowImage.setVisibility(View.VISIBLE);
                holder.vContent.setEnabled(true);
                holder.vClientName.setText(client.getStoreName());
                holder.vClientAddress.setText(client.getStoreAddress());
            }
            // Amount is formatted through a string resource taking the credit money as its
            // argument.
            holder.vClientMoney.setText(getString(R.string.lable_money2, client.getCreditMoney()));
            // The listener is set again on every bind so a recycled view never opens the previous
            // client's store.
            holder.vContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DebtListActivity.class);
                    // DebtListActivity receives the client's store id under the "store_id" extra.
                    intent.putExtra("store_id", client.getStoreId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches a row's child views once per inflated view, so binding avoids repeated
         * findViewById lookups.
         */
        class ViewHolder {
            private View vContent;
            private View vAddressImage;
            private TextView vClientName;
            private TextView vClientAddress;
            private TextView vClientMoney;
            private View vArrowImage;

            public ViewHolder(View view) {
                vContent = view.findViewById(R.id.layout_content);
                vClientAddress = (TextView) view.findViewById(R.id.tv_client_address);
                vClientMoney = (TextView) view.findViewById(R.id.tv_client_money);
                vClientName = (TextView) view.findViewById(R.id.tv_client_name);
                vAddressImage = view.findViewById(R.id.iv_address);
                vArrowImage = view.findViewById(R.id.iv_arrow_right);
            }
        }

        /**
         * Used for a fresh first page: replaces the list and redraws the rows.
         */
        private void notifySetDataListChanged(List<ReceivableDebtInfo.Client> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<ReceivableDebtInfo.Client> list) {
            // Appends in place, so later pages join the list handed over by the first page.
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }
}
