/*
 * Lets the user photograph up to MAX_IMAGE display images, uploads each one to OSS, and submits
 * the resulting object keys with the caller's store, brand and product data to the server. Tapping
 * the add tile checks camera and storage permissions and then starts the camera, which writes to
 * the file at mImagePath. onActivityResult hands that file to CompressImageTask, and its output
 * goes to sendImageFileToOSS, whose object key is appended to mOSSPaths. mOSSPaths is the same
 * list the adapter renders, so the thumbnails, the count title and the submit button all follow
 * it. Submitting posts one JSON form field and returns the server's displayId to the caller
 * through setResult.
 */
package com.dalviren.you.ui.display;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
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
 * Des:拍照上传
 */
public class PublicImageUploadActivity extends BaseActivity {

    /**
     * Request codes that route the camera result, the AndPermission callbacks and the return from
     * the settings page to their handlers; they only have to differ from one another.
     */
    private static final int FROM_CAMERA_CODE = 0x33;
    private static final int TAKING_PICTURES_FOR_PERMISSION_CODE = 0x11;
    private static final int TO_SET_THE_REQUEST_CODE_OF_THE_PAGE = 0x22;

    /**
     * Cap on photos. Once the list holds this many, the adapter's item count leaves no slot for
     * the add tile.
     */
    private static final int MAX_IMAGE = 5;

    private RecyclerView vRecyclerView;
    private Button vSubmitButton;
    /**
     * Object keys of uploaded images, in the order they were added. The adapter is given this same
     * list instance, so it is both what the grid shows and what submit sends.
     */
    private List<String> mOSSPaths = new ArrayList<>();
    private PictureAdapter mPictureAdapter;
    private TextView vImageNumberTitle;
    /**
     * Kept, like mImageOSSAsyncTask, so that backing out of the progress dialog and onDestroy can
     * cancel work that is still running.
     */
    private AsyncTask<?, ?, ?> mCompressPicAyncTask;
    private OSSAsyncTask<PutObjectResult> mImageOSSAsyncTask;

    private ConfirmCancelDialog vGetPermissionDialog;
    /**
     * Path the camera was told to write to. It is set in fromCamera and read back in
     * onActivityResult, because the result intent is not used to locate the photo.
     */
    private String mImagePath;
    private String dealerId;
    private String storeId;
    private String brandId;
    private String displayId;

    private EditText vRemarkEdit;
    private String brandName;
    private List<StockUploadProduct> productList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListener, because setListener attaches a listener to the
        // mMyProgressDialog that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_image_upload);
        initToolBar(R.string.public_image, 0, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {

        // Caller extras that are copied straight into the submit JSON; an absent extra stays null.
        dealerId = getIntent().getStringExtra("dealerId");
        storeId = getIntent().getStringExtra("storeId");
        brandId = getIntent().getStringExtra("brandId");
        brandName = getIntent().getStringExtra("brandName");
        displayId = getIntent().getStringExtra("displayId");
        productList = getIntent().getParcelableArrayListExtra("productList");

        vRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        vSubmitButton = (Button) findViewById(R.id.save_button);
        vImageNumberTitle = (TextView) findViewById(R.id.tv_image_number_title);
        vRemarkEdit = (EditText) findViewById(R.id.et_remark);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        vRecyclerView.setLayoutManager(mLinearLayoutManager);
        // One progress dialog serves compression, upload and submit. Whether it is still showing
        // also decides whether a finished compression goes on to upload.
        mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);
        mPictureAdapter = new PictureAdapter(mOSSPaths);
        vRecyclerView.setAdapter(mPictureAdapter);

        // The title starts at "0" of MAX_IMAGE; the adapter's notifyDataSetChanged(List) updates
        // it afterwards.
        vImageNumberTitle.setText(getString(R.string.take_photo_upload, "0", "" + MAX_IMAGE));
    }

    @Override
    protected void setListener() {

        mMyProgressDialog.setOnBackPressedListener(new MyProgressDialog.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                // Backing out of the dialog stops whichever stage is running: the OSS upload, the
                // compression, or the Volley request tagged TAG. Each is null-checked because a
                // stage that never started has no task.
                if (mImageOSSAsyncTask != null) {
                    mImageOSSAsyncTask.cancel();
                }
                if (mCompressPicAyncTask != null) {
                    mCompressPicAyncTask.cancel(true);
                }
                if (queue != null) {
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

    /**
     * 陈列拔高提交
     */
    private void saveDisplayRequest() {
        // Builds one JSON object from the caller's ids, the remark text, the image keys and the
        // SKU list, then posts it as the single form field "requestData".
        showProgressDialog(R.string.wait_moment);
        Map<String, String> params = new ArrayMap<>();
        JSONObject paramsJSON = new JSONObject();

        try {
            paramsJSON.put("dealerId", dealerId);
            paramsJSON.put("storeId", storeId);
            paramsJSON.put("brandId", brandId);
            paramsJSON.put("brandName", brandName);
            paramsJSON.put("flag", "3");
            paramsJSON.put("remark", vRemarkEdit.getText().toString());
            paramsJSON.put("displayId", displayId);

            JSONArray imageArray = new JSONArray();
            // Bare object keys are sent, without the IMAGE_URL_PRE prefix the adapter adds for
            // display, in on-screen order.
            for (String ossPath : mOSSPaths) {
                imageArray.put(ossPath);
            }
            paramsJSON.put("displayImages", imageArray);
            JSONArray productArray = new JSONArray();
            // When the caller passed no productList, iterating it throws inside the try, so
            // "displayProductList" is left out of the JSON while the request is still sent.
            for (StockUploadProduct product : productList) {
                JSONObject productJSON = new JSONObject();
                productJSON.put("skuId", product.getSkuId());
                // The SKU count is sent as a string by concatenating it with "", so 3 becomes "3".
                productJSON.put("reportNum", product.getSkuNum() + "");
                productArray.put(productJSON);
            }

            paramsJSON.put("displayProductList", productArray);// 陈列SKU信息(json array)；[]


        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("params:" + paramsJSON.toString());
        params.put("requestData", paramsJSON.toString());

        String url = HttpHelper.HTTP_URL + "/inter/visitDisplay/saveVisitDisplay";

        // POST to the saveVisitDisplay endpoint. A response goes to ParseDataHandler, and a
        // transport error goes to the error listener.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new com.google.volleylib.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // executeParseData turns the raw text into a BaseResponseData, and
                        // onResult acts on it; start() sets this going, with mHandler passed in.
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>
                                (mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler
                                .ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String response) {
                                BaseResponseData data = JsonUtil.toObject(response, BaseResponseData
                                        .class);
                                // Only on the success code is displayId read from the top level of
                                // the response JSON and kept as the response object; optString
                                // yields "" when the key is absent.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(data.getCode())) {
                                    try {
                                        data.setResponseObject(new JSONObject(response).optString
                                                ("displayId"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                return data;
                            }

                            @Override
                            public void onResult(BaseResponseData result) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    String displayId = (String) result.getResponseObject();
                                    showToast(R.string.commit_success);
                                    // Reuses the intent that started this screen, so the caller
                                    // gets its own extras back with displayId added or
                                    // overwritten.
                                    Intent intent = getIntent();
                                    intent.putExtra("displayId", displayId);
                                    setResult(Activity.RESULT_OK, intent);
                                    goBack();
                                } else {
                                    handlerException(result);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                },
                new com.google.volleylib.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure shows the generic network message and closes the
                        // dialog, so the user can submit again.
                        showNetErrorInfo();
                        dimissProgressDialog();
                    }
                });

        // The cookie header carries the session, and TAG lets queue.cancelAll(TAG) in the dialog's
        // back handler drop this request.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);

    }


    /**
     * 添加拍照图片
     */
    private void addTakePhotoImage(String imagePath) {
        // The dialog is shown before compression starts, so later code can treat a dismissed
        // dialog as the user backing out.
        showProgressDialog(R.string.wait_moment);
        mCompressPicAyncTask = new CompressImageTask().execute(imagePath);
    }

    /**
     * 压缩图片
     */
    private class CompressImageTask extends AsyncTask<String, String, String> {

        private String filePath;

        @Override
        protected String doInBackground(String... params) {
            // The result string works as a flag. filePath is replaced with the compressed file's
            // path only when compressImageToFile returns without throwing.
            String result = "Failure";
            filePath = params[0];
            try {
                // The target bounds of 720 by 1280 and the last argument, 300, are passed to
                // Utils.compressImageToFile unchanged.
                File mCompressFile = Utils.compressImageToFile(filePath, 720, 1280, 300);
                filePath = mCompressFile.getAbsolutePath();
                result = "Success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Success")) {
                if (mMyProgressDialog.isShowing()) {  // 取消压缩图片时可能回调成功,但是Dialog已经消失了
                    // If the dialog is no longer showing, the compressed file is simply not
                    // uploaded and nothing else happens.
                    sendImageFileToOSS(filePath);
                }
            } else {
                // On failure the dialog is closed and a compression-failure toast is shown.
                mHandler.post(new Runnable() {
                    public void run() {
                        dimissProgressDialog();
                        showToast(R.string.compress_image_failure);
                    }
                });
            }
        }
    }


    /**
     * 上传到阿里云
     */
    private void sendImageFileToOSS(String filePath) {
        // The object key is OSSConfig.PATH plus "image/display/" plus a key that
        // Utils.getImageObjectKey builds from the current user's name. The bucket comes from
        // OSSConfig.
        PutObjectRequest put = new PutObjectRequest(OSSConfig.OSS_BUCKET,
                OSSConfig.PATH + "image/display/" + Utils.getImageObjectKey(mainApplication.getUserInfo().getUserName()), filePath);

        // Progress put.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // The returned task is stored so back and onDestroy can cancel it. Both callbacks hand
        // their UI work to mHandler.
        mImageOSSAsyncTask = MainApplication.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Only the object key is kept, not a full URL; the adapter adds IMAGE_URL_PRE when
                // it loads the image.
                final String imageUrl = request.getObjectKey();
                mHandler.post(new Runnable() {
                    public void run() {
                        dimissProgressDialog();
                        addPhoto(imageUrl);
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientExcepion, final ServiceException serviceException) {
                mHandler.post(new Runnable() {
                    public void run() {
                        dimissProgressDialog();
                        System.out.println("message:" + String.valueOf(clientExcepion));
                        // A failure whose client exception message contains "This task is
                        // cancelled" shows the cancel toast; every other failure shows the network
                        // error.
                        if (clientExcepion != null && clientExcepion.getMessage().contains("This task is cancelled"))
                            showToast(R.string.cancel_upload_image);
                        else
                            showNetErrorInfo();

                    }
                });
            }
        });
    }

    private void addPhoto(String url) {
        // Appends the key and refreshes the grid and the count. Right after an add the list is
        // non-empty, so submit ends up enabled.
        mOSSPaths.add(url);
        mPictureAdapter.notifyDataSetChanged(mOSSPaths);
        if(mOSSPaths.size()>0){
            vSubmitButton.setEnabled(true);
        }else{
            vSubmitButton.setEnabled(false);
        }

    }

    private void requestPermissionTakingPictures() {

        // The camera opens straight away only when all three permissions are already held.
        // Otherwise AndPermission asks for them, and callback(this) delivers the answer to the
        // methods annotated with TAKING_PICTURES_FOR_PERMISSION_CODE.
        if (AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission
                .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            fromCamera();
        } else {
            AndPermission.with(this)
                    .requestCode(TAKING_PICTURES_FOR_PERMISSION_CODE)
                    .permission(Manifest.permission.CAMERA, Manifest.permission
                            .WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(this)
                    .start();
        }
    }

    private void fromCamera() {
        // On a device without the camera feature it shows a toast and returns without launching
        // anything.
        if (!mContext.getPackageManager().hasSystemFeature("android.hardware.camera")) {
            showToast(R.string.device_not_support_camera);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Creates the compress directory if needed, so the camera has a folder to write into.
        if (!new File(Utils.getPath() + "compress/").exists()) {
            new File(Utils.getPath() + "compress/").mkdirs();
        }
        // The file name is a timestamp down to the millisecond (yyyyMMdd_HHmmssSSS), so each
        // capture gets its own file.
        mImagePath = Utils.getPath() + "compress/" + (new SimpleDateFormat("yyyyMMdd_HHmmssSSS")).format(new Date()) + ".jpg";

        File file = new File(mImagePath);
        Uri imageUri;
        // On N and above the file is shared as a FileProvider content URI with authority package
        // name plus ".provider", which has to match the provider the app declares. Older versions
        // pass a plain file URI.
        if (Utils.hasN()) {
            String authority = getPackageName() + ".provider";
            imageUri = FileProvider.getUriForFile(mContext, authority, file);
        } else {
            imageUri = Uri.fromFile(file);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityNoAnimForResult(intent, FROM_CAMERA_CODE);

    }

    @PermissionYes(TAKING_PICTURES_FOR_PERMISSION_CODE)
    public void getPermissionYes(List<String> grantedPermissions) {
        fromCamera();
    }

    @PermissionNo(TAKING_PICTURES_FOR_PERMISSION_CODE)
    public void getPermissionNo(List<String> deniedPermissions) {
        // Only a permanent denial ("don't ask again") opens the settings prompt; an ordinary
        // denial does nothing.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            showGetPermissionDialog();
        }
    }

    /**
     * 权限授权提醒
     */
    private void showGetPermissionDialog() {

        // Any previous prompt is dismissed before it is replaced, so two never stack.
        if (vGetPermissionDialog != null) {
            vGetPermissionDialog.dismiss();
        }
        vGetPermissionDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog
                .IOnCancelConfirmListener() {
            @Override
            public void onSingle() {

            }

            @Override
            public void onConfirm() {
                // Opens this app's system settings page. Its return is handled in onActivityResult
                // under TO_SET_THE_REQUEST_CODE_OF_THE_PAGE.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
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
        // Back and outside touches do not close the prompt; only its buttons do.
        vGetPermissionDialog.setCancelable(false);
        vGetPermissionDialog.setCanceledOnTouchOutside(false);
        vGetPermissionDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on here, so a cancelled camera does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FROM_CAMERA_CODE:
                    // The photo is accepted only if the target file exists with a non-zero length.
                    // This rejects an OK result for which no image was written.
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

        // 跳转系统设置权限页的回调.
        if (requestCode == TO_SET_THE_REQUEST_CODE_OF_THE_PAGE) {
            // This check sits outside the RESULT_OK branch, so the prompt is dismissed whatever
            // result code comes back from settings.
            if (vGetPermissionDialog != null) {
                vGetPermissionDialog.dismiss();
            }
        }
    }


    /**
     * Horizontal grid of uploaded thumbnails, each with a delete button, followed by an add tile
     * while there is room.
     */
    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {
        private List<String> mList;

        private PictureAdapter(List<String> list) {
            this.mList = list;
            if (null == mList) {
                mList = new ArrayList<>();
            }
        }

        @Override
        public int getItemCount() {
            // One slot per photo plus one add tile, capped at MAX_IMAGE. With 2 photos that is
            // min(3, 5) = 3. With 4 it is min(5, 5) = 5, so the add tile still shows; with 5 it is
            // min(6, 5) = 5, all photos and no add tile.
            return Math.min(mList.size() + 1, MAX_IMAGE);
        }

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup,
                    false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder mViewHolder, final int position) {
            // The position just past the last photo is the add tile.
            if (position == mList.size()) {
                mViewHolder.vDeleteImage.setVisibility(View.GONE);
                mViewHolder.vSelectImage.setImageResource(R.mipmap.ic_add_image);
                mViewHolder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermissionTakingPictures();//拍照
                    }
                });
            } else {
                mViewHolder.vDeleteImage.setVisibility(View.VISIBLE);
                mViewHolder.vDeleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the item at the holder's current adapter position from the
                        // shared list, then refreshes the grid and count and re-evaluates the
                        // submit button.
                        mOSSPaths.remove(mViewHolder.getAdapterPosition());
                        notifyDataSetChanged(mOSSPaths);
                        if(mOSSPaths.size()>0){
                            vSubmitButton.setEnabled(true);
                        }else{
                            vSubmitButton.setEnabled(false);
                        }

                    }
                });
                // Clears any click listener left from when this recycled holder showed the add
                // tile.
                mViewHolder.vSelectImage.setOnClickListener(null);
                // The full URL is IMAGE_URL_PRE plus the stored key; DiskCacheStrategy.SOURCE
                // keeps the original download in the disk cache.
                Glide.with(mContext)
                        .load(OSSConfig.IMAGE_URL_PRE + mList.get(position))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.mipmap.image_product_default)
                        .error(R.mipmap.image_product_default)
                        .into(mViewHolder.vSelectImage);
            }

        }

        public void notifyDataSetChanged(List<String> list) {
            // Re-points the adapter at the given list (each caller passes mOSSPaths) and rewrites
            // the title, for example "3" of "5", before redrawing.
            this.mList = list;
            vImageNumberTitle.setText(getString(R.string.take_photo_upload, mList.size() + "", MAX_IMAGE + ""));
            notifyDataSetChanged();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView vSelectImage;
            private View vDeleteImage;

            private MyViewHolder(View itemView) {
                super(itemView);
                vSelectImage = (ImageView) itemView.findViewById(R.id.iv_select_image);
                vDeleteImage = itemView.findViewById(R.id.delete_image);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels compression and upload that are still pending when the screen is destroyed.
        if (mCompressPicAyncTask != null) {
            mCompressPicAyncTask.cancel(true);
        }

        if (mImageOSSAsyncTask != null) {
            mImageOSSAsyncTask.cancel();
        }

    }

}
