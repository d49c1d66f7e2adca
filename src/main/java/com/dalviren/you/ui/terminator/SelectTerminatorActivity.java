/*
 * Lists the salesman's stores ten at a time from a POST endpoint, then opens a follow-up screen
 * for the tapped store, chosen by the "type" extra. onCreate reads the extras, binds the views,
 * wires the listeners and loads page 1. A swipe refresh or a tap on the failure layout reloads
 * page 1 and replaces the list; the list's load-more asks for the next page and appends it. Each
 * response goes through ParseDataHandler: executeParseData builds a BaseResponseData, and onResult
 * updates the adapter and the status layout.
 */
package com.dalviren.you.ui.terminator;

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
import com.dalviren.you.model.TerminatorStore;
import com.dalviren.you.ui.display.DisplayApplyActivity;
import com.dalviren.you.ui.stock.StockUploadActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

public class SelectTerminatorActivity extends BaseActivity {
    /**
     * These three values are matched against the "type" extra in initView and in the row click
     * switch, which decides where a tapped store leads.
     */
    public static final String DOOR_HEAD_TYPE = "DOOR_HEAD_TYPE";
    public static final String STOCK_UPLOAD_TYPE = "STOCK_UPLOAD_TYPE";
    public static final String DISPLAY_TYPE = "DISPLAY_TYPE";
    /**
     * Set from the "type" extra, which callers must supply, since initView calls equals on it
     * straight away.
     */
    private String type;
    /**
     * Stays "" unless the intent carries a non-empty dealerId for the stock or display types; it
     * is passed on to the search and follow-up screens.
     */
    private String dealerId = "";
    private String cdsDealerId = "";
    /**
     * Sent as pageNumber, and also the threshold for the last page: a reply shorter than this
     * turns load-more off.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;

    /**
     * Stays null until the first successful page-1 reply, so a null value means nothing has been
     * shown yet; the error paths use this to decide whether to show the failure layout.
     */
    private StoreListAdapter mStoreListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_terminator);
        initToolBar(R.string.select_terminator, 0, R.color.white);
        initView();
        setListener();
        // The first load starts only after the views and listeners are ready, so its callbacks can
        // touch them.
        getStoreListRequest();
    }


    @Override
    protected void initView() {
        type = getIntent().getStringExtra("type");

        // For the stock-upload and display types, both id extras must be present, because equals
        // is called on them; an empty value leaves the "" default.
        if (type.equals(STOCK_UPLOAD_TYPE)) {
            //经销商id
            if (!getIntent().getStringExtra("dealerId").equals("")) {
                dealerId = getIntent().getStringExtra("dealerId");
            }
            //CDS经销商id
            if (!getIntent().getStringExtra("cdsDealerId").equals("")) {
                cdsDealerId = getIntent().getStringExtra("cdsDealerId");
            }
        }

        // Same id handling as the stock-upload branch, repeated for the display type.
        if (type.equals(DISPLAY_TYPE)) {
            //经销商id
            if (!getIntent().getStringExtra("dealerId").equals("")) {
                dealerId = getIntent().getStringExtra("dealerId");
            }
            //CDS经销商id
            if (!getIntent().getStringExtra("cdsDealerId").equals("")) {
                cdsDealerId = getIntent().getStringExtra("cdsDealerId");
            }
        }

        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // The status layout swaps between the swipe container and its request, no-data and failure
        // states.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_select_terminator);
    }

    @Override
    protected void setListener() {
        // The list's own pull-to-refresh is ignored; refreshing comes only from the
        // SwipeRefreshLayout, and the list supplies load-more.
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // don't allowed pull refresh.
            }

            @Override
            public void onLoadMore() {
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
            @Override
            public void onClick(View v) {
                // Shows the loading state before retrying, so the failure view is not left on
                // screen during the request.
                vStatusSwitchLayout.showRequestLayout();
                getStoreListRequest();
            }
        });
        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets the same type and dealer ids, so it can route a store the
                // same way this list does.
                Intent intent = new Intent(mContext, SearchTerminatorActivity.class);
                intent.putExtra("dealerId", dealerId);
                intent.putExtra("cdsDealerId", cdsDealerId);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads page 1 with an empty storeName and, on success, replaces whatever the adapter held, so
     * refreshing discards pages appended earlier.
     */
    private void getStoreListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/storeDoorHead/getSalesmanStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Pages are counted from 1; getMoreStoreListRequest uses the same base.
        map.put("pageOffset", 1 + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("storeName", "");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops the swipe spinner on every reply, before parsing, whatever the result
                // code.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        // The store list is parsed only when the code equals SUCCESS_CODE, so
                        // onResult must check the code again before it casts getResponseObject.
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<TerminatorStore> list = JsonUtil.parseTerminatorStoreList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            @SuppressWarnings("unchecked")
                            List<TerminatorStore> list = (List<TerminatorStore>) t.getResponseObject();
                            // The first success creates the adapter and attaches it; later ones
                            // hand it the new list.
                            if (mStoreListAdapter == null) {
                                mStoreListAdapter = new StoreListAdapter(list);
                                vListView.setAdapter(mStoreListAdapter);
                            } else {
                                mStoreListAdapter.notifyDataSetChanged(list);
                            }
                            // Example: 7 stores means the last page, so load-more is off; exactly
                            // 10 turns it on, and if the next page comes back empty it is switched
                            // off there.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // A successful but empty reply shows the no-data image and button
                            // rather than an empty list.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(t);
                            // The failure layout appears only when nothing was loaded before;
                            // otherwise the old rows stay visible after the error is handled.
                            if (mStoreListAdapter == null) {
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
                // On a network error the failure layout is shown when no adapter exists or it
                // holds no rows; loaded rows are kept.
                if (mStoreListAdapter == null || mStoreListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Attaches the cookie header and the form params, and tags the request with TAG so it can
        // be grouped with this screen's other requests.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Called only from load-more, which is turned on only after a page-1 success has created the
     * adapter; getCount below relies on that.
     */
    private void getMoreStoreListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/storeDoorHead/getSalesmanStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Next page number = rows shown / 10 + 1 in integer division, e.g. 10 rows gives 2 and 20
        // rows gives 3.
        map.put("pageOffset", mStoreListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1 + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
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
                            List<TerminatorStore> list = JsonUtil.parseTerminatorStoreList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // Resets the load-more footer before checking the code, so it stops
                        // spinning on failure codes too.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            @SuppressWarnings("unchecked")
                            List<TerminatorStore> list = (List<TerminatorStore>) t.getResponseObject();
                            // Appends to the list received from the last page-1 reply; the rows
                            // before it are kept.
                            if (mStoreListAdapter != null) {
                                mStoreListAdapter.addMoreData(list);
                            }
                            // Same last-page rule as page 1, applied to each appended page.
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
                // A failed extra page only stops the footer and shows the error; the rows already
                // loaded stay.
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
     * Holds the store list for the XListView; the list is replaced on refresh and extended on
     * load-more.
     */
    private class StoreListAdapter extends BaseAdapter {
        private List<TerminatorStore> list;

        private StoreListAdapter(List<TerminatorStore> list) {
            this.list = list;
        }

        /**
         * Keeps the given list object itself, so later addMoreData calls write into that same
         * object.
         */
        private void notifyDataSetChanged(List<TerminatorStore> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<TerminatorStore> list) {
            // addAll changes the current list in place, so it must be a list that can grow.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero when no list is held, so the error path's count check works before any
            // data exists.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are reached through list.get in getView; neither getItem nor getItemId is used
            // on this screen.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Marked final so the click listener below opens the store bound to this row.
            final TerminatorStore store = list.get(position);
            final ViewHolder holder;
            // Rows are inflated once and reuse the cached ViewHolder when they are recycled.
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

            // A new listener is set on every bind, so a recycled row opens its current store, not
            // the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A type that matches none of the three constants makes the tap do nothing.
                    switch (type) {
                        case STOCK_UPLOAD_TYPE:
                            // Stock upload gets the store's details, the direct report type, an
                            // empty planId and both dealer ids.
                            Intent intent = new Intent(mContext, StockUploadActivity.class);
                            intent.putExtra("material_control", "0");//库存上报类型
                            intent.putExtra("storeId", store.getStoreId());//门头终端id
                            intent.putExtra("storeName", store.getStoreName());//门头终端名称
                            intent.putExtra("storeAddress", store.getStoreAddress());//门头终端地址
                            intent.putExtra("reportType", ReportType.DIRECT_REPORT_TYPE);//库存上报类型
                            intent.putExtra("planId", "");//计划id
                            intent.putExtra("dealerId", dealerId);//经销商id
                            intent.putExtra("cdsDealerId", cdsDealerId);//CDS经销商id
                            startActivity(intent);
                            break;
                        case DOOR_HEAD_TYPE:
                            // The door-head editor receives only the store id.
                            Intent doorHeadIntent = new Intent(mContext, TerminatorDoorHeaderEditActivity.class);
                            doorHeadIntent.putExtra("storeId", store.getStoreId());
                            startActivity(doorHeadIntent);
                            break;
                        case DISPLAY_TYPE:
                            // Display apply gets the same direct report type, empty planId and
                            // dealer ids as stock upload, but no store name or address.
                            Intent displayIntent = new Intent(mContext, DisplayApplyActivity.class);
                            displayIntent.putExtra("storeId", store.getStoreId());//终端id
                            displayIntent.putExtra("reportType", ReportType.DIRECT_REPORT_TYPE);//陈列上报类型
                            displayIntent.putExtra("planId", "");//计划id
                            displayIntent.putExtra("dealerId", dealerId);//经销商id
                            displayIntent.putExtra("cdsDealerId", cdsDealerId);//CDS经销商id
                            startActivity(displayIntent);
                            break;
                    }

                }
            });
            return convertView;
        }

        /**
         * Caches the two text views of a row so getView does not look them up again when the row
         * is recycled.
         */
        class ViewHolder {
            private TextView vTerminatorName;
            private TextView vTerminatorAddress;
        }
    }
}
