/*
 * Lets the user type a search key and fetch matching stores from one of two server list endpoints:
 * channel endpoints when the "page" extra is "channel", group endpoints otherwise. A search or
 * retry requests page 1 and replaces the adapter's list, while load-more computes the next page
 * number from the adapter's row count and appends to it. Each response goes through a
 * ParseDataHandler, whose executeParseData builds a BaseResponseData with the parsed client list
 * and whose onResult updates the list and the status layout. Tapping a row opens one of four
 * screens chosen by the "page_type" extra and passes the store's id along.
 */
package com.dalviren.you.ui.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.dalviren.you.model.Client;
import com.dalviren.you.ui.car_sales.CreateOrderActivity;
import com.dalviren.you.ui.product.ProductListActivity;
import com.dalviren.you.ui.visit.VisitTaskActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

/**
 * 搜索客户
 */
public class SearchClientActivity extends BaseActivity {

    /**
     * Search box whose text becomes searchKey when the keyboard's search action fires.
     */
    private EditText vSearch;
    /**
     * Wraps the list and switches between the request, content, no-data and failure views.
     */
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;

    private static final int DEFAULT_PAGE_SIZE = 10; // 默认每页获取的数量

    /**
     * Created only on the first successful first-page response, so null means no results have been
     * shown yet; failure handling relies on this to choose between the failure page and keeping
     * old rows.
     */
    private SelectClientAdapter mSelectClientAdapter;

    /**
     * Set only on the search action, then reused by retry and load-more so that later pages use
     * the same key as the first page.
     */
    private String searchKey;

    /**
     * Read from the "page_type" extra; on a row tap, values "1" to "4" pick the target screen and
     * any other value makes the tap do nothing.
     */
    private String mPageType;

    /**
     * Read from the "page" extra; "channel" routes every request to the channel endpoint and any
     * other value routes it to the group endpoint.
     */
    private String page;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        operateStatusBar(R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        // Both extras are read before any request can be made, because the listeners set up later
        // branch on them.
        mPageType = getIntent().getStringExtra("page_type");
        page = getIntent().getStringExtra("page");
        vSearch = (EditText) findViewById(R.id.et_search);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // Pull-to-refresh is off, which matches the empty onRefresh; auto load-more makes the list
        // call onLoadMore when it reaches the end.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        // The empty list is shown first, so the screen opens on a blank list rather than a status
        // page.
        vStatusSwitchLayout.setContentView(vListView);
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);
        // Focus and the soft keyboard are requested 100 ms later through the handler, so the call
        // runs after the newly set layout has been processed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vSearch.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(vSearch, 0);
            }
        }, 100);
    }

    @Override
    protected void setListener() {
        // The cancel text leaves the screen through goBack.
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goBack();
            }
        });
        vSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Returns true only for the search action, which marks that event as handled;
                // every other editor action returns false so default handling goes on.
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    flag = true;
                    // Both branches take the same steps and differ only in which first-page
                    // request they send; an empty text box still sends a request with an empty
                    // key.
                    if (page.equals("channel")){
                        searchKey = v.getText().toString();
                        // The loading view is shown before the request is queued, and the keyboard
                        // is hidden afterwards so the results are not covered.
                        vStatusSwitchLayout.showRequestLayout();
                        getClientListRequest();
                        Utils.hideSoftInput(v);
                    }else {
                        searchKey = v.getText().toString();
                        vStatusSwitchLayout.showRequestLayout();
                        getGroupClientListRequest();
                        Utils.hideSoftInput(v);
                    }

                }
                return flag;
            }
        });
        // 失败点击时再次请求获取客户端列表
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A retry re-sends the first-page request with the last searchKey and the same
                // endpoint choice as the original search.
                vStatusSwitchLayout.showRequestLayout();
                if (page.equals("channel")){
                    getClientListRequest();
                }else {
                    getGroupClientListRequest();
                }

            }
        });
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Load-more follows the same "page" choice as the first request, so added pages
                // come from the same endpoint as the rows already shown.
                if (page.equals("channel")){
                    getMoreClientListRequest();
                }else {
                    getMoreGroupClientListRequest();
                }

            }
        });
    }

    /**
     * 请求渠道终端列表数据
     */
    private void getClientListRequest() {
        // Always asks for page 1 and replaces whatever the adapter holds, so each new search
        // starts a fresh list.
        String url = HttpHelper.HTTP_URL + "/inter/salesman/adpCustomerStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // pageOffset is a 1-based page number, and pageNumber is the page size.
        map.put("pageOffset", 1 + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("searchKey", searchKey);


        // The paging values and search key are sent as form parameters built from the map.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // The raw response text and mHandler go to ParseDataHandler; start() sets off the
                // callback pair below, in which executeParseData builds the result and onResult
                // applies it to the views.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(final String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The client list is parsed only for the success code; otherwise the
                        // result keeps just its code for handlerException in onResult.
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
                            // The first success binds a new adapter; later searches swap the new
                            // list into the existing adapter.
                            if (mSelectClientAdapter == null) {
                                mSelectClientAdapter = new SelectClientAdapter(list);
                                vListView.setAdapter(mSelectClientAdapter);
                            } else {
                                mSelectClientAdapter.notifySetDataListChanged(list);
                            }
                            // A short page means no more pages. For example, 7 results is less
                            // than 10, so load-more is disabled. Exactly 10 keeps it enabled, so
                            // the next load-more may come back empty.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }

                            // A successful but empty search shows the no-data image and hint
                            // instead of an empty list.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            // On a server error code, the failure page appears only if nothing has
                            // been shown yet; otherwise the earlier results stay visible.
                            handlerException(t);
                            if (mSelectClientAdapter == null) {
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
            public void onErrorResponse(final VolleyError error) {
                showNetErrorInfo();
                // On a network error, an adapter holding zero rows also counts as nothing shown,
                // so the failure page, whose click retries, is displayed.
                if (mSelectClientAdapter == null || mSelectClientAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        // Every request carries headers built from the application's cookie, form parameters from
        // the map, and the activity TAG for Volley's tag-based cancellation.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 请求更多渠道终端列表数据
     */
    private void getMoreClientListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/adpCustomerStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // The next page number comes from integer division of the rows already loaded: 10 rows
        // gives 10/10+1 = 2, and 20 rows gives 3. Load-more is only enabled after a page of at
        // least 10, so the count is normally a whole number of pages here.
        map.put("pageOffset", (mSelectClientAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("searchKey", searchKey);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(final String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<Client> list = JsonUtil.parseClientList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // stopLoadMore runs before any other step in this callback, so the list's
                        // load-more state is reset whether the page succeeded or failed.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<Client> list = (List<Client>) t.getResponseObject();
                            if (mSelectClientAdapter != null) {
                                // New rows are appended to the existing list, not swapped in as in
                                // the first-page path.
                                mSelectClientAdapter.addMoreData(list);
                            }
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            // On a server error, the rows already loaded and the current load-more
                            // setting stay as they are.
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // The network-error path also ends the load-more state and keeps the current rows
                // and view.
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
     * 请求集团终端列表数据
     */
    private void getGroupClientListRequest() {
        // Same flow as the channel first-page request, but against the group endpoint; its results
        // share the single adapter with the channel path.
        String url = HttpHelper.HTTP_URL + "/inter/salesman/groupCustomerStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset", 1 + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("searchKey", searchKey);


        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(final String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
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
                            if (mSelectClientAdapter == null) {
                                mSelectClientAdapter = new SelectClientAdapter(list);
                                vListView.setAdapter(mSelectClientAdapter);
                            } else {
                                mSelectClientAdapter.notifySetDataListChanged(list);
                            }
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
                            if (mSelectClientAdapter == null) {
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
            public void onErrorResponse(final VolleyError error) {
                showNetErrorInfo();
                if (mSelectClientAdapter == null || mSelectClientAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 请求更多集团终端列表数据
     */
    private void getMoreGroupClientListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/groupCustomerStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Computes the group page number the same way as the channel load-more: rows loaded
        // divided by 10, plus 1.
        map.put("pageOffset", (mSelectClientAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("searchKey", searchKey);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(final String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<Client> list = JsonUtil.parseClientList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<Client> list = (List<Client>) t.getResponseObject();
                            if (mSelectClientAdapter != null) {
                                mSelectClientAdapter.addMoreData(list);
                            }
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
            public void onErrorResponse(final VolleyError error) {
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
     * 客户适配器
     */
    private class SelectClientAdapter extends BaseAdapter {

        private List<Client> list;

        private SelectClientAdapter(final List<Client> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the network-error handlers read as nothing
            // shown.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(final int position) {
            // Items are not exposed through getItem or getItemId; getView reads the client
            // straight from list, and each row handles its own tap.
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Client client = list.get(position);
            ViewHolder holder;
            // Rows are recycled through the view tag, so the three child lookups run only when a
            // row view is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_client, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vClientName.setText(client.getStoreName());
            holder.vClientAddress.setText(client.getStoreAddress());
            // The click listener is set again on each bind, so a recycled row opens the client now
            // at this position and not the one it showed earlier.
            holder.vItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Every case passes the tapped client's id as the "store_id" extra; only the
                    // target activity differs.
                    switch (mPageType) {
                        // 拜访任务
                        case "1":
                            Intent intent = new Intent(mContext, VisitTaskActivity.class);
                            intent.putExtra("store_id",client.getId());
                            startActivity(intent);
                            break;
                        // 客户详情
                        case "2":
                            intent = new Intent(mContext, ClientDetailsActivity2.class);
                            intent.putExtra("store_id",client.getId());
                            startActivity(intent);
                            break;
                        // 货品信息
                        case "3":
                            intent = new Intent(mContext, ProductListActivity.class);
                            intent.putExtra("store_id",client.getId());
                            startActivity(intent);
                            break;
                        // 车销订单页面
                        case "4":
                            intent = new Intent(mContext, CreateOrderActivity.class);
                            intent.putExtra("store_id",client.getId());
                            startActivity(intent);
                            break;
                    }
                }
            });
            return convertView;
        }

        private void notifySetDataListChanged(List<Client> list) {
            // Keeps a reference to the caller's list, which becomes the list that later load-more
            // calls append to.
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<Client> list) {
            // addAll changes the list taken from the first-page response in place, then refreshes
            // the view.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the row's clickable container and its two text views, read once from the inflated
         * item layout.
         */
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
