/*
 * Base class for the app's fragments. onCreate takes the host activity as the context, measures
 * the screen once if it has not been measured yet, and picks up the shared Volley queue, image
 * loader and preferences. Subclasses inflate mContentView before calling initToolBar, and they
 * send requests through addRequest, which queues them after a 300 ms delay. The fragment's TAG
 * does two jobs: it names the page for analytics in onResume and onPause, and it is the tag whose
 * requests onDestroy cancels. Several helpers cast the context, so the host must be an
 * AppCompatActivity, and a BaseActivity for left2Right and handlerException.
 */
package com.dalviren.you.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.volleylib.RequestQueue;
import com.google.volleylib.toolbox.ImageLoader;
import com.google.volleylib.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.dalviren.you.MainApplication;
import com.dalviren.you.R;
import com.dalviren.you.constants.Variable;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.util.ScreenUtil;
import com.dalviren.you.util.SharedPreferenceService;
import com.dalviren.you.util.Utils;
import com.dalviren.you.util.VolleyRequestUtil;
import com.dalviren.you.widget.CustomToast;
import com.dalviren.you.widget.MyProgressDialog;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Simple class name of the subclass. onDestroy cancels only requests tagged with this exact
     * string.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Set in onCreate to the host activity, so it is null before onCreate runs.
     */
    protected Context mContext;
    protected LayoutInflater mInflater;

    protected MyProgressDialog mMyProgressDialog;

    protected View mContentView;

    protected boolean mCanR2L = true;
    protected boolean mCanL2R = true;

    protected String mTitle;

    protected RequestQueue queue;
    protected ImageLoader mImageLoader;

    protected SharedPreferenceService mSharedPreferenceService = null;


    protected MainApplication mainApplication;

    /**
     * Bound to the Looper of the thread that constructs the fragment, so delayed requests are
     * added on that thread.
     */
    protected Handler mHandler = new Handler();

    public BaseFragment() {
    }

    public BaseFragment(String title) {
        mTitle = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mainApplication = (MainApplication) MainApplication.getInstance();
        // A width of 0 means the screen has not been measured yet, so the measurement happens once
        // per process.
        if (Variable.WIDTH == 0) {
            ScreenUtil.initScreenProperties(mContext);
        }
        queue = VolleyRequestUtil.getInstance(mContext).getRequestQueue();
        mImageLoader = VolleyRequestUtil.getInstance(mContext).getImageLoader();
        mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
    }


    protected Toolbar vToolbar;
    protected TextView vMenuText;

    /**
     * A resource ID of 0 stands for "none". For example, initToolBar(0, R.string.x) passes a null
     * title, which hides the toolbar title and shows only the menu text.
     */
    protected void initToolBar(int title, int menuText) {
        if (title == 0) {
            initToolBar(null, mContext.getString(menuText));
        } else if (menuText == 0) {
            initToolBar(mContext.getString(title), null);
        } else {
            initToolBar(mContext.getString(title), mContext.getString(menuText));
        }
    }

    /**
     * Requires mContentView to contain R.id.toolbar and R.id.right_text. Empty menu text leaves
     * the right text at its layout visibility, because this method only makes it visible and never
     * hides it.
     */
    protected void initToolBar(String title, String menuText) {

        vMenuText = (TextView) mContentView.findViewById(R.id.right_text);
        vToolbar = (Toolbar) mContentView.findViewById(R.id.toolbar);
        if (!TextUtils.isEmpty(title)) {
            vToolbar.setTitle(title);
        }
        if (!TextUtils.isEmpty(menuText)) {
            vMenuText.setVisibility(View.VISIBLE);
            vMenuText.setText(menuText);
        }
        AppCompatActivity baseFragmentActivity = (AppCompatActivity) mContext;
        // This has to come before the getSupportActionBar calls below, which return the action bar
        // backed by this toolbar.
        baseFragmentActivity.setSupportActionBar(vToolbar);
        if (TextUtils.isEmpty(title)) {
            baseFragmentActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The up arrow is always turned off, whatever the title.
        baseFragmentActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        // queue is null if onCreate never ran.
        if (queue != null) {
            queue.cancelAll(TAG);
        }
        super.onDestroy();
    }


    /**
     * Every launch slides in from the right. Use startActivityNoAnimForResult to skip the
     * transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Applied right after launch, so the new screen slides in from the right while this one
        // slides out to the left.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void startActivityNoAnimForResult(Intent intent, int requestCode) {
        // Calling super bypasses this class's override of startActivityForResult, so
        // overridePendingTransition is never called.
        super.startActivityForResult(intent, requestCode);
    }


    public void showToast(String msg) {
        CustomToast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg, int time) {
        CustomToast.makeText(mContext, msg, time).show();
    }

    public void showToast(int msg) {
        CustomToast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int msg, int time) {
        CustomToast.makeText(mContext, msg, time).show();
    }


    /**
     * 手势向右滑动，返回上一页
     */
    public void left2Right() {
        ((BaseActivity) mContext).goBack();
    }


    /**
     * 网络错误，系统异常提示
     */
    protected void showNetErrorInfo() {
        // When connected, the failure is blamed on the server or the system. Otherwise the user is
        // told there is no connection.
        if (Utils.isConnected()) {
            showToast(R.string.internet_error);
        } else {
            showToast(R.string.no_internet);
        }
    }

    /**
     * 延迟300毫秒发送网络请求
     */
    protected void addRequest(final StringRequest request) {
        // The request only enters the queue 300 ms later on the handler's thread, so
        // cancelAll(TAG) affects it only after that point.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queue.add(request);
            }
        }, 300);
    }


    /**
     * 系统异常提示处理
     */
    protected void handlerException(BaseResponseData result) {
        ((BaseActivity) mContext).handlerException(result);
    }


    /**
     * Reuses a single dialog. If it is already showing, it is dismissed and shown again with the
     * new message rather than stacked.
     */
    protected void showProgressDialog(int msg) {
        if (mMyProgressDialog == null) {
            mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);
        } else if (mMyProgressDialog.isShowing()) {
            mMyProgressDialog.dismiss();
        }
        mMyProgressDialog.setMessage(getResources().getString(msg));
        mMyProgressDialog.show();
    }

    protected void showProgressDialog(String msg) {
        if (mMyProgressDialog == null) {
            mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);
        } else if (mMyProgressDialog.isShowing()) {
            mMyProgressDialog.dismiss();
        }
        mMyProgressDialog.setMessage(msg);
        mMyProgressDialog.show();
    }

    protected void dimissProgressDialog() {
        // Does nothing when no dialog was ever created, or before onCreate has set the context.
        if (mContext != null && mMyProgressDialog != null) {
            mMyProgressDialog.dismiss();
        }
    }

    /**
     * Not called by this base class. Each subclass decides when to build its views.
     */
    protected abstract void initView();

    /**
     * Like initView, this hook is left for the subclass to call.
     */
    protected abstract void setListener();

}
