/*
 * Builds a new client (store) record from a form and submits it to the server. The form holds a
 * name, a located position, an area chosen on another screen, an address, repeatable assessment
 * and contact rows, up to six photos and several options fetched from the server. Saving runs
 * checkData first. With no photos it posts straight to addClientRequest; otherwise
 * CompressImageTask and sendImageFileToOSS upload the photos one at a time, driven by the shared
 * index, mPhotoPaths and mOSSPaths. After the last upload, my-client mode first runs
 * verifyClientExist and then adds the client; other modes add the client directly. Photos arrive
 * from the camera result or from a local broadcast sent by the picker, and the area arrives
 * through an EventBus event.
 */
package com.dalviren.you.ui.client;

import android.Manifest;
import android.app.Activity;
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
import com.dalviren.you.model.AssessInfo;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ClientMessage;
import com.dalviren.you.model.Contact;
import com.dalviren.you.model.ProductMessage;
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
 * @描述 添加客户
 */

public class AddClientActivity extends BaseActivity {
    /**
     * Request code that onActivityResult uses to recognise the return from the camera started in
     * fromCamera.
     */
    private static final int FROM_CAMERA_CODE = 0x22;
    private static final int TAKING_PICTURES_FOR_PERMISSION_CODE = 0x11;
    /**
     * Request code for the app-details settings screen opened from the permission dialog;
     * onActivityResult checks it outside the RESULT_OK branch.
     */
    private static final int TO_SET_THE_REQUEST_CODE_OF_THE_PAGE = 0x33;
    /**
     * Request code for ProductMessageActivity, whose result carries the selected products under
     * the "list" extra.
     */
    private static final int SELECT_PRODUCT_CODE = 0x44;
    /**
     * Action the image picker broadcasts its selection on: fromPhone passes it as the
     * "select_action" extra and initBroadCast filters on it, so both must use the same value.
     */
    private static final String ADD_CLIENT_SELECT_IMAGE_ACTION = "add.client.select.image.action";
    /**
     * Upper bound on contact rows; addContactView shows a toast instead of adding a fourth row.
     * Assessment rows use a literal limit of 3 in addAssessView.
     */
    private static final int MAX_CONTACT = 3;
    /**
     * Upper bound on photos. fromPhone asks the picker for MAX_IMAGE minus the current count, and
     * PictureAdapter appends its trailing add cell only while fewer photos than this are held.
     */
    private static final int MAX_IMAGE = 6;
    private View is_show_choise;
    private EditText vClientNameEdit;
    private View vAgainLocation;
    private TextView vLocation;
    private TextView vProvinces;
    private EditText vDetailsAddressEdit;
    private LinearLayout vLayoutAssess;
    private View vSalesGroupLayout;
    private TextView vSalesGroup;
    private View vCooperationModelLayout;
    private TextView vCooperationModel;
    private View vStoreHeadLayout;
    private TextView vStoreHead;
    private View vSelectClientTypeLayout;
    private TextView vClientType;
    private View vSelectDealerTypeLayout;
    private TextView vDealerType;
    private View vWhetherTwoBatchLayout;
    private TextView vWhetherTwoBatch;
    private View vSelectScoreTypeLayout;
    private TextView vScoreType;
    private EditText vInputCostsEdit;
    private EditText vRoomsNumberEdit;
    private EditText vMesaNumberEdit;
    private EditText vRemarkEdit;
    private ScrollView vScrollView;
    private View vSelectClientGradeLayout;
    private TextView vClientGrade;
    private TextView vPictureTitle;
    private RecyclerView vRecyclerview;
    /**
     * Local file paths of the chosen photos in display and upload order; the adapter mirrors this
     * list, and the upload chain indexes into it with index.
     */
    private List<String> mPhotoPaths = new ArrayList<>();
    private PictureAdapter mAdapter;
    private LinearLayout vLayoutContact;
    private View vSelectProductLayout;
    private TextView vSelectProduct;
    /**
     * Set only by selectAreaFinish. checkData refuses to save while it is null, which lets
     * addClientRequest read its codes without a null check.
     */
    private SelectArea selectArea;//区域
    /**
     * Products returned by ProductMessageActivity; it is passed back when that screen is reopened
     * and is mapped to sku ids by geTskuIdArray.
     */
    private ArrayList<ProductMessage> mSelectProductList;
    private ConfirmCancelDialog vGetPermissionDialog;
    /**
     * Read from the intent only when page is "channel"; in other modes it stays null and is sent
     * that way in addClientRequest.
     */
    private String source;
    private ConfirmCancelDialog mContinueAddClientDialog;
    /**
     * "1" when the first if_or_not option is picked and "0" for any other option; it stays null
     * until a pick is made.
     */
    private String isWhetherTwoBatch;

    /**
     * Last successful location fix; while it is set, a later locationFailure leaves the shown
     * location text untouched.
     */
    public BDLocation loc;
    /**
     * Longitude, latitude and the readable address are copied from the latest fix as strings and
     * stay null until the first fix.
     */
    private String longitude;
    private String latitude;
    private String storeAddress;
    private BaiduMapLocationManager baiduMapLocationManager;
    /**
     * OSS object keys of the uploaded photos, appended in upload order and cleared at the start of
     * every save so a retry does not send duplicates.
     */
    private List<String> mOSSPaths = new ArrayList<>();
    /**
     * Empty until a dealer is picked (dialog state 6); the assessment-tag picker refuses to open
     * while it is empty, and the value is sent as dealerId.
     */
    private String dealerId = "";

    /**
     * Target file of the current camera capture; it is kept in instance state because the activity
     * can be recreated while the camera app is in front.
     */
    private String mImagePath;
    private String scoreId = "";

    /**
     * 0 means camera and any other value means gallery. It is set before the permission request so
     * getPermissionYes knows which source to open once access is granted.
     */
    private int getPicWay;

    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The compression and upload tasks of the running save are kept here so that a back press on
     * the progress dialog can cancel them.
     */
    private AsyncTask<?, ?, ?> mCompressPicAyncTask;
    private OSSAsyncTask<PutObjectResult> mOSSAsyncTask;
    /**
     * Position in mPhotoPaths of the photo currently being uploaded; the save click resets it to 0
     * and each OSS success advances it.
     */
    private int index = 0;

    /**
     * Mobiles gathered by verifyClientExist and handed to FindNewClientActivity when the user
     * chooses to look at the existing client.
     */
    private ArrayList<String> mobileList;
    /**
     * Compared with the "is_my_client" intent extra to set isMyClient.
     */
    public static final String TYPE_MY_CLIENT = "1";// 1-在我的客户增加客户
    private String tagId;
    private String page;
    /**
     * In my-client mode seven option rows are hidden, dealer, type and assessment checks are
     * skipped, and a photo upload ends with the existence check.
     */
    private boolean isMyClient;

    /**
     * Type codes passed to showSelectAssessDialog: 0 stores the pick in tagId and 1 stores it in
     * scoreTagId.
     */
    private int DIALOG_TYPE_ASSESS = 0;
    private int DIALOG_TYPE_SCORE = 1;
    private String scoreTagId;

    /**
     * Each of these holds the item picked in showMultipleChoiceDialog and is null until a pick is
     * made; addClientRequest sends "" for any that are still null.
     */
    private ClientMessage clientGrade;
    private ClientMessage dealerType;
    private ClientMessage scoreType;
    private ClientMessage clientType;
    private ClientMessage cooperationModel;
    private ClientMessage salesGroup;
    private ClientMessage storeHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListener and startBaiduLocation, because both use the views
        // and the progress dialog it creates. The receiver is registered before the user can open
        // the picker.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_client);
        initToolBar(R.string.add_client, R.string.save, R.color.white);

        initView();
        setListener();
        initBroadCast();
        startBaiduLocation();
    }

    @Override
    protected void initView() {
        // The "page" extra selects channel or group behaviour below and in checkData and
        // getClientTypeAndModelRequest.
        page = getIntent().getStringExtra("page");
        if (page.equals("channel")) {
            source = getIntent().getStringExtra("source");
        }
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
        vDealerType = (TextView) findViewById(R.id.tv_dealer);
        vScoreType = (TextView) findViewById(R.id.tv_score_grade);
        vScrollView = (ScrollView) findViewById(R.id.scrollView);

        //图片
        vPictureTitle = (TextView) findViewById(R.id.picture_title);
        // The title shows the current photo count against a literal maximum of 6;
        // PictureAdapter.notifyDataSetChanged updates it the same way.
        vPictureTitle.setText(String.format(getString(R.string.picture_number), "" + mPhotoPaths.size(), "6"));
        vRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        // Three-column grid; the photos and the trailing add cell flow into rows of three.
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(mContext, 3,
                GridLayoutManager.VERTICAL, false);
        vRecyclerview.setLayoutManager(layoutManager);
        vRecyclerview.setHasFixedSize(true);
        mAdapter = new PictureAdapter();
        vRecyclerview.setAdapter(mAdapter);

        vLayoutAssess = (LinearLayout) findViewById(R.id.layout_assess);
        // Each list starts with one row. initAssessView and initContactView give that first row
        // the "add another" handle.
        addAssessView();
        vLayoutContact = (LinearLayout) findViewById(R.id.layout_contact);
        addContactView();
        // The progress dialog is created here, so setListener, which attaches its back-press
        // listener, has to run after this method.
        mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);

        vSalesGroupLayout = findViewById(R.id.layout_sales_group);//销售分组
        vCooperationModelLayout = findViewById(R.id.layout_cooperation_model);//合作模式
        vStoreHeadLayout = findViewById(R.id.layout_store_head);//门店类型
        vSelectClientTypeLayout = findViewById(R.id.layout_client_type);
        vWhetherTwoBatchLayout = findViewById(R.id.layout_whether_two_batch);
        vSelectDealerTypeLayout = findViewById(R.id.layout_dealer);//经销商
        vSelectScoreTypeLayout = findViewById(R.id.layout_score_grade);//分级类型
        vSelectClientGradeLayout = findViewById(R.id.layout_client_grade);
        vClientGrade = (TextView) findViewById(R.id.tv_client_grade);//客户等级
        vSelectProductLayout = findViewById(R.id.layout_store_product);//服务协议商品
        vSelectProduct = (TextView) findViewById(R.id.tv_select_product);//服务商品

        // In my-client mode these seven option rows are hidden; checkData skips the dealer, client
        // type and assessment checks in the same mode.
        vSalesGroupLayout.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vCooperationModelLayout.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vStoreHeadLayout.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vSelectClientTypeLayout.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vWhetherTwoBatchLayout.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vSelectDealerTypeLayout.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vSelectScoreTypeLayout.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        is_show_choise = findViewById(R.id.is_show_choise);//询问渠道界面还是我的客户界面
        // Page-specific tweaks are applied after the mode flags. Both "channel" and "group" hide
        // the score-grade row, but only "channel" shows is_show_choise; any other page keeps the
        // visibility set above.
        if (page.equals("channel")) {
            vSelectScoreTypeLayout.setVisibility(View.GONE);
            is_show_choise.setVisibility(View.VISIBLE);
        } else if (page.equals("group")) {
            is_show_choise.setVisibility(View.GONE);
            vSelectScoreTypeLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setListener() {
        // Hides the keyboard on any touch in the scroll view; returning false lets the scroll view
        // still handle the gesture.
        vScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftInput(vScrollView);
                return false;
            }
        });

        vAgainLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新定位
                startBaiduLocation();
            }
        });

        // The chosen area comes back through a SelectAreaEvent handled in selectAreaFinish, not
        // through an activity result.
        findViewById(R.id.layout_select_address).setOnClickListener(new View.OnClickListener() {//选择区域
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SelectAreaActivity.class);
                startActivity(intent);
            }
        });

        vSelectDealerTypeLayout.setOnClickListener(new OnMultiClickListener() {//选择经销商
            @Override
            public void onMultiClick(View v) {
                getDealerTypeList();
            }
        });

        vSelectClientTypeLayout.setOnClickListener(new View.OnClickListener() {//选择客户类型
            @Override
            public void onClick(View v) {
                // State 1 makes the request use keyType "storeType", and the pick is stored in
                // clientType.
                getClientTypeAndModelRequest(1);
            }
        });

        vSelectClientGradeLayout.setOnClickListener(new View.OnClickListener() {//客户等级
            @Override
            public void onClick(View v) {
                getStoreGradeList();
            }
        });

        vSelectScoreTypeLayout.setOnClickListener(new View.OnClickListener() {//分级类型
            @Override
            public void onClick(View v) {
                getScoreTypeList();
            }
        });

        vSelectProductLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductMessageActivity.class);
                intent.putParcelableArrayListExtra("list", mSelectProductList);
                startActivityForResult(intent, SELECT_PRODUCT_CODE);
            }
        });
        vWhetherTwoBatchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectWhetherTwoBatchDialog();
            }
        });

        vSalesGroupLayout.setOnClickListener(new View.OnClickListener() {//销售分组
            @Override
            public void onClick(View v) {
                getAreaGroupRequest();
            }
        });
        vCooperationModelLayout.setOnClickListener(new View.OnClickListener() {//合作模式
            @Override
            public void onClick(View v) {
                // State 3 makes the request use keyType "storeCollaboration", and the pick is
                // stored in cooperationModel.
                getClientTypeAndModelRequest(3);
            }
        });
        vStoreHeadLayout.setOnClickListener(new View.OnClickListener() {//门店类型
            @Override
            public void onClick(View v) {
                getClientStoreHeadRequest();
            }
        });

        vMenuText.setOnClickListener(new View.OnClickListener() {//保存
            @Override
            public void onClick(View v) {
                if (checkData()) {
                    // Without photos the client is posted directly; this path does not run
                    // verifyClientExist, even in my-client mode.
                    if (mPhotoPaths.size() == 0) {
                        showProgressDialog(R.string.wait_moment);
                        addClientRequest();
                    } else {
                        // Resets the upload chain so every save starts from the first photo. For
                        // example, with 3 photos the dialog first reads "(1/3)", and photo 0 is
                        // compressed and then uploaded.
                        index = 0;
                        mOSSPaths.clear();
                        showProgressDialog(getString(R.string.uploading_image) + " (1/" + mPhotoPaths.size() + ")");
                        mCompressPicAyncTask = new CompressImageTask().execute(mPhotoPaths.get(0));
                    }
                }
            }
        });
        mMyProgressDialog.setOnBackPressedListener(new MyProgressDialog.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                // A back press on the progress dialog cancels the OSS upload and the compression
                // task, and drops every queued Volley request tagged TAG, so the chain stops at
                // the current step.
                if (mOSSAsyncTask != null) {
                    mOSSAsyncTask.cancel();
                }
                if (mCompressPicAyncTask != null) {
                    mCompressPicAyncTask.cancel(true);
                }
                if (queue != null) {
                    queue.cancelAll(TAG);
                }
            }
        });
    }

    private void initBroadCast() {
        // Paths from the picker are appended to mPhotoPaths and the grid is rebuilt. The receiver
        // is unregistered in onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ADD_CLIENT_SELECT_IMAGE_ACTION);
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (!TextUtils.isEmpty(intent.getAction())) {
                    switch (intent.getAction()) {
                        case ADD_CLIENT_SELECT_IMAGE_ACTION:
                            List<String> photos = intent.getStringArrayListExtra("photos");
                            if (photos != null && photos.size() > 0) {
                                mPhotoPaths.addAll(photos);
                            }
                            // Runs even when the broadcast carries no photos, which simply redraws
                            // the current list.
                            mAdapter.notifyDataSetChanged(mPhotoPaths);
                            break;
                    }
                }
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void startBaiduLocation() {
        // The relocate button stays disabled until a callback arrives, so only one request runs at
        // a time. The text is cleared so a stale address is not shown while locating.
        vAgainLocation.setEnabled(false);
        vLocation.setText("");
        // The manager and its listener are created once and reused; each later call only restarts
        // location.
        if (baiduMapLocationManager == null) {
            baiduMapLocationManager = new BaiduMapLocationManager(mainApplication);
            baiduMapLocationManager.setLocationListener(new BaiduMapLocationManager.LocationListener() {
                @Override
                public void locationFailure() {
                    // Location is stopped after every callback, so each start yields at most one
                    // fix or failure.
                    baiduMapLocationManager.stopLocation();
                    // A failure only changes the display when no earlier fix exists; otherwise the
                    // previous loc, coordinates and storeAddress stay in use for saving.
                    if (loc == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                vAgainLocation.setEnabled(true);
                                vLocation.setText(R.string.located_failure);
                            }
                        });
                    }
                }

                @Override
                public void onLocation(final BDLocation location) {
                    baiduMapLocationManager.stopLocation();
                    // View updates are posted through mHandler so they run on the handler's
                    // thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            vAgainLocation.setEnabled(true);
                            if (location != null) {
                                loc = location;
                                longitude = loc.getLongitude() + "";//经度
                                latitude = loc.getLatitude() + "";//纬度
                                // The parts are joined without separators (city, district, street,
                                // then the description); the result is both shown and sent as
                                // storeAddress.
                                storeAddress = loc.getCity() + loc.getDistrict() + loc.getStreet() + loc.getLocationDescribe();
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

    private void addAssessView() {
        // At most three assessment rows; the fourth request only shows a toast.
        if (vLayoutAssess.getChildCount() == 3) {
            showToast(R.string.error_add_assess_hint);
        } else {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_assess, vLayoutAssess, false);
            vLayoutAssess.addView(view);
            initAssessView(view);
        }
    }

    private void addContactView() {
        // Once MAX_CONTACT rows exist, a further add only shows a toast.
        if (vLayoutContact.getChildCount() == MAX_CONTACT) {
            showToast(R.string.error_add_contact_hint);
        } else {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_contact, vLayoutContact, false);
            vLayoutContact.addView(view);
            initContactView(view);
        }
    }

    private void initAssessView(final View view) {
        // Runs after addView, so a count of 1 means this is the first row. That row gets the "add"
        // handle, and later rows get a delete handle that removes them and renumbers the titles.
        if (vLayoutAssess.getChildCount() == 1) {
            final TextView vAssessHandle = (TextView) view.findViewById(R.id.tv_assess_handle);
            vAssessHandle.setText(R.string.add_assess2);
            vAssessHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addAssessView();
                }
            });
        } else {
            final TextView vAssessHandle = (TextView) view.findViewById(R.id.tv_assess_handle);
            vAssessHandle.setText(R.string.delete_assess);
            vAssessHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vLayoutAssess.removeView(view);
                    initAssessHead();
                }
            });
        }

        final TextView vAssess = (TextView) view.findViewById(R.id.tv_assess);
        final TextView vAssessID = (TextView) view.findViewById(R.id.tv_assess_id);
        // The tag list is per dealer, so picking a tag requires a dealer; the request fills this
        // row's name and hidden id views.
        view.findViewById(R.id.layout_select_assess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(dealerId)) {
                    showToast(R.string.choise_dealer);
                } else {
                    GetAssessTagByDealer(vAssess, vAssessID, dealerId);
                }
            }
        });
        final TextView vGrade = (TextView) view.findViewById(R.id.tv_grade);
        final TextView vGenderID = (TextView) view.findViewById(R.id.tv_grade_id);
        // The grade picker sends both the current dealerId and this row's tag id, and writes the
        // choice into this row's grade views.
        view.findViewById(R.id.layout_select_grade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grades offered are those of this row's own tag (vAssessID).
                if (TextUtils.isEmpty(vAssessID.getText())) {
                    showToast(R.string.choise_assess_tag);
                } else {
                    GetScoreClass(vGrade, vGenderID, dealerId, vAssessID.getText().toString());
                }
            }
        });

        // Renumbers every row title, including this new one.
        initAssessHead();
    }

    //获取考核标签
    private void GetAssessTagByDealer(final TextView assess, final TextView assesstextView, String dealerId) {
        // Posts dealerId and shows the returned tags in an assessment dialog bound to this row's
        // views. It does not open the progress dialog itself, but it dismisses it when the
        // response arrives.
        String url = HttpHelper.HTTP_URL + "/inter/store/getStoreCheckTagArray";
        Map<String, String> map = new ArrayMap<>();
        map.put("dealerId", dealerId);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // ParseDataHandler runs executeParseData on the raw response, then hands
                        // the result to onResult through mHandler. The request methods below all
                        // follow this pattern.
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                // The parsed list is attached only for the success code; other
                                // codes reach onResult without a list and go to handlerException.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<ClientMessage> list = JsonUtil.parseAssessList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<ClientMessage> list = (List<ClientMessage>) responseData.getResponseObject();
                                    if (list.size() == 0 || list == null) {
                                        showToast("暂无数据");
                                    }
                                    // After the "no data" toast, the dialog is still opened with
                                    // the list as returned.
                                    showSelectAssessDialog(DIALOG_TYPE_ASSESS, assess, assesstextView, list);
                                } else {
                                    handlerException(responseData);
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

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    //获取评分类型
    private void GetScoreClass(final TextView grade, final TextView gradetextView, String dealerId, String tagId) {
        // Same flow as the tag request, but it also sends the row's tagId, and the pick is written
        // through dialog type 1 into the grade views.
        String url = HttpHelper.HTTP_URL + "/inter/store/getStoreScoreArray";
        Map<String, String> map = new ArrayMap<>();
        map.put("dealerId", dealerId);
        map.put("tagId", tagId);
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
                                    List<ClientMessage> list = JsonUtil.parseScoreClassList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<ClientMessage> list = (List<ClientMessage>) responseData.getResponseObject();
                                    if (list.size() == 0 || list == null) {
                                        showToast("暂无数据");
                                    }
                                    showSelectAssessDialog(DIALOG_TYPE_SCORE, grade, gradetextView, list);
                                } else {
                                    handlerException(responseData);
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

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    private void initContactView(final View view) {
        // Runs after addView: the first contact row gets the "add" handle, and later rows get
        // delete, which removes them and renumbers the titles.
        if (vLayoutContact.getChildCount() == 1) {
            final TextView vContactHandle = (TextView) view.findViewById(R.id.tv_contact_handle);
            vContactHandle.setText(R.string.add_contact2);
            vContactHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addContactView();
                }
            });
        } else {
            final TextView vContactHandle = (TextView) view.findViewById(R.id.tv_contact_handle);
            vContactHandle.setText(R.string.delete_contact);
            vContactHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vLayoutContact.removeView(view);
                    initContactHead();
                }
            });
        }

        final TextView vGender = (TextView) view.findViewById(R.id.tv_gender);
        // Gender and birthday are written as display text into the row; getContactParam converts
        // them when the request is built.
        view.findViewById(R.id.layout_select_gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectGenderDialog(vGender);
            }
        });
        final TextView vBirthDay = (TextView) view.findViewById(R.id.tv_birthday);
        view.findViewById(R.id.layout_select_birthday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectDateDialog(vBirthDay);
            }
        });

        initContactHead();
    }

    private void initAssessHead() {
        // Starts at 1 so the first row keeps its layout title; row i gets the label plus i+1, so
        // the second row ends in 2. Deleting a middle row renumbers the rows after it.
        for (int i = 1; i < vLayoutAssess.getChildCount(); i++) {
            TextView textview = (TextView) vLayoutAssess.getChildAt(i).findViewById(R.id.tv_assess_title);
            textview.setText(getString(R.string.assess_info) + (i + 1));
        }
    }

    private void initContactHead() {
        for (int i = 1; i < vLayoutContact.getChildCount(); i++) {
            TextView textview = (TextView) vLayoutContact.getChildAt(i).findViewById(R.id.tv_contact_title);
            textview.setText(getString(R.string.contact) + (i + 1));
        }
    }

    /**
     * 相册
     */
    private void fromPhone() {
        // The picker is told how many more photos it may return. With 2 photos held, allow_count
        // is 4. Its result comes back through the local broadcast, not through an activity result.
        Intent intent = new Intent(mContext, ImgFileListActivity.class);
        intent.putExtra("select_action", ADD_CLIENT_SELECT_IMAGE_ACTION);
        intent.putExtra("allow_count", MAX_IMAGE - mPhotoPaths.size());
        intent.putExtra("is_multi_photo", true);
        mContext.startActivity(intent);
    }

    /**
     * 相机
     */
    private void fromCamera() {
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture goes into the "compress/" folder under Utils.getPath(), which is created
            // first if it does not exist. The millisecond timestamp keeps each file name distinct.
            if (!new File(Utils.getPath() + "compress/").exists()) {
                new File(Utils.getPath() + "compress/").mkdirs();
            }
            mImagePath = Utils.getPath() + "compress/" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";
            File file = new File(mImagePath);
            Uri imageUri;
            // 7.0以及以上要这么写
            if (Utils.hasN()) {
                String authority = getPackageName() + ".provider";
                imageUri = FileProvider.getUriForFile(mContext, authority, file);
            } else {
                imageUri = Uri.fromFile(file);
            }
            // The camera writes the full image to this Uri; onActivityResult then checks that the
            // file has a non-zero length before adding it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityNoAnimForResult(intent, FROM_CAMERA_CODE);
        } else {
            showToast(R.string.device_not_support_camera);
        }
    }

    /**
     * 申请拍照权限
     */
    private void requestPermissionTakingPictures() {
        // When access is already granted the handler is called directly with a null list, which it
        // does not read.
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

    /**
     * AndPermission finds this method through the annotation and request code, so it must keep
     * this annotation. It dispatches on getPicWay.
     */
    @PermissionYes(TAKING_PICTURES_FOR_PERMISSION_CODE)
    private void getPermissionYes(List<String> grantedPermissions) {
        if (getPicWay == 0) {
            fromCamera();
        } else {
            fromPhone();
        }
    }

    @PermissionNo(TAKING_PICTURES_FOR_PERMISSION_CODE)
    private void getPermissionNo(List<String> deniedPermissions) {
        // 是否有不再提示并拒绝的权限。
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            showGetPermissionDialog();
        }
    }

    /**
     * 展示拍照对话框
     */
    private void showGetPictureWayDialog() {
        final SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);
        // Positions follow the get_picture_way array; storage permissions are requested whichever
        // source is chosen.
        dialog.setListData(Arrays.asList(getResources().getStringArray(R.array.get_picture_way)));
        dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectDialog dialog, int position) {
                dialog.dismiss();
                // 0:camera 1:gallery
                getPicWay = position;
                requestPermissionTakingPictures();
            }
        });
        dialog.show();
    }

    private void showGetPermissionDialog() {
        // Any earlier instance is dismissed before being replaced, so only one permission dialog
        // is shown.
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
                // Opened for a result so that onActivityResult can dismiss this dialog when the
                // user comes back from the settings screen.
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
        // The dialog cannot be dismissed by back or an outside touch; it closes only through its
        // buttons or on return from settings.
        vGetPermissionDialog.setCancelable(false);
        vGetPermissionDialog.setCanceledOnTouchOutside(false);
        vGetPermissionDialog.show();
    }

    private void showMultipleChoiceDialog(List<ClientMessage> list, final int dialogState) {
        final SelectClientMessageDialog dialog = new SelectClientMessageDialog(mContext, R.style.dialog);
        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectClientMessageDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectClientMessageDialog dialog, ClientMessage
                    message) {
                dialog.dismiss();
                // The dialogState passed by each request chooses the target: 1 client type, 2
                // sales group, 3 cooperation model, 4 store title, 5 client grade, 6 dealer (also
                // sets dealerId), 7 score type (also sets scoreId).
                switch (dialogState) {
                    case 1:
                        vClientType.setText(message.getMessgaeName());
                        clientType = message;
                        break;
                    case 2:
                        vSalesGroup.setText(message.getMessgaeName());
                        salesGroup = message;
                        break;
                    case 3:
                        vCooperationModel.setText(message.getMessgaeName());
                        cooperationModel = message;
                        break;
                    case 4:
                        vStoreHead.setText(message.getMessgaeName());
                        storeHead = message;
                        break;
                    case 5:
                        vClientGrade.setText(message.getMessgaeName());
                        clientGrade = message;
                        break;
                    case 6:
                        vDealerType.setText(message.getMessgaeName());
                        dealerId = message.getMessgaeId();
                        dealerType = message;
                        break;
                    case 7:
                        vScoreType.setText(message.getMessgaeName());
                        scoreId = message.getMessgaeId();
                        scoreType = message;
                        break;
                }
            }
        });
        dialog.show();
    }

    private void showSelectAssessDialog(final int type, final TextView view, final TextView tvId, List<ClientMessage> list) {
        final SelectClientMessageDialog dialog = new SelectClientMessageDialog(mContext, R.style.dialog);
        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectClientMessageDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectClientMessageDialog dialog, ClientMessage message) {
                dialog.dismiss();
                // Type 0 fills the row's tag name and hidden tag id, then runs the duplicate
                // check; type 1 fills the row's grade name and id.
                switch (type) {
                    case 0:
                        tagId = message.getMessgaeId();
                        view.setText(message.getMessgaeName());
                        tvId.setText(message.getMessgaeId());

                        // Rejects a picked assess tag that duplicates another row's tag id; the
                        // new choice and its id are cleared so the row's grade picker stays blocked
                        // until a distinct tag is chosen.
                        if (getAssessParam().size() > 0) {
                            // Pairwise comparison of every row against every later row; rows with
                            // empty ids are skipped.
                            for (int i = 0; i < getAssessParam().size() - 1; i++) {
                                String checkTagId = getAssessParam().get(i).getStoreCheckTagId();
                                for (int j = i + 1; j < getAssessParam().size(); j++) {
                                    if (!TextUtils.isEmpty(checkTagId) && checkTagId.equals(getAssessParam().get(j).getStoreCheckTagId())) {
                                        showToast("选择的标签有重复,请重新选择");
                                        tagId = "";
                                        view.setText("");
                                        tvId.setText("");
                                        return;
                                    }
                                }
                            }
                        }

                        break;
                    case 1:
                        scoreTagId = message.getMessgaeId();
                        view.setText(message.getMessgaeName());
                        tvId.setText(message.getMessgaeId());
                        break;
                }
            }
        });
        dialog.show();
    }

    private void showSelectGenderDialog(final TextView view) {
        final SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);
        // The chosen display text is stored as is; getContactParam later maps it to "1" or "2" by
        // comparing it with the first entry of the gender array.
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

    private void showSelectDateDialog(final TextView textView) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String text = textView.getText().toString();
        Date date = null;
        // An existing yyyy-MM-dd value preselects the picker. If the text is empty or cannot be
        // parsed, the picker opens on today's date.
        if (!TextUtils.isEmpty(text)) {
            try {
                date = format.parse(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        DatePickerDialog dialog = new DatePickerDialog(mContext, R.style.DatePickerDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Calendar and DatePicker both use zero-based months, so the month passes through
                // unchanged and is formatted back as yyyy-MM-dd.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date date = calendar.getTime();
                String time = format.format(date);
                textView.setText(time);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void showSelectWhetherTwoBatchDialog() {
        final SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);
        final List<String> list = Arrays.asList(getResources().getStringArray(R.array.if_or_not));
        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectDialog dialog, int position) {
                dialog.dismiss();
                vWhetherTwoBatch.setText(list.get(position));
                // Position 0 of if_or_not is sent as "1" and any other position as "0".
                isWhetherTwoBatch = position == 0 ? "1" : "0";
            }
        });
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)    //回调方法
    public void selectAreaFinish(SelectAreaEvent areaEvent) {
        // The event may carry a null area, in which case the shown text is kept. Otherwise the
        // province, city, district and street names are joined for display.
        selectArea = areaEvent.selectArea;
        if (selectArea != null) {
            vProvinces.setText(selectArea.getProvince() + selectArea.getCity() + selectArea.getDistrict() + selectArea.getStreet());
        }
    }

    //校验
    private boolean checkData() {
        // Checks run in a fixed order, and the first failure shows its toast and returns false, so
        // the user is told about one problem at a time.
        if (TextUtils.isEmpty(vClientNameEdit.getText().toString().trim())) {
            showToast(R.string.input_client_name_tip);
            return false;
        } else if (selectArea == null) {
            showToast(R.string.select_provinces_tip);
            return false;
        } else if (TextUtils.isEmpty(vDetailsAddressEdit.getText().toString().trim())) {
            showToast(R.string.input_details_address_tip);
            return false;
        } else if (page.equals("channel")) {
            if (mPhotoPaths.size() == 0) {
                //图片不能为空
                showToast(R.string.select_photo_tip);
                return false;
            }
        }
        // Assess tags are picked from the dealer's, so they are required only when the dealer row
        // is shown.
        for (int i = 0; !isMyClient && i < vLayoutAssess.getChildCount(); i++) {
            View view = vLayoutAssess.getChildAt(i);
            TextView vAssess = (TextView) view.findViewById(R.id.tv_assess);
            if (TextUtils.isEmpty(vAssess.getText().toString().trim())) {
                showToast(R.string.add_assess_tag_tip);
                return false;
            }
        }
        // Every contact row needs a name and a mobile; the fixed phone, gender and birthday may
        // stay empty.
        for (int i = 0; i < vLayoutContact.getChildCount(); i++) {
            View view = vLayoutContact.getChildAt(i);
            EditText vName = (EditText) view.findViewById(R.id.et_name);
            EditText vMobilePhone = (EditText) view.findViewById(R.id.et_mobile_phone);
            if (TextUtils.isEmpty(vName.getText().toString().trim())) {
                showToast(R.string.input_contact_name_tip);
                return false;
            } else if (TextUtils.isEmpty(vMobilePhone.getText().toString().trim())) {
                showToast(R.string.input_contact_phone_tip);
                return false;
            }
        }

        // Dealer and client type are required only when their rows are shown (not for my own
        // client); the client grade row is always shown.
        if (!isMyClient && dealerType == null) {

            showToast(R.string.select_dealer_type_tip);
            return false;
        } else if (!isMyClient && clientType == null) {
            showToast(R.string.select_client_type_tip);
            return false;
        } else if (clientGrade == null) {
            showToast(R.string.select_client_grade_tip);
            return false;
        } else
            return true;
    }

    /**
     * 压缩图片
     *
     * @param imagePath
     */
    private void addTakePhotoImage(String imagePath) {
        // The progress dialog must be showing before compression ends, because CompressImageTask
        // uploads only while it is visible.
        showProgressDialog(R.string.wait_moment);
        new CompressImageTask().execute(imagePath);
    }

    private void addSelectPhotoImage(List<String> photos) {
        // Starts one compression task per path; each task uploads its own result when it finishes.
        showProgressDialog(R.string.wait_moment);
        for (int i = 0; i < photos.size(); i++) {
            new CompressImageTask().execute(photos.get(i));
        }
    }

    /**
     * 上传图片到OSS
     *
     * @param filePath
     */
    private void sendImageFileToOSS(String filePath) {
        // The object key is OSSConfig.PATH plus "image/client/" plus a key built by
        // Utils.getImageObjectKey from the user name. That key is what ends up in mOSSPaths.
        PutObjectRequest put = new PutObjectRequest(OSSConfig.OSS_BUCKET, OSSConfig.PATH + "image/client/" + Utils.getImageObjectKey(mainApplication.getUserInfo().getUserName()), filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        mOSSAsyncTask = MainApplication.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                // The stored key, not the local path, is sent as the image reference in
                // addClientRequest.
                mOSSPaths.add(request.getObjectKey());
                index++;
                // With 3 photos, after the first success index is 1, the dialog shows "(2/3)" and
                // photo 1 is compressed; after the third, index is 3 and the final request is
                // sent.
                if (index < mPhotoPaths.size()) {
                    mHandler.post(new Runnable() {    // 在主线程中刷新UI
                        @Override
                        public void run() {
                            mMyProgressDialog.setMessage(getString(R.string.uploading_image) + " (" + (index + 1) + "/" + mPhotoPaths.size() + ")");
                        }
                    });
                    mCompressPicAyncTask = new CompressImageTask().execute(mPhotoPaths.get(index));
                } else {
                    mHandler.post(new Runnable() {    // 在主线程中刷新UI
                        @Override
                        public void run() {
                            showProgressDialog(R.string.wait_moment);
                        }
                    });
                    //一是调用验证客户是否存在正址，二是直接添加客户
                    if (isMyClient)
                        verifyClientExist();
                    else
                        addClientRequest();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, final ClientException clientExcepion, ServiceException serviceException) {
                mHandler.post(new Runnable() {    // 在主线程中刷新UI
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        // A cancellation (from the back press or onDestroy) is told apart from a
                        // network failure by the "This task is cancelled" text in the exception
                        // message, and gets its own toast.
                        if (clientExcepion != null && clientExcepion.getMessage().contains("This task is cancelled")) {
                            showToast(R.string.cancel_upload_image);
                        } else {
                            showNetErrorInfo();
                        }
                    }
                });

                // 请求异常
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

    private ArrayList<AssessInfo> getAssessParam() {
        // One AssessInfo per row in row order, built from the trimmed text of the visible name
        // views and hidden id views; an unpicked field is sent as an empty string.
        ArrayList<AssessInfo> list = new ArrayList<>();
        for (int i = 0; i < vLayoutAssess.getChildCount(); i++) {
            AssessInfo assessInfo = new AssessInfo();
            View view = vLayoutAssess.getChildAt(i);
            TextView tv_assess = (TextView) view.findViewById(R.id.tv_assess);
            TextView tv_assess_id = (TextView) view.findViewById(R.id.tv_assess_id);
            TextView tv_grade = (TextView) view.findViewById(R.id.tv_grade);
            TextView tv_grade_id = (TextView) view.findViewById(R.id.tv_grade_id);
            assessInfo.setStoreCheckTagName(tv_assess.getText().toString().trim());
            assessInfo.setStoreCheckTagId(tv_assess_id.getText().toString().trim());
            assessInfo.setStoreScoreGradeName(tv_grade.getText().toString().trim());
            assessInfo.setStoreScoreGradeId(tv_grade_id.getText().toString().trim());
            list.add(assessInfo);
        }
        return list;
    }

    private ArrayList<Contact> getContactParam() {
        // One Contact per row in row order. Gender becomes "1" when it equals the first gender
        // entry, "2" for any other non-empty text, and "" when it is empty.
        ArrayList<Contact> list = new ArrayList<>();
        for (int i = 0; i < vLayoutContact.getChildCount(); i++) {
            Contact contact = new Contact();
            View view = vLayoutContact.getChildAt(i);
            EditText vName = (EditText) view.findViewById(R.id.et_name);
            EditText vMobilePhone = (EditText) view.findViewById(R.id.et_mobile_phone);
            EditText vFixedPhone = (EditText) view.findViewById(R.id.et_fixed_phone);
            TextView vGender = (TextView) view.findViewById(R.id.tv_gender);
            TextView vBirthday = (TextView) view.findViewById(R.id.tv_birthday);
            contact.setBossName(vName.getText().toString().trim());
            contact.setBossMobile(vMobilePhone.getText().toString().trim());
            contact.setBossPhone(vFixedPhone.getText().toString().trim());

            String gender = vGender.getText().toString().trim();
            if (!TextUtils.isEmpty(gender)) {
                String man = getResources().getStringArray(R.array.gender)[0];
                if (TextUtils.equals(man, gender)) {
                    contact.setBossGender("1");
                } else {
                    contact.setBossGender("2");
                }
            } else {
                contact.setBossGender("");
            }
            contact.setBossBirthday(vBirthday.getText().toString().trim());
            list.add(contact);
        }
        return list;
    }

    private ArrayList<String> geTskuIdArray() {
        // Sku ids in selection order; it returns an empty list, not null, when nothing is
        // selected.
        ArrayList<String> list = new ArrayList<>();
        if (mSelectProductList != null && mSelectProductList.size() > 0) {
            for (ProductMessage message : mSelectProductList) {
                list.add(message.getSkuId());
            }
        }
        return list;
    }

    private void showContinueAddClientDialog() {
        // Shown when the server reports that one of the mobiles already exists. "Go to see" opens
        // FindNewClientActivity with those mobiles, and "save and continue" posts the client
        // anyway.
        if (mContinueAddClientDialog != null) {
            mContinueAddClientDialog.dismiss();
        }
        mContinueAddClientDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onCancel() {
                if (mContinueAddClientDialog != null) {
                    mContinueAddClientDialog.dismiss();
                }
                Intent intent = new Intent(mContext, FindNewClientActivity.class);
                intent.putStringArrayListExtra("mobileList", mobileList);
                startActivity(intent);
            }

            @Override
            public void onConfirm() {
                mContinueAddClientDialog.dismiss();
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

    private void getDealerTypeList() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/listSalesmanContractDealer";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Empty name filter, first page, page size 1000; results go to dialog state 6.
        map.put("dealerName", "");
        map.put("pageOffset", "1");
        map.put("pageNumber", "1000");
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
                                    List<ClientMessage> list = JsonUtil.parseDealerList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<ClientMessage> list = (List<ClientMessage>) responseData.getResponseObject();
                                    showMultipleChoiceDialog(list, 6);
                                } else {
                                    handlerException(responseData);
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

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    private void getScoreTypeList() {
        showProgressDialog(R.string.wait_moment);
        // Sends no parameters; results go to dialog state 7, which sets scoreId.
        String url = HttpHelper.HTTP_URL + "/inter/store/listDefaultStoreScoreGrandArray";
        ArrayMap<String, String> map = new ArrayMap<>();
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
                                    List<ClientMessage> list = JsonUtil.parseScoreList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<ClientMessage> list = (List<ClientMessage>) responseData.getResponseObject();
                                    showMultipleChoiceDialog(list, 7);
                                } else {
                                    handlerException(responseData);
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

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取客户类型&合作模式
     *
     * @param dialogState
     */
    private void getClientTypeAndModelRequest(final int dialogState) {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/getKeyMapList.do";
        Map<String, String> map = new ArrayMap<>();
        // State 1 asks for store types and any other state for collaboration types. The parser is
        // chosen by page: "channel" uses one parser and every other page uses the group parser.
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
                                    if (page.equals("channel")) {
                                        List<ClientMessage> list = JsonUtil.parseClientTypeAndModel(data);
                                        result.setResponseObject(list);
                                    } else {
                                        List<ClientMessage> list = JsonUtil.parseGroupClientTypeAndModel(data);
                                        result.setResponseObject(list);
                                    }
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<ClientMessage> list = (List<ClientMessage>) responseData.getResponseObject();
                                    showMultipleChoiceDialog(list, dialogState);
                                } else {
                                    handlerException(responseData);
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

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取客户门店类型
     */
    private void getClientStoreHeadRequest() {
        showProgressDialog(R.string.wait_moment);
        // Sends no body parameters; results go to dialog state 4 (storeHead).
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

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<ClientMessage> list = (List<ClientMessage>) responseData.getResponseObject();
                                    showMultipleChoiceDialog(list, 4);
                                } else {
                                    handlerException(responseData);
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

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取销售分组
     */
    private void getAreaGroupRequest() {
        showProgressDialog(R.string.wait_moment);
        // Sends no body parameters; results go to dialog state 2 (salesGroup).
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

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<ClientMessage> list = (List<ClientMessage>) responseData.getResponseObject();
                                    showMultipleChoiceDialog(list, 2);
                                } else {
                                    handlerException(responseData);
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

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取客户等级列表
     */
    private void getStoreGradeList() {
        // Sends an empty parameter map; results go to dialog state 5 (clientGrade).
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/getStoreGradeList";
        Map<String, String> map = new ArrayMap<>();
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
                                    List<ClientMessage> list = JsonUtil.parseClientGrade(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<ClientMessage> list = (List<ClientMessage>) responseData.getResponseObject();
                                    showMultipleChoiceDialog(list, 5);
                                } else {
                                    handlerException(responseData);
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
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 验证当前客户是否存在
     */
    private void verifyClientExist() {
        String url = HttpHelper.HTTP_URL + "/inter/store/checkStoreMobile";

        ArrayMap<String, Object> map = new ArrayMap<>();
        // mobileList is rebuilt from every contact row on each call; it is sent as JSON under
        // "requestData" and kept for the dialog's "go to see" action.
        mobileList = new ArrayList<>();
        ArrayList<Contact> contacts = getContactParam();
        for (int i = 0; i < contacts.size(); i++) {
            mobileList.add(contacts.get(i).getBossMobile());
        }
        map.put("mobileList", mobileList);
        String json = JsonUtil.map2json(map);
        Map<String, String> param = new ArrayMap<>();
        param.put("requestData", json);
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
                            public void onResult(BaseResponseData responseData) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    String isExist = (String) responseData.getResponseObject();
                                    // "1" means a matching client exists, so the progress dialog
                                    // closes and the choice dialog opens. Any other value adds the
                                    // client while the progress dialog stays up.
                                    if (TextUtils.equals("1", isExist)) {
                                        dimissProgressDialog();
                                        showContinueAddClientDialog();
                                    } else {
                                        addClientRequest();
                                    }
                                } else {
                                    dimissProgressDialog();
                                    handlerException(responseData);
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
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(param);
        request.setTag(TAG);
        queue.add(request);
    }

    private void addClientRequest() {
        // Reached only after checkData has passed, so selectArea is not null when its codes are
        // read below.
        String url = HttpHelper.HTTP_URL + "/inter/store/addedStore";
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("dealerId", dealerId);
        map.put("storeName", vClientNameEdit.getText().toString().trim());
        map.put("longitude", longitude);
        map.put("latitude", latitude);

        //区域
        map.put("provinceCode", selectArea.getProvince_code());
        map.put("cityCode", selectArea.getCity_code());
        map.put("areaCode", selectArea.getDistrict_code());
        map.put("streetCode", selectArea.getStreet_code());
        map.put("deliveryAddress", vDetailsAddressEdit.getText().toString().trim());
        map.put("storeAddress", storeAddress);


        // Empty when the save had no photos; otherwise it holds one object key per uploaded photo,
        // in upload order.
        map.put("storeImageUrlArray", mOSSPaths);
        map.put("storeCheckTagArray", getAssessParam());
        map.put("bossInformationArray", getContactParam());
        map.put("storeType", clientType == null ? "" : clientType.getMessgaeId());
        map.put("storeGrade", clientGrade == null ? "" : clientGrade.getMessgaeId());
        map.put("secondSellFlag", isWhetherTwoBatch);
        map.put("areaGroupCode", salesGroup == null ? "" : salesGroup.getMessgaeId());
        map.put("collaborationIntention", cooperationModel == null ? "" : cooperationModel.getMessgaeId());
        map.put("storeTitle", storeHead == null ? "" : storeHead.getMessgaeId());
        map.put("putMoney", vInputCostsEdit.getText().toString().trim());
        map.put("roomNum", vRoomsNumberEdit.getText().toString().trim());
        map.put("deskNum", vMesaNumberEdit.getText().toString().trim());
        map.put("intr", vRemarkEdit.getText().toString().trim());
        map.put("source", source);
        map.put("skuIdArray", geTskuIdArray());

        // The whole payload, including the nested lists, is sent as one JSON string in the
        // "requestData" form field.
        String json = JsonUtil.map2json(map);
        Map<String, String> param = new ArrayMap<>();
        param.put("requestData", json);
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
                            public void onResult(BaseResponseData responseData) {
                                dimissProgressDialog();
                                // On success other screens are told through AddClientSucceesEvent
                                // before this screen closes with goBack.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    showToast(R.string.add_client_succees);
                                    EventBus.getDefault().post(new AddClientSucceesEvent());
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
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(param);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional
     * data from it.  The <var>resultCode</var> will be
     * {@link #RESULT_CANCELED} if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     * <p>
     * <p>You will receive this call immediately before onResume() when your
     * activity is re-starting.
     * <p>
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     * @see #startActivityForResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and product results are used only on RESULT_OK. A cancelled capture leaves
        // mPhotoPaths unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FROM_CAMERA_CODE:
                    // A capture that left no file, or an empty one, is rejected with a toast
                    // rather than added to the grid.
                    if (!TextUtils.isEmpty(mImagePath) && new File(mImagePath).length() > 0) {
                        mPhotoPaths.add(mImagePath);
                        mAdapter.notifyDataSetChanged(mPhotoPaths);
                    } else {
                        showToast(R.string.please_take_photo_try_again);
                    }
                    break;
                case SELECT_PRODUCT_CODE:
                    mSelectProductList = data.getParcelableArrayListExtra("list");
                    if (mSelectProductList != null && mSelectProductList.size() > 0) {
                        vSelectProduct.setText(getString(R.string.selected_items, mSelectProductList.size()));
                    } else {
                        vSelectProduct.setText("");
                    }
                    break;
            }
        }
        // Checked outside the RESULT_OK branch, so the permission dialog is dismissed however the
        // settings screen returns.
        switch (requestCode) {
            case TO_SET_THE_REQUEST_CODE_OF_THE_PAGE:
                if (vGetPermissionDialog != null)
                    vGetPermissionDialog.dismiss();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 在系统调用onSaveInstanceState时，保存图片路径
        outState.putString("mImagePath", mImagePath);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the capture path so a camera result that arrives after recreation still finds
        // its file.
        mImagePath = savedInstanceState.getString("mImagePath");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forwards onStop to the location manager if one was ever created.
        if (baiduMapLocationManager != null) {
            baiduMapLocationManager.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the picker receiver and cancels any OSS upload still running.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        if (mOSSAsyncTask != null) {
            mOSSAsyncTask.cancel();
        }
    }

    /**
     * mList holds the photo paths plus one trailing "" cell that acts as the add button while
     * fewer than MAX_IMAGE photos are held. With 2 photos there are 3 cells; with 6 there are 6
     * and no add cell.
     */
    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {

        private List<String> mList = new ArrayList<>();

        PictureAdapter() {
            // Starts with only the add cell, since mList is empty at construction.
            if (mList.size() < MAX_IMAGE) {
                mList.add("");
            }
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder mViewHolder, int position) {
            // A non-empty path draws a thumbnail with a delete button; the empty add cell draws
            // the add icon and opens the source dialog when tapped.
            if (!TextUtils.isEmpty(mList.get(position))) {
                Glide.with(mainApplication)
                        .load(new File(mList.get(position)))
                        .override(Variable.WIDTH / 4, Variable.WIDTH / 4)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)    // 不展示缓存文件
                        .placeholder(R.mipmap.image_product_default)
                        .error(R.mipmap.image_product_default)
                        .into(mViewHolder.vSelectImage);
                mViewHolder.vDeleteImage.setVisibility(View.VISIBLE);
                mViewHolder.vDeleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The add cell is always last, so a photo's adapter position equals its
                        // index in mPhotoPaths.
                        mPhotoPaths.remove(mViewHolder.getAdapterPosition());
                        notifyDataSetChanged(mPhotoPaths);
                    }
                });
                // Holders are recycled between photo cells and the add cell, so the add cell's
                // click listener is cleared here.
                mViewHolder.vSelectImage.setOnClickListener(null);
            } else {
                Glide.with(mainApplication)
                        .load("")
                        .override(Variable.WIDTH / 4, Variable.WIDTH / 4)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)    // 不展示缓存文件
                        .placeholder(R.mipmap.ic_add_image)
                        .error(R.mipmap.ic_add_image)
                        .into(mViewHolder.vSelectImage);
                mViewHolder.vDeleteImage.setVisibility(View.GONE);
                mViewHolder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showGetPictureWayDialog();
                    }
                });
            }
        }

        public void notifyDataSetChanged(List<String> list) {
            // Rebuilds the cells from the given photo list; the title counts list.size(), which
            // excludes the add cell.
            mList.clear();
            mList.addAll(list);
            if (mList.size() < MAX_IMAGE) {
                mList.add("");
            }
            vPictureTitle.setText(String.format(getString(R.string.picture_number), "" + list.size(), "6"));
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
     * Compresses one image off the main thread and, on success, starts its OSS upload; one
     * instance is created per image.
     */
    private class CompressImageTask extends AsyncTask<String, String, String> {

        /**
         * Written in doInBackground (first the source path, then the compressed path) and read in
         * onPostExecute, so it always names the file to upload.
         */
        private String filePath;

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            filePath = params[0];
            try {
                // Utils.compressImageToFile is called with 720, 1280 and 300 and returns the
                // compressed file, whose path replaces the source path.
                File mCompressFile = Utils.compressImageToFile(filePath, 720, 1280, 300);
                filePath = mCompressFile.getAbsolutePath();
                result = "Success";
            } catch (Exception e) {
                e.printStackTrace();
                result = "Failure";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Success")) {
                // The upload starts only while the progress dialog is showing, so compression that
                // finishes after a cancel or dismissal does not upload.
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
}
