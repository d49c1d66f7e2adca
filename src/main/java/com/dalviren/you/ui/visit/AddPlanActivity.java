/*
 * Creates a new visit plan, or updates an existing plan when a planDetail extra is present, and
 * posts it with Volley. The chosen stores are kept in the local VisitClient table rather than in
 * this screen. On first creation the table is reset, and seeded from the plan when editing. The
 * client picker, the route screen and the row delete buttons change the table, and onResume
 * reloads it into visitClients, which both the list and the submitted store ids read. A successful
 * submit clears the table again so the next plan starts empty.
 */
package com.dalviren.you.ui.visit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.AddPlanEvent;
import com.dalviren.you.event.EditPlanEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Store;
import com.dalviren.you.model.VisitClient;
import com.dalviren.you.model.VisitClientDao;
import com.dalviren.you.model.VisitPlanDetail;
import com.dalviren.you.util.CustomDatePicker;
import com.dalviren.you.util.DBUtil;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 新增拜访计划，或编辑被驳回的计划（extra "planDetail"）；选中的客户暂存在 VisitClient 表中
 */
public class AddPlanActivity extends BaseActivity {

    private EditText vPlanNameEdit;
    private TextView vVisitTime;
    private EditText vRemarkEdit;
    private ListView vListView;

    /**
     * Non-null only in edit mode. It sets the title and the starting table contents, and in
     * commitPlanRequest it picks the endpoint and adds planId.
     */
    private VisitPlanDetail planDetail;
    private VisitClientDao mVisitClientDao;
    /**
     * In-memory copy of the table, rebuilt by loadVisitClients. Validation, the list rows, the
     * extras passed to other screens and storeIdArray all read it.
     */
    private ArrayList<VisitClient> visitClients = new ArrayList<>();
    private ClientAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_plan);
        planDetail = getIntent().getParcelableExtra("planDetail");
        initToolBar(planDetail == null ? R.string.add_plan : R.string.edit_plan, R.string.submit, R.color.white);
        initView();
        setListener();
        // Seeding runs only on first creation. After the activity is recreated, the table already
        // holds the user's changes, and clearing it again would lose them.
        if (savedInstanceState == null) {
            initVisitClients();
        }
    }

    @Override
    protected void initView() {
        vPlanNameEdit = (EditText) findViewById(R.id.et_plan_name);
        vVisitTime = (TextView) findViewById(R.id.tv_visit_time);
        vRemarkEdit = (EditText) findViewById(R.id.et_remark);
        vListView = (ListView) findViewById(R.id.listView);
        mAdapter = new ClientAdapter();
        vListView.setAdapter(mAdapter);
        // The DAO must exist before initVisitClients and onResume use it, which is why it is
        // fetched at the end of initView.
        mVisitClientDao = DBUtil.getDaoSession(mContext).getVisitClientDao();
    }

    /**
     * 新计划从空表开始；编辑时填入计划原有的内容，表中放入计划原有的门店
     */
    private void initVisitClients() {
        // Clearing first keeps rows left over from an earlier, unsubmitted plan out of this one.
        mVisitClientDao.deleteAll();
        if (planDetail != null) {
            vPlanNameEdit.setText(planDetail.getPlanName());
            vVisitTime.setText(planDetail.getVisitTime());
            vRemarkEdit.setText(planDetail.getRemark());
            if (planDetail.getStoreList() != null) {
                for (Store store : planDetail.getStoreList()) {
                    // Each store of the edited plan becomes one table row carrying its id, name,
                    // address, owner name and mobile, which are the fields the list rows display.
                    mVisitClientDao.insert(new VisitClient(null, store.getStoreId(), store.getStoreName(),
                            store.getStoreAddr(), store.getBossName(), store.getMobile()));
                }
            }
        }
    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first failure, in this order: a plan name that is blank
                // after trimming, then an empty visit time, then no selected clients.
                if (TextUtils.isEmpty(vPlanNameEdit.getText().toString().trim())) {
                    showToast(R.string.please_input_plan_name);
                } else if (TextUtils.isEmpty(vVisitTime.getText())) {
                    showToast(R.string.please_select_visit_time);
                } else if (visitClients.size() == 0) {
                    showToast(R.string.please_select_visit_client);
                } else {
                    commitPlanRequest();
                }
            }
        });

        vVisitTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 可选今天起一年内的日期
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                Calendar calendar = Calendar.getInstance();
                String now = sdf.format(calendar.getTime());
                calendar.add(Calendar.YEAR, 1);
                CustomDatePicker datePicker = new CustomDatePicker(mContext, "", new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        // Only the date part before the space is kept, so visitTime is shown and
                        // submitted in yyyy-MM-dd form.
                        vVisitTime.setText(time.split(" ")[0]);
                    }
                }, now.split(" ")[0] + " 00:00", sdf.format(calendar.getTime()));
                datePicker.showSpecificTime(false);
                datePicker.setIsLoop(false);
                // Opens at the date already chosen when there is one, otherwise at the current
                // time.
                datePicker.show(TextUtils.isEmpty(vVisitTime.getText()) ? now : vVisitTime.getText().toString());
            }
        });

        findViewById(R.id.layout_add_client).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current list goes along for display only. The choices come back through the
                // table and are read again in onResume when this page returns to the front.
                Intent intent = new Intent(mContext, SelectVisitClientActivity.class);
                intent.putParcelableArrayListExtra("visitClients", visitClients);
                startActivity(intent);
            }
        });

        findViewById(R.id.layout_road_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route screen gets the same list. Any change it makes also returns through
                // the table and the reload in onResume.
                Intent intent = new Intent(mContext, VisitRoadLineActivity.class);
                intent.putParcelableArrayListExtra("visitClients", visitClients);
                startActivity(intent);
            }
        });
    }

    /**
     * 选择客户和拜访路线的页面只写 VisitClient 表，回到本页时重新读取
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadVisitClients();
    }

    /**
     * Rebuilds visitClients from every table row in table order, which becomes both display order
     * and submission order. A row equal (by VisitClient.equals) to one already listed is deleted
     * from the table, so a duplicate added by another screen is dropped both here and in storage.
     */
    private void loadVisitClients() {
        visitClients.clear();
        for (VisitClient client : mVisitClientDao.loadAll()) {
            if (!visitClients.contains(client)) {
                visitClients.add(client);
            } else {
                mVisitClientDao.delete(client);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 提交拜访计划
     * requestData: planId（编辑时）, planName, visitTime, remark, storeIdArray
     */
    private void commitPlanRequest() {
        showProgressDialog(R.string.wait_moment);
        // The URL is the only difference between adding and updating; planId below is added only
        // for an update.
        String url = HttpHelper.HTTP_URL + (planDetail == null
                ? "/inter/visitPlan/addVisitPlan" : "/inter/visitPlan/updateVisitPlan");
        Map<String, Object> map = new ArrayMap<>();
        if (planDetail != null) {
            map.put("planId", planDetail.getPlanId());
        }
        map.put("planName", vPlanNameEdit.getText().toString().trim());
        map.put("visitTime", vVisitTime.getText().toString());
        map.put("remark", vRemarkEdit.getText().toString().trim());
        // Only store ids are sent, in the order of visitClients; names and addresses in the table
        // are for display.
        List<String> storeIds = new ArrayList<>();
        for (VisitClient client : visitClients) {
            storeIds.add(client.getStoreId());
        }
        map.put("storeIdArray", storeIds);
        Map<String, String> params = new ArrayMap<>();
        // map2json turns the map, including the id list, into the text sent as the requestData
        // form field.
        params.put("requestData", JsonUtil.map2json(map));
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsing and the result callback go through ParseDataHandler with this page's
                // handler; only the code field of the response is checked.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        return JsonUtil.toObject(data, BaseResponseData.class);
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            showToast(R.string.commit_success);
                            // Clearing the table after success means the next time this page or
                            // the client picker opens, it starts from nothing.
                            mVisitClientDao.deleteAll();
                            // 计划提交后为审批中
                            AddPlanEvent addPlanEvent = new AddPlanEvent();
                            addPlanEvent.status = "1";
                            EventBus.getDefault().post(addPlanEvent);
                            if (planDetail != null) {
                                // In edit mode EditPlanEvent is posted too, with the same status,
                                // so listeners of the edited plan learn of the change as well as
                                // listeners of new plans.
                                EditPlanEvent editPlanEvent = new EditPlanEvent();
                                editPlanEvent.status = "1";
                                EventBus.getDefault().post(editPlanEvent);
                            }
                            goBack();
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
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    private class ClientAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return visitClients.size();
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
            final VisitClient client = visitClients.get(position);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_plan_client, parent, false);
                holder = new ViewHolder();
                holder.vClientName = (TextView) convertView.findViewById(R.id.tv_client_name);
                holder.vClientAddress = (TextView) convertView.findViewById(R.id.tv_client_address);
                holder.vContact = (TextView) convertView.findViewById(R.id.tv_contact);
                holder.vDeleteView = convertView.findViewById(R.id.image_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vClientName.setText(client.getStoreName());
            holder.vClientAddress.setText(client.getStoreAddr());
            holder.vContact.setText(getString(R.string.contacts, client.getBossName(), client.getMobile()));
            // Deleting goes through the table followed by a full reload rather than removing the
            // item from visitClients directly, so the list and the table stay in step.
            holder.vDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVisitClientDao.delete(client);
                    loadVisitClients();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView vClientName;
            TextView vClientAddress;
            TextView vContact;
            View vDeleteView;
        }
    }
}
