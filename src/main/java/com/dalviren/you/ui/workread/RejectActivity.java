/*
 * Lets the user reject an order, or a bill when page_type is "2", by choosing a reason from a
 * server list, writing a remark, or both. The list loads on start, and a failed load shows a
 * layout that retries when tapped. checkData is the single place that decides whether submit is
 * enabled. Both the reason adapter's toggle and every edit of the remark call it. rejectRequest
 * posts the id, reasonId and remark. On success it posts SelfOrderStateChangeEvent and closes the
 * page.
 */
package com.dalviren.you.ui.workread;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ClientMessage;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 驳回：选择驳回原因和/或填写说明，驳回订单（page_type 为 "2" 时为家宴借货单）
 */
public class RejectActivity extends BaseActivity {

    private StatusSwitchLayout vStatusSwitchLayout;
    private ListView vListView;
    private EditText vReasonEdit;
    private ReasonAdapter mReasonAdapter;
    private String orderId;
    private String pageType;
    /**
     * 选中的驳回原因id，未选时为null
     */
    private String reasonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject);
        initToolBar(R.string.work_read_reject, R.string.submit, R.color.white);
        initView();
        setListener();
        // The list request runs after initView and setListener so its callbacks find the views
        // already looked up.
        getReasonListRequest();
    }

    @Override
    protected void initView() {
        orderId = getIntent().getStringExtra("order_id");
        pageType = getIntent().getStringExtra("page_type");
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (ListView) findViewById(R.id.listView);
        vStatusSwitchLayout.setContentView(vListView);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.work_read_no_reject_reason);
        vReasonEdit = (EditText) findViewById(R.id.et_reason);
        // Submit starts disabled and is turned on only through checkData, once a reason is chosen
        // or a non-blank remark is typed.
        vMenuText.setEnabled(false);
    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectRequest();
            }
        });
        // Every edit of the remark re-runs checkData, so clearing the text disables submit again
        // unless a reason is still selected.
        vReasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkData();
            }
        });
        // Tapping the failure layout switches to the loading state and repeats the list request,
        // which builds a new adapter.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getReasonListRequest();
            }
        });
    }

    /**
     * 选了原因或写了说明才能提交
     */
    private void checkData() {
        // Either condition is enough. For example, reasonId null with the text "   " trims to
        // empty, so submit is disabled; reasonId set with an empty text is enabled.
        vMenuText.setEnabled(!TextUtils.isEmpty(reasonId)
                || !TextUtils.isEmpty(vReasonEdit.getText().toString().trim()));
    }

    /**
     * 驳回原因列表
     */
    private void getReasonListRequest() {
        String url = HttpHelper.HTTP_URL + HttpHelper.WorkRead.REJECT_RESON_LIST;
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
                        // The reason list is parsed from the same raw data only for the success
                        // code; onResult reads it under the same check.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            result.setResponseObject(JsonUtil.parseRejectReasonList(data));
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<ClientMessage> list = (List<ClientMessage>) t.getResponseObject();
                            // Each load replaces the adapter but keeps reasonId, so a previous
                            // choice stays checked if its id appears again.
                            mReasonAdapter = new ReasonAdapter(list);
                            vListView.setAdapter(mReasonAdapter);
                            // An empty list shows the no-data layout, whose button text was set in
                            // initView. A remark alone can still be submitted.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            // A non-success code goes through handlerException and then to the
                            // retry layout.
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
                // A network error leads to the same retry layout as a failure code.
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
     * 驳回：订单走 auditOrderBack（orderId），借货单走 auditBillBack（billId）
     */
    private void rejectRequest() {
        showProgressDialog(R.string.wait_moment);
        // The same page_type test as EndorseActivity. "2" selects FEAST_WORK_READ_REJECT and key
        // billId; anything else selects ORDER_REJECT and key orderId, both filled from the
        // order_id extra.
        boolean isBill = TextUtils.equals(EndorseActivity.PAGE_TYPE_BILL, pageType);
        String url = HttpHelper.HTTP_URL + (isBill ? HttpHelper.FamilyFeast.FEAST_WORK_READ_REJECT
                : HttpHelper.WorkRead.ORDER_REJECT);
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put(isBill ? "billId" : "orderId", orderId);
        // A null reasonId is sent as "", so the parameter is always present even when only a
        // remark is given.
        map.put("reasonId", reasonId == null ? "" : reasonId);
        map.put("remark", vReasonEdit.getText().toString().trim());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog closes on every server reply before the code is checked.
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
                            showToast(R.string.work_read_reject_success);
                            // 订单或借货单详情页收到后关闭
                            EventBus.getDefault().post(new SelfOrderStateChangeEvent());
                            // Only on success does the page close. A failure code keeps the reason
                            // and remark so the user can resubmit.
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
                // After a network error the chosen reason and remark are kept for another try.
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
     * 驳回原因单选，再点一次取消选择
     */
    private class ReasonAdapter extends BaseAdapter {

        private List<ClientMessage> list;

        private ReasonAdapter(List<ClientMessage> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so no rows are drawn.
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
            final ClientMessage reason = list.get(position);
            ViewHolder holder;
            // New rows are inflated with a ViewHolder kept in the tag; recycled rows reuse it.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_read_choice, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vName.setText(reason.getMessgaeName());
            // The tick comes from reasonId on every bind, so recycled rows show the right state.
            // When reasonId is null, no row is ticked.
            holder.vCheckBox.setChecked(TextUtils.equals(reasonId, reason.getMessgaeId()));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle: tapping the ticked reason clears reasonId to null, and tapping
                    // another replaces it. For example, with "a" selected, tapping "a" gives null
                    // and tapping "b" gives "b". checkData runs next because clearing may disable
                    // submit, then the rows are redrawn.
                    reasonId = TextUtils.equals(reasonId, reason.getMessgaeId()) ? null : reason.getMessgaeId();
                    checkData();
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
