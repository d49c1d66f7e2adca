/*
 * Lets a user reset their password after phone verification. The phone field is prefilled from the
 * first stored auto-login record. Tapping the get-code text checks the number and posts a code
 * request, and a successful reply starts a 60-second countdown that keeps that text disabled. Four
 * text watchers call verifyInputInfo after every edit, so the submit button is enabled only while
 * all fields hold text. Submit checks that both password entries match, then posts phone, code and
 * new password. On success the stored auto-login password is blanked and the app restarts at
 * LoginActivity in a cleared task.
 */
package com.dalviren.you.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.dalviren.you.model.AutoLoginInfo;
import com.dalviren.you.model.AutoLoginInfoDao;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.ui.login.LoginActivity;
import com.dalviren.you.util.CheckUtil;
import com.dalviren.you.util.DBUtil;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.MyProgressDialog;

import java.util.List;
import java.util.Map;

public class UpdatePasswordActivity extends BaseActivity {
    private EditText vPhoneEditText;
    private EditText vPasswordEditText;
    private EditText vPasswordAginEditText;
    private EditText vAuthCodeEditText;
    private Button vSubmitButton;
    private CheckBox vShowPasswordCheckBox;
    /**
     * Serves as the get-code button; AuthCodeTimerCount rewrites its label and toggles its enabled
     * state while a countdown runs.
     */
    private TextView vGetCodeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);

        initToolBar(R.string.update_password, 0, R.color.white);

        // Must run before setListener and initUserLoginInfo, because both dereference the view
        // fields assigned here and would throw NullPointerException on null fields.
        initView();

        setListener();

        // Runs after the listeners are attached, so setting the prefilled phone text fires the
        // phone watcher and re-evaluates the submit button at once.
        initUserLoginInfo();

    }

    @Override
    protected void initView() {
        vPhoneEditText = (EditText) findViewById(R.id.et_phone);
        vPasswordEditText = (EditText) findViewById(R.id.et_password);
        vPasswordAginEditText = (EditText) findViewById(R.id.et_password_again);
        vAuthCodeEditText = (EditText) findViewById(R.id.et_auth_code);
        vGetCodeText = (TextView) findViewById(R.id.tv_get_auth_code);
        vShowPasswordCheckBox = (CheckBox) findViewById(R.id.cb_show_password);
        vSubmitButton = (Button) findViewById(R.id.submit_button);
        // The dialog field is inherited; it is assigned here, before any click can start a request
        // that shows a progress dialog.
        mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);
    }

    @Override
    protected void setListener() {
        vGetCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = vPhoneEditText.getText().toString().trim();
                // An empty number and a number rejected by CheckUtil.checkMOBILE each get their
                // own toast; only a number that passes both checks reaches getAuthCode.
                if (!TextUtils.isEmpty(phone)) {
                    if (CheckUtil.checkMOBILE(phone)) {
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
                // Checked shows both password fields as plain text and unchecked masks them; the
                // two fields are always switched together so they never differ.
                if (isChecked) {
                    vPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    vPasswordAginEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    vPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    vPasswordAginEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // Moves the cursor back to the end of each field after the display change, so
                // typing continues after the existing text.
                vPasswordEditText.setSelection(vPasswordEditText.length());
                vPasswordAginEditText.setSelection(vPasswordAginEditText.length());
            }
        });

        // Each of the four watchers acts only in afterTextChanged and re-checks the whole form, so
        // an edit to any one field can enable or disable submit.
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
            public void onClick(View view) {
                String password = vPasswordEditText.getText().toString().trim();
                String passwordAgin = vPasswordAginEditText.getText().toString().trim();

                // The comparison is on trimmed text, so entries that differ only in leading or
                // trailing spaces count as equal, and the trimmed password is what gets sent.
                // Emptiness is not tested here because verifyInputInfo disables the button
                // whenever any trimmed field is empty.
                if (TextUtils.equals(password, passwordAgin)) {
                    updatePassword(vPhoneEditText.getText().toString().trim(), password, vAuthCodeEditText.getText().toString().trim());
                } else {
                    showToast(R.string.check_password_error);
                }
            }
        });

    }

    /**
     * 初始化当前登录的用户信息
     */
    private void initUserLoginInfo() {
        // Only the first stored record is used; if none exist, the phone field stays empty and
        // focus is not moved.
        AutoLoginInfoDao autoLoginInfoDao = DBUtil.getDaoSession(mContext).getAutoLoginInfoDao();
        List<AutoLoginInfo> autoLoginInfos = autoLoginInfoDao.loadAll();
        if (autoLoginInfos != null && autoLoginInfos.size() > 0) {
            AutoLoginInfo autoLoginInfo = autoLoginInfos.get(0);
            vPhoneEditText.setText(autoLoginInfo.getUsername());
            // With the phone already filled in, focus jumps to the code field, which is the next
            // thing the user must enter.
            vAuthCodeEditText.requestFocus();
        }
    }

    /**
     * 所有输入项都不为空时才启用提交按钮
     */
    private void verifyInputInfo() {
        String phone = vPhoneEditText.getText().toString().trim();
        String password = vPasswordEditText.getText().toString().trim();
        String passwordAgin = vPasswordAginEditText.getText().toString().trim();
        String authcode = vAuthCodeEditText.getText().toString().trim();

        // Every value is trimmed first, so whitespace-only input counts as empty; for example, a
        // phone of three spaces keeps the button disabled.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(passwordAgin) || TextUtils.isEmpty(authcode)) {
            vSubmitButton.setEnabled(false);
        } else {
            vSubmitButton.setEnabled(true);
        }
    }


    /**
     * 获取验证码
     */
    private void getAuthCode(String phone) {
        // The dialog is dismissed either in onResult or in the error listener, depending on how
        // the request ends.
        showProgressDialog(R.string.wait_moment);

        String url = HttpHelper.HTTP_URL + "/inter/salesman/getVerifyCode";

        Map<String, String> params = new ArrayMap<>();
        params.put("phoneNumber", phone);
        // The type value is sent as written; the phone-number screen posts "4" to this same
        // endpoint.
        params.put("type", "3");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw reply goes to ParseDataHandler together with mHandler. executeParseData
                // turns the text into a BaseResponseData, and onResult then receives that object
                // once start() is called.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData tokenData = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(tokenData.getCode())) {

                        }

                        return tokenData;
                    }

                    @Override
                    public void onResult(BaseResponseData bean) {
                        dimissProgressDialog();

                        // Only the success code starts the countdown. Any other code goes to
                        // handlerException, and the get-code text stays enabled so the user can
                        // try again.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(bean.getCode())) {
                            showToast(R.string.send_auth_code_success);
                            // 60000 ms in total with 1000 ms ticks gives roughly one label update
                            // per second for a minute before onFinish restores the text.
                            AuthCodeTimerCount timeCount = new AuthCodeTimerCount(60000, 1000);
                            timeCount.start();
                        } else {
                            handlerException(bean);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                dimissProgressDialog();
            }
        });

        // Requests carry a header built from the application cookie and are tagged with TAG before
        // being queued; the request is sent only once it is added to the queue.
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(params));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);

    }

    /**
     * 修改密码请求
     */
    private void updatePassword(String phone, String password, String authCode) {
        // Same request pattern as getAuthCode, but the body carries phoneNumber, verificationCode
        // and the new password.
        showProgressDialog(R.string.wait_moment);

        String url = HttpHelper.HTTP_URL + "/inter/salesman/getModifyPwd";

        Map<String, String> params = new ArrayMap<>();
        params.put("phoneNumber", phone);
        params.put("verificationCode", authCode);
        params.put("password", password);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData tokenData = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(tokenData.getCode())) {

                        }

                        return tokenData;
                    }

                    @Override
                    public void onResult(BaseResponseData bean) {
                        dimissProgressDialog();

                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(bean.getCode())) {
                            // On success, the first auto-login record keeps its username but gets
                            // an empty password, so the stored record no longer holds the old one;
                            // if no record exists, nothing is saved.
                            showToast(R.string.update_success);

                            //修改保存的自动登陆信息
                            AutoLoginInfoDao autoLoginInfoDao = DBUtil.getDaoSession(mContext).getAutoLoginInfoDao();
                            List<AutoLoginInfo> autoLoginInfos = autoLoginInfoDao.loadAll();
                            if (autoLoginInfos != null && autoLoginInfos.size() > 0) {
                                AutoLoginInfo autoLoginInfo = autoLoginInfos.get(0);
                                autoLoginInfo.setPassword("");
                                autoLoginInfoDao.save(autoLoginInfo);
                            }

                            Intent intent = new Intent(mContext, LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes every activity in the
                            // task, so LoginActivity starts with no back stack; finish() then ends
                            // this screen explicitly.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);

                            finish();

                        } else {
                            handlerException(bean);
                        }
                    }
                });
                parseDataHandler.start();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure closes the dialog and shows the generic network error; the
                // form keeps its contents for another attempt.
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });

        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(params));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);

    }

    /**
     * 获取验证码的倒计时
     */
    private class AuthCodeTimerCount extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        private AuthCodeTimerCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished is divided by 1000 with integer division, so 42,700 ms left
            // shows 42. That number fills the placeholder in resend_authcode.
            vGetCodeText.setText(getResources().getString(R.string.resend_authcode, String.valueOf(millisUntilFinished / 1000)));
            // The text is disabled on the first tick, and later ticks skip the call; only onFinish
            // enables it again.
            if (vGetCodeText.isEnabled()) {
                vGetCodeText.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            // Re-enables the text and restores its original label so a new code can be requested.
            vGetCodeText.setEnabled(true);
            vGetCodeText.setText(R.string.get_auth_code);
        }
    }

}
