/*
 * Lets a user move the account to a new phone number. The current number from the first stored
 * auto-login record is shown as a label, a verification code is requested for the new number, and
 * the new number and code are posted. Watchers on both inputs keep submit enabled only while both
 * hold trimmed text. The code request and its 60-second countdown match the password screen,
 * except that type "4" is sent. On success the stored username becomes the new number and the app
 * restarts at LoginActivity in a cleared task.
 */
package com.dalviren.you.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.dalviren.you.model.AutoLoginInfo;
import com.dalviren.you.model.AutoLoginInfoDao;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.ui.login.LoginActivity;
import com.dalviren.you.util.CheckUtil;
import com.dalviren.you.util.DBUtil;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;

import java.util.List;
import java.util.Map;

public class UpdatePhoneNumberActivity extends BaseActivity {
    /**
     * Read-only label for the current number; verifyInputInfo does not read it, and no request
     * sends it.
     */
    private TextView vNowPhoneNumber;
    private EditText vPhoneEditText;
    private EditText vAuthCodeEditText;
    private Button vSubmitButton;
    private TextView vGetCodeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone_number);

        initToolBar(R.string.update_phone_number, 0, R.color.white);

        // Must come before setListener and initUserLoginInfo, since both use the view fields
        // assigned here.
        initView();

        setListener();

        // Only sets the label, so unlike the password screen it fires no watcher and leaves focus
        // where it is.
        initUserLoginInfo();

    }

    @Override
    protected void initView() {
        vNowPhoneNumber = (TextView) findViewById(R.id.tv_now_phone_number);

        vPhoneEditText = (EditText) findViewById(R.id.et_phone);
        vAuthCodeEditText = (EditText) findViewById(R.id.et_auth_code);
        vGetCodeText = (TextView) findViewById(R.id.tv_get_auth_code);
        vSubmitButton = (Button) findViewById(R.id.submit_button);

    }

    @Override
    protected void setListener() {
        vGetCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = vPhoneEditText.getText().toString().trim();
                // An empty number and a number rejected by CheckUtil.checkMOBILE each get their
                // own toast; only a valid number reaches getAuthCode.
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

        // Both watchers act only in afterTextChanged, so any edit to either field re-checks the
        // whole form.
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
                String phone = vPhoneEditText.getText().toString().trim();
                String authcode = vAuthCodeEditText.getText().toString().trim();
                // Sends the trimmed phone and code as typed; verifyInputInfo has already disabled
                // the button whenever either one is empty.
                updatePhoneNumberRequest(phone, authcode);
            }
        });

    }

    /**
     * 初始化当前登录的用户信息
     */
    private void initUserLoginInfo() {
        AutoLoginInfoDao autoLoginInfoDao = DBUtil.getDaoSession(mContext).getAutoLoginInfoDao();
        List<AutoLoginInfo> autoLoginInfos = autoLoginInfoDao.loadAll();
        // Only the first stored record is read; with none, the label keeps whatever text the
        // layout gives it.
        if (autoLoginInfos != null && autoLoginInfos.size() > 0) {
            AutoLoginInfo autoLoginInfo = autoLoginInfos.get(0);
            // The label is the now_phone_number string followed directly by the stored username.
            vNowPhoneNumber.setText(getString(R.string.now_phone_number) + autoLoginInfo.getUsername());
        }
    }

    /**
     * 所有输入项都不为空时才启用提交按钮
     */
    private void verifyInputInfo() {
        String phone = vPhoneEditText.getText().toString().trim();
        String authcode = vAuthCodeEditText.getText().toString().trim();

        // Both values are trimmed first, so an entry of only spaces counts as empty and keeps
        // submit disabled.
        if (TextUtils.isEmpty(phone)
                || TextUtils.isEmpty(authcode)) {
            vSubmitButton.setEnabled(false);
        } else {
            vSubmitButton.setEnabled(true);
        }
    }


    /**
     * 修改手机号码
     */
    private void updatePhoneNumberRequest(String phone, String authCode) {
        // The dialog is dismissed in onResult or in the error listener, depending on how the
        // request ends.
        showProgressDialog(R.string.wait_moment);

        // This endpoint uses keys different from the password screen (newUserMobile,
        // verifyCode).
        String url = HttpHelper.HTTP_URL + "/inter/user/modifyUserPhoneNumber";

        Map<String, String> params = new ArrayMap<>();
        params.put("newUserMobile", phone);
        params.put("verifyCode", authCode);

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

                        // Only the success code updates the stored record and navigates; any other
                        // code goes to handlerException, and the user stays on this screen.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(bean.getCode())) {
                            showToast(R.string.update_success);

                            //修改保存的自动登陆信息
                            AutoLoginInfoDao autoLoginInfoDao = DBUtil.getDaoSession(mContext).getAutoLoginInfoDao();
                            List<AutoLoginInfo> autoLoginInfos = autoLoginInfoDao.loadAll();
                            if (autoLoginInfos != null && autoLoginInfos.size() > 0) {
                                AutoLoginInfo autoLoginInfo = autoLoginInfos.get(0);
                                // phone is the method parameter captured by this callback, so it
                                // is the number that was submitted, not whatever the field holds
                                // now. The stored password is left unchanged.
                                autoLoginInfo.setUsername(phone);
                                autoLoginInfoDao.save(autoLoginInfo);
                            }

                            Intent intent = new Intent(mContext, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK removes every activity in the task, so
                            // LoginActivity starts with no back stack; finish() then ends this
                            // screen.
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
                // A network failure closes the dialog and shows the generic error, leaving both
                // inputs filled for a retry.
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
     * 获取验证码
     */
    private void getAuthCode(String phone) {
        showProgressDialog(R.string.wait_moment);

        String url = HttpHelper.HTTP_URL + "/inter/salesman/getVerifyCode";

        Map<String, String> params = new ArrayMap<>();
        params.put("phoneNumber", phone);
        // The type value is sent as written; the password screen posts "3" to this same endpoint.
        params.put("type", "4");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // executeParseData turns the raw text into a BaseResponseData, and onResult acts
                // on that object after start() is called.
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

                        // Only the success code starts the countdown; other codes go to
                        // handlerException, and the get-code text stays enabled.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(bean.getCode())) {
                            showToast(R.string.send_auth_code_success);
                            // 60000 ms in total with 1000 ms ticks gives roughly one label update
                            // per second for a minute.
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
            // Integer division of millisUntilFinished by 1000 truncates, so 42,700 ms left shows
            // 42 in the resend_authcode text.
            vGetCodeText.setText(getResources().getString(R.string.resend_authcode, String.valueOf(millisUntilFinished / 1000)));
            // The text is disabled on the first tick; later ticks skip the call, and only onFinish
            // enables it again.
            if (vGetCodeText.isEnabled()) {
                vGetCodeText.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            // Re-enables the text and restores its original label so another code can be
            // requested.
            vGetCodeText.setEnabled(true);
            vGetCodeText.setText(R.string.get_auth_code);
        }
    }
}
