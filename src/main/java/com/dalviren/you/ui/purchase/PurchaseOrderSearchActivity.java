/*
 * Searches purchase orders by store name and pages through the results. Pressing the keyboard
 * search action stores the typed text in searchKey and requests page 1. Later pages are requested
 * when the list loads more, and the current row count picks the page number. Both requests send
 * searchKey and a page size of 10. A first page replaces the adapter's list and picks the content,
 * no-data or failure layout, while a later page is appended, and any page shorter than 10 turns
 * loading more off. Tapping a row opens PurchaseDetailActivity with that order's purchase id.
 */
package com.dalviren.you.ui.purchase;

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
import com.dalviren.you.model.PurchaseHistory;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.OnMultiClickListener;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

/**
 * 采购单搜索
 */
public class PurchaseOrderSearchActivity extends BaseActivity {

    private EditText vSearch;

    private XListView vListView;

    private StatusSwitchLayout vStatusSwitchLayout;

    /**
     * Text of the last submitted search. Retries and later pages reuse it unchanged, so editing
     * the box without searching again does not affect them.
     */
    private String searchKey;

    /**
     * Sent as pageNumber, and also the threshold that decides whether more pages may exist.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Created on the first successful search and kept; later searches swap its list. Whether it is
     * null tells the callbacks if any result has been shown yet.
     */
    private PurchaseSearchAdapter mAdapter;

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
        vSearch = ((EditText) findViewById(R.id.et_search));
        vStatusSwitchLayout = ((StatusSwitchLayout) findViewById(R.id.status_layout));
        vListView = ((XListView) findViewById(R.id.listView));
        // Pull-to-refresh is off, and onRefresh is empty. Auto load-more is on, and
        // setPullLoadEnable after each result decides whether it can trigger.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setContentView(vListView);
        // Starts on the content layout with an empty list, since no request is made until the user
        // searches.
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);
        // Posted to run 100 ms later instead of inline, so focus and the soft keyboard are
        // requested after onCreate has finished.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vSearch.requestFocus();
                InputMethodManager inputMethodManager= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(vSearch,0);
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
                // Only the search action starts a request; other editor actions return false and
                // are left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty box is sent as an empty storeName.
                    searchKey = v.getText().toString();
                    vStatusSwitchLayout.showRequestLayout();
                    getPurchaseListRequest();
                    Utils.hideSoftInput(v);
                    handled = true;
                }
                return handled;
            }
        });

        // Retry reuses the stored searchKey and asks for page 1 again.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getPurchaseListRequest();
            }
        });
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The only caller of getMorePurchaseListRequest.
                getMorePurchaseListRequest();
            }
        });
    }


    /**
     * 获取采购单列表
     */
    private void getPurchaseListRequest() {
        String httpUrl = HttpHelper.HTTP_URL + "/inter/purchase/listStorePurchase";
        ArrayMap<String, String> params = new ArrayMap<>();
        // Always page 1, so each new search starts over from the beginning.
        params.put("pageOffset", "1");
        params.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        params.put("storeName", searchKey);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, httpUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("res:" + response);
                        ParseDataHandler<BaseResponseData> dataHandler = new ParseDataHandler<>(mHandler, response);
                        dataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData reult = JsonUtil
                                        .toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                                    List<PurchaseHistory> list = JsonUtil.parsePurchaseHistoryList(data);
                                    reult.setResponseObject(list);
                                }
                                return reult;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<PurchaseHistory> list = (List<PurchaseHistory>) t.getResponseObject();
                                    // The first success creates and attaches the adapter; later
                                    // ones replace its list in place, so the list view keeps the
                                    // same adapter.
                                    if (mAdapter == null) {
                                        mAdapter = new PurchaseSearchAdapter(list);
                                        vListView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.notifyDataSetChanged(list);
                                    }

                                    // Fewer rows than the page size marks the last page; for
                                    // example, 7 rows turns load-more off. Exactly 10 rows leaves
                                    // it on, and if the following page comes back empty it turns
                                    // off then.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                    // An empty result shows the no-data layout, with the search
                                    // image and hint text set in initView.
                                    if (list.size() > 0) {
                                        vStatusSwitchLayout.showContentLayout();
                                    } else {
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }
                                } else {
                                    handlerException(t);
                                    // An error code hides the list only when no adapter exists
                                    // yet; otherwise the earlier results stay visible.
                                    if (mAdapter == null) {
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
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                // Unlike the error-code branch, an adapter that has zero rows also counts as
                // nothing to show.
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        }
        );
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(params));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);
    }

    /**
     * 获取采购单列表
     */
    private void getMorePurchaseListRequest() {
        String httpUrl = HttpHelper.HTTP_URL + "/inter/purchase/listStorePurchase";
        ArrayMap<String, String> params = new ArrayMap<>();
        // The next page number comes from the rows already loaded: 10 rows gives page 2 and 20
        // gives page 3. Because of integer division, 15 rows also gives page 2.
        params.put("pageOffset", (mAdapter.getCount() / DEFAULT_PAGE_SIZE + 1)+"");
        params.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        params.put("storeName", searchKey);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, httpUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        ParseDataHandler<BaseResponseData> dataHandler = new ParseDataHandler<>(mHandler, response);
                        dataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data,
                                        BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<PurchaseHistory> list = JsonUtil.parsePurchaseHistoryList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                // Ends the footer's loading state on every result, and the error
                                // listener does the same, so load-more can run again.
                                vListView.stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<PurchaseHistory> list = (List<PurchaseHistory>) t.getResponseObject();
                                    if (mAdapter != null) {
                                        // New rows are appended to the adapter's existing list
                                        // object, the one taken from the first-page parse.
                                        mAdapter.addMoreData(list);
                                    }

                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                } else {
                                    // A failed page leaves the rows and the load-more setting as
                                    // they were.
                                    handlerException(t);
                                }
                            }
                        });
                        dataHandler.start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        }
        );
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(params));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);
    }
    private class PurchaseSearchAdapter extends BaseAdapter {
        private List<PurchaseHistory> list;

        private PurchaseSearchAdapter(List<PurchaseHistory> list) {
            this.list = list;
        }

        /**
         * Replaces the whole list for a new first page, then calls BaseAdapter's no-argument
         * notifyDataSetChanged to redraw.
         */
        private void notifyDataSetChanged(List<PurchaseHistory> list) {
            this.list = list;
            notifyDataSetChanged();
        }


        /**
         * Appends in place, so the row count that getMorePurchaseListRequest uses for the page
         * number grows with each page.
         */
        private void addMoreData(List<PurchaseHistory> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list==null? 0 :list.size();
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
        public View getView(int i, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Rows are reused through a ViewHolder kept in the view's tag, so each field below is
            // set on every bind.
            final PurchaseHistory history = list.get(i);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_store_search, parent, false);
                viewHolder.vDividerView = convertView.findViewById(R.id.view_divider);
                viewHolder.vStoreName = ((TextView) convertView.findViewById(R.id.tv_store_name));
                viewHolder.vStoreAddress = ((TextView) convertView.findViewById(R.id.tv_store_address));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = ((ViewHolder) convertView.getTag());
            }
            viewHolder.vStoreName.setText(history.getStoreName());
            viewHolder.vStoreAddress.setText(history.getStoreAddress());
            // The last row hides its divider. Both branches set visibility because a recycled row
            // may carry either state.
            if (i==getCount()-1) {
                viewHolder.vDividerView.setVisibility(View.GONE);
            } else {
                viewHolder.vDividerView.setVisibility(View.VISIBLE);
            }
            // The listener is set on each bind so it captures this position's history; a recycled
            // row gets a new listener.
            convertView.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Intent intent = new Intent(mContext, PurchaseDetailActivity.class);
                    // Read by PurchaseDetailActivity as its "id" extra and sent there as
                    // purchaseId.
                    intent.putExtra("id", history.getPurchaseId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Child views of one search row, found once when the row is inflated.
         */
        class ViewHolder {
            View vDividerView;
            TextView vStoreName;
            TextView vStoreAddress;
        }
    }
}
