/*
 * Loads and shows the details of one materiel upload identified by the modNumber extra. onCreate
 * binds the views, sets the retry listener and posts a single request. The reply is parsed into a
 * list of MaterialDetail entries: the first entry fills the store, contact, dealer and time
 * fields, while the whole list feeds a ListView of per-item rows. The status layout switches to
 * content on a non-empty success, or to the failure view otherwise, and a tap on the failure view
 * repeats the request.
 */
package com.dalviren.you.ui.materiel;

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
import com.dalviren.you.model.MaterialDetail;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.List;
import java.util.Map;

public class MaterielUploadDetailActivity extends BaseActivity {

    /**
     * Read once in initView and sent as the only request parameter; it is not checked for null.
     */
    private String modNumber;

    private StatusSwitchLayout vStatusSwitchLayout;
    private ScrollView vContentView;
    private TextView vStoreName;
    private TextView vStoreAddress;
    private TextView vBossName;
    private TextView vBossMobile;
    private TextView vDealerName;
    private TextView vReportTime;
    private TextView vMateriel;
    private TextView vReportTypeCount;
    private TextView vReportPrice;
    private TextView vRemark;
    private ListView vListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_materiel_upload_detail);
        initToolBar(R.string.materiel_upload_detail, 0,
                R.color.white);
        initView();
        setListener();
        getMaterielUploadDetailRequest();
    }

    @Override
    protected void initView(){
        modNumber = getIntent().getStringExtra("modNumber");
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        // This scroll view holds both the header fields and the item list, and it becomes the
        // status layout's content view.
        vContentView = (ScrollView) findViewById(R.id.layout_content);

        vStatusSwitchLayout.setContentView(vContentView);

        vStoreName = (TextView) findViewById(R.id.tv_store_name);
        vStoreAddress = (TextView) findViewById(R.id.tv_contact_address);
        vBossName = (TextView) findViewById(R.id.tv_contact_name);
        vBossMobile = (TextView) findViewById(R.id.tv_contact_phone);
        vDealerName = (TextView) findViewById(R.id.tv_materiel_distributor);
        vReportTime = (TextView) findViewById(R.id.tv_report_time);
        vRemark = (TextView) findViewById(R.id.tv_remark);

        vListView = (ListView) findViewById(R.id.listView);


    }

    @Override
    protected void setListener(){
        // Tapping the failure view shows the loading state and requests the detail again; this is
        // the screen's only retry path.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getMaterielUploadDetailRequest();
            }
        });
    }

    /**
     * Posts modNumber and renders the result. There is no paging, so the whole detail arrives in
     * one reply.
     */
    private void getMaterielUploadDetailRequest(){
        String url = HttpHelper.HTTP_URL + "/inter/advertiseMaterialInter/getAdvertiseMaterialReportDetail";
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("modNumber", modNumber);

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
                                        BaseResponseData result = JsonUtil.toObject(data,
                                                BaseResponseData.class);
                                        // The detail list is attached only on a success code;
                                        // other codes return the parsed response with no list.
                                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                            List<MaterialDetail> list = JsonUtil.parseMaterialDetail(data);
                                            result.setResponseObject(list);
                                        }
                                        return result;
                                    }

                                    @Override
                                    public void onResult(BaseResponseData t) {
                                        // The cast below relies on executeParseData having
                                        // attached the list on this same success-code branch.
                                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                            List<MaterialDetail> list = (List<MaterialDetail>) t.getResponseObject();
                                            // A success with no entries is shown as a failure
                                            // rather than an empty state, since setDataToView
                                            // reads the entry at index 0.
                                            if (list == null || list.isEmpty()) {
                                                vStatusSwitchLayout.showFailureLayout();
                                                return;
                                            }
                                            // Fields are filled before the content view is shown,
                                            // so it never appears blank.
                                            setDataToView(list);
                                            vStatusSwitchLayout.showContentLayout();
                                        } else {
                                            handlerException(t);
                                            vStatusSwitchLayout.showFailureLayout();
                                        }
                                    }
                                });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // With no cached content on this screen, every network error leads to the failure
                // view.
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        // Headers carry the session cookie, and TAG lets this screen's requests be cancelled
        // together through the queue.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    private void setDataToView(List<MaterialDetail> list){
        // Store, owner, dealer and time are taken from the first entry only, so all entries are
        // assumed to belong to one report; the caller passes only a non-empty list.
        vStoreName.setText(list.get(0).getStoreName());
        vStoreAddress.setText(list.get(0).getStoreAddress());
        vBossName.setText(list.get(0).getStoreMaster());
        vBossMobile.setText(list.get(0).getMobile());
        vDealerName.setText(list.get(0).getDealerName());
        vReportTime.setText(list.get(0).getReportTimeStr());
        // A new adapter is set on each load, so a retry replaces the previous rows.
        vListView.setAdapter(new MaterielAdapter(list));
    }

    /**
     * Adapter with one row per MaterialDetail, built once per load from the parsed list.
     */
    private class MaterielAdapter extends BaseAdapter {
        private List<MaterialDetail> list;

        private MaterielAdapter(List<MaterialDetail> list) {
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

        /**
         * Binds one entry's final material, final species, intro and price-card flag into the
         * row's four text views.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MaterialDetail bean = list.get(position);
            ViewHolder holder;
            String isPic;
            // Inflates a row only when no recycled view is offered; the holder caches the four
            // text views so that reuse skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_materiel_detail,
                        parent, false);
                holder.tv_gxwl = (TextView) convertView
                        .findViewById(R.id.tv_gxwl);
                holder.tv_zl = (TextView) convertView.findViewById(R.id.tv_zl);
                holder.tv_jg = (TextView) convertView.findViewById(R.id.tv_jg);
                holder.tv_bz = (TextView) convertView.findViewById(R.id.tv_bz);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_gxwl.setText(bean.getFinalMaterial().toString());
            holder.tv_zl.setText(bean.getFinalSpecies().toString());
            // An intro whose text is exactly "null" is shown blank instead of printing that word.
            if(bean.getIntro().toString().equals("null")){
                holder.tv_bz.setText("");
            }else {
                holder.tv_bz.setText(bean.getIntro().toString());
            }
            // The price-card flag "0" shows 否 (no); any other value, not only "1", shows 是 (yes).
            if(bean.getIsPriceCard().equals("0")){
                isPic = "否";
            }else {
                isPic = "是";
            }
            holder.tv_jg.setText(isPic);
            return convertView;
        }

        class ViewHolder{
            TextView tv_gxwl;
            TextView tv_zl;
            TextView tv_jg;
            TextView tv_bz;
        }
    }
}
