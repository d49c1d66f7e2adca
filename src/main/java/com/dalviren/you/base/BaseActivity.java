/*
 * Base for the app's activities: onCreate sets up shared services and onDestroy releases them.
 * onCreate stores the context, measures the screen once per process, takes the shared Volley queue
 * and registers with EventBus only when a public @Subscribe method exists. onDestroy cancels
 * requests tagged TAG, dismisses the progress dialog and unregisters. Analytics page timing is
 * paired across onResume and onPause. Every launch slides in from the right and goBack slides out
 * to the right, while subclasses supply initView and setListener and call them themselves.
 */
package com.dalviren.you.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.volleylib.RequestQueue;
import com.umeng.analytics.MobclickAgent;
import com.dalviren.you.MainApplication;
import com.dalviren.you.R;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.constants.Variable;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.ui.login.LoginActivity;
import com.dalviren.you.util.ScreenUtil;
import com.dalviren.you.util.Utils;
import com.dalviren.you.util.VolleyRequestUtil;
import com.dalviren.you.widget.CustomToast;
import com.dalviren.you.widget.MyProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Activity基类：标题栏、提示、进度对话框、网络请求、页面切换动画，
 * 有 @Subscribe 方法的页面自动注册 EventBus
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * TAG doubles as the analytics page name and the Volley cancel tag.
     */
    protected String TAG = getClass().getSimpleName();

    protected Context mContext;
    protected MainApplication mainApplication;
    protected RequestQueue queue;
    /**
     * It is created with the activity, so it is bound to the main thread, and background work
     * posts UI updates here.
     */
    protected Handler mHandler = new Handler();
    protected MyProgressDialog mMyProgressDialog;

    protected Toolbar vToolbar;
    protected TextView vMenuText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mainApplication = (MainApplication) MainApplication.getInstance();
        // Zero means the screen has not been measured in this process yet, so only the first
        // activity to get here measures it.
        if (Variable.WIDTH == 0) {
            ScreenUtil.initScreenProperties(this);
        }
        queue = VolleyRequestUtil.getInstance(this).getRequestQueue();
        // EventBus refuses a subscriber that has no @Subscribe methods, so registration waits on
        // the reflective check.
        if (hasSubscribeMethod()) {
            EventBus.getDefault().register(this);
        }
    }

    private boolean hasSubscribeMethod() {
        // getMethods lists only public methods, inherited ones included, so an @Subscribe method
        // that is not public is not seen.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A resource id of 0 leaves that part out.
     */
    protected void initToolBar(int title, int menuText, int colorRes) {
        initToolBar(title == 0 ? null : getString(title), menuText == 0 ? null : getString(menuText), colorRes);
    }

    /**
     * Needs the content view to hold toolbar and right_text. The back arrow acts as the back key;
     * colorRes colours the bar and the status bar.
     */
    protected void initToolBar(String title, String menuText, int colorRes) {
        vToolbar = (Toolbar) findViewById(R.id.toolbar);
        vMenuText = (TextView) findViewById(R.id.right_text);
        vToolbar.setTitle(title == null ? "" : title);
        vToolbar.setBackgroundColor(getResources().getColor(colorRes));
        // With no menu text, right_text keeps the visibility its layout gives it.
        if (!TextUtils.isEmpty(menuText)) {
            vMenuText.setVisibility(View.VISIBLE);
            vMenuText.setText(menuText);
        }
        setSupportActionBar(vToolbar);
        vToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        vToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the arrow leaves with the same animation as the
                // back key.
                onBackPressed();
            }
        });
        operateStatusBar(colorRes);
    }

    /**
     * Colours the status bar; on a white bar the icons turn dark.
     */
    protected void operateStatusBar(int colorRes) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from Android M, so older versions keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int color = getResources().getColor(colorRes);
            getWindow().setStatusBarColor(color);
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light bit changes: OR sets it and AND-NOT clears it, and all other flags
            // are kept. The test compares resolved colour values, so any resource equal to white
            // also gets dark icons.
            decor.setSystemUiVisibility(color == getResources().getColor(R.color.white)
                    ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            // Only requests whose tag is TAG are cancelled.
            queue.cancelAll(TAG);
        }
        // Dismissed while the window still exists; a dialog left showing after destruction leaks
        // its window.
        dimissProgressDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Skips the default back handling and always finishes through goBack.
        goBack();
    }

    /**
     * 关闭页面，向右滑出
     */
    public void goBack() {
        finish();
        // Has to follow finish directly to replace the default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Every launch slides in from the right; startActivityNoAnim skips the transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void startActivityNoAnim(Intent intent) {
        // Calls the superclass directly, which bypasses the override that adds the slide.
        super.startActivity(intent);
    }

    public void startActivityNoAnimForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public void showToast(String msg) {
        CustomToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int msg) {
        CustomToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 网络错误，系统异常提示
     */
    protected void showNetErrorInfo() {
        if (Utils.isConnected()) {
            showToast(R.string.internet_error);
        } else {
            showToast(R.string.no_internet);
        }
    }

    /**
     * 服务器返回失败时，提示服务器的信息；登录失效时回到登录页
     */
    public void handlerException(BaseResponseData result) {
        // The server's text is shown when present; an empty or null message falls back to the
        // generic error.
        if (!TextUtils.isEmpty(result.getMessage())) {
            showToast(result.getMessage());
        } else {
            showToast(R.string.internet_error);
        }
        if (HttpHelper.HttpStatus.LOGIN_CODE.equals(result.getCode())) {
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the task, so the login screen becomes its
            // only activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * One dialog is reused; one already showing is dismissed first.
     */
    protected void showProgressDialog(int msg) {
        showProgressDialog(getString(msg));
    }

    protected void showProgressDialog(String msg) {
        if (mMyProgressDialog == null) {
            // Created on first use and reused afterwards.
            mMyProgressDialog = new MyProgressDialog(this, R.style.dialog);
        } else if (mMyProgressDialog.isShowing()) {
            // Dismissing first lets the same dialog show again with the new message.
            mMyProgressDialog.dismiss();
        }
        mMyProgressDialog.setMessage(msg);
        mMyProgressDialog.show();
    }

    protected void dimissProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mMyProgressDialog != null && mMyProgressDialog.isShowing()) {
            mMyProgressDialog.dismiss();
        }
    }

    /**
     * This class never calls it; subclasses call it after setting their content view.
     */
    protected abstract void initView();

    protected abstract void setListener();
}
