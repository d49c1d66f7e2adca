/*
 * Shows a paged history of material reports: each page is posted to the report-list endpoint
 * through the Volley queue, parsed by ParseDataHandler (executeParseData, then onResult), and fed
 * into the inner HistoryListAdapter. The first page loads on create, on swipe refresh, on a tap of
 * the failure layout and on a matching RefreshDataEvent, and it replaces the adapter's list.
 * Load-more requests the next page, worked out from the adapter's row count, and appends it. The
 * adapter is the shared state: whether it is null or empty decides if a failure shows the full
 * failure layout or only a message. The add button fetches contracted dealers and opens a picker
 * that launches the terminal screen.
 */
package com.dalviren.you.ui.materiel;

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
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.SelectClientMessageDialog;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 物料上报历史列表
 */
public class MaterielHistory extends BaseActivity {
    
    /**
     * Sent as pageNumber, and also used to judge whether more pages exist: a page shorter than
     * this turns load-more off.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    
    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;
    
    private HistoryListAdapter mHistoryListAdapter;
    /**
     * Sent as the storeId parameter of the dealer-list request.
     */
    private String storeId = "";
    /**
     * Set from the dealer picked in the picker dialog and passed on as an intent extra together
     * with cdsDealerId.
     */
    String dealerId = "";
    String cdsDealerId = "";
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // initView must run before setListener, because the listeners attach to the views found
        // there; the first request runs last so that its callbacks find every view field set.
        setContentView(R.layout.activity_materiel_upload_history);
        initToolBar(R.string.materiel_upload_history, 0, R.color.white);
        
        initView();
        
        setListener();
        
        getMaterielUploadListRequest();
    }
    
    @Override
    protected void initView() {
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        
        // The swipe layout becomes the content state of the switcher, which swaps it with the
        // request, no-data and failure states.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_stock_upload_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_materiel_history);
    }
    
    @Override
    protected void setListener() {
    
        findViewById(R.id.layout_add_materiel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDealerTypeList();
            }
        });
    
        // XListView's own pull refresh is left empty; refreshing goes through the
        // SwipeRefreshLayout listener set below.
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            
            }
    
            @Override
            public void onLoadMore() {
                getMoreMaterielUploadListRequest();
            }
        });
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switcher shows the request state before the first page is fetched again, so
                // the failure view does not stay up while loading.
                vStatusSwitchLayout.showRequestLayout();
                getMaterielUploadListRequest();
            }
        });
        
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMaterielUploadListRequest();
            }
        });
    
        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchMaterialHistoryActivity.class);
                startActivity(intent);
            }
        });
    }
    
    /**
     * Delivered on the posting thread, and only events whose refreshType is
     * "material_refresh_data_type" are acted on. When rows already exist, the swipe spinner is
     * shown so they stay visible during the reload; otherwise the full request state is shown.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRefreshData(RefreshDataEvent event) {
        if (TextUtils.equals("material_refresh_data_type", event.refreshType)) {
            if (mHistoryListAdapter != null && mHistoryListAdapter.getCount() != 0) {
                vSwipeRefreshLayout.setRefreshing(true);
            } else {
                vStatusSwitchLayout.showRequestLayout();
            }
            getMaterielUploadListRequest();
        }
        
    }
    
    /**
     * Always asks for page "1" with DEFAULT_PAGE_SIZE rows, so on success it replaces whatever the
     * adapter held instead of appending.
     */
    private void getMaterielUploadListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/advertiseMaterialInter/listAdvertiseMaterialReport";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset", "1");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        map.put("storeName", "");
    
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response body is printed to standard output before it is parsed.
                System.out.println("res:" + response);
                // The swipe spinner is stopped on every response, before parsing, whether the code
                // turns out to be success or not.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        // The list is parsed and attached only when the code is the success code;
                        // otherwise the bare result is returned so onResult can hand it to
                        // handlerException.
                        BaseResponseData reult = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                            List<com.dalviren.you.model.MaterielHistory> list = JsonUtil.parseMarterielHistoryList(data);
                            reult.setResponseObject(list);
                        }
                        return reult;
                    }
    
                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<com.dalviren.you.model.MaterielHistory> list = (List<com.dalviren.you.model.MaterielHistory>) t.getResponseObject();
                        
                            // The first success creates and binds the adapter; later ones swap in
                            // the new list through the adapter's own overload.
                            if (mHistoryListAdapter == null) {
                                mHistoryListAdapter = new HistoryListAdapter(list);
                                vListView.setAdapter(mHistoryListAdapter);
                            } else {
                                mHistoryListAdapter.notifyDataSetChanged(list);
                            }
                            // With 7 rows returned, load-more turns off; with exactly 10 it stays
                            // on, and if the server has no more, the next load-more returns 0 rows
                            // and turns it off then.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
    
                            // An empty first page shows the no-data state, whose button text was
                            // set in initView.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(t);
                            // The failure state is shown only when no rows are on screen; with
                            // rows present the old list stays and handlerException alone reports
                            // the error.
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
            public void onErrorResponse(VolleyError error) {
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                // Same rule as a bad response code: a network error replaces the screen only when
                // there are no rows to keep.
                if (mHistoryListAdapter == null || mHistoryListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // The header carries the application's stored cookie, and the TAG tag lets Volley cancel
        // these requests as a group.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }
    
    /**
     * Asks for up to 1000 dealers as one page; the progress dialog shown first is dismissed on
     * both the result and the network-error paths.
     */
    private void getDealerTypeList() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/listSalesmanContractDealer";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("storeId", storeId);
        map.put("dealerName", "");
        map.put("pageOffset", "1");
        map.put("pageNumber", "1000");
        
        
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
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<ClientMessage> list = (List<ClientMessage>) t.getResponseObject();
                            // An empty or missing list shows a toast, but the picker dialog is
                            // still opened with that same list.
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
        request.setTag(TAG);
        queue.add(request);
    }
    
    /**
     * On a pick, the dialog is dismissed and both dealer ids are stored in the fields; the
     * terminal screen opens only when dealerId is neither null nor empty, otherwise a toast asks
     * for a dealer.
     */
    private void showMultipleChoiceDialog(List<ClientMessage> list) {
        SelectClientMessageDialog dialog = new SelectClientMessageDialog(mContext, R.style.dialog);
        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectClientMessageDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectClientMessageDialog dialog, ClientMessage clientMessage) {
                dialog.dismiss();
                dealerId = clientMessage.getMessgaeId();
                cdsDealerId = clientMessage.getCdsMsgId();
                if (dealerId == null || dealerId.equals("")) {
                    showToast("请先选择经销商");
                } else {
                    Intent intent = new Intent(mContext, MaterielTerminalActivity.class);
                    intent.putExtra("dealerId", dealerId);
                    intent.putExtra("cdsDealerId", cdsDealerId);
                    startActivity(intent);
                }
            }
        });
        dialog.show();
    }
    
    /**
     * Dereferences mHistoryListAdapter, so it depends on the first page having loaded; in this
     * class load-more is only turned on in the first-page success branch, after the adapter
     * exists.
     */
    private void getMoreMaterielUploadListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/advertiseMaterialInter/listAdvertiseMaterialReport";
        ArrayMap<String, String> map = new ArrayMap<>();
        // The next page number is count / 10 + 1: 10 rows give "2" and 20 rows give "3". Integer
        // division means 15 rows also give "2", so full pages are assumed.
        map.put("pageOffset", mHistoryListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1 + "");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        map.put("storeName", "");
    
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                // The footer spinner stops before parsing, so it ends on every response whatever
                // the result code.
                vListView.stopLoadMore();
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData reult = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                            List<com.dalviren.you.model.MaterielHistory> list = JsonUtil.parseMarterielHistoryList(data);
                            reult.setResponseObject(list);
                        }
                        return reult;
                    }
    
                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<com.dalviren.you.model.MaterielHistory> list = (List<com.dalviren.you.model.MaterielHistory>) t.getResponseObject();
                        
                            // New rows are appended to the adapter's current list instead of
                            // replacing it.
                            if (mHistoryListAdapter != null) {
                                mHistoryListAdapter.addMoreData(list);
                            }
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            handlerException(t);
                            // On a bad code the failure state appears only when no adapter exists;
                            // rows already shown stay in place.
                            if (mHistoryListAdapter == null) {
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
     * Holds the list by reference: the notifyDataSetChanged overload swaps it for a new one, and
     * addMoreData appends into the list currently held.
     */
    private class HistoryListAdapter extends BaseAdapter {
        private List<com.dalviren.you.model.MaterielHistory> list;
        
        private HistoryListAdapter(List<com.dalviren.you.model.MaterielHistory> list) {
            super();
            this.list = list;
        }
        
        private void notifyDataSetChanged(List<com.dalviren.you.model.MaterielHistory> list) {
            this.list = list;
            super.notifyDataSetChanged();
        }
        
        private void addMoreData(List<com.dalviren.you.model.MaterielHistory> list) {
            // Calls the list's addAll, so the list received on the first page is grown in place
            // before the base refresh redraws the rows.
            this.list.addAll(list);
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            // A null list counts as zero rows, which the emptiness checks in the activity rely on.
            return list == null ? 0 : list.size();
        }
        
        @Override
        public Object getItem(int position) {
            // Rows are not exposed through getItem or getItemId; getView reads the list directly
            // by position.
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final com.dalviren.you.model.MaterielHistory history = list.get(position);
            ViewHolder holder;
            // Holder pattern: a row is inflated and its views looked up only when no recycled view
            // is passed in, and the holder rides on the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                
                convertView = getLayoutInflater().inflate(R.layout.item_materiel_upload_history_list, parent, false);
                holder.vDividerView = convertView.findViewById(R.id.view_divider);
                holder.vStoreName = (TextView) convertView.findViewById(R.id.tv_store_name);
                holder.vStoreAddress = (TextView) convertView.findViewById(R.id.tv_store_address);
                holder.vReportTime = (TextView) convertView.findViewById(R.id.tv_upload_time);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.vStoreName.setText(history.getStoreName());
            holder.vStoreAddress.setText(history.getStoreAddress());
            holder.vReportTime.setText(history.getReportTimeStr());
            // The listener is set on every bind, so a recycled row opens the detail screen for the
            // modNumber of the history now shown, not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MaterielUploadDetailActivity.class);
                    intent.putExtra("modNumber", history.getModNumber());
                    startActivity(intent);
                }
            });
            // The divider is hidden only on the last row. Both branches set visibility because a
            // recycled row keeps whatever state it had before.
            if (position == getCount() - 1) {
                holder.vDividerView.setVisibility(View.GONE);
            } else {
                holder.vDividerView.setVisibility(View.VISIBLE);
            }
            
            return convertView;
        }
        
        /**
         * Caches the three text views and the divider of one inflated row.
         */
        class ViewHolder {
            TextView vStoreName;
            TextView vStoreAddress;
            TextView vReportTime;
            View vDividerView;
        }
    }
}
