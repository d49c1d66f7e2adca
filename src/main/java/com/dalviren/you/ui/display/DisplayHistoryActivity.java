/*
 * Lists display-visit reports in pages of ten and lets the user start a new one. onCreate looks up
 * views, attaches listeners and then fetches page one. Pull-to-refresh, a tap on the failure
 * layout and a matching RefreshDataEvent all repeat that first-page fetch, which replaces the
 * adapter's rows; the list's load-more callback fetches the next page and appends it. Each request
 * is a tagged Volley POST whose raw response goes through a ParseDataHandler, where
 * executeParseData turns the JSON into a BaseResponseData and onResult updates the UI. The
 * adapter's row count is shared state: it sets the next page number and decides whether an error
 * shows the failure screen or keeps the current rows.
 */
package com.dalviren.you.ui.display;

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
import com.dalviren.you.model.DisplayHistory;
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

public class DisplayHistoryActivity extends BaseActivity {

    /**
     * Rows asked for per request. A page shorter than this is taken as the last one, which turns
     * load-more off.
     */
    private final static int DEFAULT_PAGE_SIZE = 10;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;
    /**
     * Created by the first successful first-page fetch and kept afterwards. While it is still
     * null, the error paths treat it like an empty list.
     */
    private StoreListAdapter mStoreListAdapter;
    /**
     * dealerId and cdsDealerId are overwritten on each dialog selection and forwarded as extras to
     * SelectTerminatorActivity.
     */
    String dealerId = "";
    String cdsDealerId = "";
    /**
     * Sent as the storeId parameter of the dealer query; it starts empty.
     */
    String storeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_history);
        initToolBar(R.string.display_history, 0, R.color.white);
        // Views must be looked up before setListener attaches handlers to them. The first-page
        // request comes last so its callbacks find the list and status layout ready.
        initView();
        setListener();
        getDisplayListRequest();
    }

    @Override
    protected void initView() {
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // The status layout switches between this swipe container and its request, no-data and
        // failure views.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_order_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_display_history);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_add_display).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDealerTypeList();
            }
        });
        // Only load-more does work here; pull-to-refresh is handled by the SwipeRefreshLayout
        // listener below.
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                getMoreDisplayListRequest();
            }
        });
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the loading view before retrying so the failure screen does not stay
                // up while the request runs.
                vStatusSwitchLayout.showRequestLayout();
                getDisplayListRequest();
            }
        });
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDisplayListRequest();
            }
        });
        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchDisplayHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRefreshData(RefreshDataEvent event) {
        // Only events whose refreshType equals this key trigger a reload. POSTING mode runs the
        // handler on whichever thread posted the event.
        if (TextUtils.equals("display_refresh_data_type", event.refreshType)) {
            // With no rows yet, the full-screen loading view is shown. Otherwise the swipe spinner
            // keeps the current rows visible while page one is fetched again.
            if (mStoreListAdapter == null || mStoreListAdapter.getCount() == 0) {
                vStatusSwitchLayout.showRequestLayout();
            } else {
                vSwipeRefreshLayout.setRefreshing(true);
            }
            getDisplayListRequest();
        }
    }

    /**
     * Fetches the dealers for storeId and opens the selection dialog with them. A progress dialog
     * stays up until either the parsed result or a network error arrives.
     */
    private void getDealerTypeList() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/listSalesmanContractDealer";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("storeId", storeId);
        map.put("dealerName", "");
        // Page 1 with up to 1000 entries, so the dealer list is requested in a single call.
        map.put("pageOffset", "1");
        map.put("pageNumber", "1000");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // ParseDataHandler is built with the activity's mHandler. Its onResult receives
                // the BaseResponseData type that executeParseData returns.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The dealer list is parsed only for a success code. Otherwise the
                        // response object stays unset and onResult hands the result to
                        // handlerException.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ClientMessage> list = JsonUtil.parseDealerList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<ClientMessage> list = (List<ClientMessage>) t.getResponseObject();
                            // A null or empty list only adds a toast; the dialog below is still
                            // opened with it.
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
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        // Every request here carries the cookie-based header and the TAG tag, which lets the
        // Volley queue cancel them together by tag.
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Shows the dealer picker; a pick dismisses the dialog and stores both dealer ids in fields
     * before the check below.
     */
    private void showMultipleChoiceDialog(List<ClientMessage> list) {
        SelectClientMessageDialog dialog = new SelectClientMessageDialog(mContext, R.style.dialog);
        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectClientMessageDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectClientMessageDialog dialog, ClientMessage message) {
                dialog.dismiss();
                dealerId = message.getMessgaeId();
                cdsDealerId = message.getCdsMsgId();
                // A null or empty id stops the flow with a toast instead of opening the terminator
                // screen.
                if (dealerId == null || dealerId.equals("")) {
                    showToast("请先选择经销商");
                } else {
                    Intent intent = new Intent(mContext, SelectTerminatorActivity.class);
                    intent.putExtra("type", "DISPLAY_TYPE");
                    intent.putExtra("dealerId", dealerId);
                    intent.putExtra("cdsDealerId", cdsDealerId);
                    startActivity(intent);
                }
            }
        });
        dialog.show();
    }

    /**
     * Always asks for page 1, so every call rebuilds the list from the top rather than appending
     * to it.
     */
    private void getDisplayListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/visitDisplay/getDisPlayVisitList";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset", "1");
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        map.put("storeName", "");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                // The spinner stops as soon as any response arrives, before parsing, so it also
                // stops when the response carries an error code.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<DisplayHistory> list = JsonUtil.parseDisplayHistoryList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<DisplayHistory> list = (List<DisplayHistory>) t.getResponseObject();
                            // The first success creates and attaches the adapter. Later successes
                            // swap its whole list through the one-argument notifyDataSetChanged.
                            if (mStoreListAdapter == null) {
                                mStoreListAdapter = new StoreListAdapter(list);
                                vListView.setAdapter(mStoreListAdapter);
                            } else {
                                mStoreListAdapter.notifyDataSetChanged(list);
                            }
                            // Example: 10 rows returned leaves load-more on; 7 rows means there is
                            // no further page, so it is turned off.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // An empty first page shows the no-data layout instead of an empty
                            // list.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(t);
                            // A server error replaces the screen with the failure layout only when
                            // there is nothing to show. Otherwise the old rows stay and only
                            // handlerException reports it.
                            if (mStoreListAdapter == null || mStoreListAdapter.getCount() == 0) {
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
                // Network errors follow the same rule: rows already shown are kept, and the
                // failure layout appears only when none exist.
                if (mStoreListAdapter == null || mStoreListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Appends the next page. It reads mStoreListAdapter.getCount(), so it relies on the adapter
     * created by an earlier first-page fetch.
     */
    private void getMoreDisplayListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/visitDisplay/getDisPlayVisitList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // The next page number comes from the rows already loaded, counting from 1. For example,
        // with 20 rows loaded, 20 / 10 + 1 = 3.
        map.put("pageOffset", "" + (mStoreListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1));
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        map.put("storeName", "");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<DisplayHistory> list = JsonUtil.parseDisplayHistoryList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The load-more footer is stopped on every parsed result, success or not,
                        // and also in the error listener below.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<DisplayHistory> list = (List<DisplayHistory>) t.getResponseObject();
                            if (mStoreListAdapter != null) {
                                mStoreListAdapter.addMoreData(list);
                            }
                            // This uses the same rule as the first page: a short page turns
                            // load-more off, and a full page keeps it on.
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
     * Holds the list object it is given and reads rows straight from it. addMoreData grows that
     * same list, while the one-argument notifyDataSetChanged replaces it.
     */
    private class StoreListAdapter extends BaseAdapter {

        private List<DisplayHistory> list;

        private StoreListAdapter(List<DisplayHistory> list) {
            this.list = list;
        }

        private void notifyDataSetChanged(List<DisplayHistory> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<DisplayHistory> list) {
            // Adds in place, so the list passed to the constructor or to the last full refresh is
            // itself modified.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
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
            final DisplayHistory history = list.get(position);
            ViewHolder holder;
            // Views are inflated only when there is none to recycle. The holder kept in the view's
            // tag avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_display_history_list, parent, false);
                holder.vStoreName = (TextView) convertView.findViewById(R.id.tv_store_name);
                holder.vStoreAddress = (TextView) convertView.findViewById(R.id.tv_store_address);
                holder.vReportTime = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vStoreName.setText(history.getStoreName());
            holder.vStoreAddress.setText(history.getStoreAddress());
            holder.vReportTime.setText(history.getReportTime());
            // The listener is set on every bind, so a recycled view opens the detail screen for
            // the row it now shows, passing that row's displayId.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DisplayDetailActivity.class);
                    intent.putExtra("displayId", history.getDisplayId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView vStoreName;
            TextView vStoreAddress;
            TextView vReportTime;
        }
    }
}
