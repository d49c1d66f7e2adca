/*
 * Shows a paged list of stores from the leader salesman store endpoint, where tapping a row opens
 * a visit task for that store and a search bar opens a separate search screen. onCreate finds the
 * views first, then wires the listeners, then requests the first page, because the listeners use
 * the view fields. getClientListRequest loads page 1 and replaces the adapter data, while
 * getMoreClientListRequest works out the next page from the adapter's row count and appends it.
 * Each response goes through ParseDataHandler, whose executeParseData builds the result and whose
 * onResult updates the views. mSelectClientAdapter is the shared state: it stays null until the
 * first successful load, and both paths check it.
 */
package com.dalviren.you.ui.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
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
import com.dalviren.you.model.Client;
import com.dalviren.you.ui.visit.VisitTaskActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

public class SelectLeaderClientActivity extends BaseActivity{
    /**
     * Sent as pageNumber and also used as the end-of-data test: a page shorter than this turns
     * load-more off.
     */
    private final static int DEFAULT_PAGE_SIZE = 10;

    private SwipeRefreshLayout vSwipeRefreshLayout;

    private StatusSwitchLayout vStatusSwitchLayout;

    private XListView vListView;

    /**
     * Stays null until the first successful page arrives; later loads replace or extend its list.
     */
    private SelectClientAdapter mSelectClientAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_select_client);
        initToolBar(R.string.select_client, 0 , R.color.white);
        // initView must run before setListener, since the listeners are attached to the fields it
        // fills.
        initView();
        setListener();
        getClientListRequest();
    }

    @Override
    protected void initView() {
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        // The swipe layout is the content that StatusSwitchLayout swaps with its request, no-data
        // and failure views.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vListView = (XListView) findViewById(R.id.listView);
        // The list's own pull refresh is off, so refreshing comes only from the
        // SwipeRefreshLayout; the list handles paging only.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);

        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_client_list);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_search_client).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchLeaderClientActivity.class);
                startActivity(intent);
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getClientListRequest();
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the request view before retrying the first page.
                vStatusSwitchLayout.showRequestLayout();
                getClientListRequest();
            }
        });

        // onRefresh does nothing here because pull refresh is turned off in initView; only
        // onLoadMore fetches data.
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                getMoreClientListRequest();
            }
        });
    }

    /**
     * Always requests page 1 with an empty storeName, so a swipe refresh or retry reloads the list
     * from the start.
     */
    private void getClientListRequest(){
        String url = HttpHelper.HTTP_URL + "/inter/visit/getLeaderSalesmanStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE+"");
        map.put("storeName", "");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Stops the swipe spinner as soon as any response arrives, before parsing.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, s);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData baseResponseData = JsonUtil.toObject(response, BaseResponseData.class);
                        // The client list is parsed and attached only for the success code;
                        // otherwise the object keeps just the code for handlerException.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                            List<Client> list = JsonUtil.parseLeaderClientList(response);
                            baseResponseData.setResponseObject(list);
                        }
                        return baseResponseData;
                    }

                    @Override
                    public void onResult(BaseResponseData baseResponseData) {
                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())){
                            List<Client> list = (List<Client>) baseResponseData.getResponseObject();
                            // The first success creates and attaches the adapter; later refreshes
                            // swap its list in place.
                            if(mSelectClientAdapter == null){
                                mSelectClientAdapter = new SelectClientAdapter(list);
                                vListView.setAdapter(mSelectClientAdapter);
                            }else{
                                mSelectClientAdapter.notifySetDataListChanged(list);
                            }
                            // For example, 7 rows means no further page, so load-more is disabled.
                            // Exactly 10 rows keeps it on, so one more request may come back with
                            // 0 rows.
                            if(list.size() < DEFAULT_PAGE_SIZE){
                                vListView.setPullLoadEnable(false,0);
                            } else {
                                vListView.setPullLoadEnable(true,0);
                            }
                            if(list.size() > 0){
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        }else{
                            // The failure layout appears only when nothing has ever loaded, so a
                            // failed refresh leaves the current list on screen.
                            handlerException(baseResponseData);
                            if(mSelectClientAdapter == null){
                                vStatusSwitchLayout.showFailureLayout();
                            }
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                // On a network error the failure layout is shown if there is no adapter or it has
                // no rows; otherwise the old rows stay.
                if(mSelectClientAdapter == null || mSelectClientAdapter.getCount() == 0){
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Each request carries the header built from the app cookie and the activity TAG, like the
        // first-page request.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }


    /**
     * Reached through onLoadMore and reads mSelectClientAdapter.getCount() without a null check,
     * so it depends on the first page having loaded.
     */
    private void getMoreClientListRequest(){
        String url = HttpHelper.HTTP_URL + "/inter/visit/getLeaderSalesmanStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // The page is count / 10 + 1 with integer division. For example, 20 rows asks for page 3,
        // and 25 rows also asks for page 3.
        map.put("pageOffset", (mSelectClientAdapter.getCount() / DEFAULT_PAGE_SIZE + 1)+"");
        map.put("pageNumber", DEFAULT_PAGE_SIZE+"");
        map.put("storeName", "");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, s);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData baseResponseData = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                            List<Client> list = JsonUtil.parseLeaderClientList(response);
                            baseResponseData.setResponseObject(list);
                        }
                        return baseResponseData;
                    }

                    @Override
                    public void onResult(BaseResponseData baseResponseData) {
                        // Ends the load-more indicator first, whatever the result code.
                        vListView.stopLoadMore();
                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())){
                            List<Client> clientList = (List<Client>) baseResponseData.getResponseObject();
                            if(mSelectClientAdapter != null){
                                // Appends to the adapter's current list instead of replacing it,
                                // unlike the first-page path.
                                mSelectClientAdapter.addMoreData(clientList);
                            }
                            // The same short-page rule as the first load: fewer than 10 new rows
                            // ends paging.
                            if(clientList.size() < DEFAULT_PAGE_SIZE){
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        }else{
                            handlerException(baseResponseData);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                vListView.stopLoadMore();
                // The existing rows stay; only the load-more indicator is stopped and an error
                // message is shown.
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Backed directly by the Client list it is given. notifySetDataListChanged replaces that
     * reference, while addMoreData calls addAll on it, so a refresh followed by load-more appends
     * to the list from the refresh.
     */
    private class SelectClientAdapter extends BaseAdapter{
        private List<Client> list;

        private SelectClientAdapter(List<Client> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are read straight from list in getView, so getItem and getItemId carry no data.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the view's tag, inflating only
         * when convertView is null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Client client = list.get(position);
            ViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_client,parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vClientName.setText(client.getStoreName());
            holder.vClientAddress.setText(client.getStoreAddress());
            // The click listener is reset on every bind so that a recycled row opens the store it
            // now shows, not the one it showed before.
            holder.vItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, VisitTaskActivity.class);
                    // Passes the store id and an empty plan_id to VisitTaskActivity.
                    intent.putExtra("store_id", client.getId());
                    intent.putExtra("plan_id", "");
                    startActivity(intent);
                }
            });
            return convertView;
        }

        private void notifySetDataListChanged(List<Client> list){
            // Replaces the list reference and redraws, so earlier appended rows are dropped.
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<Client> clientList){
            this.list.addAll(clientList);
            notifyDataSetChanged();
        }

        /**
         * Caches the three child views of one inflated row so getView skips repeated findViewById
         * lookups.
         */
        class ViewHolder{
            private View vItemView;
            private TextView vClientName;
            private TextView vClientAddress;

            public ViewHolder(View view){
                vItemView = view.findViewById(R.id.layout_item);
                vClientName = (TextView) view.findViewById(R.id.tv_client_name);
                vClientAddress = (TextView) view.findViewById(R.id.tv_client_address);
            }
        }
    }
}
