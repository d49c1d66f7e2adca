/*
 * Lets the user enter an ID-card number, attach photos of the card's front and back, and submit
 * them to the server. On start it fetches the current details and shows any stored number and
 * image keys. Tapping a side's slot records which side was chosen, asks whether to use the camera
 * or the album, and checks the camera and storage permissions. The chosen image's local path then
 * arrives either through onActivityResult (camera) or a local broadcast (album picker). checkImage
 * previews each pending path, compresses it on a background task and uploads the result to OSS,
 * and the returned object key becomes that side's image value. Submit is enabled only when both
 * keys exist and the number passes CheckUtil.checkID, and a back press on the progress dialog
 * cancels compression, upload and tagged requests.
 */
package com.dalviren.you.ui.my;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.SalesmanDetails;
import com.dalviren.you.util.CheckUtil;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.MyProgressDialog;
import com.dalviren.you.widget.SelectDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class IdentityCardActivity extends BaseActivity {

    /**
     * Request code passed to AndPermission; the same value routes its callback to getPermissionYes
     * or getPermissionNo through their annotations.
     */
    private static final int TAKING_PICTURES_FOR_PERMISSION_CODE = 0x11;//获取相机和文件夹读写权限
    /**
     * Request code for the app settings screen; onActivityResult has no case for it, so coming
     * back from settings triggers nothing here.
     */
    private static final int TO_SET_THE_REQUEST_CODE_OF_THE_PAGE = 51;//提升到设置界面的请求码
    /**
     * Given to the album picker as "select_action"; the receiver registered in initBroadCast
     * listens for this action to get the chosen photo paths.
     */
    private static final String ADD_IDENTITY_CARD_IMAGE_ACTION = "add.identity.card.image.action";//广播：添加身份证照片
    /**
     * Request code for the camera capture intent, matched in onActivityResult.
     */
    private static final int FROM_CAMERA_CODE = 0x22;
    /**
     * Kept so that showing a new permission dialog can first dismiss the previous one.
     */
    private ConfirmCancelDialog vGetPermissionDialog;//获取权限的提示Dialog

    private EditText vIdentityAccountEdit;
    private ImageView frontImage;
    private ImageView deleteFrontImage;
    private View frontLayout;
    private ImageView reverseImage;
    private ImageView deleteReverseImage;
    private View reverseLayout;
    private Button vSubmitButton;

    /**
     * Current upload, kept so the progress dialog's back press and onDestroy can cancel it.
     */
    private OSSAsyncTask<PutObjectResult> mOSSAsyncTask;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Holds only the most recently started compression task; checkImage can start one per side.
     */
    private AsyncTask<?, ?, ?> mCompressPicAyncTask;

    /**
     * Set from the position chosen in the select dialog; 0 opens the camera, and any other value
     * opens the album picker.
     */
    private int getPicWay;//获取照片的方式 0：相机，1：从相册选择
    /**
     * File the camera writes to; saved in onSaveInstanceState so it survives if the activity is
     * recreated while the camera app is in front.
     */
    private String mImagePath;//拍照的路径

    /**
     * Which slot the pending pick is for, true meaning front; read when the camera result or album
     * broadcast arrives, so the path lands in localFront or localBehind.
     */
    private boolean selectFrontImage;
    /**
     * Local path waiting to be compressed and uploaded; set to "" after a successful upload so a
     * later checkImage does not upload that side again.
     */
    private String localFront;//从手机本地上传的图片文件URL
    private String localBehind;
    /**
     * OSS object key for the front image, taken either from the server details or from a finished
     * upload; checkData requires it to be non-empty.
     */
    private String idFrontImage;//OSS身份证正图片
    private String idBehindImage;
    /**
     * Key of the most recent successful upload, for either side.
     */
    private String mOSSPath;
    /**
     * Set by CompressImageTask just before it calls sendImageFileToOSS, which copies it into a
     * final local so the callback files the key under the right side.
     */
    private boolean uploadFront;//正在开始上传的是否为正面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_card);
        initToolBar(R.string.identity_card,0, R.color.white);
        // initView must run before setListener, because the listeners are attached to the views
        // and the progress dialog created there.
        initView();
        setListener();
        initBroadCast();
        getSalesmanDetailsRequest();
    }

    @Override
    protected void initView() {
        vIdentityAccountEdit = (EditText) findViewById(R.id.et_identity_account);
        frontImage = (ImageView) findViewById(R.id.image_front);
        deleteFrontImage = (ImageView) findViewById(R.id.delete_front);
        frontLayout = findViewById(R.id.layout_front);
        reverseImage = (ImageView) findViewById(R.id.image_reverse);
        deleteReverseImage = (ImageView) findViewById(R.id.delete_reverse);
        reverseLayout = findViewById(R.id.layout_reverse);
        vSubmitButton = (Button) findViewById(R.id.submit_button);
        mMyProgressDialog = new MyProgressDialog(mContext,R.style.dialog);
    }

    @Override
    protected void setListener() {
        // A back press while waiting cancels all three kinds of work; a cancelled upload reaches
        // onFailure, which shows the cancel toast.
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
                    // Both Volley requests here are tagged with TAG, so this drops the details
                    // fetch and the submit alike.
                    queue.cancelAll(TAG);
                }
            }

        });
        vIdentityAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the submit button after every edit of the number.
                checkData();
            }
        });
        frontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The side is recorded before the dialog opens, because the image arrives later
                // through a separate callback.
                selectFrontImage = true;
                showPhotoSelectWayDialog();
            }
        });
        reverseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrontImage = false;
                showPhotoSelectWayDialog();
            }
        });
        deleteFrontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFrontImage.setVisibility(View.GONE);
                frontLayout.setVisibility(View.VISIBLE);
                frontImage.setImageResource(R.mipmap.image_identity_card_front);
            }
        });
        deleteReverseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteReverseImage.setVisibility(View.GONE);
                reverseLayout.setVisibility(View.VISIBLE);
                reverseImage.setImageResource(R.mipmap.image_identity_card_reverse);
            }
        });
        vSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the number and both keys; the button can only be enabled by checkData.
                modifyUserCertificationRequest();
            }
        });
    }

    private void initBroadCast() {
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ADD_IDENTITY_CARD_IMAGE_ACTION);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(!TextUtils.isEmpty(intent.getAction())){
                    switch (intent.getAction()){

                        case ADD_IDENTITY_CARD_IMAGE_ACTION:
                            // The picker is started with allow_count 1, so only the first path is
                            // used; a missing or empty list is ignored.
                            List<String> photos = intent.getStringArrayListExtra("photos");
                            if(photos != null && photos.size() > 0){
                                String path = photos.get(0);
                                if(selectFrontImage){
                                    localFront = path;
                                }else {
                                    localBehind = path;
                                }
                                checkImage();
                            }
                            break;
                    }
                }
            }
        };
        // Registered on the local broadcast manager and unregistered in onDestroy.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not RESULT_OK is ignored, whatever the request code.
        if (resultCode != Activity.RESULT_OK){
            return;
        }
        switch (requestCode) {

            case FROM_CAMERA_CODE:
                System.out.println("FROM_CAMERA_CODE");
                // The camera writes straight to mImagePath through EXTRA_OUTPUT and returns no
                // data, so success is judged by the file having a nonzero length; File.length()
                // also gives 0 for a missing file.
                if(TextUtils.isEmpty(mImagePath) || new File(mImagePath).length() == 0){
                    showToast(R.string.please_take_photo_try_again);
                }else{
                    if(selectFrontImage){
                        localFront = mImagePath;
                    }else{
                        localBehind = mImagePath;
                    }
                    checkImage();
                }
                break;
        }
    }

    /**
     * Each side with a non-empty local path gets a preview of the raw file plus its own
     * compression and upload. Successful uploads clear their path, so a new pick usually leaves
     * only the newly chosen side pending. If both sides are pending, two tasks run and
     * mCompressPicAyncTask keeps only the second.
     */
    private void checkImage(){
        if(!TextUtils.isEmpty(localFront)){
            deleteFrontImage.setVisibility(View.VISIBLE);
            frontLayout.setVisibility(View.GONE);
            Glide.with(mContext).load(new File(localFront)).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_identity_card_front).error(R.mipmap.image_identity_card_front).into(frontImage);
            // The progress dialog also acts as a go signal: CompressImageTask uploads only if the
            // dialog is still showing.
            showProgressDialog(R.string.wait_moment);
            mCompressPicAyncTask = new CompressImageTask(true).execute(localFront);
        }
        if(!TextUtils.isEmpty(localBehind)){
            deleteReverseImage.setVisibility(View.VISIBLE);
            reverseLayout.setVisibility(View.GONE);
            Glide.with(mContext).load(new File(localBehind)).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_identity_card_reverse).error(R.mipmap.image_identity_card_reverse).into(reverseImage);
            showProgressDialog(R.string.wait_moment);
            mCompressPicAyncTask = new CompressImageTask(false).execute(localBehind);
        }
    }

    private void showPhotoSelectWayDialog(){
        SelectDialog dialog = new SelectDialog(mContext,R.style.dialog);
        // Positions come from R.array.get_picture_way and are stored in getPicWay, so the camera
        // entry must stay at index 0.
        dialog.setListData(Arrays.asList(getResources().getStringArray(R.array.get_picture_way)));
        dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectDialog dialog, int position) {
                dialog.dismiss();
                getPicWay = position;
                requestPermissionTakingPictures();
            }
        });
        dialog.show();
    }

    private void requestPermissionTakingPictures() {
        // When all three permissions are already held, the granted handler is called directly with
        // null, a value it does not read.
        if (AndPermission.hasPermission(this,  Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getPermissionYes(null);
        } else {
            AndPermission.with(IdentityCardActivity.this)
                    .requestCode(TAKING_PICTURES_FOR_PERMISSION_CODE)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(this)
                    .start();
        }
    }

    /**
     * Reached either directly or through AndPermission's callback for this request code; it
     * branches on getPicWay.
     */
    @PermissionYes(TAKING_PICTURES_FOR_PERMISSION_CODE)
    private void getPermissionYes(List<String> grantedPermissions) {
        if (getPicWay == 0){
            fromCamera();
        }else {
            fromPhone();
        }
    }

    @PermissionNo(TAKING_PICTURES_FOR_PERMISSION_CODE)
    private void getPermissionNo(List<String> deniedPermissions) {
        // The settings dialog appears only when some denial is permanent; after a plain denial
        // nothing happens, and the user can tap a slot to be asked again.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions))
            showGetPermissionDialog();
    }

    private void showGetPermissionDialog() {
        if (vGetPermissionDialog != null)
            vGetPermissionDialog.dismiss();
        vGetPermissionDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {

            }

            @Override
            public void onConfirm() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens this app's details page in system settings so the user can grant the
                // permissions by hand.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, TO_SET_THE_REQUEST_CODE_OF_THE_PAGE);
            }

            @Override
            public void onCancel() {
                if (vGetPermissionDialog != null)
                    vGetPermissionDialog.dismiss();
            }
        },R.style.dialog);

        vGetPermissionDialog.setTips(R.string.warm_tip);
        vGetPermissionDialog.setMessage(R.string.open_camera_memory_tip);
        vGetPermissionDialog.setConfirmText(R.string.permission_setting);
        // The dialog cannot be dismissed by back or an outside touch; only its buttons act on it.
        vGetPermissionDialog.setCancelable(false);
        vGetPermissionDialog.setCanceledOnTouchOutside(false);
        vGetPermissionDialog.show();
    }

    private void fromPhone(){
        // The picker receives the broadcast action to reply with, a limit of one photo and
        // single-select mode; its result comes back through the receiver, not onActivityResult.
        Intent intent = new Intent(mContext,ImgFileListActivity.class);
        intent.putExtra("select_action", ADD_IDENTITY_CARD_IMAGE_ACTION);
        intent.putExtra("allow_count",1);
        intent.putExtra("is_multi_photo",false);
        mContext.startActivity(intent);
    }

    private void fromCamera() {
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Makes sure the compress/ directory under Utils.getPath() exists before the camera
            // writes into it.
            if (!new File(Utils.getPath() + "compress/").exists()) {
                new File(Utils.getPath() + "compress/").mkdirs();
            }
            // A timestamp with millisecond precision names each shot, so repeated captures do not
            // overwrite earlier files.
            mImagePath = Utils.getPath() + "compress/" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";

            File file = new File(mImagePath);

            Uri imageUri;
            // When Utils.hasN() is true, the file is shared through a FileProvider URI whose
            // authority is the package name plus ".provider", which must match the app's declared
            // provider; otherwise a plain file URI is passed.
            if(Utils.hasN()){
                String authority = getPackageName() + ".provider";
                imageUri = FileProvider.getUriForFile(mContext,authority, file);

            }else{
                imageUri = Uri.fromFile(file);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityNoAnimForResult(intent, FROM_CAMERA_CODE);
        } else {
            showToast(R.string.device_not_support_camera);
        }
    }

    /**
     * Compresses one local image on a background thread, then on the main thread starts the upload
     * for the side given at construction. The result is the string "Success" or "Failure".
     * filePath holds the compressed file's path on success and keeps the original path on failure.
     */
    private class CompressImageTask extends AsyncTask<String,String,String>{
        private  String filePath;
        private final boolean front;

        CompressImageTask(boolean front){
            this.front = front;
        }

        @Override
        protected String doInBackground(String... params) {
            filePath = params[0];
            String s;
            try {
                // 720, 1280 and 300 are passed to Utils.compressImageToFile unchanged; any
                // exception it throws counts as failure.
                File mCompressFile = Utils.compressImageToFile(filePath, 720, 1280, 300);
                filePath = mCompressFile.getAbsolutePath();
                s = "Success";
            }catch (Exception e){
                e.printStackTrace();
                s = "Failure";
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            if(s.equals("Success")){
                // If the dialog has been dismissed, the wait was abandoned or has already ended,
                // and the compressed file is not uploaded.
                if (mMyProgressDialog.isShowing()) {
                    // uploadFront is set just before the call because sendImageFileToOSS reads it
                    // immediately.
                    uploadFront = front;
                    sendImageFileToOSS(filePath);
                }
            }else{
                // On failure the dialog is closed and a compress-failure toast is shown.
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
     * The object key is OSSConfig.PATH plus "image/idCard/" plus whatever Utils.getImageObjectKey
     * builds from the user name. That key, not a URL, becomes idFrontImage or idBehindImage, and
     * setDataToView later displays it by prefixing OSSConfig.IMAGE_URL_PRE.
     */
    private void sendImageFileToOSS(String filePath){
        // Copying the field now fixes the side for this upload, even if uploadFront changes before
        // the callback arrives.
        final boolean front = uploadFront;
        // 构造上传请求。
        PutObjectRequest put = new PutObjectRequest(OSSConfig.OSS_BUCKET,OSSConfig.PATH + "image/idCard/"+ Utils.getImageObjectKey(mainApplication.getUserInfo().getUserName()), filePath);

        // A progress callback is attached, but it ignores the sizes it receives.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });
        // Kept so a back press or onDestroy can cancel the upload.
        mOSSAsyncTask = MainApplication.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");

                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                // The object key is captured here because it is the value later sent to the server
                // as the image.
                final String objectKey = request.getObjectKey();
                // The finished upload is filed by the side its compress task was started for, and
                // the matching local path is cleared.

                // The OSS callbacks are not assumed to run on the main thread, so field, view and
                // dialog work is posted to mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mOSSPath = objectKey;
                        if(front){
                            localFront = "";
                            idFrontImage = mOSSPath;
                        }else{
                            localBehind = "";
                            idBehindImage = mOSSPath;
                        }
                        // checkData runs after the key is stored, so finishing the second side can
                        // enable submit.
                        dimissProgressDialog();
                        checkData();
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, final ClientException clientExcepion, final ServiceException serviceException) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        // A cancelled upload is recognised by the client exception message
                        // containing "This task is cancelled", which shows the cancel toast
                        // instead of the network error.
                        if(clientExcepion != null && clientExcepion.getMessage().contains("This task is cancelled")){
                            showToast(R.string.cancel_upload_image);
                        }else{
                            showNetErrorInfo();
                        }
                    }
                });
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Server-side errors log the error code, request id, host id and raw message.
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

    /**
     * Submit needs both keys to be non-empty and the trimmed number to be accepted by
     * CheckUtil.checkID. For example, a valid number with only the front uploaded leaves the
     * button disabled.
     */
    private void checkData(){
        String idAccount = vIdentityAccountEdit.getText().toString().trim();
        if(TextUtils.isEmpty(idFrontImage) || TextUtils.isEmpty(idBehindImage) || !CheckUtil.checkID(idAccount)){
            vSubmitButton.setEnabled(false);
        }else{
            vSubmitButton.setEnabled(true);
        }
    }

    private void setDataToView(SalesmanDetails data){
        vIdentityAccountEdit.setText(data.getIdCode());
        // Puts the caret after the loaded number.
        vIdentityAccountEdit.setSelection(vIdentityAccountEdit.getText().length());
        // The server's keys replace the local values, so a side already stored on the server
        // counts as done for checkData without being uploaded again.
        idFrontImage = data.getIdFrontImage();
        idBehindImage = data.getIdBehindImage();

        if(!TextUtils.isEmpty(idFrontImage)){
            frontLayout.setVisibility(View.GONE);
            deleteFrontImage.setVisibility(View.VISIBLE);
            // Stored keys load from OSSConfig.IMAGE_URL_PRE plus the key, while local picks load
            // from the File.
            Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + idFrontImage).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_identity_card_front).error(R.mipmap.image_identity_card_front).into(frontImage);
        }else{
            frontLayout.setVisibility(View.VISIBLE);
            deleteFrontImage.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(idBehindImage)){
            reverseLayout.setVisibility(View.GONE);
            deleteReverseImage.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + idBehindImage).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_identity_card_reverse).error(R.mipmap.image_identity_card_reverse).into(reverseImage);
        }else{
            reverseLayout.setVisibility(View.VISIBLE);
            deleteReverseImage.setVisibility(View.GONE);
        }
    }

    /**
     * 获取骑士详情
     */
    private void getSalesmanDetailsRequest() {
        // The dialog stays up until onResult or the error listener dismisses it.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getSalesmanDetails";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("response",response);

                        // ParseDataHandler receives the raw response and mHandler;
                        // executeParseData builds the BaseResponseData that onResult then
                        // consumes.
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler,response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String jsonStr) {
                                BaseResponseData data = JsonUtil.toObject(jsonStr,BaseResponseData.class);
                                // Details are attached only on the success code, and onResult
                                // casts getResponseObject only under that same code.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(data.getCode())) {
                                    SalesmanDetails details = JsonUtil.parseSalesmanDetails(jsonStr);
                                    data.setResponseObject(details);
                                }
                                return data;
                            }

                            @Override
                            public void onResult(BaseResponseData data) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(data.getCode())) {
                                    SalesmanDetails details = (SalesmanDetails) data.getResponseObject();
                                    setDataToView(details);
                                }else{
                                    handlerException(data);
                                }
                            }

                        });
                        parseDataHandler.start();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dimissProgressDialog();
                        showNetErrorInfo();
                    }
                });
        // The header is built by Utils.getHttpHeader from the application's cookie.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        // The tag lets the progress dialog's back press cancel this request.
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 修改用户信息
     */
    private void modifyUserCertificationRequest() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/user/modifyUserCertification";

        // Sent as form parameters through Utils.getParams: the trimmed number and the two OSS
        // keys.
        Map<String, String> map = new ArrayMap<>();
        map.put("idCode", vIdentityAccountEdit.getText().toString().trim());
        map.put("idFrontImage", idFrontImage);
        map.put("idBehindImage", idBehindImage);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("response",response);

                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler,response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String jsonStr) {

                                BaseResponseData data = JsonUtil.toObject(jsonStr,BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(data.getCode())) {
                                }
                                return data;
                            }

                            @Override
                            public void onResult(BaseResponseData data) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(data.getCode())) {
                                    showToast(R.string.update_success);
                                    // On success the page closes through goBack after the toast.
                                    goBack();
                                }else{
                                    handlerException(data);
                                }
                            }

                        });
                        parseDataHandler.start();
                    }
                },
                new Response.ErrorListener() {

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
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Without this, a recreated activity would have a null mImagePath and onActivityResult
        // would show the retake-photo toast.
        outState.putString("mImagePath",mImagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImagePath = savedInstanceState.getString("mImagePath");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(localBroadcastManager != null){
            // Stops album broadcasts from reaching a destroyed activity.
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        if(mCompressPicAyncTask != null){
            // A cancelled AsyncTask does not call onPostExecute, so no upload starts after the
            // activity is gone.
            mCompressPicAyncTask.cancel(true);
        }
        if(mOSSAsyncTask != null){
            mOSSAsyncTask.cancel();
        }
    }
}
