/*
 * Lists purchase orders ten at a time from the listStorePurchase endpoint and lets the user start
 * a new entry by picking a contracted dealer. onCreate builds the views, wires the listeners and
 * fires the first-page request. Swipe refresh, a tap on the failure layout and a matching
 * RefreshDataEvent all rerun that same first-page request, while the list's load-more callback
 * fetches the next page. Each response goes through ParseDataHandler: executeParseData turns the
 * JSON into a BaseResponseData holding a typed list, and onResult updates the adapter, the
 * pull-load flag and the StatusSwitchLayout. The entry button requests the dealer list, shows it
 * in a SelectClientMessageDialog and opens PurchaseStoreActivity with the chosen dealer's ids.
 */
package com.dalviren.you.ui.visit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.dalviren.you.event.RefreshDataEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ClientMessage;
import com.dalviren.you.model.PurchaseHistory;
import com.dalviren.you.ui.purchase.PurchaseDetailActivity;
import com.dalviren.you.ui.purchase.PurchaseOrderSearchActivity;
import com.dalviren.you.ui.purchase.PurchaseStoreActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.OnMultiClickListener;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.SelectClientMessageDialog;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拜访的采购订单
 */
public class PurchaseOrderActivity extends BaseActivity {

    /**
     * Sent as pageNumber and also used as the end-of-data test: a page shorter than this means no
     * further rows, so load-more is turned off.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    private XListView vListView;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StatusSwitchLayout vStatusSwitchLayout;

    private PurchaseHistoryAdapter mAdapter;
    /**
     * dealerId and cdsDealerId are filled from the dealer picked in the dialog and passed on as
     * extras; they stay empty until a choice is made.
     */
    String dealerId = "";
    String cdsDealerId = "";
    /**
     * Sent as the storeId parameter of the dealer-list request; this class never reassigns it.
     */
    private String storeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order);
        initToolBar(R.string.purchase_order, 0, R.color.white);
        initView();
        setListener();
        // Starts the first-page load; mAdapter is created only when that load succeeds.
        getPurchaseOrderListRequest();

    }

    @Override
    protected void initView() {
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);

        // Hands the swipe container to the status layout as its content view; later
        // showContentLayout, showNoDataLayout and showFailureLayout calls choose what is visible.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_stock_upload_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_purchase_order_history);
    }

    @Override
    protected void setListener() {
        // The list's own pull-to-refresh callback does nothing; refreshing goes through the
        // SwipeRefreshLayout listener, and only load-more is served here.
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                getMorePurchaseOrderListRequest();
            }
        });
        // Tapping the failure view shows the request layout and retries page 1.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getPurchaseOrderListRequest();
            }
        });
        // Swipe refresh reloads page 1 and replaces the adapter's data; the spinner is cleared in
        // both the response and the error listener.
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPurchaseOrderListRequest();
            }
        });
        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PurchaseOrderSearchActivity.class);
                startActivity(intent);
            }
        });
        //录入
        findViewById(R.id.submit_button).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Fetches the contracted dealers first; the entry screen opens only after one is
                // picked in the dialog.
                getDealerTypeList();
            }
        });
    }
    /**
     * 处理采购订单刷新事件
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRefreshData(RefreshDataEvent event) {
        // Only events with this refresh type reload; others are ignored. If rows are already
        // shown, the swipe spinner is used so the list stays visible; otherwise the whole area
        // switches to the request layout.
        if (TextUtils.equals("purchase_refresh_data_type", event.refreshType)) {
            if (mAdapter != null && mAdapter.getCount() != 0) {
                vSwipeRefreshLayout.setRefreshing(true);
            } else {
                vStatusSwitchLayout.showRequestLayout();
            }
            getPurchaseOrderListRequest();
        }
    }
    /**
     * Requests up to 1000 contracted dealers for storeId in one page (pageOffset 1, pageNumber
     * 1000) with an empty name filter. A progress dialog is shown, and both the success path and
     * the error path dismiss it.
     */
    private void getDealerTypeList() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/listSalesmanContractDealer";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("storeId", storeId);//终端门店编号 String Y
        map.put("dealerName", "");
        map.put("pageOffset", "1");
        map.put("pageNumber", "1000");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String result) {
                        BaseResponseData baseResponseData = JsonUtil.toObject(result, BaseResponseData.class);
                        // The dealer list is parsed only on a success code; otherwise
                        // responseObject stays unset and onResult passes the data to
                        // handlerException.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                            List<ClientMessage> list = JsonUtil.parseDealerList(result);
                            baseResponseData.setResponseObject(list);
                        }
                        return baseResponseData;
                    }

                    @Override
                    public void onResult(BaseResponseData data) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(data.getCode())) {
                            List<ClientMessage> list = (List<ClientMessage>) data.getResponseObject();
                            // A null or empty list shows a toast but still opens the dialog with
                            // that list.
                            if (list == null || list.size() == 0) {
                                showToast("暂无签约经销商");
                            }
                            showMultipleChoiceDialog(list);
                        } else {
                            handlerException(data);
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
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);

    }
    /**
     * Shows the dealers for selection. A choice stores its ids in dealerId and cdsDealerId before
     * PurchaseStoreActivity is opened with both as extras.
     */
    private void showMultipleChoiceDialog(List<ClientMessage> mList){
        SelectClientMessageDialog dialog = new SelectClientMessageDialog(mContext,R.style.dialog);
        dialog.setListData(mList);
        dialog.setDialogClickCallBack(new SelectClientMessageDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectClientMessageDialog dialog, ClientMessage person) {
                dialog.dismiss();
                dealerId = person.getMessgaeId();
                cdsDealerId = person.getCdsMsgId();
                // A dealer without a non-empty id does not open the entry screen. The dialog is
                // already dismissed at this point, and a toast asks for a selection.
                if(dealerId!=null&&!dealerId.equals("")) {
                    Intent intent = new Intent(mContext, PurchaseStoreActivity.class);
                    intent.putExtra("dealerId", dealerId);
                    intent.putExtra("cdsDealerId", cdsDealerId);
                    startActivity(intent);
                }else{
                    showToast("请先选择经销商");
                }
            }
        });
        dialog.show();
    }

    /**
     * 请求采购订单列表
     * http请求参数：
     * pageOffset：页码 String Y
     * pageNumber：页的数量 String Y
     * storeName：门店名称 String N
     */
    private void getPurchaseOrderListRequest() {
        // Always requests page 1 with DEFAULT_PAGE_SIZE rows and an empty store-name filter. The
        // result replaces whatever the adapter holds, which is how startup, swipe refresh, retry
        // and refresh events all reset the list.
        String url = HttpHelper.HTTP_URL + "/inter/purchase/listStorePurchase";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset", "1");//页码
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");//页的数量
        map.put("storeName", "");//门店名称
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                // The spinner is stopped as soon as any response arrives, before parsing.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String result) {
                        BaseResponseData reult = JsonUtil.toObject(result, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                            List<PurchaseHistory> list = JsonUtil.parsePurchaseHistoryList(result);
                            reult.setResponseObject(list);
                        }
                        return reult;
                    }

                    @Override
                    public void onResult(BaseResponseData reult) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                            List<PurchaseHistory> list = (List<PurchaseHistory>) reult.getResponseObject();
                            // The first successful load creates and attaches the adapter. Later
                            // loads swap in the new list, dropping any pages that load-more had
                            // appended.
                            if (mAdapter == null) {
                                mAdapter = new PurchaseHistoryAdapter(list);
                                vListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged(list);
                            }
                            // Example: 10 rows back means another page may exist, so pull-load is
                            // enabled; 7 rows means this was the last page, so it is disabled.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false,0);
                            } else {
                                vListView.setPullLoadEnable(true,0);
                            }
                            // Zero rows switches to the no-data layout, even if the list held rows
                            // before this refresh.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(reult);
                            // A failed refresh keeps existing rows visible and only falls back to
                            // the failure layout when nothing has been loaded.
                            if (mAdapter == null || mAdapter.getCount() == 0) {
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
                // Network errors follow the same rule: existing rows stay, and an empty list shows
                // the failure layout.
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Requests the page after the rows already loaded and appends it. It reads
     * mAdapter.getCount(), so it relies on the adapter existing, which holds once a first-page
     * load has succeeded.
     */
    private void getMorePurchaseOrderListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/purchase/listStorePurchase";
        ArrayMap<String, String> map = new ArrayMap<>();
        // The page number is derived from the rows loaded: with 20 rows, 20 / 10 + 1 = 3. Pages
        // stay aligned because load-more is only enabled after a full page of 10.
        map.put("pageOffset", (mAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");//页码
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");//页的数量
        map.put("storeName", "");//门店名称
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String result) {
                        BaseResponseData reult = JsonUtil.toObject(result, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                            List<PurchaseHistory> list = JsonUtil.parsePurchaseHistoryList(result);
                            reult.setResponseObject(list);
                        }
                        return reult;
                    }

                    @Override
                    public void onResult(BaseResponseData reult) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                            List<PurchaseHistory> list = (List<PurchaseHistory>) reult.getResponseObject();
                            // Appends to the adapter's current list in place rather than replacing
                            // it.
                            if (mAdapter != null) {
                                mAdapter.addMoreData(list);
                            }
                            // Same threshold as the first page: a short page ends paging.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false,0);
                            } else {
                                vListView.setPullLoadEnable(true,0);
                            }
                        } else {
                            handlerException(reult);
                            // A failed load-more shows the failure layout only when no adapter
                            // exists; otherwise the loaded rows stay.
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
                // On a network error the load-more state is stopped so the user can pull again.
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
     * Backs the list with PurchaseHistory rows. It holds the list reference as given; a refresh
     * replaces that reference and load-more grows it in place.
     */
    private class PurchaseHistoryAdapter extends BaseAdapter {
        private List<PurchaseHistory> list;

        private PurchaseHistoryAdapter(List<PurchaseHistory> list) {
            this.list = list;
        }

        /**
         * Replaces the whole backing list for a refresh and redraws.
         */
        private void notifyDataSetChanged(List<PurchaseHistory> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        /**
         * Adds to the current list object, so that list must be non-null and modifiable.
         */
        private void addMoreData(List<PurchaseHistory> list) {
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which the activity's "no rows" checks depend on.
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
            // history is final, so each row's click listener opens the order bound in this call,
            // even after the view is recycled for another position.
            final PurchaseHistory history = list.get(position);
            ViewHolder viewHolder;
            // New rows inflate the item layout once and cache their child views in a ViewHolder
            // set as the tag; recycled rows reuse that tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_purchase_history_list, parent, false);
                viewHolder.vDividerView = convertView.findViewById(R.id.view_divider);
                viewHolder.vStoreName = (TextView) convertView.findViewById(R.id.tv_store_name);
                viewHolder.vStoreAddress = (TextView) convertView.findViewById(R.id.tv_store_address);
                viewHolder.tv_stock_number = (TextView) convertView.findViewById(R.id.tv_stock_number);
                viewHolder.tv_breed_count = (TextView) convertView.findViewById(R.id.tv_breed_count);
                viewHolder.tv_upload_time = (TextView) convertView.findViewById(R.id.tv_upload_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.vStoreName.setText(history.getStoreName());
            viewHolder.vStoreAddress.setText(history.getStoreAddress());
            // The view names do not match their content: tv_stock_number shows the purchase code,
            // tv_breed_count the purchase time and tv_upload_time the report time.
            viewHolder.tv_stock_number.setText(history.getPurchaseCode());
            viewHolder.tv_breed_count.setText(history.getPurchaseTime());
            viewHolder.tv_upload_time.setText(history.getReportTime());


            // The last row hides its divider. Every other row must set it back to VISIBLE, because
            // a recycled view keeps its previous state.
            if (position == getCount() - 1) {
                viewHolder.vDividerView.setVisibility(View.GONE);
            } else {
                viewHolder.vDividerView.setVisibility(View.VISIBLE);
            }
            // Each bind replaces the recycled view's listener with one that passes this order's
            // purchaseId as the "id" extra.
            convertView.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Intent detailIntent = new Intent(mContext, PurchaseDetailActivity.class);
                    detailIntent.putExtra("id", history.getPurchaseId());
                    startActivity(detailIntent);
                }
            });
            return convertView;
        }

        /**
         * Holds a row's child views so rebinding skips repeated findViewById lookups.
         */
        class ViewHolder {
            TextView vStoreName;
            TextView vStoreAddress;
            TextView tv_stock_number;
            TextView tv_breed_count;
            TextView tv_upload_time;
            View vDividerView;
        }
    }
}
