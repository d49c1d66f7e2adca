/*
 * Lets the user enter up to two purchase orders for a store and submit them in one POST. Each
 * order has a number, a date, a remark, a list of chosen products and up to five photos. onCreate
 * reads the intent extras and binds info_list to a RecyclerView through PurchasOrderAdapter. A
 * tapped row stores its index in mCurTakePhotoPosition or mPosition before opening the photo popup
 * or the product picker, and the later callbacks (OSS upload success, onActivityResult) use that
 * index. The toolbar menu text checks that every order is complete and then calls
 * commitOrderProductInfoRequest.
 */
package com.dalviren.you.ui.visit;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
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
import com.dalviren.you.constants.ReportType;
import com.dalviren.you.event.RefreshDataEvent;
import com.dalviren.you.event.VisitFinishEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.PurchaseOrderProductInfo;
import com.dalviren.you.model.StockUploadProduct;
import com.dalviren.you.ui.stock.StockUploadProductListActivity;
import com.dalviren.you.ui.stock.StockUploadSuccessActivity;
import com.dalviren.you.util.CustomDatePicker;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.OnMultiClickListener;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.AddNumberView;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.MyProgressDialog;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 进货单录入页
 */
public class PurchaseOrderUploadActivity extends BaseActivity {
    private static final int TAKING_PICTURES_FOR_PERMISSION_CODE = 0x11;
    private static final int SELECT_PRODUCT_REQUEST_CODE = 0x11;
    /**
     * Used when opening the system app-details settings page. onActivityResult dismisses the
     * permission dialog for this code whatever the result code is.
     */
    private static final int TO_SET_THE_REQUEST_CODE_OF_THE_PAGE = 0x33;
    /**
     * Request code for the system camera intent; its result is handled in onActivityResult, which
     * compresses and uploads the file at mImagePath.
     */
    private static final int FROM_CAMERA_CODE = 0x22;
    /**
     * Action handed to ImgFileListActivity as "select_action". The photos the user picks come back
     * as a local broadcast with this action and a "photos" string list, which the receiver from
     * initBroadCast catches.
     */
    private static final String ADD_CLIENT_SELECT_IMAGE_ACTION = "add.client.select.image.action";
    /**
     * Caps the photos per order. PictureAdapter shows min(size + 1, MAX_IMAGE) cells, so the
     * trailing add cell disappears once five photos exist. fromPhone asks the picker for MAX_IMAGE
     * minus mPhotoPaths.size() images.
     */
    private static final int MAX_IMAGE = 5;
    /**
     * Field tags for MyTextWatcher. They tell it which string of the row's
     * PurchaseOrderProductInfo to overwrite when the watched EditText changes.
     */
    private static final int PRODUCT_NUMBER_TYPE = 1;
    private static final int PURCHASE_TIME_TYPE = 2;
    private static final int PURCHASE_REMARK_TYPE = 3;

    private List<String> mPhotoPaths = new ArrayList<>();
    private List<String> mOSSPaths = new ArrayList<>();

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Kept so the progress dialog's back handler and onDestroy can cancel a compression that is
     * still running.
     */
    private AsyncTask<?, ?, ?> mCompressPicAyncTask;
    /**
     * Handle to an OSS upload. Each sendImageFileToOSS call overwrites it, so after a multi-photo
     * selection it refers to the most recent upload.
     */
    private OSSAsyncTask<PutObjectResult> mImageOSSAsyncTask;
    /**
     * Absolute path the camera app is told to write to. It is saved across instance-state
     * recreation because the activity may be rebuilt while the camera is in front.
     */
    private String mImagePath;
    /**
     * Index in info_list of the order whose add-image cell was tapped last. addPhoto appends the
     * uploaded key to that order.
     */
    private int mCurTakePhotoPosition;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Product list from the latest product-picker result; showDeleteProductConfirmDialog removes
     * entries from it.
     */
    private List<StockUploadProduct> productList;

    private LinearLayoutManager mLinearLayoutManager;
    private PurchasOrderAdapter mAdapter;
    private TextView tv_store_name;
    private TextView tv_store_address;
    private View vTerminatorInfoView;
    private RecyclerView vRecyclerView;
    /**
     * One entry per purchase order. PurchasOrderAdapter holds this same list object, so adds and
     * removes here followed by notify calls are what change the screen.
     */
    private List<PurchaseOrderProductInfo> info_list;
    /**
     * Reassigned in every MyViewHolder constructor, so it holds the ListView of the row holder
     * created most recently. onActivityResult attaches the product adapters to it.
     */
    private ListView vProductList;
    /**
     * Index of the order row that launched the product picker. onActivityResult writes the
     * returned products into info_list at this index.
     */
    private int mPosition;
    /**
     * Adapter for the product list of the order at index 1, created on the first product result
     * for that row and reused afterwards.
     */
    private SecondRowProductListAdapter mSecondRowProductListAdapter;
    /**
     * Adapter for the product list of the order at index 0, created lazily the same way.
     */
    private ProductListAdapter mProductListAdapter;
    /**
     * Reassigned every time an order row is bound, so it is the PictureAdapter of the most
     * recently bound row. addPhoto and the image-delete dialog notify it.
     */
    private PictureAdapter picAdapter;
    private String id;
    private String storeName;
    private String storeAddress;
    private String reportType;

    /**
     * Shared by the order, image and product delete dialogs. Each show method dismisses whatever
     * dialog this field holds before replacing it.
     */
    private ConfirmCancelDialog mDeleteConfirmDialog;

    private ConfirmCancelDialog mGetPermissionDialog;

    private ConfirmCancelDialog mConfirmExitDialog;
    private Button order_submit;

    private ScrollView p_scroll_view;//总视图
    // 弹出窗口视图
    private PopupWindow popupWindow;
    private View popupView;
    private TranslateAnimation animation;
    /**
     * Chosen photo source: 0 means camera and 1 means gallery, set by the popup buttons before the
     * permission request. The initial 4 matches no case in getPermissionYes, which then does
     * nothing.
     */
    private int selection = 4;
    private String planId;
    private CustomDatePicker datePicker;
    /**
     * Current time as "yyyy-MM-dd HH:mm"; it is the upper bound of the date picker.
     */
    private String time;
    /**
     * The part of time before the space, for example "yyyy-MM-dd" only. It is shown on the button
     * and preselected in the picker.
     */
    private String date;
    /**
     * Reassigned whenever a product list item view is inflated, so each field points at the total
     * label of the last item inflated by its adapter.
     */
    TextView tv_total_price,tv2_total_price;
    /**
     * Latest price × quantity string from ProductListAdapter. The handler reads it on message 110.
     */
    String values;
    /**
     * Defaults to "", but initView overwrites it with getStringExtra, which returns null when the
     * extra is absent.
     */
    String dealerId = "";
    String cdsDealerId = "";

    /**
     * Order matters: initView creates mMyProgressDialog and p_scroll_view before setListener
     * attaches listeners to them. initData runs last so the RecyclerView already has its layout
     * manager when the adapter is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_upload);
        initToolBar(R.string.order_upload_str, R.string.submit, R.color.white);
        initView();
        setListener();
        initBroadCast();
        initData();
    }

    /**
     * The gallery picker reports its selection through LocalBroadcastManager rather than
     * onActivityResult, so a receiver is registered here for the whole life of the activity and
     * removed in onDestroy.
     */
    private void initBroadCast() {
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ADD_CLIENT_SELECT_IMAGE_ACTION);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null action is filtered out first, because a switch on a null String throws a
                // NullPointerException. An empty "photos" list is ignored so no progress dialog is
                // shown for nothing.
                if (!TextUtils.isEmpty(intent.getAction())) {
                    switch (intent.getAction()) {
                        case ADD_CLIENT_SELECT_IMAGE_ACTION:
                            List<String> photos = intent.getStringArrayListExtra("photos");
                            if (photos != null && photos.size() > 0) {
                                addSelectPhotoImage(photos);
                            }
                            break;
                    }
                }
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Reads the store and report identifiers from the launching intent and finds the views. For
     * the visit report type the store header is hidden; for any other type the header shows the
     * store name and address.
     */
    @Override
    protected void initView() {
        id = getIntent().getStringExtra("id");
        storeName = getIntent().getStringExtra("storeName");
        storeAddress = getIntent().getStringExtra("storeAddress");
        reportType = getIntent().getStringExtra("reportType");
        planId = getIntent().getStringExtra("planId");
        dealerId = getIntent().getStringExtra("dealerId");
        cdsDealerId = getIntent().getStringExtra("cdsDealerId");
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        tv_store_address = (TextView) findViewById(R.id.tv_store_address);
        vTerminatorInfoView = findViewById(R.id.layout_terminator_info);
        vRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        order_submit = (Button) findViewById(R.id.purchase_submit_button);
        p_scroll_view = (ScrollView) findViewById(R.id.p_scroll_view);
        // Vertical layout for the order cards. Each card sets up its own horizontal layout for
        // photos in MyViewHolder.
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        vRecyclerView.setLayoutManager(mLinearLayoutManager);
        vRecyclerView.setHasFixedSize(true);
        mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);
        if (TextUtils.equals(ReportType.VISIT_REPORT_TYPE, reportType)) {
            vTerminatorInfoView.setVisibility(View.GONE);
        } else {
            tv_store_name.setText(storeName);
            tv_store_address.setText(storeAddress);
        }
    }

    @Override
    protected void setListener() {
        // Submission is blocked unless every order has a number, a date, at least one product and
        // at least one photo. The first incomplete order shows a toast and returns, so nothing is
        // sent.
        vMenuText.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                //联网向服务器提交数据
                for (PurchaseOrderProductInfo info : info_list) {
                    if (TextUtils.isEmpty(info.getOrder_num()) || TextUtils.isEmpty(info.getOrder_time()) || info.getList() == null || info.getList().size() == 0 || info.getImageList() == null || info.getImageList().size() == 0) {
                        showToast(R.string.please_complete_submit_info);
                        return;
                    }
                }
                // Reached only after the loop passed every order, which
                // commitOrderProductInfoRequest relies on when it iterates getList() and
                // getImageList() without null checks.
                commitOrderProductInfoRequest();
            }
        });

        // Pressing back while the progress dialog is up cancels the current OSS upload, the
        // compression task and every Volley request tagged TAG. The submit request is tagged TAG,
        // so it is cancelled too.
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
                    queue.cancelAll(TAG);
                }
            }
        });
        // Any touch on the scroll view first moves focus to its content root, taking focus off a
        // row's EditText. Returning false leaves the touch for normal scrolling.
        p_scroll_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                p_scroll_view.getChildAt(0).requestFocus();
                return false;
            }
        });
    }

    /**
     * Starts with a single blank order. The strings are set to "" so the TextUtils.isEmpty checks
     * behave consistently; the image and product lists stay null until first filled.
     */
    private void initData() {
        info_list = new ArrayList<>();
        PurchaseOrderProductInfo info = new PurchaseOrderProductInfo();
        info.setOrder_num("");
        info.setOrder_time("");
        info.setOrder_remark("");
        info_list.add(info);
        mAdapter = new PurchasOrderAdapter(info_list);
        vRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Appends a blank order at the end and notifies that index. For example, with one order the
     * new one is inserted at 1. The list then scrolls to it.
     */
    private void addCompetingProduct() {
        PurchaseOrderProductInfo productInfo = new PurchaseOrderProductInfo();
        productInfo.setOrder_num("");
        productInfo.setOrder_time("");
        productInfo.setOrder_remark("");
        info_list.add(productInfo);
        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);

        vRecyclerView.smoothScrollToPosition(mAdapter.getItemCount()-1);
    }

    /**
     * Each row's click handlers hold the position captured at bind time. After a removal, the
     * later rows are therefore rebound so they pick up their new indices; the final
     * notifyDataSetChanged rebinds all of them. Example: deleting index 0 of two orders leaves
     * one, and range (0, 1) is refreshed.
     */
    private void deleteCompetingProduct(int position) {
        info_list.remove(position);
        mAdapter.notifyItemRemoved(position);
        if (position == 0) {
            mAdapter.notifyItemRangeChanged(0, info_list.size());
        } else {
            mAdapter.notifyItemRangeChanged(position - 1, info_list.size());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the bottom popup once and reuses it on later calls. Without a background drawable,
     * focusable and outside-touchable together still do not close the popup on an outside touch or
     * back press.
     */
    private void showPopWindow(View v) {
        if (popupWindow == null) {
            popupView = View.inflate(this, R.layout.dialog_layout, null);
            // 创建PopupWindow对象，其中：
            // 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
            // 第三个参数是PopupWindow的高度
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Whenever the popup closes, including by back or an outside touch, the window alpha
            // lowered by lightoff before the popup was shown is restored.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // 在dismiss中恢复透明度
                    lighton();
                }
            });

            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            // Slides the popup content up from one of its own heights below to its final place,
            // over 200 ms with acceleration.
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(200);

            popupView.findViewById(R.id.camera).setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // selection is set before the permission request because getPermissionYes,
                    // whether called directly or by AndPermission, uses it to choose between
                    // camera and gallery.
                    selection = 0;
                    requestPermissionTakingPictures();
                    popupWindow.dismiss();
                    lighton();
                }
            });
            popupView.findViewById(R.id.gallery).setOnClickListener(
                    new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            selection = 1;
                            requestPermissionTakingPictures();
                            popupWindow.dismiss();
                            lighton();
                        }
                    });
            popupView.findViewById(R.id.cancel).setOnClickListener(
                    new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            popupWindow.dismiss();
                            lighton();
                        }
                    });
        }
        // If it is already showing it is closed and reopened, so the slide animation plays again
        // on the new anchor.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            lighton();
        }
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popupView.startAnimation(animation);
    }

    // 关闭弹出窗口时恢复透明度
    private void lighton() {
        // Changes the alpha of the whole activity window, not just a view.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    // 设置窗口透明
    private void lightoff() {
        // Called from the add-image cell just before showPopWindow, so the activity appears dimmed
        // behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
    }

    /**
     * The dialog captures the row position from bind time. Confirm dismisses the dialog and then
     * removes that order through deleteCompetingProduct.
     */
    private void showDeleteConfirmDialog(final int position) {
        if (mDeleteConfirmDialog != null) {
            mDeleteConfirmDialog.dismiss();
        }
        mDeleteConfirmDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onCancel() {
                if (mDeleteConfirmDialog != null) {
                    mDeleteConfirmDialog.dismiss();
                }
            }

            @Override
            public void onConfirm() {
                if (mDeleteConfirmDialog != null) {
                    mDeleteConfirmDialog.dismiss();
                }
                deleteCompetingProduct(position);
            }

            @Override
            public void onSingle() {
            }
        }, R.style.dialog);
        mDeleteConfirmDialog.setMessage(R.string.confirm_delete_this_purchase_product);
        mDeleteConfirmDialog.setCancelTextColorDark();
        mDeleteConfirmDialog.setConfirmTextColorDark();
        mDeleteConfirmDialog.show();
    }

    //拍照请求授权
    public void requestPermissionTakingPictures() {
        // When camera and both storage permissions are already held, getPermissionYes is called
        // directly with a null list, which it does not read. Otherwise AndPermission asks the user
        // and calls the annotated method on this object.
        if (AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getPermissionYes(null);
        } else {
            AndPermission.with(this)
                    .requestCode(TAKING_PICTURES_FOR_PERMISSION_CODE)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(this)
                    .start();
        }
    }

    //从手机中选择
    public void fromPhone() {
        // The picker is told how many more photos may be picked. Its result comes back through the
        // broadcast registered in initBroadCast, not through onActivityResult.
        Intent toPhotoActivityIntent = new Intent(mContext, ImgFileListActivity.class);
        toPhotoActivityIntent.putExtra("select_action", ADD_CLIENT_SELECT_IMAGE_ACTION);
        toPhotoActivityIntent.putExtra("allow_count", MAX_IMAGE - mPhotoPaths.size());
        toPhotoActivityIntent.putExtra("is_multi_photo", true);
        mContext.startActivity(toPhotoActivityIntent);
    }

    //从相机中拍照
    public void fromCamera() {
        // Devices without a camera feature get a toast instead of an intent.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The "compress/" folder under Utils.getPath() is created if missing so the camera app
            // can write the capture file there.
            if (!new File(Utils.getPath() + "compress/").exists()) {
                new File(Utils.getPath() + "compress/").mkdirs();
            }
            // Names the file with a millisecond timestamp, which keeps quick consecutive captures
            // from sharing a name.
            mImagePath = Utils.getPath() + "compress/" + (new SimpleDateFormat("yyyyMMdd_HHmmssSSS")).format(new Date()) + ".jpg";
            File cameraFile = new File(mImagePath);
            Uri uri;
            if (Utils.hasN()) {
                //判读版本是否在7.0以上
                String authority = getPackageName() + ".provider";
                uri = FileProvider.getUriForFile(mContext, authority, cameraFile);
            } else {
                uri = Uri.fromFile(cameraFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityNoAnimForResult(intent, FROM_CAMERA_CODE);
        } else {
            showToast(R.string.device_not_support_camera);
        }
    }

    /**
     * Dispatches on selection. Values other than 0 and 1 fall through without opening anything.
     */
    @PermissionYes(TAKING_PICTURES_FOR_PERMISSION_CODE)
    public void getPermissionYes(List<String> grantedPermissions) {
        switch (selection) {
            case 0:
                fromCamera();
                break;
            case 1:
                fromPhone();
                break;
            default:
        }
    }

    @PermissionNo(TAKING_PICTURES_FOR_PERMISSION_CODE)
    public void getPermissionNo(List<String> deniedPermissions) {
        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中打开权限。
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            // A plain denial does nothing. The settings dialog appears only when the user chose
            // never to be asked again, because the app can no longer show the system prompt
            // itself.
            showGetPermissionDialog();
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap. Confirm opens this app's system
     * settings page and leaves the dialog up; onActivityResult dismisses it when the user returns.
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
                // 跳转应用详情设置页
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName()); // 根据包名跳转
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
     * The photo lists of PictureAdapter and the order share the same list object when the order's
     * list is non-null, so removing from the order's list also removes it from the adapter.
     */
    private void showDeleteImageConfirmDialog(final int position, final int mCurPosition, final RecyclerView.Adapter mAdapter) {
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
                // mCurPosition identifies the order and position identifies the photo within it,
                // both captured when the delete cell was bound.
                PurchaseOrderProductInfo info = info_list.get(mCurPosition);
                List<String> imageList = info.getImageList();
                if (imageList != null) {
                    imageList.remove(position);
                }
                picAdapter.notifyItemRemoved(position);
                // Rebinds the photos that shifted left so their click handlers get fresh
                // positions. Example: three photos, delete index 1, two remain, so the range
                // starts at 1 with count 1.
                picAdapter.notifyItemRangeChanged(position, imageList.size()-position);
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
     * Camera captures are compressed on a background task first; the upload starts from
     * CompressImageTask.onPostExecute.
     */
    private void addTakePhotoImage(String imagePath) {
        showProgressDialog(R.string.wait_moment);
        mCompressPicAyncTask = new CompressImageTask().execute(imagePath);
    }
    /**
     * Gallery picks are uploaded as picked, without compression, one OSS request per path. Each
     * success dismisses the progress dialog and appends its key to the current order.
     */
    private void addSelectPhotoImage(List<String> photos) {
        showProgressDialog(R.string.wait_moment);
        for (int i = 0; i < photos.size(); i++) {
            String photoPath = photos.get(i);
            sendImageFileToOSS(photoPath);
        }
    }

    /**
     * Compresses one image file on a background thread and then uploads the compressed file. The
     * string result "Success" or "Failure" decides what onPostExecute does.
     */
    private class CompressImageTask extends AsyncTask<String, String, String> {
        private String filePath;

        @Override
        protected String doInBackground(String... params) {
            filePath = params[0];
            try {
                // Utils.compressImageToFile is called with 720, 1280 and 300 and returns a new
                // file. Its path replaces filePath so the upload sends the compressed file rather
                // than the capture.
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
            if (result.equals("Success")) {
                // The upload starts only while the progress dialog is still showing. If the user
                // dismissed it with back, the compressed image is dropped.
                if (mMyProgressDialog.isShowing()) {
                    sendImageFileToOSS(filePath);
                }
            } else {
                // On failure the dialog is closed and a toast explains that compression failed; no
                // upload is attempted.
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
     * Uploads one file to the OSS bucket. The object key is OSSConfig.PATH + "image/stock_upload/"
     * + a key that Utils derives from the user name. The completion callbacks post their UI work
     * through mHandler rather than touching views directly.
     */
    private void sendImageFileToOSS(String filePath) {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(OSSConfig.OSS_BUCKET, OSSConfig.PATH + "image/stock_upload/" + Utils.getImageObjectKey(mainApplication.getUserInfo().getUserName()), filePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        mImageOSSAsyncTask = MainApplication.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Only the object key is kept, not a full URL. PictureAdapter prefixes
                // OSSConfig.IMAGE_URL_PRE to display it, and the submit request sends the key as
                // is.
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
            public void onFailure(PutObjectRequest request, final ClientException clientExcepion, ServiceException serviceException) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        // 请求异常
                        System.out.println("message:" + String.valueOf(clientExcepion));
                        // A cancelled upload is recognised by the client exception's message text
                        // and gets its own toast. A service error leaves clientExcepion null and
                        // is reported as a network error.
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
     * Adds an uploaded key to the order at mCurTakePhotoPosition. A missing list is created and
     * stored back with setImageList, so later calls append to the same list.
     */
    private void addPhoto(String url) {
        PurchaseOrderProductInfo info = info_list.get(mCurTakePhotoPosition);
        List<String> imageList = info.getImageList();
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        imageList.add(url);
        info.setImageList(imageList);

        // picAdapter.notifyDataSetChanged(imageList) is the overload defined in PictureAdapter; it
        // replaces the adapter's list reference before rebinding.
        picAdapter.notifyItemChanged(mCurTakePhotoPosition);
        picAdapter.notifyDataSetChanged(imageList);
    }

    /**
     * Confirm removes the product from productList and hands that list to mProductListAdapter for
     * redrawing.
     */
    private void showDeleteProductConfirmDialog(final StockUploadProduct product) {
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
                productList.remove(product);
                mProductListAdapter.notifyDataSetChanged(productList);
            }

            @Override
            public void onSingle() {

            }
        }, R.style.dialog);
        mDeleteConfirmDialog.setMessage(R.string.confirm_delete_this_product);
        mDeleteConfirmDialog.setCancelTextColorDark();
        mDeleteConfirmDialog.setConfirmTextColorDark();
        mDeleteConfirmDialog.show();
    }

    /**
     * Outcomes that are not OK, such as cancelling the product picker or the camera, are ignored
     * except for the return from settings checked below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_PRODUCT_REQUEST_CODE:
                    // Product picker result: the returned list is stored on the order at
                    // mPosition, which the row set before launching the picker.
                    productList = data.getParcelableArrayListExtra("productList");
                    info_list.get(mPosition).setList(data.getParcelableArrayListExtra("productList"));

                    // Row 0 and row 1 each have their own adapter type. Whichever applies is
                    // created the first time and fed the new list afterwards; both are attached to
                    // vProductList.
                    if (mPosition == 0) {
                        if (mProductListAdapter == null) {
                            mProductListAdapter = new ProductListAdapter(info_list.get(mPosition).getList());
                            vProductList.setAdapter(mProductListAdapter);
                        } else {
                            mProductListAdapter.notifyDataSetChanged(info_list.get(mPosition).getList());
                        }
                    }else if (mPosition==1){
                        if (mSecondRowProductListAdapter==null){
                            mSecondRowProductListAdapter=new SecondRowProductListAdapter(info_list.get(mPosition).getList());
                            vProductList.setAdapter(mSecondRowProductListAdapter);
                        }else {
                            mSecondRowProductListAdapter.notifyDataSetChanged(info_list.get(mPosition).getList());
                        }
                    }
                    break;
                case FROM_CAMERA_CODE:
                    // File.length() is 0 for a missing file, so this single check catches both a
                    // cancelled capture and an empty file before compression starts.
                    if (TextUtils.isEmpty(mImagePath) || new File(mImagePath).length() <= 0) {
                        showToast(R.string.please_take_photo_try_again);
                        return;
                    }
                    addTakePhotoImage(mImagePath);
                    break;
            }
        }

        // Checked outside the RESULT_OK block because the settings page may return any result
        // code.
        if (requestCode == TO_SET_THE_REQUEST_CODE_OF_THE_PAGE) {
            if (mGetPermissionDialog != null) {
                mGetPermissionDialog.dismiss();
            }
        }
    }

    private boolean checkData() {
        return true;
    }

    /**
     * Sends every order in one POST. The body is a single form field "requestData" holding the
     * JSON text, and the success path depends on the report type.
     */
    private void commitOrderProductInfoRequest() {
        showProgressDialog(R.string.wait_moment);
        Map<String, String> params = new ArrayMap<>();
        // Top level: storeId, reportType, planId, dealerId, cdsDealerId and purchaseList.
        // org.json's put with a null value removes the key, so a missing intent extra simply
        // leaves its key out.
        JSONObject paramsJSON = new JSONObject();
        try {
            paramsJSON.put("storeId", id);
            paramsJSON.put("reportType", reportType);
            paramsJSON.put("planId", planId);
            paramsJSON.put("dealerId",dealerId);
            paramsJSON.put("cdsDealerId",cdsDealerId);
            // One element per order, with purchaseCode, purchaseTime, intro, productList and
            // imgPathList, in info_list order.
            JSONArray purchaseArray = new JSONArray();
            for (PurchaseOrderProductInfo p_info : info_list) {
                JSONObject purchaseJSON = new JSONObject();
                purchaseJSON.put("purchaseCode", p_info.getOrder_num());
                purchaseJSON.put("purchaseTime", p_info.getOrder_time());
                purchaseJSON.put("intro", p_info.getOrder_remark());
                JSONArray productArray = new JSONArray();
                for (StockUploadProduct product : p_info.getList()) {
                    JSONObject productJSON = new JSONObject();
                    productJSON.put("skuId", product.getSkuId());
                    // Quantity goes as a string. For example, a skuNum of 3 is sent as "3".
                    productJSON.put("purchaseQuantity", String.valueOf(product.getSkuNum()));
                    productJSON.put("skuName", product.getSkuName());
                    productJSON.put("cdsProductId", product.getCdsProductId());
                    productArray.put(productJSON);
                }
                purchaseJSON.put("productList", productArray);
                JSONArray imageArray = new JSONArray();
                // imgPathList holds the OSS object keys collected in addPhoto, not display URLs.
                for (String ossPath : p_info.getImageList()) {
                    imageArray.put(ossPath);
                }
                purchaseJSON.put("imgPathList", imageArray);
                purchaseArray.put(purchaseJSON);
            }
            paramsJSON.put("purchaseList", purchaseArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("params:" + paramsJSON.toString());
        params.put("requestData", paramsJSON.toString());
        // POST to the purchase endpoint under HttpHelper.HTTP_URL; the Volley error listener below
        // covers transport failures.
        String url = HttpHelper.HTTP_URL + "/inter/purchase/addStorePurchase";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // ParseDataHandler is given mHandler and the raw response. executeParseData turns
                // it into BaseResponseData, and onResult receives that object; start() begins the
                // work.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        // Only SUCCESS_CODE counts as success; any other code goes to the base
                        // class's handlerException.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            Map<String, String> responseObject = (Map) t.getResponseObject();
                            // Inside a visit, a VisitFinishEvent with visitType "JHD" is posted
                            // before going back. Otherwise listeners are told to refresh purchase
                            // data and the success screen opens with from = "1" while this page
                            // finishes.
                            if (TextUtils.equals(reportType, ReportType.VISIT_REPORT_TYPE)) {
                                showToast(R.string.commit_success);
                                VisitFinishEvent event = new VisitFinishEvent();
                                event.visitType = "JHD";
                                EventBus.getDefault().post(event);
                                goBack();
                            } else {
                                RefreshDataEvent event = new RefreshDataEvent();
                                event.refreshType = "purchase_refresh_data_type";
                                EventBus.getDefault().post(event);
                                Intent intent = new Intent(mContext, StockUploadSuccessActivity.class);
                                intent.putExtra("from", "1");
                                startActivity(intent);
                                finish();
                            }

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
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });
        // Headers come from Utils with the application's cookie. The TAG tag is what the progress
        // dialog's back handler cancels by.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Saves the camera target path so the FROM_CAMERA_CODE result can still find the file if the
     * activity is recreated while the camera is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mImagePath", mImagePath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the path saved in onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImagePath = savedInstanceState.getString("mImagePath");
    }

    /**
     * Unregisters the photo broadcast receiver and cancels any compression or upload still in
     * flight, so their callbacks do not reach a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        if (mCompressPicAyncTask != null) {
            mCompressPicAyncTask.cancel(true);
        }
        if (mImageOSSAsyncTask != null) {
            mImageOSSAsyncTask.cancel();
        }
    }

    /**
     * Binds one card per purchase order. Its list is the same object as info_list, so the
     * activity's edits and notify calls drive it.
     */
    private class PurchasOrderAdapter extends RecyclerView.Adapter<PurchasOrderAdapter.MyViewHolder> {

        private List<PurchaseOrderProductInfo> list;

        private PurchasOrderAdapter(List<PurchaseOrderProductInfo> list) {
            this.list = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_order_product, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * Every listener captures position and info at bind time. That is why deletions and
         * inserts elsewhere notify ranges, so the affected cards rebind with current values.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final PurchaseOrderProductInfo info = list.get(position);
            // Shows a 1-based order number; position 0 is shown as "1".
            holder.tv_purchase_product_number.setText(getString(R.string.purchase_product_number_args, "" + (position + 1)));
            holder.order_time_edit.setText(info.getOrder_time());
            // A recycled holder still carries the previous row's watcher in its tag. It is removed
            // before setText so the bound text is not written into that other row's data.
            if (holder.order_number_edit.getTag() instanceof MyTextWatcher) {
                holder.order_number_edit.removeTextChangedListener((MyTextWatcher) holder.order_number_edit.getTag());
            }
            holder.order_number_edit.setText(info.getOrder_num());
            final MyTextWatcher mProductNubmerEditTextWatcher = new MyTextWatcher(position, PRODUCT_NUMBER_TYPE, holder.order_number_edit);
            holder.order_number_edit.addTextChangedListener(mProductNubmerEditTextWatcher);
            holder.order_number_edit.setTag(mProductNubmerEditTextWatcher);

            // The order-time field is a Button. Enter key presses on it are consumed; other editor
            // actions are passed on.
            holder.order_time_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    //注意，event在某些输入法上会返回null
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                    return false;
                }
            });

            // The same remove, set and re-add sequence as for the order number, for the remark
            // field.
            if (holder.et_remark.getTag() instanceof MyTextWatcher) {
                holder.et_remark.removeTextChangedListener((MyTextWatcher) holder.et_remark.getTag());
            }
            holder.et_remark.setText(info.getOrder_remark());
            final MyTextWatcher mProductRemarEditTextWatcher = new MyTextWatcher(position, PURCHASE_REMARK_TYPE, holder.et_remark);
            holder.et_remark.addTextChangedListener(mProductRemarEditTextWatcher);
            holder.et_remark.setTag(mProductRemarEditTextWatcher);

            // Tapping the date first shows today on the button and then opens a date-only picker
            // limited to "2007-01-01 00:00" through now. Only the picker callback writes the
            // chosen date into the order; the button text alone does not change it.
            holder.order_time_edit.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                    time = sdf.format(new Date());
                    date = time.split(" ")[0];
                    holder.order_time_edit.setText(date);
                    // The callback receives "yyyy-MM-dd HH:mm"; only the part before the space is
                    // kept, for the button and for the order.
                    datePicker = new CustomDatePicker(mContext, "", new CustomDatePicker.ResultHandler() {
                        @Override
                        public void handle(String time) { // 回调接口，获得选中的时间
                            holder.order_time_edit.setText(time.split(" ")[0]);
                            info.setOrder_time(time.split(" ")[0]);
                        }
                    }, "2007-01-01 00:00", time);
                    datePicker.showSpecificTime(false); // 不显示时和分
                    datePicker.setIsLoop(false); // 不允许循环滚动
                    datePicker.setDayIsLoop(true);
                    datePicker.setMonIsLoop(true);

                    datePicker.show(date);
                }
            });

            // A fresh PictureAdapter is made for every bind, with this row's index and image list.
            // picAdapter therefore refers to the row bound last.
            picAdapter = new PictureAdapter(position, info.getImageList());
            holder.vRecyclerView.setAdapter(picAdapter);

            // With one order, add is shown and delete hidden. With two orders, both rows show
            // delete and only the last also shows add. Example: row 0 shows delete only, row 1
            // shows delete and add.
            if (info_list.size() > 1) {
                holder.vDeleteCompetingProductView.setVisibility(View.VISIBLE);
                if (position == getItemCount() - 1) {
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
                    // Refuses a third order, and refuses a second one until this order has a
                    // number, a date, photos and products.
                    if (info_list.size() > 1) {
                        showToast("添加进货单已达上限");
                    } else if (TextUtils.isEmpty(info.getOrder_num()) || TextUtils.isEmpty(info.getOrder_time()) || info.getImageList() == null || info.getImageList().size() == 0 || info.getList() == null || info.getList().size() == 0) {
                        showToast(R.string.please_add_num_info);
                    } else {
                        addCompetingProduct();
                    }
                }
            });

            holder.vDeleteCompetingProductView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirmDialog(position);
                }
            });

            holder.add_purchase_product.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // Records which order the picker result belongs to before launching the
                    // picker.
                    mPosition = position;
                    Intent intent = new Intent(mContext, StockUploadProductListActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("dealerId",dealerId);
                    intent.putExtra("which_activity", "2");
                    // The order's current products are passed so the picker can show them. The
                    // cast needs getList() to return an ArrayList or null.
                    intent.putParcelableArrayListExtra("productList", (ArrayList<? extends Parcelable>) info.getList());
                    startActivityForResult(intent, SELECT_PRODUCT_REQUEST_CODE);
                }
            });

        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Besides its own views, the constructor assigns the activity's vProductList, so creating
         * a holder changes which ListView onActivityResult uses.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_purchase_product_number;
            private View vAddCompetingProductView;
            private View vDeleteCompetingProductView;
            private RecyclerView vRecyclerView;
            private EditText order_number_edit;
            private Button order_time_edit;
            private EditText et_remark;
            private TextView add_purchase_product;

            public MyViewHolder(View view) {
                super(view);
                tv_purchase_product_number = (TextView) view.findViewById(R.id.tv_purchase_product_number);
                vAddCompetingProductView = view.findViewById(R.id.add_product);
                vDeleteCompetingProductView = view.findViewById(R.id.delete_product);
                vRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                order_number_edit = (EditText) view.findViewById(R.id.order_number_edit);
                order_time_edit = (Button) view.findViewById(R.id.order_time_edit);
                et_remark = (EditText) view.findViewById(R.id.et_remark);
                add_purchase_product = (TextView) view.findViewById(R.id.add_purchase_product);
                vProductList = (ListView) view.findViewById(R.id.listView);
                LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
                mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                vRecyclerView.setLayoutManager(mLinearLayoutManager);
            }
        }
    }

    /**
     * Shows an order's photos plus a trailing add cell. Example: two photos give three cells, with
     * index 2 as the add cell; five photos give five cells and no add cell.
     */
    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {

        private int mCurPosition;
        private List<String> mList;

        /**
         * A null list is replaced with an empty one so getItemCount and onBindViewHolder never see
         * null. In that case the order itself still has no list until addPhoto creates one.
         */
        private PictureAdapter(int position, List<String> list) {
            mCurPosition = position;
            mList = list;
            if (mList == null) {
                mList = new ArrayList<>();
            }
        }

        /**
         * Shows one cell more than there are photos for the add button, but never more than
         * MAX_IMAGE cells.
         */
        public int getItemCount() {
            return Math.min(mList.size() + 1, MAX_IMAGE);
        }

        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false);
            return new MyViewHolder(view);
        }

        public void onBindViewHolder(MyViewHolder mViewHolder, final int position) {
            // The cell just past the last photo is the add cell. It has no delete badge and opens
            // the source popup.
            if (position == mList.size()) {
                mViewHolder.vDeleteImage.setVisibility(View.GONE);
                mViewHolder.vSelectImage.setImageResource(R.mipmap.ic_add_image);
                mViewHolder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records which order the upload will go to, dims the window and shows the
                        // popup anchored to this cell.
                        mCurTakePhotoPosition = mCurPosition;
                        lightoff();
                        showPopWindow(v);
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
                // Clears the add-cell click listener a recycled holder might still have.
                mViewHolder.vSelectImage.setOnClickListener(null);
                // Loads the OSS key with the configured URL prefix. The source data is cached on
                // disk, and the default product image is shown while loading and on error.
                Glide.with(mContext)
                        .load(OSSConfig.IMAGE_URL_PRE + mList.get(position))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.mipmap.image_product_default)
                        .error(R.mipmap.image_product_default)
                        .into(mViewHolder.vSelectImage);
            }
        }

        /**
         * Swaps the list reference and rebinds. addPhoto passes the order's list, so the adapter
         * and the order share it afterwards.
         */
        public void notifyDataSetChanged(List<String> list) {
            mList = list;
            notifyDataSetChanged();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView vSelectImage;
            private View vDeleteImage;

            MyViewHolder(View view) {
                super(view);
                vSelectImage = (ImageView) view.findViewById(R.id.iv_select_image);
                vDeleteImage = view.findViewById(R.id.delete_image);
            }
        }

    }

    /**
     * Lists the products chosen for the order at index 0, each with a name, a quantity stepper and
     * a unit price. A quantity above stock is refused, and a valid change updates the total label.
     */
    private class ProductListAdapter extends BaseAdapter {
        private List<StockUploadProduct> list;

        private ProductListAdapter(List<StockUploadProduct> list) {
            this.list = list;
        }

        /**
         * Replaces the list and redraws. onActivityResult calls this with the new picker result.
         */
        private void notifyDataSetChanged(List<StockUploadProduct> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override

        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final StockUploadProduct product = list.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_stock_upload_selected_product_list, parent, false);
                holder.vProductName = (TextView) convertView.findViewById(R.id.product_name);
                holder.vAddNumberView = (AddNumberView) convertView.findViewById(R.id.add_reduce_view);
                holder.vRemarkEdit = (EditText) convertView.findViewById(R.id.et_remark);
                holder.vDeleteView = convertView.findViewById(R.id.image_delete);
                // Each new item view overwrites the activity field tv_total_price, so it refers to
                // the total label of the last item view inflated.
                tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getSkuName());
            holder.vAddNumberView.setNum(product.getSkuNum());
            holder.tv_price.setText(product.getProductPrice());
            // Before any quantity change, the total label shows the unit price.
            tv_total_price.setText(product.getProductPrice());
            // Parsed with BigDecimal so multiplication is exact. A price string that is not a
            // number throws here while binding.
            final BigDecimal price_val = new BigDecimal(product.getProductPrice());
            holder.vAddNumberView.setAddReduceListener(new AddNumberView.AddReduceListener() {
                @Override
                public void onNumberChanged(int num) {
                    // The stock string is parsed with Integer.valueOf. A quantity above stock
                    // shows a toast and sets skuNum back to the stock value instead of the entered
                    // number.
                    if (num > Integer.valueOf(product.getSkuStock())) {
                        showToast(R.string.stock_num_tip);
                        product.setSkuNum(Integer.valueOf(product.getSkuStock()));
                    } else {
                        // Example: a price of "12.50" and a quantity of 3 give "37.50". The result
                        // goes to values, and message 110 tells the handler to show it.
                        final BigDecimal num_val = new BigDecimal(num);
                        product.setSkuNum(num);
                        values = String.valueOf(price_val.multiply(num_val));
                        handler.sendEmptyMessage(110);
                        System.out.println("--------" + num + "------\n----" + values);
                        notifyDataSetChanged();
                    }
                }
            });
            holder.vDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteProductConfirmDialog(product);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView vProductName;
            AddNumberView vAddNumberView;
            EditText vRemarkEdit;
            TextView tv_price;
            View vDeleteView;
        }
    }

    /**
     * Created while the activity object is constructed, so it runs on that thread's looper.
     * Message 110 is the only case it handles.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Writes the latest values into tv_total_price and redraws the row-0 product list.
                case 110:
                    tv_total_price.setText(values);
                    System.out.println("----" + values);
                    mProductListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Copies an EditText's trimmed text into the order at its bound position. It writes only while
     * the EditText has focus, so setText during binding does not overwrite the model.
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
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text that changes without focus, such as text set programmatically, is not copied
            // into the order.
            if (vTargetView.hasFocus()) {
                PurchaseOrderProductInfo p_info = info_list.get(position);
                switch (dataType) {
                    case PRODUCT_NUMBER_TYPE:
                        p_info.setOrder_num(s.toString().trim());
                        break;
                    case PURCHASE_TIME_TYPE:

                        break;
                    case PURCHASE_REMARK_TYPE:
                        p_info.setOrder_remark(s.toString().trim());
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Does the same job as ProductListAdapter for the order at index 1. Here a quantity change has
     * no stock check and the total label is updated directly instead of through the handler.
     */
    private class SecondRowProductListAdapter extends BaseAdapter{
        private List<StockUploadProduct> list;

        private SecondRowProductListAdapter(List<StockUploadProduct> list) {
            this.list = list;
        }

        private void notifyDataSetChanged(List<StockUploadProduct> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final StockUploadProduct product = list.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_stock_upload_selected_product_list, parent, false);
                holder.vProductName = (TextView) convertView.findViewById(R.id.product_name);
                holder.vAddNumberView = (AddNumberView) convertView.findViewById(R.id.add_reduce_view);
                holder.vRemarkEdit = (EditText) convertView.findViewById(R.id.et_remark);
                holder.vDeleteView = convertView.findViewById(R.id.image_delete);
                // Every inflated item view overwrites tv2_total_price, so the field points at the
                // last one inflated.
                tv2_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getSkuName());
            holder.vAddNumberView.setNum(product.getSkuNum());
            holder.tv_price.setText(product.getProductPrice());
            tv2_total_price.setText(product.getProductPrice());
            final BigDecimal price_val = new BigDecimal(product.getProductPrice());
            holder.vAddNumberView.setAddReduceListener(new AddNumberView.AddReduceListener() {
                @Override
                public void onNumberChanged(int num) {
                    // Example: a price of "8" and a quantity of 2 give "16", written straight to
                    // tv2_total_price before the list redraws.
                    final BigDecimal num_val=new BigDecimal(num);
                    product.setSkuNum(num);
                    String values = String.valueOf(price_val.multiply(num_val));
                    tv2_total_price.setText(values);
                    notifyDataSetChanged();
                }
            });
            holder.vDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteProductConfirmDialog(product);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView vProductName;
            AddNumberView vAddNumberView;
            EditText vRemarkEdit;
            TextView tv_price;
            View vDeleteView;
        }
    }

    /**
     * Confirm leaves the page with goBack; cancel only closes the dialog and keeps the entered
     * data.
     */
    private void showExitConfirmDialog() {
        if (mConfirmExitDialog != null) {
            mConfirmExitDialog.dismiss();
        }
        mConfirmExitDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onCancel() {
                if (mConfirmExitDialog != null) {
                    mConfirmExitDialog.dismiss();
                }
            }

            @Override
            public void onConfirm() {
                if (mConfirmExitDialog != null) {
                    mConfirmExitDialog.dismiss();
                }
                goBack();
            }

            @Override
            public void onSingle() {
            }
        }, R.style.dialog);
        mConfirmExitDialog.setMessage(R.string.confirm_exit_edit_pager);
        mConfirmExitDialog.setCancelTextColorDark();
        mConfirmExitDialog.setConfirmTextColorDark();
        mConfirmExitDialog.show();
    }

    /**
     * The back key always shows the exit confirmation instead of closing the page at once.
     */
    @Override
    public void onBackPressed() {
        showExitConfirmDialog();
    }
}
