/*
 * Records one step of a store visit: it gets a device location, lets the user take up to five
 * photos, and submits the visit to the server. onCreate reads the visit type and ids from the
 * intent, shapes the layout for that type, and starts a location request. Tapping the grid's add
 * tile checks permissions and opens the camera. The camera result is compressed in a
 * CompressImageTask, uploaded by sendImageFileToOSS, and its object key is appended by addPhoto to
 * mPictureUrl, a list the adapter shares. The submit menu runs checkData and then
 * submitVisitTaskRequest, and mImagePath and mPictureUrl are carried through activity recreation
 * in the saved state.
 */
package com.dalviren.you.ui.visit;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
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
import com.baidu.location.BDLocation;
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
import com.dalviren.you.event.VisitFinishEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.util.BaiduMapLocationManager;
import com.dalviren.you.util.FullyGridLayoutManager;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 定位拍照页面
 */

public class LocationTakePicturesActivity extends BaseActivity {

    /**
     * Request codes: 34 is matched in onActivityResult for the camera, 17 ties the AndPermission
     * request to the annotated callbacks below, and 51 marks the return from the app settings
     * screen.
     */
    public static final int FROM_CAMERA_CODE = 34;
    public static final int TAKING_PICTURES_FOR_PERMISSION_CODE = 17;
    public static final int TO_SET_THE_REQUEST_CODE_OF_THE_PAGE = 51;
    /**
     * Caps the number of photos: the adapter hides its add tile once it would sit at this
     * position.
     */
    private static final int MAX_IMAGE = 5;

    private String storeId;
    private String planId;
    /**
     * Read from the "visit_type" extra; it picks the title, the visible sections and the rules in
     * checkData. It must not be null, because a Java switch on a null String throws
     * NullPointerException.
     */
    private String visitType;
    private TextView vLocation, vPictureTitle;
    private EditText vRemarkEdit;
    private RecyclerView vRecyclerView;
    /**
     * Holds upload object keys, not full URLs. The adapter holds this same instance, so changes
     * here are what the grid shows, and the list is sent as imageUrlArray.
     */
    private List<String> mPictureUrl = new ArrayList<>();
    private PictureAdapter mAdapter;
    private View vAgainLocation;

    /**
     * Both stay null until a location fix arrives; checkData treats empty values as a failed
     * location for "DWPZ".
     */
    private String longitude;
    private String latitude;

    /**
     * Path the camera writes into; it is kept in the saved state so onActivityResult can still
     * find the file if the activity is recreated while the camera is open.
     */
    private String mImagePath;
    /**
     * Only the most recent upload is kept here, so onDestroy can cancel it.
     */
    private OSSAsyncTask<PutObjectResult> mLicenseImageOSSAsyncTask;
    private ConfirmCancelDialog vGetPermissionDialog;

    private BaiduMapLocationManager baiduMapLocationManager;
    /**
     * Format resource filled with the current photo count and MAX_IMAGE; "JPTB" swaps in a
     * different string.
     */
    private int pictureRes = R.string.photo_upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_take_pictures);
        // initView must run before setListener, because the listeners use views found there;
        // startBaiduLocation runs last since it touches vAgainLocation and vLocation.
        initToolBar(" ", getString(R.string.submit), R.color.white);
        initView();
        setListener();
        startBaiduLocation();
    }

    @Override
    protected void initView() {
        visitType = getIntent().getStringExtra("visit_type");
        storeId = getIntent().getStringExtra("store_id");
        planId = getIntent().getStringExtra("plan_id");
        vMenuText.setTextColor(getResources().getColor(R.color.main_color));
        vLocation = (TextView) findViewById(R.id.tv_location);
        vPictureTitle = (TextView) findViewById(R.id.picture_title);
        vRemarkEdit = (EditText) findViewById(R.id.et_remark);
        View vUploadPicturesLayout = findViewById(R.id.layout_upload_pictures);
        View vLocationLayout = findViewById(R.id.layout_location);
        findViewById(R.id.point_picture);
        View vPointRemark = findViewById(R.id.point_remark);
        vAgainLocation = findViewById(R.id.layout_again_location);
        vRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Three-column vertical grid of photo tiles.
        vRecyclerView.setLayoutManager(new FullyGridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
        vRecyclerView.setHasFixedSize(true);
        // The adapter receives mPictureUrl itself, not a copy, so addPhoto and deletions stay
        // visible to it.
        mAdapter = new PictureAdapter(mPictureUrl);
        vRecyclerView.setAdapter(mAdapter);

        // Only these four types change the layout; any other value, such as "CLZS" or "KCSC"
        // (which checkData handles), keeps the layout's defaults.
        switch (visitType) {
            case "DWPZ":
                vLocationLayout.setVisibility(View.VISIBLE);
                vToolbar.setTitle(R.string.location_take_pictures);
                break;
            case "JHD":
                vToolbar.setTitle(R.string.buy_goods_list);
                break;
            case "JPTB":
                pictureRes = R.string.promotional_pictures;
                vToolbar.setTitle(R.string.competing_product_reported);
                break;
            case "BFZJ":
                vUploadPicturesLayout.setVisibility(View.GONE);
                vPointRemark.setVisibility(View.VISIBLE);
                vToolbar.setTitle(R.string.visit_summary);
                break;
            default:
                break;
        }

        // With no photos yet the string is formatted with "0" and "5".
        vPictureTitle.setText(getString(pictureRes, "" + mPictureUrl.size(), "" + MAX_IMAGE));
    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission proceeds only when checkData returns true; for "CLZS" with nothing
                // entered, checkData closes the page instead.
                if (checkData()) {
                    submitVisitTaskRequest();
                }
            }
        });

        vAgainLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBaiduLocation();
            }
        });
    }

    /**
     * Disables the retry view and clears the text while a fix is pending. The manager and its
     * listener are created once, and later calls only start location again.
     */
    private void startBaiduLocation() {
        vAgainLocation.setEnabled(false);
        vLocation.setText("");
        if (baiduMapLocationManager == null) {
            baiduMapLocationManager = new BaiduMapLocationManager(mainApplication);
            baiduMapLocationManager.setLocationListener(new BaiduMapLocationManager.LocationListener() {
                @Override
                public void locationFailure() {
                    // Stops after the first result so each start yields a single fix, then
                    // re-enables retry; the text change is posted through mHandler.
                    baiduMapLocationManager.stopLocation();
                    vAgainLocation.setEnabled(true);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            vLocation.setText(R.string.located_failure);
                        }
                    });
                }

                @Override
                public void onLocation(final BDLocation loc) {
                    // As with failure, the manager is stopped and retry re-enabled before the
                    // result is shown.
                    baiduMapLocationManager.stopLocation();
                    vAgainLocation.setEnabled(true);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loc != null) {
                                latitude = "" + loc.getLatitude();
                                longitude = "" + loc.getLongitude();
                                // The address parts are joined with no separators.
                                String storeAddress = loc.getCity() + loc.getDistrict() + loc.getStreet() + loc.getLocationDescribe();
                                vLocation.setText(storeAddress);
                            } else {
                                vLocation.setText(R.string.located_failure);
                            }
                        }
                    });
                }
            });
        }
        baiduMapLocationManager.startLocation();
    }

    /**
     * 动态运行请求权限
     */
    public void requestPermissionTakingPictures() {
        // If all three permissions are already granted, the camera opens at once; otherwise
        // AndPermission asks and reports to this object's methods annotated with code 17.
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
     * 从相机取图片
     */
    public void fromCamera() {
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Makes sure the compress directory exists before the camera is told to write into it.
            if (!new File(Utils.getPath() + "compress/").exists()) {
                new File(Utils.getPath() + "compress/").mkdirs();
            }
            // The name uses a timestamp down to milliseconds, so successive shots get distinct
            // files.
            mImagePath = Utils.getPath() + "compress/" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";
            File file = new File(mImagePath);
            Uri imageUri;
            // When Utils.hasN() is true, a content URI comes from FileProvider with the authority
            // package name + ".provider", which must match a provider declared with that
            // authority. Otherwise a plain file URI is passed.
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

    @PermissionYes(TAKING_PICTURES_FOR_PERMISSION_CODE)
    public void getPermissionYes(List<String> grantedPermissions) {
        // 申请的权限全部允许
        fromCamera();
    }

    /**
     * The settings dialog appears only when some denial is permanent; after an ordinary denial
     * nothing happens, and the user can tap the add tile again.
     */
    @PermissionNo(TAKING_PICTURES_FOR_PERMISSION_CODE)
    public void getPermissionNo(List<String> deniedPermissions) {
        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            //跳转到settings
            showGetPermissionDialog();
        }
    }

    /**
     * 跳转到settings的对话框
     */
    public void showGetPermissionDialog() {
        // Dismisses any earlier dialog so only one is on screen.
        if (vGetPermissionDialog != null) {
            vGetPermissionDialog.dismiss();
        }
        vGetPermissionDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {
            }

            @Override
            public void onConfirm() {
                //点击确认按钮后，跳转到settings
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // Started for a result so that returning under code 51 dismisses the dialog in
                // onActivityResult; permissions are not rechecked then, so the user must tap the
                // add tile again.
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
        // The dialog can only be closed through its buttons or the settings return.
        vGetPermissionDialog.setCancelable(false);
        vGetPermissionDialog.setCanceledOnTouchOutside(false);
        vGetPermissionDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FROM_CAMERA_CODE:
                    // A photo is accepted only with RESULT_OK and a non-empty file; File.length()
                    // returns 0 for a missing file, so that case also shows the retry toast.
                    if (!TextUtils.isEmpty(mImagePath) && new File(mImagePath).length() > 0) {
                        addTakePhotoImage(mImagePath);
                    } else {
                        showToast(R.string.please_take_photo_try_again);
                    }
                    break;
                default:
                    break;
            }
        }
        // This check sits outside the RESULT_OK branch, so the dialog closes whatever result the
        // settings screen returns.
        if (requestCode == TO_SET_THE_REQUEST_CODE_OF_THE_PAGE) {
            if (vGetPermissionDialog != null) {
                vGetPermissionDialog.dismiss();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 拍照完后压缩和上传到oss
     */
    private void addTakePhotoImage(String imagePath) {
        // The progress dialog stays up through compression and upload: CompressImageTask uploads
        // only while it is still showing, and the upload callbacks dismiss it.
        showProgressDialog(R.string.wait_moment);
        new CompressImageTask().execute(imagePath);
    }

    /**
     * 发送图片到服务器
     *
     * @param filePath 图片的路径
     */
    private void sendImageFileToOSS(String filePath) {
        // The object key is OSSConfig.PATH + "image/client/" + a key built from the user name;
        // that key, not a full URL, is what addPhoto stores.
        PutObjectRequest put = new PutObjectRequest(OSSConfig.OSS_BUCKET, OSSConfig.PATH + "image/client/" + Utils.getImageObjectKey(mainApplication.getUserInfo().getUserName()), filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        // Both callbacks post to mHandler before touching the dialog or the photo list.
        mLicenseImageOSSAsyncTask = MainApplication.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                final String imageUrl = request.getObjectKey();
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
                        // A client exception whose message contains the cancellation text is shown
                        // as a cancelled upload; every other failure is shown as a network error.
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
     * 添加图片
     */
    public void addPhoto(String url) {
        // Appends the key, then the adapter refresh also updates the count in the title.
        mPictureUrl.add(url);
        mAdapter.notifyDataSetChanged(mPictureUrl);
    }

    /**
     * 提交前数据校验
     */
    private boolean checkData() {
        // Returns true only when submission should go ahead. For "DWPZ", location and at least one
        // photo are required, and the type then reaches the final else and passes. "KCSC" and
        // "JPTB" need a photo, "BFZJ" needs a non-blank remark, and any other type passes.
        boolean canSubmit = false;
        if (TextUtils.equals("DWPZ", visitType)) {
            if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                showToast(R.string.located_failure_tip);
                return canSubmit;
            }
            if (mPictureUrl.size() == 0) {
                showToast(R.string.select_photo_tip);
                return canSubmit;
            }
        }
        if (TextUtils.equals("CLZS", visitType)) {
            // For "CLZS", no photo and a blank remark close the page and return false; anything
            // entered allows submission.
            if (mPictureUrl.size() == 0 && TextUtils.isEmpty(vRemarkEdit.getText().toString().trim())) {
                goBack();
            } else {
                canSubmit = true;
            }
        } else if (TextUtils.equals("KCSC", visitType)) {
            if (mPictureUrl.size() == 0) {
                showToast(R.string.select_photo_tip);
            } else {
                canSubmit = true;
            }
        } else if (TextUtils.equals("JPTB", visitType)) {
            if (mPictureUrl.size() == 0) {
                showToast(R.string.select_photo_tip);
            } else {
                canSubmit = true;
            }
        } else if (TextUtils.equals("BFZJ", visitType)) {
            if (TextUtils.isEmpty(vRemarkEdit.getText().toString().trim())) {
                showToast(R.string.remark_is_empty_tip);
            } else {
                canSubmit = true;
            }
        } else {
            canSubmit = true;
        }
        return canSubmit;
    }

    /**
     * 提交拜访任务
     */
    private void submitVisitTaskRequest() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/visit/submitVisitTask";

        // Coordinates may still be null for types other than "DWPZ". The whole map is serialized
        // to JSON and sent as the single form field requestData.
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("storeId", storeId);
        map.put("type", visitType);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("remark", vRemarkEdit.getText().toString().trim());
        map.put("imageUrlArray", mPictureUrl);
        map.put("planId", planId);
        String mRequestData = JsonUtil.map2json(map);
        final Map<String, String> params = new ArrayMap<>();
        params.put("requestData", mRequestData);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dimissProgressDialog();
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, s);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String jsonDataStr) {
                                BaseResponseData result = JsonUtil.toObject(jsonDataStr, BaseResponseData.class);
                                // On the success code, the visit time parsed from the raw JSON is
                                // stored as the response object; onResult below does not read it.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    String time = JsonUtil.parseVisitTaskTime(jsonDataStr);
                                    result.setResponseObject(time);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                // On success, a VisitFinishEvent carrying the visit type is posted
                                // through EventBus for subscribers, and then the page closes;
                                // other codes go to handlerException.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    showToast(R.string.visit_task_submit_success);
                                    VisitFinishEvent event = new VisitFinishEvent();
                                    event.visitType = visitType;
                                    EventBus.getDefault().post(event);
                                    goBack();
                                } else {
                                    handlerException(t);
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
        // The headers are built with the application cookie; the request is tagged with TAG and
        // queued on the shared queue.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mImagePath", mImagePath);
        // Copied into an ArrayList because Bundle stores string lists only as ArrayList.
        outState.putStringArrayList("mPictureUrl", new ArrayList<>(mPictureUrl));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImagePath = savedInstanceState.getString("mImagePath");
        ArrayList<String> savedUrls = savedInstanceState.getStringArrayList("mPictureUrl");
        if (savedUrls != null) {
            // The list is cleared and refilled in place rather than replaced, so the adapter,
            // which holds the same instance, stays in step.
            mPictureUrl.clear();
            mPictureUrl.addAll(savedUrls);
            mAdapter.notifyDataSetChanged(mPictureUrl);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (baiduMapLocationManager != null) {
            baiduMapLocationManager.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the last started upload if the page is destroyed while it runs.
        if (mLicenseImageOSSAsyncTask != null) {
            mLicenseImageOSSAsyncTask.cancel();
        }
    }

    /**
     * Shows one tile per uploaded key plus a trailing add tile that opens the camera flow.
     */
    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {

        private List<String> mList;

        private PictureAdapter(List<String> list) {
            this.mList = list;
        }

        @Override
        public int getItemCount() {
            // The count is photos + 1; with 2 photos there are 3 items, where positions 0 and 1
            // are photos and 2 is the add tile.
            return mList == null ? 1 : mList.size() + 1;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder mViewHolder, final int position) {
            // The last position is always the add tile.
            if (getItemCount() == position + 1) {
                mViewHolder.vDeleteImage.setVisibility(View.GONE);
                mViewHolder.vSelectImage.setImageResource(R.mipmap.ic_add_image);
                mViewHolder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermissionTakingPictures();
                    }
                });
            } else {
                mViewHolder.vDeleteImage.setVisibility(View.VISIBLE);
                mViewHolder.vDeleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list index equals the adapter position because photos come before
                        // the add tile; the holder's current position is used rather than the
                        // bound one.
                        mPictureUrl.remove(mViewHolder.getAdapterPosition());
                        notifyDataSetChanged(mPictureUrl);
                    }
                });

                // Clears the add-tile click listener a recycled holder may still carry.
                mViewHolder.vSelectImage.setOnClickListener(null);

                // The stored key is turned into a loadable URL by prefixing
                // OSSConfig.IMAGE_URL_PRE.
                Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + mList.get(position)).centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.image_product_default)
                        .error(R.mipmap.image_product_default).into(mViewHolder.vSelectImage);
            }

            // Position 5 exists only when the list has 5 keys, and then it is the add tile;
            // collapsing it stops a sixth photo from being added.
            if (position == MAX_IMAGE) {
                mViewHolder.setVisibility(false);
            } else {
                mViewHolder.setVisibility(true);
            }
        }

        /**
         * 刷新数据
         */
        public void notifyDataSetChanged(List<String> list) {
            // Callers pass mPictureUrl, so the title count and the items follow the shared list.
            this.mList = list;
            vPictureTitle.setText(getString(pictureRes, "" + mList.size(), "" + MAX_IMAGE));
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

            /**
             * 设置item是否显示
             *
             * @param isVisible true  显示
             */
            public void setVisibility(boolean isVisible) {
                // A hidden cell gets zero width and height as well as GONE, so it takes no space
                // in the grid; setLayoutParams reapplies the change.
                RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                if (isVisible) {
                    param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                    param.width = RecyclerView.LayoutParams.MATCH_PARENT;
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    param.height = 0;
                    param.width = 0;
                    itemView.setVisibility(View.GONE);
                }
                itemView.setLayoutParams(param);
            }
        }
    }

    /**
     * Compresses the camera file off the main thread. The result is the text "Success" or
     * "Failure", and filePath carries the compressed path to onPostExecute.
     */
    private class CompressImageTask extends AsyncTask<String, String, String> {

        private String filePath;

        @Override
        protected String doInBackground(String... params) {
            String status;
            filePath = params[0];
            try {
                // On any exception, filePath keeps the original path and the status is "Failure".
                File mCompressFile = Utils.compressImageToFile(filePath, 720, 1280, 300);
                filePath = mCompressFile.getAbsolutePath();
                status = "Success";
            } catch (Exception e) {
                e.printStackTrace();
                status = "Failure";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Success")) {
                // If the progress dialog was dismissed during compression, the compressed file is
                // not uploaded.
                if (mMyProgressDialog.isShowing()) {
                    sendImageFileToOSS(filePath);
                }
            } else {
                // On failure, the dialog is dismissed and a compression-failure toast is shown.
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
