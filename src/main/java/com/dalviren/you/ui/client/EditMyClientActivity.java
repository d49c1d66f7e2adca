/*
 * Shows one store client's details, fetched by the store id passed in, and lets the user switch
 * the page into edit mode and post the changed record back. onCreate builds the views, wires the
 * listeners and registers a local broadcast receiver for gallery picks, then getClientInfoRequest
 * fills the form through setDataToView. The toolbar menu text flips isEdit, and changePageState
 * enables or disables every input to match; saving runs checkData and then savaClientInfoRequest.
 * New pictures go through CompressImageTask and an OSS upload, and each returned object key is
 * appended to mPictureUrl, the same list PictureAdapter displays; mPendingImageCount tracks
 * unfinished images so the progress dialog closes once all of them end. The option lists for
 * client type, sales group, cooperation intention and store head are fetched on demand and passed
 * to showMultipleChoiceDialog with a state code from 1 to 4.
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
import com.dalviren.you.event.AddClientSucceesEvent;
import com.dalviren.you.event.SelectAreaEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ClientInfo;
import com.dalviren.you.model.ClientMessage;
import com.dalviren.you.model.Contact;
import com.dalviren.you.model.SelectArea;
import com.dalviren.you.ui.address.SelectAreaActivity;
import com.dalviren.you.util.BaiduMapLocationManager;
import com.dalviren.you.util.FullyGridLayoutManager;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.FormatEditText;
import com.dalviren.you.widget.MyProgressDialog;
import com.dalviren.you.widget.SelectClientMessageDialog;
import com.dalviren.you.widget.SelectDialog;
import com.dalviren.you.widget.StatusSwitchLayout;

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
 * 我的客户详情编辑页
 */
public class EditMyClientActivity extends BaseActivity {
    /**
     * 选择图片的广播
     */
    private static final String ADD_CLIENT_SELECT_IMAGE_ACTION = "add.client.select.image.action";

    /**
     * 查看是我的客户
     */
    public static final String TYPE_IS_MY_CLIENT = "1";

    /** 是否编辑状态 **/
    private boolean isEdit;

    /**
     * 上一页传递的参数
     */
    private String storeId;
    /**
     * True only when the "is_my_client" extra equals TYPE_IS_MY_CLIENT. It hides the five selector
     * rows in initView and skips the client type and two-batch checks in checkData.
     */
    private boolean isMyClient;
    /**
     * Read from the starting intent and sent back unchanged as "source" in the save request body.
     */
    private String source;

    /**
     * 上传图片的任务
     */
    private OSSAsyncTask<PutObjectResult> mLicenseImageOSSAsyncTask;

    /**
     * 广播
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Kept in a field so onDestroy can unregister the same instance that initBroadCast registered.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * 相机相册
     */
    private static final int FROM_CAMERA_CODE = 34;      //跳转到手机相机的请求码
    /**
     * Target file for the camera app's output. It is saved in onSaveInstanceState and restored so
     * onActivityResult can still find the file if the activity is recreated while the camera is in
     * front.
     */
    private String mImagePath;
    /**
     * Position picked in showGetPictureWayDialog. getPermissionYes opens the camera for 0 and the
     * gallery picker for any other value.
     */
    private int getPicWay;                               //获取图像的方式
    private static final int TAKING_PICTURES_FOR_PERMISSION_CODE = 17;     //请求权限相机的RequestCode
    /**
     * Request code for the app-details settings screen. When a result with this code arrives,
     * onActivityResult closes the permission dialog.
     */
    private static final int TO_SET_THE_REQUEST_CODE_OF_THE_PAGE = 51;     //跳转到设置界面的请求码
    /**
     * Only one permission dialog is kept; showGetPermissionDialog dismisses the old one before
     * building a new one.
     */
    private ConfirmCancelDialog vGetPermissionDialog;                      //设置权限的dialog

    /**
     * base view
     */
    private StatusSwitchLayout vStatusSwitchLayout;
    private ScrollView vScrollView;

    /**
     * 标记View
     */
    private View vRedPoint1;
    private View vRedPoint2;
    private View vRedPoint3;
    private View vRedPoint5;
    private View vRedPoint6;
    private View vRedPoint7;
    private View vRedPoint8;

    /**
     * common view
     */
    private FormatEditText vClientNameEdit;
    private View vResetLocation;
    private TextView vLocation;          //定位中... 定位失败 定位成功

    private View vSelectCity;
    private TextView vProvinces;
    private View vSelectCityArrow;
    private FormatEditText vDetailAddressEdit;

    private TextView vPictureTitle;
    private RecyclerView vRecyclerview;

    private LinearLayout vLayoutContact;      //联系人

    private View vSelectClientType;           //选择客户类型
    private TextView vClientType;
    private View vSelectClientTypeArrow;

    private View vSelectWhetherTwoBatch;           //是否可提供两批货
    private TextView vWhetherTwoBatch;
    private View vSelectWhetherTwoBatchArrow;

    private View vSelectSalesGroup;           //销售小组
    private TextView vSalesGroup;
    private View vSelectSalesGroupArrow;

    private View vSelectCooperationModel;           //选择合作意向
    private TextView vCooperationModel;
    private View vSelectCooperationModelArrow;

    private View vSelectStoreHead;              //门店抬头
    private TextView vStoreHead;
    private View vSelectStoreHeadArrow;

    private FormatEditText vInputCostsEdit;
    private FormatEditText vRoomsNumberEdit;
    private FormatEditText vMesaNumberEdit;
    private FormatEditText vRemarkEdit;

    /**
     * other
     */
    private String isWhetherTwoBatch;
    /**
     * Value of secondSellFlag that counts as yes. setDataToView compares the server flag with it,
     * and the save request sends "1" or "0".
     */
    private static final String IS= "1";
    /**
     * Gender code that maps to the first entry of R.array.gender. Any other non-empty code is
     * shown as the second entry, and getContactParam sends "2" for it.
     */
    private static final String MAN = "1";

    /**
     * adapter
     */
    private PictureAdapter mAdapter;

    /**
     * 当前的工具类
     */
    private BaiduMapLocationManager baiduMapLocationManager;

    /**
     * 用户选择图片
     */
    private static final int MAX_IMAGE = 6;     //最大的图片个数
    /**
     * Cap on contact rows. addContactView shows a toast instead of adding a row once the layout
     * already holds this many children.
     */
    private static final int MAX_CONTACT = 3;   //最大的联系人个数
    /**
     * The same list instance is handed to PictureAdapter, so additions and removals here are what
     * the grid shows after a notify. It holds OSS object keys, and the adapter adds
     * OSSConfig.IMAGE_URL_PRE in front of each key before loading it.
     */
    private List<String> mPictureUrl = new ArrayList<>();
    /**
     * Set to the batch size before compression starts and decremented by finishOneImage once per
     * image, whether it succeeds or fails; the progress dialog closes when it reaches zero.
     */
    private int mPendingImageCount;             //未完成处理的图片个数

    /**
     * 当前的客户类型、销售小组、合作意向、门店抬头
     */
    private ClientMessage clientType;
    /**
     * Each ClientMessage is null until setDataToView or a dialog choice assigns it.
     * savaClientInfoRequest sends an empty id for any that are still null.
     */
    private ClientMessage salesGroup;
    private ClientMessage cooperationModel;
    private ClientMessage storeHead;

    /** 定位接口返回值保存 */
    private String longitude, latitude, storeAddress;

    /** 选择省市 */
    private SelectArea selectArea = new SelectArea();

    /**
     * Call order matters. initView must run first because setListener attaches to views found
     * there and uses the progress dialog it creates. The receiver is registered before the detail
     * request, so the page is ready for gallery broadcasts by the time data arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_client);

        initToolBar(R.string.client_details, R.string.edit, R.color.white);
        initView();
        setListener();
        initBroadCast();
        getClientInfoRequest();
    }

    /**
     * Reads the three intent extras, binds every view, and sets up the picture grid around
     * mPictureUrl. The menu stays hidden until data has loaded.
     */
    @Override
    protected void initView() {
        storeId = getIntent().getStringExtra("store_id");
        source = getIntent().getStringExtra("source");
        isMyClient = TextUtils.equals(TYPE_IS_MY_CLIENT, getIntent().getStringExtra("is_my_client"));

        // The menu text colour is set here; its label switches between edit and save as the page
        // changes mode.
        vMenuText.setTextColor(getResources().getColor(R.color.main_color));

        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vScrollView = (ScrollView)findViewById(R.id.scrollView);
        // The status layout switches between loading, failure and this scroll view as the content;
        // getClientInfoRequest decides which one is shown.
        vStatusSwitchLayout.setContentView(vScrollView);

        vRedPoint1 = findViewById(R.id.red_point1);
        vRedPoint2 = findViewById(R.id.red_point2);
        vRedPoint3 = findViewById(R.id.red_point3);
        vRedPoint5 = findViewById(R.id.red_point5);
        vRedPoint6 = findViewById(R.id.red_point6);
        vRedPoint7 = findViewById(R.id.red_point7);
        vRedPoint8 = findViewById(R.id.red_point8);

        vClientNameEdit = (FormatEditText)findViewById(R.id.et_client_name);

        vResetLocation = findViewById(R.id.iv_reset_location);
        vLocation = (TextView)findViewById(R.id.tv_location);

        vSelectCity = findViewById(R.id.layout_select_city);
        vProvinces = (TextView)findViewById(R.id.tv_provinces);
        vSelectCityArrow = findViewById(R.id.iv_select_city_arrow);
        vDetailAddressEdit = (FormatEditText)findViewById(R.id.et_detail_address);

        // 客户类型
        vClientType = (TextView)findViewById(R.id.tv_client_type);

        vWhetherTwoBatch = (TextView)findViewById(R.id.tv_whether_two_batch);

        vSalesGroup = (TextView)findViewById(R.id.tv_sales_group);

        vCooperationModel = (TextView)findViewById(R.id.tv_cooperation_model);

        vStoreHead = (TextView)findViewById(R.id.tv_store_head);  //门店抬头

        vInputCostsEdit = (FormatEditText)findViewById(R.id.et_input_costs);
        vRoomsNumberEdit = (FormatEditText)findViewById(R.id.et_rooms_number);
        vMesaNumberEdit = (FormatEditText)findViewById(R.id.et_mesa_number);
        vRemarkEdit = (FormatEditText)findViewById(R.id.et_remark);

        vPictureTitle = (TextView)findViewById(R.id.picture_title);
        // The title is formatted from the current count and the maximum; at start that is "0" and
        // "6", and PictureAdapter.notifyDataSetChanged keeps it up to date afterwards.
        vPictureTitle.setText(String.format(getString(R.string.picture_number), mPictureUrl.size() + "", MAX_IMAGE + ""));
        vRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        // Three-column vertical grid; each cell is a picture or the trailing add tile.
        vRecyclerview.setLayoutManager(new FullyGridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
        vRecyclerview.setHasFixedSize(true);
        mAdapter = new PictureAdapter(mPictureUrl);
        vRecyclerview.setAdapter(mAdapter);

        vLayoutContact = (LinearLayout)findViewById(R.id.layout_contact);

        // 客户类型
        vSelectClientType = findViewById(R.id.layout_select_client_type);
        vSelectClientTypeArrow = findViewById(R.id.iv_select_client_type_arrow);

        //是否可提供两批货
        vSelectWhetherTwoBatch = findViewById(R.id.layout_select_whether_two_batch);
        vSelectWhetherTwoBatchArrow = findViewById(R.id.iv_select_whether_two_batch_arrow);

        // 销售小组
        vSelectSalesGroup = findViewById(R.id.layout_select_sales_group);
        vSelectSalesGroupArrow = findViewById(R.id.iv_select_sales_group_arrow);

        // 合作意向
        vSelectCooperationModel = findViewById(R.id.layout_select_cooperation_model);
        vSelectCooperationModelArrow = findViewById(R.id.iv_select_cooperation_model_arrow);

        // 门店抬头
        vSelectStoreHead = findViewById(R.id.layout_select_store_head);
        vSelectStoreHeadArrow = findViewById(R.id.iv_select_store_head_arrow);

        // Shared progress dialog used by the uploads and every request. Its back handler, set in
        // setListener, cancels queued requests, and CompressImageTask checks whether it is still
        // showing before uploading.
        mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);

        // Hidden until setDataToView runs, so editing cannot start on a form that was never
        // filled.
        vMenuText.setVisibility(View.GONE);      //保存

        // 以下选项在查看我的客户时隐藏
        vSelectSalesGroup.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vSelectCooperationModel.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vSelectStoreHead.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vSelectClientType.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vSelectWhetherTwoBatch.setVisibility(isMyClient ? View.GONE : View.VISIBLE);

    }

    /** 将请求的客户数据显示在View中 */
    private void setDataToView(ClientInfo clientInfo) {
        // The menu becomes usable only once server data is on screen.
        vMenuText.setVisibility(View.VISIBLE);

        vClientNameEdit.setText(clientInfo.getStoreName());

        /** 经纬度  未设置编辑前不可更改  */
        storeAddress = clientInfo.getStoreAddress();
        // Location fields are copied from the server record so a save without re-locating still
        // sends the stored address and coordinates, which checkData requires to be non-empty.
        longitude = clientInfo.getLongitude();
        latitude = clientInfo.getLatitude();
        vLocation.setText(storeAddress);

        /** 所选城市  未设置编辑前不可更改  */
        selectArea.setProvince_code(clientInfo.getProvinceCode());
        selectArea.setProvince(clientInfo.getProvinceName());

        selectArea.setCity_code(clientInfo.getCityCode());
        selectArea.setCity(clientInfo.getCityName());

        selectArea.setDistrict_code(clientInfo.getAreaCode());
        selectArea.setDistrict(clientInfo.getAreaName());

        /** 当城市有街道时，街道信息不为空
         *  当城市无街道时，街道信息为空，不设置
         */
        if (TextUtils.isEmpty(clientInfo.getStreetName())){       //  当区县无街道的时候
            // With no street, only province, city and area names are joined, and the street fields
            // of selectArea are left as they were.
            vProvinces.setText(clientInfo.getProvinceName() + clientInfo.getCityName() + clientInfo.getAreaName());
        }else{  //   当城市有街道时
            // With a street, its code and name are stored as well and the street name is appended
            // to the shown text.
            selectArea.setStreet_code(clientInfo.getStreetCode());
            selectArea.setStreet(clientInfo.getStreetName());
            vProvinces.setText(clientInfo.getProvinceName() + clientInfo.getCityName()
                    + clientInfo.getAreaName() + clientInfo.getStreetName());
        }

        vDetailAddressEdit.setText(clientInfo.getDeliveryAddress());

        /** 联系人 */
        List<Contact> bossInformationArray = clientInfo.getBossInformationArray();
        // addContactView appends a row, then initContactData fills the child at the same index i,
        // so row order follows the server array.
        for (int i = 0; i < bossInformationArray.size(); i++) {
            addContactView();
            initContactData(i, bossInformationArray.get(i));
        }

        /** 展示图片设置 */
        mPictureUrl.addAll(clientInfo.getStoreImageArray());

        /** 客户类型 **/
        clientType=new ClientMessage();
        // The id and name pair is rebuilt from the record so a save without a new pick sends the
        // current type id back.
        clientType.setMessgaeId(clientInfo.getStoreType());
        clientType.setMessgaeName(clientInfo.getStoreTypeName());
        vClientType.setText(clientType.getMessgaeName());

        /** 是否 **/
        String [] if_or_not = getResources().getStringArray(R.array.if_or_not);
        // A flag equal to "1" means yes. It is stored as "1"/"0" for the save request and shown as
        // the first or second entry of R.array.if_or_not.
        boolean isSecondSell = TextUtils.equals(IS, clientInfo.getSecondSellFlag());
        isWhetherTwoBatch = isSecondSell ? "1" : "0";
        vWhetherTwoBatch.setText(isSecondSell ? if_or_not[0] : if_or_not[1]);

        /** 销售小组  **/
        salesGroup =new ClientMessage();
        salesGroup.setMessgaeId(clientInfo.getAreaGroupCode());
        salesGroup.setMessgaeName(clientInfo.getAreaGroupName());
        vSalesGroup.setText(salesGroup.getMessgaeName());

        /** 合作意向 **/
        cooperationModel = new ClientMessage();
        cooperationModel.setMessgaeId(clientInfo.getCollaborationIntention());
        cooperationModel.setMessgaeName(clientInfo.getCollaborationIntentionName());
        vCooperationModel.setText(cooperationModel.getMessgaeName());

        /** 门店抬头  **/
        storeHead = new ClientMessage();
        storeHead.setMessgaeId(clientInfo.getStoreTitle());
        storeHead.setMessgaeName(clientInfo.getStoreTitleName());
        vStoreHead.setText(storeHead.getMessgaeName());

        vInputCostsEdit.setText(clientInfo.getPutMoney());

        vRoomsNumberEdit.setText(clientInfo.getRoomNum());

        vMesaNumberEdit.setText(clientInfo.getDeskNum());

        vRemarkEdit.setText(clientInfo.getIntr());

        // isEdit is false on first load, so the page opens read-only. This call also refreshes the
        // picture grid now that mPictureUrl holds the server images.
        changePageState(isEdit);
    }

    @Override
    protected void setListener() {

        // Hides the soft keyboard whenever the scroll area is touched. Returning false lets the
        // scroll view still handle the touch.
        vScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Utils.hideSoftInput(vScrollView);
                return false;
            }
        });

        /**
         * 可编辑的情况下才显示
         * 可编辑：保存
         * 不可编辑：编辑
         */
        vMenuText.setOnClickListener(new View.OnClickListener() {
            // In view mode isEdit goes from false to true, the label becomes save and the inputs
            // open. In edit mode the toggle gives false, but it is set straight back to true so
            // the page stays editable while validation and the request run; only a successful save
            // response sets it to false.
            @Override
            public void onClick(View view) {
                isEdit = !isEdit;

                if (isEdit){       //点击编辑
                    vMenuText.setText(R.string.save);
                    changePageState(isEdit);
                }else{    //点击保存  如果数据校验通过
                    isEdit = true;
                    if (checkData()){
                        savaClientInfoRequest();
                    }
                }
            }
        });

        /** 重定位位置，此时位置显示为空，未定位 **/
        vResetLocation.setOnClickListener(new View.OnClickListener() {
            // Clears the shown address and starts a new location fix; the result overwrites
            // longitude, latitude and storeAddress.
            @Override
            public void onClick(View view) {
                startBaiduLocation();
            }
        });

        /**
         * 选择省市
         */
        vSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen area is not returned as an activity result; it arrives through the
                // selectAreaFinish subscriber.
                Intent intent = new Intent(mContext, SelectAreaActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 选择客户类型
         */
        vSelectClientType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 1 asks the server for the storeType key list and routes the pick into
                // clientType.
                getClientTypeAndModelRequest(1);
            }
        });

        vSelectWhetherTwoBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Purely local yes/no list; no request is made.
                showSelectWhetherTwoBatchDialog();
            }
        });

        /**
         * 选择销售小组
         */
        vSelectSalesGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 2 is fixed inside getAreaGroupRequest, which calls
                // showMultipleChoiceDialog with 2.
                getAreaGroupRequest();
            }
        });

        /**
         * 选择合作意向
         */
        vSelectCooperationModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 3 asks for the storeCollaboration key list and routes the pick into
                // cooperationModel.
                getClientTypeAndModelRequest(3);
            }
        });

        /**
         * 门店抬头
         */
        vSelectStoreHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getClientStoreHeadRequest opens the dialog with state 4, which fills storeHead.
                getClientStoreHeadRequest();
            }
        });

        /** 失败重试 */
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the failure layout switches back to the loading view and repeats the
                // detail request.
                vStatusSwitchLayout.showRequestLayout();
                getClientInfoRequest();
            }
        });

        /**
         * dialog点击返回键
         */
        mMyProgressDialog.setOnBackPressedListener(new MyProgressDialog.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                // Every request here is tagged with TAG, so pressing back on the progress dialog
                // cancels all of them at once.
                if (queue != null){
                    queue.cancelAll(TAG);
                }
            }
        });

    }

    /**
     * 注册广播
     */
    private void initBroadCast() {
        // ImgFileListActivity is started with this action as "select_action" and returns picked
        // photo paths as a local broadcast with a "photos" list extra.
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ADD_CLIENT_SELECT_IMAGE_ACTION);     //选择图片的广播

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null or empty action is ignored before the switch.
                if (!TextUtils.isEmpty(intent.getAction())) {
                    switch (intent.getAction()) {
                        case ADD_CLIENT_SELECT_IMAGE_ACTION:       //广播
                            List<String> photos = intent.getStringArrayListExtra("photos");
                            // Each path in the list starts its own compress-and-upload pipeline
                            // through addSelectPhotoImage.
                            addSelectPhotoImage(photos);
                            break;
                        default:
                            break;
                    }
                }

            }
        };

        // Registered for the life of the activity; onDestroy unregisters it.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 数据校验
     * @return false: 失败 true:成功
     */
    private boolean checkData() {
        // Checks run in form order, and the first one that fails shows its toast and returns
        // false, so the user sees one message at a time.
        if (TextUtils.isEmpty(vClientNameEdit.getText().toString().trim())){
            showToast(R.string.input_client_name_tip);
        }else if (TextUtils.isEmpty(storeAddress) || TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)){
            // All three location values must be non-empty; they come either from the loaded record
            // or from a fresh location fix.
            showToast(R.string.located_failure_tip);
        }else if (selectArea == null){                     //未选定城市
            // selectArea becomes null only when a SelectAreaEvent carries a null area.
            showToast(R.string.select_provinces_tip);
        }else if (TextUtils.isEmpty(vDetailAddressEdit.getText().toString().trim())){
            showToast(R.string.input_details_address_tip);
        }else if (mPictureUrl.size() == 0){
            // At least one picture is required.
            showToast(R.string.select_photo_tip);
        }else{  //循环判断联系人
            // Every contact row needs a name and a mobile number; the fixed phone, gender and
            // birthday fields are optional.
            for (int i = 0; i < vLayoutContact.getChildCount(); i++) {
                View child = vLayoutContact.getChildAt(i);
                // 获取View中的控件
                EditText vName = (EditText) child.findViewById(R.id.et_name);
                EditText vMobilePhone = (EditText) child.findViewById(R.id.et_mobile_phone);

                if (TextUtils.isEmpty(vName.getText().toString().trim())){
                    showToast(R.string.input_contact_name_tip);
                    return false;
                }else if (TextUtils.isEmpty(vMobilePhone.getText().toString().trim())){
                    showToast(R.string.input_contact_phone_tip);
                    return false;
                }
            }

            // Client type and the two-batch answer are required only when the selector rows are
            // visible, that is, when not viewing my client.
            if(!isMyClient){

                if (clientType == null){
                    showToast(R.string.select_client_type_tip);
                    return false;
                }

                // This checks the shown text, not isWhetherTwoBatch. The text is filled in
                // setDataToView and by the yes/no dialog.
                if(TextUtils.isEmpty(vWhetherTwoBatch.getText().toString().trim())){
                    showToast(R.string.select_whether_two_batch_tip);
                    return false;
                }

            }

            return true;
        }

        // Reached only when one of the field checks before the contact loop has failed.
        return false;
    }

    /**
     * 地址返回
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void selectAreaFinish(SelectAreaEvent event) {

        // Replaces the whole area object, so the codes sent on save follow this pick, including
        // its street code.
        selectArea = event.selectArea;

        if (selectArea != null){
            vProvinces.setText(selectArea.getProvince() + selectArea.getCity() +
                    selectArea.getDistrict() + selectArea.getStreet());
        }

    }

    /** 添加联系人界面 */
    private void addContactView(){
        // Adds at most three rows. At the cap, the toast is shown and the layout is left
        // unchanged.
        if (vLayoutContact.getChildCount() == MAX_CONTACT){
            showToast(R.string.error_add_contact_hint);
        }else{
            // The row is inflated with the container as parent but not attached by inflate, then
            // added explicitly so it becomes the last child before initContactView counts the
            // children.
            final View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_contact, vLayoutContact, false);
            vLayoutContact.addView(view);
            initContactView(view);
        }
    }

    /** 初始化联系人 item view */
    private void initContactView(final View view){
        // The first row carries the add-contact action and every later row carries its own delete
        // action. Deleting renumbers the remaining headings through initContactHead.
        if (vLayoutContact.getChildCount() == 1){// 第一个联系人
            TextView vContactHandle = (TextView) view.findViewById(R.id.tv_contact_handle);
            vContactHandle.setText(R.string.add_contact2);
            vContactHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { // 添加联系人
                    addContactView();
                }
            });

        }else{
            TextView vContactHandle = (TextView) view.findViewById(R.id.tv_contact_handle);
            vContactHandle.setText(R.string.delete_contact);
            vContactHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {  // 删除联系人
                    // The listener holds its own row view, so it removes the right row even after
                    // earlier rows have been deleted.
                    vLayoutContact.removeView(view);
                    initContactHead();
                }
            });
        }



        // The gender and birthday pickers write straight into this row's TextViews, which
        // getContactParam reads back on save.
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

        initContactHead();
    }

    /** 初始化联系人的头部文字 */
    private void initContactHead() {
        // Starts at index 1, so the first row keeps the title from its layout. The row at index 1
        // shows the contact label followed by 2, and the row at index 2 shows it followed by 3.
        for (int i = 1; i < vLayoutContact.getChildCount(); i++) {
            View child = vLayoutContact.getChildAt(i);
            TextView textview = (TextView) child.findViewById(R.id.tv_contact_title);
            textview.setText(getString(R.string.contact) + (i + 1));
        }
    }

    /** 初始化联系人控件数据 */
    private void initContactData(int pos, Contact contact) {
        // pos must match a row already added by addContactView.
        View child = vLayoutContact.getChildAt(pos);
        // 获取View中的控件
        FormatEditText vName = (FormatEditText) child.findViewById(R.id.et_name);
        FormatEditText vMobilePhone = (FormatEditText) child.findViewById(R.id.et_mobile_phone);
        FormatEditText vFixedPhone = (FormatEditText) child.findViewById(R.id.et_fixed_phone);
        TextView vGender = (TextView) child.findViewById(R.id.tv_gender);
        TextView vBirthday = (TextView) child.findViewById(R.id.tv_birthday);

        vName.setText(contact.getBossName());
        vMobilePhone.setText(contact.getBossMobile());
        vFixedPhone.setText(contact.getBossPhone());

        String[] genderArray = getResources().getStringArray(R.array.gender);
        // An empty gender leaves the hint showing. "1" shows the first gender entry, and any other
        // value shows the second.
        if (!TextUtils.isEmpty(contact.getBossGender())) {
            if (TextUtils.equals(MAN, contact.getBossGender())) {
                vGender.setText(genderArray[0]);
            } else {
                vGender.setText(genderArray[1]);
            }
        }

        // An empty birthday leaves the hint showing; otherwise the server string is shown as it
        // is, and showSelectDateDialog later parses it as yyyy-MM-dd.
        if (!TextUtils.isEmpty(contact.getBossBirthday())) {
            vBirthday.setText(contact.getBossBirthday());
        }
    }

    /** 获取联系人接口需要的参数 */
    private ArrayList<Contact> getContactParam() {
        // Builds one Contact per row in layout order, reversing the mapping used in
        // initContactData.
        ArrayList<Contact> contactsList = new ArrayList<>();

        for (int i = 0; i < vLayoutContact.getChildCount(); i++) {
            Contact contact = new Contact();
            View child = vLayoutContact.getChildAt(i);

            // 获取View中的控件
            EditText vName = (EditText) child.findViewById(R.id.et_name);
            EditText vMobilePhone = (EditText) child.findViewById(R.id.et_mobile_phone);
            EditText vFixedPhone = (EditText) child.findViewById(R.id.et_fixed_phone);
            TextView vGender = (TextView) child.findViewById(R.id.tv_gender);
            TextView vBirthday = (TextView) child.findViewById(R.id.tv_birthday);

            contact.setBossName(vName.getText().toString().trim());
            contact.setBossMobile(vMobilePhone.getText().toString().trim());
            contact.setBossPhone(vFixedPhone.getText().toString().trim());

            // The shown text is compared with the first gender entry: a match gives "1", any other
            // non-empty text gives "2", and empty text gives an empty string.
            String gender = vGender.getText().toString().trim();
            if (!TextUtils.isEmpty(gender)) {
                String man = getResources().getStringArray(R.array.gender)[0];
                if (TextUtils.equals(man, gender)) {
                    contact.setBossGender(MAN);      //1
                } else {
                    contact.setBossGender("2");
                }
            } else {
                contact.setBossGender("");    //保险起见，这里传给服务器空字符串''
            }

            // The birthday is sent exactly as shown, so a row that was never set sends an empty
            // string.
            contact.setBossBirthday(vBirthday.getText().toString().trim());

            contactsList.add(contact);
        }

        return contactsList;
    }

    /**
     * 显示选择男女的dialog
     */
    private void showSelectGenderDialog(final TextView view) {
        // Selecting an entry writes its text into the TextView that was passed in; no code is
        // stored until getContactParam maps the text.
        SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);
        final List<String> list = Arrays.asList(getResources().getStringArray(R.array.gender));
        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(final SelectDialog dialog, int position) {
                dialog.dismiss();
                view.setText(list.get(position));
            }
        });

        dialog.show();
    }

    /**
     * 显示日历的dialog
     *
     * @param textView
     */
    private void showSelectDateDialog(final TextView textView) {
        // 1.创建格式对象
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        // 2.获取当前要显示的参照日期
        String dateStr = textView.getText().toString();
        // 3.将字符串解析成日期
        Date date = null;
        // When the text is empty or does not parse, date stays null and the picker opens on
        // today's date.
        if (!TextUtils.isEmpty(dateStr)){
            try {
                date = format.parse(dateStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 4.创建Calender类的对象，并且把它设置成参照日期
        final Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }

        // DatePickerDialog and Calendar both use zero-based months. For example, "1990-03-05"
        // parses to month index 2, the picker shows March, and choosing it formats back to
        // "1990-03-05".
        DatePickerDialog picker = new DatePickerDialog(mContext, R.style.DatePickerDialog,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        Date date = calendar.getTime();
                        String dateStr = format.format(date);
                        textView.setText(dateStr);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


        picker.show();
    }

    /**
     * Applies edit or read-only mode to every input, selector arrow, required-field marker and
     * contact row. The adapter is refreshed at the end because its item count and cell layout
     * depend on isEdit.
     */
    private void changePageState(boolean isEdit) {

        // Required-field markers are made INVISIBLE rather than GONE in read-only mode, so the
        // layout does not shift when switching modes.
        vRedPoint1.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        vRedPoint2.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        vRedPoint3.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        vRedPoint5.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        vRedPoint6.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        vRedPoint7.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        vRedPoint8.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);

        setEditEnable(vClientNameEdit, isEdit);

        vResetLocation.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        vSelectCity.setEnabled(isEdit);
        vSelectCityArrow.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        setEditEnable(vDetailAddressEdit, isEdit);

        vSelectClientType.setEnabled(isEdit);
        vSelectClientTypeArrow.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // The hint switches between a prompt to select and a placeholder line, and it shows only
        // while the field text is empty.
        vClientType.setHint(isEdit ? R.string.please_select : R.string.line);

        vSelectWhetherTwoBatch.setEnabled(isEdit);
        vSelectWhetherTwoBatchArrow.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        vWhetherTwoBatch.setHint(isEdit ? R.string.please_select : R.string.line);

        vSelectSalesGroup.setEnabled(isEdit);
        vSelectSalesGroupArrow.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        vSalesGroup.setHint(isEdit ? R.string.please_select : R.string.line);

        vSelectCooperationModel.setEnabled(isEdit);
        vSelectCooperationModelArrow.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        vCooperationModel.setHint(isEdit ? R.string.please_select : R.string.line);

        vSelectStoreHead.setEnabled(isEdit);
        vSelectStoreHeadArrow.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        vStoreHead.setHint(isEdit ? R.string.please_select : R.string.line);

        setEditEnable(vInputCostsEdit, isEdit);
        setEditEnable(vRoomsNumberEdit, isEdit);
        setEditEnable(vMesaNumberEdit, isEdit);
        setEditEnable(vRemarkEdit, isEdit);


        /** 重置联系人 item view样式 */
        for (int i = 0; i < vLayoutContact.getChildCount(); i++) {
            // Contact rows are handled one by one here because they are inflated at run time and
            // are not held in fields.
            View view = vLayoutContact.getChildAt(i);
            // 获取View中的控件
            View vContactHandle = view.findViewById(R.id.tv_contact_handle); //新增、删除
            // Hiding the add and delete actions in read-only mode means the contact list cannot
            // change outside edit mode.
            vContactHandle.setVisibility(isEdit ? View.VISIBLE : View.GONE);

            view.findViewById(R.id.point_name).setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);     //姓名、电话为必填项的红点
            view.findViewById(R.id.point_phone).setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);

            FormatEditText vName = (FormatEditText) view.findViewById(R.id.et_name);
            FormatEditText vMobilePhone = (FormatEditText) view.findViewById(R.id.et_mobile_phone);
            FormatEditText vFixedPhone = (FormatEditText) view.findViewById(R.id.et_fixed_phone);

            View vSelectGender = view.findViewById(R.id.layout_select_gender);          //性别
            View vSelectGenderArrow = view.findViewById(R.id.iv_select_gender_arrow);       //箭头
            TextView vGender = (TextView) view.findViewById(R.id.tv_gender);            //请选择文案

            View vSelectBirthday = view.findViewById(R.id.layout_select_birthday);      //生日
            View vSelectBirthdayArrow = view.findViewById(R.id.iv_select_birthday_arrow);
            TextView vBirthday = (TextView) view.findViewById(R.id.tv_birthday);

            setEditEnable(vName, isEdit);
            setEditEnable(vMobilePhone, isEdit);
            setEditEnable(vFixedPhone, isEdit);

            vSelectGender.setEnabled(isEdit);
            vSelectGenderArrow.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            vGender.setHint(isEdit ? R.string.please_select : R.string.line);

            vSelectBirthday.setEnabled(isEdit);
            vSelectBirthdayArrow.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            vBirthday.setHint(isEdit ? R.string.please_select : R.string.line);
        }

        // 刷新适配器
        mAdapter.notifyDataSetChanged(mPictureUrl);
    }

    /** 设置编辑框的可编辑状态 */
    private void setEditEnable(FormatEditText editText, boolean isEdit){
        // Focus in touch mode is turned off along with enabled, so a read-only field cannot take
        // focus or bring up the keyboard.
        editText.setEnabled(isEdit);
        editText.setFocusableInTouchMode(isEdit);
        editText.onFocusChange(editText, isEdit);
        if (isEdit){
            editText.setHint(R.string.please_input);
        }else{
            editText.setHint(R.string.line);
        }
    }

    /** 重新定位位置 */
    private void startBaiduLocation() {
        // The button stays disabled until the location callback runs, so a second fix cannot be
        // started while one is pending.
        vResetLocation.setEnabled(false);//防止频繁点击
        vLocation.setText("");

        // The manager and its listener are created once and reused for every later re-locate;
        // onStop forwards to it.
        if (baiduMapLocationManager == null) {
            baiduMapLocationManager = new BaiduMapLocationManager(mainApplication);
            baiduMapLocationManager.setLocationListener(new BaiduMapLocationManager.LocationListener() {

                @Override
                public void locationFailure() {
                    // One fix per tap: the manager stops after any result. The UI updates are
                    // posted through mHandler to run on the handler's thread.
                    baiduMapLocationManager.stopLocation();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            vResetLocation.setEnabled(true);
                            vLocation.setText(R.string.located_failure);
                        }
                    });
                }

                @Override
                public void onLocation(final BDLocation loc) {
                    baiduMapLocationManager.stopLocation();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            vResetLocation.setEnabled(true);
                            // A null location is treated like a failure: the stored coordinates
                            // are left as they were and the failure text is shown.
                            if (loc != null) {
                                longitude = "" + loc.getLongitude();    // 经度
                                latitude = "" + loc.getLatitude();     // 纬度
                                // The saved address is city, district, street and location
                                // description joined with no separator.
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

    /** 显示多项选择的dialog
     * dialogState 1： 客户类型  2: 销售小组   3: 合作意向（选择合作模式）  4: 门店抬头
     */
    private void showMultipleChoiceDialog(List<ClientMessage> list, final int dialogState) {
        // dialogState selects which ClientMessage field and TextView the pick goes to; a value
        // outside 1 to 4 only dismisses the dialog.
        SelectClientMessageDialog dialog = new SelectClientMessageDialog(mContext, R.style.dialog);
        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectClientMessageDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectClientMessageDialog selectedDialog, ClientMessage message) {
                selectedDialog.dismiss();
                switch (dialogState){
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
                }
            }
        });

        dialog.show();
    }

    /**
     * 是或否 dialog
     */
    private void showSelectWhetherTwoBatchDialog(){
        // Position 0 of R.array.if_or_not means yes and is stored as "1"; any other position is
        // stored as "0".
        SelectDialog selectDialog = new SelectDialog(mContext, R.style.dialog);
        final List<String> list = Arrays.asList(getResources().getStringArray(R.array.if_or_not));
        selectDialog.setListData(list);
        selectDialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectDialog dialog, int position) {
                dialog.dismiss();
                vWhetherTwoBatch.setText(list.get(position));
                isWhetherTwoBatch = position == 0 ? "1" : "0";
            }
        });

        selectDialog.show();
    }

    /**
     * 1.选择相片
     * 2.广播
     * 3.集合大小+1
     * 4.直接刷新适配器
     */
    /**拍照返回*/
    private void addTakePhotoImage(String photoUrl) {
        // A camera shot is always a batch of one, so the counter is set to 1 rather than
        // increased.
        mPendingImageCount = 1;
        showProgressDialog(R.string.wait_moment);
        new CompressImageTask().execute(photoUrl);
    }

    /**从图库返回*/
    private void addSelectPhotoImage(List<String> photos) {
        // The counter is set to the batch size before any task starts, so it cannot reach zero
        // until every task has finished.
        mPendingImageCount = photos.size();
        showProgressDialog(R.string.wait_moment);
        for (int i = 0; i < photos.size(); i++) {
            new CompressImageTask().execute(photos.get(i));
        }
    }

    /** 一张图片处理结束，全部结束时关闭dialog */
    private void finishOneImage() {
        // Uses <= 0 so extra calls still leave the dialog closed instead of waiting for a negative
        // count to return to zero.
        mPendingImageCount--;
        if (mPendingImageCount <= 0) {
            dimissProgressDialog();
        }
    }

    /**
     * The list is the adapter's own list, so the notify call refreshes both the grid and the count
     * title.
     */
    public void addPhoto(String filePath) {
        mPictureUrl.add(filePath);
        mAdapter.notifyDataSetChanged(mPictureUrl);
    }

    /**
     * 将图片发送至OSS
     */
    private void sendImageFileToOSS(String filePath) {   //客户图片路径
        // The object key is OSSConfig.PATH plus "image/client/" plus a key built from the current
        // user name; that key is what gets stored in mPictureUrl.
        PutObjectRequest put = new PutObjectRequest(OSSConfig.OSS_BUCKET, OSSConfig.PATH + "image/client/" +
                Utils.getImageObjectKey(mainApplication.getUserInfo().getUserName()),filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }

        });

        // The returned handle is what onDestroy cancels. Both callbacks post to mHandler before
        // touching views or mPictureUrl.
        mLicenseImageOSSAsyncTask = MainApplication.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                //oss 上传成功的 图片名字是objectKey
                final String imageUrl = request.getObjectKey();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // finishOneImage runs before addPhoto, so the dialog may close just before
                        // the last picture appears.
                        finishOneImage();
                        addPhoto(imageUrl);
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientExcepion, ServiceException serviceException) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishOneImage();
                        // A cancelled upload is recognised by the text of the client exception's
                        // message and gets its own toast; every other failure shows the generic
                        // network error.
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

    // region 相机相册

    /**
     * 显示获取图像方式的dialog
     * 拍照 相册
     */
    private void showGetPictureWayDialog() {
        // Only records the choice; permissions are checked next, and the camera or gallery opens
        // only after they are granted.
        SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);
        final List<String> list = Arrays.asList(getResources().getStringArray(R.array.get_picture_way));
        dialog.setListData(list);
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
     * 从图库选择
     */
    private void fromPhone() {
        // allow_count limits how many more photos can be picked. For example, with 4 pictures
        // already present the picker allows 2.
        Intent intent = new Intent(mContext, ImgFileListActivity.class);
        intent.putExtra("select_action", ADD_CLIENT_SELECT_IMAGE_ACTION);
        intent.putExtra("allow_count", MAX_IMAGE - mPictureUrl.size());
        intent.putExtra("is_multi_photo", true);
        mContext.startActivity(intent);
    }

    /**
     * 从相机
     */
    private void fromCamera() {
        // Devices without a camera feature get a toast and no intent.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {//判断是否有相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            //获取系统相机图片的URI
            if (!(new File(Utils.getPath() + "compress/")).exists()) {
                (new File(Utils.getPath() + "compress/")).mkdirs();
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
            // The file name is a timestamp down to milliseconds, for example
            // 20240102_030405006.jpg, so each capture gets a new file under the compress folder.
            mImagePath = Utils.getPath() + "compress/" + dateFormat.format(new Date()) + ".jpg";
            File imgFile = new File(mImagePath);
            Uri imageUri;
            // When Utils.hasN() is true the file is shared through a FileProvider content URI with
            // authority package name plus ".provider"; otherwise a plain file URI is used.
            if (Utils.hasN()) {
                String authority = getPackageName() + ".provider";
                imageUri = FileProvider.getUriForFile(mContext, authority, imgFile);
            } else {
                imageUri = Uri.fromFile(imgFile);
            }
            //系统相机拍摄图片存放的Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            startActivityNoAnimForResult(intent, FROM_CAMERA_CODE);
        } else {
            showToast(R.string.device_not_support_camera);
        }
    }

    /**
     * 申请相机和存储卡读写权限
     */
    private void requestPermissionTakingPictures() {
        // If all three permissions are already held, the callback is called directly with null,
        // which getPermissionYes does not read.
        if (AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getPermissionYes(null);
        } else {
            AndPermission.with(this)
                    .requestCode(TAKING_PICTURES_FOR_PERMISSION_CODE)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(this)
                    .start();
        }
    }

    /**
     * AndPermission calls this with the granted list once the request with this code succeeds; it
     * then opens the source chosen earlier.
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
        // The settings dialog appears only when a permission was denied permanently. A plain
        // denial does nothing, and the next tap asks again.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            showGetPermissionDialog();
        }
    }

    private void showGetPermissionDialog() {
        // Dismisses any previous dialog so repeated denials do not stack dialogs.
        if (vGetPermissionDialog != null) {
            vGetPermissionDialog.dismiss();
        }
        vGetPermissionDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {

            }

            @Override
            public void onConfirm() {
                // Opens this app's details page in system settings so the user can grant the
                // permissions by hand.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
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
        vGetPermissionDialog.setCancelable(false);
        vGetPermissionDialog.setCanceledOnTouchOutside(false);
        vGetPermissionDialog.show();
    }

    /**
     * A camera result is accepted only if the target file exists with a non-zero length; a
     * cancelled or empty capture shows a retry toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //拍照返回
                case FROM_CAMERA_CODE:
                    if (!TextUtils.isEmpty(mImagePath) && (new File(mImagePath)).length() > 0) {
                        addTakePhotoImage(mImagePath);
                    } else {
                        showToast(R.string.please_take_photo_try_again);
                    }
                    break;
            }
        }

        // Checked for any result code, since the settings screen can return without RESULT_OK.
        if (requestCode == TO_SET_THE_REQUEST_CODE_OF_THE_PAGE && vGetPermissionDialog != null) {
            vGetPermissionDialog.dismiss();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    // endregion 相机相册

    /**
     * 请求网络：获取客户详细信息
     */
    public void getClientInfoRequest() {
        // Fetches the record for storeId. On success it shows the content and fills the form; on a
        // server error code or a network error it shows the failure layout, which retries when
        // tapped.
        String url = HttpHelper.HTTP_URL + "/inter/store/getStoreDetail";

        Map<String, String> mParams = new ArrayMap<>();
        mParams.put("storeId", storeId);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //解析数据
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String jsonStr) {
                        // 获取json中的BaseResponseData
                        BaseResponseData baseData = JsonUtil.toObject(jsonStr, BaseResponseData.class);
                        // The ClientInfo is parsed only for a success code; otherwise the response
                        // object is left unset and onResult takes the error branch.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseData.getCode())) {
                            ClientInfo clientInfo = JsonUtil.parseClientInfo(jsonStr);
                            baseData.setResponseObject(clientInfo);
                        }
                        return baseData;
                    }

                    @Override
                    public void onResult(BaseResponseData baseData) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseData.getCode())) {
                            ClientInfo clientInfo = (ClientInfo) baseData.getResponseObject();
                            vStatusSwitchLayout.showContentLayout();   //显示内容页面
                            setDataToView(clientInfo);                 //显示数据
                        } else {
                            handlerException(baseData);
                            vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
                parseDataHandler.start();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });

        // Same pattern as the other requests: cookie headers, params passed through
        // Utils.getParams, and TAG so the progress dialog's back press can cancel it.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(mParams));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取客户类型、合作意向
     *
     * @param dialogState 1:客户类型  3:合作意向（选择合作模式）
     */
    private void getClientTypeAndModelRequest(final int dialogState) {
        // dialogState 1 sends keyType storeType and any other value sends storeCollaboration; the
        // same value is passed on to showMultipleChoiceDialog.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/getKeyMapList.do";
        Map<String,String> params = new ArrayMap<>();
        params.put("keyType", dialogState == 1 ? "storeType" : "storeCollaboration");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String jsonStr) {
                        // 获取json中的BaseResponseData
                        BaseResponseData baseData = JsonUtil.toObject(jsonStr, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseData.getCode())) {
                            List<ClientMessage> list = JsonUtil.parseClientTypeAndModel(jsonStr);
                            baseData.setResponseObject(list);
                        }
                        return baseData;
                    }

                    @Override
                    public void onResult(BaseResponseData baseData) {
                        // The progress dialog is closed on every outcome before the list dialog or
                        // the error message is shown.
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseData.getCode())) {
                            List<ClientMessage> list = (List<ClientMessage>) baseData.getResponseObject();
                            showMultipleChoiceDialog(list, dialogState);
                        } else {
                            //提示失败原因
                            handlerException(baseData);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(params));
        request.setTag(TAG);
        queue.add(request);
    }

    /** 请求网络；获取销售小组 */
    private void getAreaGroupRequest(){
        // Sends no body parameters; the reply list is shown with state 2, so the pick goes into
        // salesGroup.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/getStoreAreaGroupList.do";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //解析数据
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String jsonStr) {
                        // 获取json中的BaseResponseData
                        BaseResponseData baseData = JsonUtil.toObject(jsonStr, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseData.getCode())) {
                            List<ClientMessage> list = JsonUtil.parseStoreAreaGroupList(jsonStr);
                            baseData.setResponseObject(list);
                        }
                        return baseData;
                    }

                    @Override
                    public void onResult(BaseResponseData baseData) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseData.getCode())) {
                            List<ClientMessage> list = (List<ClientMessage>)baseData.getResponseObject();
                            showMultipleChoiceDialog(list, 2);
                        } else {
                            //提示失败原因
                            handlerException(baseData);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Fetches the store head list and shows it with state 4; the raw response is also written to
     * the debug log.
     */
    private void getClientStoreHeadRequest(){
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/getStoreTitleList.do";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String jsonStr) {
                        // 获取json中的BaseResponseData
                        BaseResponseData baseData = JsonUtil.toObject(jsonStr, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseData.getCode())) {
                            List<ClientMessage> list = JsonUtil.parseClientStoreHeadList(jsonStr);
                            baseData.setResponseObject(list);
                        }
                        return baseData;
                    }

                    @Override
                    public void onResult(BaseResponseData baseData) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseData.getCode())) {
                            List<ClientMessage> list = (List<ClientMessage>)baseData.getResponseObject();
                            showMultipleChoiceDialog(list, 4);
                        } else {
                            //提示失败原因
                            handlerException(baseData);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 保存客户信息
     */
    public void savaClientInfoRequest() {
        // The fields are gathered into one map, serialised to JSON, and sent as the single form
        // parameter "requestData". Unlike the other requests, the params map is set directly
        // without Utils.getParams.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/editStore.do";

        Map<String, Object> bodyData = new android.support.v4.util.ArrayMap<>();
        bodyData.put("storeId", storeId);
        bodyData.put("storeName", vClientNameEdit.getText().toString().trim());     //门店名称
        bodyData.put("longitude", longitude);       //经度
        bodyData.put("latitude", latitude);         //纬度
        bodyData.put("provinceCode", selectArea.getProvince_code());    //省编号
        bodyData.put("cityCode", selectArea.getCity_code());            //市编号
        bodyData.put("areaCode", selectArea.getDistrict_code());        //县编号
        bodyData.put("streetCode", selectArea.getStreet_code());        //街道编号
        bodyData.put("deliveryAddress", vDetailAddressEdit.getText().toString().trim());    //详细地址
        bodyData.put("storeAddress", storeAddress);    //门店完整地址
        // The list of OSS object keys is sent as it is, including keys that came from the loaded
        // record.
        bodyData.put("storeImageUrlArray", mPictureUrl);    //图片地址
        bodyData.put("bossInformationArray", getContactParam());    //联系人信息
        // Selections that were never made are sent as empty strings rather than omitted.
        bodyData.put("storeType", clientType == null ? "" :  clientType.getMessgaeId());    //客户类型
        bodyData.put("secondSellFlag", isWhetherTwoBatch);          //是否可提供两批货
        bodyData.put("areaGroupCode", salesGroup == null ? "" :  salesGroup.getMessgaeId());    //销售小组
        bodyData.put("collaborationIntention", cooperationModel == null ? "" : cooperationModel.getMessgaeId());      //合作意向
        bodyData.put("storeTitle", storeHead == null ? "" : storeHead.getMessgaeId());    //门店抬头
        bodyData.put("putMoney", vInputCostsEdit.getText().toString().trim());      //进店费用
        bodyData.put("roomNum", vRoomsNumberEdit.getText().toString().trim());      //房间数量
        bodyData.put("deskNum", vMesaNumberEdit.getText().toString().trim());       //桌的数量
        bodyData.put("intr", vRemarkEdit.getText().toString().trim());              //备注
        bodyData.put("source", source);

        String json = JsonUtil.map2json(bodyData);
        Map<String, String> mParams = new ArrayMap<>();
        mParams.put("requestData", json);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //解析数据
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String jsonStr) {
                        // 获取json中的BaseResponseData
                        BaseResponseData baseData = JsonUtil.toObject(jsonStr, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseData.getCode())) {
                        }
                        return baseData;
                    }

                    @Override
                    public void onResult(BaseResponseData baseData) {
                        // On success the page returns to read-only mode, the label goes back to
                        // edit, and an AddClientSucceesEvent is posted so subscribers can react to
                        // the change.
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseData.getCode())) {
                            showToast(R.string.save_client_success);

                            //恢复为不可编辑状态
                            isEdit = false;
                            vMenuText.setText(R.string.edit);
                            changePageState(false);

                            EventBus.getDefault().post(new AddClientSucceesEvent());
                        } else {
                            //提示失败原因
                            handlerException(baseData);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(mParams);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 保存状态
     */

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera output path across recreation; see onRestoreInstanceState.
        outState.putString("mImagePath", mImagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera output path so the FROM_CAMERA_CODE branch of onActivityResult can
        // check the file after the activity is recreated.
        mImagePath = savedInstanceState.getString("mImagePath");
    }

    /** 适配器 */
    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {

        /**
         * Points at the activity's mPictureUrl, so both always see the same pictures.
         */
        private List<String> mList;

        PictureAdapter(List<String> list) {
            this.mList = list;
        }

        /**
         * Edit mode adds one trailing add tile: 3 pictures give 4 items, and a null list gives
         * just the tile. Read-only mode shows only the pictures.
         */
        @Override
        public int getItemCount() {
            if (isEdit){
                return mList == null ? 1 : mList.size() + 1;
            }else{
                return mList == null ? 0 : mList.size();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder mViewHolder, final int position) {   //edit view
            if (isEdit){
                // The last position is the add tile, which has no delete badge and opens the
                // source dialog.
                if (getItemCount() == position + 1){
                    mViewHolder.vDeleteImage.setVisibility(View.GONE);
                    mViewHolder.vSelectImage.setImageResource(R.mipmap.ic_add_image);
                    mViewHolder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 获取图像的方式 拍照 相册
                            showGetPictureWayDialog();
                        }
                    });
                }else{
                    mViewHolder.vDeleteImage.setVisibility(View.VISIBLE);
                    mViewHolder.vDeleteImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses getAdapterPosition because the bound position can be out of
                            // date after earlier deletions have shifted the items.
                            mPictureUrl.remove(mViewHolder.getAdapterPosition());
                            notifyDataSetChanged(mPictureUrl);
                        }
                    });

                    // The click listener is cleared because holders are recycled, and a holder
                    // that last showed the add tile would otherwise keep opening the source
                    // dialog.
                    mViewHolder.vSelectImage.setOnClickListener(null);

                    Glide
                            .with(mContext)
                            .load(OSSConfig.IMAGE_URL_PRE + mList.get(position))
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.mipmap.image_product_default)
                            .error(R.mipmap.image_product_default)
                            .into(mViewHolder.vSelectImage);
                }

                // With 6 pictures the add tile sits at position 6 and is collapsed to zero size,
                // so no seventh picture can be added; below 6 every cell is made visible again.
                if (position == MAX_IMAGE){
                    mViewHolder.setVisibility(false);
                }else{
                    mViewHolder.setVisibility(true);
                }

            }else{      //不可编辑样式
                // Visibility is reset in read-only mode too, since a recycled holder may have been
                // collapsed as the add tile.
                mViewHolder.setVisibility(true);    //显示状态
                mViewHolder.vDeleteImage.setVisibility(View.GONE);
                Glide
                        .with(mContext)
                        .load(OSSConfig.IMAGE_URL_PRE + mList.get(position))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.mipmap.image_product_default)
                        .error(R.mipmap.image_product_default)
                        .into(mViewHolder.vSelectImage);
            }
        }

        /**
         * 集合发生变化，此时有可能图片个数发生变化
         */
        public void notifyDataSetChanged(List<String> list) {
            // Besides the grid refresh, this rewrites the count title; a removal from 6 to 5, for
            // example, shows the add tile again.
            this.mList = list;
            vPictureTitle.setText(String.format(getString(R.string.picture_number), mList.size() + "", MAX_IMAGE + ""));
            this.notifyDataSetChanged();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView vSelectImage;
            private View vDeleteImage;

            MyViewHolder(View view) {
                super(view);
                vSelectImage = (ImageView) view.findViewById(R.id.iv_select_image);
                vDeleteImage = view.findViewById(R.id.delete_image);
            }

            /**
             * 设置显示与隐藏
             */
            public void setVisibility(boolean isShow) {
                // Collapses a cell by setting its size to zero as well as GONE, so the grid leaves
                // no empty slot; showing it again restores wrap content height and match parent
                // width.
                RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                if (isShow) {
                    param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    param.width = ViewGroup.LayoutParams.MATCH_PARENT;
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
     * 压缩现有图片
     */
    private class CompressImageTask extends AsyncTask<String, String, String> {

        /**
         * Holds the input path and is replaced by the compressed file's path on success, so
         * onPostExecute uploads the compressed file.
         */
        private String filePath;

        @Override
        protected String doInBackground(String... params) {
            filePath = params[0];
            try {
                // Any exception during compression is caught and reported as "Failure", which
                // counts as a finished image in onPostExecute.
                File mCompressFile = Utils.compressImageToFile(filePath, 720, 1280, 300); //压缩
                filePath = mCompressFile.getAbsolutePath();
                return "Success";
            } catch (Exception e) {
                e.printStackTrace();
                return "Failure";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("Success")) {
                // The upload starts only while the progress dialog is still showing; if the dialog
                // was closed, the compressed file is not sent.
                if (mMyProgressDialog.isShowing()) {
                    sendImageFileToOSS(filePath);
                }
            } else {
                // A failed image still counts toward the batch, so the dialog can close even when
                // some compressions fail.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishOneImage();
                        showToast(R.string.compress_image_failure);
                    }
                });
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The location manager exists only after the first re-locate, hence the null check.
        if (baiduMapLocationManager != null) {
            baiduMapLocationManager.onStop();
        }
    }

    /**
     * 回收
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localBroadcastManager != null) {
            // Unregisters the receiver registered in initBroadCast so the broadcast manager no
            // longer holds this activity.
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }

        //取消OSS的任务
        if (mLicenseImageOSSAsyncTask != null) {
            // Cancels the upload task held in mLicenseImageOSSAsyncTask. A cancelled upload
            // reaches onFailure, which checks for the cancellation message.
            mLicenseImageOSSAsyncTask.cancel();
        }

    }
}
