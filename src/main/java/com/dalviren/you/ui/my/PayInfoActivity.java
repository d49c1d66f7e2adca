/*
 * Edits the salesman's payment details: an Alipay account typed on this screen and bank details
 * entered on BankCardInfoActivity. onCreate wires the views and loads the current values with
 * getSalesmanInfoRequest, which fills the Alipay field and the openBank/openAcount fields. The
 * bank row passes those two values to BankCardInfoActivity, and onActivityResult takes the edited
 * ones back under the same extra keys. This screen only shows whether both values are filled.
 * Submitting posts the trimmed Alipay text with the held bank values and leaves the screen on
 * success.
 */
package com.dalviren.you.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.SalesmanDetails;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;

import java.util.Map;

public class PayInfoActivity extends BaseActivity {

    /**
     * Request code for BankCardInfoActivity; onActivityResult acts only on a RESULT_OK result with
     * this code.
     */
    private static final int INPOUT_BANK_CARD_INFO_CODE = 17;

    private EditText vAlipayAccountEdit;
    private TextView vBankCard;
    private Button vSubmitButton;
    /**
     * Bank values are kept in fields, not views, because vBankCard shows only a completion marker.
     * They are null until loaded or returned, and savePayInfoRequest sends them as they are.
     */
    private String openBank;
    private String openAcount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_info);
        initToolBar(R.string.pay_info, 0, R.color.white);
        initView();
        setListener();
        getSalesmanInfoRequest();
    }

    @Override
    protected void initView() {
        vAlipayAccountEdit = (EditText) findViewById(R.id.et_alipay_account);
        vBankCard = (TextView) findViewById(R.id.tv_bank_card);
        vSubmitButton = (Button) findViewById(R.id.submit_button);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_bank_card_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, BankCardInfoActivity.class);
                // The current values are passed on so BankCardInfoActivity can start from them;
                // the same keys are read back in onActivityResult.
                intent.putExtra("open_bank", openBank);
                intent.putExtra("open_acount", openAcount);
                startActivityForResult(intent, INPOUT_BANK_CARD_INFO_CODE);
            }
        });
        vSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePayInfoRequest();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results change nothing, so the previously held bank values stay in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case INPOUT_BANK_CARD_INFO_CODE :
                    openBank = data.getStringExtra("open_bank");
                    openAcount = data.getStringExtra("open_acount");
                    // Both values must be non-empty to show the has_perfect marker; for example, a
                    // bank with an empty account leaves the label blank.
                    if (TextUtils.isEmpty(openBank) || TextUtils.isEmpty(openAcount)) {
                        vBankCard.setText("");
                    } else {
                        vBankCard.setText(R.string.has_perfect);
                    }
                    break;
            }
        }
    }

    private void setDataToView(SalesmanDetails details) {
        vAlipayAccountEdit.setText(details.getAlipayId());
        // This puts the cursor at the end of the loaded account, using the text now shown, which
        // is empty when getAlipayId() is null.
        vAlipayAccountEdit.setSelection(vAlipayAccountEdit.getText().length());
        // Loaded values replace any earlier ones; they are what the bank row passes on and what a
        // save sends.
        openBank = details.getOpenBank();
        openAcount = details.getOpenAcount();
        // Same completeness rule as in onActivityResult.
        if (TextUtils.isEmpty(openBank) || TextUtils.isEmpty(openAcount)) {
            vBankCard.setText("");
        } else {
            vBankCard.setText(R.string.has_perfect);
        }
    }

    private void getSalesmanInfoRequest() {
        // The dialog is dismissed in onResult or in the error listener, whichever path runs.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getSalesmanDetails";
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            // Details are parsed only for SUCCESS_CODE, which matches the code
                            // check in onResult before the cast.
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
        // Only the header is attached; unlike savePayInfoRequest, this request sets no parameters.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }

    private void savePayInfoRequest() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/user/modifyUserPayInformation";
        Map<String, String> map = new ArrayMap<>();
        // The Alipay text is trimmed. The bank values go as held, which are the server-loaded ones
        // if the user never opened the bank row.
        map.put("alipayId", vAlipayAccountEdit.getText().toString().trim());
        map.put("openBank", openBank);
        map.put("openAcount", openAcount);
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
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
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            showToast(R.string.update_success);
                            // The screen closes only on success, so a failed save keeps the user's
                            // input for another try.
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
}
