/*
 * Lets the user forward an order, or a bill when page_type is "2", to one approver chosen from a
 * server list, with an optional remark. onCreate reads the order_id and page_type extras, disables
 * the toolbar submit text and loads the candidates. Tapping a row stores its id in approverId and
 * enables submit. endorseRequest then posts the id, approverId and remark to an endpoint picked by
 * page_type. On success it posts SelfOrderStateChangeEvent and leaves; load failures show a
 * failure layout that retries when tapped.
 */
package com.dalviren.you.ui.workread;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import com.dalviren.you.event.SelfOrderStateChangeEvent;
import com.dalviren.you.model.Approver;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 加签：把订单（page_type 为 "2" 时为家宴借货单）转给另一位审批人，并填写备注
 */
public class EndorseActivity extends BaseActivity {

    /**
     * Compared with TextUtils.equals, so a missing page_type extra (null) is treated as an order.
     * RejectActivity reuses this constant for the same choice.
     */
    public static final String PAGE_TYPE_BILL = "2";//借货单

    private StatusSwitchLayout vStatusSwitchLayout;
    private ListView vListView;
    private EditText vRemarkEdit;
    private ApproverAdapter mApproverAdapter;
    private String orderId;
    private String pageType;
    /**
     * 选中的审批人id，未选时为null；提交按钮仅在选中时可用
     */
    private String approverId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_endorse);
        initToolBar(R.string.work_read_endorse, R.string.submit, R.color.white);
        // initView runs before setListener because the listeners attach to views it looks up. The
        // list request comes last so its callbacks find vListView and vStatusSwitchLayout already
        // set.
        initView();
        setListener();
        getApproverListRequest();
    }

    @Override
    protected void initView() {
        orderId = getIntent().getStringExtra("order_id");
        pageType = getIntent().getStringExtra("page_type");
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (ListView) findViewById(R.id.listView);
        vStatusSwitchLayout.setContentView(vListView);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.work_read_no_approver);
        vRemarkEdit = (EditText) findViewById(R.id.et_remark);
        // Submit starts disabled; the only place that enables it is a row click in
        // ApproverAdapter, so endorseRequest normally runs with a non-null approverId.
        vMenuText.setEnabled(false);
    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endorseRequest();
            }
        });
        // The failure layout doubles as a retry button: it switches to the loading state and
        // repeats the whole list request, which builds a new adapter.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getApproverListRequest();
            }
        });
    }

    /**
     * 可选的审批人列表
     */
    private void getApproverListRequest() {
        String url = HttpHelper.HTTP_URL + HttpHelper.WorkRead.APPROVAL_CANDIDATE_LIST;
        // No fields of its own are sent; the request carries only the header built from the stored
        // cookie.
        ArrayMap<String, String> map = new ArrayMap<>();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The approver list is parsed from the same raw data only when the code is
                        // the success code; onResult reads it under the same check.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            result.setResponseObject(JsonUtil.parseApproverList(data));
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<Approver> list = (List<Approver>) t.getResponseObject();
                            // Each load replaces the adapter. approverId is not reset, so an
                            // earlier choice shows as checked again if that id is in the new list.
                            mApproverAdapter = new ApproverAdapter(list);
                            vListView.setAdapter(mApproverAdapter);
                            // An empty list shows the no-data layout, whose button text was set in
                            // initView, instead of a blank list.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            // A non-success code is reported through handlerException and also
                            // switches to the failure layout, so the user can tap to retry.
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
                // A network error with no usable response falls to the same retry layout as a
                // failure code.
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 加签：订单走 auditOrderAdd（orderId），借货单走 auditBillAdd（billId）
     */
    private void endorseRequest() {
        showProgressDialog(R.string.wait_moment);
        // isBill picks both the endpoint and the key of the id parameter. For example, page_type
        // "2" gives FEAST_WORK_READ_ENDORSE with key billId; any other value, null included, gives
        // ORDER_ADD with key orderId. The same order_id extra fills either key.
        boolean isBill = TextUtils.equals(PAGE_TYPE_BILL, pageType);
        String url = HttpHelper.HTTP_URL + (isBill ? HttpHelper.FamilyFeast.FEAST_WORK_READ_ENDORSE
                : HttpHelper.WorkRead.ORDER_ADD);
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put(isBill ? "billId" : "orderId", orderId);
        map.put("approverId", approverId);
        // The remark is trimmed and may be empty; it does not affect whether submit is enabled.
        map.put("remark", vRemarkEdit.getText().toString().trim());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes on every server reply,
                // whether the code is a success or not.
                dimissProgressDialog();
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        return JsonUtil.toObject(data, BaseResponseData.class);
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            showToast(R.string.work_read_endorse_success);
                            // 订单或借货单详情页收到后关闭
                            EventBus.getDefault().post(new SelfOrderStateChangeEvent());
                            // goBack runs only on success. On a failure code the page stays open
                            // with the chosen approver and the remark intact, so submit can be
                            // pressed again.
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
                // After a network error the selection and remark are kept and the user can
                // resubmit.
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
     * 审批人单选，选中状态保存在 approverId
     */
    private class ApproverAdapter extends BaseAdapter {

        private List<Approver> list;

        private ApproverAdapter(List<Approver> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView draws no rows instead of failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; getView reads the list by position
            // itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Approver approver = list.get(position);
            ViewHolder holder;
            // New rows are inflated and given a ViewHolder stored in the view tag. Recycled rows
            // reuse that holder, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_read_choice, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vName.setText(approver.getApproverName());
            // The checked state is worked out from approverId on every bind rather than kept in
            // the row, so recycled rows never show a stale tick. While approverId is null, no row
            // is checked.
            holder.vCheckBox.setChecked(TextUtils.equals(approverId, approver.getApproverId()));
            // The listener is replaced on each bind so a recycled row selects the approver it now
            // shows. Tapping the selected row again keeps it selected; there is no way to clear
            // the choice.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    approverId = approver.getApproverId();
                    vMenuText.setEnabled(true);
                    // Rebinding all visible rows is what unchecks the previous choice and checks
                    // the new one.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            private CheckBox vCheckBox;
            private TextView vName;

            public ViewHolder(View view) {
                vCheckBox = (CheckBox) view.findViewById(R.id.check_box);
                vName = (TextView) view.findViewById(R.id.tv_name);
            }
        }
    }
}
