/*
 * Lets the user photograph a store display, compress each shot, upload it to Alibaba OSS, show the
 * uploaded images in a horizontal strip, and then POST the whole record to the server, which
 * replies with a displayId that is handed back to the caller. The add tile in PictureAdapter
 * starts the flow. It goes through the permission check and the camera intent, which writes to
 * mImagePath. onActivityResult then runs CompressImageTask, which calls sendImageFileToOSS, which
 * calls addPhoto to append the object key to mOSSPaths. mOSSPaths is one list shared by the
 * activity and the adapter, and the submit button is enabled only while it is non-empty. One
 * progress dialog covers compression, upload and save, and pressing back on it cancels whichever
 * of those is running.
 */
package com.dalviren.you.ui.display;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.StockUploadProduct;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.MyProgressDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片上传
 */
public class DisplayUploadImageActivity extends BaseActivity {

    /**
     * 打开上传权限提示dialog点击设置界面之后返回要求的requestcode
     */
    private static final int TO_SET_THE_REQUEST_CODE_OF_THE_PAGE = 34;
    /**
     * 拍照获取权限时要求的requestcode
     */
    private static final int TAKING_PICTURES_FOR_PERMISSION_CODE = 17;
    /**
     * 从相机获取图像时的requestcode
     */
    private static final int FROM_CAMERA_CODE = 51;
    /**
     * Caps the adapter's item count, add tile included. With 4 photos the count is min(5, 5) = 5
     * and slot 4 is the add tile. With 5 photos the count stays 5, every slot is a photo, and the
     * add tile is no longer shown.
     */
    private static final int MAX_IMAGE = 5;
    private String dealerId;
    private String storeId;
    private String brandId;
    private TextView vArrangeStatus;
    private RecyclerView vRecyclerView;
    private PictureAdapter mPictureAdapter;
    /**
     * OSS object keys of uploaded images, in upload order. The adapter holds this same list
     * instance, so adds and removes here are what the strip shows after a refresh. It is also sent
     * as displayImages and kept in the saved instance state.
     */
    private List<String> mOSSPaths = new ArrayList<>();
    /**
     * 从相机取照之前记录的图片路径
     */
    private String mImagePath;
    /**
     * 图像压缩异步任务
     */
    private AsyncTask<?, ?, ?> mCompressPicAyncTask;
    /**
     * Handle of the running OSS upload, kept so the dialog's back action and onDestroy can cancel
     * it.
     */
    private OSSAsyncTask<PutObjectResult> mImageOSSAsyncTask;
    private ConfirmCancelDialog vGetPermissionDialog;
    /**
     * Read from the "before" extra. It selects which status string is shown and sends flag "1"
     * when true or "2" when false; the remark field is shown only when it is false.
     */
    private boolean isArrangeBefore;
    private String displayId;
    /**
     * Null when the extra is absent; saveDisplayRequest then sends an empty product array.
     */
    private List<StockUploadProduct> productList;
    private EditText vRemarkEdit;
    private Button vSubmitButton;
    private View vRemarkView;
    private String brandName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_upload_image);
        initToolBar(R.string.display, 0, R.color.white);
        // Restores the pending camera file path and the uploaded keys before initView builds the
        // adapter around mOSSPaths. The camera can return after the activity was recreated, and
        // onActivityResult reads mImagePath.
        if (savedInstanceState != null) {
            mImagePath = savedInstanceState.getString("mImagePath");
            mOSSPaths.addAll(savedInstanceState.getStringArrayList("mOSSPaths"));
        }
        initView();
        setListener();
        // initView wrote a count of "0" into the status text, so refreshing through the adapter
        // rewrites it with the restored count, and submit is enabled only if at least one key came
        // back.
        if (savedInstanceState != null) {
            mPictureAdapter.notifyDataSetChanged(mOSSPaths);
            vSubmitButton.setEnabled(mOSSPaths.size() > 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mImagePath", mImagePath);
        // Copied into an ArrayList because putStringArrayList takes that type while the field is
        // declared as List.
        outState.putStringArrayList("mOSSPaths", new ArrayList<>(mOSSPaths));
    }

    @Override
    protected void initView() {
        // A missing string extra stays null; org.json's put with a null value removes the key, so
        // that field is left out of the saved payload.
        dealerId = getIntent().getStringExtra("dealerId");
        storeId = getIntent().getStringExtra("storeId");
        brandId = getIntent().getStringExtra("brandId");
        brandName = getIntent().getStringExtra("brandName");
        displayId = getIntent().getStringExtra("displayId");
        isArrangeBefore = getIntent().getBooleanExtra("before", false);
        productList = getIntent().getParcelableArrayListExtra("productList");
        vRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        vRemarkEdit = (EditText) findViewById(R.id.et_remark);
        vSubmitButton = (Button) findViewById(R.id.save_button);
        vRemarkView = findViewById(R.id.layout_remark);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        vRecyclerView.setLayoutManager(mLinearLayoutManager);
        vArrangeStatus = (TextView) findViewById(R.id.tv_arrange_status);
        // Starts the status at "0"; the real count is written by the adapter's
        // notifyDataSetChanged(List).
        if (isArrangeBefore) {
            vArrangeStatus.setText(getString(R.string.arrange_before, "0"));
        } else {
            vArrangeStatus.setText(getString(R.string.arrange_after, "0"));
            vRemarkView.setVisibility(View.VISIBLE);
        }
        vToolbar.setTitle(brandName);
        // The dialog must exist before setListener runs, because setListener attaches the back
        // listener to it.
        mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);
        mPictureAdapter = new PictureAdapter(mOSSPaths);
        vRecyclerView.setAdapter(mPictureAdapter);
    }

    @Override
    protected void setListener() {
        // Backing out of the dialog cancels all three kinds of work. A cancelled upload reaches
        // onFailure and shows the cancel toast. A cancelled AsyncTask calls onCancelled instead of
        // onPostExecute, so no upload starts after it.
        mMyProgressDialog.setOnBackPressedListener(new MyProgressDialog.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                if (mImageOSSAsyncTask != null) {
                    mImageOSSAsyncTask.cancel();
                }
                if (mCompressPicAyncTask != null) {
                    mCompressPicAyncTask.cancel(true);
                }
                if (queue != null) {
                    // Matches the setTag(TAG) on the save request, so only this screen's queued
                    // requests are dropped.
                    queue.cancelAll(TAG);
                }
            }
        });
        vSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDisplayRequest();
            }
        });
    }
    //保存陈列详情

    private void saveDisplayRequest() {
        // Builds one JSON object and sends it as the single form field requestData. The dialog
        // stays up until onResult or the error listener dismisses it.
        showProgressDialog(R.string.wait_moment);
        Map<String, String> params = new ArrayMap<>();
        JSONObject paramsJSON = new JSONObject();
        try {
            paramsJSON.put("dealerId", dealerId);
            paramsJSON.put("storeId", storeId);
            paramsJSON.put("brandId", brandId);
            paramsJSON.put("brandName", brandName);
            // "1" marks the before-arrangement upload and "2" the after one, mirroring
            // isArrangeBefore.
            paramsJSON.put("flag", isArrangeBefore ? "1" : "2");
            paramsJSON.put("remark", vRemarkEdit.getText().toString());
            paramsJSON.put("displayId", displayId);
            JSONArray imageArray = new JSONArray();
            // Image keys go out in the order they were added, minus any the user deleted.
            for (String s : mOSSPaths) {
                imageArray.put(s);
            }
            paramsJSON.put("displayImages", imageArray);
            JSONArray productArray = new JSONArray();
            // With no product list the key is still present, holding an empty array.
            if (productList == null) {
                paramsJSON.put("displayProductList", productArray);
            } else {
                for (StockUploadProduct product : productList) {
                    JSONObject productJSON = new JSONObject();
                    productJSON.put("skuId", product.getSkuId());
                    // The quantity is sent as a string by concatenating it with an empty string.
                    productJSON.put("reportNum", "" + product.getSkuNum());
                    productArray.put(productJSON);
                    paramsJSON.put("displayProductList", productArray);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("params:" + paramsJSON.toString());
        params.put("requestData", paramsJSON.toString());
        String url = HttpHelper.HTTP_URL + "/inter/visitDisplay/saveVisitDisplay";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // ParseDataHandler runs executeParseData on the raw text and then hands its result
                // to onResult; start() begins that sequence.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // Only on a success code is displayId read from the top level of the
                        // response; optString yields an empty string when the field is absent.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            try {
                                result.setResponseObject(new JSONObject(data).optString("displayId"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            String displayId = (String) responseData.getResponseObject();
                            showToast(R.string.commit_success);
                            // Reuses the launching intent as the result, so the caller gets its
                            // own extras back plus the returned displayId.
                            Intent intent = getIntent();
                            intent.putExtra("displayId", displayId);
                            setResult(RESULT_OK, intent);
                            goBack();
                        } else {
                            handlerException(responseData);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showNetErrorInfo();
                dimissProgressDialog();
            }
        });
        // Sends the session cookie in the header and tags the request so the dialog's back action
        // can cancel it.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 压缩拍照获取的图片并上传
     */
    private void addTakePhotoImage(String imagePath) {
        // The dialog opened here stays up through compression and upload. It is closed on upload
        // success, upload failure or compression failure.
        showProgressDialog(R.string.wait_moment);
        mCompressPicAyncTask = new CompressImageTask().execute(imagePath);
    }

    private void sendImageFileToOSS(String filePath) {
        // Builds the object key from OSSConfig.PATH, "image/display/" and a key derived from the
        // user name. Only this key is stored in mOSSPaths; the adapter adds IMAGE_URL_PRE when it
        // displays the image.
        PutObjectRequest put = new PutObjectRequest(
                OSSConfig.OSS_BUCKET,
                OSSConfig.PATH + "image/display/" + Utils.getImageObjectKey(mainApplication.getUserInfo().getUserName()),
                filePath);
        // The progress callback is empty, so the dialog shows no percentage.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // Both outcomes are posted through mHandler before they touch the dialog, the list or the
        // views.
        mImageOSSAsyncTask = MainApplication.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The object key, not a full URL, is what gets stored and later submitted.
                String imageUrl = request.getObjectKey();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        addPhoto(imageUrl);
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientExcepion, final ServiceException serviceException) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        System.out.println("message:" + String.valueOf(clientExcepion));
                        // A cancellation, from back on the dialog or from onDestroy, is told apart
                        // by its message text and gets its own toast instead of the network error.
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

    private void addPhoto(String url) {
        mOSSPaths.add(url);
        mPictureAdapter.notifyDataSetChanged(mOSSPaths);
        // Right after an add the size is at least 1, so this branch always enables submit.
        if (mOSSPaths.size() > 0) {
            vSubmitButton.setEnabled(true);
        } else {
            vSubmitButton.setEnabled(false);
        }
    }

    /**
     * 向用户请求使用拍照上传文件的权限
     */
    private void requestPermissionTakingPictures() {
        // If all three permissions are already held it goes straight to the camera. Otherwise
        // AndPermission, given callback(this), reports the outcome to the methods annotated with
        // the same request code.
        if (AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            fromCamera();
        } else {
            AndPermission.with(this)
                    .requestCode(TAKING_PICTURES_FOR_PERMISSION_CODE)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(this)
                    .start();
        }
    }

    /**
     * 从相机获取
     */
    private void fromCamera() {
        // Devices without a camera get a toast and no intent.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Makes sure the compress folder exists, because the camera app writes straight into
            // it.
            if (!(new File(Utils.getPath() + "compress/").exists())) {
                new File(Utils.getPath() + "compress/").mkdirs();
            }
            // A millisecond timestamp keeps repeated shots in distinct files. The path is stored
            // before launch so onActivityResult knows which file to check.
            mImagePath = Utils.getPath() + "compress/" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";
            File file = new File(mImagePath);
            Uri imageUri;
            if (Utils.hasN()) {
                String authority = getPackageName() + ".provider";
                imageUri = FileProvider.getUriForFile(mContext, authority, file);
            } else {
                imageUri = Uri.fromFile(file);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The result comes back to onActivityResult under FROM_CAMERA_CODE.
            startActivityNoAnimForResult(intent, FROM_CAMERA_CODE);
        } else {
            showToast(R.string.device_not_support_camera);
        }
    }

    /**
     * Called by AndPermission when the request under TAKING_PICTURES_FOR_PERMISSION_CODE is
     * granted; it goes on to the camera.
     */
    @PermissionYes(TAKING_PICTURES_FOR_PERMISSION_CODE)
    public void getPermissionYes(List<String> grantedPermissions) {
        fromCamera();
    }

    @PermissionNo(TAKING_PICTURES_FOR_PERMISSION_CODE)
    public void getPermissionNo(List<String> deniedPermissions) {
        // 用户否勾选了不再提示并且拒绝了权限,才提示跳转应用设置界面.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            showGetPermissionDialog();
        }
    }

    /**
     * 显示无权限提示框
     */
    private void showGetPermissionDialog() {
        // Dismisses any earlier dialog so repeated denials do not stack dialogs.
        if (vGetPermissionDialog != null) {
            vGetPermissionDialog.dismiss();
        }
        vGetPermissionDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {

            }

            @Override
            public void onConfirm() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // Opens this app's system settings. On return, onActivityResult only closes the
                // dialog and does not recheck permissions; the user taps the add tile again.
                startActivityForResult(intent, TO_SET_THE_REQUEST_CODE_OF_THE_PAGE);
            }

            @Override
            public void onCancel() {
                if (vGetPermissionDialog != null) {
                    vGetPermissionDialog.dismiss();
                }
            }
        }, R.style.dialog);
        vGetPermissionDialog.setTips(R.string.warm_tip);
        vGetPermissionDialog.setMessage(R.string.open_camera_memory_tip);
        vGetPermissionDialog.setConfirmText(R.string.permission_setting);
        // Only the buttons can close the dialog; back and outside touches are ignored.
        vGetPermissionDialog.setCancelable(false);
        vGetPermissionDialog.setCanceledOnTouchOutside(false);
        vGetPermissionDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the camera is handled; any other result leaves no photo
        // added.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FROM_CAMERA_CODE:
                    // File.length() is 0 for a missing file, so a shot that was cancelled or not
                    // written leads to the retry toast.
                    if (!TextUtils.isEmpty(mImagePath) && new File(mImagePath).length() > 0) {
                        addTakePhotoImage(mImagePath);
                    } else {
                        showToast(R.string.please_take_photo_try_again);
                    }
                    break;
            }
        }
        // Checked regardless of resultCode, so coming back from settings always closes the
        // permission dialog.
        if (requestCode == TO_SET_THE_REQUEST_CODE_OF_THE_PAGE) {
            if (vGetPermissionDialog != null) {
                vGetPermissionDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels compression and upload started by this screen so their callbacks do not go on to
        // upload or update views after it is gone.
        if (mCompressPicAyncTask != null) {
            mCompressPicAyncTask.cancel(true);
        }
        if (mImageOSSAsyncTask != null) {
            mImageOSSAsyncTask.cancel();
        }
    }

    /**
     * Shows the uploaded keys as thumbnails plus a trailing add tile. It holds the same list as
     * mOSSPaths and updates the status count on each refresh.
     */
    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {
        private List<String> mList;

        private PictureAdapter(List<String> list) {
            mList = list;
            if (mList == null) {
                mList = new ArrayList<>();
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot for the add tile, capped at MAX_IMAGE: 0 keys gives 1 item, which is
            // only the add tile.
            return Math.min(mList.size() + 1, MAX_IMAGE);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder mViewHolder, final int position) {
            // The slot just past the last key is the add tile. Once the count hits the cap there
            // is no such slot.
            if (position == mList.size()) {
                mViewHolder.vDeleteImage.setVisibility(View.GONE);
                mViewHolder.vSelectImage.setImageResource(R.mipmap.ic_add_image);
                mViewHolder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPermissionTakingPictures();
                    }
                });
            } else {
                mViewHolder.vDeleteImage.setVisibility(View.VISIBLE);
                mViewHolder.vDeleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the holder's current adapter position rather than the bound
                        // position, because earlier deletions shift positions before the next
                        // rebind.
                        mOSSPaths.remove(mViewHolder.getAdapterPosition());
                        notifyDataSetChanged(mOSSPaths);
                        if (mOSSPaths.size() > 0) {
                            vSubmitButton.setEnabled(true);
                        } else {
                            vSubmitButton.setEnabled(false);
                        }
                    }
                });
                // Holders are recycled, so a holder that was once the add tile would otherwise
                // still open the camera when tapped.
                mViewHolder.vSelectImage.setOnClickListener(null);
                // Prefixes the stored key with IMAGE_URL_PRE to form the load address and shows
                // the default product image while loading or on error.
                Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + mList.get(position))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.mipmap.image_product_default)
                        .error(R.mipmap.image_product_default)
                        .into(mViewHolder.vSelectImage);
            }
        }

        /**
         * Re-points mList, rewrites the before/after count text from its size and then refreshes
         * every item.
         */
        public void notifyDataSetChanged(List<String> list) {
            mList = list;
            if (isArrangeBefore) {
                vArrangeStatus.setText(getString(R.string.arrange_before, "" + mList.size()));
            } else {
                vArrangeStatus.setText(getString(R.string.arrange_after, "" + mList.size()));
            }
            notifyDataSetChanged();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView vSelectImage;
            private View vDeleteImage;

            private MyViewHolder(View view) {
                super(view);
                vSelectImage = (ImageView) view.findViewById(R.id.iv_select_image);
                vDeleteImage = view.findViewById(R.id.delete_image);
            }
        }
    }

    /**
     * 压缩拍照获取的图片
     */
    private class CompressImageTask extends AsyncTask<String, String, String> {

        /**
         * Carries the path from the background step to onPostExecute. On success it is replaced by
         * the compressed file's path.
         */
        private String filePath;

        @Override
        protected String doInBackground(String... params) {
            filePath = params[0];
            try {
                // Compression happens off the main thread in Utils.compressImageToFile. Any
                // exception there turns into the "Failure" result.
                File mCompressFile = Utils.compressImageToFile(filePath, 720, 1280, 300);
                filePath = mCompressFile.getAbsolutePath();
                return "Success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Failure";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Success")) {
                // If the dialog is no longer showing, the compressed file is not uploaded.
                if (mMyProgressDialog.isShowing()) {
                    //将压缩成功后的图片发送至OSS
                    sendImageFileToOSS(filePath);
                }
            } else {
                // On failure the dialog is closed and a compression-failure toast is shown, so the
                // user can take the photo again.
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
}
