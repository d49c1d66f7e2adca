/*
 * Searches the stores of one dealer by name and lists them page by page, then opens
 * ReportMaterielActivity for a tapped store. The dealer id comes in as an intent extra, and the
 * keyboard is raised on the search box shortly after start. Pressing the search key, or tapping
 * the failure page, runs getPurchaseListRequest for page 1, which creates or replaces the rows of
 * MTSearchAdapter. Scrolling to the end runs getMorePurchaseListRequest, which works out the next
 * page from the rows already held and appends them. Both requests share searchKey and the page
 * size, and each reply turns loading more on or off by its length.
 */
package com.dalviren.you.ui.materiel;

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
import com.dalviren.you.model.ListStore;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.OnMultiClickListener;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

public class MTSearchActivity extends BaseActivity {
    private EditText vSearch;
    private XListView vListView;
    private StatusSwitchLayout vStatusSwitchLayout;
    private MTSearchAdapter mAdapter;
    /**
     * The last submitted text, reused by the failure-page retry and by each load-more request.
     */
    private String searchKey;
    private String dealerId="";
    private String cdsDealerId="";
    /**
     * Sent as pageNumber, the rows per page, and also used to tell a short last page from a full
     * one.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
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
        dealerId=getIntent().getStringExtra("dealerId");
        cdsDealerId=getIntent().getStringExtra("cdsDealerId");
        vSearch = (EditText) findViewById(R.id.et_search);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // Pull-to-refresh stays off; a new search happens only through the search key, and
        // onRefresh is empty.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setContentView(vListView);
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);
        // The delay lets the layout attach before focus is taken and the soft keyboard is asked to
        // show.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
                boolean handled = false;
                // Only the search action starts a query; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = v.getText().toString();

                    // The loading page is shown before the request so the old list is hidden while
                    // a new search runs.
                    vStatusSwitchLayout.showRequestLayout();
                    getPurchaseListRequest(searchKey);
                    Utils.hideSoftInput(v);
                    handled = true;
                }
                return handled;
            }
        });
        // Retries the last search term from page 1.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getPurchaseListRequest(searchKey);
            }
        });
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMorePurchaseListRequest(searchKey);
            }
        });
    }
    /**
     * Always asks for page 1 of up to DEFAULT_PAGE_SIZE stores whose name matches searchKey for
     * this dealer.
     */
    private void getPurchaseListRequest(String searchKey) {
        String url =HttpHelper.HTTP_URL+"/inter/purchase/listStore";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset",  "1");
        map.put("dealerId",  dealerId);
        map.put("pageNumber",DEFAULT_PAGE_SIZE+"");
        map.put("storeName",searchKey);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:"+response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String res) {
                        BaseResponseData  reult = JsonUtil.toObject(res, BaseResponseData.class);
                        // Stores are parsed only for a success code; otherwise onResult sees just
                        // the code.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                            List<ListStore> list = JsonUtil.parseStoreList(res);
                            reult.setResponseObject(list);
                        }
                        return reult;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ListStore> list = (List<ListStore>) result.getResponseObject();
                            // The first successful search creates the adapter; later searches
                            // replace its list, so the old results are dropped.
                            if (mAdapter == null) {
                                mAdapter = new MTSearchAdapter(list);
                                vListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged(list);
                            }
                            // A reply of 10 rows enables loading more, while 4 rows mark the end
                            // and disable it.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }

                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(result);
                            // After a server error, the failure page is shown only if no rows
                            // are listed; earlier results are shown again.
                            if (mAdapter == null || mAdapter.getCount() == 0) {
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
                dimissProgressDialog();
                showNetErrorInfo();
                // On a network error, rows from an earlier search stay visible and only an empty
                // list gets the failure page.
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(map));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);

    }
    /**
     * Sends the page after the rows already shown, for the same dealer and key.
     */
    private void getMorePurchaseListRequest(String searchKey) {
        String url =HttpHelper.HTTP_URL+"/inter/purchase/listStore";
        ArrayMap<String, String> map = new ArrayMap<>();
        // next page number, 1-based
        map.put("pageOffset",  (mAdapter.getCount() / DEFAULT_PAGE_SIZE + 1)+"");
        map.put("dealerId",  dealerId);
        map.put("pageNumber",DEFAULT_PAGE_SIZE+"");
        map.put("storeName",searchKey);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String res) {
                        BaseResponseData result = JsonUtil.toObject(res, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ListStore> list = JsonUtil.parseStoreList(res);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        // The footer's loading state is cleared first, on success and on failure
                        // alike.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ListStore> list = (List<ListStore>) result.getResponseObject();
                            // Rows are appended to the current list, so this reply only adds to
                            // what the first search showed.
                            if (mAdapter != null) {
                                mAdapter.addMoreData(list);
                            }
                            // The next load is allowed only if this page came back full.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            // A server error leaves the rows and the load-more setting unchanged.
                            handlerException(result);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only stops the footer; the same page is asked for again on the
                // next load-more, since the row count did not change.
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        });
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(map));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);

    }

    /**
     * Holds the store rows for the current search; replacing and appending are both done through
     * this one list.
     */
    private class MTSearchAdapter extends BaseAdapter {
        private List<ListStore> list;

        private MTSearchAdapter(List<ListStore> list) {
            this.list = list;
        }

        /**
         * Swaps in a new list for a fresh search, dropping the rows of the earlier one.
         */
        private void notifyDataSetChanged(List<ListStore> data) {
            list = data;
            notifyDataSetChanged();
        }

        /**
         * Appends in place, so it needs the list set by the first search to be non-null and
         * modifiable.
         */
        private void addMoreData(List<ListStore> data) {
            list.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (list == null) ? 0 : list.size();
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
             final ListStore history = list.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_store_search, parent, false);
                viewHolder.vDividerView = convertView.findViewById(R.id.view_divider);
                viewHolder.vStoreName = (TextView) convertView.findViewById(R.id.tv_store_name);
                viewHolder.vStoreAddress = (TextView) convertView.findViewById(R.id.tv_store_address);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.vStoreName.setText(history.getStoreName());
            viewHolder.vStoreAddress.setText(history.getStoreAddress());
            // The divider is hidden under the last row only, and reset on every bind because rows
            // are recycled.
            if (position == getCount() - 1) {
                viewHolder.vDividerView.setVisibility(View.GONE);
            } else {
                viewHolder.vDividerView.setVisibility(View.VISIBLE);
            }
            // OnMultiClickListener wraps the tap; the store id goes out as "id" together with this
            // screen's dealerId.
            convertView.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Intent i = new Intent(mContext, ReportMaterielActivity.class);

                    i.putExtra("id", history.getStoreId());
                    i.putExtra("dealerId",dealerId);
                    startActivity(i);
                }
            });
            return convertView;
        }

        class ViewHolder {
            View vDividerView;
            TextView vStoreName;
            TextView vStoreAddress;
        }
    }
}
