/*
 * Lets the user search display visit records by store name, shows them page by page and opens a
 * detail screen when a row is tapped. Pressing the keyboard's search action saves the box text in
 * searchKey and calls getDisplayListRequest, which posts page 1 and either creates the adapter or
 * swaps in the new list. Reaching the end of the list fires getMoreDisplayListRequest, which works
 * out the next page from how many rows the adapter already holds and appends the reply. Both
 * requests share searchKey, mStoreListAdapter and DEFAULT_PAGE_SIZE, and the paging call reads the
 * adapter's count, so it relies on a first search having created the adapter.
 */
package com.dalviren.you.ui.display;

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

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.DisplayHistory;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

/**
 * 展示历史搜索
 */
public class SearchDisplayHistoryActivity extends BaseActivity {
    /**
     * Rows asked for per page as pageNumber, and also the threshold for deciding whether another
     * page may exist.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    private EditText vSearch;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;
    private StoreListAdapter mStoreListAdapter;

    /**
     * Set only when the search action fires, so a later load-more keeps paging the same query even
     * if the box text has been edited since.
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
        vSearch = (EditText) findViewById(R.id.et_search);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);

        // Pull-to-refresh is off, while auto load-more makes reaching the list's end call
        // onLoadMore.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);

        // From here on, the show*Layout calls swap between this list and the status layout's
        // loading, no-data and failure views.
        vStatusSwitchLayout.setContentView(vListView);

        // Before the first search the empty content is shown rather than a loading view, because
        // no request has been made yet.
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);

        // Focus and the soft keyboard are applied in a task posted through mHandler 100 ms later,
        // rather than directly in initView.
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
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the search action is consumed; any other action returns false so the
                // editor's default handling still runs.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = view.getText().toString();
                    // The loading view goes up before the request, and every branch of the reply
                    // or error listener replaces it.
                    vStatusSwitchLayout.showRequestLayout();
                    getDisplayListRequest();
                    Utils.hideSoftInput(view);
                    handled = true;
                }
                return handled;
            }
        });

        // Tapping the failure view repeats the first-page request with the same searchKey.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getDisplayListRequest();
            }
        });

        vListView.setXListViewListener(new XListView.IXListViewListener() {
            // Left empty; pull-to-refresh was disabled in initView, so only onLoadMore does any
            // work.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreDisplayListRequest();
            }
        });
    }

    /**
     * Fetches page 1 for searchKey and replaces whatever rows are shown; used both by a new search
     * and by a retry from the failure view.
     */
    private void getDisplayListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/visitDisplay/getDisPlayVisitList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Pages are counted from 1, matching the next-page formula in getMoreDisplayListRequest.
        map.put("pageOffset", "1");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        map.put("storeName", searchKey);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                System.out.println("res:" + res);
                // executeParseData turns the raw text into a BaseResponseData and attaches the
                // parsed DisplayHistory list only when the code is SUCCESS_CODE, so onResult may
                // cast getResponseObject only inside its own success branch.
                ParseDataHandler<BaseResponseData> dataHandler = new ParseDataHandler<>(mHandler, res);
                dataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String res) {
                        BaseResponseData responseData = JsonUtil.toObject(res, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<DisplayHistory> displayHistoryList = JsonUtil.parseDisplayHistoryList(res);
                            responseData.setResponseObject(displayHistoryList);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<DisplayHistory> displayHistoryList = (List<DisplayHistory>) result.getResponseObject();
                            // The first successful search creates and attaches the adapter; later
                            // searches hand it the new list, which also discards rows that earlier
                            // load-mores appended.
                            if (mStoreListAdapter == null) {
                                mStoreListAdapter = new StoreListAdapter(displayHistoryList);
                                vListView.setAdapter(mStoreListAdapter);
                            } else {
                                mStoreListAdapter.notifyDataSetChanged(displayHistoryList);
                            }

                            // The page-size check decides paging: a reply of 10 rows leaves
                            // load-more on, while a reply of 7 shows it was the last page and
                            // turns it off.
                            if (displayHistoryList.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // Zero matches show the no-data view with the search image and hint
                            // set in initView.
                            if (displayHistoryList.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(result);
                            //未初始化过才切换FailureLayout
                            if (mStoreListAdapter == null || mStoreListAdapter.getCount() == 0) {
                                vStatusSwitchLayout.showFailureLayout();
                            } else {
                                vStatusSwitchLayout.showContentLayout();
                            }
                        }
                    }
                });
                dataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showNetErrorInfo();
                // Network errors follow the same rule: the failure view only when nothing is
                // listed, otherwise the existing rows.
                if (mStoreListAdapter == null || mStoreListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        // Both requests send the session cookie in the headers and are tagged with TAG, the key
        // the Volley queue uses to cancel requests as a group.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Loads the next page for the same searchKey and appends it to the adapter; called only from
     * onLoadMore.
     */
    private void getMoreDisplayListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/visitDisplay/getDisPlayVisitList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // The page number comes from the rows already held, for example 20 rows gives 20 / 10 + 1
        // = 3, and it dereferences mStoreListAdapter directly.
        map.put("pageOffset", String.valueOf(mStoreListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1));
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        map.put("storeName", searchKey);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                ParseDataHandler<BaseResponseData> dataHandler = new ParseDataHandler<>(mHandler, res);
                dataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String res) {
                        BaseResponseData responseData = JsonUtil.toObject(res, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<DisplayHistory> displayHistoryList = JsonUtil.parseDisplayHistoryList(res);
                            responseData.setResponseObject(displayHistoryList);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        // The load-more footer is reset first, so it stops on success and on a
                        // server failure code alike.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<DisplayHistory> displayHistoryList = (List<DisplayHistory>) result.getResponseObject();
                            // The append is skipped when no adapter exists, but the page-size
                            // check below still runs on the parsed list.
                            if (mStoreListAdapter != null) {
                                mStoreListAdapter.addMoreData(displayHistoryList);
                            }
                            // The same rule as the first page: fewer than 10 new rows ends paging.
                            if (displayHistoryList.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            // A failed later page leaves the rows and the status layout as they
                            // are and only reports the error.
                            handlerException(result);
                        }
                    }
                });
                dataHandler.start();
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
     * Holds the current result list and binds one row per DisplayHistory; the list reference is
     * swapped on a new search and grown in place on load-more.
     */
    private class StoreListAdapter extends BaseAdapter {
        private List<DisplayHistory> list;

        private StoreListAdapter(List<DisplayHistory> list) {
            this.list = list;
        }

        /**
         * The adapter keeps the given list object itself, so later addMoreData calls add into that
         * same list.
         */
        private void notifyDataSetChanged(List<DisplayHistory> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<DisplayHistory> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the failure-view checks above rely on.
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
            final ViewHolder holder;
            // Rows are recycled: a new view is inflated only when none is offered, and its
            // TextViews are cached in a ViewHolder tag so rebinding skips findViewById.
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
            // The click listener is set again on every bind, so a recycled row opens the record it
            // now shows rather than an earlier one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DisplayDetailActivity.class);
                    // DisplayDetailActivity receives only the record's id, under the extra key
                    // "displayId".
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
