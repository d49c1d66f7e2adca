/*
 * Lets a user search stores by name and pick one, then opens a follow-up screen chosen by the
 * "type" extra. Pressing the keyboard's search action saves the typed text and posts a first-page
 * request. Reaching the end of the list posts further pages with that same text, and
 * StoreListAdapter appends them. Both requests use the same store-list endpoint, a page size of 10
 * and the same parse steps; they differ in how results reach the adapter and the status layout.
 * Tapping a row forwards the store's id, plus dealer ids and store details for some targets, to
 * the matching screen.
 */
package com.dalviren.you.ui.terminator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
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
import com.dalviren.you.constants.ReportType;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.TerminatorStore;
import com.dalviren.you.ui.display.DisplayApplyActivity;
import com.dalviren.you.ui.stock.StockUploadActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

public class SearchTerminatorActivity extends BaseActivity {
    /**
     * Target selector read from the intent; StoreListAdapter's row click switches on it, and a
     * value that matches none of its three cases makes a tap do nothing.
     */
    private String type;
    /**
     * These two stay empty unless the intent supplies a non-empty value, and are forwarded
     * unchanged to the display-apply and stock-upload screens.
     */
    private String dealerId = "";
    private String cdsDealerId = "";
    /**
     * Text captured when the search action fires. The retry and load-more requests reuse it, so
     * later pages match the submitted text even if the box has since been edited.
     */
    private String searchKey;
    /**
     * Rows per request. It is also the threshold for deciding whether another page may exist, and
     * the divisor for the next page number.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Created on the first successful search and kept afterwards. Null means no results have been
     * shown yet, and the error paths use that to choose between the failure and content layouts.
     */
    private StoreListAdapter mStoreListAdapter;

    private EditText vSearch;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;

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
        type = getIntent().getStringExtra("type");
        if(!getIntent().getStringExtra("dealerId").equals("")){
            dealerId = getIntent().getStringExtra("dealerId");
        }
        if(!getIntent().getStringExtra("cdsDealerId").equals("")){
            cdsDealerId = getIntent().getStringExtra("cdsDealerId");
        }
        vSearch = (EditText) findViewById(R.id.et_search);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // Only load-more paging is used; the refresh callback below is empty, so pull-to-refresh
        // is off.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);

        // The list starts visible and empty inside the status layout, which later switches between
        // the request, content, no-data and failure states.
        vStatusSwitchLayout.setContentView(vListView);
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);
        // Runs 100 ms later on mHandler. Focus is requested before showSoftInput because the
        // keyboard attaches to the focused view.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vSearch.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(vSearch, 0);   //设置软键盘的状态

            }
        },100);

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
                boolean handled = false;
                // Only IME_ACTION_SEARCH is consumed; returning false for other actions leaves
                // them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = v.getText().toString();
                    // Shows the loading state before the request, so the old list or failure view
                    // is replaced while waiting.
                    vStatusSwitchLayout.showRequestLayout();
                    getStoreListRequest();
                    Utils.hideSoftInput(v);
                    handled = true;
                }
                return handled;
            }
        });
        // Retry repeats a first-page request with the last submitted searchKey.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getStoreListRequest();
            }
        });
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

                getMoreStoreListRequest();
            }
        });

    }

    /**
     * Requests page 1 of stores whose name matches searchKey and replaces the adapter's contents
     * with the result. The adapter is created on the first success and reused afterwards.
     */
    private void getStoreListRequest() {

        String url = HttpHelper.HTTP_URL + "/inter/storeDoorHead/getSalesmanStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();

        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("storeName",searchKey);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // executeParseData builds a BaseResponseData and attaches the parsed store list
                // only when the code equals SUCCESS_CODE. onResult casts that same response object
                // back, so its cast relies on the same success check.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData responseData = JsonUtil.toObject(response,
                                BaseResponseData.class);

                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<TerminatorStore> list = JsonUtil.parseTerminatorStoreList(response);
                            responseData.setResponseObject(list);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<TerminatorStore> list = (List<TerminatorStore>) responseData.getResponseObject();
                            if (mStoreListAdapter == null) {
                                mStoreListAdapter = new StoreListAdapter(list);
                                vListView.setAdapter(mStoreListAdapter);
                            } else {
                                mStoreListAdapter.notifyDataSetChanged(list);
                            }

                            // A short page means no more rows: 7 results turn load-more off, while
                            // exactly 10 keep it on, and the next request then finds out whether
                            // an 11th row exists.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false,0);
                            } else {
                                vListView.setPullLoadEnable(true,0);
                            }

                            // An empty result shows the no-data image and hint instead of a blank
                            // list.
                            if(list.size()>0){
                                vStatusSwitchLayout.showContentLayout();
                            }else{
                                vStatusSwitchLayout.showNoDataLayout();
                            }


                        } else {
                            // On a non-success code, the failure layout appears only before any
                            // adapter exists; otherwise the earlier results stay visible.
                            handlerException(responseData);
                            if (mStoreListAdapter == null) {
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
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                // A network error also shows the failure layout when the adapter exists but is
                // empty, for example after a prior search returned no rows.
                if (mStoreListAdapter == null || mStoreListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        // Carries the session cookie in the header and tags the request with TAG, which Volley's
        // RequestQueue can use to cancel tagged requests together.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }
    /**
     * Fetches the next page for the same searchKey and appends it to the existing adapter.
     */
    private void getMoreStoreListRequest() {

        String url = HttpHelper.HTTP_URL + "/inter/storeDoorHead/getSalesmanStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();

        // The next page number comes from the rows already loaded: with 20 rows, 20 / 10 + 1 = 3.
        // Integer division counts only full pages, and this is consistent because load-more is
        // switched off after any short page.
        map.put("pageOffset", "" + (mStoreListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1));
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("storeName",searchKey);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData responseData = JsonUtil.toObject(response,
                                BaseResponseData.class);

                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<TerminatorStore> list = JsonUtil.parseTerminatorStoreList(response);
                            responseData.setResponseObject(list);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        // The load-more indicator is stopped first, so it ends on both success and
                        // non-success codes; the network error path does the same.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<TerminatorStore> list = (List<TerminatorStore>) responseData.getResponseObject();
                            if (mStoreListAdapter != null) {
                                mStoreListAdapter.addMoreData(list);
                            }
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false,0);
                            } else {
                                vListView.setPullLoadEnable(true,0);
                            }
                        } else {
                            // A failure here leaves the status layout alone, so the rows already
                            // loaded stay on screen.
                            handlerException(responseData);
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
     * Holds the current result list for the ListView, and getView reads rows straight from that
     * list by position.
     */
    private class StoreListAdapter extends BaseAdapter {

        private List<TerminatorStore> list;

        private StoreListAdapter(List<TerminatorStore> list) {
            this.list = list;
        }

        /**
         * Swaps in the list from a fresh search, dropping rows from any earlier pages.
         */
        private void notifyDataSetChanged(List<TerminatorStore> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Appends into the list object currently held, which is the one received from the latest
         * first-page response, and then redraws.
         */
        private void addMoreData(List<TerminatorStore> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Treats a null list as empty.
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
            final TerminatorStore store = list.get(position);
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag instead of looking up its
            // views again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_select_terminator_list, parent, false);
                holder.vTerminatorName = (TextView) convertView.findViewById(R.id.tv_terminator_name);
                holder.vTerminatorAddress = (TextView) convertView.findViewById(R.id.tv_terminator_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vTerminatorName.setText(store.getStoreName());
            holder.vTerminatorAddress.setText(store.getStoreAddress());
            // The listener is set again on every bind, so a recycled row opens the store it
            // currently shows, captured through the final store variable.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (type) {
                        //进入门头上传页面
                        case "DOOR_HEAD_TYPE":
                            Intent intent = new Intent(mContext, TerminatorDoorHeaderEditActivity.class);
                            intent.putExtra("storeId", store.getStoreId());
                            startActivity(intent);
                            break;

                        // Display apply and stock upload both receive the direct report type, both
                        // dealer ids and an empty planId.
                        case "DISPLAY_TYPE":
                            Intent displayApplyIntent = new Intent(mContext, DisplayApplyActivity.class);
                            displayApplyIntent.putExtra("storeId", store.getStoreId());
                            displayApplyIntent.putExtra("dealerId",dealerId);
                            displayApplyIntent.putExtra("cdsDealerId",cdsDealerId);
                            displayApplyIntent.putExtra("reportType",ReportType.DIRECT_REPORT_TYPE);
                            displayApplyIntent.putExtra("planId", "");
                            startActivity(displayApplyIntent);
                            break;

                        case "STOCK_UPLOAD_TYPE":
                            Intent stockUploadIntent = new Intent(mContext, StockUploadActivity.class);
                            stockUploadIntent.putExtra("storeId", store.getStoreId());
                            // Stock upload also receives the store's name and address, not just
                            // its id.
                            stockUploadIntent.putExtra("storeName", store.getStoreName());
                            stockUploadIntent.putExtra("storeAddress", store.getStoreAddress());
                            stockUploadIntent.putExtra("reportType",ReportType.DIRECT_REPORT_TYPE);
                            stockUploadIntent.putExtra("dealerId",dealerId);
                            stockUploadIntent.putExtra("cdsDealerId",cdsDealerId);
                            stockUploadIntent.putExtra("planId","");
                            startActivity(stockUploadIntent);
                            break;
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches a row's two text views; getView stores it in the row's tag.
         */
        class ViewHolder {
            private TextView vTerminatorName;
            private TextView vTerminatorAddress;
        }
    }
}
