/*
 * Shows one team-group report, fetched by the id passed in the launching intent. onCreate builds
 * the views, wires the retry click and sends the detail request. On a success code, setDataToView
 * writes the dealer name and fills the list with one row per tag through TagAdapter, and the
 * StatusSwitchLayout then shows the scroll content. A failing code or a network error shows the
 * failure layout instead, and clicking it sends the same request again.
 */
package com.dalviren.you.ui.team_report;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.TagContent;
import com.dalviren.you.model.TeamGroupDetail;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.List;
import java.util.Map;

public class TeamGroupDetailActivity extends BaseActivity {

    private TextView vName;
    private ListView vListView;

    private StatusSwitchLayout vStatusSwitchLayout;
    private ScrollView vContentView;

    /**
     * Taken from the "id" intent extra and sent as the request's only parameter.
     */
    private String id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_detail_layout);
        initToolBar(R.string.team_group_detail, 0, R.color.white);
        initView();
        setListener();

        // Sent after initView, so id and the views are already set when the response arrives.
        getTeamUploadDetailRequest();
    }

    @Override
    protected void initView() {
        // Must be read here, before onCreate sends the request, and it stays null if the extra is
        // absent.
        id=getIntent().getStringExtra("id");
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vContentView = (ScrollView) findViewById(R.id.layout_content);
        // The ScrollView, not the list, is the content view, so the name and the tag list are
        // shown or hidden together.
        vStatusSwitchLayout.setContentView(vContentView);

        vName= (TextView) findViewById(R.id.tv_d_name);
        vListView= (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void setListener() {
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                // Retries with the same id, and the request layout covers the screen until the
                // response comes back.
                getTeamUploadDetailRequest();
            }
        });
    }

    private void getTeamUploadDetailRequest(){
        String url= HttpHelper.HTTP_URL+ "/inter/groupMember/getGroupMemberReportDetail";
        Map<String, String> map=new ArrayMap<String, String >();
        map.put("id",id);
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:"+response);
                ParseDataHandler<BaseResponseData> parseDataHandler=new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {//分析服务器返回的数据
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The detail is parsed only on SUCCESS_CODE, so on other codes no response
                        // object is set.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())){
                            TeamGroupDetail detail = JsonUtil.parseTeamDetail(data);
                            result.setResponseObject(detail);
                        }

                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) { //处理后的返回结果
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            TeamGroupDetail detail = (TeamGroupDetail) t.getResponseObject();
                            // Data is bound before the content layout is made visible.
                            setDataToView(detail);
                            vStatusSwitchLayout.showContentLayout();
                        } else {
                            handlerException(t);//错误信息展示
                            // Any non-success code, like a network error below, replaces the
                            // content with the failure layout, even if data was shown before.
                            vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));//添加请求头
        request.setParams(Utils.getParams(map));//添加请求参数
        request.setTag(TAG);//添加Tag
        queue.add(request);//加入请求队列
    }

    private void setDataToView(TeamGroupDetail detail){
        vName.setText(detail.getDealerName());
        // A new adapter is created each time, so after a retry the tag rows are replaced rather
        // than added to.
        vListView.setAdapter(new TagAdapter(detail.getTagList()));
    }

    private class TagAdapter extends BaseAdapter{
        private List<TagContent> list;
        private TagAdapter(List<TagContent> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null tag list shows no rows.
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

            TagContent tagContent=list.get(position);
            ViewHolder holder;
            // A row is inflated and its five text views cached in a ViewHolder tag only when no
            // recycled view is passed in.
            if (convertView==null){
                holder=new ViewHolder();
                convertView=getLayoutInflater().inflate(R.layout.item_team_detail,parent,false);
                holder.vTag= (TextView) convertView.findViewById(R.id.tv_tag);
                holder.vCount= (TextView) convertView.findViewById(R.id.tv_t_count);
                holder.vPic= (TextView) convertView.findViewById(R.id.tv_is_fz);
                holder.vRemark= (TextView) convertView.findViewById(R.id.tv_r_mark);
                holder.vReportTime= (TextView) convertView.findViewById(R.id.tv_r_time);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            holder.vTag.setText(tagContent.getCheckTag());
            // Concatenating with "" makes the count a String, because a bare int passed to setText
            // would be taken as a string resource id.
            holder.vCount.setText(tagContent.getFinalMemberNum()+"");
            String isPic;
            // Only 0 shows "否", and any other value shows "是".
            if (tagContent.getIsPic()==0){
                isPic="否";
            }else {
                isPic="是";
            }
            holder.vPic.setText(isPic);
            holder.vReportTime.setText(tagContent.getReportTime());
            holder.vRemark.setText(tagContent.getIntro());
            return convertView;
        }

        class ViewHolder{
            TextView vTag;
            TextView vCount;
            TextView vPic;
            TextView vRemark;
            TextView vReportTime;
        }
    }
}
