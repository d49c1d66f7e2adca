/*
 * Searches stock upload reports by store name and shows them in a paged list that grows as the
 * user scrolls. Pressing the keyboard's search action stores the typed text in searchKey and asks
 * for page 1. Scrolling to the bottom asks for the next page with the same searchKey and appends
 * it. Each response goes through a ParseDataHandler: executeParseData turns the raw text into a
 * BaseResponseData, and onResult updates the adapter and the status layout. Tapping a row opens
 * StockUploadDetailActivity with that row's id.
 */
package com.dalviren.you.ui.stock;

import android.content.Context;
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

import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.StockUploadHistory;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

public class SearchStockUploadActivity extends BaseActivity {
    /**
     * Rows per page. It is the page size sent to the server and also the test for whether more
     * pages exist: a page shorter than this turns load-more off.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    private EditText vSearch;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;

    private HistoryListAdapter mHistoryListAdapter;

    /**
     * Text from the last search action, sent as storeName by both the first-page and load-more
     * requests. Later pages keep following that query even if the box has been edited since.
     */
    private String searchKey;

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
        vSearch = (EditText)findViewById(R.id.et_search);
        vStatusSwitchLayout = (StatusSwitchLayout)findViewById(R.id.status_layout);

        vListView = (XListView)findViewById(R.id.listView);
        // Only auto load-more at the bottom is used, which is why onRefresh below is left empty.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setContentView(vListView);
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);

        // Posted to mHandler with a 100 ms delay instead of run inline, so the focus and keyboard
        // request run after onCreate has finished setting up the screen.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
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
                // Only the IME search action starts a query. Returning true consumes it; any other
                // action returns false so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = v.getText().toString();
                    // The request screen is shown first. The request always asks for page 1, so a
                    // new search starts over instead of continuing the old paging.
                    vStatusSwitchLayout.showRequestLayout();
                    getStockUploadListRequest();
                    Utils.hideSoftInput(v);
                    return true;
                }
                return false;
            }
        });
        // Retry from the failure screen repeats the first-page request with the current searchKey.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getStockUploadListRequest();
            }
        });
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                getMoreStockUploadListRequest();
            }
        });
    }

    /**
     * Fetches page 1 for searchKey. On success it replaces the adapter's rows, sets load-more from
     * the page size, and picks the content or no-data screen. A server error code or network error
     * shows the failure screen only when no rows are on screen.
     */
    private void getStockUploadListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/storeStockReport/getStoreStockReportList";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE+"");
        map.put("storeName", searchKey);
        StringRequest request = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("res:" + response);
                        // executeParseData builds the response object and onResult receives what
                        // it returns. start() sets this off, so the callback must be attached
                        // before start.
                        ParseDataHandler<BaseResponseData> parseDataHandler
                                = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String res) {
                                BaseResponseData responseData = JsonUtil.toObject(res, BaseResponseData.class);
                                // The list is parsed and attached only for the success code.
                                // onResult checks the code again before casting getResponseObject,
                                // so it never casts a missing list.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<StockUploadHistory> list = JsonUtil.parseStockUploadHistoryList(res);
                                    responseData.setResponseObject(list);
                                }
                                return responseData;
                            }

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<StockUploadHistory> list = (List<StockUploadHistory>) responseData.getResponseObject();
                                    // The adapter is made on the first successful result. Later
                                    // searches swap its list through the
                                    // notifyDataSetChanged(list) overload instead of building a
                                    // new adapter.
                                    if (mHistoryListAdapter == null) {
                                        mHistoryListAdapter = new HistoryListAdapter(list);
                                        vListView.setAdapter(mHistoryListAdapter);
                                    } else {
                                        mHistoryListAdapter.notifyDataSetChanged(list);
                                    }
                                    // With 10 rows back, load-more stays on; with 7 it turns off.
                                    // A final page of exactly 10 leaves it on, and the next load
                                    // then returns fewer and turns it off.
                                    if(list.size() < DEFAULT_PAGE_SIZE)
                                        vListView.setPullLoadEnable(false, 0);
                                    else
                                        vListView.setPullLoadEnable(true, 0);
                                    // An empty result shows the no-data screen with the search
                                    // image and hint set in initView.
                                    if (list.size() > 0) {
                                        vStatusSwitchLayout.showContentLayout();
                                    } else {
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }

                                } else {
                                    handlerException(responseData);
                                    // A failure only replaces the screen when there are no rows
                                    // yet; otherwise the earlier results stay visible.
                                    if (mHistoryListAdapter == null || mHistoryListAdapter.getCount() == 0) {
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
                // Same rule as for a server error code: the failure screen only replaces an empty
                // list.
                if (mHistoryListAdapter == null || mHistoryListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        // Headers carry the cookie held by mainApplication. The map is turned into POST parameters
        // by Utils.getParams.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Fetches the next page and appends it. It reads the adapter's row count, so it expects a
     * first page to have already created mHistoryListAdapter.
     */
    private void getMoreStockUploadListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/storeStockReport/getStoreStockReportList";
        // With 20 rows loaded, integer division gives 20 / 10 + 1 = 3, so page 3 of 10 rows is
        // asked for.
        ArrayMap<String, String> map = new ArrayMap<>();
        // next page number, derived from the number of items already loaded
        map.put("pageOffset", mHistoryListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1 + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE+"");
        map.put("storeName", searchKey);
        StringRequest request = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler
                                = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String res) {
                                BaseResponseData responseData = JsonUtil.toObject(res, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<StockUploadHistory> list = JsonUtil.parseStockUploadHistoryList(res);
                                    responseData.setResponseObject(list);
                                }
                                return responseData;
                            }

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                // The load-more footer is reset before the branch, so it stops
                                // spinning whether the page succeeded or failed.
                                vListView.stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<StockUploadHistory> list = (List<StockUploadHistory>) responseData.getResponseObject();
                                    if (mHistoryListAdapter != null) {
                                        // New rows are appended to the adapter's existing list in
                                        // place.
                                        mHistoryListAdapter.addMoreData(list);
                                    }
                                    if(list.size() < DEFAULT_PAGE_SIZE)
                                        vListView.setPullLoadEnable(false, 0);
                                    else
                                        vListView.setPullLoadEnable(true, 0);
                                } else {
                                    // On a server error the rows and the load-more state are left
                                    // as they were, and no status screen is switched.
                                    handlerException(responseData);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only resets the footer and shows the message; the loaded rows
                // stay.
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
     * Keeps the list reference it is given. addMoreData calls addAll on it, so the list passed in
     * must be mutable.
     */
    private class HistoryListAdapter extends BaseAdapter {
        private List<StockUploadHistory> list;

        private HistoryListAdapter(List<StockUploadHistory> list) {
            this.list = list;
        }

        /**
         * Replaces the whole row list for a new search and redraws.
         */
        private void notifyDataSetChanged(List<StockUploadHistory> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<StockUploadHistory> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the status checks above rely on.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are not looked up through getItem or getItemId; getView reads the list
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Final so the click listener below captures this row's record.
            final StockUploadHistory history = list.get(position);
            ViewHolder holder;
            // A new row view is inflated only when none is given for reuse; its views are found
            // once and cached in a ViewHolder stored as the tag.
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
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vStoreName.setText(history.getStoreName());
            holder.vStoreAddress.setText(history.getStoreAddress());
            holder.vReportCode.setText(history.getReportStockCode());
            holder.vReportNum.setText(history.getReportNum());
            holder.vReportTime.setText(history.getReportTime());
            // The listener is set again on every bind, so a reused view opens the record it now
            // shows, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, StockUploadDetailActivity.class);
                    intent.putExtra("id", history.getId());
                    startActivity(intent);
                }
            });
            // The divider is hidden only on the last row. Both branches set visibility, because a
            // reused view keeps the state from its earlier position.
            if(position==getCount()-1){
                holder.vDividerView.setVisibility(View.GONE);
            }else{
                holder.vDividerView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }


        class ViewHolder{
            TextView vStoreName;
            TextView vStoreAddress;
            TextView vReportCode;
            TextView vReportNum;
            TextView vReportTime;
            View vDividerView;
        }
    }

}
