/*
 * Collects three free-text assessment fields for one store visit and posts them to the
 * visit-estimate endpoint. storeId and planId come from the launching Intent in initView. The
 * toolbar menu text acts as the submit button. On a success code it shows a toast and posts a
 * VisitFinishEvent through EventBus before closing the screen. A server error code goes to
 * handlerException and a network error shows the net-error message, and the progress dialog is
 * dismissed first in both cases.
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

public class OverViewActivity extends BaseActivity{
    private String storeId;
    private EditText vTerminalSalesEdit;
    private EditText vCooperateDegreeEdit;
    private EditText vCemotionEdit;
    private String planId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_view);
        initToolBar(R.string.over_view,R.string.submit,R.color.white);
        // initView must run before setListener, because the click handler reads the EditText
        // fields that initView assigns.
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        // getStringExtra yields null when the extra is missing, and both ids are put into the
        // request map unchanged.
        storeId = getIntent().getStringExtra("storeId");
        planId = getIntent().getStringExtra("planId");
        vTerminalSalesEdit = (EditText) findViewById(R.id.et_terminator_sales);
        vCooperateDegreeEdit = (EditText) findViewById(R.id.et_cooperation_degree);
        vCemotionEdit = (EditText) findViewById(R.id.et_customer_situation);
    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission is blocked only when all three trimmed fields are empty. For example,
                // if only the cooperation degree is filled, the request still goes out and the
                // other two fields are sent as empty strings.
                if(TextUtils.isEmpty(vTerminalSalesEdit.getText().toString().trim())&&TextUtils.isEmpty(vCooperateDegreeEdit.getText().toString().trim())&&TextUtils.isEmpty(vCemotionEdit.getText().toString().trim())){
                    showToast(R.string.please_write_one_item);
                }else {
                    commitOverViewRequest();
                }

            }
        });
    }

    private void commitOverViewRequest(){
        // The dialog is closed in onResult and in onErrorResponse, so each finished request
        // dismisses it once.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL+ "/inter/visit/submitVisitEstimate";
        Map<String,String> map = new ArrayMap<String, String>();
        map.put("storeId",storeId);
        map.put("planId",planId);
        // Values are trimmed here as well, which matches the emptiness test in the click handler.
        map.put("terminalSales",vTerminalSalesEdit.getText().toString().trim());
        map.put("cooperateDegree",vCooperateDegreeEdit.getText().toString().trim());
        map.put("cemotion",vCemotionEdit.getText().toString().trim());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler,response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String response) {
                        // The raw response string becomes a BaseResponseData, and onResult then
                        // acts on its code.
                        BaseResponseData responseData = JsonUtil.toObject(response,BaseResponseData.class);
                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())){
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        dimissProgressDialog();
                        // Only the success code counts as done. Any other code goes to
                        // handlerException and leaves the screen open, so the user can submit
                        // again.
                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())){
                            showToast(R.string.commit_success);
                            VisitFinishEvent mEvent = new VisitFinishEvent();
                            // The event carries visitType "ZHPJ" to every EventBus subscriber of
                            // VisitFinishEvent, so they can tell which visit step finished.
                            mEvent.visitType = "ZHPJ";
                            EventBus.getDefault().post(mEvent);
                            goBack();
                        }else {
                            handlerException(responseData);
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
        // The headers carry the application's cookie. The tag groups this screen's requests under
        // TAG in the Volley queue, so they can be cancelled together by tag.
        request.setHttpHeader(Utils.getHttpHeader(mContext,mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }


}
