/*
 * Lets the user request a new storefront door-header photo for one store, or revise an existing
 * request. It loads the store's details by storeId and shows the current door-header image, then
 * lets the user take a new photo with the camera. The captured file is compressed on a background
 * task and uploaded to the OSS bucket, and the returned object key becomes mNewImgPath, which
 * enables submitting. Submit posts an add request when there is no id extra and an update request
 * when there is one, and both post a RefreshDataEvent on success. One progress dialog spans
 * compression, upload and the submit calls, and pressing back on it cancels each of those that
 * exists.
 */
package com.dalviren.you.ui.terminator;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.dalviren.you.event.RefreshDataEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.DoorHeadStoreDetail;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Holds the photo state shared by all the flows. mImagePath is the raw camera file, mNewImgPath is
 * the uploaded key, and the two task fields track work in progress that back press or onDestroy
 * may cancel.
 */
public class TerminatorDoorHeaderEditActivity extends BaseActivity{
    private StatusSwitchLayout vStatusSwitchLayout;
    private View vContentView;
    private TextView vStoreName;
    private TextView vStoreAddress;
    private TextView vBossName;
    private TextView vBossMobile;
    private ImageView vOldImage;
    private ImageView vNewImage;
    /**
     * Delete control for the new photo. showPhoto makes it visible and confirming the delete
     * dialog hides it again, so it is visible only while mNewImgPath is set.
     */
    private View vDeleteImageView;
    private EditText vRemarkEdit;
    private Button vSubmitButton;

    /**
     * Apply-record id from the "id" extra. When it is empty, submit calls the add endpoint with
     * storeId; otherwise submit calls the update endpoint with this id.
     */
    private String id;
    private String storeId;
    /**
     * Object key of the store's current door-header image, set in setDataToView. The old image
     * opens the full-screen viewer only when this is non-empty, that is, after the detail has
     * loaded.
     */
    private String mOldImgPath;
    /**
     * Object key of the newly uploaded photo. showPhoto sets it and delete confirmation sets it to
     * null. It is sent as newDoorheadImg, and the new-image tap handlers use it to choose between
     * preview and capture.
     */
    private String mNewImgPath;
    /**
     * Kept so the progress dialog's back handler and onDestroy can cancel compression before it
     * hands off to the upload.
     */
    private AsyncTask<?, ?, ?> mCompressPicAyncTask;
    /**
     * Upload handle. Cancelling it makes the OSS callback report failure with a cancel message,
     * which sendImageFileToOSS turns into the cancel toast.
     */
    private OSSAsyncTask<PutObjectResult> mImageOSSAsyncTask;
    private ConfirmCancelDialog mGetPermissionDialog;
    private ConfirmCancelDialog mDeleteConfirmDialog;
    /**
     * Path the camera app is told to write to. fromCamera sets it and onActivityResult reads it
     * back to find the captured photo.
     */
    private String mImagePath;
    /**
     * The three request codes are distinct so the AndPermission callbacks and onActivityResult can
     * tell the permission request, the camera result and the return from the settings screen
     * apart.
     */
    private static final int TAKING_PICTURES_FOR_PERMISSION_CODE = 17;
    private static final int FROM_CAMERA_CODE = 51;
    private static final int TO_SET_THE_REQUEST_CODE_OF_THE_PAGE = 34;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_door_header_modify);
        initToolBar(R.string.teminator_door_header_edit, 0, R.color.white);
        initView();
        setListener();

        // Runs after setListener, so the failure layout's retry tap is already wired by the time
        // this first load can fail.
        getStoreDetailRequest();
    }

    @Override
    protected void initView() {
        // Either extra may be missing. A missing id makes submit take the add path.
        id = getIntent().getStringExtra("id");
        storeId = getIntent().getStringExtra("storeId");
        vStatusSwitchLayout = (StatusSwitchLayout)findViewById(R.id.status_layout);
        vContentView = findViewById(R.id.layout_content);
        // Registers the content view so the status layout can switch between it and its request
        // and failure states.
        vStatusSwitchLayout.setContentView(vContentView);
        vStoreName = (TextView)findViewById(R.id.tv_store_name);
        vStoreAddress = (TextView)findViewById(R.id.tv_contact_address);
        vBossName = (TextView)findViewById(R.id.tv_contact_name);
        vBossMobile = (TextView)findViewById(R.id.tv_contact_phone);

        vOldImage = (ImageView)findViewById(R.id.old_image_store);
        vNewImage = (ImageView)findViewById(R.id.new_image_store);
        vDeleteImageView = findViewById(R.id.delete_image);
        vRemarkEdit = (EditText)findViewById(R.id.et_remark);
        vSubmitButton = (Button)findViewById(R.id.submit_button);

        // Created here because setListener attaches the back handler to this dialog; onCreate must
        // call initView before setListener.
        mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);
    }

    @Override
    protected void setListener() {
        // Back on the progress dialog stops everything in flight: the OSS upload, the compression
        // task and every Volley request tagged TAG.
        mMyProgressDialog.setOnBackPressedListener(new MyProgressDialog.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                if (mImageOSSAsyncTask != null) {
                    mImageOSSAsyncTask.cancel();
                }

                if (mCompressPicAyncTask != null) {
                    // A cancelled AsyncTask does not get onPostExecute, so no upload starts from a
                    // compression that was cancelled here.
                    mCompressPicAyncTask.cancel(true);
                }

                if (queue != null) {
                    queue.cancelAll(TAG);
                }
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry: show the loading state again and repeat the detail request.
                vStatusSwitchLayout.showRequestLayout();
                getStoreDetailRequest();
            }
        });

        vSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button serves both flows. Which endpoint it calls depends only on
                // whether an id came in with the intent.
                if (TextUtils.isEmpty(id)) {
                    addDoorHeadApplyRequest();
                } else {
                    updateDoorHeadApplyRequest();
                }
            }
        });

        vOldImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to preview until the detail has loaded and set mOldImgPath.
                if (!TextUtils.isEmpty(mOldImgPath)) {
                    Intent intent = new Intent(mContext, ShowBigImageActivity.class);
                    List<String> list = new ArrayList<String>();
                    list.add(mOldImgPath);
                    // The list was created as an ArrayList, so this raw cast to the type
                    // putStringArrayListExtra needs always succeeds.
                    intent.putStringArrayListExtra("imgs", (ArrayList)list);
                    startActivity(intent);
                }
            }
        });

        vNewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any upload, a tap starts the permission check and camera. showPhoto
                // replaces this listener once a photo exists.
                if (TextUtils.isEmpty(mNewImgPath)) {
                    requestPermissionTakingPictures();
                }
            }
        });

        vDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteImageConfirmDialog();
            }
        });
    }

    /**
     * Fills the store fields from the loaded detail and keeps the old image key for the preview
     * tap.
     */
    private void setDataToView(DoorHeadStoreDetail doorHeadStoreDetail) {
        vStoreName.setText(doorHeadStoreDetail.getStoreName());
        vStoreAddress.setText(doorHeadStoreDetail.getStoreAddress());
        vBossName.setText(doorHeadStoreDetail.getBossName());
        vBossMobile.setText(doorHeadStoreDetail.getBossMobile());
        // The detail holds an object key that is appended to IMAGE_URL_PRE to form the load URL.
        // The default drawable shows while loading and if the load fails.
        Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + doorHeadStoreDetail.getOldDoorheadImg()).centerCrop().
                diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.img_default).
                error(R.drawable.img_default).into(vOldImage);
        mOldImgPath = doorHeadStoreDetail.getOldDoorheadImg();
    }

    /**
     * Loads the store detail for storeId. ParseDataHandler calls executeParseData to build the
     * result, then onResult applies it to the views or shows the failure layout.
     */
    private void getStoreDetailRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/storeDoorHead/getStoreDetail";
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("storeId", storeId);

        // The tag TAG lets the back handler cancel this request.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        // The detail object is attached only for the success code, so onResult
                        // casts getResponseObject only in its success branch.
                        BaseResponseData entity = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(entity.getCode())) {
                            DoorHeadStoreDetail doorHeadStoreDetail = JsonUtil.parseDoorHeadStoreDetail(response);
                            entity.setResponseObject(doorHeadStoreDetail);
                        }
                        return entity;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            DoorHeadStoreDetail doorHeadStoreDetail = (DoorHeadStoreDetail)result.getResponseObject();
                            setDataToView(doorHeadStoreDetail);
                            vStatusSwitchLayout.showContentLayout();
                        } else {
                            // Server-side error: handlerException reports it, and the failure
                            // layout offers a tap to retry.
                            handlerException(result);
                            vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failure, such as no network or a timeout, also ends in the retryable
                // failure layout.
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        // Each request carries the session cookie header and form params built from the map, and
        // the TAG tag makes it cancellable.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Creates a new apply record for storeId with the uploaded image key and trimmed remark. The
     * progress dialog stays up until the response is handled or the request fails.
     */
    private void addDoorHeadApplyRequest() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/storeDoorHead/addStoreDoorHeadApply";
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("storeId", storeId);
        map.put("newDoorheadImg", mNewImgPath);
        map.put("remark", vRemarkEdit.getText().toString().trim());

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData entity = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(entity.getCode())) {
                            // The new record's id is read from the top-level "id" field. optString
                            // does not throw when the field is missing, and a JSON parse error
                            // only leaves the response object unset.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String id = jsonObject.optString("id");
                                entity.setResponseObject(id);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return entity;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            // Tells other screens that listen for this refreshType to reload their
                            // door-header data.
                            RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
                            refreshDataEvent.refreshType = "door_header_refresh_data_type";
                            EventBus.getDefault().post(refreshDataEvent);
                            // Opens the success screen with the new apply id and finishes this
                            // one, so back from there does not return to a form that was already
                            // submitted.
                            String applyId = (String)result.getResponseObject();
                            Intent intent = new Intent(mContext, TerminatorDoorHeaderApplySuccessActivity.class);
                            intent.putExtra("id", applyId);
                            startActivity(intent);
                            finish();
                        } else {
                            handlerException(result);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                dimissProgressDialog();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Updates the existing apply record named by id, sending the same image and remark fields as
     * the add path. Success needs no payload, only the code.
     */
    private void updateDoorHeadApplyRequest() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/storeDoorHead/updateStoreDoorHeadApply";
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("id", id);
        map.put("newDoorheadImg", mNewImgPath);
        map.put("remark", vRemarkEdit.getText().toString().trim());

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData entity = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(entity.getCode())) {

                        }
                        return entity;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            // Same refresh broadcast as the add path, so lists update whichever
                            // way the record changed.
                            RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
                            refreshDataEvent.refreshType = "door_header_refresh_data_type";
                            EventBus.getDefault().post(refreshDataEvent);
                            showToast(R.string.update_success);
                            // Reports RESULT_OK to a caller that started this screen for a result
                            // before leaving.
                            setResult(RESULT_OK);
                            goBack();
                        } else {
                            handlerException(result);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                dimissProgressDialog();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Entry point after a successful capture.
     */
    private void addTakePhotoImage(String imagePath) {
        // The dialog raised here stays up through compression and upload. It closes when the
        // upload finishes or fails, when compression fails, or when back cancels the work.
        showProgressDialog(R.string.wait_moment);
        //压缩图片
        mCompressPicAyncTask = new CompressImageTask().execute(imagePath);
    }

    /**
     * Compresses the captured photo off the main thread. The compressed path is kept in filePath
     * for onPostExecute, and the returned string only marks success or failure.
     */
    private class CompressImageTask extends AsyncTask<String, String, String> {
        private String filePath;
        @Override
        protected String doInBackground(String... params) {
            filePath = params[0];
            try {
                // The compressed file's path replaces the captured one, so the upload sends the
                // smaller file.
                File mCompressFile = Utils.compressImageToFile(filePath, 720, 1280, 300);
                filePath = mCompressFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from compression ends as the failure toast in onPostExecute.
                return "Failure";
            }
            return "Success";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Success")) {
                // Uploads only while the dialog is still showing. If it has already been closed,
                // the compressed file is not sent.
                if (mMyProgressDialog.isShowing()) {
                    sendImageFileToOSS(filePath);
                }
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the waiting state so the user can take another photo.
                        dimissProgressDialog();
                        showToast(R.string.compress_image_failure);
                    }
                });
            }
        }
    }

    /**
     * Uploads the file at path to OSS_BUCKET under OSSConfig.PATH + "image/door_head/" plus a key
     * made from the current user name. It keeps the task handle so the upload can be cancelled.
     */
    private void sendImageFileToOSS(String path) {
        PutObjectRequest put = new PutObjectRequest(OSSConfig.OSS_BUCKET, OSSConfig.PATH + "image/door_head/"
                + Utils.getImageObjectKey(mainApplication.getUserInfo().getUserName()), path);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {

            }
        });
        mImageOSSAsyncTask = MainApplication.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                // Only the object key is kept. It is stored and later prefixed with IMAGE_URL_PRE
                // for display.
                final String imageUrl = putObjectRequest.getObjectKey();
                // The UI work runs as a Runnable posted to mHandler, not directly inside the OSS
                // callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        showPhoto(imageUrl);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, final ClientException clientExcepion, ServiceException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        System.out.println("message:" + String.valueOf(clientExcepion));
                        // Cancelling from back press or onDestroy surfaces here as a
                        // ClientException with this message and shows the cancel toast. Other
                        // failures show the network error, including service errors where
                        // clientExcepion is null.
                        if (clientExcepion != null && clientExcepion.getMessage().contains("This task is cancelled")) {
                            showToast(R.string.cancel_upload_image);
                        } else {
                            showNetErrorInfo();
                        }
                    }
                });
            }
        });
    }

    /**
     * Applies a finished upload: stores the key, enables submit, shows the delete control and
     * loads the photo from IMAGE_URL_PRE plus the key.
     */
    private void showPhoto(String imageUrl) {
        mNewImgPath = imageUrl;
        vSubmitButton.setEnabled(true);
        vDeleteImageView.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + mNewImgPath).centerCrop().
                diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.img_default).
                error(R.drawable.img_default).into(vNewImage);
        // From now on a tap previews the uploaded photo. After deletion this listener stays, and a
        // tap starts a new capture instead.
        vNewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set to null by delete confirmation, so the same listener also covers the state
                // after deletion.
                if (TextUtils.isEmpty(mNewImgPath)) {
                    requestPermissionTakingPictures();
                    return;
                }
                Intent intent = new Intent(mContext, ShowBigImageActivity.class);
                List<String> list = new ArrayList<String>();
                list.add(mNewImgPath);
                intent.putStringArrayListExtra("imgs", (ArrayList)list);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the camera at once when camera and both storage permissions are held. Otherwise it
     * asks AndPermission, which reports back to the methods annotated with this request code.
     */
    private void requestPermissionTakingPictures() {
        if(!AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AndPermission.with(this)
                    .requestCode(TAKING_PICTURES_FOR_PERMISSION_CODE)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(this)
                    .start();
        }else{
            fromCamera();
        }
    }

    /**
     * Starts the system camera with an output file under Utils.getPath() + "compress/". A device
     * without a camera gets a toast instead.
     */
    private void fromCamera() {
        PackageManager pm = mContext.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // mkdirs creates any missing parent folders so the camera app can write the file.
            if(!new File(Utils.getPath() + "compress/").exists()) {
                new File(Utils.getPath() + "compress/").mkdirs();
            }
            // A millisecond timestamp name means two shots taken a second apart write to different
            // files.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
            String filename = sdf.format(new Date());
            mImagePath = Utils.getPath() + "compress/" + filename + ".jpg";
            File file = new File(mImagePath);
            Uri uri;
            // When Utils.hasN() is true, the URI comes from FileProvider with authority
            // packageName + ".provider", which must match a provider the app declares. Otherwise a
            // plain file URI is passed.
            if (Utils.hasN()) {
                String authority = getPackageName() + ".provider";
                uri = FileProvider.getUriForFile(mContext, authority, file);
            }else{
                uri = Uri.fromFile(file);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The result comes back in onActivityResult under FROM_CAMERA_CODE, which then reads
            // mImagePath.
            startActivityNoAnimForResult(intent, FROM_CAMERA_CODE);
        } else {
            showToast(R.string.device_not_support_camera);
        }
    }

    /**
     * AndPermission calls this when the request with TAKING_PICTURES_FOR_PERMISSION_CODE is
     * granted, so capture continues straight away.
     */
    @PermissionYes(TAKING_PICTURES_FOR_PERMISSION_CODE)
    public void getPermissionYes(List<String> grantedPermissions) {
        fromCamera();
    }

    /**
     * Only a permanent denial leads to the settings dialog. An ordinary denial does nothing, so
     * the next tap asks again.
     */
    @PermissionNo(TAKING_PICTURES_FOR_PERMISSION_CODE)
    public void getPermissionNo(List<String> deniedPermissions) {
        if(AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)){
            showGetPermissionDialog();
        }
    }

    /**
     * Explains why the camera and storage are needed and offers to open this app's system settings
     * page.
     */
    private void showGetPermissionDialog() {
        // Any earlier dialog is dismissed first, so no more than one is ever on screen.
        if (mGetPermissionDialog != null) {
            mGetPermissionDialog.dismiss();
        }
        mGetPermissionDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() { }

            @Override
            public void onConfirm() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // The return from settings reaches onActivityResult with this code, which closes
                // the dialog.
                startActivityForResult(intent, TO_SET_THE_REQUEST_CODE_OF_THE_PAGE);
            }

            @Override
            public void onCancel() {
                if (mGetPermissionDialog != null) {
                    mGetPermissionDialog.dismiss();
                }
            }
        }, R.style.dialog);
        mGetPermissionDialog.setTips(R.string.warm_tip);
        mGetPermissionDialog.setMessage(R.string.open_camera_memory_tip);
        mGetPermissionDialog.setConfirmText(R.string.permission_setting);
        // Back presses and outside taps are ignored, so only the two buttons close it.
        mGetPermissionDialog.setCancelable(false);
        mGetPermissionDialog.setCanceledOnTouchOutside(false);
        mGetPermissionDialog.show();
    }

    /**
     * Asks before discarding the uploaded photo, dismissing any earlier copy of the dialog first.
     */
    private void showDeleteImageConfirmDialog() {
        if (mDeleteConfirmDialog != null) {
            mDeleteConfirmDialog.dismiss();
        }
        mDeleteConfirmDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onCancel() {
                mDeleteConfirmDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                mDeleteConfirmDialog.dismiss();
                // Returns to the no-photo state: no key to submit, submit disabled, delete hidden
                // and the add placeholder shown.
                mNewImgPath = null;
                vSubmitButton.setEnabled(false);
                vDeleteImageView.setVisibility(View.INVISIBLE);
                vNewImage.setImageResource(R.mipmap.ic_add_image);
            }

            @Override
            public void onSingle() {

            }
        }, R.style.dialog);
        mDeleteConfirmDialog.setMessage(R.string.confirm_delete_image);
        mDeleteConfirmDialog.setCancelTextColorDark();
        mDeleteConfirmDialog.setConfirmTextColorDark();
        mDeleteConfirmDialog.show();
    }

    /**
     * Handles the camera result and the return from app settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FROM_CAMERA_CODE:
                    // mImagePath is empty if fromCamera never set it, and then there is no file to
                    // look for.
                    if (!TextUtils.isEmpty(mImagePath)) {
                        File mImageFile = new File(mImagePath);
                        // A zero length means no photo was written. File.length() is also 0 for a
                        // file that does not exist, so a missing output file lands here too.
                        if (mImageFile.length() > 0) {
                            addTakePhotoImage(mImagePath);
                        } else {
                            showToast(R.string.please_take_photo_try_again);
                        }
                    } else {
                        showToast(R.string.please_take_photo_try_again);
                    }
                    break;
                default:
                    break;
            }
        }

        // Checked outside the RESULT_OK branch, so the permission dialog closes however the
        // settings screen returns.
        if (requestCode == TO_SET_THE_REQUEST_CODE_OF_THE_PAGE) {
            if (mGetPermissionDialog != null) {
                mGetPermissionDialog.dismiss();
            }
        }
    }

    /**
     * Stops the compression task so it cannot continue into an upload, and cancels any running
     * upload.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCompressPicAyncTask != null) {
            mCompressPicAyncTask.cancel(true);
        }
        if (mImageOSSAsyncTask != null) {
            mImageOSSAsyncTask.cancel();
        }
    }
}
