/*
 * Shows the details of one storefront door-head application and lets the user reopen it for
 * editing when it was rejected. The application id comes from the launching intent.
 * getStoreDetailRequest posts that id to the door-head detail endpoint, and a successful reply is
 * parsed into a DoorHeadApplyStoreDetail that setDataToView writes into the views and two
 * Glide-loaded photos. StatusSwitchLayout swaps between loading, content and failure states, and
 * tapping the failure state retries the request. setDataToView also stores the store id and both
 * photo paths in fields that the edit and image-preview click handlers read later. A RESULT_OK
 * return from the edit screen triggers another load.
 */
package com.dalviren.you.ui.terminator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.dalviren.you.model.DoorHeadApplyStoreDetail;
import com.dalviren.you.ui.common.ShowBigImageActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 门头申请详情页
 */
public class TerminatorDoorHeaderDetailActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult for the edit screen, so onActivityResult can
     * tell that result apart and reload.
     */
    private static final int EDIT_REQUEST_CODE = 0x11;
    private TextView vStoreName;//终端名称
    private TextView vStoreAddress;//地址
    private TextView vBossName;//联系人
    private TextView vBossMobile;//联系方式
    private ImageView vOldImage;//原始照片
    private ImageView vNewImage;//现有门头照
    private TextView vApplyStatus;//申请状态
    private TextView vDealerName;//经销商名称
    private TextView vTerminatorType;//终端类型
    private TextView vTerminatorGrade;//终端等级
    private TextView vSubmitTime;//提交时间
    private TextView vRemark;//备注
    private TextView vRejectReason;//驳回原因
    private TextView vRejectTime;//驳回时间
    private  View vRejectView;//驳回的布局
    private Button vEditButton;//编辑按钮
    private StatusSwitchLayout vStatusSwitchLayout;
    private View vContentView;
    /**
     * Read once in initView; it is sent by every detail request and forwarded to the edit screen.
     */
    private String id;//单据id
    /**
     * Stays null until a detail response succeeds, because only setDataToView assigns it.
     */
    private String storeId;//终端id
    /**
     * Both image paths are only set by setDataToView; until then the image click handlers do
     * nothing.
     */
    private String oldImagePath;
    private String newImagePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_door_header_detail);
        initToolBar(R.string.teminator_door_header_detail,0, R.color.white);
        initView();
        setListener();
        getStoreDetailRequest();
    }

    @Override
    protected void initView() {
        id = getIntent().getStringExtra("id");
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vContentView = findViewById(R.id.layout_content);
        // Registers the content area so the status layout can hide it while loading or after a
        // failure.
        vStatusSwitchLayout.setContentView(vContentView);
        vStoreName = (TextView) findViewById(R.id.tv_store_name);
        vStoreAddress = (TextView) findViewById(R.id.tv_contact_address);
        vBossName = (TextView) findViewById(R.id.tv_contact_name);
        vBossMobile = (TextView) findViewById(R.id.tv_contact_phone);
        vOldImage = (ImageView) findViewById(R.id.old_image_store);
        vNewImage = (ImageView) findViewById(R.id.new_image_store);
        vApplyStatus = (TextView) findViewById(R.id.tv_apply_status);
        vDealerName = (TextView) findViewById(R.id.tv_dealer_name);
        vTerminatorType = (TextView) findViewById(R.id.tv_terminator_type);
        vTerminatorGrade = (TextView) findViewById(R.id.tv_terminator_level);
        vSubmitTime = (TextView) findViewById(R.id.tv_submit_time);
        vRemark = (TextView) findViewById(R.id.tv_remark);
        vRejectReason = (TextView) findViewById(R.id.tv_reject_reason);
        vRejectTime = (TextView) findViewById(R.id.tv_reject_time);
        vRejectView = findViewById(R.id.layout_reject);
        vEditButton = (Button) findViewById(R.id.edit_button);
    }

    @Override
    protected void setListener() {
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry switches back to the loading state before reissuing the same request with
                // the same id.
                vStatusSwitchLayout.showRequestLayout();
                getStoreDetailRequest();
            }
        });

        vEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // storeId comes from the most recent successful load; if none has succeeded yet,
                // null is passed.
                Intent intent = new Intent(mContext,TerminatorDoorHeaderEditActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("storeId",storeId);
                startActivityForResult(intent,EDIT_REQUEST_CODE);
            }
        });

        vOldImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored while the path is null or empty. The viewer takes a list under
                // "imgs", so the single path is wrapped in a one-element list.
                if (!TextUtils.isEmpty(oldImagePath)){
                    Intent intent = new Intent(mContext,ShowBigImageActivity.class);
                    List<String> list = new ArrayList<>();
                    list.add(oldImagePath);
                    // The cast holds because the list was created as an ArrayList just above.
                    intent.putStringArrayListExtra("imgs", (ArrayList<String>) list);
                    startActivity(intent);
                }
            }
        });

        vNewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same one-image preview as the old photo, using the path of the new photo.
                if (!TextUtils.isEmpty(newImagePath)){
                    Intent intent = new Intent(mContext,ShowBigImageActivity.class);
                    List<String> list = new ArrayList<>();
                    list.add(newImagePath);
                    intent.putStringArrayListExtra("imgs", (ArrayList<String>) list);
                    startActivity(intent);
                }
            }
        });
    }
    private void getStoreDetailRequest(){
        final String url = HttpHelper.HTTP_URL+"/inter/storeDoorHead/"+"getStoreDoorHeadApplyDetail";
        // The application id is the only body parameter.
        Map<String, String> map = new ArrayMap<>();
        map.put("id", id);
        StringRequest request = new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:"+response);
                // ParseDataHandler receives the raw text and mHandler. executeParseData builds the
                // result, and onResult gets that same object to update the screen.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler,response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData responseData = JsonUtil.toObject(response, BaseResponseData.class);
                        // The detail model is attached only when the code is the success code.
                        // onResult checks the same code before casting, so the cast never sees an
                        // object that was never attached.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            DoorHeadApplyStoreDetail doorHeadApplyStoreDetail = JsonUtil.parseDoorHeadApplyStoreDetail(response);
                            responseData.setResponseObject(doorHeadApplyStoreDetail);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        // Dismissed on every outcome, covering the dialog shown by
                        // onActivityResult before a reload.
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            DoorHeadApplyStoreDetail doorHeadApplyStoreDetail = (DoorHeadApplyStoreDetail) result.getResponseObject();
                            setDataToView(doorHeadApplyStoreDetail);
                            vStatusSwitchLayout.showContentLayout();
                        } else {
                            // A reply with a non-success code reports the error and shows the
                            // failure state, which the user can tap to retry.
                            handlerException(result);
                            vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
                parseDataHandler.start();
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network-level failure: no body is parsed, the generic network message is shown,
                // and the failure state offers retry.
                dimissProgressDialog();
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        // Headers carry the application's current cookie. The TAG tag groups this request under
        // the activity's tag in the shared queue.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    private void setDataToView(DoorHeadApplyStoreDetail doorHeadApplyStoreDetail) {
        // Saved so the preview click handlers and the edit button can use values from this
        // response after it has been shown.
        oldImagePath = doorHeadApplyStoreDetail.getOldDoorheadImg();
        newImagePath = doorHeadApplyStoreDetail.getNewDoorheadImg();
        storeId = doorHeadApplyStoreDetail.getStoreId();
        vStoreName.setText(doorHeadApplyStoreDetail.getStoreName());
        vStoreAddress.setText(doorHeadApplyStoreDetail.getStoreAddress());
        vBossName.setText(doorHeadApplyStoreDetail.getBossName());
        vBossMobile.setText(doorHeadApplyStoreDetail.getBossMobile());
        vDealerName.setText(doorHeadApplyStoreDetail.getDealerName());
        vTerminatorType.setText(doorHeadApplyStoreDetail.getStoreTypeName());
        vTerminatorGrade.setText(doorHeadApplyStoreDetail.getStoreGradeName());
        vSubmitTime.setText(doorHeadApplyStoreDetail.getApplyTime());
        vRemark.setText(doorHeadApplyStoreDetail.getRemark());
        // The image URL is the configured prefix plus the stored path. img_default shows while
        // loading and on error, and the SOURCE strategy keeps the original download in the disk
        // cache.
        Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE +doorHeadApplyStoreDetail.getOldDoorheadImg()).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.img_default)
                .error(R.drawable.img_default).into(vOldImage);
        Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE +doorHeadApplyStoreDetail.getNewDoorheadImg()).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.img_default)
                .error(R.drawable.img_default).into(vNewImage);
        // Status mapping: "1" gives a yellow badge, "2" a green one, and both hide the reject
        // block and the edit button. "3" gives a red badge and shows the reject reason, the reject
        // time and the edit button. Any other non-empty value changes no views in the switch, so
        // they keep their state from an earlier load or from the layout.
        if (!TextUtils.isEmpty(doorHeadApplyStoreDetail.getApplyStatus())) {
            switch (doorHeadApplyStoreDetail.getApplyStatus()){
                case "1":
                    vApplyStatus.setText(R.string.apply_status_1);
                    vRejectView.setVisibility(View.GONE);
                    vEditButton.setVisibility(View.GONE);
                    vApplyStatus.setBackgroundResource(R.drawable.shape_semicircle_yellow);
                    break;
                case "2":
                    vRejectView.setVisibility(View.GONE);
                    vEditButton.setVisibility(View.GONE);
                    vApplyStatus.setText(R.string.apply_status_2);
                    vApplyStatus.setBackgroundResource(R.drawable.shape_semicircle_green);
                    break;
                case "3":
                    vApplyStatus.setText(R.string.apply_status_3);
                    vApplyStatus.setBackgroundResource(R.drawable.shape_semicircle_red);
                    vRejectView.setVisibility(View.VISIBLE);
                    vEditButton.setVisibility(View.VISIBLE);
                    vRejectReason.setText(doorHeadApplyStoreDetail.getReason());
                    vRejectTime.setText(doorHeadApplyStoreDetail.getVerifyTime());
                    break;
            }
            // Reloads reuse the same views, so a badge hidden by an earlier response with an empty
            // status must be made visible again here.
            if (vApplyStatus.getVisibility() == View.GONE){
                vApplyStatus.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty or null status hides only the badge. The reject block and the edit button
            // keep whatever visibility they already had.
            vApplyStatus.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK refreshes the page; backing out of the edit screen leaves the shown data
        // as it is.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case EDIT_REQUEST_CODE:
                    // The dialog covers the reload and is dismissed in both the success and the
                    // error paths of getStoreDetailRequest.
                    showProgressDialog(R.string.wait_moment);
                    getStoreDetailRequest();//更新界面
                    break;
            }
        }
    }
}
