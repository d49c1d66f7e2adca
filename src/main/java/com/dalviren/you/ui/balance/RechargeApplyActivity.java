/*
 * This screen collects a recharge amount, a payment method, a remark and, for every method except
 * cash, a voucher photo, then submits a recharge application for the store passed in the launching
 * intent. The photo comes either from the camera, whose result arrives in onActivityResult, or
 * from a picker activity that replies through a local broadcast. Both paths set mImagePath and
 * call checkData, which decides whether the submit menu is enabled. Cash submits straight away;
 * other methods run CompressImageTask, then sendImageFileToOSS, whose success stores the object
 * key in mOSSPath before rechargeApplyRequest posts the form.
 */
package com.dalviren.you.ui.balance;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.dalviren.photopicker.ImgFileListActivity;
import com.dalviren.you.MainApplication;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.constants.Variable;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.MyProgressDialog;
import com.dalviren.you.widget.SelectDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 会员余额充值申请界面
 */

public class RechargeApplyActivity extends BaseActivity {

    /**
     * Request code for the camera capture intent; onActivityResult only adopts a photo when this
     * code comes back with RESULT_OK.
     */
    private static final int FROM_CAMERA_CODE = 0x22;

    private static final int TAKING_PICTURES_FOR_PERMISSION_CODE = 0x11;

    /**
     * Request code for the system app-settings screen; when it returns, onActivityResult dismisses
     * the permission dialog whatever the result code is.
     */
    private static final int TO_SET_THE_REQUEST_CODE_OF_THE_PAGE = 0x33;

    /**
     * Action string shared by fromPhone, which hands it to the picker as "select_action", and by
     * the receiver in initBroadCast; if the two differ, picked images never reach this screen.
     */
    private static final String ADD_RECHARGE_APPLY_IMAGE_ACTION = "add.recharge.apply.image.action";

    /**
     * 门店编号
     */
    private String storeId;

    /**
     * 门店名称
     */
    private String storeName;

    private TextView vStoreName;

    private EditText vRechargeMoneyEdit;

    private TextView vRechargeWay;

    private View vRechargeWayView;

    private EditText vRechargeRemarkEdit;

    private View vDeleteImageView;

    private ImageView vRechargeCertificateImage;

    private View vRechargeCertificateView;

    /**
     * Path of the chosen voucher image, where null or empty means none. It is set by the broadcast
     * receiver, the camera result or restored state, and cleared by the delete dialog.
     */
    private String mImagePath;

    /**
     * Target file the camera app writes to. It is kept apart from mImagePath because the capture
     * may fail, and it is only adopted once the file exists with content.
     */
    private String mCameraImagePath;

    /**
     * Kept so the progress dialog's back press and onDestroy can cancel a compression still in
     * progress.
     */
    private AsyncTask<?,?,?> mCompressPicAyncTask;

    /**
     * Handle of the running upload, cancelled on back press and in onDestroy; cancelling makes the
     * completion callback report failure.
     */
    private OSSAsyncTask<PutObjectResult> mOSSAsyncTask;

    /**
     * Object key of the uploaded voucher, sent as "voucherImage"; empty for cash submissions.
     */
    private String mOSSPath;

    private BroadcastReceiver broadcastReceiver;

    private LocalBroadcastManager localBroadcastManager;

    private ConfirmCancelDialog vDeleteImageDialog;

    private ConfirmCancelDialog vGetPermissionDialog;

    private ConfirmCancelDialog vApplySuccessDialog;

    /**
     * 获取图片方式 0:照相机 1：从图库抓取
     */
    private int getPicWay;

    /**
     * Remark limit enforced by truncation in the remark watcher, not by the layout.
     */
    private static final int MAX_REMARK_LENGTH = 20;

    /**
     * 充值途径
     */
    private String payWay;

    /**
     * 微信充值
     */
    private static final String WEIXIN_PAY_WAY ="0";

    /**
     * 支付宝
     */
    private static final String ALIPAY_WAY ="1";

    /**
     * 现金支付
     */
    private static final String CASH_WAY ="2";

    /**
     * 银行转账
     */
    private static final String BANK_TRANSFER_WAY ="3";


    /**
     * initView must run before setListener, because the listeners attach to the views it looks up
     * and to the progress dialog it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_apply);
        initToolBar(R.string.recharge_apply,R.string.submit,R.color.white);
        initView();
        setListener();
        initBroadCast();
    }

    @Override
    protected void initView() {
        // Both extras may be absent; the store name then shows empty and a null storeId is put
        // into the request map as is.
        storeId = getIntent().getStringExtra("store_id");
        storeName = getIntent().getStringExtra("store_name");
        vStoreName = (TextView) findViewById(R.id.store_name);
        vRechargeMoneyEdit = (EditText) findViewById(R.id.recharge_money_et);
        vRechargeWayView = findViewById(R.id.select_recharge_way);
        vRechargeWay = (TextView) findViewById(R.id.recharge_way_tv);
        vRechargeRemarkEdit = (EditText) findViewById(R.id.recharge_remark_et);
        vRechargeCertificateView = findViewById(R.id.recharge_certificate_layout);
        vDeleteImageView = findViewById(R.id.delete_image_view);
        vRechargeCertificateImage = (ImageView) findViewById(R.id.recharge_certificate_image);
        vStoreName.setText(storeName);
        // Created here so setListener can hook its back-press callback.
        mMyProgressDialog = new MyProgressDialog(mContext,R.style.dialog);
        // Submit stays disabled until checkData finds an amount, a method and, for non-cash
        // methods, an image.
        vMenuText.setEnabled(false);
    }

    @Override
    protected void setListener() {
        // Back press on the progress dialog cancels whichever step is running: the upload, the
        // compression, or any Volley request tagged with TAG.
        mMyProgressDialog.setOnBackPressedListener(new MyProgressDialog.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                if(mOSSAsyncTask != null){
                    mOSSAsyncTask.cancel();
                }
                if(mCompressPicAyncTask != null){
                    mCompressPicAyncTask.cancel(true);
                }
                if(queue != null){
                    queue.cancelAll(TAG);
                }
            }
        });

        vRechargeMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every amount edit re-evaluates whether submit is allowed; an amount that is only
                // spaces counts as empty.
                checkData();
            }
        });

        vRechargeRemarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting 25 characters keeps the first 20 and moves the cursor to the end.
                // setText runs this watcher again, but the text is now exactly 20 long, so the
                // condition is false and there is no loop.
                if(s.toString().length() > MAX_REMARK_LENGTH){
                    vRechargeRemarkEdit.setText(s.toString().substring(0,MAX_REMARK_LENGTH));
                    vRechargeRemarkEdit.setSelection(MAX_REMARK_LENGTH);
                    showToast(R.string.recharge_remark_max_length_tip);
                }
            }
        });

        vRechargeWayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 充值方式
                showPayWayDialog();
            }
        });

        vDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteImageDialog();
            }
        });

        vRechargeCertificateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGetPictureWayDialog();
            }
        });

        // Submit chooses between two flows by payment method; the menu can only be tapped once
        // checkData has enabled it.
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 申请充值

                if(CASH_WAY.equals(payWay)){
                    // 现金支付，直接申请

                    showProgressDialog(R.string.wait_moment);
                    // Cleared so a key left from an earlier upload is not sent with a cash
                    // application.
                    mOSSPath = "";
                    rechargeApplyRequest();

                }else{
                    // 压缩图片，再上传到OSS
                    showProgressDialog(R.string.upload_recharge_certificate);
                    // Starts compression of mImagePath; upload and submission follow from
                    // CompressImageTask.onPostExecute, with the dialog left open across all steps.
                    mCompressPicAyncTask = new CompressImageTask().execute(mImagePath);
                }
            }
        });
    }

    /**
     * 初始化广播接收者，用来获取获取的图片的路径
     */
    private void initBroadCast() {
        // Registered in onCreate and unregistered in onDestroy, so picked images are received for
        // the whole life of the activity.
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ADD_RECHARGE_APPLY_IMAGE_ACTION);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(!TextUtils.isEmpty(intent.getAction())){
                    switch (intent.getAction()) {
                        case ADD_RECHARGE_APPLY_IMAGE_ACTION:
                            // The picker returns its choice under "photos"; only the first entry
                            // is used, matching the allow_count of 1 sent in fromPhone.
                            List<String> image = intent.getStringArrayListExtra("photos");
                            if(image != null && image.size()>0){

                                mImagePath = image.get(0);

                                // Shows a centre-cropped square thumbnail a quarter of
                                // Variable.WIDTH on each side; disk caching is off, so each load
                                // decodes the file again.
                                Glide.with(mainApplication).load(new File(image.get(0))).override(
                                        Variable.WIDTH / 4, Variable.WIDTH / 4).centerCrop().diskCacheStrategy(
                                        DiskCacheStrategy.NONE).placeholder(R.mipmap.image_product_default).error(
                                        R.mipmap.image_product_default).into(vRechargeCertificateImage);

                                // Refreshes the delete button and the submit state now that an
                                // image exists.
                                checkData();
                            }
                            break;
                    }
                }
            }
        };

        localBroadcastManager.registerReceiver(broadcastReceiver,intentFilter);
    }

    /**
     * 申请充值的访问接口
     */
    private void rechargeApplyRequest() {
        // Posts the application form; the result reaches the user through the success dialog,
        // handlerException or showNetErrorInfo.
        final String url = HttpHelper.HTTP_URL + "/inter/rechargeApply/saveRechargeApply";
        Map<String, String> map = new ArrayMap<>();
        map.put("storeId", storeId);
        // The amount is sent as the trimmed text of the field.
        map.put("rechargeMoney", vRechargeMoneyEdit.getText().toString().trim());
        map.put("rechargeType", payWay);
        map.put("remark", vRechargeRemarkEdit.getText().toString().trim());
        // An empty string rather than null is sent when no voucher was uploaded.
        map.put("voucherImage", TextUtils.isEmpty(mOSSPath)?"":mOSSPath);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("response:" + response);
                // ParseDataHandler runs executeParseData on the raw response to build the object,
                // then passes that object to onResult, which closes the progress dialog and
                // reports the outcome.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(
                        mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData t = JsonUtil.toObject(response, BaseResponseData.class);
                        if ((HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode()))) {

                        }
                        return t;
                    }

                    @Override
                    public void onResult(BaseResponseData rechargeRecordBaseResponseData) {
                        dimissProgressDialog();
                        // Only the success code shows the success dialog; any other code goes to
                        // handlerException from the base class.
                        if ((HttpHelper.HttpStatus.SUCCESS_CODE.equals(rechargeRecordBaseResponseData.getCode()))) {
                            rechargeApplySuccessDialog();
                        } else {
                            handlerException(rechargeRecordBaseResponseData);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport failure no response is parsed; the dialog closes and a generic
                // network error is shown.
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });
        // Carries the saved cookie in the headers; the TAG set below lets the back-press handler
        // cancel this request.
        String cookie = mainApplication.getCookie();
        request.setHttpHeader(Utils.getHttpHeader(mContext, cookie));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 充值方式对话框
     */
    private void showPayWayDialog() {
        // The order of the entries must match the switch below: positions 0 to 3 map to
        // WEIXIN_PAY_WAY, ALIPAY_WAY, CASH_WAY and BANK_TRANSFER_WAY, whose values are "0" to "3"
        // and are sent as rechargeType.
        SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);

        List<String> list = new ArrayList<>();

        list.add(getString(R.string.weixin_pay));
        list.add(getString(R.string.alipay));
        list.add(getString(R.string.cash));
        list.add(getString(R.string.bank_transfer));

        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectDialog dialog, int position) {
                dialog.dismiss();
                switch (position){
                    case 0:
                        // 微信
                        vRechargeWay.setText(R.string.weixin_pay);
                        payWay = WEIXIN_PAY_WAY;
                        // Methods that need proof of payment reveal the voucher section; checking
                        // visibility first avoids a redundant layout change.
                        if(vRechargeCertificateView.getVisibility() == View.GONE){
                            vRechargeCertificateView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        // 支付宝
                        vRechargeWay.setText(R.string.alipay);
                        payWay = ALIPAY_WAY;
                        if(vRechargeCertificateView.getVisibility() == View.GONE){
                            vRechargeCertificateView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        // 现金
                        vRechargeWay.setText(R.string.cash);
                        payWay = CASH_WAY;
                        // Cash hides the voucher section but keeps mImagePath, so switching back
                        // to another method shows the same image again.
                        if(vRechargeCertificateView.getVisibility() == View.VISIBLE){
                            vRechargeCertificateView.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        // 银行转账
                        vRechargeWay.setText(R.string.bank_transfer);
                        payWay = BANK_TRANSFER_WAY;
                        if(vRechargeCertificateView.getVisibility() == View.GONE){
                            vRechargeCertificateView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // Runs after every choice, because the method decides whether an image is required
                // for submit.
                checkData();
            }
        });
        dialog.show();
    }

    /**
     * 从手机相册抓取
     */
    private void fromPhone() {
        // The picker reports back through the local broadcast named in "select_action", not
        // through an activity result, so it is started with startActivity.
        Intent intent = new Intent(mContext, ImgFileListActivity.class);
        intent.putExtra("select_action", ADD_RECHARGE_APPLY_IMAGE_ACTION);
        intent.putExtra("allow_count", 1);
        intent.putExtra("is_multi_photo",false);
        mContext.startActivity(intent);
    }

    /**
     * 从相机抓取
     */
    private void fromCamera() {
        // Without a camera the user only sees a toast, and the image state is left unchanged.
        if(mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri;
            // The capture folder must exist before the camera app is asked to write into it.
            if(!new File(Utils.getPath() + "compress/").exists()) {
                new File(Utils.getPath() + "compress/").mkdirs();
            }
            // The file name is built from the date and time down to milliseconds, so successive
            // captures do not overwrite each other.
            mCameraImagePath = Utils.getPath() + "compress/" + new SimpleDateFormat(
                    "yyyyMMdd_HHmmssSSS").format(
                    new Date()) + ".jpg";
            File file = new File(mCameraImagePath);
            // When Utils.hasN() is true, a content URI from FileProvider is passed, because file
            // URIs handed to another app fail from Android 7 on. The authority, the package name
            // plus ".provider", must match the provider declared in the manifest.
            if(Utils.hasN()){
                // FileProvider获取uri
                String authority =
                        getPackageName() + ".provider";
                imageUri =
                        FileProvider.getUriForFile(mContext, authority, file);
            }else {
                imageUri = Uri.fromFile(file);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The result returns to onActivityResult with FROM_CAMERA_CODE, and the photo is read
            // from mCameraImagePath, not from the returned intent.
            startActivityNoAnimForResult(intent, FROM_CAMERA_CODE);
        }else{
            showToast(R.string.device_not_support_camera);
        }
    }


    /**
     * 请求拍照权限
     */
    private void requestPermissionTakingPictures(){
        // The same three permissions gate both the camera and the gallery. If all are already
        // granted, it proceeds at once by calling the grant handler directly.
        if(AndPermission.hasPermission(this,Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            getPermissionYes(null);
        }else{
            AndPermission.with(this)
                    .requestCode(TAKING_PICTURES_FOR_PERMISSION_CODE)
                    .permission(Manifest.permission.CAMERA
                            ,Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ,Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(this)
                    .start();
        }
    }

    /**
     * Reached both from AndPermission on a grant and directly with a null list; the list is not
     * read, and getPicWay picks the source.
     */
    @PermissionYes(TAKING_PICTURES_FOR_PERMISSION_CODE)
    private void getPermissionYes(List<String> list) {
        if(0 == getPicWay){
            fromCamera();
        }else{
            fromPhone();
        }
    }

    /**
     * The settings dialog appears only when a permission was denied permanently; after an ordinary
     * denial nothing happens and the user can tap the image again.
     */
    @PermissionNo(TAKING_PICTURES_FOR_PERMISSION_CODE)
    private void getPermissionNo(List<String> list) {
        if(AndPermission.hasAlwaysDeniedPermission(this,list)){
            showGetPermissionDialog();
        }
    }

    /**
     * 选择上传图片方式
     */
    private void showGetPictureWayDialog() {
        SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);

        // The order of the entries in R.array.get_picture_way matters: position 0 becomes the
        // camera in getPermissionYes, and any other position opens the gallery.
        dialog.setListData(Arrays.asList(getResources().getStringArray(R.array.get_picture_way)));

        dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectDialog dialog, int position) {
                dialog.dismiss();

                // Stored so the choice survives the asynchronous permission round trip.
                getPicWay = position;

                requestPermissionTakingPictures();
            }
        });
        dialog.show();
    }

    /**
     * 取得摄像机，读取存储空间权限弹窗
     */
    private void showGetPermissionDialog() {
        // Dismisses any earlier instance so only one permission dialog is ever showing.
        if(null != vGetPermissionDialog){
            vGetPermissionDialog.dismiss();
        }
        vGetPermissionDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {

            }

            @Override
            public void onConfirm() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:"+getPackageName()));
                // Opens this app's system settings page; on return onActivityResult dismisses this
                // dialog but does not re-check the permissions.
                startActivityForResult(intent,TO_SET_THE_REQUEST_CODE_OF_THE_PAGE);
            }

            @Override
            public void onCancel() {
                if(null != vGetPermissionDialog){
                    vGetPermissionDialog.dismiss();
                }
            }
        }, R.style.dialog);

        vGetPermissionDialog.setTips(R.string.warm_tip);
        vGetPermissionDialog.setMessage(R.string.open_camera_memory_tip);
        vGetPermissionDialog.setConfirmText(R.string.permission_setting);
        // Neither back nor an outside touch closes the dialog; only its buttons or the return from
        // settings do.
        vGetPermissionDialog.setCancelable(false);
        vGetPermissionDialog.setCanceledOnTouchOutside(false);
        vGetPermissionDialog.show();
    }

    /**
     * 申请充值成功弹窗
     */
    private void rechargeApplySuccessDialog() {
        // Dismisses a previous success dialog before building a new one.
        if(null != vApplySuccessDialog){
            vApplySuccessDialog.dismiss();
        }
        vApplySuccessDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {
                vApplySuccessDialog.dismiss();
                goBack();
            }

            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        }, R.style.dialog);
        vApplySuccessDialog.setMessage(R.string.recharge_apply_success);
        // Single-button mode, so only onSingle is used; it closes the dialog and leaves the
        // screen.
        vApplySuccessDialog.setSingleChoose(true);
        vApplySuccessDialog.show();
    }

    /**
     * 压缩图片，成功后上传到OSS
     */
    private class CompressImageTask extends AsyncTask<String,String,String> {

        /**
         * Starts as the source path and is replaced in doInBackground by the compressed file's
         * path, which onPostExecute then uploads.
         */
        private String filePath;

        @Override
        protected String doInBackground(String... params) {
            filePath = params[0];

            String result;

            try {
                // Any exception, including a missing or unreadable source file, turns into
                // "Failure" instead of ending the task.
                File mCompressFile = Utils.compressImageToFile(filePath, 720,
                        1280, 300);
                filePath = mCompressFile.getAbsolutePath();
                result = "Success";
            } catch (Exception e) {
                result = "Failure";
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Uploads only while the progress dialog is still showing; if it was dismissed in the
            // meantime, the compressed file is left unused.
            if(result.equals("Success")){
                // 压缩图片成功,上传
                if(mMyProgressDialog.isShowing()){
                    sendImageFileToOSS(filePath);
                }
            }else{
                // On failure the dialog closes and the user is told compression failed; nothing is
                // submitted.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        showToast(R.string.compress_image_failure);
                    }
                });
            }
        }
    }

    /**
     * 发送图片到OSS
     * @param filePath 这个文件的路径
     */
    private void sendImageFileToOSS(String filePath) {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(OSSConfig.OSS_BUCKET,
                OSSConfig.PATH + "image/client/" + Utils
                        .getImageObjectKey(
                                mainApplication.getUserInfo()
                                               .getUserName()), filePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize,
                                   long totalSize) {

            }
        });

        // The handle is kept so the upload can be cancelled from back press or onDestroy.
        mOSSAsyncTask = MainApplication.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");

                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());

                // The key is stored before submitting, because rechargeApplyRequest reads mOSSPath
                // to fill "voucherImage".
                mOSSPath = request.getObjectKey();

                // 上传成功后，提交申请
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(R.string.wait_moment);
                    }
                });

                // The application is posted only after a successful upload, so a non-cash
                // application always carries a voucher key.
                rechargeApplyRequest();
            }

            @Override
            public void onFailure(PutObjectRequest request, final ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        // A cancellation is told apart from a real failure by the exception
                        // message, so a user-cancelled upload shows a cancel toast instead of a
                        // network error.
                        if(clientExcepion != null && clientExcepion.getMessage().contains("This task is cancelled") ) {
                            // 上传任务已取消
                            showToast(R.string.cancel_upload_image);
                        }else{
                            // 上传出现问题
                            showNetErrorInfo();
                        }
                    }
                });
                // Client errors are local ones such as connectivity or cancellation; server errors
                // are logged separately with their codes.
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled here; a cancelled capture leaves any earlier image in place.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case FROM_CAMERA_CODE:
                    // The camera app may report success without writing the file, so the image is
                    // adopted only if the file exists with content. mCameraImagePath may come from
                    // restored state if the activity was recreated while the camera was open.
                    if(!TextUtils.isEmpty(mCameraImagePath) && new File(mCameraImagePath).length() > 0L)
                    {
                        mImagePath = mCameraImagePath;
                        Glide.with(mainApplication).load(new File(mImagePath)).override(
                                Variable.WIDTH / 4, Variable.WIDTH / 4).centerCrop()
                             .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.mipmap.image_product_default).error(
                                R.mipmap.image_product_default).into(vRechargeCertificateImage);

                        checkData();

                    }else {
                        showToast(R.string.please_take_photo_try_again);
                    }
                    break;

                default:
                    break;
            }
        }

        // Checked outside the RESULT_OK block because returning from the settings page normally
        // does not report RESULT_OK.
        if(requestCode == TO_SET_THE_REQUEST_CODE_OF_THE_PAGE){
            if(null != vGetPermissionDialog){
                vGetPermissionDialog.dismiss();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both the delete button and the submit menu are derived from the current state. With amount
     * "50" and bank transfer, submit stays disabled until an image with content is picked. With
     * amount "50" and cash it is enabled with no image, and with an empty amount or no method it
     * is always disabled.
     */
    private void checkData() {
        // 检查数据，更新删除按钮和提交按钮的状态
        if(TextUtils.isEmpty(mImagePath)){
            // Restores the add-image placeholder, which is how a deleted image disappears from
            // view.
            vDeleteImageView.setVisibility(View.INVISIBLE);
            vRechargeCertificateImage.setImageResource(R.mipmap.ic_add_image);
        }else{
            vDeleteImageView.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(vRechargeMoneyEdit.getText().toString().trim()) || payWay == null){
            vMenuText.setEnabled(false);
            return;
        }

        if(CASH_WAY.equals(payWay)){
            vMenuText.setEnabled(true);
            return;
        }else if(null != mImagePath && new File(mImagePath).length() > 0L){
            vMenuText.setEnabled(true);
        }else{
            vMenuText.setEnabled(false);
        }

    }

    private void showDeleteImageDialog() {
        // Closes a dialog that is still showing before a new one replaces it.
        if(null != vDeleteImageDialog && vDeleteImageDialog.isShowing()){
            vDeleteImageDialog.dismiss();
        }
        vDeleteImageDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {

            }

            @Override
            public void onConfirm() {
                vDeleteImageDialog.dismiss();
                // Only the reference is dropped; the file on disk is kept, and checkData resets
                // the thumbnail and disables submit for non-cash methods.
                mImagePath = null;
                checkData();
            }

            @Override
            public void onCancel() {
                vDeleteImageDialog.dismiss();
            }
        },R.style.dialog);
        vDeleteImageDialog.setMessage(R.string.confirm_delete_certificate_photo_message);
        vDeleteImageDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The image paths are saved so a photo chosen or being taken survives recreation, for
        // example when the system ends this activity while the camera app is open.
        outState.putString("mImagePath",mImagePath);
        outState.putString("mCameraImagePath",mCameraImagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The base class restores view state first; the paths are applied afterwards.
        super.onRestoreInstanceState(savedInstanceState);
        // Only the image paths are kept across recreation. The other fields start fresh.
        mImagePath = savedInstanceState.getString("mImagePath");
        mCameraImagePath = savedInstanceState.getString("mCameraImagePath");
    }

    @Override
    protected void onDestroy() {
        // Unregisters the picker receiver and cancels any compression or upload still running, so
        // their callbacks do not touch a destroyed screen.
        super.onDestroy();
        if(localBroadcastManager != null){
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }

        if(mCompressPicAyncTask != null){
            mCompressPicAyncTask.cancel(true);
        }

        if(mOSSAsyncTask != null){
            mOSSAsyncTask.cancel();
        }
    }
}
