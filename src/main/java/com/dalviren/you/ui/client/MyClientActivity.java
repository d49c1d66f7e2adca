/*
 * Lists client stores in pages of ten from the getStoreList endpoint and lets the user open one of
 * them. The intent extra page_type picks the mode: "1" shows the add-contact row and the menu
 * entry and opens a store for editing, and "2" opens a store for placing an order. The source
 * extra is passed on to the search, add, edit and order screens. getClientListRequest loads the
 * first page and replaces the adapter's rows, and getMoreClientListRequest appends the next page.
 * Both requests post form parameters with a cookie header and are tagged with TAG, so
 * onAddClientSuccees can cancel them before reloading.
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
import com.dalviren.you.event.AddClientSucceesEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Client;
import com.dalviren.you.ui.normal_product.SharedProductActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyClientActivity extends BaseActivity {

    /**
     * Row above the list that opens AddMyClientActivity; it is visible only in page type "1".
     */
    private View vAddContact;
    /**
     * Wraps the SwipeRefreshLayout and switches between the loading, content, empty and failure
     * views for the first-page load.
     */
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;
    private SwipeRefreshLayout vSwipeRefreshLayout;

    /**
     * Page size sent as pageNumber. It is also the threshold for deciding whether another page may
     * exist, and the divisor used to compute the next pageOffset.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    public static final String PAGE_TYPE_LOOK = "1";//查看门店
    public static final String PAGE_TYPE_SHOP = "2";//门店下单
    /**
     * Read from the starting intent and passed unchanged to every activity launched for a store or
     * for search.
     */
    private String source;
    /**
     * Compared against PAGE_TYPE_LOOK and PAGE_TYPE_SHOP to set the title, the visible controls
     * and the row click target.
     */
    private String mPageType;
    private SelectClientAdapter mSelectClientAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListener because the listeners attach to views and fields
        // that initView looks up. The first-page request goes last, once the adapter's list view
        // and the status layout exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_client);
        initToolBar(" ", getString(R.string.find_client), R.color.white);
        initView();
        setListener();
        getClientListRequest();
    }


    @Override
    protected void initView() {
        source = getIntent().getStringExtra("source");
        mPageType = getIntent().getStringExtra("page_type");
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        // Registers the swipe layout as the content that StatusSwitchLayout shows or hides in
        // place of its loading, empty and failure views.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vAddContact = findViewById(R.id.layout_add_contact);
        vAddContact.setVisibility(PAGE_TYPE_LOOK.equals(mPageType) ? View.VISIBLE : View.GONE);
        vToolbar.setTitle(PAGE_TYPE_LOOK.equals(mPageType) ? R.string.my_client : R.string.select_client);
        vMenuText.setVisibility(PAGE_TYPE_LOOK.equals(mPageType) ? View.VISIBLE : View.GONE);
        vListView = (XListView) findViewById(R.id.listView);
        // The XListView's own pull-to-refresh is turned off and its onRefresh is empty, so
        // refreshing goes through the SwipeRefreshLayout. The XListView only drives auto load-more
        // at the bottom.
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
                Intent intent = new Intent(mContext, SearchMyClientActivity.class);
                // Forwards the page type and source so search results open stores in the same mode
                // as this list.
                intent.putExtra("page_type", mPageType);
                intent.putExtra("source", source);
                startActivity(intent);

            }
        });
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FindNewClientActivity.class);
                startActivity(intent);

            }
        });
        vAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddMyClientActivity.class);
                intent.putExtra("source", source);
                // The value "1" is the same is_my_client flag that a row click in page type "1"
                // sends to EditMyClientActivity.
                intent.putExtra("is_my_client", "1");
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
                // Switches back to the loading view before retrying, so the failure view is not
                // left on screen while the request runs.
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

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAddClientSuccees(AddClientSucceesEvent event) {
        if (mSelectClientAdapter == null || mSelectClientAdapter.getCount() == 0) {
            vStatusSwitchLayout.showRequestLayout();
        } else {
            vSwipeRefreshLayout.setRefreshing(true);
        }
        queue.cancelAll(TAG);
        getClientListRequest();
    }

    /**
     * 客户列表
     */
    private void getClientListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Always requests page 1, so a refresh resets pagination and the adapter's rows are
        // replaced, not extended.
        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        StringRequest request = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Stops the swipe spinner before parsing, whatever the result turns out to be.
                    vSwipeRefreshLayout.setRefreshing(false);
                    ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                    parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                        @Override
                        public BaseResponseData executeParseData(String data) {
                            BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                            // The client list is parsed and attached as the response object only
                            // when the code is the success code. onResult repeats the same check
                            // before casting the object back to a list.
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
                                // The first successful load creates the adapter and attaches it to
                                // the list view. Later loads swap in the new list, which drops any
                                // pages appended by load-more.
                                if (mSelectClientAdapter == null) {
                                    mSelectClientAdapter = new SelectClientAdapter(list);
                                    vListView.setAdapter(mSelectClientAdapter);
                                } else {
                                    mSelectClientAdapter.notifySetDataListChanged(list);
                                }
                                // A short page means the server has no more rows. For example, 7
                                // rows is fewer than 10, so load-more is disabled; exactly 10
                                // keeps it on, even if the next page comes back empty.
                                if (list.size() < DEFAULT_PAGE_SIZE) {
                                    vListView.setPullLoadEnable(false, 0);
                                } else {
                                    vListView.setPullLoadEnable(true, 0);
                                }
                                // An empty successful first page shows the no-data view set up in
                                // initView, with its image and the no_client_list text.
                                if (list.size() > 0) {
                                    vStatusSwitchLayout.showContentLayout();
                                } else {
                                    vStatusSwitchLayout.showNoDataLayout();
                                }
                            } else {
                                handlerException(t);
                                // A server error code shows the failure view only when no rows
                                // are listed. Otherwise, the old rows stay on screen.
                                if (mSelectClientAdapter == null || mSelectClientAdapter.getCount() == 0) {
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
                // A network failure stops the spinner and shows an error message. It shows the
                // failure view, whose click retries, only when no rows are listed.
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                if (mSelectClientAdapter == null || mSelectClientAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // The header carries the application's stored cookie. Together with the TAG set below,
        // every list request can be found by queue.cancelAll(TAG).
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 加载更多客户列表
     */
    private void getMoreClientListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Computes the next page from the rows already held. For example, 10 rows gives 10/10+1 =
        // 2, and 20 rows gives 3. This reads the adapter's count directly, so load-more is
        // expected only after a first page has created the adapter.
        map.put("pageOffset", (mSelectClientAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        StringRequest request = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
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
                            // Ends the load-more footer state before the result is checked, so it
                            // is cleared on both success and server error.
                            vListView.stopLoadMore();
                            if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                List<Client> list = (List<Client>) t.getResponseObject();
                                // Appends the new page in place. The failure and empty views are
                                // not touched, because load-more starts only from a list already
                                // showing content.
                                if (mSelectClientAdapter != null) {
                                    mSelectClientAdapter.addMoreData(list);
                                }
                                // Same short-page rule as the first-page load: fewer than
                                // DEFAULT_PAGE_SIZE rows turns automatic load-more off.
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
                // A failed load-more only resets the footer and shows the error message. The
                // existing rows and the status view stay as they are.
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    private class SelectClientAdapter extends BaseAdapter {
        private List<Client> list;

        private SelectClientAdapter(List<Client> list) {
            this.list = list;
        }

        /**
         * Replaces the backing list reference, which is used for first-page reloads.
         */
        private void notifySetDataListChanged(List<Client> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Adds to the current list object in place, which is used for later pages. The list must
         * be non-null and must accept additions.
         */
        private void addMoreData(List<Client> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // A null list counts as zero rows, which lets the callers' getCount() == 0 checks
            // treat a missing list as empty.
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
            // Rows are read straight from the list by position. Views are recycled through the
            // ViewHolder stored in the view's tag.
            final Client client = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_client, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vClientName.setText(client.getStoreName());
            holder.vClientAddress.setText(client.getStoreAddress());
            // The listener is set again on every bind so that a recycled view opens the client now
            // shown in it, not the one bound earlier.
            holder.vItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page type "1" opens the store for editing as the user's own client. Page
                    // type "2" opens the product screen in order mode, with is_place_order "11"
                    // and the store id. Any other value leaves the click doing nothing.
                    switch (mPageType) {
                        case PAGE_TYPE_LOOK:
                            Intent intent = new Intent(mContext, EditMyClientActivity.class);
                            intent.putExtra("source", source);
                            intent.putExtra("is_my_client", "1");
                            intent.putExtra("store_id", client.getId());
                            MyClientActivity.this.startActivity(intent);
                            break;
                        case PAGE_TYPE_SHOP:
                            Intent intentClientOrder = new Intent(mContext, SharedProductActivity.class);
                            intentClientOrder.putExtra("source", source);
                            intentClientOrder.putExtra("is_place_order", "11");
                            intentClientOrder.putExtra("store_id", client.getId());
                            MyClientActivity.this.startActivity(intentClientOrder);
                            break;
                        default:
                            break;
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            private View vItemView;
            private TextView vClientName;
            private TextView vClientAddress;

            public ViewHolder(View view) {
                vItemView = view.findViewById(R.id.layout_item);
                vClientName = (TextView) view.findViewById(R.id.tv_client_name);
                vClientAddress = (TextView) view.findViewById(R.id.tv_client_address);
            }
        }
    }
}
