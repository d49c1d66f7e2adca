/*
 * Settings screen that shows the login account, app version and cache size, and offers account
 * changes, an app update, cache clearing and logout. The update row and the new-version badge
 * depend on the application's user info having isUpdate equal to "1". Cache clearing runs on a
 * background thread that empties two folders under Utils.getPath(), then posts to handler, which
 * dismisses the progress dialog, shows a toast and recomputes the size. The size is also
 * recomputed on every onResume through ParseDataHandler. Each confirm dialog is built fresh each
 * time it is shown, and any earlier instance is dismissed first.
 */
package com.dalviren.you.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.volleylib.toolbox.DiskBasedCache;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.model.AutoLoginInfo;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.UserInfo;
import com.dalviren.you.ui.login.LoginActivity;
import com.dalviren.you.util.DBUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.MyProgressDialog;

import java.io.File;
import java.util.List;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {

    private TextView vLoginAccountNumber;
    private TextView vCacheSize;
    private TextView vVersionName;
    private UserInfo userInfo;

    /**
     * The dialogs are kept in fields so a second tap dismisses the previous instance before a new
     * one is shown, and the listeners can dismiss their own dialog.
     */
    private ConfirmCancelDialog mUpdateVersionDialog;
    private ConfirmCancelDialog mClearCacheDialog;
    private ConfirmCancelDialog mExitConfirmDialog;
    /**
     * Progress dialog for cache clearing; it is created once on first use and reused, and handler
     * dismisses it when clearing ends.
     */
    private MyProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolBar(R.string.setting, 0, R.color.white);

        initView();
        setListener();
        initUserLoginInfo();
    }

    @Override
    protected void initView() {
        // The cached user info from the application holds the update flag and download URL that
        // both the badge and the update dialog read.
        userInfo = mainApplication.getUserInfo();
        vLoginAccountNumber = (TextView) findViewById(R.id.tv_login_account_number);
        vCacheSize = (TextView) findViewById(R.id.tv_cache_size);
        vVersionName = (TextView) findViewById(R.id.tv_version_name);
        vVersionName.setText(Utils.getVersionName(mContext));
        View vNewVersion = findViewById(R.id.new_version);
        // Only the exact string "1" shows the badge; any other value, including null, hides it.
        vNewVersion.setVisibility(TextUtils.equals("1", userInfo.getIsUpdate()) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_login_account_number).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UpdatePhoneNumberActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.layout_login_password).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UpdatePasswordActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.layout_update_version).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (TextUtils.equals("1", userInfo.getIsUpdate())) {
                    showUpdateVersionDialog();
                } else {
                    showToast(R.string.current_is_latest_version);
                }
            }
        });
        findViewById(R.id.layout_clear_cache).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showClearCacheDialog();
            }
        });
        findViewById(R.id.btn_exit_login).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showExitConfirmDialog();
            }
        });
    }

    /**
     * 获取用户登录信息
     */
    private void initUserLoginInfo() {
        // The first stored auto-login record supplies the displayed username; if the table is
        // empty the field keeps its layout text.
        List<AutoLoginInfo> infos = DBUtil.getDaoSession(mContext).getAutoLoginInfoDao().loadAll();
        if(infos != null && infos.size() > 0) {
            AutoLoginInfo info = infos.get(0);
            vLoginAccountNumber.setText(info.getUsername());
        }
    }

    private void showUpdateVersionDialog() {
        if (mUpdateVersionDialog != null) {
            mUpdateVersionDialog.dismiss();
        }
        mUpdateVersionDialog = new ConfirmCancelDialog(mContext,
                new ConfirmCancelDialog.IOnCancelConfirmListener() {
                    public void onCancel() {
                        if (mUpdateVersionDialog != null) {
                            mUpdateVersionDialog.dismiss();
                        }
                    }

                    public void onConfirm() {
                        if (mUpdateVersionDialog != null) {
                            mUpdateVersionDialog.dismiss();
                        }
                        //判断是否有下载地址
                        if(userInfo.getUpdateUrl().contains("http")) {
                            //跳转到浏览器去下载安装包（该包是个链接）
                            String url = userInfo.getUpdateUrl();
                            // A VIEW intent with the URL as its data lets the system pick an app
                            // such as a browser to open the download.
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent .setData(Uri.parse(url));
                            startActivityNoAnim(intent);
                        } else {
                            showToast(R.string.not_obtain_app_download_url);
                        }
                    }

                    public void onSingle() {
                    }
                }, R.style.dialog);
        mUpdateVersionDialog.setMessage(R.string.confirm_update);
        mUpdateVersionDialog.setCancelTextColorDark();
        mUpdateVersionDialog.setConfirmTextColorDark();
        mUpdateVersionDialog.show();
    }

    private void showClearCacheDialog() {
        if (mClearCacheDialog != null) {
            mClearCacheDialog.dismiss();
        }
        mClearCacheDialog = new ConfirmCancelDialog(mContext,
                new ConfirmCancelDialog.IOnCancelConfirmListener() {
                    public void onCancel() {
                        if (mClearCacheDialog != null) {
                            mClearCacheDialog.dismiss();
                        }
                    }

                    public void onConfirm() {
                        // The confirm dialog closes before the progress dialog opens, so the two
                        // never stack.
                        mClearCacheDialog.dismiss();

                        if (dialog == null) {
                            dialog = new MyProgressDialog(SettingActivity.this.mContext, R.style.dialog);
                        }
                        dialog.setMessage(getString(R.string.wait_moment));
                        dialog.show();

                        // The deletion runs off the main thread; the result returns through
                        // handler, which runs on the main thread because the Handler was created
                        // during activity construction.
                        new Thread() {
                            @Override
                            public void run() {
                                File baseDir = new File(Utils.getPath());
                                File compressDir = new File(Utils.getPath() + "compress/");
                                DiskBasedCache baseCache = new DiskBasedCache(baseDir);
                                // The compress subfolder gets its own cache object and is cleared
                                // on its own, in addition to the base folder.
                                DiskBasedCache compressCache = new DiskBasedCache(compressDir);
                                baseCache.clear();
                                compressCache.clear();

                                Message msg = new Message();
                                // what carries a string resource id, which handleMessage passes
                                // straight to showToast.
                                msg.what = R.string.wipe_cache_success;
                                handler.sendMessage(msg);
                            }
                        }.start();

                    }

                    public void onSingle() {
                    }
                }, R.style.dialog);
        mClearCacheDialog.setMessage(R.string.confirm_clear_cache);
        mClearCacheDialog.setCancelTextColorDark();
        mClearCacheDialog.setConfirmTextColorDark();
        mClearCacheDialog.show();
    }

    /**
     * Handles only the cache-cleared message: closes the progress dialog, shows the text whose id
     * is in msg.what, and refreshes the displayed size.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(dialog != null){
                dialog.dismiss();
            }
            showToast(msg.what);
            calculateCacheSize();
        }
    };

    private void showExitConfirmDialog() {
        if (mExitConfirmDialog != null) {
            mExitConfirmDialog.dismiss();
        }
        mExitConfirmDialog = new ConfirmCancelDialog(mContext,
                new ConfirmCancelDialog.IOnCancelConfirmListener() {
                    public void onCancel() {
                        if (mExitConfirmDialog != null) {
                            mExitConfirmDialog.dismiss();
                        }
                    }

                    public void onConfirm() {
                        mExitConfirmDialog.dismiss();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK clears the whole activity stack, so
                        // Back from the login screen cannot return into the logged-in screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivity(intent);
                        finish();
                    }

                    public void onSingle() {
                    }
                }, R.style.dialog);
        mExitConfirmDialog.setMessage(R.string.confirm_exit);
        mExitConfirmDialog.setCancelTextColorDark();
        mExitConfirmDialog.setConfirmTextColorDark();
        mExitConfirmDialog.show();
    }

    private void calculateCacheSize() {
        // An empty string is passed because there is no response to parse; executeParseData
        // ignores its argument and measures the folder instead.
        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, "");
        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
            @Override
            public BaseResponseData executeParseData(String res) {
                BaseResponseData result = new BaseResponseData();
                try {
                    File file = new File(Utils.getPath());
                    long size = Utils.getFolderSize(file);
                    // If measuring or formatting throws, the exception is printed and the result
                    // keeps no response object, so onResult receives one with no size text.
                    result.setResponseObject(Utils.getFormatSize(size));
                } catch(Exception e){
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onResult(BaseResponseData t) {
                String string = (String) t.getResponseObject();
                vCacheSize.setText(string);
            }
        });
        parseDataHandler.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate as well, so the size appears on first display and is refreshed
        // whenever the user returns to the screen.
        calculateCacheSize();
    }
}
