/*
 * Shows a paged list of stock upload reports from the server, lets the user open one, search, or
 * start a new upload by first picking a contracted dealer. onCreate builds the views, wires the
 * listeners and requests page one; swipe refresh, tapping the failure screen and a matching
 * RefreshDataEvent also reload page one and replace the adapter's rows, while load-more asks for
 * the next page and appends. Every request goes through the shared Volley queue, and its response
 * is turned into a BaseResponseData by executeParseData before onResult updates the screen. The
 * adapter field is shared state: it stays null until the first successful load, and its row count
 * decides whether an error hides the list behind the failure screen.
 */
package com.dalviren.you.ui.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.dalviren.you.event.RefreshDataEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ClientMessage;
import com.dalviren.you.model.StockUploadHistory;
import com.dalviren.you.ui.terminator.SelectTerminatorActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.SelectClientMessageDialog;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockUploadHistoryActivity extends BaseActivity {

    /**
     * Starts empty and is sent unchanged as storeId in the dealer request.
     */
    private String id = "";
    /**
     * Used both as the requested page size and as the threshold that decides whether another page
     * may exist.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;
    /**
     * Null until the first successful page arrives; error handlers check it and its count to
     * decide whether to keep rows or show the failure screen.
     */
    private HistoryListAdapter mHistoryListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_upload_history);
        initToolBar(R.string.stock_upload_history, 0, R.color.white);
        initView();
        setListener();

        // Requested only after initView and setListener, because the response handlers use
        // vListView, vSwipeRefreshLayout and vStatusSwitchLayout.
        getStockUploadListRequest();
    }

    @Override
    protected void initView() {
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);

        // The status layout swaps the swipe container for request, no-data or failure screens, so
        // every load path ends by choosing one of them.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_stock_upload_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_purchase_order_history);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_add_stock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDealerTypeList();
            }
        });

        // Pull-to-refresh is driven by the SwipeRefreshLayout listener below, so only the
        // load-more callback does any work here.
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                getMoreStockUploadListRequest();
            }
        });
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the loading screen first so the failure screen does not stay up
                // while the retry runs.
                vStatusSwitchLayout.showRequestLayout();
                getStockUploadListRequest();
            }
        });
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getStockUploadListRequest();
            }
        });
        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchStockUploadActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Only events whose refreshType matches reload the list; with rows already shown the swipe
     * spinner signals progress, otherwise the whole-screen request layout does.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRefreshData(RefreshDataEvent event) {
        if (TextUtils.equals("stock_upload_refresh_data_type", event.refreshType)) {
            if (mHistoryListAdapter != null && mHistoryListAdapter.getCount() != 0) {
                vSwipeRefreshLayout.setRefreshing(true);
            } else {
                vStatusSwitchLayout.showRequestLayout();
            }
            getStockUploadListRequest();
        }
    }

    /**
     * Always fetches page 1 and replaces whatever rows the adapter holds, so it serves as both the
     * first load and every refresh.
     */
    private void getStockUploadListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/storeStockReport/getStoreStockReportList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Pages are numbered from 1; getMoreStockUploadListRequest derives later page numbers from
        // the row count.
        map.put("pageOffset", "1");
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        map.put("storeName", "");//搜索的门店名,默认查询全部

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                // The spinner is stopped before parsing, whether the result turns out to be
                // success or failure.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        // The row list is parsed and attached only when the code is the success
                        // code, so onResult must check the code again before reading it.
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<StockUploadHistory> list = JsonUtil.parseStockUploadHistoryList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<StockUploadHistory> list = (List<StockUploadHistory>) t.getResponseObject();
                            // The first success creates and attaches the adapter; later ones hand
                            // it the new list, dropping any pages loaded before.
                            if (mHistoryListAdapter == null) {
                                mHistoryListAdapter = new HistoryListAdapter(list);
                                vListView.setAdapter(mHistoryListAdapter);
                            } else {
                                mHistoryListAdapter.notifyDataSetChanged(list);
                            }
                            // A short page means the server has no more rows: for example 7 rows
                            // turns load-more off, while exactly 10 leaves it on for another
                            // request.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // An empty first page shows the no-data screen instead of an empty
                            // list.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            // The failure screen is shown when there are no rows; rows already
                            // loaded stay on screen and only the error handling runs.
                            handlerException(t);
                            if (mHistoryListAdapter == null || mHistoryListAdapter.getCount() == 0) {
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
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                // A network error, like a server error, brings up the failure screen when there are
                // no rows to keep showing.
                if (mHistoryListAdapter == null || mHistoryListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Every request in this class is set up the same way: headers built with the stored
        // cookie, the map turned into form params, and the activity TAG attached.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    private void getMoreStockUploadListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/storeStockReport/getStoreStockReportList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Integer division turns the row count into the next page: with 20 rows, 20 / 10 + 1 asks
        // for page 3. Load-more is only switched on in success branches, after the adapter has
        // been created, so the count here comes from a live adapter.
        map.put("pageOffset", "" + ((mHistoryListAdapter.getCount() / DEFAULT_PAGE_SIZE) + 1));
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        map.put("storeName", "");//搜索的门店名,默认查询全部

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<StockUploadHistory> list = JsonUtil.parseStockUploadHistoryList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The load-more footer is stopped first so it ends on success and on
                        // server errors alike.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<StockUploadHistory> list = (List<StockUploadHistory>) t.getResponseObject();

                            // New rows are appended to the existing list rather than replacing it.
                            if (mHistoryListAdapter != null) {
                                mHistoryListAdapter.addMoreData(list);
                            }
                            // Same rule as the first page: fewer than DEFAULT_PAGE_SIZE rows ends
                            // paging.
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
            public void onErrorResponse(VolleyError volleyError) {
                // A failed next page leaves the loaded rows and the status layout untouched; only
                // the footer and the error message react.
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
     * Holds the list object it is given and renders each StockUploadHistory as a row that opens
     * the report's detail screen.
     */
    private class HistoryListAdapter extends BaseAdapter {

        private List<StockUploadHistory> list;

        private HistoryListAdapter(List<StockUploadHistory> list) {
            this.list = list;
        }

        /**
         * Replaces the reference instead of copying, so later appends go into the list from the
         * latest page-one response.
         */
        private void notifyDataSetChanged(List<StockUploadHistory> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<StockUploadHistory> list) {
            // Appends into the same list object received from the parser, so that list must be
            // mutable.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the error handlers rely on when deciding to
            // show the failure screen.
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
            ViewHolder holder;
            // Kept final so the click listener below captures this row's report and not whatever
            // the recycled view shows later.
            final StockUploadHistory history = list.get(position);
            // Only freshly inflated rows look up their views; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_stock_upload_history_list, parent, false);
                holder.vDividerView = convertView.findViewById(R.id.view_divider);
                holder.vStoreName = (TextView) convertView.findViewById(R.id.tv_store_name);
                holder.vStoreAddress = (TextView) convertView.findViewById(R.id.tv_store_address);
                holder.vReportCode = (TextView) convertView.findViewById(R.id.tv_stock_number);
                holder.vReportNum = (TextView) convertView.findViewById(R.id.tv_breed_count);
                holder.vReportTime = (TextView) convertView.findViewById(R.id.tv_upload_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vStoreName.setText(history.getStoreName());
            holder.vStoreAddress.setText(history.getStoreAddress());
            holder.vReportCode.setText(history.getReportStockCode());
            holder.vReportNum.setText(history.getReportNum());
            holder.vReportTime.setText(history.getReportTime());

            // Set on every bind because recycled views would otherwise open the report of the row
            // they showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, StockUploadDetailActivity.class);
                    intent.putExtra("id", history.getId());
                    startActivity(intent);
                }
            });
            // The last row hides its divider; both branches are needed because a recycled view may
            // arrive with either visibility.
            if (position == getCount() - 1) {
                holder.vDividerView.setVisibility(View.GONE);
            } else {
                holder.vDividerView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            View vDividerView;
            TextView vStoreName;
            TextView vStoreAddress;
            TextView vReportCode;
            TextView vReportNum;
            TextView vReportTime;
        }
    }

    /**
     * Filled from the dealer picked in the dialog and forwarded to the terminal selection screen.
     */
    private String dealerId = "";
    private String cdsDealerId = "";

    /**
     * Loads the salesman's contracted dealers for the store and shows them in a picker, with a
     * progress dialog covering the request.
     */
    private void getDealerTypeList() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/listSalesmanContractDealer";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("storeId", id);
        map.put("dealerName", "");//指定经销商名字,默认为全部
        map.put("pageOffset", "1");
        // One page of 1000 is requested so the picker gets the whole list without paging.
        map.put("pageNumber", "1000");//一次性查出所有的

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ClientMessage> list = JsonUtil.parseDealerList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The progress dialog is closed before either branch, so it never outlives
                        // the response.
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<ClientMessage> list = (List<ClientMessage>) t.getResponseObject();
                            // An empty list only adds a toast; the picker is still shown
                            // afterwards with that list.
                            if (list == null || list.size() == 0) {
                                showToast("暂无签约经销商");
                            }
                            showMultipleChoiceDialog(list);
                        } else {
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    private void showMultipleChoiceDialog(List<ClientMessage> list) {
        SelectClientMessageDialog dialog = new SelectClientMessageDialog(mContext, R.style.dialog);
        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectClientMessageDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectClientMessageDialog dialog, ClientMessage clientMessage) {
                dialog.dismiss();
                // Both ids are taken from the picked entry and stored in fields before being
                // checked.
                dealerId = clientMessage.getMessgaeId();
                cdsDealerId = clientMessage.getCdsMsgId();
                // Only a non-empty dealerId moves on; cdsDealerId is forwarded as is, even if
                // empty or null.
                if (dealerId != null && !dealerId.equals("")) {
                    Intent intent = new Intent(mContext, SelectTerminatorActivity.class);
                    // The type extra tells SelectTerminatorActivity that the selection belongs to
                    // a stock upload.
                    intent.putExtra("type", "STOCK_UPLOAD_TYPE");
                    intent.putExtra("dealerId", dealerId);
                    intent.putExtra("cdsDealerId", cdsDealerId);
                    startActivity(intent);
                } else {
                    showToast("请先选择经销商");
                }
            }
        });
        dialog.show();
    }

}
