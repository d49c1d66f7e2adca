/*
 * Loads an existing application's dealer and registration details by applyId, lets the user attach
 * up to five photos, and submits a sales-cost request. onCreate fetches the details, and
 * setDataToView stores the registration id, code and title and builds the photo strip. The toolbar
 * submit action later sends those values with the form text and the photo keys. A photo goes from
 * the camera to onActivityResult, then CompressImageTask, then the OSS upload, then addPhoto,
 * under one progress dialog; a back press on that dialog cancels the upload, the compression and
 * the queued requests. mPictureUrls is one list that both the activity and PictureAdapter read.
 */
package com.dalviren.you.ui.event_marketing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalviren.you.MainApplication;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.AddEventMarketingSucceesEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.EventMarketingApplyInfo;
import com.dalviren.you.ui.common.ShowBigImageActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.MyProgressDialog;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请销售费用
 */

public class AddEventMarketingActivity extends BaseActivity {

    /**
     * Wraps vContentView and switches between the loading, content and failure states of the
     * details request.
     */
    private StatusSwitchLayout vStatusSwitchLayout;
    private View vContentView;
    private TextView vDealerName;
    private TextView vDealerSalesArea;
    private TextView vDealerSalesChannel;
    private TextView vContactName;
    private TextView vContactMobile;
    private TextView vRegAddress;
    private TextView vApplyOrderCode;
    private TextView vRegistTitle;
    private EditText vSumMoneyEdit;
    private EditText vActiveInfoEdit;
    private EditText vRemarkEdit;
    private RecyclerView vRecyclerView;
    /**
     * Read once from the launching Intent in initView; both the details request and the submission
     * send it.
     */
    private String applyId;
    /**
     * Holds OSS object keys of uploaded photos, not full URLs. The same instance backs
     * PictureAdapter, so adding or removing here changes what the adapter shows, and submission
     * needs at least one entry.
     */
    private List<String> mPictureUrls;
    /**
     * Cap on photos: the adapter shows at most this many cells, so once five keys are held the add
     * cell disappears.
     */
    private static final int MAX_IMAGE = 5;
    public static final int TAKING_PICTURES_FOR_PERMISSION_CODE = 17;
    private ConfirmCancelDialog mGetPermissionDialog;
    /**
     * Request code for the app-settings screen; returning from it dismisses the permission dialog
     * whatever the result.
     */
    public static final int TO_SET_THE_REQUEST_CODE_OF_THE_PAGE = 51;
    /**
     * Request code for the camera intent handled in onActivityResult.
     */
    public static final int FROM_CAMERA_CODE = 34;
    /**
     * Target file the camera writes into; set in fromCamera before launching and checked for a
     * non-empty file on return.
     */
    private String mImagePath;
    /**
     * Latest OSS upload, kept so a back press on the progress dialog or onDestroy can cancel it.
     */
    private OSSAsyncTask<PutObjectResult> mLicenseImageOSSAsyncTask;
    /**
     * Latest compression task, cancelled on the same two paths as the upload.
     */
    private AsyncTask<?, ?, ?> mCompressPicAyncTask;
    /**
     * Reused delete prompt; any earlier instance is dismissed before a new one is built.
     */
    private ConfirmCancelDialog mDeleteConfirmDialog;
    private PictureAdapter mPictureAdapter;

    /**
     * Set from the loaded details in setDataToView; the submission sends all three, and the
     * success screen receives registId.
     */
    private String registId;
    private String registCode;
    private String registTitle;

    /**
     * The list is created here, before initView or any request, so the adapter built later and the
     * submit check can both read it.
     */
    public AddEventMarketingActivity() {
        mPictureUrls = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event_marketing);
        initToolBar(R.string.add_event_marketing, R.string.submit, R.color.white);
        // initView must run before setListener, because setListener attaches listeners to
        // mMyProgressDialog and the status layout that initView creates and finds. applyId must
        // also be read before getEventMarketingInfoRequest sends it.
        initView();
        setListener();
        getEventMarketingInfoRequest();
    }

    @Override
    protected void initView() {
        applyId = getIntent().getStringExtra("applyId");
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vContentView = findViewById(R.id.content_layout);
        vStatusSwitchLayout.setContentView(vContentView);
        vDealerName = (TextView) findViewById(R.id.tv_dealer_name);
        vDealerSalesArea = (TextView) findViewById(R.id.tv_dealer_area);
        vDealerSalesChannel = (TextView) findViewById(R.id.tv_distribution_channel);
        vContactName = (TextView) findViewById(R.id.tv_contact_name);
        vContactMobile = (TextView) findViewById(R.id.tv_contact_mobile);
        vRegAddress = (TextView) findViewById(R.id.tv_regist_address);
        vApplyOrderCode = (TextView) findViewById(R.id.tv_apply_order_code);
        vRegistTitle = (TextView) findViewById(R.id.tv_title);
        vActiveInfoEdit = (EditText) findViewById(R.id.et_active_info);
        vSumMoneyEdit = (EditText) findViewById(R.id.et_sum_regist_money);
        vRemarkEdit = (EditText) findViewById(R.id.et_remark);
        vRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A horizontal layout puts the photo cells and the trailing add cell in one scrolling row.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        vRecyclerView.setLayoutManager(mLinearLayoutManager);
        // 正在提交加载框
        mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);
    }

    @Override
    protected void setListener() {
        // Submission runs only when the activity info and the amount are non-blank after trimming
        // and at least one photo has been uploaded; the remark is optional.
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(vActiveInfoEdit.getText().toString().trim())
                        && !TextUtils.isEmpty(vSumMoneyEdit.getText().toString().trim())
                        && mPictureUrls.size() != 0) {
                    submitEventMarketingInfoRequest();
                } else {
                    showToast(R.string.please_complete_submit_info);
                }
            }
        });
        // A back press while the dialog shows aborts the work it covers: the OSS upload, the
        // compression task, and every Volley request tagged TAG, which includes both the details
        // load and the submission.
        mMyProgressDialog.setOnBackPressedListener(new MyProgressDialog.OnBackPressedListener() {

            @Override
            public void onBackPressed() {
                if (mLicenseImageOSSAsyncTask != null) {
                    mLicenseImageOSSAsyncTask.cancel();
                }
                if (mCompressPicAyncTask != null) {
                    mCompressPicAyncTask.cancel(true);
                }
                if (queue != null) {
                    queue.cancelAll(TAG);
                }
            }
        });

        // Tapping the failure view puts the layout back into its loading state and repeats the
        // details request.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getEventMarketingInfoRequest();
            }
        });
    }

    private void submitEventMarketingInfoRequest() {
        showProgressDialog(R.string.wait_moment);
        // The server receives one form field, requestData, whose value is the whole JSON object as
        // a string.
        Map<String, String> params = new ArrayMap<>();
        JSONObject paramsJSON = new JSONObject();
        try {
            paramsJSON.put("applyId", applyId);
            paramsJSON.put("registId", registId);
            paramsJSON.put("registCode", registCode);
            paramsJSON.put("registTitle", registTitle);
            // Amount, activity text and remark are sent trimmed and as strings. No numeric parsing
            // is done here, so the amount's format is left to the server.
            paramsJSON.put("registMoney", vSumMoneyEdit.getText().toString().trim());
            paramsJSON.put("activityInfor", vActiveInfoEdit.getText().toString().trim());
            paramsJSON.put("intro", vRemarkEdit.getText().toString().trim());
            // One entry per uploaded photo, in the order the photos were added, each carrying the
            // stored OSS object key as its path.
            JSONArray fileArray = new JSONArray();
            for (String url : mPictureUrls) {
                JSONObject fileJSON = new JSONObject();
                fileJSON.put("filePathTemp", url);
                fileJSON.put("fileNameTemp", "");
                fileArray.put(fileJSON);
            }
            paramsJSON.put("fileList", fileArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("params:" + paramsJSON.toString());
        params.put("requestData", paramsJSON.toString());
        // Posted with the session cookie header and tagged TAG so the dialog's back press can
        // cancel it.
        String url = HttpHelper.HTTP_URL + "/inter/activeApply/addRegistProductsCost";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        System.out.println("res:" + data);
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {

                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        // On success, AddEventMarketingSucceesEvent is posted on the default
                        // EventBus for any subscriber, the success screen opens with registId, and
                        // this activity finishes so back does not return to the filled form.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            AddEventMarketingSucceesEvent event = new AddEventMarketingSucceesEvent();
                            EventBus.getDefault().post(event);
                            Intent intent = new Intent(mContext, AddEventMarketingSuccessActivity.class);
                            intent.putExtra("registId", registId);
                            startActivity(intent);
                            finish();
                        } else {
                            // The dialog is already dismissed above, and the form stays filled so
                            // the user can try again after the server's error is reported.
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissing here too keeps the dialog from staying up when the network call
                // fails.
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    private void getEventMarketingInfoRequest() {
        // Fetches the details that prefill the read-only fields; it runs on create and again from
        // the failure layout.
        String url = HttpHelper.HTTP_URL + "/inter/activeApply/toActiveProductsCostAdd";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("applyId", applyId);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        System.out.println("res:" + data);
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The typed info is parsed only for a success code; otherwise no object is
                        // attached and onResult takes the failure branch.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            EventMarketingApplyInfo info = JsonUtil.parseEventMarketingApplyInfo(data);
                            result.setResponseObject(info);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // Success shows the content and fills it. Any other code, or a network
                        // error below, leaves the failure layout up for tap-to-retry.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            EventMarketingApplyInfo info = (EventMarketingApplyInfo) t.getResponseObject();
                            vStatusSwitchLayout.showContentLayout();
                            setDataToView(info);
                        } else {
                            handlerException(t);
                            vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    private void setDataToView(EventMarketingApplyInfo info) {
        // These three values are kept for the submission rather than read back from the views.
        registId = info.getRegistId();
        registCode = info.getRegistCode();
        registTitle = info.getRegistTitle();
        vDealerName.setText(info.getDealerName());
        vDealerSalesArea.setText(info.getDealerSalesArea());
        vDealerSalesChannel.setText(info.getDealerSalesChannel());
        vContactName.setText(info.getContactsName());
        vContactMobile.setText(info.getContactsMobile());
        vRegAddress.setText(info.getDealerRegAddress());
        vApplyOrderCode.setText(info.getApplyCode());
        vRegistTitle.setText(info.getRegistTitle());
        // The adapter is created only once the details have loaded, so the add-photo cell, and
        // with it the camera flow, appears only after a successful load. A reload replaces the
        // adapter but keeps the same mPictureUrls, so photos already uploaded stay.
        mPictureAdapter = new PictureAdapter(mPictureUrls);
        vRecyclerView.setAdapter(mPictureAdapter);
    }

    /**
     * 请求照相权限
     */
    public void requestPermissionTakingPictures() {
        // The request is skipped only if all three camera and storage permissions are already
        // held. Otherwise AndPermission asks for them and, through callback(this), calls the
        // annotated handlers below with request code 17.
        if (AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission
                .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 有调起相机拍照。
            fromCamera();
        } else {
            AndPermission.with(this)
                    .requestCode(TAKING_PICTURES_FOR_PERMISSION_CODE)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(this)
                    .start();
        }
    }

    public void fromCamera() {
        // Without a camera feature, only a toast is shown and mImagePath is left unchanged.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The compress/ folder under Utils.getPath() is created on first use so the camera has
            // somewhere to write its file.
            if (!new File(Utils.getPath() + "compress/").exists()) {
                new File(Utils.getPath() + "compress/").mkdirs();
            }
            // The name carries the date, the time and the milliseconds, so each capture gets a new
            // file rather than overwriting the last one.
            mImagePath = Utils.getPath() + "compress/" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";
            File file = new File(mImagePath);
            Uri imageUri;

            // When Utils.hasN() is true, the file is shared through a FileProvider content URI
            // whose authority is the package name plus ".provider". getUriForFile throws if no
            // provider with that authority covers the path. Otherwise a plain file URI is passed.
            if (Utils.hasN()) {
                // 设置FileProvider对应的uri authority属性
                String authority = getPackageName() + ".provider";
                imageUri = FileProvider.getUriForFile(mContext, authority, file);
            } else {
                imageUri = Uri.fromFile(file);
            }
            // EXTRA_OUTPUT makes the camera write the full image to that file, so onActivityResult
            // reads the file and ignores the result Intent's data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityNoAnimForResult(intent, FROM_CAMERA_CODE);
        } else
            showToast(R.string.device_not_support_camera);

    }

    /**
     * The code must be the request code passed to AndPermission, or these callbacks are not
     * matched.
     */
    @PermissionYes(TAKING_PICTURES_FOR_PERMISSION_CODE)
    public void getPermissionYes(List<String> grantedPermissions) {
        // Reached once every requested permission is granted; the capture then starts directly.
        fromCamera();
    }

    @PermissionNo(TAKING_PICTURES_FOR_PERMISSION_CODE)
    public void getPermissionNo(List<String> deniedPermissions) {
        // Only a permanent denial shows the settings prompt. An ordinary denial does nothing, and
        // tapping the add cell again asks again.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            // 提醒开启权限。
            showGetPermissionDialog();
        }
    }

    public void showGetPermissionDialog() {
        // Dismissing any earlier instance keeps two prompts from stacking.
        if (mGetPermissionDialog != null)
            mGetPermissionDialog.dismiss();
        mGetPermissionDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {
            }

            @Override
            public void onConfirm() {
                // 去访问到手机权限
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // Started for result so onActivityResult can dismiss this prompt when the user
                // comes back; the permissions are not rechecked there.
                startActivityForResult(intent, TO_SET_THE_REQUEST_CODE_OF_THE_PAGE);
            }

            @Override
            public void onCancel() {
                if (mGetPermissionDialog != null)
                    mGetPermissionDialog.dismiss();
            }
        }, R.style.dialog);
        mGetPermissionDialog.setTips(R.string.warm_tip);
        mGetPermissionDialog.setMessage(R.string.open_camera_memory_tip);
        mGetPermissionDialog.setConfirmText(R.string.permission_setting);
        // Back and outside taps cannot close it, so the user must pick settings or cancel.
        mGetPermissionDialog.setCancelable(false);
        mGetPermissionDialog.setCanceledOnTouchOutside(false);
        mGetPermissionDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera capture is handled; a cancelled capture leaves the photo list
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FROM_CAMERA_CODE:
                    // An empty path or a zero-length file means nothing was written, so the user
                    // is asked to retake the photo instead of uploading.
                    if (TextUtils.isEmpty(mImagePath) || new File(mImagePath).length() <= 0)
                        showToast(R.string.please_take_photo_try_again);
                    else {
                        addTakePhotoImage(mImagePath);
                    }
                    break;
            }
        }
        // Checked outside the result-code test because returning from the settings screen need not
        // report RESULT_OK.
        if (requestCode == TO_SET_THE_REQUEST_CODE_OF_THE_PAGE)
            if (mGetPermissionDialog != null)
                mGetPermissionDialog.dismiss();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * position is the index the cell had when it was last bound; it is passed unchanged to
     * deletePhoto on confirm.
     */
    private void showDeleteImageConfirmDialog(final int position) {
        if (mDeleteConfirmDialog != null)
            mDeleteConfirmDialog.dismiss();
        mDeleteConfirmDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {

            }

            @Override
            public void onConfirm() {
                // Only the key is removed from the list; no OSS delete request is made here.
                mDeleteConfirmDialog.dismiss();
                deletePhoto(position);
            }

            @Override
            public void onCancel() {
                mDeleteConfirmDialog.dismiss();
            }
        }, R.style.dialog);
        mDeleteConfirmDialog.setMessage(R.string.confirm_delete_image);
        mDeleteConfirmDialog.setCancelTextColorDark();
        mDeleteConfirmDialog.setConfirmTextColorDark();
        mDeleteConfirmDialog.show();
    }

    /**
     * 接收到拍照得到的图片。
     */
    private void addTakePhotoImage(String imagePath) {
        // The dialog opened here stays up through compression and upload. It closes on upload
        // success or failure, or on compression failure.
        showProgressDialog(R.string.wait_moment);
        mCompressPicAyncTask = new CompressImageTask().execute(imagePath);
    }

    private void sendImageFileToOSS(String filePath) {
        // The object key joins OSSConfig.PATH, the event_marketing image folder and a name from
        // Utils.getImageObjectKey built from the user name. That key, not a URL, is what gets
        // stored and later submitted.
        PutObjectRequest put = new PutObjectRequest(OSSConfig.OSS_BUCKET, OSSConfig.PATH + "image/event_marketing/" + Utils.getImageObjectKey(mainApplication.getUserInfo().getUserName()), filePath);
        // The progress callback is empty, so no upload progress is shown.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        mLicenseImageOSSAsyncTask = MainApplication.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The request's object key is stored instead of a full URL; the adapter prepends
                // OSSConfig.IMAGE_URL_PRE when loading it.
                final String imageUrl = request.getObjectKey();
                // OSS callbacks arrive off the main thread, so the dialog and adapter updates are
                // posted to mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        addPhoto(imageUrl);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, final ClientException clientExcepion, final ServiceException serviceException) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        // A cancel through the back press or onDestroy arrives as a
                        // ClientException whose message contains "This task is cancelled", and it
                        // gets its own toast. Every other failure shows the generic network error.
                        if (clientExcepion != null && clientExcepion.getMessage().contains("This task is cancelled"))
                            showToast(R.string.cancel_upload_image);
                        else
                            showNetErrorInfo();
                    }
                });
            }
        });
    }

    /**
     * Compresses the captured file off the main thread and hands the compressed path to the
     * upload.
     */
    private class CompressImageTask extends AsyncTask<String, String, String> {

        private String filePath;

        @Override
        protected String doInBackground(String... params) {
            // filePath starts as the camera file and is replaced by the compressed file's path
            // only on success; onPostExecute reads it.
            filePath = params[0];
            try {
                // Utils.compressImageToFile is called with the fixed arguments 720, 1280 and 300;
                // any exception it throws becomes the "Failure" result.
                File mCompressFile = Utils.compressImageToFile(filePath, 720, 1280, 300);
                filePath = mCompressFile.getAbsolutePath();
                return "Success";
            } catch (Exception e) {
                e.printStackTrace();
                return "Failure";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The upload starts only while the progress dialog is still showing. If the dialog was
            // dismissed in the meantime, the compressed file is not uploaded and no photo is
            // added.
            if (result.equals("Success")) {
                if (mMyProgressDialog.isShowing()) {
                    sendImageFileToOSS(filePath);
                }
            } else {
                // Failure closes the dialog and reports the compression error; no upload is
                // attempted.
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
     * 添加一张照片。
     */
    public void addPhoto(String url) {
        // The cell count is min(size + 1, MAX_IMAGE). Going from 0 to 1 photo, the count becomes
        // 2, so an item is inserted at 0 and the add cell at 1 is rebound. Going from 4 to 5, the
        // count stays 5, so nothing is inserted and the last cell, formerly the add cell, is
        // rebound as the fifth photo.
        mPictureUrls.add(url);
        if (mPictureUrls.size() < MAX_IMAGE) {
            mPictureAdapter.notifyItemInserted(mPictureAdapter.getItemCount() - 2);
        }
        mPictureAdapter.notifyItemChanged(mPictureAdapter.getItemCount() - 1);
        // Scrolling to the last cell keeps the add cell in view, or the newest photo once the
        // strip is full.
        vRecyclerView.scrollToPosition(mPictureAdapter.getItemCount() - 1);
    }

    /**
     * 删除一张照片。
     */
    public void deletePhoto(int position) {
        // position must be a current index into mPictureUrls.
        mPictureUrls.remove(position);
        mPictureAdapter.notifyItemRemoved(position);
        // Going from MAX_IMAGE pictures down by one brings the add cell back at the end, so the
        // item count stays the same.
        if (mPictureUrls.size() == MAX_IMAGE - 1) {
            mPictureAdapter.notifyItemInserted(mPictureUrls.size());
        }
        // Each bound cell captured its own position in its delete and preview listeners, so cells
        // from just before the removed one onward are rebound. Without this, later cells would act
        // on their old indices. At position 0 the range starts at 0, since there is no earlier
        // cell.
        if (position == 0) {
            mPictureAdapter.notifyItemRangeChanged(0, mPictureUrls.size());
        } else {
            mPictureAdapter.notifyItemRangeChanged(position - 1, mPictureUrls.size());
        }
    }

    /**
     * Shows one cell per key in mList, plus a trailing add cell while fewer than MAX_IMAGE keys
     * are held.
     */
    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {

        private List<String> mList;

        private PictureAdapter(List<String> list) {
            // The list is kept by reference, so the activity's edits to mPictureUrls show up here
            // once a notify method is called.
            mList = list;
            if (mList == null)
                mList = new ArrayList<>();
        }

        @Override public int getItemCount() {
            // For example, 0 keys give 1 cell (the add cell only), 3 keys give 4, 4 keys give 5
            // with the add cell last, and 5 keys give 5 with no add cell.
            return Math.min(mList.size() + 1, MAX_IMAGE);
        }

        @Override
        public PictureAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false);
            return new PictureAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PictureAdapter.MyViewHolder mViewHolder, final int position) {
            // The cell at index mList.size() is the add cell; it exists only while getItemCount
            // reaches past the last key.
            if (position == mList.size()) {
                mViewHolder.vDeleteImage.setVisibility(View.GONE);
                mViewHolder.vSelectImage.setImageResource(R.mipmap.ic_add_image);
                mViewHolder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermissionTakingPictures();
                    }
                });
            } else {
                // Listeners are re-created on every bind, so each one carries the position of this
                // bind.
                mViewHolder.vDeleteImage.setVisibility(View.VISIBLE);
                mViewHolder.vDeleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteImageConfirmDialog(position);
                    }
                });
                mViewHolder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ShowBigImageActivity.class);
                        intent.putExtra("position", position);
                        // The cast holds because mList is the ArrayList made in the activity's
                        // constructor. The viewer receives every key and starts at this position.
                        intent.putStringArrayListExtra("imgs", (ArrayList<String>) mList);
                        startActivity(intent);
                    }
                });
                // Keys become URLs by prefixing OSSConfig.IMAGE_URL_PRE; the default product image
                // covers both loading and failure.
                Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + mList.get(position))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.mipmap.image_product_default).error(R.mipmap.image_product_default)
                        .into(mViewHolder.vSelectImage);
            }
        }

        /**
         * Replaces the backing list and rebinds all cells; afterwards the adapter reads the new
         * list, not mPictureUrls.
         */
        public void notifyDataSetChanged(List<String> list) {
            mList = list;
            notifyDataSetChanged();
        }

        /**
         * Holds the image view used both for photos and for the add icon, and the delete control
         * that only photo cells show.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private  ImageView vSelectImage;
            private  View vDeleteImage;

            private MyViewHolder(View view) {
                super(view);
                vSelectImage = (ImageView) view.findViewById(R.id.iv_select_image);
                vDeleteImage = view.findViewById(R.id.delete_image);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps an upload or compression from completing and touching the dialog
        // or adapter after the activity is destroyed.
        super.onDestroy();
        if (mLicenseImageOSSAsyncTask != null) {
            mLicenseImageOSSAsyncTask.cancel();
        }
        if (mCompressPicAyncTask != null) {
            mCompressPicAyncTask.cancel(true);
        }
    }
}
