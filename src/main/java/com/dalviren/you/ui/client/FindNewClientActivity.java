/*
 * Shows a paged list of clients fetched by POST from a store-list endpoint and lets the user bind
 * one of them to the salesman. onCreate binds views and listeners, then requests page one. Swipe
 * refresh, a tap on the failure view and a successful bind all reload page one, while the list's
 * auto load-more asks for the next page, worked out from the rows already shown. Each response
 * goes through a ParseDataHandler: executeParseData turns the raw string into a BaseResponseData,
 * and onResult updates the adapter, the load-more switch and the status layout. The adapter field
 * stays null until the first successful page, and the handlers check it to choose between
 * creating, replacing or showing failure.
 */
package com.dalviren.you.ui.client;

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
import com.dalviren.you.event.AddClientSucceesEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Client;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/*
查找新客户
 */
public class FindNewClientActivity extends BaseActivity {
    /**
     * Sent as pageNumber and also used as the paging threshold: a reply with fewer rows than this
     * counts as the last page, so load-more is turned off.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;
    private StatusSwitchLayout vStatusSwitchLayout;
    /**
     * Created on the first successful page-one reply and null before that; the failure paths read
     * it to tell whether anything has been shown yet.
     */
    private NewClientAdapter mNewClientAdapter;
    /**
     * Sent as mobileArr in every list request. It comes from the launching intent's "mobileList"
     * extra and becomes an empty list when that extra is absent, so the JSON always carries an
     * array.
     */
    private ArrayList<String> mobileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_new_client);
        initToolBar(R.string.find_client, 0, R.color.white);
        initView();
        setListener();
        // Views must be bound and listeners set before the first request, because the response
        // callbacks touch vSwipeRefreshLayout, vListView and vStatusSwitchLayout.
        getClientListRequest();
    }


    @Override
    protected void initView() {
        mobileList = getIntent().getStringArrayListExtra("mobileList");
        if (mobileList == null) {
            mobileList = new ArrayList<>();
        }
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vListView = (XListView) findViewById(R.id.listView);
        // The status layout swaps between this swipe container and its own loading, no-data and
        // failure views.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        // Pull-to-refresh on the list itself is off and refreshing goes through the surrounding
        // SwipeRefreshLayout instead, which is why the list listener's onRefresh is empty.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_new_client);
    }


    @Override
    protected void setListener() {
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getClientListRequest();
            }
        });
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch back to the loading view before retrying, so the failure view does not
                // stay up while the request runs.
                vStatusSwitchLayout.showRequestLayout();
                getClientListRequest();
            }
        });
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
     * Loads page one and replaces whatever the adapter holds; used for the first load, swipe
     * refresh, retry after failure and after a successful bind.
     */
    private void getClientListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/store/getStoreListByArea";
        ArrayMap<String, Object> map = new ArrayMap<>();
        // Always the first page; pageOffset counts pages from 1, not rows.
        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("mobileArr", mobileList);
        String json = JsonUtil.map2json(map);
        Map<String, String> params = new ArrayMap<>();
        params.put("requestData", json);

        // The paging fields travel as one JSON string under the requestData form field.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner stops as soon as any reply arrives, before parsing, so it also stops
                // when the server returns an error code.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The client list is parsed only on a success code; otherwise the response
                        // object stays unset and onResult takes the error branch.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<Client> list = JsonUtil.parseClientList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<Client> list = (List<Client>) t.getResponseObject();
                            // The first success creates and attaches the adapter; later ones hand
                            // it the new list, which drops any pages loaded before.
                            if (mNewClientAdapter == null) {
                                mNewClientAdapter = new NewClientAdapter(list);
                                vListView.setAdapter(mNewClientAdapter);
                            } else {
                                mNewClientAdapter.notifySetDataListChanged(list);
                            }
                            // With a page size of 10, a reply of 7 rows disables load-more, while
                            // a reply of exactly 10 keeps it on, so one more request follows even
                            // when no eleventh row exists.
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
                            handlerException(t);
                            // If the adapter already exists, the old rows stay on screen and only
                            // handlerException reports the error.
                            if (mNewClientAdapter == null) {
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
                // An adapter that exists but holds no rows also counts as nothing shown, so the
                // failure view replaces the no-data view.
                if (mNewClientAdapter == null || mNewClientAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Headers are built from the context and the application's cookie; the TAG lets Volley's
        // cancelAll select this request together with the activity's others.
        request.setHttpHeader(com.dalviren.you.util.Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Loads the next page and appends it. It is reached only from the list's load-more callback,
     * which a full page has enabled through setPullLoadEnable(true, ...).
     */
    private void getMoreClientListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/store/getStoreListByArea";
        ArrayMap<String, Object> map = new ArrayMap<>();
        // The next page number comes from the rows held: with 20 rows and a page size of 10, 20 /
        // 10 + 1 = 3.
        map.put("pageOffset", (mNewClientAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("mobileArr", mobileList);
        String json = JsonUtil.map2json(map);
        Map<String, String> params = new ArrayMap<>();
        params.put("requestData", json);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<Client> list = JsonUtil.parseClientList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The load-more indicator ends before the code is checked, so it also
                        // stops on server errors; the network-error path stops it too.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<Client> list = (List<Client>) t.getResponseObject();
                            // Rows are appended in place to the adapter's current list.
                            if (mNewClientAdapter != null) {
                                mNewClientAdapter.addMoreData(list);
                            }
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);//最后一页
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            // Unlike page one, a failed next page never switches to the failure
                            // view; the rows already shown stay.
                            handlerException(t);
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
        request.setHttpHeader(com.dalviren.you.util.Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Binds the store with the given id, behind a progress dialog that both the result path and
     * the network-error path dismiss.
     */
    private void addClientRequest(String id) {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/salesman/salesmanBindCustomer";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Sent as plain form fields through Utils.getParams, not wrapped in requestData as the
        // list requests are.
        map.put("storeId", id);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        // Only the response code is read here, so no payload is parsed.
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            showToast(R.string.add_success);
                            // The spinner is shown by hand because this reload starts from code
                            // rather than from a swipe; the page-one reply turns it off again.
                            vSwipeRefreshLayout.setRefreshing(true);
                            getClientListRequest();
                            // Posted after the reload is queued, so subscribers on the default
                            // EventBus can react to the new binding.
                            EventBus.getDefault().post(new AddClientSucceesEvent());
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
        request.setHttpHeader(com.dalviren.you.util.Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(com.dalviren.you.util.Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Holds the rows for the list; the list reference is replaced on refresh and extended on
     * load-more.
     */
    private class NewClientAdapter extends BaseAdapter {
        private List<Client> list;

        private NewClientAdapter(List<Client> list) {
            this.list = list;
        }


        @Override
        public int getCount() {
            // A null-safe count, read by both the network-error check and the next-page
            // calculation.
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
            // Declared final so the click listener below can capture this row's client.
            final Client client = list.get(position);
            ViewHolder holder;
            // View recycling: a ViewHolder is created and stored in the tag only when a row view
            // is inflated, and is read back from the tag on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_new_client, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vClientName.setText(client.getStoreName());
            holder.vClientAddress.setText(client.getStoreAddress());
            // A new listener is set on every bind, so a recycled row view always adds the client
            // it currently shows.
            holder.vAddClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addClientRequest(client.getId());
                }
            });
            return convertView;
        }

        /**
         * Swaps the list reference rather than copying its contents.
         */
        private void notifySetDataListChanged(List<Client> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Appends into the current list, so that list must be non-null and support addAll; a first
         * page must already have been stored.
         */
        public void addMoreData(List<Client> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the row's child views, so findViewById runs only when a row view is inflated.
         */
        class ViewHolder {
            private TextView vClientName;
            private TextView vClientAddress;
            private View vAddClient;

            public ViewHolder(View view) {
                vClientName = (TextView) view.findViewById(R.id.tv_client_name);
                vClientAddress = (TextView) view.findViewById(R.id.tv_client_address);
                vAddClient = view.findViewById(R.id.layout_add_client);
            }

        }
    }
}
