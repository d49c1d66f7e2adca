/*
 * Shows and edits a salesman's company details: a job number, a group and a grade. On creation it
 * posts to the details endpoint and fills the form. Tapping the group or grade row fetches that
 * list and opens a picker, and the choice is stored in the group or grade field. Submit posts the
 * job number and both selected ids, then closes the screen on success. Each of the four requests
 * shows a progress dialog, posts through the shared Volley queue with a cookie header and TAG, and
 * passes the body to ParseDataHandler, where executeParseData builds a BaseResponseData that
 * onResult then acts on.
 */
package com.dalviren.you.ui.my;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.dalviren.you.model.ClientMessage;
import com.dalviren.you.model.SalesmanDetails;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.SelectClientMessageDialog;

import java.util.List;
import java.util.Map;

public class CompanyInfoActivity extends BaseActivity {
    /**
     * The current group and grade selections. They stay null until filled by the details load or a
     * picker choice, and saveCompanyInfoRequest sends "" for either that is still null.
     */
    private ClientMessage group;
    private ClientMessage grade;

    private TextView vGroupText;
    private TextView vGradeText;
    private EditText vJobNumberEdit;

    private Button vSubmitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);

        // initView must run before setListener, which calls vSubmitButton.setOnClickListener and
        // would throw on a null field. The details request comes last because its result is
        // written into those views.
        initToolBar(R.string.corporate_info, 0, R.color.white);
        initView();
        setListener();
        getSalesmanInfoRequest();
    }

    @Override
    protected void initView() {
        vJobNumberEdit = (EditText) findViewById(R.id.et_job_number);
        vGroupText = (TextView) findViewById(R.id.tv_group);
        vGradeText = (TextView) findViewById(R.id.tv_grade);

        vSubmitButton = (Button) findViewById(R.id.submit_button);

    }

    @Override
    protected void setListener() {
        // Every tap issues a fresh request and opens a new dialog, so the list is never cached and
        // always reflects the server at that moment.
        findViewById(R.id.layout_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSalesmanGroupsRequest();
            }
        });

        findViewById(R.id.layout_grade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSalesmanGradesRequest();
            }
        });

        vSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCompanyInfoRequest();
            }
        });
    }

    /**
     * dialogState selects which field the picked message fills: 1 for group, 2 for grade. Any
     * other value only dismisses the dialog.
     */
    private void showMultipleChoiceDialog(List<ClientMessage> list, final int dialogState) {
        SelectClientMessageDialog dialog = new SelectClientMessageDialog(mContext, R.style.dialog);
        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectClientMessageDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectClientMessageDialog dialog, ClientMessage message) {
                dialog.dismiss();
                // For example, the grade request passes 2, so a picked message is shown in
                // vGradeText and stored in grade, while group stays as it was.
                switch (dialogState) {
                    case 1:
                        vGroupText.setText(message.getMessgaeName());
                        group = message;
                        break;
                    case 2:
                        vGradeText.setText(message.getMessgaeName());
                        grade = message;
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Runs only after a successful details response, from onResult.
     */
    private void setDataToView(SalesmanDetails details) {
        vJobNumberEdit.setText(details.getEmpNo());
        // Puts the cursor after the prefilled text, using the text now shown, which is empty when
        // getEmpNo() is null.
        vJobNumberEdit.setSelection(vJobNumberEdit.getText().length());
        // The stored group is replaced only when both id and name are non-empty. Otherwise the
        // previous value stays, which is null on first load, so a later save sends an empty
        // groupId.
        if (!TextUtils.isEmpty(details.getGroupId()) && !TextUtils.isEmpty(details.getGroupName())) {
            group = new ClientMessage();
            group.setMessgaeId(details.getGroupId());
            group.setMessgaeName(details.getGroupName());
            vGroupText.setText(details.getGroupName());
        }

        // Follows the same rule as the group block, with the grade id coming from getGrade().
        if (!TextUtils.isEmpty(details.getGrade()) && !TextUtils.isEmpty(details.getGradeName())) {
            grade = new ClientMessage();
            grade.setMessgaeId(details.getGrade());
            grade.setMessgaeName(details.getGradeName());
            vGradeText.setText(details.getGradeName());
        }
    }

    /**
     * 获取分组列表
     */
    private void getSalesmanGroupsRequest() {
        showProgressDialog(R.string.wait_moment);
        final String url = HttpHelper.HTTP_URL + "/inter/salesman/getSalesmanGroups";

        // No body fields are needed here, but the empty map still goes through Utils.getParams
        // before it is set on the request.
        Map<String, String> map = new ArrayMap<>();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String data) {
                        // The list is parsed only when the code equals SUCCESS_CODE. On any other
                        // code the response object is left unset, and onResult takes the
                        // handlerException branch instead of reading it.
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ClientMessage> list = JsonUtil.parseSalesmanGroupList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            // This unchecked cast depends on executeParseData having stored a
                            // List<ClientMessage> for the same success code.
                            List<ClientMessage> list = (List<ClientMessage>) t.getResponseObject();
                            // Passing 1 routes the chosen message to vGroupText and the group
                            // field.
                            showMultipleChoiceDialog(list, 1);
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
                // The progress dialog is dismissed before the network error is shown, so the
                // screen does not stay blocked. Any existing group selection is left unchanged.
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });
        // The header is built from the application's current cookie each time, so every request
        // carries the session that is live when it is sent.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }


    /**
     * 获取职位列表
     */
    private void getSalesmanGradesRequest() {
        showProgressDialog(R.string.wait_moment);
        final String url = HttpHelper.HTTP_URL + "/inter/salesman/getSalesmanGrades";

        Map<String, String> map = new ArrayMap<>();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            // This mirrors the group request but parses the body with
                            // parseSalesmanGradeList.
                            List<ClientMessage> list = JsonUtil.parseSalesmanGradeList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<ClientMessage> list = (List<ClientMessage>) t.getResponseObject();
                            // Passing 2 routes the chosen message to vGradeText and the grade
                            // field.
                            showMultipleChoiceDialog(list, 2);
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
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }


    /**
     * 修改公司信息
     */
    private void saveCompanyInfoRequest() {
        showProgressDialog(R.string.wait_moment);
        final String url = HttpHelper.HTTP_URL + "/inter/user/modifyUserCompanyInfo";

        Map<String, String> map = new ArrayMap<>();

        // The job number is trimmed but not validated, so an empty field is sent as "".
        map.put("empNo", vJobNumberEdit.getText().toString().trim());
        // When no group was loaded or picked, groupId is sent as "". The same happens for gradeId,
        // leaving it to the server to decide how it treats missing ids.
        map.put("groupId", group == null ? "" : group.getMessgaeId());
        map.put("gradeId", grade == null ? "" : grade.getMessgaeId());

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // Nothing is attached on success. Only the response code is used later, in
                        // onResult.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            // On success the toast is shown and the screen closes. Any other code
                            // goes to handlerException and leaves the form open, so the user can
                            // retry.
                            showToast(R.string.update_success);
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
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }


    /**
     * 获取公司信息
     */
    private void getSalesmanInfoRequest() {
        showProgressDialog(R.string.wait_moment);
        final String url = HttpHelper.HTTP_URL + "/inter/salesman/getSalesmanDetails";

        // Unlike the other three requests, this one sets no params. It carries only the cookie
        // header and the tag.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logs the raw response body under the tag "response" before it is parsed.
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            SalesmanDetails details = JsonUtil.parseSalesmanDetails(data);
                            result.setResponseObject(details);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            SalesmanDetails details = (SalesmanDetails) t.getResponseObject();
                            // The form fields are filled only on success. On failure they stay as
                            // initView left them, and group and grade stay null until the user
                            // picks them.
                            setDataToView(details);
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
        request.setTag(TAG);
        queue.add(request);
    }
}
