/*
 * Shows the salesman's link to a company and lets the user unbind it. onCreate makes the status
 * bar translucent, sizes the header views in initView, wires clicks in setListener, then loads
 * with getCompanyInfoRequest(false). That request stores the parsed BindCompany in bindCompany and
 * draws it with setDataToView. A BindCompanyEvent reloads the same data, showing a progress dialog
 * instead of the StatusSwitchLayout overlay. Unbinding goes through a confirm dialog to
 * unbindCompanyRequest, which reads its ids from the stored bindCompany, so it depends on an
 * earlier successful load; on success it restarts at LoginActivity with the task cleared.
 */
package com.dalviren.you.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.constants.Variable;
import com.dalviren.you.event.BindCompanyEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.BindCompany;
import com.dalviren.you.ui.login.LoginActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.ScreenUtil;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.StatusSwitchLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的公司
 */
public class MyCompanyActivity extends BaseActivity {

    /**
     * Pixel height read from ScreenUtil in initView. It sets the spacer view's height and is added
     * to the top margin of the empty-state image, because the translucent status bar lets content
     * draw under it.
     */
    private int mStatusBarHeight = 0;
    /** 状态栏view**/
    private View vStatusBarView;
    /** 状态切换布局控件 **/
    private StatusSwitchLayout vStatusSwitchLayout;
    /** 有公司布局 **/
    private View vHaveCompanyView;
    /** 无公司布局 **/
    private View vNoCompanyView;
    /** 公司信息布局 **/
    private View vCompanyInfoView;
    /** 新增公司按钮 **/
    private View vAddNewCompanyView;
    /** 认证通过的操作 **/
    private View vPassAuthOperateView;
    /** 公司名字信息 **/
    private TextView vDealerName;
    /** 公司联系人信息 **/
    private TextView vContact;
    /** 公司手机号信息 **/
    private TextView vMobile;
    /** 公司地址信息 **/
    private TextView vAddress;
    /** 公司认证状态信息 **/
    private TextView vApplyStatus;
    /**
     * Last company data returned by getCompanyInfoRequest. It is null until the first successful
     * load and is the source of the ids that unbindCompanyRequest sends.
     */
    private BindCompany bindCompany;
    /**
     * Tapping it opens the unbind confirmation dialog built in showUnBindConfirmDialog.
     */
    private View vDeleteRelationsView;
    private View vInviteMemberView;
    /** 解绑确认对话框 **/
    private ConfirmCancelDialog mUnBindConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent status bar lets the layout extend behind it; initView compensates by
        // sizing status_bar_view to the bar's height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_my_company_info);
        initToolBar(R.string.my_company, 0, R.color.transparent);
        initView();
        setListener();
        // false means this first load reports progress and failure through vStatusSwitchLayout
        // rather than a dialog, so a failed load leaves the retryable failure layout on screen.
        getCompanyInfoRequest(false);
    }

    @Override
    protected void initView() {
        mStatusBarHeight = ScreenUtil.getStatusBarHeight(mContext);
        vStatusBarView = findViewById(R.id.status_bar_view);
        // Reuses the view's existing layout params so only the height changes and the parent's
        // layout type need not be known here.
        ViewGroup.LayoutParams linearParams = vStatusBarView.getLayoutParams();
        linearParams.height = mStatusBarHeight;
        vStatusBarView.setLayoutParams(linearParams);
        // Image width is Variable.WIDTH minus 120 times Variable.DESITY, and its height keeps a
        // 1.326 ratio; with Variable.WIDTH 1080 and Variable.DESITY 3 this gives 720 by 954
        // (954.72 truncated).
        int width = (int) (Variable.WIDTH - 120 * Variable.DESITY);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, (int) (width * 1.326));
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        // The top margin includes the status bar height because content starts under the
        // translucent bar; with a 72-pixel bar and Variable.DESITY 3 it is 72 + 135 = 207.
        llp.topMargin = mStatusBarHeight + (int) (45 * Variable.DESITY);
        findViewById(R.id.iv_no_company).setLayoutParams(llp);
        // Header background height is 0.94 of Variable.WIDTH, e.g. 1015 for 1080 (1015.2
        // truncated).
        findViewById(R.id.bg_company).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Variable.WIDTH * 0.940)));
        View vCardView = findViewById(R.id.layout_card_view);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The card starts at 72% of the header height, so it overlaps the header's lower part; for
        // 1080 this is 730 (730.944 truncated), 285 pixels above the header's 1015-pixel bottom.
        lp.topMargin = (int) (Variable.WIDTH * 0.940 * 0.72);
        lp.leftMargin = (int) (15 * Variable.DESITY);
        lp.rightMargin = (int) (15 * Variable.DESITY);
        vCardView.setLayoutParams(lp);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vHaveCompanyView = findViewById(R.id.layout_have_company);
        vNoCompanyView = findViewById(R.id.layout_no_company);
        vCompanyInfoView = findViewById(R.id.layout_company_info);
        vAddNewCompanyView = findViewById(R.id.layout_add_new_company);
        vPassAuthOperateView = findViewById(R.id.layout_pass_auth_operate);
        vDeleteRelationsView = findViewById(R.id.tv_delete_relations);
        vInviteMemberView = findViewById(R.id.tv_invite_member);
        vDealerName = (TextView) findViewById(R.id.tv_company_name);
        vContact = (TextView) findViewById(R.id.tv_contact_name);
        vMobile = (TextView) findViewById(R.id.tv_contact_phone);
        vAddress = (TextView) findViewById(R.id.tv_contact_address);
        vApplyStatus = (TextView) findViewById(R.id.tv_status);


    }

    @Override
    protected void setListener() {
        vAddNewCompanyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChooseCompanyActivity.class);
                startActivity(intent);
            }
        });
        vDeleteRelationsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUnBindConfirmDialog();
            }
        });
        vInviteMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Retry path: it shows the loading state again and repeats the non-refresh load, whose
        // failure brings this layout back.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getCompanyInfoRequest(false);
            }
        });
    }

    /**
     * Chooses between the has-company and no-company layouts from getIsApplyDealerSign.
     * TextUtils.equals accepts null, so a missing flag falls into the no-company branch. The same
     * views are reused across reloads, so each of the four status cases resets the add button, the
     * post-approval actions and the info card's alpha.
     */
    private void setDataToView(BindCompany bindCompany) {
        if (TextUtils.equals("1", bindCompany.getIsApplyDealerSign())) {//已有关联公司的根据申请状态实现相应布局
            vHaveCompanyView.setVisibility(View.VISIBLE);
            vNoCompanyView.setVisibility(View.GONE);
            vToolbar.setTitle(R.string.my_company);
            vDealerName.setText(bindCompany.getDealerName());
            vContact.setText(bindCompany.getContact());
            vMobile.setText(bindCompany.getMobile());
            vAddress.setText(bindCompany.getAddress());
            if (!TextUtils.isEmpty(bindCompany.getApplyStatus())) {
                switch (bindCompany.getApplyStatus()) {
                    case "1"://待认证
                        vApplyStatus.setBackgroundResource(R.drawable.round_yellow_corner_stroke);
                        vApplyStatus.setTextColor(getResources().getColor(R.color.yellow));
                        vApplyStatus.setText("\u5f85\u8ba4\u8bc1");
                        vAddNewCompanyView.setVisibility(View.GONE);
                        //隐藏在认证通过后的操作界面
                        vPassAuthOperateView.setVisibility(View.GONE);
                        // Full alpha is restored because a reload after an earlier "4" result may
                        // have dimmed the card; the check skips the call when the card is already
                        // opaque.
                        if ( vCompanyInfoView.getAlpha() < 1.0f) {
                            vCompanyInfoView.setAlpha(1.0f);
                        }
                        break;
                    case "2"://已认证
                        vApplyStatus.setBackgroundResource(R.drawable.round_green_corner_stroke);
                        vApplyStatus.setTextColor(getResources().getColor(R.color.green));
                        vApplyStatus.setText("\u5df2\u8ba4\u8bc1");
                        vAddNewCompanyView.setVisibility(View.GONE);
                        //显示在认证通过后的操作界面
                        vPassAuthOperateView.setVisibility(View.VISIBLE);
                        if ( vCompanyInfoView.getAlpha() < 1.0f) {
                            vCompanyInfoView.setAlpha(1.0f);
                        }
                        break;
                    case "3"://已驳回
                        vApplyStatus.setBackgroundResource(R.drawable.round_red_corner_stroke);
                        vApplyStatus.setTextColor(getResources().getColor(R.color.red));
                        vApplyStatus.setText("\u5df2\u9a73\u56de");
                        //显示新增公司按钮
                        vAddNewCompanyView.setVisibility(View.VISIBLE);
                        //隐藏在认证通过后的操作界面
                        vPassAuthOperateView.setVisibility(View.GONE);
                        if ( vCompanyInfoView.getAlpha() < 1.0f) {
                            vCompanyInfoView.setAlpha(1.0f);
                        }
                        break;
                    case "4"://已解绑
                        vApplyStatus.setBackgroundResource(R.drawable.round_grey_corner_stroke);
                        vApplyStatus.setTextColor(getResources().getColor(R.color.grey));
                        vApplyStatus.setText("\u5df2\u89e3\u7ed1");
                        //显示新增公司按钮
                        vAddNewCompanyView.setVisibility(View.VISIBLE);
                        //隐藏在认证通过后的操作界面
                        vPassAuthOperateView.setVisibility(View.GONE);
                        // This status dims the info card to half alpha but keeps it visible, and
                        // shows the add button so a new company can be chosen.
                        if ( vCompanyInfoView.getAlpha() > 0.5f) {
                            vCompanyInfoView.setAlpha(0.5f);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                vApplyStatus.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE rather than GONE hides the has-company layout but keeps its space. The
            // title is cleared in this state and set back to my_company in the other branch.
            vHaveCompanyView.setVisibility(View.INVISIBLE);
            vNoCompanyView.setVisibility(View.VISIBLE);
            vAddNewCompanyView.setVisibility(View.VISIBLE);
            vPassAuthOperateView.setVisibility(View.GONE);
            vToolbar.setTitle("");
        }
    }

    /**
     * EventBus handler; POSTING delivers on the thread that posted the event. It reloads with
     * isRefreshData true, so progress shows as a dialog and the content already drawn stays in
     * place of the StatusSwitchLayout overlay.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBindCompanySuccess(BindCompanyEvent event) {
        getCompanyInfoRequest(true);
    }

    /**
     * isRefreshData picks how progress and failure are reported. true uses the progress dialog and
     * leaves the current content on failure. false uses vStatusSwitchLayout, dismissing it on
     * success or showing its failure layout. ParseDataHandler splits the work: executeParseData
     * builds the BaseResponseData and onResult applies it.
     */
    private void getCompanyInfoRequest(final boolean isRefreshData) {
        if (isRefreshData) {
            showProgressDialog(R.string.wait_moment);
        }
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getBindDealer";
        // The map is empty, so the request carries only what Utils.getParams adds and no fields of
        // its own.
        ArrayMap<String, String> map = new ArrayMap<>();
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The company object is attached only for SUCCESS_CODE, so onResult checks
                        // the code again before casting getResponseObject.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            BindCompany company = JsonUtil.parseBindCompanyInfo(data);
                            result.setResponseObject(company);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            BindCompany company = (BindCompany) t.getResponseObject();
                            // Stored before drawing so a later unbind uses the ids of the company
                            // now shown.
                            bindCompany = company;
                            setDataToView(bindCompany);
                            if (isRefreshData) {
                                dimissProgressDialog();
                            } else {
                                vStatusSwitchLayout.dismissAll();
                            }
                        } else {
                            handlerException(t);
                            if (isRefreshData) {
                                dimissProgressDialog();
                            } else {
                                vStatusSwitchLayout.showFailureLayout();
                            }
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                if (isRefreshData) {
                    dimissProgressDialog();
                } else {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // The session cookie from mainApplication goes into the request header, as in the other
        // requests here.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Sends the dealer id and link id of the stored bindCompany, so it needs a prior successful
     * load. The progress dialog is dismissed first on both the parsed path and the network-error
     * path.
     */
    private void unbindCompanyRequest() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/salesman/salesmanUnbindDealer";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("dealerId", bindCompany.getDealerId());//经销商id
        map.put("salesmanApplyDealerId", bindCompany.getSalesmanApplyDealerId());//业务员经销商商关联id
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
                            showToast(R.string.unbind_success);
                            // On success the user is sent to LoginActivity. NEW_TASK with
                            // CLEAR_TASK drops the activities in the current task so Back cannot
                            // return here, and finish() closes this one as well.
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);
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
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 显示解绑关联公司确认对话框
     */
    private void showUnBindConfirmDialog() {
        // Dismissing any earlier dialog before building a new one keeps repeated taps from
        // stacking two confirm dialogs.
        if (mUnBindConfirmDialog != null) {
            mUnBindConfirmDialog.dismiss();
        }
        mUnBindConfirmDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {
            }

            @Override
            public void onCancel() {
                if (mUnBindConfirmDialog != null) {
                    mUnBindConfirmDialog.dismiss();
                }
            }

            @Override
            public void onConfirm() {
                // The dialog closes first, then the unbind request starts with its own progress
                // dialog.
                mUnBindConfirmDialog.dismiss();
                unbindCompanyRequest();
            }
        }, R.style.dialog);
        mUnBindConfirmDialog.setMessage(R.string.confirm_unbind_relations_message);
        mUnBindConfirmDialog.setCancelTextColorDark();
        mUnBindConfirmDialog.setConfirmTextColorDark();
        mUnBindConfirmDialog.show();
    }
}
