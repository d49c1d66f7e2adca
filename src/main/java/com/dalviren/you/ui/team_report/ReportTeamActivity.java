/*
 * Runs the screen for filing a team-member report for one dealer. On start it reads the dealer id
 * from the launching intent and POSTs for the dealer's name and last report time, which fill two
 * text views. The add-tag button opens AssessTagListActivity with the current tagList, and the
 * list it returns replaces tagList and drives TagListAdapter. Each row writes edits to its remark,
 * member count and picture choice straight into the shared CheckTag objects. Submit serialises
 * tagList into one JSON form field. A successful submit broadcasts a refresh event, opens the
 * report history and leaves this screen; the back key asks for confirmation first.
 */
package com.dalviren.you.ui.team_report;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.dalviren.you.model.CheckTag;
import com.dalviren.you.model.DealerInfo;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportTeamActivity extends BaseActivity {

    /**
     * Starts as "" and keeps that value when the intent extra is the empty string, so both
     * requests then send an empty dealerId.
     */
    private String dealerId = "";
    private TextView vName, vTime;
    private ListView vListView;
    //标签备注类型
    private final static int TAG_REMARK_TYPE = 1;

    //标签人数类型
    private final static int TAG_MEMBER_TYPE = 2;
    /**
     * Sent with the tag-picker launch and matched again in onActivityResult to pick up the
     * returned list.
     */
    private static final int SELECT_TAG_REQUEST_CODE = 17;
    private TextView add_assess_tag;
    private Button vSubmitButton;
    /**
     * The one list shared by the picker launch, the adapter, every MyTextWatcher (looked up by
     * index), the delete dialog and the submit body. It is replaced outright when the picker
     * returns. It is always an ArrayList: either this initial one or the one returned by
     * getParcelableArrayListExtra. That keeps the cast when launching the picker valid.
     */
    private List<CheckTag> tagList = new ArrayList<>();
    private ConfirmCancelDialog mConfirmExitDialog;
    private TagListAdapter tagListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_team_layout);
        initToolBar(R.string.report_team_group, 0, R.color.white);
        // initView must run before setListener, because the listeners attach to the views that
        // initView looks up.
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        if (!getIntent().getStringExtra("dealerId").equals("")) {
            dealerId = getIntent().getStringExtra("dealerId");
        }
        vName = (TextView) findViewById(R.id.tv_d_name);
        vTime = (TextView) findViewById(R.id.lastest_visit_time);
        vListView = (ListView) findViewById(R.id.listView);
        add_assess_tag = (TextView) findViewById(R.id.add_assess_tag);
        vSubmitButton = (Button) findViewById(R.id.submit_button);

        // Fired only after the name and time views are found, since its success path writes into
        // them.
        getTeamLastReportTimeRequest();
    }

    @Override
    protected void setListener() {
        vSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitGroupRequest();
            }
        });
        add_assess_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AssessTagListActivity.class);
                intent.putExtra("dealerId", dealerId);
                intent.putParcelableArrayListExtra("tag_list", (ArrayList<CheckTag>) tagList);
                startActivityForResult(intent, SELECT_TAG_REQUEST_CODE);
            }
        });
    }

    /***************************************访问网络********************************************/

    //获取团队上次报备时间
    private void getTeamLastReportTimeRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/groupMember/getLastGroupMemberReport";

        Map<String, String> map = new ArrayMap<>();
        map.put("dealerId", dealerId);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                // Parsing is split into two callbacks: executeParseData turns the raw string into
                // a BaseResponseData, and onResult acts on it. Nothing happens until start() is
                // called.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The DealerInfo is parsed and attached only on the success code. onResult
                        // repeats the same check before its cast, so the cast never sees a missing
                        // object.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            DealerInfo info = JsonUtil.parseGroupLastTime(data);
                            result.setResponseObject(info);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            DealerInfo info = (DealerInfo) t.getResponseObject();
                            setDataToView(info);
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
                showNetErrorInfo();
            }
        });

        // Each request carries the same header built from the stored cookie, and is tagged with
        // the activity's TAG so it can be found in the shared queue by that tag.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    private void setDataToView(DealerInfo info) {
        vName.setText(info.getStoreName());
        // Shows the report time followed by afterLastDate in brackets. For example, a time value T
        // and an afterLastDate of "5" display as "T(5)".
        vTime.setText(info.getReportTime() + "(" + info.getAfterLastDate() + ")");
    }

    //dealerId 报备经销商id
    //groupMemberDetailArray
    //checkTagId标签id
    //reportMemberNum 报备团队人数
    //isPic 是否提供图片资料（1.有,0.没有）
    //intro 带看（介绍）产品
    private void commitGroupRequest() {
        // The progress dialog opened here is closed on both the result path and the network-error
        // path.
        showProgressDialog(R.string.wait_moment);
        Map<String, String> params = new ArrayMap<>();
        JSONObject paramsJSON = new JSONObject();
        try {
            paramsJSON.put("dealerId", dealerId);
            JSONArray contentArray = new JSONArray();
            // An empty tagList still produces a request, with an empty groupMemberDetailArray.
            for (CheckTag content : tagList) {
                JSONObject contentJSON = new JSONObject();
                contentJSON.put("checkTagId", content.getCheckTagId());
                contentJSON.put("checkTag", content.getCheckTag());
                contentJSON.put("reportMemberNum", content.getReportMemberNum());
                contentJSON.put("isPic", content.getIsPic());
                contentJSON.put("intro", content.getIntro());
                contentArray.put(contentJSON);
            }
            paramsJSON.put("groupMemberDetailArray", contentArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("params:" + paramsJSON.toString());
        // Unlike the last-time request, the whole body is a single form field named requestData
        // that holds the JSON text.
        params.put("requestData", paramsJSON.toString());
        String url = HttpHelper.HTTP_URL + "/inter/groupMember/addGroupMemberReport";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String data) {
                        System.out.println("res:" + data);
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // This check only logs; onResult repeats it to decide between success
                        // handling and handlerException.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) System.out.println("------------ok-----------");
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            showToast(R.string.commit_success);
                            // Subscribers can tell this refresh apart by the refreshType string.
                            // The history screen is started before goBack closes this one.
                            RefreshDataEvent event = new RefreshDataEvent();
                            event.refreshType = "team_refresh_data_type";
                            EventBus.getDefault().post(event);
                            Intent intent = new Intent(mContext, TeamReportHistoryActivity.class);
                            startActivity(intent);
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


    /**
     * 退出编辑报备界面
     */
    private void showExitConfirmDialog() {
        // The old dialog is dismissed before the field is overwritten, so repeated back presses
        // never leave an earlier exit dialog showing.
        if (mConfirmExitDialog != null) {
            mConfirmExitDialog.dismiss();
        }
        mConfirmExitDialog = new ConfirmCancelDialog(mContext,
                new ConfirmCancelDialog.IOnCancelConfirmListener() {
                    @Override
                    public void onCancel() {
                        if (mConfirmExitDialog != null) {
                            mConfirmExitDialog.dismiss();
                        }
                    }

                    @Override
                    public void onConfirm() {
                        if (mConfirmExitDialog != null) {
                            mConfirmExitDialog.dismiss();
                        }
                        goBack();
                    }

                    @Override
                    public void onSingle() {

                    }
                }, R.style.dialog);
        mConfirmExitDialog.setMessage(R.string.confirm_exit_edit_pager);
        mConfirmExitDialog.setCancelTextColorDark();
        mConfirmExitDialog.setConfirmTextColorDark();
        mConfirmExitDialog.show();

    }


    @Override
    public void onBackPressed() {
        // super is not called, so the back key alone never closes the screen; leaving goes through
        // onConfirm and goBack.
        showExitConfirmDialog();
    }

    private ConfirmCancelDialog mDeleteConfirmDialog;

    /**
     * The row's CheckTag is captured, not its position. List.remove(Object) then removes the first
     * element equal to it, even if rows have shifted since the dialog opened.
     */
    private void showDeleteProductConfirmDialog(final CheckTag tag) {
        if (mDeleteConfirmDialog != null) {
            mDeleteConfirmDialog.dismiss();
        }
        mDeleteConfirmDialog = new ConfirmCancelDialog(mContext,
                new ConfirmCancelDialog.IOnCancelConfirmListener() {
                    @Override
                    public void onCancel() {
                        mDeleteConfirmDialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        mDeleteConfirmDialog.dismiss();
                        tagList.remove(tag);
                        // Hands the same, now shorter, list back to the adapter. Rows are rebound,
                        // so every visible row gets a new watcher with its current position.
                        tagListAdapter.notifyDataSetChanged(tagList);
                    }

                    @Override
                    public void onSingle() {
                    }
                }, R.style.dialog);
        mDeleteConfirmDialog.setMessage(R.string.confirm_delete_this_tag);
        mDeleteConfirmDialog.setCancelTextColorDark();
        mDeleteConfirmDialog.setConfirmTextColorDark();
        mDeleteConfirmDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picker results leave tagList and the list view unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_TAG_REQUEST_CODE:
                    // The picker started from the form's rows; the list it returns replaces tagList.
                    // CheckTag's parcel carries the counts, remarks and isPic typed before.
                    tagList = data.getParcelableArrayListExtra("tag_list");
                    System.out.println("ReportTeamActivity------" + tagList.size());
                    // The adapter is created lazily on the first picker result; later results only
                    // swap its list.
                    if (tagListAdapter == null) {
                        tagListAdapter = new TagListAdapter(tagList);
                        vListView.setAdapter(tagListAdapter);
                    } else {
                        tagListAdapter.notifyDataSetChanged(tagList);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class TagListAdapter extends BaseAdapter {
        private List<CheckTag> list;
        private String is_price = "1";

        private TagListAdapter(List<CheckTag> list) {
            this.list = list;
        }

        /**
         * Replaces the backing list and asks the ListView to rebind every visible row.
         */
        private void notifyDataSetChanged(List<CheckTag> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows zero rows, not a crash.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TagListAdapter.VHolder holder;
            // The adapter's list is the same object as tagList, so edits to this tag are what
            // commitGroupRequest later sends.
            final CheckTag tag = list.get(position);
            if (convertView == null) {
                holder = new TagListAdapter.VHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_add_report, parent, false);
                holder.add_tv_tag = (TextView) convertView.findViewById(R.id.add_tv_tag);
                holder.et_member = (EditText) convertView.findViewById(R.id.et_member);
                holder.r_bt = (RadioGroup) convertView.findViewById(R.id.r_bt);
                holder.r_yes = (RadioButton) convertView.findViewById(R.id.r_yes);
                holder.r_no = (RadioButton) convertView.findViewById(R.id.r_no);
                holder.et_remark = (EditText) convertView.findViewById(R.id.et_remark);
                holder.vDeleteView = convertView.findViewById(R.id.image_delete);

                convertView.setTag(holder);
            } else {
                holder = (TagListAdapter.VHolder) convertView.getTag();
            }

            holder.add_tv_tag.setText(tag.getCheckTag());
            tag.setCheckTag(holder.add_tv_tag.getText().toString());
            tag.setCheckTagId(tag.getCheckTagId());
            //移除原修改说明监听事件
            if (holder.et_remark.getTag() instanceof MyTextWatcher) {
                holder.et_remark.removeTextChangedListener((MyTextWatcher) holder.et_remark.getTag());
            }
            holder.et_remark.setText(tag.getIntro());
            MyTextWatcher mTagReMarkEditTextWatcher = new MyTextWatcher(position, TAG_REMARK_TYPE, holder.et_remark);
            holder.et_remark.addTextChangedListener(mTagReMarkEditTextWatcher);
            holder.et_remark.setTag(mTagReMarkEditTextWatcher);
            //移除原人数监听事件
            if (holder.et_member.getTag() instanceof MyTextWatcher) {
                holder.et_member.removeTextChangedListener((MyTextWatcher) holder.et_member.getTag());
            }
            // A count of 0 is shown as an empty field, so an unset count and an explicit zero look
            // the same.
            holder.et_member.setText(tag.getReportMemberNum() == 0 ? "" : String.valueOf(tag.getReportMemberNum()));
            MyTextWatcher mTagMemberEditTextWatcher = new MyTextWatcher(position, TAG_MEMBER_TYPE, holder.et_member);
            holder.et_member.addTextChangedListener(mTagMemberEditTextWatcher);
            holder.et_member.setTag(mTagMemberEditTextWatcher);

            // Set again on every bind so a recycled row deletes the tag it currently shows, not an
            // earlier one.
            holder.vDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteProductConfirmDialog(tag);
                }
            });
            // Installed before the setChecked calls below. The isPressed check lets only a real
            // tap change isPic. For example, when a recycled row is bound to a tag with isPic 0,
            // r_no.setChecked fires this listener, but the view is not pressed, so nothing is
            // written.
            holder.r_bt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    View checkedview = group.findViewById(checkedId);
                    if (checkedview != null && checkedview.isPressed()) {
                        if (R.id.r_no == checkedId) {
                            tag.setIsPic(0);
                        } else if (R.id.r_yes == checkedId) {
                            tag.setIsPic(1);
                        }
                    }
                }
            });
            // Any isPic other than 1, including an unset 0, shows as "no".
            if (tag.getIsPic() == 1) {
                holder.r_yes.setChecked(true);
            } else {
                holder.r_no.setChecked(true);
            }
            return convertView;
        }

        class VHolder {
            TextView add_tv_tag;
            EditText et_remark;
            EditText et_member;
            View vDeleteView;
            RadioGroup r_bt;
            RadioButton r_no, r_yes;
        }
    }

    /**
     * Holds a row position and a field kind instead of the CheckTag itself, and looks the tag up
     * in tagList each time text changes.
     */
    private class MyTextWatcher implements TextWatcher {
        private int position, dataType;
        private View vTargetView;

        private MyTextWatcher(int position, int dataType, View vTargetView) {
            this.position = position;
            this.dataType = dataType;
            this.vTargetView = vTargetView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The focus check ignores the setText calls made while a row is bound, when the field
            // does not normally have focus. Only typing by the user updates the tag.
            if (vTargetView.hasFocus()) {
                // The position must still be valid in tagList. After a delete,
                // notifyDataSetChanged rebinds the rows and replaces each watcher, which keeps
                // positions in step with the list.
                CheckTag tag = tagList.get(position);
                switch (dataType) {
                    case TAG_REMARK_TYPE:
                        tag.setIntro(s.toString().trim());
                        break;
                    case TAG_MEMBER_TYPE:
                        String memberNum = s.toString().trim();
                        // An empty field counts as 0 people, and a number too long for an int
                        // is read as the largest int instead of throwing.
                        tag.setReportMemberNum(NumFormatUtils.stringToInt(memberNum));
                        break;
                }
            }
        }
    }
}
