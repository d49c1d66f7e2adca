/*
 * Collects one or more competing-product entries for a store visit and submits them for the
 * storeId and planId passed in the launching intent. Each entry has a name, purchase price, sales
 * price, monthly volume and a horizontal strip of photos. Edits reach the shared
 * mCompetingProductInfoList through MyTextWatcher, and the submit request reads the same list. A
 * photo needs camera and storage permission, then goes through the system camera,
 * CompressImageTask, an OSS upload and addPhoto, which appends the returned object key to the
 * entry chosen when the add tile was tapped. Submitting validates every entry, posts them as one
 * JSON string through Volley, and on a success code posts a VisitFinishEvent and leaves.
 */
package com.dalviren.you.ui.visit;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.dalviren.you.event.VisitFinishEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.CompetingProductInfo;
import com.dalviren.you.ui.common.ShowBigImageActivity;
import com.dalviren.you.util.FileHelper;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <br>类描述:竞品上报界面
 */
public class CompetingProductReportActivity extends BaseActivity {
    private RecyclerView vRecyclerView;
    /**
     * Outer adapter over mCompetingProductInfoList; addPhoto, addCompetingProduct and
     * deleteCompetingProduct notify it by position after changing the list.
     */
    private CompetingProductAdapter mCompetingProductAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Single source of truth for the form: the watchers write into it, the image callbacks append
     * to it, and the submit handler validates and serializes it.
     */
    private List<CompetingProductInfo> mCompetingProductInfoList;
    /**
     * Values 1 to 4 are the dataType codes that tell a MyTextWatcher which CompetingProductInfo
     * setter to call; they only need to be distinct.
     */
    private static final int PRODUCT_NAME_TYPE = 1;
    private static final int PURCHASE_PRICE_TYPE = 2;
    private static final int SALES_PRICE_TYPE = 3;
    private static final int MONTH_SALES_VOLUME_TYPE = 4;
    /**
     * Caps PictureAdapter's item count, add tile included, so an entry can show at most this many
     * slots.
     */
    private static final int MAX_IMAGE = 5;
    /**
     * Shared by the product-delete and the image-delete dialogs, so opening either one dismisses
     * whichever of them is already showing.
     */
    private ConfirmCancelDialog mDeleteConfirmDialog;
    private ConfirmCancelDialog mGetPermissionDialog;
    /**
     * Kept so the progress dialog's back action and onDestroy can cancel a running compression.
     */
    private AsyncTask<?, ?, ?> mCompressPicAyncTask;
    /**
     * Handle of the in-flight OSS upload, kept for the same cancellation paths as the compression
     * task.
     */
    private OSSAsyncTask<PutObjectResult> mImageOSSAsyncTask;
    /**
     * Full path the camera was told to write to; onActivityResult checks it, and CompressImageTask
     * deletes it once compression ends, whatever the result.
     */
    private String mImagePath;
    //SD卡权限请求码
    private static final int TAKING_PICTURES_FOR_PERMISSION_CODE = 0x33;
    /**
     * Index of the entry whose add tile was tapped last. addPhoto reads it only after compression
     * and upload finish, so the photo goes to the entry chosen at tap time.
     */
    private int mCurTakePhotoPosition;
    //手机系统相机请求码
    private static final int FROM_CAMERA_CODE = 0x22;
    private ConfirmCancelDialog mConfirmExitDialog;
    //跳到APP权限设置界面的请求码
    private static final int TO_SET_THE_REQUEST_CODE_OF_THE_PAGE = 0x44;
    /**
     * Read from the intent extras in initView and sent unchanged as storeId and planId in the
     * submit JSON.
     */
    private String storeId;
    private String planId;

    /**
     * initView runs before setListener because setListener registers on mMyProgressDialog, which
     * initView creates. initData runs last; the submit click reads the list only when tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competing_product_report);
        initToolBar(R.string.competing_product_reported, R.string.submit, R.color.white);
        initView();
        setListener();
        initData();
    }

    @Override
    protected void initView() {
        // Either extra may be absent, in which case the value is null and is still put into the
        // request JSON.
        storeId = getIntent().getStringExtra("storeId");
        planId = getIntent().getStringExtra("planId");
        vRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        vRecyclerView.setLayoutManager(mLinearLayoutManager);
        vRecyclerView.setHasFixedSize(true);
        // This dialog gates image work: CompressImageTask uploads only while it is still showing,
        // and its back action cancels pending work.
        mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);
    }

    @Override
    protected void setListener() {
        // The toolbar's menu text acts as the submit button. The loop stops at the first entry
        // with an empty field or no image, shows one toast and sends nothing.
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CompetingProductInfo productInfo : mCompetingProductInfoList) {
                    if(TextUtils.isEmpty(productInfo.getProductName()) || TextUtils.isEmpty(productInfo.getPurchasePrice()) || TextUtils.isEmpty(productInfo.getSalesPrice()) || TextUtils.isEmpty(productInfo.getMonthVolume())
                            || productInfo.getImageList() == null || productInfo.getImageList().size() == 0) {
                        showToast(R.string.please_complete_submit_info);
                        return;
                    }
                }
                //上传竞品信息
                commitCompetingProductInfoRequest();
            }
        });
        //取消图片压缩，上传图片
        mMyProgressDialog.setOnBackPressedListener(new MyProgressDialog.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                if (mImageOSSAsyncTask != null) {
                    mImageOSSAsyncTask.cancel();
                }
                if (mCompressPicAyncTask != null) {
                    mCompressPicAyncTask.cancel(true);
                }
                if(queue != null) {
                    queue.cancelAll(TAG);
                }
            }
        });
    }

    /**
     * Starts with exactly one blank entry so the form never opens empty. Fields are set to empty
     * strings rather than null so setText and the TextUtils.isEmpty checks see an empty value; the
     * image list stays null until addPhoto creates it.
     */
    private void initData() {
        mCompetingProductInfoList = new ArrayList<>();
        CompetingProductInfo productInfo = new CompetingProductInfo();
        productInfo.setProductName("");
        productInfo.setPurchasePrice("");
        productInfo.setSalesPrice("");
        productInfo.setMonthVolume("");
        mCompetingProductInfoList.add(productInfo);
        mCompetingProductAdapter = new CompetingProductAdapter(mCompetingProductInfoList);
        vRecyclerView.setAdapter(mCompetingProductAdapter);
    }

    /**
     * Appends a blank entry, then rebinds the previous last row so it hides its add button. With
     * one entry, the list grows to 2, row 1 is inserted, row 0 is rebound, and the view scrolls to
     * row 1.
     */
    private void addCompetingProduct() {
        CompetingProductInfo productInfo = new CompetingProductInfo();
        productInfo.setProductName("");
        productInfo.setPurchasePrice("");
        productInfo.setSalesPrice("");
        productInfo.setMonthVolume("");
        mCompetingProductInfoList.add(productInfo);
        // getItemCount already includes the new entry, so count - 1 is its index and count - 2 is
        // the old last row.
        mCompetingProductAdapter.notifyItemInserted(mCompetingProductAdapter.getItemCount() - 1);
        mCompetingProductAdapter.notifyItemChanged(mCompetingProductAdapter.getItemCount() - 2);
        vRecyclerView.smoothScrollToPosition(mCompetingProductAdapter.getItemCount() - 1);
    }

    /**
     * After removal the rows from the one before the deleted index onward are rebound. This
     * renumbers headers, refreshes the positions captured by watchers and click listeners, and
     * lets the new last row show its add button.
     */
    private void deleteCompetingProduct(int position) {
        mCompetingProductInfoList.remove(position);
        mCompetingProductAdapter.notifyItemRemoved(position);
        // Deleting row 0 has no row before it, so rebinding starts at 0. Deleting row 1 of 3
        // leaves 2 entries and rebinds from row 0.
        if(position == 0) {
            mCompetingProductAdapter.notifyItemRangeChanged(0, mCompetingProductInfoList.size());
        } else {
            mCompetingProductAdapter.notifyItemRangeChanged(position - 1, mCompetingProductInfoList.size());
        }
    }

    /**
     * Sends one form parameter, requestData, whose value is a JSON object with storeId, planId and
     * rivalryProductArray. Each array element holds productName, price (the purchase price),
     * salesPrice, monthlySales and imagePathArray.
     */
    private void commitCompetingProductInfoRequest() {
        showProgressDialog(R.string.wait_moment);
        Map<String, String> params = new ArrayMap<>();
        final JSONObject paramsJSON = new JSONObject();
        // If building the JSON throws, the trace is printed and whatever was built so far is still
        // sent.
        try {
            paramsJSON.put("storeId", storeId);
            paramsJSON.put("planId", planId);
            //竞品信息
            JSONArray productArray = new JSONArray();
            JSONObject productJSON = null;
            for (CompetingProductInfo product : mCompetingProductInfoList) {
                productJSON = new JSONObject();
                productJSON.put("productName", product.getProductName());
                productJSON.put("price", product.getPurchasePrice());
                productJSON.put("salesPrice", product.getSalesPrice());
                productJSON.put("monthlySales", product.getMonthVolume());
                //产品图片
                JSONArray imagePathArray = new JSONArray();
                // The list holds OSS object keys added by addPhoto, not local paths. A null list
                // becomes an empty array, although the submit check already requires at least one
                // image.
                if (product.getImageList() != null) {
                    for (String imagePath : product.getImageList()) {
                        imagePathArray.put(imagePath);
                    }
                }
                productJSON.put("imagePathArray", imagePathArray);
                productArray.put(productJSON);
            }
            paramsJSON.put("rivalryProductArray", productArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("params:"+paramsJSON.toString());
        params.put("requestData", paramsJSON.toString());
        String url = HttpHelper.HTTP_URL + "/inter/visit/submitRivalryProduct";
        // The response string is parsed by ParseDataHandler, which uses mHandler: executeParseData
        // turns it into BaseResponseData and onResult acts on the outcome.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        return JsonUtil.toObject(data, BaseResponseData.class);
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        // Only the success code clears the form. The event carries the visit type
                        // "JPTB" for EventBus subscribers, and goBack closes this screen; other
                        // codes go to handlerException.
                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            showToast(R.string.commit_success);
                            VisitFinishEvent event = new VisitFinishEvent();
                            event.visitType = "JPTB";
                            EventBus.getDefault().post(event);
                            goBack();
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
                showNetErrorInfo();
                dimissProgressDialog();
            }
        });
        // Headers come from Utils.getHttpHeader with the application cookie. The TAG lets the
        // progress dialog's back action cancel this request.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * position is captured when the delete button's listener is bound, so it stays correct only
     * while rebinding after each change keeps listeners current.
     */
    private void showDeleteConfirmDialog(final int position) {
        if (mDeleteConfirmDialog != null) {
            mDeleteConfirmDialog.dismiss();
        }
        mDeleteConfirmDialog = new ConfirmCancelDialog(mContext,
                new ConfirmCancelDialog.IOnCancelConfirmListener() {

                    @Override
                    public void onSingle() {

                    }

                    @Override
                    public void onConfirm() {
                        if (mDeleteConfirmDialog != null) {
                            mDeleteConfirmDialog.dismiss();
                        }
                        deleteCompetingProduct(position);
                    }

                    @Override
                    public void onCancel() {
                        if (mDeleteConfirmDialog != null) {
                            mDeleteConfirmDialog.dismiss();
                        }
                    }
                }, R.style.dialog);
        mDeleteConfirmDialog.setMessage(R.string.confirm_delete_this_competing_product);
        mDeleteConfirmDialog.setCancelTextColorDark();
        mDeleteConfirmDialog.setConfirmTextColorDark();
        mDeleteConfirmDialog.show();
    }
    /**
     * 先申请sd权限，再调用相机
     */
    public void requestPermissionTakingPictures() {
        if (AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Has permission, do the thing.
            fromCamera();
        } else {
            // Request permission.
            AndPermission.with(this)
                    .requestCode(TAKING_PICTURES_FOR_PERMISSION_CODE)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(this)
                    .start();
        }
    }

    /**
     * 拍照
     */
    public void fromCamera() {
        PackageManager packageManager = mContext.getPackageManager();
        // 判断系统是否有相机功能
        if(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //判断文件夹是否存在
            if (!new File(Utils.getPath() + "compress/").exists()) {
                new File(Utils.getPath() + "compress/").mkdirs();
            }
            String filename = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";
            mImagePath = Utils.getPath() + "compress/" + filename;
            File pictureFile = new File(mImagePath);
            Uri imageUri;
            //applicationId+.provider
            if(Utils.hasN()) {
                String applicationId = getPackageName() + ".provider";
                imageUri = FileProvider.getUriForFile(mContext, applicationId, pictureFile);
            } else {
                imageUri = Uri.fromFile(pictureFile);
            }
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityNoAnimForResult(openCameraIntent, FROM_CAMERA_CODE);
        } else {
            showToast(R.string.device_not_support_camera);
        }
    }

    /**
     * 申请权限成功，拍照
     */
    @PermissionYes(TAKING_PICTURES_FOR_PERMISSION_CODE)
    public void getPermissionYes(List<String> grantedPermissions) {
        // Same entry point as when permission is already held, so mCurTakePhotoPosition set by the
        // add tile still applies.
        fromCamera();
    }
    /**
     * 申请权限失败，用户点击面不在询问
     */
    @PermissionNo(TAKING_PICTURES_FOR_PERMISSION_CODE)
    public void getPermissionNo(List<String> deniedPermissions) {
        // 是否有不再提示并拒绝的权限。
        if(AndPermission.hasAlwaysDeniedPermission(CompetingProductReportActivity.this, deniedPermissions)) {
            showGetPermissionDialog();
        }
    }

    /**
     * 权限设置Dialog
     */
    public void showGetPermissionDialog() {
        if (mGetPermissionDialog != null) {
            mGetPermissionDialog.dismiss();
        }
        mGetPermissionDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {

            }

            @Override
            public void onConfirm() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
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
        mGetPermissionDialog.setCancelable(false);
        mGetPermissionDialog.setCanceledOnTouchOutside(false);
        mGetPermissionDialog.show();
    }

    /**
     * position is the image index inside the strip, mCurPosition the entry index, and mAdapter
     * that entry's PictureAdapter. Removing image 0 of 3 leaves 2, so positions 0 to 1 are rebound
     * and their captured indexes shift down.
     */
    private void showDeleteImageConfirmDialog(final int position, final int mCurPosition, final RecyclerView.Adapter mAdapter) {
        if (mDeleteConfirmDialog != null) {
            mDeleteConfirmDialog.dismiss();
        }
        mDeleteConfirmDialog = new ConfirmCancelDialog(mContext,
                new ConfirmCancelDialog.IOnCancelConfirmListener() {

                    @Override
                    public void onSingle() {

                    }

                    @Override
                    public void onConfirm() {
                        mDeleteConfirmDialog.dismiss();
                        CompetingProductInfo productInfo = mCompetingProductInfoList.get(mCurPosition);
                        List<String> imageList = productInfo.getImageList();
                        if(imageList != null) {
                            imageList.remove(position);
                        }
                        mAdapter.notifyItemRemoved(position);
                        mAdapter.notifyItemRangeChanged(position, imageList.size() - position);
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
     * Shows one entry's images plus a trailing add tile in a horizontal strip. mCurPosition is the
     * index of the owning entry in mCompetingProductInfoList, and a null list is replaced by an
     * empty one so the counts below work.
     */
    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {
        private List<String> mList;
        private int mCurPosition;

        private PictureAdapter(int position, List<String> list) {
            this.mCurPosition = position;
            this.mList = list;
            if(this.mList == null) {
                this.mList = new ArrayList<>();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder mViewHolder, final int position) {
            System.out.println("size:"+getItemCount());
            // Index equal to the list size is the add tile: it hides the delete badge and, on tap,
            // records the owning entry before starting the permission and camera flow.
            if (position == mList.size()) {
                mViewHolder.vDeleteImage.setVisibility(View.GONE);
                mViewHolder.vSelectImage.setImageResource(R.mipmap.ic_add_image);
                mViewHolder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurTakePhotoPosition = mCurPosition;
                        requestPermissionTakingPictures();
                    }
                });
            } else {
                mViewHolder.vDeleteImage.setVisibility(View.VISIBLE);
                mViewHolder.vDeleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteImageConfirmDialog(position, mCurPosition, PictureAdapter.this);
                    }
                });
                mViewHolder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ShowBigImageActivity.class);
                        intent.putExtra("position", position);
                        // Opens the full-screen viewer at the tapped index with every key of this
                        // entry.
                        intent.putStringArrayListExtra("imgs", (ArrayList<String>) mList);
                        startActivity(intent);
                    }
                });
                // Stored values are OSS object keys, so the display URL is OSSConfig.IMAGE_URL_PRE
                // plus the key.
                Glide.with(mContext)
                        .load(OSSConfig.IMAGE_URL_PRE + mList.get(position))
                        .centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.mipmap.image_product_default)
                        .error(R.mipmap.image_product_default)
                        .into(mViewHolder.vSelectImage);
            }
        }

        @Override
        public int getItemCount() {
            // One slot more than the images, capped at MAX_IMAGE. With 2 images there are 3 slots,
            // and slot 2 is the add tile. With 4 images min(5, 5) gives 5, and slot 4 is still the
            // add tile. With 5 images min(6, 5) gives 5 and no slot equals the size, so no add
            // tile is shown.
            return Math.min(mList.size() + 1, MAX_IMAGE);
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

        /**
         * Replaces the backing list and redraws every slot.
         */
        public void notifyDataSetChanged(List<String> list) {
            this.mList = list;
            notifyDataSetChanged();
        }
    }

    private class CompetingProductAdapter extends RecyclerView.Adapter<CompetingProductAdapter.MyViewHolder> {
        private List<CompetingProductInfo> list;

        private CompetingProductAdapter(List<CompetingProductInfo> list) {
            this.list = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_competing_product_report, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * Each field drops the watcher kept in its tag before setText, so a recycled view does not
         * write its old row's text into this row. It then adds a fresh watcher bound to this
         * position and stores it in the tag for the next bind.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final CompetingProductInfo productInfo = list.get(position);
            // Header number is one-based: row 0 shows 1.
            holder.vCompetingProductNumberText.setText(getString(R.string.competing_product_number_args, "" + (position + 1)));
            //产品名称
            if (holder.vProductNameEdit.getTag() instanceof MyTextWatcher) {
                holder.vProductNameEdit.removeTextChangedListener((MyTextWatcher) holder.vProductNameEdit.getTag());
            }
            holder.vProductNameEdit.setText(productInfo.getProductName());
            MyTextWatcher mProductNameEditTextWatcher = new MyTextWatcher(position, PRODUCT_NAME_TYPE, holder.vProductNameEdit);
            holder.vProductNameEdit.addTextChangedListener(mProductNameEditTextWatcher);
            holder.vProductNameEdit.setTag(mProductNameEditTextWatcher);
            //产品采购单价
            if (holder.vProductPurchasePriceEdit.getTag() instanceof MyTextWatcher) {
                holder.vProductPurchasePriceEdit.removeTextChangedListener((MyTextWatcher) holder.vProductPurchasePriceEdit.getTag());
            }
            holder.vProductPurchasePriceEdit.setText(productInfo.getPurchasePrice());
            MyTextWatcher mProductPurchasePriceEditTextWatcher = new MyTextWatcher(position, PURCHASE_PRICE_TYPE, holder.vProductPurchasePriceEdit);
            holder.vProductPurchasePriceEdit.addTextChangedListener(mProductPurchasePriceEditTextWatcher);
            holder.vProductPurchasePriceEdit.setTag(mProductPurchasePriceEditTextWatcher);
            //产品销售单价
            if (holder.vProductSalesPriceEdit.getTag() instanceof MyTextWatcher) {
                holder.vProductSalesPriceEdit.removeTextChangedListener((MyTextWatcher) holder.vProductSalesPriceEdit.getTag());
            }
            holder.vProductSalesPriceEdit.setText(productInfo.getSalesPrice());
            MyTextWatcher mProductSalesPriceEditTextWatcher = new MyTextWatcher(position, SALES_PRICE_TYPE, holder.vProductSalesPriceEdit);
            holder.vProductSalesPriceEdit.addTextChangedListener(mProductSalesPriceEditTextWatcher);
            holder.vProductSalesPriceEdit.setTag(mProductSalesPriceEditTextWatcher);
            //月平均销量
            if (holder.vMonthSalesVolumeEdit.getTag() instanceof MyTextWatcher) {
                holder.vMonthSalesVolumeEdit.removeTextChangedListener((MyTextWatcher) holder.vMonthSalesVolumeEdit.getTag());
            }
            holder.vMonthSalesVolumeEdit.setText(productInfo.getMonthVolume());
            MyTextWatcher mMonthSalesVolumeEditTextWatcher = new MyTextWatcher(position, MONTH_SALES_VOLUME_TYPE, holder.vMonthSalesVolumeEdit);
            holder.vMonthSalesVolumeEdit.addTextChangedListener(mMonthSalesVolumeEditTextWatcher);
            holder.vMonthSalesVolumeEdit.setTag(mMonthSalesVolumeEditTextWatcher);
            //产品图片
            holder.vRecyclerView.setAdapter(new PictureAdapter(position, productInfo.getImageList()));
            //添加或者删除
            if (list.size() > 1) {
                holder.vDeleteCompetingProductView.setVisibility(View.VISIBLE);
                if(position == getItemCount() - 1) {
                    holder.vAddCompetingProductView.setVisibility(View.VISIBLE);
                } else {
                    holder.vAddCompetingProductView.setVisibility(View.GONE);
                }
            } else {
                holder.vAddCompetingProductView.setVisibility(View.VISIBLE);
                holder.vDeleteCompetingProductView.setVisibility(View.GONE);
            }
            holder.vAddCompetingProductView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCompetingProduct();
                }
            });
            holder.vDeleteCompetingProductView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirmDialog(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private RecyclerView vRecyclerView;
            private EditText vProductNameEdit;
            private EditText vProductPurchasePriceEdit;
            private EditText vProductSalesPriceEdit;
            private EditText vMonthSalesVolumeEdit;
            private TextView vCompetingProductNumberText;
            private View vAddCompetingProductView;
            private View vDeleteCompetingProductView;

            /**
             * Each row's image strip gets its own horizontal layout manager here, once per holder,
             * not on every bind.
             */
            private MyViewHolder(View view) {
                super(view);
                vRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                vProductNameEdit = (EditText) view.findViewById(R.id.et_competing_product_name);
                vProductPurchasePriceEdit = (EditText) view.findViewById(R.id.et_competing_product_purchase_price);
                vProductSalesPriceEdit = (EditText) view.findViewById(R.id.et_competing_product_sale_price);
                vMonthSalesVolumeEdit = (EditText) view.findViewById(R.id.et_month_avg_sales_volume);
                vCompetingProductNumberText = (TextView) view.findViewById(R.id.tv_competing_product_number);
                vAddCompetingProductView = view.findViewById(R.id.add_product);
                vDeleteCompetingProductView = view.findViewById(R.id.delete_product);
                LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
                mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                vRecyclerView.setLayoutManager(mLinearLayoutManager);
            }
        }
    }

    /**
     * Writes one field of one entry back into mCompetingProductInfoList. position and dataType are
     * fixed when the watcher is created in onBindViewHolder.
     */
    private class MyTextWatcher implements TextWatcher {
        private int position;
        private int dataType;
        private View vTargetView;

        private MyTextWatcher(int position, int dataType, View vTargetView) {
            this.position = position;
            this.dataType = dataType;
            this.vTargetView = vTargetView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Only the focused field writes back to the model. onBindViewHolder sets a field's
            // text after removing the old watcher and before adding this one.
            if (vTargetView.hasFocus()) {
                // The text is trimmed before it is stored, so text made only of spaces stays empty
                // and fails the submit check.
                CompetingProductInfo productInfo = mCompetingProductInfoList.get(position);
                switch (dataType) {
                    case PRODUCT_NAME_TYPE:
                        productInfo.setProductName(s.toString().trim());
                        break;
                    case PURCHASE_PRICE_TYPE:
                        productInfo.setPurchasePrice(s.toString().trim());
                        break;
                    case SALES_PRICE_TYPE:
                        productInfo.setSalesPrice(s.toString().trim());
                        break;
                    case MONTH_SALES_VOLUME_TYPE:
                        productInfo.setMonthVolume(s.toString().trim());
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera return is handled. An empty or missing file means no photo was
        // written, and the user is asked to try again instead of starting compression.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FROM_CAMERA_CODE:
                    if (TextUtils.isEmpty(mImagePath) || new File(mImagePath).length() <= 0) {
                        showToast(R.string.please_take_photo_try_again);
                    } else {
                        //调用系统相机成功，压缩
                        addTakePhotoImage(mImagePath);
                    }
                    break;
            }
        }
        //申请拍照权限
        if (requestCode == TO_SET_THE_REQUEST_CODE_OF_THE_PAGE) {
            if (mGetPermissionDialog != null) {
                mGetPermissionDialog.dismiss();
            }
        }
    }

    /**
     * Shows the progress dialog, which stays up through compression and the OSS upload, until
     * sendImageFileToOSS's callbacks or a compression failure dismiss it.
     */
    private void addTakePhotoImage(String imagePath) {
        showProgressDialog(R.string.wait_moment);
        mCompressPicAyncTask = new CompressImageTask().execute(imagePath);
    }

    //压缩图片
    private class CompressImageTask extends AsyncTask<String, String, String> {
        private String filePath;

        @Override
        protected String doInBackground(String... params) {
            filePath = params[0];
            try {
                // Width and height bounds and a size limit handed to Utils.compressImageToFile;
                // any exception it throws becomes "Failure".
                int maxHeight = 1280;
                int maxWidth = 720;
                int maxFileLength = 300;
                File mCompressFile = Utils.compressImageToFile(filePath, maxWidth, maxHeight, maxFileLength);
                //压缩后的图片
                filePath = mCompressFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return "Failure";
            }
            return "Success";
        }

        @Override
        protected void onPostExecute(String result) {
            //删除未压缩的图片
            FileHelper.deleteFile(mImagePath);
            if (result.equals("Success")) {
                // If the progress dialog was closed while compressing, the upload is not started
                // and the dialog is not touched again.
                if (mMyProgressDialog.isShowing()) {
                    sendImageFileToOSS(filePath);
                }
            } else {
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
     * The object key is built under OSSConfig.PATH in image/competing_product, using a name from
     * Utils.getImageObjectKey for the current user. The local compressed file is deleted in both
     * callbacks. UI work is posted through mHandler.
     */
    private void sendImageFileToOSS(final String filePath) {
        //OSS 文件上传request
        PutObjectRequest put = new PutObjectRequest(OSSConfig.OSS_BUCKET,
                OSSConfig.PATH + "image/competing_product/" + Utils.getImageObjectKey(mainApplication.getUserInfo().getUserName()), filePath);
        //上传进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        mImageOSSAsyncTask = MainApplication.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The object key, not a full URL, is what gets stored and later submitted;
                // PictureAdapter adds the URL prefix only for display.
                final String imageUrl = request.getObjectKey();
                FileHelper.deleteFile(filePath);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        //上传成功
                        addPhoto(imageUrl);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, final ClientException clientExcepion, ServiceException serviceException) {
                FileHelper.deleteFile(filePath);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        System.out.println("message:"+String.valueOf(clientExcepion));
                        // A cancelled upload, seen from the client exception message, shows a
                        // cancel toast. Any other failure shows the generic network error.
                        if(clientExcepion != null && clientExcepion.getMessage().contains("This task is cancelled")) {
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
     * Appends to the entry chosen when the add tile was tapped. setImageList is needed when the
     * list was null and a new one was made, and rebinding the row rebuilds its picture strip.
     */
    private void addPhoto(String url) {
        CompetingProductInfo productInfo = mCompetingProductInfoList.get(mCurTakePhotoPosition);
        List<String> imageList = productInfo.getImageList();
        if(imageList == null) {
            imageList = new ArrayList<>();
        }
        imageList.add(url);
        productInfo.setImageList(imageList);
        mCompetingProductAdapter.notifyItemChanged(mCurTakePhotoPosition);
    }

    private void showExitConfirmDialog() {
        if (mConfirmExitDialog != null) {
            mConfirmExitDialog.dismiss();
        }
        mConfirmExitDialog = new ConfirmCancelDialog(mContext,
                new ConfirmCancelDialog.IOnCancelConfirmListener() {

                    @Override
                    public void onSingle() {

                    }

                    @Override
                    public void onConfirm() {
                        if (mConfirmExitDialog != null) {
                            mConfirmExitDialog.dismiss();
                        }
                        goBack();
                    }

                    @Override
                    public void onCancel() {
                        if (mConfirmExitDialog != null) {
                            mConfirmExitDialog.dismiss();
                        }
                    }
                }, R.style.dialog);
        mConfirmExitDialog.setMessage(R.string.confirm_exit_edit_pager);
        mConfirmExitDialog.setCancelTextColorDark();
        mConfirmExitDialog.setConfirmTextColorDark();
        mConfirmExitDialog.show();
    }

    /**
     * System back always asks for confirmation before goBack leaves the screen.
     */
    @Override
    public void onBackPressed() {
        showExitConfirmDialog();
    }

    /**
     * Cancels the compression and the upload so their callbacks do not reach a destroyed screen.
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
