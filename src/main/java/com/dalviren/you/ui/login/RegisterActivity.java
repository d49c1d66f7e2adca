/*
 * Runs a sign-up screen where the user enters a name, a phone number, a password twice and an SMS
 * verification code, plus a dealer code only when the launching intent's "has_dealer" extra equals
 * HAS_DEALER. Every field's text watcher calls verifyInputInfo, which enables the submit button
 * only once the required fields are non-blank. Tapping the code link checks the phone number and
 * posts getVerifyCode; a success response starts AuthCodeTimerCount, which blocks that link for
 * one minute. Submitting checks that the two passwords match and posts the register call, leaving
 * the screen on success. Both requests follow the same path: show the wait dialog, queue a Volley
 * StringRequest tagged with TAG, pass the body to ParseDataHandler and react in onResult.
 */
package com.dalviren.you.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.dalviren.you.util.CheckUtil;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.MyProgressDialog;

import java.util.Map;

/**
 * Activity for the sign-up form; hasDealer, fixed at startup, decides whether the dealer-code row
 * is part of the form.
 */
public class RegisterActivity extends BaseActivity {
    private EditText vPhoneEditText;
    private EditText vPasswordEditText;
    private EditText vPasswordAginEditText;
    private EditText vAuthCodeEditText;
    private EditText vUserNameEditText;
    private EditText vDealerCodeEditText;
    private Button vSubmitButton;
    private TextView vGetCodeText;
    private CheckBox vShowPasswordCheckBox;
    private View vLayoutDealerCode;
    /**
     * The "has_dealer" extra must equal this string for the dealer row to show; TextUtils.equals
     * is null-safe, so a missing extra simply yields false.
     */
    public static final String HAS_DEALER = "1";

    /**
     * Set once in initView. It drives dealer row visibility, whether verifyInputInfo requires a
     * dealer code, and the salesmanType sent on register.
     */
    private boolean hasDealer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolBar(R.string.register, 0, R.color.white);
        // initView must run before setListener, because the listeners are attached to the views it
        // looks up.
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        hasDealer = TextUtils.equals(getIntent().getStringExtra("has_dealer"),HAS_DEALER);
        vLayoutDealerCode = findViewById(R.id.layout_dealer_code);
        // GONE rather than INVISIBLE, so the hidden row takes no space in the layout.
        vLayoutDealerCode.setVisibility(hasDealer ? View.VISIBLE : View.GONE);
        vDealerCodeEditText = (EditText) findViewById(R.id.et_dealer_code);
        vUserNameEditText = (EditText) findViewById(R.id.et_username);
        vPhoneEditText = (EditText) findViewById(R.id.et_phone);
        vPasswordEditText = (EditText) findViewById(R.id.et_password);
        vPasswordAginEditText = (EditText) findViewById(R.id.et_password_again);
        vAuthCodeEditText = (EditText) findViewById(R.id.et_auth_code);
        vGetCodeText = (TextView) findViewById(R.id.tv_get_auth_code);
        vShowPasswordCheckBox = (CheckBox) findViewById(R.id.cb_show_password);
        vSubmitButton = (Button) findViewById(R.id.submit_button);
        mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);
    }

    @Override
    protected void setListener() {
        vGetCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is trimmed first, so blank or whitespace-only input gets the
                // input_phone_tip toast and a non-empty number rejected by CheckUtil.checkMOBILE
                // gets phone_illegal; only a passing number sends a request.
                String phoneNumber = vPhoneEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    if (CheckUtil.checkMOBILE(phoneNumber)) {
                        getAuthCode(vPhoneEditText.getText().toString().trim());
                    } else {
                        showToast(R.string.phone_illegal);
                    }
                } else {
                    showToast(R.string.input_phone_tip);
                }
            }
        });

        vShowPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both password fields switch between plain (HideReturns) and masked (Password)
                // display together, so they always follow the checkbox.
                if (isChecked) {
                    vPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    vPasswordAginEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    vPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    vPasswordAginEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Places the cursor after the last character of each field once the transformation
                // changes, so typing continues at the end of the text.
                vPasswordEditText.setSelection(vPasswordEditText.length());
                vPasswordAginEditText.setSelection(vPasswordAginEditText.length());
            }
        });

        // Each of the six fields reruns verifyInputInfo after every edit, so the button's state
        // tracks the current contents; the dealer field is watched even when its row is hidden.
        vDealerCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyInputInfo();
            }
        });

        vUserNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyInputInfo();
            }
        });

        vPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyInputInfo();
            }
        });

        vPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyInputInfo();
            }
        });

        vPasswordAginEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyInputInfo();
            }
        });

        vAuthCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyInputInfo();
            }
        });

        vSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed before comparing and sending, so "abc " and "abc" count as
                // matching and the server receives "abc".
                String dealerCode = vDealerCodeEditText.getText().toString().trim();
                String userName = vUserNameEditText.getText().toString().trim();
                String phone = vPhoneEditText.getText().toString().trim();
                String password = vPasswordEditText.getText().toString().trim();
                String passwordAgin = vPasswordAginEditText.getText().toString().trim();
                String authcode = vAuthCodeEditText.getText().toString().trim();

                // A mismatch only shows check_password_error and sends nothing; emptiness is left
                // to verifyInputInfo, which disables the button while a required field is blank.
                if (TextUtils.equals(password, passwordAgin)) {
                    registerRequest(dealerCode, userName, phone, password, passwordAgin, authcode);
                } else {
                    showToast(R.string.check_password_error);
                }

            }
        });
    }

    /**
     * Posts phoneNumber and type "1" as form params; success, a non-success code and a Volley
     * error each dismiss the wait dialog.
     */
    private void getAuthCode(String phone) {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getVerifyCode";
        Map<String, String> map = new ArrayMap<>();
        map.put("phoneNumber", phone);
        map.put("type", "1");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The callback pairs a parse step, which turns the body into BaseResponseData with
                // JsonUtil, with onResult, which takes a BaseResponseData and picks the UI
                // outcome.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData t  = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())){

                        }
                        return t;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        // Only a code equal to SUCCESS_CODE starts the countdown; any other code
                        // goes to handlerException and leaves the link enabled, so the user can
                        // ask again.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())){
                            showToast(R.string.send_auth_code_success);
                            // 60 000 ms in 1 000 ms steps, so the label counts down about once a
                            // second for one minute before onFinish restores it. Each successful
                            // request creates a new timer.
                            AuthCodeTimerCount timeCount = new AuthCodeTimerCount(1000 * 60, 1000);
                            timeCount.start();
                        }else {
                            handlerException(t);
                        }

                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure never reaches the parser; it only reports the error and closes
                // the dialog.
                showNetErrorInfo();
                dimissProgressDialog();
            }
        });
        request.setParams(Utils.getParams(map));
        // Tagging with TAG lets Volley's cancelAll remove this screen's queued requests as a
        // group.
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Sends every field as a form param. The password and its repeat both go to the server even
     * though they were already compared, and dealerCode is sent even when its row is hidden.
     */
    private void registerRequest(String dealerCode, String username, String phone, String password, String repassword, String authCode) {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/salesman/register";
        Map<String, String> map = new ArrayMap<>();
        map.put("dealerCode", dealerCode);
        map.put("salesmanName", username);
        map.put("phoneNumber", phone);
        map.put("verificationCode", authCode);
        map.put("password", password);
        map.put("repassword", repassword);
        // For example, has_dealer "1" sends salesmanType "1", and a missing extra sends "2".
        map.put("salesmanType", hasDealer ? "1" : "2");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler,response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData responseData = JsonUtil.toObject(data,BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())){
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        // On SUCCESS_CODE the user sees register_success and goBack leaves the
                        // screen; otherwise handlerException deals with the server's code and the
                        // form keeps what was typed.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())){
                            showToast(R.string.register_success);
                            goBack();
                        }else {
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
                Log.d("response", "error:" + error);
            }
        });
        // Unlike the verify-code call, this request also carries headers from Utils.getHttpHeader,
        // built here with an empty second argument.
        request.setHttpHeader(Utils.getHttpHeader(mContext, ""));
        request.setParams(Utils.getParams(map));

        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Recomputes the button's state from scratch on each call, so clearing any field disables it
     * again. Whitespace-only text counts as blank because of trim.
     */
    private void verifyInputInfo() {
        String dealerCode = vDealerCodeEditText.getText().toString().trim();
        String userName = vUserNameEditText.getText().toString().trim();
        String phone = vPhoneEditText.getText().toString().trim();
        String password = vPasswordEditText.getText().toString().trim();
        String passwordAgin = vPasswordAginEditText.getText().toString().trim();
        String authcode = vAuthCodeEditText.getText().toString().trim();

        if (TextUtils.isEmpty(userName)
                || TextUtils.isEmpty(phone)
                || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(passwordAgin)
                || TextUtils.isEmpty(authcode)) {
            vSubmitButton.setEnabled(false);
        } else {
            // Example: with hasDealer true, the other five fields filled and the dealer code
            // blank, the button stays disabled; with hasDealer false, the dealer text is ignored
            // and the same input enables it.
            if (hasDealer){
                if (TextUtils.isEmpty(dealerCode)){
                    vSubmitButton.setEnabled(false);
                }else {
                    vSubmitButton.setEnabled(true);
                }
            }else {
                vSubmitButton.setEnabled(true);
            }
        }
    }


    /**
     * Inner class so its callbacks can reach vGetCodeText directly; each instance runs one resend
     * cooldown.
     */
    private class AuthCodeTimerCount extends CountDownTimer {
        private AuthCodeTimerCount(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // millisUntilFinished / 1000 is integer division, so 59 400 ms shows 59 and 800 ms
            // shows 0; the number fills the resend_authcode format string.
            vGetCodeText.setText(getResources().getString(R.string.resend_authcode, String.valueOf(millisUntilFinished / 1000)));
            // The isEnabled check means only the first tick disables the link; later ticks just
            // update the text.
            if (vGetCodeText.isEnabled()) {
                vGetCodeText.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            // Restores the link's clickability and its original label, so a new code can be
            // requested.
            vGetCodeText.setEnabled(true);
            vGetCodeText.setText(R.string.get_auth_code);
        }
    }
}
