/*
 * Screen for adding a client. It gathers a name, a located address, an area chosen on another
 * screen, a detailed address, up to 6 photos and up to 3 contacts. When the "is_my_client" extra
 * is not "1", it also gathers several choices loaded from the server. Saving runs a chain:
 * validate, then compress and upload each photo in turn, collecting the object keys in mOSSPaths.
 * In my-client mode the contact mobiles are checked for an existing client first; after that (or
 * straight away otherwise) the add request is posted. The index, mOSSPaths and the showing
 * progress dialog are the state shared along this chain.
 */
package com.dalviren.you.ui.client;

import android.Manifest;
import android.app.DatePickerDialog;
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.dalviren.photopicker.ImgFileListActivity;
import com.dalviren.you.MainApplication;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.constants.Variable;
import com.dalviren.you.event.AddClientSucceesEvent;
import com.dalviren.you.event.SelectAreaEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ClientMessage;
import com.dalviren.you.model.Contact;
import com.dalviren.you.model.SelectArea;
import com.dalviren.you.ui.address.SelectAreaActivity;
import com.dalviren.you.util.BaiduMapLocationManager;
import com.dalviren.you.util.FullyGridLayoutManager;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.OnMultiClickListener;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.MyProgressDialog;
import com.dalviren.you.widget.SelectClientMessageDialog;
import com.dalviren.you.widget.SelectDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the whole form as fields read at save time. The contact rows live only as child views of
 * vLayoutContact, and each selection is kept twice: as shown text and as the chosen ClientMessage.
 */
public class AddMyClientActivity extends BaseActivity {

    /**
     * Request code for the camera intent; onActivityResult adds the captured file only for this
     * code with RESULT_OK.
     */
    private static final int FROM_CAMERA_CODE = 0X22;//拍照获取图片
    /**
     * Sent to the picker as "select_action" and also registered in the local receiver's filter, so
     * the two must stay equal for picked photos to reach mPhotoPaths.
     */
    private static final String ADD_CLIENT_SELECT_IMAGE_ACTION = "add.client.select.image.action";
    private static final int TAKING_PICTURES_FOR_PERMISSION_CODE = 0x11;
    /**
     * Used when opening the system settings page; onActivityResult dismisses the permission dialog
     * for this code whatever the result code.
     */
    private static final int TO_SET_THE_REQUEST_CODE_OF_THE_PAGE = 0x33;//跳到权限设置界面的请求码

    /**
     * addContactView refuses a fourth row once vLayoutContact already has this many children.
     */
    private static final int MAX_CONTACT = 3;// 最大联系人数
    /**
     * The picker is allowed MAX_IMAGE minus the current count, and the adapter drops its add slot
     * once this many photos are held.
     */
    private static final int MAX_IMAGE = 6;// 最多添加6张图片

    /**
     * Compared with the "is_my_client" extra. A match hides the six selection rows, relaxes
     * checkData and routes saving through verifyClientExist.
     */
    public static final String TYPE_MY_CLIENT = "1";// 我的客户

    private BaiduMapLocationManager baiduMapLocationManager;// 百度定位
    private View vAgainLocation;
    private TextView vLocation, vProvinces, vClientType, vWhetherTwoBatch, vSalesGroup, vCooperationModel,
            vStoreHead, vDealerType;
    private EditText vDetailsAddressEdit, vClientNameEdit, vInputCostsEdit, vRoomsNumberEdit,
            vMesaNumberEdit, vRemarkEdit;
    private LinearLayout vLayoutContact;// 联系人
    private ScrollView vScrollView;
    private RecyclerView vRecyclerview;
    private TextView vPictureTitle;
    private View vSelectDealerTypeLayout, vSalesGroupLayout, vCooperationModelLayout,
            vStoreHeadLayout, vSelectClientTypeLayout, vWhetherTwoBatchLayout;
    private PictureAdapter mAdapter;
    /**
     * Local file paths in the order they were added. Uploads follow this order, and index points
     * into it during a save.
     */
    private List<String> mPhotoPaths = new ArrayList<>();// 图片路径
    /**
     * Object keys of the uploaded images, appended in upload order and sent as storeImageUrlArray.
     * It is cleared at the start of every save so a retry does not repeat keys.
     */
    private List<String> mOSSPaths = new ArrayList<>();// oss路径
    private ConfirmCancelDialog vGetPermissionDialog, mContinueAddClientDialog;
    /**
     * Position picked in the picture-way dialog. Only 0 means camera; any other value opens the
     * album picker.
     */
    private int getPicWay;//获取图片的方式，0是相机，1是相册
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Target file for the camera app. It is written to the saved instance state so the path
     * survives if the activity is recreated while the camera is in front.
     */
    private String mImagePath;//拍照获取到的图片路径
    /**
     * Position in mPhotoPaths of the image being uploaded. It is reset to 0 on save and advanced
     * only in the upload success callback.
     */
    private int index = 0;//上传图片的顺序
    /**
     * Kept, together with mOSSAsyncTask below, so the progress dialog's back press can cancel
     * whichever stage is running.
     */
    private AsyncTask<?, ?, ?> mCompressPicAyncTask;
    private OSSAsyncTask<PutObjectResult> mOSSAsyncTask;
    private SelectArea selectArea;
    private ClientMessage clientType, salesGroup, cooperationModel, storeHead, dealerType;
    /**
     * dealerId starts as "" so the add request still carries the key when no dealer was chosen.
     * isWhetherTwoBatch holds "1" or "0" from the dialog and stays null until one is picked.
     */
    private String longitude, latitude, storeAddress, dealerId = "", isWhetherTwoBatch;
    private String source;
    private boolean isMyClient;
    /**
     * Mobiles sent in the existence check; the "go to see" button hands them to
     * FindNewClientActivity.
     */
    private ArrayList<String> mobileList;
    /**
     * Last successful location fix. A later failure checks it to decide whether to keep showing
     * the earlier address.
     */
    public BDLocation loc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListener: the listeners attach to views looked up there and
        // to mMyProgressDialog created there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_my_client);

        // Sets up the toolbar whose menu text becomes the save button; initView recolours it and
        // setListener gives it the save action.
        initToolBar(R.string.add_client, R.string.save, R.color.white);
        initView();
        setListener();

        // Registers the receiver before any picker can be opened, so no picked-photo broadcast is
        // missed.
        initBroadCast();
        // Locates straight away because checkData refuses to save without an address and
        // coordinates.
        startBaiduLocation();//开始定位
    }

    @Override
    protected void initView() {
        // Passed through unchanged as "source" in the add request.
        source = getIntent().getStringExtra("source");
        // Any value other than "1", including a missing extra, means full mode with all selection
        // rows shown.
        isMyClient = TextUtils.equals(TYPE_MY_CLIENT, getIntent().getStringExtra("is_my_client"));
        vMenuText.setTextColor(getResources().getColor(R.color.main_color));

        vClientNameEdit = (EditText) findViewById(R.id.et_client_name);
        vAgainLocation = findViewById(R.id.layout_again_location);
        vLocation = (TextView) findViewById(R.id.tv_location);
        vProvinces = (TextView) findViewById(R.id.tv_provinces);
        vDetailsAddressEdit = (EditText) findViewById(R.id.et_details_address);
        vClientType = (TextView) findViewById(R.id.tv_client_type);
        vWhetherTwoBatch = (TextView) findViewById(R.id.tv_whether_two_batch);
        vSalesGroup = (TextView) findViewById(R.id.tv_sales_group);
        vCooperationModel = (TextView) findViewById(R.id.tv_cooperation_model);
        vStoreHead = (TextView) findViewById(R.id.tv_store_head);
        vInputCostsEdit = (EditText) findViewById(R.id.et_input_costs);
        vRoomsNumberEdit = (EditText) findViewById(R.id.et_rooms_number);
        vMesaNumberEdit = (EditText) findViewById(R.id.et_mesa_number);
        vRemarkEdit = (EditText) findViewById(R.id.et_remark);
        vDealerType = (TextView) findViewById(R.id.tv_my_dealer);
        vSelectDealerTypeLayout = findViewById(R.id.layout_my_dealer);
        vScrollView = (ScrollView) findViewById(R.id.scrollView);

        vPictureTitle = (TextView) findViewById(R.id.picture_title);
        // Shows the photo count against a fixed "6"; the count is 0 here and is refreshed by the
        // adapter's notifyDataSetChanged(List).
        vPictureTitle.setText(String.format(getString(R.string.picture_number), "" + mPhotoPaths.size(), "6"));
        vRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        // Three image cells per row in a vertical grid.
        vRecyclerview.setLayoutManager(new FullyGridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
        vRecyclerview.setHasFixedSize(true);
        mAdapter = new PictureAdapter();
        vRecyclerview.setAdapter(mAdapter);

        vLayoutContact = (LinearLayout) findViewById(R.id.layout_contact);
        // Creates the first contact row at once. As the only child, it gets the "add contact"
        // handle rather than "delete".
        addContactView();

        //进度条窗口需要实例化在这个位置,不然后面设置监听会报错
        mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);

        vSalesGroupLayout = findViewById(R.id.layout_sales_group);
        vCooperationModelLayout = findViewById(R.id.layout_cooperation_model);
        vStoreHeadLayout = findViewById(R.id.layout_store_head);
        vSelectClientTypeLayout = findViewById(R.id.layout_client_type);
        vWhetherTwoBatchLayout = findViewById(R.id.layout_whether_two_batch);

        // Every row hidden here is also exempt in checkData where it is checked at all: the
        // dealer, client type and two-batch checks run only when !isMyClient.
        vSalesGroupLayout.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vCooperationModelLayout.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vStoreHeadLayout.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vSelectClientTypeLayout.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vWhetherTwoBatchLayout.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vSelectDealerTypeLayout.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setListener() {
        // Any touch on the scroll area hides the soft keyboard; returning false leaves the touch
        // to the ScrollView so scrolling still works.
        vScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftInput(vScrollView);
                return false;
            }
        });

        // 选择代理商
        vSelectDealerTypeLayout.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                getDealerTypeList();
            }
        });

        //重新定位
        vAgainLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBaiduLocation();
            }
        });

        // The chosen area does not come back through onActivityResult. SelectAreaActivity's choice
        // arrives as a SelectAreaEvent in selectAreaFinish.
        findViewById(R.id.layout_select_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectAreaActivity.class);
                startActivity(intent);
            }
        });

        vSelectClientTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 1 asks the server for keyType "storeType" and fills the client type field.
                getClientTypeAndModelRequest(1);
            }
        });

        vWhetherTwoBatchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request is needed here: the yes/no choices come from a local string array.
                showSelectWhetherTwoBatchDialog();
            }
        });

        vSalesGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply opens the choice dialog with state 2, which fills the sales group.
                getAreaGroupRequest();
            }
        });

        vCooperationModelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 3 asks for keyType "storeCollaboration" and fills the cooperation field.
                getClientTypeAndModelRequest(3);
            }
        });

        vStoreHeadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply opens the choice dialog with state 4, which fills the store head.
                getClientStoreHeadRequest();
            }
        });

        // 保存
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkData guarantees at least one photo, so get(0) below has an element.
                if (!checkData())
                    return;

                // Restarts the chain from the first photo with no keys left over from a failed or
                // cancelled attempt.
                index = 0;
                mOSSPaths.clear();
                // For example, with 4 photos this shows "(1/4)"; the upload success callback
                // raises the first number as each photo finishes.
                showProgressDialog(getString(R.string.uploading_image) + " (1/" + mPhotoPaths.size() + ")");

                // Kicks off compress, upload, next compress. Each later step is started from the
                // previous step's callback, not from here.
                mCompressPicAyncTask = new CompressImageTask().execute(mPhotoPaths.get(0));
            }
        });

        //点击返回键时中断请求
        mMyProgressDialog.setOnBackPressedListener(new MyProgressDialog.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                if (mOSSAsyncTask != null)
                    mOSSAsyncTask.cancel();
                if (mCompressPicAyncTask != null)
                    mCompressPicAyncTask.cancel(true);
                if (queue != null)
                    queue.cancelAll(TAG);
            }
        });
    }

    private void initBroadCast() {
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ADD_CLIENT_SELECT_IMAGE_ACTION);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Returns early on a null or empty action before switching, since a switch on a
                // null String throws NullPointerException.
                if (TextUtils.isEmpty(intent.getAction()))
                    return;

                switch (intent.getAction()) {
                    case ADD_CLIENT_SELECT_IMAGE_ACTION:
                        // New paths are appended after the existing ones. The picker was limited
                        // to the free slots through "allow_count".
                        List<String> photos = intent.getStringArrayListExtra("photos");
                        if (photos != null && photos.size() > 0)
                            mPhotoPaths.addAll(photos);
                        // Refreshes even when nothing arrived, so the grid and title are rebuilt
                        // from mPhotoPaths either way.
                        mAdapter.notifyDataSetChanged(mPhotoPaths);
                        break;
                }
            }
        };

        // Paired with unregisterReceiver in onDestroy.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 开始百度定位
     */
    private void startBaiduLocation() {
        // Disabling re-location and clearing the text marks a request in progress; both callbacks
        // re-enable the row.
        vAgainLocation.setEnabled(false);
        vLocation.setText("");
        // The manager and its listener are built once and reused on every later re-locate.
        if (baiduMapLocationManager == null) {
            baiduMapLocationManager = new BaiduMapLocationManager(mainApplication);
            baiduMapLocationManager.setLocationListener(new BaiduMapLocationManager.LocationListener() {
                @Override
                public void locationFailure() {
                    // Stops after the first callback, so each request yields at most one fix or
                    // failure.
                    baiduMapLocationManager.stopLocation();
                    // View changes are posted through mHandler instead of being made directly in
                    // the callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            vAgainLocation.setEnabled(true);
                            // With an earlier fix kept in loc, a failure keeps the earlier address
                            // on screen; longitude and latitude from that fix stay set, so saving
                            // is still allowed.
                            if (loc == null)
                                vLocation.setText(R.string.located_failure);
                            else
                                vLocation.setText(storeAddress);
                        }
                    });
                }

                @Override
                public void onLocation(final BDLocation loc) {
                    baiduMapLocationManager.stopLocation();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            vAgainLocation.setEnabled(true);
                            if (loc != null) {
                                // The parameter shadows the field, hence the explicit
                                // AddMyClientActivity.this.
                                AddMyClientActivity.this.loc = loc;
                                // Coordinates are kept as decimal strings built by concatenation;
                                // checkData only tests them for being non-empty.
                                longitude = loc.getLongitude() + "";
                                latitude = loc.getLatitude() + "";
                                // City, district, street and location description are joined
                                // without separators. The same string is shown and sent as
                                // storeAddress.
                                storeAddress = loc.getCity() + loc.getDistrict() + loc.getStreet() +
                                        loc.getLocationDescribe();
                                vLocation.setText(storeAddress);
                            } else
                                vLocation.setText(R.string.located_failure);
                        }
                    });
                }
            });
        }

        baiduMapLocationManager.startLocation();
    }

    /**
     * 添加联系人
     */
    private void addContactView() {
        // Only the first row's handle calls this, and from three rows it shows a hint and adds
        // nothing.
        if (vLayoutContact.getChildCount() == MAX_CONTACT) {
            showToast(R.string.error_add_contact_hint);
            return;
        }

        // The row is inflated against the container for layout params but not attached, then added
        // explicitly. initContactView can therefore rely on getChildCount including it.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_contact, vLayoutContact, false);
        vLayoutContact.addView(view);

        initContactView(view);
    }

    private void initContactView(final View view) {
        // The count already includes the new row, so 1 means it is the first row. That row gets
        // the add handle and every later row gets delete; the first row can therefore never be
        // removed.
        if (vLayoutContact.getChildCount() == 1) {
            TextView vContactHandle = (TextView) view.findViewById(R.id.tv_contact_handle);
            vContactHandle.setText(R.string.add_contact2);
            vContactHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addContactView();
                }
            });
        } else {
            TextView vContactHandle = (TextView) view.findViewById(R.id.tv_contact_handle);
            vContactHandle.setText(R.string.delete_contact);
            vContactHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a removal the remaining rows are renumbered, so titles stay
                    // consecutive.
                    vLayoutContact.removeView(view);
                    initContactHead();
                }
            });
        }

        // Gender and birthday are written into this row's own TextViews, where getContactParam
        // reads them back.
        final TextView vGender = (TextView) view.findViewById(R.id.tv_gender);
        view.findViewById(R.id.layout_select_gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectGenderDialog(vGender);
            }
        });

        final TextView vBirthDay = (TextView) view.findViewById(R.id.tv_birthday);
        view.findViewById(R.id.layout_select_birthday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDateDialog(vBirthDay);
            }
        });

        // Renumbers every row after each addition so the new row's title is right.
        initContactHead();
    }

    private void initContactHead() {
        // Starts at 1, so the first row keeps its title from the layout. Row i shows the contact
        // label plus i+1, so the second row ends in "2". Deleting the second of three turns the
        // old third row into "2".
        for (int i = 1; i < vLayoutContact.getChildCount(); i++) {
            View view = vLayoutContact.getChildAt(i);
            TextView textview = (TextView) view.findViewById(R.id.tv_contact_title);
            textview.setText(getString(R.string.contact) + (i + 1));
        }
    }

    /**
     * 从相册获取图片
     */
    private void fromPhone() {
        // Results do not come back through onActivityResult: the picker broadcasts the chosen
        // paths with the action passed as "select_action".
        Intent intent = new Intent(mContext, ImgFileListActivity.class);
        intent.putExtra("select_action", ADD_CLIENT_SELECT_IMAGE_ACTION);
        // For example, with 2 photos already chosen the picker may return at most 4 more.
        intent.putExtra("allow_count", MAX_IMAGE - mPhotoPaths.size());
        intent.putExtra("is_multi_photo", true);
        mContext.startActivity(intent);
    }

    /**
     * 拍照获取图片
     */
    private void fromCamera() {
        // Without camera hardware it shows a hint and launches nothing.
        PackageManager pm = mContext.getPackageManager();
        boolean permission_camera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (!permission_camera) {
            showToast(R.string.device_not_support_camera);
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Captured photos go into the same "compress/" folder under Utils.getPath(); the folder is
        // created on first use.
        File compressPath = new File(Utils.getPath() + "compress/");
        if (!compressPath.exists())
            compressPath.mkdirs();//不存在就创建这个目录

        // A timestamp down to milliseconds gives each capture its own file name, so captures do
        // not overwrite one another.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        String date = sDateFormat.format(new java.util.Date());
        mImagePath = Utils.getPath() + "compress/" + date + ".jpg";

        File out = new File(mImagePath);
        Uri outUri;
        if (Utils.hasN()) {
            //android 7.0系统解决拍照的问题
            String authority = getPackageName() + ".provider";
            outUri = FileProvider.getUriForFile(mContext, authority, out);
        } else
            outUri = Uri.fromFile(out);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);

        // The camera writes the image to mImagePath instead of returning it in the result intent,
        // so onActivityResult reads that file.
        startActivityNoAnimForResult(intent, FROM_CAMERA_CODE);
    }

    private void requestPermissionTakingPictures() {
        // The same three permissions are required for both the camera and the album. When all are
        // held, the granted handler is called directly with null.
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

    @PermissionYes(TAKING_PICTURES_FOR_PERMISSION_CODE)
    private void getPermissionYes(List<String> grantPermissions) {
        // getPicWay was set by the picture-way dialog before the permission request started.
        if (getPicWay == 0)
            fromCamera();
        else
            fromPhone();
    }

    @PermissionNo(TAKING_PICTURES_FOR_PERMISSION_CODE)
    private void getPermissionNo(List<String> deniedPermissions) {
        // The settings dialog appears only for permissions denied permanently; an ordinary denial
        // does nothing, and the next tap asks again.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions))
            showGetPermissionDialog();
    }

    private void showGetPictureWayDialog() {
        SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);
        // Positions follow the get_picture_way array, where position 0 leads to the camera.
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

    /**
     * 显示获取权限失败的弹窗
     */
    private void showGetPermissionDialog() {
        // Any earlier instance is dismissed before a new one is built, so repeated denials do not
        // stack dialogs.
        if (vGetPermissionDialog != null) {
            vGetPermissionDialog.dismiss();
        }
        vGetPermissionDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {

            }

            @Override
            public void onConfirm() {
                //跳转到设置界面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens this app's own details page in system settings, where permissions can be
                // granted by hand.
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
        // It cannot be closed by back or an outside touch. Only its cancel button or returning
        // from settings (see onActivityResult) closes it.
        vGetPermissionDialog.setCancelable(false);
        vGetPermissionDialog.setCanceledOnTouchOutside(false);
        vGetPermissionDialog.show();
    }

    /**
     * 客户类型，销售群，合作意向，门店抬头，经销商选择弹窗
     */
    private void showMultipleChoiceDialog(List<ClientMessage> list, final int dialogState) {
        // dialogState picks the field to fill: 1 client type, 2 sales group, 3 cooperation model,
        // 4 store head, 5 dealer. Any other value only dismisses the dialog.
        SelectClientMessageDialog dialog = new SelectClientMessageDialog(mContext, R.style.dialog);
        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectClientMessageDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectClientMessageDialog dialog, ClientMessage clientMessage) {
                dialog.dismiss();
                switch (dialogState) {
                    case 1:
                        vClientType.setText(clientMessage.getMessgaeName());
                        clientType = clientMessage;
                        break;
                    case 2:
                        vSalesGroup.setText(clientMessage.getMessgaeName());
                        salesGroup = clientMessage;
                        break;
                    case 3:
                        vCooperationModel.setText(clientMessage.getMessgaeName());
                        cooperationModel = clientMessage;
                        break;
                    case 4:
                        vStoreHead.setText(clientMessage.getMessgaeName());
                        storeHead = clientMessage;
                        break;
                    case 5:
                        vDealerType.setText(clientMessage.getMessgaeName());
                        // Only the dealer's id is copied at choice time. The other ids are read
                        // from the stored ClientMessage in addClientRequest.
                        dealerId = clientMessage.getMessgaeId();
                        dealerType = clientMessage;
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 选择性别
     */
    private void showSelectGenderDialog(final TextView view) {
        SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);
        // Position 0 of this array is what getContactParam maps to gender code "1".
        final List<String> list = Arrays.asList(getResources().getStringArray(R.array.gender));
        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectDialog dialog, int position) {
                dialog.dismiss();
                view.setText(list.get(position));
            }
        });
        dialog.show();
    }

    /**
     * 选择生日
     */
    private void showSelectDateDialog(final TextView textView) {
        // One "yyyy-MM-dd" format both parses the current text and writes the choice. Reopening
        // the picker therefore starts from the date chosen before.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String data = textView.getText().toString();
        Date oldDate = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                // Unparseable text leaves oldDate null, and the picker opens at today's date.
                oldDate = format.parse(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final Calendar calendar = Calendar.getInstance();
        if (oldDate != null)
            calendar.setTime(oldDate);
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.DatePickerDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                // The picker's month is 0-based like Calendar.MONTH, so it is stored without
                // adjustment.
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DATE, dayOfMonth);
                Date date = calendar.getTime();
                String data = format.format(date);
                textView.setText(data);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        datePickerDialog.show();
    }

    /**
     * 选择是否二批
     */
    private void showSelectWhetherTwoBatchDialog() {
        SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);
        final List<String> list = Arrays.asList(getResources().getStringArray(R.array.if_or_not));
        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectDialog dialog, int position) {
                dialog.dismiss();
                vWhetherTwoBatch.setText(list.get(position));
                // The first item of the if_or_not array becomes "1"; any other choice becomes "0".
                isWhetherTwoBatch = position == 0 ? "1" : "0";
            }
        });
        dialog.show();
    }

    /**
     * 监听选择省市区
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void selectAreaFinish(SelectAreaEvent event) {
        // A null area in the event clears selectArea, which blocks saving, while the text keeps
        // its previous value.
        selectArea = event.selectArea;
        if (selectArea != null)
            vProvinces.setText(selectArea.getProvince() + selectArea.getCity()
                    + selectArea.getDistrict() + selectArea.getStreet());
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one hint shows at a time.
     */
    private boolean checkData() {
        //填写客户信息
        if (TextUtils.isEmpty(vClientNameEdit.getText().toString().trim())) {
            showToast(R.string.input_client_name_tip);
            return false;
        }
        // Saving needs at least one successful location; a failure before any fix leaves these
        // empty.
        if (TextUtils.isEmpty(storeAddress) || TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            showToast(R.string.located_failure_tip);
            return false;
        }
        if (selectArea == null) {
            showToast(R.string.select_provinces_tip);
            return false;
        }
        if (TextUtils.isEmpty(vDetailsAddressEdit.getText().toString().trim())) {
            showToast(R.string.input_details_address_tip);
            return false;
        }
        //选择图片
        if (mPhotoPaths.size() == 0) {
            showToast(R.string.select_photo_tip);
            return false;
        }
        //填写联系人
        for (int i = 0; i < vLayoutContact.getChildCount(); i++) {
            View view = vLayoutContact.getChildAt(i);
            EditText vName = (EditText) view.findViewById(R.id.et_name);
            EditText vMobilePhone = (EditText) view.findViewById(R.id.et_mobile_phone);

            if (TextUtils.isEmpty(vName.getText().toString().trim())) {
                showToast(R.string.input_contact_name_tip);
                return false;
            }

            if (TextUtils.isEmpty(vMobilePhone.getText().toString().trim())) {
                showToast(R.string.input_contact_phone_tip);
                return false;
            }
        }

        // A dealer is required only when its row is visible (not for my own client).
        if (!isMyClient && dealerType == null) {
            showToast(R.string.select_dealer_type_tip);
            return false;
        }

        // Sales group, cooperation model and store head are never checked. Unset, they are sent as
        // empty strings.
        if (!isMyClient) {
            if (clientType == null) {
                showToast(R.string.select_client_type_tip);
                return false;
            }
            // Tests the shown text rather than isWhetherTwoBatch; the two are set together in the
            // dialog.
            if (TextUtils.isEmpty(vWhetherTwoBatch.getText().toString().trim())) {
                showToast(R.string.select_whether_two_batch_tip);
                return false;
            }
        }
        return true;
    }

    /**
     * filePath carries the compressed file's path from doInBackground to onPostExecute.
     */
    private class CompressImageTask extends AsyncTask<String, String, String> {
        private String filePath;

        @Override
        protected String doInBackground(String... params) {
            filePath = params[0];
            try {
                //压缩图片到720*1280
                File mCompressFile = Utils.compressImageToFile(filePath, 720, 1280, 300);
                // The compressed path replaces the input, so the upload sends the smaller file.
                filePath = mCompressFile.getAbsolutePath();
                return "Success";
            } catch (Exception e) {
                e.printStackTrace();
                return "Failure";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Success")) {//只有进度条显示着,说明用户没点取消，就继续上传
                if (mMyProgressDialog.isShowing())
                    sendImageFileToOSS(filePath);
            } else {
                // A compression failure ends the chain with index not advanced; the next save
                // restarts from the first photo.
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

    private void addTakePhotoImage(String mImagePath) {
        showProgressDialog(R.string.wait_moment);
        new CompressImageTask().execute(mImagePath);
    }

    private void addSelectPhotoImage(List<String> photos) {
        showProgressDialog(R.string.wait_moment);
        for (int i = 0; i < photos.size(); i++) {
            new CompressImageTask().execute(photos.get(i));
        }
    }

    /**
     * 上传图片到OSS
     */
    private void sendImageFileToOSS(String mFilePath) {
        // The object key is the configured path plus "image/client/" and a key built by
        // Utils.getImageObjectKey from the current user's name.
        PutObjectRequest put = new PutObjectRequest(OSSConfig.OSS_BUCKET, OSSConfig.PATH + "image/client/" + com.dalviren.you.util.Utils.getImageObjectKey(mainApplication.getUserInfo().getUserName()), mFilePath);
        // The callback is left empty: progress is shown only as a photo count, not per byte.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize,
                                   long totalSize) {
            }
        });

        // The UI changes in both callbacks are posted through mHandler rather than made in place.
        mOSSAsyncTask = MainApplication.oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        Log.d("PutObject", "UploadSuccess");
                        Log.d("ETag", result.getETag());
                        Log.d("RequestId", result.getRequestId());

                        // Keys are added in success order; since uploads run one at a time, that
                        // matches mPhotoPaths.
                        mOSSPaths.add(request.getObjectKey());

                        // Index is advanced before the test. For example, with 3 photos: the first
                        // success gives 1, shows "(2/3)" and compresses photo 1; the third success
                        // gives 3 and leaves the loop.
                        index++;
                        if (index < mPhotoPaths.size()) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mMyProgressDialog.setMessage(getString(R.string.uploading_image)
                                            + " (" + (index + 1) + "/" + mPhotoPaths.size() + ")");
                                }
                            });
                            // The next compression is started directly from this callback, keeping
                            // exactly one image in flight.
                            mCompressPicAyncTask = new CompressImageTask().execute(mPhotoPaths.get(index));
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The message switches to a plain wait while the server
                                    // requests run; those requests dismiss it.
                                    showProgressDialog(R.string.wait_moment);
                                }
                            });
                            // In my-client mode the mobiles are checked for an existing client
                            // first; otherwise the client is added straight away.
                            if (isMyClient)
                                verifyClientExist();
                            else
                                addClientRequest();
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, final ClientException clientExcepion,
                                          ServiceException serviceException) {

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dimissProgressDialog();
                                // A cancel is recognised by the ClientException's message text and
                                // gets its own hint; every other failure shows the network error.
                                if (clientExcepion != null &&
                                        clientExcepion.getMessage().contains("This task is cancelled"))
                                    showToast(R.string.cancel_upload_image);
                                else
                                    showNetErrorInfo();
                            }
                        });

                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                        }
                        // Server-side errors are only logged here; the hint shown to the user was
                        // posted above.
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
     * Builds one Contact per row in on-screen order, reading the views at call time.
     * verifyClientExist and addClientRequest each call it separately.
     */
    private ArrayList<Contact> getContactParam() {
        View view;
        EditText vName, vMobilePhone, vFixedPhone;
        TextView vGender, vBirthday;
        Contact contact;
        ArrayList<Contact> list = new ArrayList<>();

        for (int i = 0; i < vLayoutContact.getChildCount(); i++) {
            contact = new Contact();
            view = vLayoutContact.getChildAt(i);
            vName = (EditText) view.findViewById(R.id.et_name);
            vMobilePhone = (EditText) view.findViewById(R.id.et_mobile_phone);
            vFixedPhone = (EditText) view.findViewById(R.id.et_fixed_phone);
            vGender = (TextView) view.findViewById(R.id.tv_gender);
            vBirthday = (TextView) view.findViewById(R.id.tv_birthday);

            contact.setBossName(vName.getText().toString().trim());
            contact.setBossMobile(vMobilePhone.getText().toString().trim());
            contact.setBossPhone(vFixedPhone.getText().toString().trim());

            String gender = vGender.getText().toString().trim();
            if (!TextUtils.isEmpty(gender)) {
                // A gender equal to the array's first entry becomes "1", any other non-empty text
                // "2", and an unset gender "".
                String man = getResources().getStringArray(R.array.gender)[0];
                if (TextUtils.equals(man, gender))
                    contact.setBossGender("1");//男
                else
                    contact.setBossGender("2");//女
            } else
                contact.setBossGender("");
            // Sent as "yyyy-MM-dd" text, or "" when no date was picked.
            contact.setBossBirthday(vBirthday.getText().toString().trim());

            list.add(contact);
        }

        return list;
    }

    /**
     * Shown when the server reports a client already holding one of the contact mobiles.
     */
    private void showContinueAddClientDialog() {
        if (mContinueAddClientDialog != null) {
            mContinueAddClientDialog.dismiss();
        }
        mContinueAddClientDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onCancel() {
                if (mContinueAddClientDialog != null) {
                    mContinueAddClientDialog.dismiss();
                }

                // "Go to see" opens FindNewClientActivity with the mobiles that were checked. This
                // screen stays open, and the uploaded keys remain in mOSSPaths.
                Intent intent = new Intent(mContext, FindNewClientActivity.class);
                intent.putStringArrayListExtra("mobileList", mobileList);
                startActivity(intent);
            }

            @Override
            public void onConfirm() {
                mContinueAddClientDialog.dismiss();
                // "Save and continue" skips the check and adds the client with the keys already
                // uploaded.
                addClientRequest();
            }

            @Override
            public void onSingle() {

            }
        }, R.style.dialog);
        mContinueAddClientDialog.setMessage(R.string.client_is_exist);
        mContinueAddClientDialog.setCancelText(R.string.go_to_see);
        mContinueAddClientDialog.setConfirmText(R.string.save_continue);
        mContinueAddClientDialog.setCancelTextColorDark();
        mContinueAddClientDialog.setConfirmTextColorDark();
        mContinueAddClientDialog.show();
    }

    /**
     * 获取经销商列表
     */
    private void getDealerTypeList() {
        // Each tap sends a new request; nothing is cached between taps.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/listSalesmanContractDealer";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("dealerName", "");//经销商名
        // Sends an empty dealerName, pageOffset "1" and pageNumber "1000"; the reply fills a
        // single dialog.
        map.put("pageOffset", "1");
        map.put("pageNumber", "1000");

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing goes in executeParseData and the result is handled in onResult.
                        // The handler gets mHandler and must be started only after its callback is
                        // set.
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                // The list is parsed only for a success code. Otherwise
                                // responseObject stays unset and onResult passes the response to
                                // handlerException.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<ClientMessage> list = JsonUtil.parseDealerList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @SuppressWarnings("unchecked")
                            @Override
                            public void onResult(BaseResponseData t) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<ClientMessage> list = (List<ClientMessage>) t.getResponseObject();
                                    showMultipleChoiceDialog(list, 5);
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

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        // The TAG lets the progress dialog's back press cancel this request through
        // queue.cancelAll.
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取客户类型/合作意向列表
     */
    private void getClientTypeAndModelRequest(final int dialogState) {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/getKeyMapList.do";
        Map<String, String> map = new ArrayMap<>();
        // State 1 requests "storeType"; any other state requests "storeCollaboration". Callers
        // pass only 1 and 3.
        map.put("keyType", dialogState == 1 ? "storeType" : "storeCollaboration");

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<ClientMessage> list = JsonUtil.parseClientTypeAndModel(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @SuppressWarnings("unchecked")
                            @Override
                            public void onResult(BaseResponseData t) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<ClientMessage> list = (List<ClientMessage>) t.getResponseObject();
                                    // The same state is passed on, so the reply fills the field
                                    // that was tapped.
                                    showMultipleChoiceDialog(list, dialogState);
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

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取门店抬头
     */
    private void getClientStoreHeadRequest() {
        showProgressDialog(R.string.wait_moment);
        // Unlike the other list requests, this one sets no body parameters.
        String url = HttpHelper.HTTP_URL + "/inter/store/getStoreTitleList.do";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<ClientMessage> list = JsonUtil.parseClientStoreHeadList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @SuppressWarnings("unchecked")
                            @Override
                            public void onResult(BaseResponseData t) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<ClientMessage> list = (List<ClientMessage>) t.getResponseObject();
                                    // State 4 fills the store head field and its ClientMessage.
                                    showMultipleChoiceDialog(list, 4);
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

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取销售群列表
     */
    private void getAreaGroupRequest() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/getStoreAreaGroupList.do";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<ClientMessage> list = JsonUtil.parseStoreAreaGroupList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @SuppressWarnings("unchecked")
                            @Override
                            public void onResult(BaseResponseData t) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<ClientMessage> list = (List<ClientMessage>) t.getResponseObject();
                                    // State 2 fills the sales group field and its ClientMessage.
                                    showMultipleChoiceDialog(list, 2);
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

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 校验联系人手机号对应的客户是否已存在
     */
    private void verifyClientExist() {
        String url = HttpHelper.HTTP_URL + "/inter/store/checkStoreMobile";
        ArrayMap<String, Object> map = new ArrayMap<>();
        // Rebuilt on every call from the current contact rows, in row order.
        mobileList = new ArrayList<>();
        ArrayList<Contact> contacts = getContactParam();
        for (int i = 0; i < contacts.size(); i++) {
            mobileList.add(contacts.get(i).getBossMobile());
        }
        map.put("mobileList", mobileList);
        // The map becomes JSON and travels as the single form field "requestData";
        // addClientRequest uses the same wrapping.
        String json = JsonUtil.map2json(map);
        Map<String, String> params = new ArrayMap<>();
        params.put("requestData", json);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    String isExist = JsonUtil.parseClientExist(data);
                                    result.setResponseObject(isExist);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    String isExist = (String) t.getResponseObject();
                                    // "1" means a client already exists: the progress dialog is
                                    // closed and the choice dialog shown. Any other value keeps
                                    // the dialog up and adds the client, whose reply dismisses it.
                                    if (TextUtils.equals("1", isExist)) {//已存在
                                        dimissProgressDialog();
                                        showContinueAddClientDialog();
                                    } else {
                                        addClientRequest();
                                    }
                                } else {
                                    dimissProgressDialog();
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

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 添加客户
     */
    private void addClientRequest() {
        // Runs only after checkData passed, so selectArea is non-null. It expects mOSSPaths to
        // already hold the uploaded keys.
        String url = HttpHelper.HTTP_URL + "/inter/store/addedStore";
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("dealerId", dealerId);//代理商id
        map.put("storeName", vClientNameEdit.getText().toString().trim());//客户名字
        map.put("longitude", longitude);//经度
        map.put("latitude", latitude);//纬度
        map.put("provinceCode", selectArea.getProvince_code());
        map.put("cityCode", selectArea.getCity_code());
        map.put("areaCode", selectArea.getDistrict_code());
        map.put("streetCode", selectArea.getStreet_code());
        map.put("deliveryAddress", vDetailsAddressEdit.getText().toString().trim());//详细地址
        map.put("storeAddress", storeAddress);//地址
        // Object keys, not local paths.
        map.put("storeImageUrlArray", mOSSPaths);//图片数组
        // Contacts are read again from the rows at send time, so edits made after the existence
        // check are included.
        map.put("bossInformationArray", getContactParam());//联系人数组
        // Unchosen optional selections are sent as empty strings rather than left out.
        map.put("storeType", clientType == null ? "" : clientType.getMessgaeId());//客户类型
        // Null when the yes/no choice was never made, as in my-client mode where its row is
        // hidden.
        map.put("secondSellFlag", isWhetherTwoBatch);//二批
        map.put("areaGroupCode", salesGroup == null ? "" : salesGroup.getMessgaeId());//销售群
        map.put("collaborationIntention", cooperationModel == null ? "" : cooperationModel.getMessgaeId());//合作意向
        map.put("storeTitle", storeHead == null ? "" : storeHead.getMessgaeId());//门店抬头
        map.put("putMoney", vInputCostsEdit.getText().toString().trim());//投入费用
        map.put("roomNum", vRoomsNumberEdit.getText().toString().trim());//包间数
        map.put("deskNum", vMesaNumberEdit.getText().toString().trim());//台桌数
        map.put("intr", vRemarkEdit.getText().toString().trim());//备注
        map.put("source", source);//客户来源
        String json = JsonUtil.map2json(map);
        Map<String, String> params = new ArrayMap<>();
        params.put("requestData", json);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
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
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    //添加成功
                                    showToast(R.string.add_client_succees);
                                    //通知添加成功
                                    EventBus.getDefault().post(new AddClientSucceesEvent());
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

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Holds mPhotoPaths plus a trailing "" while fewer than MAX_IMAGE photos are held. That ""
     * cell is the add button, and clicking it opens the picture-way dialog.
     */
    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {
        private List<String> mList = new ArrayList<>();

        PictureAdapter() {
            // The adapter starts with only the add slot.
            if (mList.size() < MAX_IMAGE)
                mList.add("");
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder mViewHolder, final int i) {
            // A non-empty entry is a photo cell with a delete button; the empty entry is the add
            // cell.
            if (!TextUtils.isEmpty(mList.get(i))) {
                // Disk caching is off because the files are local; each cell is sized to a quarter
                // of Variable.WIDTH.
                Glide.with(mainApplication).load(new File(mList.get(i)))
                        .override(Variable.WIDTH / 4, Variable.WIDTH / 4).centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.mipmap.image_product_default).error(R.mipmap.image_product_default).into(mViewHolder.vSelectImage);
                mViewHolder.vDeleteImage.setVisibility(View.VISIBLE);
                mViewHolder.vDeleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Photos fill the first positions and the add slot is always last, so the
                        // adapter position indexes mPhotoPaths directly.
                        mPhotoPaths.remove(mViewHolder.getAdapterPosition());
                        notifyDataSetChanged(mPhotoPaths);
                    }
                });
                // Recycled holders may have served as the add cell, so its click listener is
                // cleared.
                mViewHolder.vSelectImage.setOnClickListener(null);
            } else {
                // Loading "" leaves Glide showing the add icon set as both placeholder and error
                // image.
                Glide.with(mainApplication).load("")
                        .override(Variable.WIDTH / 4, Variable.WIDTH / 4).centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.mipmap.ic_add_image).error(R.mipmap.ic_add_image).into(mViewHolder.vSelectImage);
                mViewHolder.vDeleteImage.setVisibility(View.GONE);
                mViewHolder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGetPictureWayDialog();
                    }
                });
            }
        }

        /**
         * Rebuilds from the given list. For example, 6 photos give 6 cells and no add slot, while
         * 5 photos give 5 cells plus the add slot.
         */
        public void notifyDataSetChanged(List<String> photos) {
            mList.clear();
            mList.addAll(photos);
            if (mList.size() < MAX_IMAGE)
                mList.add("");
            // The title counts only real photos, never the add slot.
            vPictureTitle.setText(String.format(getString(R.string.picture_number), "" + photos.size(), "6"));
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled for the camera; a cancelled capture leaves mPhotoPaths
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FROM_CAMERA_CODE://拍照
                    // An OK result with no file or an empty file asks for another photo instead of
                    // adding a broken path.
                    if (TextUtils.isEmpty(mImagePath) || new File(mImagePath).length() <= 0) {
                        showToast(R.string.please_take_photo_try_again);
                        break;
                    }

                    // The captured file is added uncompressed; compression happens only when
                    // saving.
                    mPhotoPaths.add(mImagePath);
                    mAdapter.notifyDataSetChanged(mPhotoPaths);
                    break;
            }
        }
        // The settings page returns no meaningful result code, so the dialog is closed on any
        // return from it.
        if (requestCode == TO_SET_THE_REQUEST_CODE_OF_THE_PAGE && vGetPermissionDialog != null) {
            vGetPermissionDialog.dismiss();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the pending camera target so onActivityResult can still find the file after
        // recreation.
        outState.putString("mImagePath", mImagePath);//拍照图片路径
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the path that onSaveInstanceState stored.
        mImagePath = savedInstanceState.getString("mImagePath");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forwards onStop to the location manager when one was created.
        if (baiduMapLocationManager != null)
            baiduMapLocationManager.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localBroadcastManager != null) {
            // Pairs with registerReceiver in initBroadCast.
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        if (mOSSAsyncTask != null) {
            // Stops an upload still running when the screen is destroyed.
            mOSSAsyncTask.cancel();
        }
    }
}
