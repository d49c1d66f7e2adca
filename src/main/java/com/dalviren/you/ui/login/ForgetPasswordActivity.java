/*
 * Resets a forgotten password in two network steps: request a verification code for a phone
 * number, then submit the phone, code and new password. Four text watchers call verifyInputInfo so
 * the submit button is enabled only while all fields hold text. A successful code request starts
 * AuthCodeTimerCount, which locks the "get code" text for sixty seconds. Both requests go through
 * Volley to the shared queue. Replies are parsed by ParseDataHandler, and onResult dismisses the
 * progress dialog and branches on the response code. A successful reset updates the stored
 * AutoLoginInfo and closes the screen.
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
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.util.CheckUtil;
import com.dalviren.you.util.DBUtil;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.MyProgressDialog;

import java.util.List;
import java.util.Map;

/**
 * 描 述 ：用户忘记密码的Activity：输入注册的手机号，获取验证码，输入，然后重新设置新密码
 */
public class ForgetPasswordActivity extends BaseActivity {

	private EditText vPhoneEditText;
	private EditText vPasswordEditText;
	private EditText vPasswordAginEditText;
	private EditText vAuthCodeEditText;
	private TextView vGetCodeText;
	private CheckBox vShowPasswordCheckBox;

	private Button vSubmitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initToolBar(R.string.forget_pwd, 0, R.color.white);
		initView();
		setListener();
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
		
		// The progress dialog must exist before getAuthCode or forgetPassword calls
		// showProgressDialog, so it is created here in initView.
		mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);
	}

	@Override
	protected void setListener() {
		vGetCodeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone is checked in order: an empty value gives the input tip, a value
				// rejected by CheckUtil.checkMOBILE gives the illegal-phone toast, and only a
				// passing value is sent.
				String phone = vPhoneEditText.getText().toString().trim();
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
				if (isChecked) {
					vPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					vPasswordAginEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					vPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					vPasswordAginEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Swapping the transformation method can move the cursor, so both fields put it
				// back at the end of their text.
				vPasswordEditText.setSelection(vPasswordEditText.length());
				vPasswordAginEditText.setSelection(vPasswordAginEditText.length());
			}
		});
		// Each of the four watchers below does nothing but call verifyInputInfo after any edit, so
		// the button state follows every keystroke in any field.
		vPhoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				verifyInputInfo();
			}
		});
		vPasswordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				verifyInputInfo();
			}
		});
		vPasswordAginEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				verifyInputInfo();
			}
		});
		vAuthCodeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				verifyInputInfo();
			}
		});
		vSubmitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String password = vPasswordEditText.getText().toString().trim();
				String passwordAgain = vPasswordAginEditText.getText().toString().trim();
				// The passwords are compared after trimming, so "abc " and "abc" count as equal. A
				// mismatch only shows a toast and sends nothing.
				if (TextUtils.equals(password, passwordAgain)) {
					forgetPassword(vPhoneEditText.getText().toString().trim(),
								password, 
								vAuthCodeEditText.getText().toString().trim());
				} else {
					showToast(R.string.check_password_error);
				}
			}
		});
	}
	
	/**
	 * 描述:验证输入的信息是否符合要求
	 */
	private void verifyInputInfo() {
		String phone = vPhoneEditText.getText().toString().trim();
		String password = vPasswordEditText.getText().toString().trim();
		String passwordAgin = vPasswordAginEditText.getText().toString().trim();
		String authcode = vAuthCodeEditText.getText().toString().trim();
		// Each value is trimmed before the emptiness test, so a field holding only spaces keeps
		// the button disabled. The check covers presence only; the phone format is not validated
		// here.
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)
				&& !TextUtils.isEmpty(passwordAgin) && !TextUtils.isEmpty(authcode)) {
			vSubmitButton.setEnabled(true);
		} else {
			vSubmitButton.setEnabled(false);
		}
	}
	
	/**
	 * Counts down the resend lock. It is started only after a successful code request, and a new
	 * instance is created on each success.
	 */
	private class AuthCodeTimerCount extends CountDownTimer {
		
		private AuthCodeTimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// The remaining milliseconds are shown as whole seconds by integer division, so 42,700
			// ms displays 42.
			vGetCodeText.setText(getResources().getString(R.string.resend_authcode, String.valueOf(millisUntilFinished / 1000)));
			// The text is disabled on the first tick and stays disabled for the rest of the
			// countdown, blocking a second request.
			if (vGetCodeText.isEnabled()) {
				vGetCodeText.setEnabled(false);
			}
		}
		
		@Override
		public void onFinish() {
			// Re-enabling the text and restoring its label lets the user request another code once
			// the countdown ends.
			vGetCodeText.setEnabled(true);
			vGetCodeText.setText(R.string.get_auth_code);
		}
	}
	
	/**
	 * 描述:获取验证码操作
	 * @param phone 手机号码
	 */
	private void getAuthCode(String phone) {
		showProgressDialog(R.string.wait_moment);
		// The form fields are sent to "/inter/salesman/getVerifyCode" on HttpHelper.HTTP_URL as
		// POST parameters.
		String url = HttpHelper.HTTP_URL + "/inter/salesman/getVerifyCode"; 
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("phoneNumber", phone);
		map.put("type", "2");//2为忘记密码验证码
		// The parameters go in the request body through setParams.
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// ParseDataHandler is given mHandler and the raw reply. executeParseData turns the
				// string into a BaseResponseData, onResult receives that object, and start()
				// begins the process.
				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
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
						// The dialog is dismissed before the branch, so it closes whether the code
						// succeeds or not.
						dimissProgressDialog();
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
							showToast(R.string.send_auth_code_success);
							// The timer is built with 60,000 ms in total and a 1,000 ms tick,
							// giving one label update per second for a minute.
							AuthCodeTimerCount timeCount = new AuthCodeTimerCount(60*1000, 1*1000);
							timeCount.start();
						} else {
							// For any non-success code, the response is handed to
							// handlerException.
							handlerException(t);
						}
					}

				});
				parseDataHandler.start();
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A transport failure shows the network error message and closes the dialog. No
				// timer is started, so the user can retry at once.
				showNetErrorInfo();
				dimissProgressDialog();
			}

		});
		request.setParams(Utils.getParams(map));
		// Tagging with TAG lets the queue cancel this screen's requests together by tag.
		request.setTag(TAG);
		queue.add(request);
	}
	
	/**
	 * 描述:用户忘记密码
	 */
	private void forgetPassword(String phone, String password, String authCode) {
		showProgressDialog(R.string.wait_moment);
		// The reset is posted to "/inter/salesman/getFowgetPwd" with the phone, the verification
		// code and the new password, which has already been trimmed and matched.
		String url = HttpHelper.HTTP_URL + "/inter/salesman/getFowgetPwd"; 
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("phoneNumber", phone);
		map.put("verificationCode", authCode);
		map.put("password", password);
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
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
							showToast(R.string.find_password_success);
							// After a reset, the stored auto-login data is adjusted. If any record
							// exists, only the first one has its password cleared and is updated.
							// Otherwise a new record is saved with the phone as username and
							// remember_pwd set to "1".
							List<AutoLoginInfo> infos = DBUtil.getDaoSession(mContext).getAutoLoginInfoDao().loadAll();
							if (null != infos && infos.size() > 0) {
								infos.get(0).setPassword("");
								DBUtil.getDaoSession(mContext).getAutoLoginInfoDao().update(infos.get(0));
							} else {
								AutoLoginInfo info = new AutoLoginInfo();
								info.setUsername(phone);
								info.setRemember_pwd("1");
								DBUtil.getDaoSession(mContext).getAutoLoginInfoDao().save(info);
							}
							// The screen closes only on success. A failure stays here so the user
							// can correct the input.
							finish();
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
				// A network failure closes the dialog and shows the error message, and the user's
				// input stays in place.
				dimissProgressDialog();
				showNetErrorInfo();
			}
		});
		request.setParams(Utils.getParams(map));
		request.setTag(TAG);
		queue.add(request);
	}
	
}
