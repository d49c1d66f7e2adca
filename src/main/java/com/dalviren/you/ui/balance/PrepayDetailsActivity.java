/*
 * Shows one prepaid-deposit record. The account log id comes from the launching intent, and a POST
 * request fetches the record; ParseDataHandler parses it in executeParseData, and onResult passes
 * it to setDataToView. The details field holds the last loaded record, so the error paths switch
 * to the failure layout only while nothing has been shown, and clicking that layout retries. The
 * page is a single content view managed by a StatusSwitchLayout, with TextViews for status,
 * operator, type, time, bill number, amounts and remark, plus a voucher image.
 */
package com.dalviren.you.ui.balance;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.PrepayDetails;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 预存款明细详情
 */
public class PrepayDetailsActivity extends BaseActivity {

    private StatusSwitchLayout vStatusSwitchLayout;
    private View vContent;
    private String accountLogId;
    /**
     * Stays null until a load succeeds; the error paths test it so that a failed retry keeps the
     * earlier content.
     */
    private PrepayDetails details;
    /**
     * Two-decimal formatter for the signed amount, e.g. 50 becomes 50.00.
     */
    private DecimalFormat format = new DecimalFormat("0.00");
    private TextView vRechargeStatus;
    private TextView vOperater;
    private TextView vPrepayType;
    private TextView vPrepayTime;
    private TextView vPrepayCode;
    private TextView vPrepayMoney;
    private TextView vRechargeMoney;
    private TextView vRechargeRemark;
    private View vRechargeCertificateView;
    private ImageView vCertificateImage;

    /**
     * initView must bind the views before the request's callbacks can write to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepay_details);
        initToolBar(R.string.prepay_details, 0, R.color.white);
        initView();
        setListener();
        getPrepayDetailsRequest();
    }

    @Override
    protected void initView() {

        accountLogId = getIntent().getStringExtra("account_log_id");

        vContent = findViewById(R.id.layout_content);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        // The status layout switches between the request state, the failure state and this content
        // view.
        vStatusSwitchLayout.setContentView(vContent);

        vRechargeStatus = (TextView) findViewById(R.id.tv_recharge_status);
        vOperater = (TextView) findViewById(R.id.tv_operater);
        vPrepayType = (TextView) findViewById(R.id.tv_prepay_type);
        vPrepayTime = (TextView) findViewById(R.id.tv_prepay_time);
        vPrepayCode = (TextView) findViewById(R.id.tv_order_code);
        vPrepayMoney = (TextView) findViewById(R.id.tv_prepay_money);
        vRechargeMoney = (TextView) findViewById(R.id.tv_recharge_money);
        vRechargeRemark = (TextView) findViewById(R.id.tv_recharge_remark);
        vCertificateImage = (ImageView) findViewById(R.id.recharge_certificate_image);
        vRechargeCertificateView = findViewById(R.id.recharge_certificate_layout);
    }

    @Override
    protected void setListener() {
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getPrepayDetailsRequest();
            }
        });
    }

    /**
     * Called from onResult with the parsed record; it stores the record in details and fills every
     * field.
     */
    private void setDataToView(PrepayDetails details) {

        this.details = details;

        vRechargeStatus.setText(details.getStatus());
        vOperater.setText(details.getOperater());
        vPrepayType.setText(details.getAddMoneyType());
        vPrepayTime.setText(details.getOperateTime());
        vPrepayCode.setText(details.getPayBillNo());
        vRechargeRemark.setText(details.getRemark());
        // A positive gift amount is appended in brackets after the recharge amount, e.g. recharge
        // 100 with gift 20 shows ￥100 followed by the bracketed gift of ￥20. Both raw strings are
        // shown without reformatting.
        if(NumFormatUtils.stringToDouble(details.getGiveMoney()) > 0){
            vRechargeMoney.setText("￥" + details.getRechargeMoney() + "(赠送金额￥" + details.getGiveMoney() + ")");
        }else{
            vRechargeMoney.setText("￥" + details.getRechargeMoney());
        }

        // Recharge type "2" hides the voucher section; other types leave its visibility as the
        // layout sets it.
        if("2".equals(details.getRechargeType())){
            vRechargeCertificateView.setVisibility(View.GONE);
        }

        // The voucher path is joined to the image URL prefix, and the add-image icon shows while
        // loading or when the load fails.
        Glide.with(mContext)
                .load(OSSConfig.IMAGE_URL_PRE + details.getVoucherImage())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.ic_add_image)
                .error(R.mipmap.ic_add_image)
                .into(vCertificateImage);

        // The amount is always shown with a "+" sign and two decimals, e.g. "50" shows +50.00.
        String incrDecrVal = format.format(NumFormatUtils.stringToDouble(details.getIncrDecrVal()));
        vPrepayMoney.setText("+" + incrDecrVal);
        // Status code "1" colours the amount amber and "2" uses the main colour; other codes keep
        // the layout's colour.
        switch (details.getStatusCode()) {
            case "1":
                vPrepayMoney.setTextColor(Color.parseColor("#FFB700"));
                break;
            case "2":
                vPrepayMoney.setTextColor(getResources().getColor(R.color.main_color));
                break;
            default:
                break;
        }
    }

    /**
     * Posts accountLogId with the application's cookie header; TAG lets the queue cancel the
     * request by tag.
     */
    private void getPrepayDetailsRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/storeAccount/getStoreAccountLog.do";
        Map<String, String> map = new ArrayMap<>();
        map.put("accountLogId", accountLogId);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response",response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // Only a success code leads to parsing the record; otherwise the bare
                        // response reaches onResult for error handling.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            PrepayDetails details = JsonUtil.parsePrepayDetails(data);
                            result.setResponseObject(details);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            PrepayDetails details = (PrepayDetails) result.getResponseObject();
                            setDataToView(details);
                            vStatusSwitchLayout.showContentLayout();
                        } else {
                            handlerException(result);
                            // Here details is the activity field, so the failure layout shows only
                            // when no record has loaded yet.
                            if(details==null){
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
                // Network errors follow the same rule after the error message is shown.
                showNetErrorInfo();
                if(details==null){
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }
}
