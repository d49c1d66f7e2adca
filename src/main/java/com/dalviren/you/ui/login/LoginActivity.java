/*
 * Shows a phone-and-password login screen and pre-fills it from the single saved AutoLoginInfo row
 * each time the screen resumes. Typing in either field re-runs verifyInputInfo, which colours the
 * underline views and enables the login button only when both inputs pass. Pressing login posts
 * the credentials. On a success code the parse callback replaces the stored UserInfo, the allowed
 * UserModel rows and the AutoLoginInfo row, then onResult calls checkUpdate. That either shows the
 * update dialog or opens HomeActivity and finishes. The request is tagged with TAG so the progress
 * dialog's back action can cancel it.
 */
package com.dalviren.you.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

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
import com.dalviren.you.model.User;
import com.dalviren.you.model.UserInfo;
import com.dalviren.you.model.UserInfoDao;
import com.dalviren.you.model.UserModel;
import com.dalviren.you.model.UserModelDao;
import com.dalviren.you.ui.main.HomeActivity;
import com.dalviren.you.util.CheckUtil;
import com.dalviren.you.util.DBUtil;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.MyProgressDialog;
import com.dalviren.you.widget.UpdateVersionDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity
{
    /**
     * Compared with the User's isUpdate flag in checkUpdate; the update dialog needs both this and
     * HAS_MUST_UPDATE to match.
     */
    public static final String IS_UPDATE = "1";
    //存在强制更新
    public static final String HAS_MUST_UPDATE = "1";
    /**
     * Passed to Utils.hideSoftInput when the content area is tapped.
     */
    private ScrollView vScrollView;
    private Button vLoginButton;
    private EditText vUserNameEditText;
    private EditText vPasswordEditText;
    /**
     * Row around the checkbox; a tap anywhere on it flips the checkbox state.
     */
    private View vLayoutRememberPassword;
    //记住密码的CheckBox
    private CheckBox vRememberPasswordCheckBox;
    /**
     * Underline views whose colour signals validity: main_color when the matching field passes
     * verifyInputInfo, line_color otherwise.
     */
    private View vLineUserName;
    private View vLinePassword;
    /**
     * Held so a second call to showUpdateVersionDialog can dismiss the earlier dialog, and so its
     * own cancel callback can dismiss it.
     */
    private UpdateVersionDialog mUpdateVersionDialog;
    /**
     * 记住密码
     */
    public static final String REMENBER_PASSWORD = "1";
    /**
     * 不记住密码
     */
    public static final String NO_REMENBER_PASSWORD = "0";

    /**
     * Pre-filling runs on every resume, not only on creation, so returning from the
     * forgot-password or register screen reloads the saved credentials.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // setText inside this call fires the TextWatchers, so verifyInputInfo runs and the button
        // state matches the pre-filled values.
        initUserLoginInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //沉侵状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_login);
        initView();
        setListener();
        // Registers an alias built from the device token with the application object once per
        // creation.
        mainApplication.registerJpushAlias(Utils.getDeviceToken(mContext));
        operateStatusBar(R.color.white);
    }

    @Override
    protected void initView()
    {
        vScrollView = (ScrollView) findViewById(R.id.scrollView);
        vLoginButton = (Button) findViewById(R.id.login_button);
        vUserNameEditText = (EditText) findViewById(R.id.et_username);
        vPasswordEditText = (EditText) findViewById(R.id.et_password);
        vLayoutRememberPassword = findViewById(R.id.lay_remember_pwd);
        vRememberPasswordCheckBox = (CheckBox) findViewById(R.id.check_remember_pwd);
        vLineUserName = findViewById(R.id.view_line_username);
        vLinePassword = findViewById(R.id.view_line_password);
        mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);
    }

    @Override
    protected void setListener()
    {
        // Tapping empty content hides the keyboard.
        findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utils.hideSoftInput(vScrollView);
            }
        });
        vLoginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String phone = vUserNameEditText.getText().toString().trim();
                String password = vPasswordEditText.getText().toString().trim();
                // This only rejects empty trimmed values. Format checks come from verifyInputInfo,
                // which keeps the button disabled until both fields pass.
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password))
                {
                    //登录请求
                    loginRequest(phone, password, vRememberPasswordCheckBox.isChecked());
                }
            }
        });
        // Both fields share the same check, so editing either one re-evaluates the pair.
        vUserNameEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                verifyInputInfo();
            }
        });

        vPasswordEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                verifyInputInfo();
            }
        });

        // Toggling through the row gives a larger touch target than the checkbox alone. The
        // checkbox value is read only when login is pressed.
        vLayoutRememberPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vRememberPasswordCheckBox.setChecked(!vRememberPasswordCheckBox.isChecked());
            }
        });

        findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_sign_up_right_away).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext , RegisterActivity.class);
                startActivity(intent);
            }
        });

        // Back on the progress dialog cancels every queued request tagged TAG, which includes the
        // login request tagged in loginRequest.
        mMyProgressDialog.setOnBackPressedListener(new MyProgressDialog.OnBackPressedListener()
        {
            @Override
            public void onBackPressed()
            {
                if (queue != null)
                {
                    queue.cancelAll(TAG);
                }
            }
        });

    }

    /**
     * 校验登录信息
     */
    private void verifyInputInfo()
    {
        // The username is trimmed but the password is not, so the length check counts any spaces
        // the user typed.
        String username = vUserNameEditText.getText().toString().trim();
        String password = vPasswordEditText.getText().toString();
        boolean checkUserName = CheckUtil.checkMOBILE(username);
        // For example, "abc12" (5 chars) fails and "abc123" (6 chars) passes.
        boolean checkPassword = password.length() >= 6;

        vLineUserName.setBackgroundResource(checkUserName ? R.color.main_color : R.color.line_color);
        vLinePassword.setBackgroundResource(checkPassword ? R.color.main_color : R.color.line_color);

        // The button stays enabled only while both checks hold; any edit that breaks either one
        // disables it again.
        if (checkUserName && checkPassword)
        {
            vLoginButton.setEnabled(true);
        }
        else
        {
            vLoginButton.setEnabled(false);
        }
    }

    /**
     * 初始化用户的登录信息
     */
    private void initUserLoginInfo()
    {
        // Only the first row is used. loginRequest clears the table before each save, so at most
        // one row is expected.
        List<AutoLoginInfo> infos = DBUtil.getDaoSession(mContext).getAutoLoginInfoDao().loadAll();
        if (infos != null && infos.size() > 0)
        {
            AutoLoginInfo info = infos.get(0);
            vUserNameEditText.setText(info.getUsername());
            // The password is restored only when the row's flag equals REMENBER_PASSWORD;
            // otherwise the field is cleared and the checkbox unchecked.
            if (TextUtils.equals(info.getRemember_pwd(), REMENBER_PASSWORD))
            {
                vRememberPasswordCheckBox.setChecked(true);
                vPasswordEditText.setText(info.getPassword());
                //将光标移到末尾
                vPasswordEditText.setSelection(vPasswordEditText.getText().toString().length());
            }
            else
            {
                vRememberPasswordCheckBox.setChecked(false);
                vPasswordEditText.setText("");
            }
            // Focus moves to the password because the username is already filled.
            vPasswordEditText.requestFocus();
        }
    }
    /**
     * 显示更新对话框
     */
    private void showUpdateVersionDialog(final User user)
    {
        // Dismissing the previous dialog before building a new one prevents two update dialogs
        // from stacking.
        if (mUpdateVersionDialog != null)
        {
            mUpdateVersionDialog.dismiss();
        }
        mUpdateVersionDialog = new UpdateVersionDialog(mContext, new UpdateVersionDialog.IOnCancelConfirmListener()
        {
            @Override
            public void onCancel()
            {
                // Cancel only closes the dialog. The user stays on the login screen, because
                // HomeActivity is started only by checkUpdate's other branch.
                if (mUpdateVersionDialog != null)
                {
                    mUpdateVersionDialog.dismiss();
                }
            }

            @Override
            public void onConfirm()
            {
                // The URL is opened in an external viewer only when it contains "http"; anything
                // else, such as an empty value, shows a toast instead.
                if (user.getUpdateUrl().contains("http"))
                {
                    String url = user.getUpdateUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivityNoAnim(intent);
                }
                else
                {
                    showToast(R.string.not_obtain_app_download_url);
                }
            }
        }, R.style.dialog);

        mUpdateVersionDialog.setMessageText(user.getUpdateMsg());
        mUpdateVersionDialog.show();
    }

    /**
     * 登录请求
     */
    private void loginRequest(final String phone , final String password , final boolean remember_pwd)
    {
        // The progress dialog stays up until either onResult or the error listener calls
        // dimissProgressDialog.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/salesman/salesmanLoginInfo";
        // Form fields sent as request parameters through Utils.getParams.
        Map<String, String> map = new ArrayMap<>();
        map.put("phoneNumber", phone);
        map.put("password", password);
        System.out.println("请求的URL----" + url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // The raw response goes to ParseDataHandler with mHandler. executeParseData builds
                // the result and onResult acts on it.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>()
                {
                    @Override
                    public BaseResponseData executeParseData(String data)
                    {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // Persistence happens only for a success code. Other codes return the
                        // parsed result unchanged, and onResult passes it to handlerException.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode()))
                        {
                            User user = JsonUtil.parseUserInfo(data);
                            // onResult reads this User back from the response object, so the cast
                            // there depends on this assignment having run for a success code.
                            result.setResponseObject(user);
                            // The server User is copied field by field into a UserInfo row.
                            UserInfo userInfo = new UserInfo();
                            userInfo.setCookie(user.getCookie());
                            userInfo.setUserImage(user.getUserImage());
                            userInfo.setUserName(user.getUserName());
                            userInfo.setGender(user.getGender());
                            userInfo.setUserSlogan(user.getUserSlogan());
                            userInfo.setUserVisitingClientsNumber(user.getUserVisitingClientsNumber());
                            userInfo.setUserSale(user.getUserSale());
                            userInfo.setUserCreditUsedNumber(user.getUserCreditUsedNumber());
                            userInfo.setUserCreditNumber(user.getUserCreditNumber());
                            userInfo.setUserCreditBalance(user.getUserCreditBalance());
                            userInfo.setIsUpdate(user.getIsUpdate());
                            userInfo.setUpdateUrl(user.getUpdateUrl());
                            userInfo.setUpdateMsg(user.getUpdateMsg());
                            userInfo.setSalesmanType(user.getSalesmanType());
                            userInfo.setIsComplate(user.getIsComplate());
                            userInfo.setMonthOrderNum(user.getMonthOrderNum());
                            userInfo.setIsMonitor(user.getIsMonitor());
                            final UserInfoDao userInfoDao = DBUtil.getDaoSession(mContext).getUserInfoDao();
                            // deleteAll before save keeps the table at exactly one UserInfo row,
                            // that of the latest login.
                            userInfoDao.deleteAll();
                            userInfoDao.save(userInfo);

                            //模块信息进行对比
                            List<UserModel> userModuleArray = user.getUserModuleArray();
                            List<UserModel> deleteModelArray = new ArrayList<>();
                            UserModelDao modelDao = DBUtil.getDaoSession(mContext).getUserModelDao();
                            List<UserModel> localModuleList = getModuleInfo();
                            // Server modules are kept only if the fixed list from getModuleInfo
                            // contains an equal UserModel. For example, if the server sends
                            // APP_VISIT and APP_X, APP_X is collected and removed, and only
                            // APP_VISIT is stored.
                            for (UserModel model : userModuleArray)
                            {
                                if (!localModuleList.contains(model))
                                {
                                    deleteModelArray.add(model);
                                }
                            }
                            // Removal happens after the loop, because removing from
                            // userModuleArray while iterating it with for-each would throw a
                            // ConcurrentModificationException.
                            userModuleArray.removeAll(deleteModelArray);
                            // The stored module set is fully replaced, so modules granted at a
                            // previous login but absent now are dropped.
                            modelDao.deleteAll();
                            modelDao.saveInTx(userModuleArray);

                            //记录用户的登录状态
                            AutoLoginInfo info = new AutoLoginInfo();
                            // One AutoLoginInfo row records the phone and the checkbox choice. The
                            // password is stored only when remember_pwd is true, otherwise an
                            // empty string, and initUserLoginInfo relies on this.
                            info.setUsername(phone);
                            info.setRemember_pwd(remember_pwd ? REMENBER_PASSWORD : NO_REMENBER_PASSWORD);
                            info.setPassword(remember_pwd ? password : "");
                            AutoLoginInfoDao autoLoginInfoDao = DBUtil.getDaoSession(mContext).getAutoLoginInfoDao();
                            autoLoginInfoDao.deleteAll();
                            autoLoginInfoDao.save(info);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t)
                    {
                        dimissProgressDialog();
                        // The same success check as in executeParseData decides between moving on
                        // and reporting the server's error.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode()))
                        {
                            User user = (User) t.getResponseObject();
                            checkUpdate(user);
                        }
                        else
                        {
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network failure the dialog is closed and a generic network error is shown;
                // nothing is written to the database.
                dimissProgressDialog();
                showNetErrorInfo();
                Log.d("response", "error:" + error);
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, ""));
        request.setParams(Utils.getParams(map));
        // The tag lets the progress dialog's back listener cancel this request through
        // queue.cancelAll(TAG).
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 检查是否需要更新APP
     * @param user
     */
    private void checkUpdate(final User user){
        // The dialog appears only when both the update flag and the compulsory flag equal "1". Any
        // other combination, including an optional update, goes straight to HomeActivity.
        if (TextUtils.equals(IS_UPDATE, user.getIsUpdate()) && TextUtils.equals(HAS_MUST_UPDATE, user.getIsCompulsoryUpdate())){
            //显示更新对话框
            showUpdateVersionDialog(user);
        }else{
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            // Finishing removes the login screen from the back stack once HomeActivity starts.
            finish();
        }
    }

    /**
     * 获取App模块信息
     * @return
     */
    private List<UserModel> getModuleInfo()
    {
        // A fixed list of module codes this build recognises. The module filter in loginRequest
        // keeps only server modules equal to one of these.
        List<UserModel> list = new ArrayList<UserModel>();
        list.add(new UserModel("APP_VISIT"));
        list.add(new UserModel("APP_PRODUCT"));
        list.add(new UserModel("APP_ORDER"));
        list.add(new UserModel("APP_ARREARS"));
        list.add(new UserModel("APP_CUSTOMER"));
        list.add(new UserModel("APP_COMMENT"));
        list.add(new UserModel("APP_CAR_SALES"));
        list.add(new UserModel("APP_FAMILY_FEAST"));
        list.add(new UserModel("APP_PRODUCTS"));
        list.add(new UserModel("APP_DOOR_HEAD"));
        list.add(new UserModel("APP_DISPLAY"));
        list.add(new UserModel("APP_STOCK_UP"));
        list.add(new UserModel("APP_REVIEW_VISIT"));
        list.add(new UserModel("APP_ACTIVE_PRODUCT"));
        list.add(new UserModel("APP_STORE_PURCHASE"));
        list.add(new UserModel("APP_GROUP_CUSTOMER"));
        list.add(new UserModel("APP_ADVE_MATERIAL"));
        list.add(new UserModel("APP_GROUP_MEMBER"));
        list.add(new UserModel("APP_SHH_CUSTOMER"));
        list.add(new UserModel("APP_SHH_ORDER"));
        list.add(new UserModel("APP_SHH_PRODUCT"));
        list.add(new UserModel("APP_SHH_PRODUCTS"));
        return list;
    }

    /**
     * Back finishes this screen directly instead of calling the superclass.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // mContext is cleared after the base teardown, so nothing here may use it once the
        // activity is destroyed.
        mContext = null;
    }

}
