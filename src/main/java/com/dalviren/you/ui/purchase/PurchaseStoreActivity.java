/*
 * Shows a paged list of stores for the dealer ids passed in the launching intent, fetched by POST
 * from the purchase listStore endpoint ten rows per page. getStoreListRequest loads page 1 on
 * create, on swipe-refresh and on a tap of the failure view, and replaces the adapter's list.
 * getMoreStoreListRequest runs from the list's load-more callback, works out the next page from
 * the rows already shown, and appends to the list. Each response string goes to ParseDataHandler:
 * its callback builds a BaseResponseData in executeParseData, and onResult applies it to the
 * views. Load-more stays on only while the last page came back full.
 */
package com.dalviren.you.ui.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.dalviren.you.constants.ReportType;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ListStore;
import com.dalviren.you.ui.visit.PurchaseOrderUploadActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.OnMultiClickListener;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

public class PurchaseStoreActivity extends BaseActivity {

    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;

    /**
     * Both ids are replaced in initView by the intent extras, which are null if the launcher did
     * not set them; they are forwarded unchanged to the search and order-upload screens.
     */
    private String dealerId = "";
    private String cdsDealerId = "";
    private PurchaseSearchAdapter mAdapter;

    /**
     * Shared by both requests: it is the requested page size, the divisor for the next page
     * number, and the threshold that decides whether another page may exist.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_terminator);
        initToolBar(R.string.select_terminator, 0, R.color.white);

        initView();
        setListener();
        getStoreListRequest();
    }

    @Override
    protected void initView() {
        // The ids are read here, before onCreate issues the first request, because that request
        // sends dealerId.
        dealerId = getIntent().getStringExtra("dealerId");
        cdsDealerId = getIntent().getStringExtra("cdsDealerId");
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // The SwipeRefreshLayout handles refreshing, so the list's own pull refresh is turned off;
        // its onRefresh callback below is left empty.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_select_terminator);
    }

    @Override
    protected void setListener() {
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // getMoreStoreListRequest reads mAdapter.getCount(), so it relies on a first page
                // having already created the adapter; load-more is switched on only in the success
                // branches of the responses.
                getMoreStoreListRequest();
            }
        });
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getStoreListRequest();
            }
        });
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The loading view is shown first so the failure view does not stay up while the
                // retry is in flight.
                vStatusSwitchLayout.showRequestLayout();
                getStoreListRequest();
            }
        });

        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PurchaseSearchActivity.class);
                intent.putExtra("dealerId", dealerId);
                intent.putExtra("cdsDealerId", cdsDealerId);
                startActivity(intent);
            }
        });
    }

    /**
     * Always asks for page 1 and rebuilds the list from scratch; any pages appended by load-more
     * are dropped when the response arrives.
     */
    private void getStoreListRequest() {
        String url = HttpHelper.HTTP_URL
                + "/inter/purchase/listStore";
        final ArrayMap<String, String> map = new ArrayMap<>();
        map.put("dealerId", dealerId);
        // pageOffset is a 1-based page number, not a row offset: page 1 with size 10 covers rows 1
        // to 10.
        map.put("pageOffset", 1 + "");//初始为1
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");//初始为10
        map.put("storeName", "");

        // POST
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("res:" + response);

                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String res) {
                                // The store list is parsed from the same raw string only when the
                                // code is the success code; otherwise the result carries just the
                                // code for onResult to report.
                                BaseResponseData reult = JsonUtil.toObject(res, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                                    List<ListStore> list = JsonUtil.parseStoreList(res);
                                    reult.setResponseObject(list);
                                }
                                return reult;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                // The progress dialog and swipe spinner are cleared before
                                // branching, so they stop on success and on a server error alike.
                                dimissProgressDialog();
                                vSwipeRefreshLayout.setRefreshing(false);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<ListStore> list = (List<ListStore>)t.getResponseObject();
                                    // The first success creates and attaches the adapter; later
                                    // refreshes swap the adapter's list reference in place rather
                                    // than setting a new adapter.
                                    if (mAdapter == null) {
                                        mAdapter = new PurchaseSearchAdapter(list);
                                        vListView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.notifyDataSetChanged(list);
                                    }
                                    //如果不少于10条，则可加载下一页
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                    // An empty first page shows the no-data view instead of an
                                    // empty list.
                                    if (list.size() > 0) {
                                        vStatusSwitchLayout.showContentLayout();
                                    } else {
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }
                                } else {
                                    // On a server error code the failure view replaces the screen
                                    // only if nothing has ever loaded; rows already shown stay
                                    // visible.
                                    handlerException(t);
                                    if (mAdapter == null) {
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
                dimissProgressDialog();
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                // A network error also shows the failure view when the adapter exists but holds
                // zero rows.
                if (mAdapter == null || mAdapter.getCount()==0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Sent with the application's session cookie in the header, the same as the load-more
        // request.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));

        request.setTag(TAG);
        queue.add(request);
    }

    private void getMoreStoreListRequest() {
        String url = HttpHelper.HTTP_URL
                + "/inter/purchase/listStore";
        final ArrayMap<String, String> map = new ArrayMap<>();
        map.put("dealerId", dealerId);
        // The next page follows from the rows already shown, e.g. 20 rows gives 20 / 10 + 1 = 3
        // and 10 rows gives page 2; this relies on every earlier page having been full, which the
        // load-more switch enforces.
        int pageOffset = (mAdapter.getCount() / DEFAULT_PAGE_SIZE) + 1;
        map.put("pageOffset", pageOffset + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");//初始为10
        map.put("storeName", "");

        // POST
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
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
                            public void onResult(BaseResponseData t) {
                                // The load-more indicator is stopped before branching so it ends
                                // on both success and error codes.
                                vListView.stopLoadMore();

                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<ListStore> list = (List<ListStore>)t.getResponseObject();
                                    // New rows are appended to the list the adapter already holds,
                                    // so the row count, and with it the next page number, grows by
                                    // the size of this page.
                                    if (mAdapter != null) {
                                        mAdapter.addMoreData(list);
                                    }
                                    //如果不少于10条，则可加载下一页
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
                // A failed load-more leaves the rows and row count untouched, so the next attempt
                // asks for the same page again.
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
     * Keeps a reference to the list it is given; a refresh swaps that reference, and load-more
     * appends into whichever list is current.
     */
    private class PurchaseSearchAdapter extends BaseAdapter {

        private List<ListStore> list;

        private PurchaseSearchAdapter(List<ListStore> list) {
            this.list = list;
        }

        private void notifyDataSetChanged(List<ListStore> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<ListStore> list) {
            // Mutates the current list in place, so that list must be non-null and support addAll.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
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
            // Held final so the click listener below opens the store bound to this position, even
            // after the row view is recycled.
            final ListStore history = list.get(position);
            ViewHolder viewHolder;
            // A new row is inflated once and its views are cached in a ViewHolder on its tag;
            // recycled rows reuse them.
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
            // The divider is hidden only under the last row, e.g. at position 9 of 10 rows.
            if (position == getCount() - 1) {
                viewHolder.vDividerView.setVisibility(View.GONE);
            } else {
                viewHolder.vDividerView.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind so a recycled row opens the store it now
            // shows, not the one it first showed.
            convertView.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Intent intent = new Intent(mContext, PurchaseOrderUploadActivity.class);
                    intent.putExtra("id", history.getStoreId());
                    intent.putExtra("storeName", history.getStoreName());
                    intent.putExtra("storeAddress", history.getStoreAddress());
                    // The order screen is opened with the direct report type and an empty planId,
                    // along with this screen's dealer ids.
                    intent.putExtra("reportType", ReportType.DIRECT_REPORT_TYPE);
                    intent.putExtra("planId", "");
                    intent.putExtra("dealerId", dealerId);
                    intent.putExtra("cdsDealerId", cdsDealerId);
                    startActivity(intent);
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
