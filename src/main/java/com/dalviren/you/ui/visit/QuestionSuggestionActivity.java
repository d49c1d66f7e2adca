/*
 * Collects a question and a suggestion for a store visit and posts them to submitVisitSuggest.
 * storeId and planId come from the launching intent in initView, and the toolbar's menu text sends
 * the form only when at least one field has text. A success code shows a toast, posts a
 * VisitFinishEvent with visitType "WTJY" on the default EventBus and leaves the screen. A failure
 * code goes to handlerException, and a network error goes to showNetErrorInfo.
 */
package com.dalviren.you.ui.visit;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.VisitFinishEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 问题建议
 */

public class QuestionSuggestionActivity extends BaseActivity {

    /**
     * storeId and planId are read from the intent extras "storeId" and "planId"; each is null if
     * the launching intent did not put it.
     */
    private String storeId;
    private String planId;
    private EditText vQuestionEdit;
    private EditText vSuggestionEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_suggestion);
        // The second argument gives the toolbar a submit label; its view, vMenuText, is the submit
        // trigger wired below.
        initToolBar(R.string.question_and_suggestion, R.string.submit,R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        storeId = getIntent().getStringExtra("storeId");
        planId = getIntent().getStringExtra("planId");
        vQuestionEdit = (EditText) findViewById(R.id.et_question);
        vSuggestionEdit = (EditText) findViewById(R.id.et_suggestion);
    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so whitespace-only input counts as empty. If both are
                // empty, a toast asks for at least one item instead of sending.
                if (TextUtils.isEmpty(vQuestionEdit.getText().toString().trim())&&TextUtils.isEmpty(vSuggestionEdit.getText().toString().trim())){
                    showToast(R.string.please_write_one_item);
                }else{
                    commitQuestionSuggestionRequest();
                }
            }
        });
    }

    /**
     * 提交拜访问题建议
     * http请求参数：
     * storeId: 门店编码 String Y
     * planId: 拜访计划id  String Y
     * problem: 本次拜访问题 String Y
     * suggest: 拜访建议 String Y
     */
    private void commitQuestionSuggestionRequest() {
        // The progress dialog stays up until onResult or the error listener dismisses it.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/visit/submitVisitSuggest";
        Map<String, String> map = new ArrayMap<>();
        map.put("storeId", storeId);
        map.put("planId", planId);
        // Either field may be sent as an empty string when only the other was filled in.
        map.put("problem", vQuestionEdit.getText().toString().trim());
        map.put("suggest", vSuggestionEdit.getText().toString().trim());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String result) {
                        BaseResponseData reult = JsonUtil.toObject(result, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                        }
                        return reult;
                    }

                    @Override
                    public void onResult(BaseResponseData reult) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                            showToast(R.string.commit_success);
                            // The event carries visitType "WTJY" so subscribers can tell which
                            // visit step finished; it is posted before goBack closes the screen.
                            VisitFinishEvent event = new VisitFinishEvent();
                            event.visitType = "WTJY";
                            EventBus.getDefault().post(event);
                            goBack();
                        } else {
                            handlerException(reult);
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

}
