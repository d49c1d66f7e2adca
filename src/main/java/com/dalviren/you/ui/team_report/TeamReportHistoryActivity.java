/*
 * Shows a paged list of team group reports fetched from the server, and offers an add-team flow
 * that first loads the contracted dealers into a selection dialog before opening
 * ReportTeamActivity. The first page is loaded on create, by swipe refresh, by tapping the failure
 * view, or by a matching RefreshDataEvent, and each of these replaces the list. Pull-up load more
 * appends the next page to the same adapter. Every request uses the same pattern: executeParseData
 * turns the JSON into a BaseResponseData and attaches the parsed list only on the success code,
 * then onResult updates the views. The shared mHistoryListAdapter is created by the first
 * successful first-page response, and the load-more and status logic depend on whether it exists.
 */
package com.dalviren.you.ui.team_report;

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
import com.dalviren.you.model.TeamGroup;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.SelectClientMessageDialog;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamReportHistoryActivity extends BaseActivity {

    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;
    private HistoryListAdapter mHistoryListAdapter;
    /**
     * Used both as the pageNumber sent with each list request and as the threshold that decides
     * whether another page may exist.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Sent as the storeId parameter of the contracted dealer request.
     */
    private String storeId="";
    /**
     * Filled from the dealer picked in the selection dialog and forwarded as extras to
     * ReportTeamActivity.
     */
    String dealerId = "";
    String cdsDealerId ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView must find the views before setListener attaches listeners to
        // them, and the first request is sent last so its callbacks find every view ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_report_activity);
        initToolBar(R.string.team_group,0,R.color.white);
        initView();
        setListener();
        getTeamGroupListRequest();
    }

    @Override
    protected void initView() {
        vSwipeRefreshLayout =(SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // The swipe layout becomes the content of the status layout, so the status calls elsewhere
        // swap between the list and the loading, empty and failure views.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_stock_upload_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_team_history);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_add_team).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              getDealerTypeList();
            }
        });
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
               // Pulling up at the list end requests the next page, which is appended rather than
               // replacing the rows.
               getMoreTeamListRequest();
            }
        });
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the loading view before retrying hides the failure view while the
                // first page is requested again.
                vStatusSwitchLayout.showRequestLayout();
                getTeamGroupListRequest();
            }
        });
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads page 1 and replaces whatever rows are shown.
                getTeamGroupListRequest();
            }
        });
        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchTeamHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    /** 刷新数据 */
    @Subscribe(threadMode =ThreadMode.POSTING)
    public void onRefreshData(RefreshDataEvent event){
        // Only events of this refresh type reload the list. When rows are already shown they stay
        // visible under the swipe spinner; otherwise the full-screen loading view is shown
        // instead.
        if(TextUtils.equals("team_refresh_data_type",event.refreshType)){
           if(mHistoryListAdapter != null && mHistoryListAdapter.getCount() != 0){
               vSwipeRefreshLayout.setRefreshing(true);
           }else {
               vStatusSwitchLayout.showRequestLayout();
           }
            getTeamGroupListRequest();
        }
    }
    /**
     *获得签约经销商列表
     */
    private void getDealerTypeList(){
        // The progress dialog is dismissed in both onResult and the error listener, so every
        // finished response closes it.
        showProgressDialog(R.string.wait_moment);
        final String url = HttpHelper.HTTP_URL + "/inter/store/listSalesmanContractDealer";
        final ArrayMap<String,String> map = new ArrayMap<>();
        map.put("storeId",storeId);
        map.put("dealerName","");
        // Asks for page 1 with up to 1000 dealers and an empty name filter, so all dealers are
        // loaded at once for the dialog with no paging.
        map.put("pageOffset","1");
        map.put("pageNumber","1000");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String jsonStr) {
                        BaseResponseData result = JsonUtil.toObject(jsonStr, BaseResponseData.class);
                        // The dealer list is parsed only for the success code; any other result is
                        // returned unchanged so onResult can pass it to handlerException.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ClientMessage> list = JsonUtil.parseDealerList(jsonStr);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ClientMessage> list = (List<ClientMessage>) result.getResponseObject();
                            // A null or empty list only adds a toast; the selection dialog is
                            // still opened afterwards with that same list.
                            if(list == null || list.size() == 0){
                                showToast("暂无签约经销商");
                            }
                            showMultipleChoiceDialog(list);
                        } else {
                            handlerException(result);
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
        // The header carries the application's cookie. The tag groups this request with the
        // activity's other requests in the Volley queue so they can be cancelled together.
        request.setHttpHeader(Utils.getHttpHeader(mContext,mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }
    /**
     * 显示弹出单选dialog
     */
    private void showMultipleChoiceDialog(List<ClientMessage> list){
        SelectClientMessageDialog dialog = new SelectClientMessageDialog(mContext,R.style.dialog);
        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectClientMessageDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectClientMessageDialog dialog, ClientMessage item) {
                // The dialog closes on every selection. Both ids are stored before the check, but
                // ReportTeamActivity opens only when dealerId is non-null and non-empty; otherwise
                // a toast asks the user to pick a dealer.
                dialog.dismiss();
                dealerId = item.getMessgaeId();
                cdsDealerId = item.getCdsMsgId();
                if(dealerId != null && !dealerId.equals("")){
                    Intent intent = new Intent(mContext,ReportTeamActivity.class);
                    intent.putExtra("dealerId",dealerId);
                    intent.putExtra("cdsDealerId",cdsDealerId);
                    startActivity(intent);
                }else {
                    showToast("请先选择经销商");
                }
            }
        });
        dialog.show();
    }


    /**
     * 创建小组历史列表Adapter
     */
    private class HistoryListAdapter extends BaseAdapter{
        /**
         * Holds the list it is given without copying it. A refresh swaps in a new list reference,
         * while load more appends into the current list in place.
         */
        private List<TeamGroup> list;
        private HistoryListAdapter(List<TeamGroup> list){
            this.list= list;
        }

        private void notifyDataSetChanged(List<TeamGroup> list) {
            this.list= list;
            notifyDataSetChanged();
        }

        /**
         * Appends into the current list, so the list passed at construction or by the last refresh
         * must be non-null and mutable.
         */
        private void addMoreData(List<TeamGroup> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which is what the empty checks in the activity rely
            // on.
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
            final TeamGroup history = list.get(position);
            ViewHolder holder;
            // Rows are inflated only when no recycled view is offered. The looked-up child views
            // are cached in a ViewHolder kept as the row's tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                 holder = new ViewHolder();
                 convertView = getLayoutInflater().inflate(R.layout.item_team_group_layout,parent,false);
                holder.vDividerView = convertView.findViewById(R.id.view_divider);
                holder.vName =(TextView)convertView.findViewById(R.id.tv_d_name);
                holder.vReportTime =(TextView)convertView.findViewById(R.id.tv_r_time);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vName.setText(history.getDealerName());
            holder.vReportTime.setText(history.getReportTime());
            // The listener is set again on every bind, so a recycled row opens
            // TeamGroupDetailActivity with the id of the item it now shows, not the item it was
            // first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TeamGroupDetailActivity.class);
                    intent.putExtra("id", history.getId());
                    startActivity(intent);
                }
            });
            // Hides the divider under the last row; with 10 rows only position 9 hides it. The
            // else branch must restore it, because a recycled view may still carry GONE from an
            // earlier last row.
            if(position == getCount()-1){
                holder.vDividerView.setVisibility(View.GONE);
            }else {
                holder.vDividerView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
        class ViewHolder{
            TextView vName;
            TextView vReportTime;
            View vDividerView;
        }
    }
    /**
     *获得小组列表
     */
    private void getTeamGroupListRequest(){
        // Always requests page 1 with DEFAULT_PAGE_SIZE rows; page numbering starts at 1.
        final String url = HttpHelper.HTTP_URL + "/inter/groupMember/listGroupMemberReport";
        final ArrayMap<String,String> map = new ArrayMap<>();
        map.put("pageOffset","1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE+"");
        map.put("dealerName","");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:"+response);
                // The swipe spinner stops as soon as any response arrives, before parsing, so it
                // never stays on after a response whatever the result code.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String jsonStr) {
                        BaseResponseData reult = JsonUtil.toObject(jsonStr, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                            List<TeamGroup> list = JsonUtil.parseTeamHistoryList(jsonStr);
                            reult.setResponseObject(list);
                        }
                        return reult;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<TeamGroup> list = (List<TeamGroup>) result.getResponseObject();
                            // The adapter is created and attached only on the first successful
                            // response; later successes hand it the new list instead.
                            if (mHistoryListAdapter == null) {
                                mHistoryListAdapter = new HistoryListAdapter(list);
                                vListView.setAdapter(mHistoryListAdapter);
                            } else {
                                mHistoryListAdapter.notifyDataSetChanged(list);
                            }
                            // Fewer than 10 rows means the last page was reached, so pull-up
                            // loading is turned off. Exactly 10 turns it on, even if the server
                            // has nothing more.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // An empty first page shows the no-data view, and any rows show the
                            // list.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(result);
                            // The failure view replaces the screen only when no rows are shown;
                            // otherwise the old rows stay and only handlerException reports the
                            // error.
                            if(mHistoryListAdapter == null || mHistoryListAdapter.getCount() == 0){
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
                // A network error has the same rule as a failed result code: the failure view
                // appears only when there are no rows to keep.
                if(mHistoryListAdapter == null || mHistoryListAdapter.getCount() == 0){
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext,mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }
    /**
     *加载更多小组列表
     */
    private void getMoreTeamListRequest(){
        final String url = HttpHelper.HTTP_URL + "/inter/groupMember/listGroupMemberReport";
        final ArrayMap<String,String> map = new ArrayMap<>();
        // The next page number comes from the rows already held: count / 10 + 1, with integer
        // division. For example, 20 rows give page 3. This expects the adapter to exist; this
        // class only enables pull-up loading after a successful first-page response, and that same
        // response creates the adapter.
        map.put("pageOffset",(mHistoryListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber",DEFAULT_PAGE_SIZE+"");
        map.put("dealerName","");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                // The load-more footer is reset before parsing, so it stops even if the result
                // code is an error.
                vListView.stopLoadMore();
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String jsonStr) {
                        BaseResponseData reult = JsonUtil.toObject(jsonStr, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                            List<TeamGroup> list = JsonUtil.parseTeamHistoryList(jsonStr);
                            reult.setResponseObject(list);
                        }
                        return reult;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                            if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                List<TeamGroup> list = (List<TeamGroup>) result.getResponseObject();
                            if (mHistoryListAdapter != null) {
                                // New rows are appended only when the adapter exists; the
                                // page-size check below still decides whether loading stays on.
                                mHistoryListAdapter.addMoreData(list);
                            }
                            // The same rule as the first page: a short page turns pull-up loading
                            // off, and a full page of 10 leaves it on.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            handlerException(result);
                            // The failure view is shown only when no adapter exists; with rows
                            // already shown, a failed page leaves them visible.
                            if (mHistoryListAdapter == null) {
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
                // A network error stops the footer and shows the message, and the rows already
                // shown are kept.
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }
}
