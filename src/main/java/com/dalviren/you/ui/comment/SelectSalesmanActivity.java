/*
 * Lists the salesmen the server returns and, on a tap, opens VisitDynamicActivity with that
 * salesman's name and id. onCreate sets up the status layout and its no-data text, attaches the
 * retry listener and posts the list request, which sends only the cookie-based header. A
 * successful response creates or refreshes SalesmanAdapter and shows either the list or the
 * no-data view. Failures show the failure view only while nothing has been loaded, so data already
 * on screen stays visible.
 */
package com.dalviren.you.ui.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Salesman;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.List;

/**
 * 选择查看的业务员
 */

public class SelectSalesmanActivity extends BaseActivity {
    private StatusSwitchLayout vStatusSwitchLayout;
    private ListView vListView;
    /**
     * Null until the first successful response; the error paths test it to decide whether a list
     * has been shown yet.
     */
    private SalesmanAdapter mSalesmanAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_salesman);

        initToolBar(R.string.select_salesman, 0, R.color.white);

        // initView must come first, since setListener and both callbacks use vStatusSwitchLayout
        // and vListView.
        initView();

        setListener();

        getSalesmanListRequest();
    }

    @Override
    protected void initView() {
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (ListView) findViewById(R.id.listView);

        vStatusSwitchLayout.setContentView(vListView);
        // The no-data view shows the no_salesman_select text when the server returns an empty
        // list.
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_salesman_select);
    }

    @Override
    protected void setListener() {
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows loading, then repeats the same request; this is the only way the request
                // runs again after onCreate.
                vStatusSwitchLayout.showRequestLayout();
                getSalesmanListRequest();
            }
        });
    }

    private void getSalesmanListRequest() {
        String strUrl = HttpHelper.HTTP_URL + "/inter/salesmanComment/listSalesman";

        StringRequest salesmanFileRequest = new StringRequest(Request.Method.POST, strUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        System.out.println("response:" + s);
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, s);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String json) {
                                // Salesmen are parsed only for the success code; any other code
                                // returns the response with no object set.
                                BaseResponseData responseData = JsonUtil.toObject(json, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<Salesman> list = JsonUtil.parseSalesmanList(json);
                                    responseData.setResponseObject(list);
                                }
                                return responseData;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<Salesman> list = (List<Salesman>) t.getResponseObject();
                                    // The first success creates and attaches the adapter; later
                                    // successes swap the list in the existing adapter.
                                    if (mSalesmanAdapter == null) {
                                        mSalesmanAdapter = new SalesmanAdapter(list);
                                        vListView.setAdapter(mSalesmanAdapter);
                                    } else {
                                        mSalesmanAdapter.notifySetDataListChanged(list);
                                    }

                                    // Zero salesmen shows the no-data view and one or more shows
                                    // the list, e.g. a list of 2 shows two rows.
                                    if(list.size() > 0){
                                        vStatusSwitchLayout.showContentLayout();
                                    }else{
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }
                                } else {
                                    handlerException(t);
                                    // Only a first load switches to the failure view. If an
                                    // adapter already exists, the earlier list stays on screen and
                                    // only handlerException reports the error.
                                    if (mSalesmanAdapter == null) {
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
                showNetErrorInfo();
                // The count is also checked, so an adapter loaded with an empty list still falls
                // back to the failure view and its retry.
                if (mSalesmanAdapter == null || mSalesmanAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // No params are set, so the request sends only the cookie-based header; TAG marks it in
        // the shared queue.
        salesmanFileRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        salesmanFileRequest.setTag(TAG);

        queue.add(salesmanFileRequest);
    }

    /**
     * Binds each salesman's name, phone and visit count to a row; getCount returns 0 for a null
     * list.
     */
    private class SalesmanAdapter extends BaseAdapter{
        private List<Salesman> list;

        private SalesmanAdapter(List<Salesman> list){
            this.list = list;
        }

        @Override
        public int getCount() {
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
            final Salesman salesman = list.get(position);
            ViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_salesman, parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vName.setText(salesman.getSalesmanName());
            holder.vPhone.setText(salesman.getMobile());
            holder.vVisitTime.setText(salesman.getVisitTimes());
            // The visit count text is parsed to an int; above zero shows it and zero or below
            // hides it, so "3" shows "3" and "0" hides the field. Visibility is reset both ways
            // because rows are recycled.
            if(NumFormatUtils.stringToInt(salesman.getVisitTimes()) > 0){
                if(holder.vVisitTime.getVisibility() == View.GONE){
                    holder.vVisitTime.setVisibility(View.VISIBLE);
                }
            }else{
                if(holder.vVisitTime.getVisibility() == View.VISIBLE){
                    holder.vVisitTime.setVisibility(View.GONE);
                }
            }

            // A new listener is set on every bind so a recycled row opens the salesman it now
            // shows; it captures the final local salesman.
            holder.vContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VisitDynamicActivity.class);
                    intent.putExtra("SalesmanName", salesman.getSalesmanName());
                    intent.putExtra("SalesmanId", salesman.getSalesmanId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Swaps the list reference and redraws, used when a response arrives while the adapter
         * already exists.
         */
        private void notifySetDataListChanged(List<Salesman> list){
            this.list = list;
            notifyDataSetChanged();
        }

        class ViewHolder{
            private TextView vName;
            private TextView vPhone;
            private TextView vVisitTime;
            private View vContent;

            public ViewHolder(View view){
                this.vContent = view.findViewById(R.id.layout_content);
                this.vName = (TextView) view.findViewById(R.id.tv_name);
                this.vPhone = (TextView) view.findViewById(R.id.tv_phone);
                this.vVisitTime = (TextView) view.findViewById(R.id.tv_visit_time);
            }
        }
    }
}
