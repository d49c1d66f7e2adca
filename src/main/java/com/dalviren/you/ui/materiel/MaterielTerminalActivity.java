/*
 * Shows a paged list of stores for the dealer whose ids arrive in the launching intent, and lets
 * the user pick one to report materiel for. onCreate binds the views and listeners and then
 * requests page 1. Swipe-to-refresh and the failure-layout retry repeat that first-page request,
 * while the list's auto load-more asks for the next page. Both requests post to the same listStore
 * endpoint, parse the reply in executeParseData and update the UI in onResult. They share mAdapter
 * and DEFAULT_PAGE_SIZE to decide which page to ask for next and whether more may exist. Tapping a
 * row opens ReportMaterielActivity, and the search bar opens MTSearchActivity with the same dealer
 * ids.
 */
package com.dalviren.you.ui.materiel;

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
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ListStore;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.OnMultiClickListener;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

public class MaterielTerminalActivity extends BaseActivity {

    /**
     * Rows requested per page, and also the test for the last page: a reply shorter than this
     * turns load-more off.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Read from the intent in initView, posted as dealerId in both list requests, and passed on to
     * the search and report screens.
     */
    private String dealerId = ""; // 经销商ID
    /**
     * Not sent in any request here; it is only forwarded to MTSearchActivity.
     */
    private String cdsDealerId = ""; //cds的经销商Id

    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;
    /**
     * Null until the first successful page arrives; refreshes then replace its list and load-more
     * appends to it.
     */
    private PurchaseSearchAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_terminator);
        initToolBar(R.string.select_terminator, 0,
                R.color.white);
        initView();
        setListener();

        // Initial load of page 1; the same request also serves swipe refresh and retry.
        getStoreListRequest();
    }

    @Override
    protected void initView(){
        // getStringExtra gives null when an extra is absent, and the values are sent on as they
        // are.
        dealerId = getIntent().getStringExtra("dealerId");
        cdsDealerId = getIntent().getStringExtra("cdsDealerId");
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // The list's own pull-to-refresh is off because refreshing comes from the
        // SwipeRefreshLayout around it, which is why onRefresh below is empty; only auto load-more
        // is used.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);

        // The status layout switches between the swipe container and its request, no-data and
        // failure views.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_select_terminator);
    }

    @Override
    protected void setListener(){
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Fetches the page after the rows already held; see getMoreStoreListRequest for
                // how the page index is derived.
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
                // Shows the loading state before retrying page 1, so the failure view does not
                // stay up while the request runs.
                vStatusSwitchLayout.showRequestLayout();
                getStoreListRequest();
            }
        });

        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MTSearchActivity.class);
                intent.putExtra("dealerId", dealerId);
                intent.putExtra("cdsDealerId", cdsDealerId);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests page 1 and replaces whatever the list shows; used for the first load, swipe refresh
     * and retry.
     */
    private void getStoreListRequest(){
        String url = HttpHelper.HTTP_URL + "/inter/purchase/listStore";
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("dealerId", dealerId);
        // Pages are counted from 1, matching the formula used for later pages.
        map.put("pageOffset", "1");
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        map.put("storeName", "");

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("res:" + response);
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(
                                mHandler, response);
                        parseDataHandler
                                .setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                                    @Override
                                    public BaseResponseData executeParseData(String data) {
                                        BaseResponseData reult = JsonUtil.toObject(data,
                                                BaseResponseData.class);
                                        // The store list is parsed and attached only on a success
                                        // code, so onResult casts the response object only on that
                                        // same branch.
                                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                                            List<ListStore> list = JsonUtil.parseStoreList(data);
                                            reult.setResponseObject(list);
                                        }
                                        return reult;
                                    }

                                    @Override
                                    public void onResult(BaseResponseData t) {
                                        // The progress dialog and the swipe spinner are both
                                        // cleared before any branch, so neither stays up after a
                                        // reply.
                                        dimissProgressDialog();
                                        vSwipeRefreshLayout.setRefreshing(false);
                                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                            List<ListStore> list = (List<ListStore>) t.getResponseObject();

                                            // The first success builds the adapter; later
                                            // refreshes hand it the new list in place of the old
                                            // one, dropping any pages appended by load-more.
                                            if (mAdapter == null) {
                                                mAdapter = new PurchaseSearchAdapter(list);
                                                vListView.setAdapter(mAdapter);
                                            }else{
                                                mAdapter.notifyDataSetChanged(list);
                                            }
                                            // A short page means no more data: 7 rows disables
                                            // load-more, while exactly 10 leaves it on, and the
                                            // next page may then come back empty.
                                            if(list.size() < DEFAULT_PAGE_SIZE){
                                                vListView.setPullLoadEnable(false, 0);
                                            }else{
                                                vListView.setPullLoadEnable(true, 0);
                                            }

                                            // An empty first page shows the no-data view, whose
                                            // image and button text were set in initView.
                                            if (list.size() > 0) {
                                                vStatusSwitchLayout.showContentLayout();
                                            } else {
                                                vStatusSwitchLayout.showNoDataLayout();
                                            }
                                        } else {
                                            // The failure view appears only when nothing was ever
                                            // shown; a failed refresh keeps the old rows on
                                            // screen.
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
                // Unlike the server-error branch, a network error also shows the failure view when
                // the adapter exists but holds no rows.
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Headers carry the session cookie; the TAG lets this screen's requests be cancelled
        // together through the queue.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Fetches the next page and appends it. It reads mAdapter.getCount() without a null check, so
     * it expects a successful first page to have built the adapter.
     */
    private void getMoreStoreListRequest(){
        String url = HttpHelper.HTTP_URL + "/inter/purchase/listStore";
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("dealerId", dealerId);
        // The next page index comes from the rows held: 20 rows gives 20 / 10 + 1 = 3. Integer
        // division means a partial count such as 25 also gives 3, which is why a short page
        // switches load-more off.
        map.put("pageOffset", "" + (mAdapter.getCount() / DEFAULT_PAGE_SIZE + 1));
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        map.put("storeName", "");

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(
                                mHandler, response);
                        parseDataHandler
                                .setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                                    @Override
                                    public BaseResponseData executeParseData(String data) {
                                        BaseResponseData result = JsonUtil.toObject(data,
                                                BaseResponseData.class);
                                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                            List<ListStore> list = JsonUtil.parseStoreList(data);
                                            result.setResponseObject(list);
                                        }
                                        return result;
                                    }

                                    @Override
                                    public void onResult(BaseResponseData t) {
                                        // The load-more footer is reset first, so it stops on
                                        // success and on server errors alike.
                                        vListView.stopLoadMore();
                                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                            List<ListStore> list = (List<ListStore>) t.getResponseObject();
                                            if (mAdapter != null) {
                                                mAdapter.addMoreData(list);
                                            }
                                            // Same last-page rule as for the first page, applied
                                            // to the newly fetched page only.
                                            if(list.size() < DEFAULT_PAGE_SIZE){
                                                vListView.setPullLoadEnable(false, 0);
                                            }else{
                                                vListView.setPullLoadEnable(true, 0);
                                            }
                                        } else {
                                            // On a server error the rows already shown stay, and
                                            // the load-more setting is left as it was.
                                            handlerException(t);
                                        }
                                    }
                                });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only stops the footer and shows a message; the rows and
                // therefore the page count are untouched, so the next load-more asks for the same
                // page.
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
     * Holds the list handed in by the first page, and either swaps it for a refreshed list or
     * appends later pages to it.
     */
    private class PurchaseSearchAdapter extends BaseAdapter {
        private List<ListStore> list;

        private PurchaseSearchAdapter(List<ListStore> list) {
            this.list = list;
        }

        /**
         * Replaces the held reference rather than copying, so the adapter then shares the list
         * object from the latest first-page reply.
         */
        private void notifyDataSetChanged(List<ListStore> list) {
            this.list = list;
            super.notifyDataSetChanged();
        }

        /**
         * Appends into the held list itself, so the list object from the first page grows as more
         * pages arrive.
         */
        private void addMoreData(List<ListStore> list) {
            this.list.addAll(list);
            super.notifyDataSetChanged();
        }

        public int getCount() {
            return list == null ? 0 : list.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Final so that the click listener below opens the store of the row bound here.
            final ListStore history = list.get(position);
            ViewHolder viewHolder = null;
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
            // Hides the divider under the last row only; recycled views need VISIBLE restored,
            // hence the else branch.
            if (position == getCount() - 1) {
                viewHolder.vDividerView.setVisibility(View.GONE);
            } else {
                viewHolder.vDividerView.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind, so a recycled view opens the store it now
            // shows rather than the one it first held.
            convertView.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Intent intent = new Intent(mContext, ReportMaterielActivity.class);
                    // Only the store id and dealerId go to the report screen; cdsDealerId is not
                    // passed.
                    intent.putExtra("id", history.getStoreId());
                    intent.putExtra("dealerId", dealerId);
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
