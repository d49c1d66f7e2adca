/*
 * Searches team-group reports by dealer name and lists them page by page. The keyboard's search
 * action stores the typed text in searchKey, shows the request layout and calls
 * getTeamGroupListRequest, which asks for page 1 of DEFAULT_PAGE_SIZE rows. The list's load-more
 * callback calls getMoreTeamListRequest, which asks for the following page with the same key and
 * appends the rows. Both responses go through ParseDataHandler, and the outcome switches
 * StatusSwitchLayout between its loading, content, no-data and failure views. Tapping a row opens
 * TeamGroupDetailActivity with that row's id.
 */
package com.dalviren.you.ui.team_report;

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
import com.dalviren.you.model.TeamGroup;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

public class SearchTeamHistoryActivity extends BaseActivity {

    private EditText vSearch;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;

    /**
     * Stays null until the first successful search, and the response handlers read null as meaning
     * nothing has been shown yet.
     */
    private HistoryListAdapter mHistoryListAdapter;
    /**
     * Rows asked for per page, and also the threshold: a page with fewer rows than this turns
     * load-more off.
     */
    private static final int DEFAULT_PAGE_SIZE=10;
    /**
     * Set only when the search action fires, then reused by the retry click and by every later
     * page, so paging always follows the last submitted query.
     */
    private String searchKey;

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
        vSearch= (EditText) findViewById(R.id.et_search);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView= (XListView) findViewById(R.id.listView);
        // Pull-to-refresh is off, which matches the empty onRefresh below, so new pages arrive
        // only through auto load-more.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        // The list is registered as the content view and shown at once, before any request has
        // been made.
        vStatusSwitchLayout.setContentView(vListView);
        vStatusSwitchLayout.showContentLayout();

        // The no-data layout gets a search-specific image and hint text.
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);

        // 自动弹出键盘
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Focus is requested first so that the soft keyboard opens for the search field.
                vSearch.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(vSearch, 0);
            }
        }, 100);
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
                // Returns true only for IME_ACTION_SEARCH, which marks that action as handled, so
                // other editor actions keep their default handling.
                boolean isEnter=false;
                if (actionId==EditorInfo.IME_ACTION_SEARCH){
                    // Read when the search is submitted, and an empty field still sends a request
                    // with an empty dealerName.
                    searchKey=v.getText().toString();
                    // 搜索操作
                    vStatusSwitchLayout.showRequestLayout();
                    getTeamGroupListRequest();
                    Utils.hideSoftInput(v);
                    isEnter=true;
                }
                return isEnter;
            }
        });
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the first-page request with the stored searchKey, so it always
                // reloads page 1.
                vStatusSwitchLayout.showRequestLayout();
                getTeamGroupListRequest();
            }
        });
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            // Left empty because pull-to-refresh is disabled in initView.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreTeamListRequest();
            }
        });
    }

    // 获取团组列表
    private void getTeamGroupListRequest(){
        String url= HttpHelper.HTTP_URL+ "/inter/groupMember/listGroupMemberReport";
        ArrayMap<String, String> map=new ArrayMap<String, String>();
        // pageOffset counts from 1, and a new search always starts again at page 1 whatever was
        // loaded before.
        map.put("pageOffset","1");
        map.put("pageNumber",DEFAULT_PAGE_SIZE+"");
        map.put("dealerName",searchKey);
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:"+response);
                ParseDataHandler<BaseResponseData> parseDataHandler=new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {//分析服务器返回的数据
                        // The generic wrapper is parsed first to read the code, and the row list
                        // is parsed from the same text only on SUCCESS_CODE, so on other codes no
                        // response object is set.
                        BaseResponseData reult = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())){
                            List<TeamGroup> list= JsonUtil.parseTeamHistoryList(data);
                            reult.setResponseObject(list);
                        }

                        return reult;
                    }

                    @Override
                    public void onResult(BaseResponseData t) { //处理后的返回结果
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<TeamGroup> list= (List<TeamGroup>) t.getResponseObject();
                            // The first success creates and attaches the adapter, and later
                            // searches swap the new list into that same adapter.
                            if (mHistoryListAdapter==null){
                                mHistoryListAdapter=new HistoryListAdapter(list);
                                vListView.setAdapter(mHistoryListAdapter);
                            }else {
                                mHistoryListAdapter.notifyDataSetChanged(list);
                            }
                            // With DEFAULT_PAGE_SIZE 10, a page of 7 rows turns load-more off,
                            // while exactly 10 rows keeps it on, and the next page may then return
                            // zero rows.
                            if (list.size()< DEFAULT_PAGE_SIZE){
                                vListView.setPullLoadEnable(false, 0);
                            }else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // Zero rows shows the no-data layout with its search hint.
                            if (list.size()>0){
                                vStatusSwitchLayout.showContentLayout();
                            }else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(t);//错误信息展示
                            // The failure layout appears only before any results exist, and
                            // otherwise the earlier results stay on screen.
                            if (mHistoryListAdapter==null){
                                vStatusSwitchLayout.showFailureLayout();
                            }else {
                                vStatusSwitchLayout.showContentLayout();
                            }
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                // Same rule as in onResult, except that an adapter holding zero rows also counts
                // as nothing shown.
                if (mHistoryListAdapter==null||mHistoryListAdapter.getCount()==0){
                    vStatusSwitchLayout.showFailureLayout();
                }else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        // The header is built from the application's stored cookie.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));//添加请求头
        request.setParams(Utils.getParams(map));//添加请求参数
        request.setTag(TAG);//添加Tag
        queue.add(request);//加入请求队列
    }

    private void getMoreTeamListRequest(){
        String url= HttpHelper.HTTP_URL+ "/inter/groupMember/listGroupMemberReport";
        ArrayMap<String, String> map=new ArrayMap<String, String>();
        // The page index comes from how many rows are already shown: 20 rows / 10 + 1 = page 3. If
        // the last page came back short, say 15 rows, this gives page 2 again, but paging is
        // switched off after a short page, so this request is not made then.
        map.put("pageOffset",mHistoryListAdapter.getCount()/ DEFAULT_PAGE_SIZE +1+"");
        map.put("pageNumber",DEFAULT_PAGE_SIZE+"");
        // Uses the submitted searchKey, not the current text of the field, so text typed but not
        // submitted does not change paging.
        map.put("dealerName",searchKey);
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:"+response);
                ParseDataHandler<BaseResponseData> parseDataHandler=new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {//分析服务器返回的数据
                        // Same parsing as the first-page request: the list is read only on
                        // SUCCESS_CODE.
                        BaseResponseData reult = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())){
                            List<TeamGroup> list= JsonUtil.parseTeamHistoryList(data);
                            reult.setResponseObject(list);
                        }

                        return reult;
                    }

                    @Override
                    public void onResult(BaseResponseData t) { //处理后的返回结果
                        // Stopped before the code check, so the footer leaves its loading state on
                        // success and on server-side errors alike.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<TeamGroup> list= (List<TeamGroup>) t.getResponseObject();
                            if (mHistoryListAdapter!=null){
                                // Appends into the adapter's current list, which is the same list
                                // object the first page delivered.
                                mHistoryListAdapter.addMoreData(list);
                            }
                            // Same threshold as page 1: a short page, for example 4 rows, ends
                            // paging.
                            if (list.size()< DEFAULT_PAGE_SIZE){
                                vListView.setPullLoadEnable(false, 0);
                            }else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            handlerException(t);//错误信息展示
                            // When rows already exist, a server error here leaves them and the
                            // current layout as they are.
                            if (mHistoryListAdapter==null){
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
                // A failed page ends the footer's loading state, so the user can load again.
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));//添加请求头
        request.setParams(Utils.getParams(map));//添加请求参数
        request.setTag(TAG);//添加Tag
        queue.add(request);//加入请求队列
    }

    /**
     * Holds the rows that are shown: a new search replaces the list, while load-more adds to it in
     * place.
     */
    private class HistoryListAdapter extends BaseAdapter{

        private List<TeamGroup> list;

        private HistoryListAdapter(List<TeamGroup> list) {
            this.list = list;
        }
        /**
         * Overloads BaseAdapter's notifyDataSetChanged so that the list is swapped before the
         * refresh.
         */
        private void notifyDataSetChanged(List<TeamGroup> list) {
            this.list=list;
            notifyDataSetChanged();
        }
        private void addMoreData(List<TeamGroup> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return list==null?0:list.size();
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

            // Declared final so that the click listener below can capture this row.
            final TeamGroup history=list.get(position);
            ViewHolder holder;
            // Views are recycled: a row is inflated and its children cached in a ViewHolder tag
            // only when convertView is null.
            if (convertView==null){
                holder=new ViewHolder();
                convertView=getLayoutInflater().inflate(R.layout.item_team_group_layout,parent,false);
                holder.vDividerView=convertView.findViewById(R.id.view_divider);
                holder.vName= (TextView) convertView.findViewById(R.id.tv_d_name);
                holder.vReportTime= (TextView) convertView.findViewById(R.id.tv_r_time);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            holder.vName.setText(history.getDealerName());
            holder.vReportTime.setText(history.getReportTime());
            // The listener is set again on every bind, so a recycled row opens the detail for its
            // current item, not for the one it was first made for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext,TeamGroupDetailActivity.class);
                    // The key "id" matches what TeamGroupDetailActivity reads with getStringExtra.
                    intent.putExtra("id",history.getId());
                    startActivity(intent);
                }
            });
            // The divider is hidden only on the last row, and the else branch is needed because a
            // recycled view may still carry GONE from an earlier last position.
            if (position==getCount()-1){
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
}
