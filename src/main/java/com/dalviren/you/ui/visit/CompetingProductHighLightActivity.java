/*
 * Collects three free-text competitor highlights (display, policy and scheme) for one store visit.
 * On submit it checks that at least one is non-blank, then posts all three, trimmed, with the
 * store and plan ids from the launching intent. A success response shows a toast, posts a
 * VisitFinishEvent with visitType "JPLD" and closes the screen. Other response codes go to
 * handlerException, and network errors show the error info. In every case the progress dialog is
 * dismissed.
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

public class CompetingProductHighLightActivity extends BaseActivity {

    private EditText vDisplayMeritEdit;
    private EditText vPolicyMeritEdit;
    private EditText vSchemeMeritEdit;

    /**
     * Read from the "storeId" and "planId" intent extras in initView; the caller must use these
     * camel-case keys.
     */
    private String storeId;
    private String planId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competing_product_highlight);
        initToolBar(R.string.competing_product_highlight, R.string.submit, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        storeId = getIntent().getStringExtra("storeId");
        planId = getIntent().getStringExtra("planId");
        vDisplayMeritEdit = (EditText) findViewById(R.id.et_display_highlight);
        vPolicyMeritEdit = (EditText) findViewById(R.id.et_policy_highlight);
        vSchemeMeritEdit = (EditText) findViewById(R.id.et_behavior_highlight);
    }

    @Override
    protected void setListener() {
        // The toolbar menu text acts as the submit button.
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blocks submit only when all three fields are blank after trimming; one filled
                // field is enough, and blank ones are sent as empty strings.
                if (TextUtils.isEmpty(vDisplayMeritEdit.getText().toString().trim())
                        && TextUtils.isEmpty(vPolicyMeritEdit.getText().toString().trim())
                        && TextUtils.isEmpty(vSchemeMeritEdit.getText().toString().trim())){
                    showToast(R.string.please_write_one_item);
                    return;
                }

                commitCompetingProductHighLightRequest();
            }
        });
    }

    /**
     *  提交 竞品亮点
     */
    private void commitCompetingProductHighLightRequest() {
        // Shown before the request is queued; both the response and the error callbacks dismiss
        // it.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/visit/submitVisitRivalryMerit";
        Map<String, String> map = new ArrayMap<>();
        map.put("storeId", storeId);
        map.put("planId", planId);
        map.put("displayMerit", vDisplayMeritEdit.getText().toString().trim());
        map.put("policyMerit", vPolicyMeritEdit.getText().toString().trim());
        map.put("schemeMerit", vSchemeMeritEdit.getText().toString().trim());

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {

                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                // The dialog is dismissed before the code check, so it closes on
                                // both success and server errors.
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    showToast(R.string.commit_success);
                                    // Posted before goBack() so subscribers on the default
                                    // EventBus learn that the "JPLD" step is done.
                                    VisitFinishEvent event = new VisitFinishEvent();
                                    event.visitType = "JPLD";
                                    EventBus.getDefault().post(event);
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
                // Only the dialog and the error message are handled here; the entered text stays
                // in the fields for another attempt.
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
