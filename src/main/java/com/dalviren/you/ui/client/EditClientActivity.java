/*
 * Shows one store client's saved details and lets the user switch into an edit mode and save them
 * back to the server. onCreate builds the views, wires listeners, registers the photo-picker
 * receiver and then requests the client detail; the response fills every field through
 * setDataToView, and changePageState flips all widgets between read-only and editable. In edit
 * mode the user can relocate, pick an area, choose lookup values from server-loaded lists, manage
 * up to three contacts and up to six photos, then checkData gates savaClientInfoRequest. Photos go
 * camera or album, then compression, then OSS upload, and the returned object key is appended to
 * mPictureUrl.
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
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.dalviren.you.model.ProductMessage;
import com.dalviren.you.model.SelectArea;
import com.dalviren.you.model.StoreCheckTagArray;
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
 * 客户详情/编辑客户资料
 */
public class EditClientActivity extends BaseActivity {

    /**
     * Compared against nothing in the code shown; the "is_my_client" extra is matched against the
     * literal "1" in initView instead.
     */
    public static final String TYPE_IS_MY_CLIENT = "1";

    /**
     * Gender code sent to and read from the server for the first entry of R.array.gender; any
     * other chosen gender is sent as "2".
     */
    private static final String MAN = "1";
    private static final String IS = "1";

    /**
     * Upper bound on contact rows: addContactView refuses to inflate another row once
     * vLayoutContact already holds this many children.
     */
    private static final int MAX_CONTACT = 3;
    /**
     * Upper bound on store photos: fromPhone subtracts the current count from it as the picker's
     * allowance, and PictureAdapter hides the add tile when it would sit at this position.
     */
    private static final int MAX_IMAGE = 6;

    /**
     * Broadcast action passed to the image picker as "select_action" and listened for in
     * initBroadCast, so the picked photos come back through the local receiver rather than through
     * onActivityResult.
     */
    private static final String ADD_CLIENT_SELECT_IMAGE_ACTION = "add.client.select.image.action";
    /**
     * Request code for the camera capture intent; onActivityResult matches it to read the photo
     * written to mImagePath.
     */
    private static final int FROM_CAMERA_CODE = 34;

    /**
     * Permission request code; it ties AndPermission's result to getPermissionYes and
     * getPermissionNo through their annotations.
     */
    private static final int TAKING_PICTURES_FOR_PERMISSION_CODE = 17;
    /**
     * Request code for the system app-settings page; on return onActivityResult dismisses the
     * permission dialog whatever the result code was.
     */
    private static final int TO_SET_THE_REQUEST_CODE_OF_THE_PAGE = 51;
    /**
     * Request code for ProductMessageActivity, whose result carries the new product selection
     * under "list".
     */
    private static final int SELECT_PRODUCT_CODE = 68;
    /**
     * Filled from the server in setDataToView and overwritten by startBaiduLocation; checkData
     * refuses to save while any of these three is empty.
     */
    private String storeAddress; // 详细地址
    private String longitude; // 经度
    private String latitude; // 纬度
    private ConfirmCancelDialog vGetPermissionDialog;
    private BaiduMapLocationManager baiduMapLocationManager;
    /**
     * Index chosen in the picture-source dialog: 0 leads to the camera, any other value to the
     * album, once permissions are granted.
     */
    private int getPicWay;
    private View vResetLocation;
    private TextView vLocation;
    private View vSelectCity;
    private View vSelectCityArrow;
    private TextView vProvinces;
    private FormatEditText vClientNameEdit;
    private FormatEditText vDetailAddressEdit;
    private TextView vClientType, vClientGrade, vScoreType;
    private TextView vWhetherTwoBatch; // 是否有进货二批计划
    private TextView vSalesGroup;
    private TextView vCooperationModel;
    private TextView vStoreHead;
    private FormatEditText vInputCostsEdit, vRoomsNumberEdit, vMesaNumberEdit, vRemarkEdit;
    private RecyclerView vRecyclerview;
    private LinearLayout vLayoutContact;
    private View vSelectClientType, vSelectClientTypeArrow;
    private View vSelectClientGrade, vSelectClientGradeArrow;
    private View vScoreClientType, vScoreClientTypeArrow;
    private View vSelectWhetherTwoBatch, vSelectWhetherTwoBatchArrow; // 是否有进货二批计划
    private View vSelectSalesGroup, vSelectSalesGroupArrow;
    private View vSelectCooperationModel, vSelectCooperationModelArrow;
    private View vSelectStoreHead, vSelectStoreHeadArrow;

    /**
     * Currently selected lookup values; setDataToView seeds each from the server,
     * showMultipleChoiceDialog replaces one per pick, and savaClientInfoRequest sends their ids,
     * using "" for any still null.
     */
    private ClientMessage clientType, clientGrade, scoreGrade,
            salesGroup,
            cooperationModel,
            storeHead;

    /**
     * Object keys of the store photos, not full URLs; the same list instance is handed to
     * PictureAdapter, so adding or removing here changes what the grid shows after the next
     * notify.
     */
    private List<String> mPictureUrl = new ArrayList<>();
    private PictureAdapter mAdapter;
    /**
     * Output path for the camera photo; kept in the saved instance state so it survives the
     * activity being recreated while the camera app is in front.
     */
    private String mImagePath;

    /**
     * Holds the task from the most recent OSS upload so onDestroy can cancel it.
     */
    private OSSAsyncTask<PutObjectResult> mLicenseImageOSSAsyncTask;

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;

    private ScrollView vScrollView;

    private View vSelectProductLayout;
    private TextView vSelectProduct;
    private View vSelectProductArrow;

    /**
     * Products chosen for the store; set from the server, replaced by ProductMessageActivity's
     * result, and reduced to sku ids by geTskuIdArray when saving.
     */
    private List<ProductMessage> mSelectProductList;

    private StatusSwitchLayout vStatusSwitchLayout;

    // 编辑模式亮起来的红点
    private View vRedPoint1, vRedPoint2, vRedPoint3, vRedPoint5, vRedPoint6, vRedPoint7, vRedPoint9, vRedPoint10;


    /**
     * "1" or "0"; derived from secondSellFlag on load and from the dialog position afterwards, and
     * sent unchanged as secondSellFlag.
     */
    private String isWhetherTwoBatch; // 是否有进货二批计划
    private boolean isMyClient; // 是否是我的客户
    private String storeId;
    /**
     * Passed through from the launching intent and sent back as "source" on save.
     */
    private String source; // 从哪进来的

    /**
     * Page mode shared by the menu button, changePageState and PictureAdapter; false means
     * read-only and is the state after load and after a successful save.
     */
    private boolean isEdit = false;
    /**
     * Starts as an empty, non-null area so the save request can read its codes; a SelectAreaEvent
     * replaces it, and the event may supply null.
     */
    private SelectArea selectArea = new SelectArea();
    private ListView listView;

    /**
     * Order matters here: views must exist before listeners are attached and before the detail
     * request, whose response writes into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_client);

        initToolBar(R.string.client_details, R.string.edit, R.color.white);

        initView();
        setListener();

        initBroadCast();

        getClientInfoRequest();
    }

    @Override
    protected void initView() {
        // The store id is sent with both the detail request and the save request; it is read once
        // and not changed afterwards.
        storeId = getIntent().getStringExtra("store_id");
        source = getIntent().getStringExtra("source");

        // TextUtils.equals tolerates a missing extra, so an absent "is_my_client" simply yields
        // false and all optional selectors stay visible.
        isMyClient = TextUtils.equals("1", getIntent().getStringExtra("is_my_client"));

        vMenuText.setTextColor(getResources().getColor(R.color.main_color));

        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vScrollView = (ScrollView) findViewById(R.id.scrollView);
        vStatusSwitchLayout.setContentView(vScrollView);

        // 编辑模式亮起来的红点
        vRedPoint1 = findViewById(R.id.red_point1);
        vRedPoint2 = findViewById(R.id.red_point2);
        vRedPoint3 = findViewById(R.id.red_point3);
        vRedPoint5 = findViewById(R.id.red_point5);
        vRedPoint6 = findViewById(R.id.red_point6);
        vRedPoint7 = findViewById(R.id.red_point7);
        vRedPoint9 = findViewById(R.id.red_point9);
        vRedPoint10 = findViewById(R.id.red_point10);

        vClientNameEdit = (FormatEditText) findViewById(R.id.et_client_name);

        vResetLocation = findViewById(R.id.iv_reset_location);
        vLocation = (TextView) findViewById(R.id.tv_location);

        vSelectCity = findViewById(R.id.layout_select_city);
        vProvinces = (TextView) findViewById(R.id.tv_provinces);
        vSelectCityArrow = findViewById(R.id.iv_select_city_arrow);

        vDetailAddressEdit = (FormatEditText) findViewById(R.id.et_detail_address);

        vClientType = (TextView) findViewById(R.id.tv_client_type);
        vClientGrade = (TextView) findViewById(R.id.tv_client_grade);
        vScoreType = (TextView) findViewById(R.id.tv_score_grade);

        vWhetherTwoBatch = (TextView) findViewById(R.id.tv_whether_two_batch);
        vSalesGroup = (TextView) findViewById(R.id.tv_sales_group);
        vCooperationModel = (TextView) findViewById(R.id.tv_cooperation_model);
        vStoreHead = (TextView) findViewById(R.id.tv_store_head);
        vInputCostsEdit = (FormatEditText) findViewById(R.id.et_input_costs);
        vRoomsNumberEdit = (FormatEditText) findViewById(R.id.et_rooms_number);
        vMesaNumberEdit = (FormatEditText) findViewById(R.id.et_mesa_number);
        vRemarkEdit = (FormatEditText) findViewById(R.id.et_remark);

        vPictureTitle = (TextView) findViewById(R.id.picture_title);
        // Shows the picture counter before any data arrives, with the current count (zero at this
        // point) and a fixed maximum of "6".
        vPictureTitle.setText(String.format(getString(R.string.picture_number), mPictureUrl.size() + "", "6"));
        vRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        // Three-column grid; the custom manager is given the vertical orientation and no reverse
        // layout.
        vRecyclerview.setLayoutManager(new FullyGridLayoutManager(mContext, 3, FullyGridLayoutManager.VERTICAL, false));
        vRecyclerview.setHasFixedSize(true);
        // The adapter keeps a reference to mPictureUrl itself, so later additions only need a
        // notify call to appear.
        mAdapter = new PictureAdapter(mPictureUrl);
        vRecyclerview.setAdapter(mAdapter);

        vLayoutContact = (LinearLayout) findViewById(R.id.layout_contact);
        vSelectClientType = findViewById(R.id.layout_select_client_type);
        vSelectClientTypeArrow = findViewById(R.id.iv_select_client_type_arrow);
        vSelectClientGrade = findViewById(R.id.layout_select_client_grade);
        vSelectClientGradeArrow = findViewById(R.id.iv_select_client_grade_arrow);
        vScoreClientType = findViewById(R.id.layout_score_client_grade);
        vScoreClientTypeArrow = findViewById(R.id.iv_score_client_grade_arrow);

        vSelectWhetherTwoBatch = findViewById(R.id.layout_select_whether_two_batch);
        vSelectWhetherTwoBatchArrow = findViewById(R.id.iv_select_whether_two_batch_arrow);
        vSelectSalesGroup = findViewById(R.id.layout_select_sales_group);
        vSelectSalesGroupArrow = findViewById(R.id.iv_select_sales_group_arrow);
        vSelectCooperationModel = findViewById(R.id.layout_select_cooperation_model);
        vSelectCooperationModelArrow = findViewById(R.id.iv_select_cooperation_model_arrow);
        vSelectStoreHead = findViewById(R.id.layout_select_store_head);
        vSelectStoreHeadArrow = findViewById(R.id.iv_select_store_head_arrow);

        vSelectProductLayout = findViewById(R.id.layout_store_product);
        vSelectProduct = (TextView) findViewById(R.id.tv_select_product);
        vSelectProductArrow = findViewById(R.id.iv_select_product_arrow);

        // One progress dialog is shared by every request and by image compression; its back-press
        // listener cancels queued requests.
        mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);

        listView = (ListView) findViewById(R.id.listView);

        // 数据加载完成前不显示编辑按钮
        vMenuText.setVisibility(View.GONE);

        // 以下四个属性,如客户是我的客户,则隐藏
        vSelectSalesGroup.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vSelectCooperationModel.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vSelectStoreHead.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
        vSelectClientType.setVisibility(isMyClient ? View.GONE : View.VISIBLE);

        // 是否有进货二批计划
        vSelectWhetherTwoBatch.setVisibility(isMyClient ? View.GONE : View.VISIBLE);
    }

    //填充数据
    private void setDataToView(ClientInfo info) {
        // The edit button becomes available only now, after the detail request succeeded, so the
        // user can't enter edit mode over empty fields.
        vMenuText.setVisibility(View.VISIBLE);
        vClientNameEdit.setText(info.getStoreName());

        // Location values from the server are kept so a save without relocating still sends the
        // original coordinates and address.
        storeAddress = info.getStoreAddress();
        longitude = info.getLongitude();
        latitude = info.getLatitude();
        vLocation.setText(storeAddress);

        // selectArea is rebuilt from the server codes so the save request can send them back even
        // if the user never opens the area picker.
        selectArea.setProvince_code(info.getProvinceCode());
        selectArea.setProvince(info.getProvinceName());
        selectArea.setCity_code(info.getCityCode());
        selectArea.setCity(info.getCityName());
        selectArea.setDistrict_code(info.getAreaCode());
        selectArea.setDistrict(info.getAreaName());

        // 如果区域没有街道的话, 就不显示
        if (TextUtils.isEmpty(info.getStreetName())) {
            // Names are concatenated with no separator; for example province "A", city "B",
            // district "C" display as "ABC", and the street name is appended only when the server
            // sent one.
            vProvinces.setText(info.getProvinceName() + info.getCityName() + info.getAreaName());
        } else {
            selectArea.setStreet_code(info.getStreetCode());
            selectArea.setStreet(info.getStreetName());
            vProvinces.setText(info.getProvinceName() + info.getCityName() + info.getAreaName() + info.getStreetName());
        }

        vDetailAddressEdit.setText(info.getDeliveryAddress());

        // 联系人
        List<Contact> list = info.getBossInformationArray();
        // Each contact first gets a fresh row and is then filled by its index, which relies on
        // rows being appended in the same order as the list.
        for (int i = 0; i < list.size(); i++) {
            addContactView();
            initContactData(i, list.get(i));
        }

        // Appended, not replaced; the grid refresh happens later inside changePageState.
        mPictureUrl.addAll(info.getStoreImageArray());

        // Each lookup is wrapped as a ClientMessage with id and name so a later dialog pick can
        // replace it with the same shape.
        clientType = new ClientMessage();
        clientType.setMessgaeId(info.getStoreType());
        clientType.setMessgaeName(info.getStoreTypeName());
        vClientType.setText(clientType.getMessgaeName());

        clientGrade = new ClientMessage();
        clientGrade.setMessgaeId(info.getStoreGrade());
        clientGrade.setMessgaeName(info.getStoreGradeName());
        vClientGrade.setText(clientGrade.getMessgaeName());

        scoreGrade = new ClientMessage();
        scoreGrade.setMessgaeId(info.getStoreScoreGradeId());
        scoreGrade.setMessgaeName(info.getStoreScoreGradeName());
        vScoreType.setText(scoreGrade.getMessgaeName());

        // An empty or null product list shows blank text; otherwise the label reports how many
        // items are selected.
        mSelectProductList = info.getProductMessageList();
        if (mSelectProductList != null && mSelectProductList.size() > 0) {
            vSelectProduct.setText(getString(R.string.selected_items, mSelectProductList.size()));
        } else {
            vSelectProduct.setText("");
        }

        String[] ifOrNotArray = getResources().getStringArray(R.array.if_or_not);
        // Only the exact value "1" counts as yes; any other flag, including null, is stored as "0"
        // and shown with the second array entry.
        boolean isSecondSell = TextUtils.equals("1", info.getSecondSellFlag());
        isWhetherTwoBatch = isSecondSell ? "1" : "0";
        vWhetherTwoBatch.setText(isSecondSell ? ifOrNotArray[0] : ifOrNotArray[1]);

        salesGroup = new ClientMessage();
        salesGroup.setMessgaeId(info.getAreaGroupCode());
        salesGroup.setMessgaeName(info.getAreaGroupName());
        vSalesGroup.setText(salesGroup.getMessgaeName());

        cooperationModel = new ClientMessage();
        cooperationModel.setMessgaeId(info.getCollaborationIntention());
        cooperationModel.setMessgaeName(info.getCollaborationIntentionName());
        vCooperationModel.setText(cooperationModel.getMessgaeName());

        storeHead = new ClientMessage();
        storeHead.setMessgaeId(info.getStoreTitle());
        storeHead.setMessgaeName(info.getStoreTitleName());
        vStoreHead.setText(storeHead.getMessgaeName());

        vInputCostsEdit.setText(info.getPutMoney());
        vRoomsNumberEdit.setText(info.getRoomNum());
        vMesaNumberEdit.setText(info.getDeskNum());
        vRemarkEdit.setText(info.getIntr());

        // Runs after the contact rows exist so their fields are also switched to the current mode,
        // and it triggers the photo grid refresh.
        changePageState(isEdit);

        // The check-tag list is read-only and is not touched by changePageState.
        listView.setAdapter(new StoreAdapter(info.getStoreCheckTagArray()));
    }

    @Override
    protected void setListener() {
        // Returning false hides the keyboard on any touch of the scroll area while still letting
        // the scroll view handle the gesture.
        vScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftInput(vScrollView);
                return false;
            }
        });

        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before branching: a tap in view mode enters edit mode, and a
                // tap in edit mode attempts a save; on success the response handler resets the
                // label and page state.
                isEdit = !isEdit;

                if (isEdit) {
                    vMenuText.setText(R.string.save);
                    changePageState(isEdit);
                } else {
                    // Saving happens only if validation passes; checkData shows its own toast for
                    // the first problem it finds.
                    if (checkData()) {
                        savaClientInfoRequest();
                    }
                }
            }
        });

        vResetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBaiduLocation();
            }
        });

        // 选择省市区
        vSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen area returns as a SelectAreaEvent handled by selectAreaFinish, not as
                // an activity result.
                Intent intent = new Intent(mContext, SelectAreaActivity.class);
                startActivity(intent);
            }
        });

        vSelectClientType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getClientTypeAndModelRequest(1);
            }
        });

        vSelectClientGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStoreGradeList();
            }
        });

        vScoreClientType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getScoreTypeList();
            }
        });

        vSelectProductLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductMessageActivity.class);
                // The current selection is handed over as a parcelable list so the product screen
                // can start with it checked.
                intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) mSelectProductList);
                startActivityForResult(intent, SELECT_PRODUCT_CODE);
            }
        });

        vSelectWhetherTwoBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectWhetherTwoBatchDialog();
            }
        });

        vSelectSalesGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAreaGroupRequest();
            }
        });

        vSelectCooperationModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getClientTypeAndModelRequest(3);
            }
        });

        vSelectStoreHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getClientStoreHeadRequest();
            }
        });

        // Tapping the failure view shows the loading state and repeats the detail request.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getClientInfoRequest();
            }
        });

        // Back on the progress dialog cancels every Volley request tagged with TAG, which covers
        // all requests this screen sends.
        mMyProgressDialog.setOnBackPressedListener(new MyProgressDialog.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                if (queue != null) {
                    queue.cancelAll(TAG);
                }
            }
        });
    }

    /**
     * 注册选择图片的广播
     */
    private void initBroadCast() {
        // Registered for the whole activity lifetime and unregistered in onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ADD_CLIENT_SELECT_IMAGE_ACTION);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without an action is ignored; only the picker action is handled, and
                // its "photos" list feeds compression and upload.
                if (!TextUtils.isEmpty(intent.getAction())) {
                    switch (intent.getAction()) {
                        case ADD_CLIENT_SELECT_IMAGE_ACTION: {
                            List<String> photos = intent.getStringArrayListExtra("photos");
                            addSelectPhotoImage(photos);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        };
        // Registration uses LocalBroadcastManager, so only broadcasts sent within this app reach
        // the receiver.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Returns true only when required data is present, checked in a fixed order: name, location
     * triple, area, detail address, at least one photo, each contact's name and mobile, client
     * type, client grade. The first failure shows its toast and stops the check.
     */
    private boolean checkData() {
        if (TextUtils.isEmpty(vClientNameEdit.getText().toString().trim())) {
            showToast(R.string.input_client_name_tip);
        } else if (TextUtils.isEmpty(storeAddress) || TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            showToast(R.string.located_failure_tip);
        } else if (selectArea == null) {
            showToast(R.string.select_provinces_tip);
        } else if (TextUtils.isEmpty(vDetailAddressEdit.getText().toString().trim())) {
            showToast(R.string.input_details_address_tip);
        } else if (mPictureUrl.size() == 0) {
            showToast(R.string.select_photo_tip);
        } else {
            // Every contact row must have both a name and a mobile number; fixed phone, gender and
            // birthday are optional.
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
            if (clientType == null) {
                showToast(R.string.select_client_type_tip);
                return false;
            }
            if (clientGrade == null) {
                showToast(R.string.select_client_grade_tip);
                return false;
            }
            if (scoreGrade == null) {
                showToast(R.string.select_score_grade_tip);
            }
            return true;

        }

        return false;
    }


    /**
     * Delivered on the posting thread; the field is replaced even when the event carries null, and
     * the label changes only for a non-null area.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void selectAreaFinish(SelectAreaEvent event) {
        selectArea = event.selectArea;
        // All four names are concatenated, so a null street appears as the text "null" after the
        // district.
        if (selectArea != null) {
            vProvinces.setText(selectArea.getProvince() + selectArea.getCity() + selectArea.getDistrict() + selectArea.getStreet());
        }
    }

    /**
     * 添加联系人
     */
    private void addContactView() {
        // With three rows present the request is rejected with a toast; setDataToView also goes
        // through this cap.
        if (vLayoutContact.getChildCount() == MAX_CONTACT) {
            showToast(R.string.error_add_contact_hint);
        } else {
            // Inflated with the container as parent but not attached, then added explicitly so the
            // row's layout params come from the LinearLayout.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_contact, vLayoutContact, false);
            vLayoutContact.addView(view);
            initContactView(view);
        }
    }

    /**
     * 联系人
     */
    private void initContactView(final View view) {
        // The first row's button adds contacts; every later row's button deletes that row. The
        // check runs after the row was added, so a count of one means this is the first row.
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
                    vLayoutContact.removeView(view);
                    initContactHead();
                }
            });
        }

        // Gender and birthday are picked through dialogs that write straight back into this row's
        // text views, which getContactParam later reads.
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

        // Titles are renumbered after every add, and the delete handler renumbers again so the
        // remaining rows stay consecutive.
        initContactHead();
    }

    /**
     * 初始化联系人标题(第一个联系人除外)
     */
    private void initContactHead() {
        // Starts at index 1 so the first row keeps its layout title; for example, the second row
        // becomes the contact label followed by "2" and the third by "3".
        for (int i = 1; i < vLayoutContact.getChildCount(); i++) {
            TextView textview = (TextView) vLayoutContact.getChildAt(i).findViewById(R.id.tv_contact_title);
            textview.setText(getString(R.string.contact) + (i + 1));
        }
    }

    /**
     * Assumes the row at pos was just created by addContactView; text fields are set directly and
     * gender and birthday only when the server sent a value.
     */
    private void initContactData(int pos, Contact contact) {
        View view = vLayoutContact.getChildAt(pos);

        FormatEditText vName = (FormatEditText) view.findViewById(R.id.et_name);
        FormatEditText vMobilePhone = (FormatEditText) view.findViewById(R.id.et_mobile_phone);
        FormatEditText vFixedPhone = (FormatEditText) view.findViewById(R.id.et_fixed_phone);
        TextView vGender = (TextView) view.findViewById(R.id.tv_gender);
        TextView vBirthday = (TextView) view.findViewById(R.id.tv_birthday);

        vName.setText(contact.getBossName());
        vMobilePhone.setText(contact.getBossMobile());
        vFixedPhone.setText(contact.getBossPhone());

        // The server gender code is mapped to display text: MAN shows the first array entry and
        // any other non-empty code shows the second.
        String[] genderArray = getResources().getStringArray(R.array.gender);
        if (!TextUtils.isEmpty(contact.getBossGender())) {
            if (TextUtils.equals(MAN, contact.getBossGender())) {
                vGender.setText(genderArray[0]);
            } else {
                vGender.setText(genderArray[1]);
            }
        }


        if (!TextUtils.isEmpty(contact.getBossBirthday())) {
            vBirthday.setText(contact.getBossBirthday());
        }
    }

    /**
     * Builds one Contact per row in display order from the current field text, trimmed.
     */
    private ArrayList<Contact> getContactParam() {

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

            // Reverse of the mapping in initContactData: display text equal to the first gender
            // entry becomes MAN, any other text becomes "2", and no selection becomes "".
            String gender = vGender.getText().toString().trim();
            if (!TextUtils.isEmpty(gender)) {
                String man = getResources().getStringArray(R.array.gender)[0];
                if (TextUtils.equals(man, gender)) {
                    contact.setBossGender(MAN);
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

    /**
     * Returns an empty list rather than null when no products are selected, so the save JSON
     * always carries an array.
     */
    private ArrayList<String> geTskuIdArray() {
        ArrayList<String> list = new ArrayList<>();
        if (mSelectProductList != null && mSelectProductList.size() > 0) {
            for (ProductMessage message : mSelectProductList) {
                list.add(message.getSkuId());
            }
        }
        return list;
    }

    /**
     * The chosen entry's text is written into the given view; the gender code is derived from that
     * text only when saving.
     */
    private void showSelectGenderDialog(final TextView view) {
        final SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);

        final List<String> list = Arrays.asList(getResources().getStringArray(R.array.gender));
        dialog.setListData(list);

        dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectDialog selectDialog, int position) {
                dialog.dismiss();
                view.setText(list.get(position));
            }
        });
        dialog.show();
    }

    /**
     * The dialog opens on the date already shown in the field when it parses as yyyy-MM-dd,
     * otherwise on today; a parse failure is logged and falls back to today.
     */
    private void showSelectDateDialog(final TextView textView) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateText = textView.getText().toString();
        Date date = null;
        if (!TextUtils.isEmpty(dateText)) {
            try {
                date = format.parse(dateText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final Calendar calendar = Calendar.getInstance();

        if (date != null) {
            calendar.setTime(date);
        }

        // Calendar's zero-based month is passed in and returned unchanged by the picker, so no
        // offset is needed in either direction.
        DatePickerDialog dialog = new DatePickerDialog(mContext, R.style.DatePickerDialog, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // The same calendar is updated and formatted back to yyyy-MM-dd, so the field
                // always holds a string the next dialog can parse.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DATE, dayOfMonth);

                Date date = calendar.getTime();
                String time = format.format(date);
                textView.setText(time);
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        dialog.show();
    }

    /**
     * 改变页面的编辑状态
     */
    private void changePageState(boolean isEdit) {
        // Red markers use INVISIBLE rather than GONE so the row layout keeps its spacing in view
        // mode.
        vRedPoint1.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        vRedPoint2.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        vRedPoint3.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        vRedPoint5.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        vRedPoint6.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        vRedPoint7.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        vRedPoint9.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        vRedPoint10.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        // The client name is passed false in both modes, so it stays read-only even while editing.
        setEditEnable(vClientNameEdit, false);
        vResetLocation.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // Selector rows are disabled in view mode so their click listeners can't open dialogs;
        // their arrows are removed to signal that.
        vSelectCity.setEnabled(isEdit);
        vSelectCityArrow.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        setEditEnable(vDetailAddressEdit, isEdit);
        vSelectClientType.setEnabled(isEdit);
        vSelectClientTypeArrow.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        vClientType.setHint(isEdit ? R.string.please_select : R.string.line);
        // Client grade and score grade stay disabled with hidden arrows in both modes; only their
        // hint text follows the mode.
        vSelectClientGrade.setEnabled(false);
        vSelectClientGradeArrow.setVisibility(View.GONE);
        vClientGrade.setHint(isEdit ? R.string.please_select : R.string.line);
        vScoreClientType.setEnabled(false);
        vScoreClientTypeArrow.setVisibility(View.GONE);
        vScoreType.setHint(isEdit ? R.string.please_select : R.string.line);

        // The product selector is enabled and its arrow shown only in edit mode.
        vSelectProductLayout.setEnabled(isEdit);
        vSelectProductArrow.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        vSelectProduct.setHint(isEdit ? R.string.please_select : R.string.line);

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

        // Each contact row's add/delete button, text fields and pickers follow the same mode as
        // the rest of the page.
        for (int i = 0; i < vLayoutContact.getChildCount(); i++) {
            View view = vLayoutContact.getChildAt(i);
            View vContactHandle = view.findViewById(R.id.tv_contact_handle);
            vContactHandle.setVisibility(isEdit ? View.VISIBLE : View.GONE);

            findViewById(R.id.point_name).setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
            findViewById(R.id.point_phone).setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);

            FormatEditText vName = (FormatEditText) view.findViewById(R.id.et_name);
            FormatEditText vMobilePhone = (FormatEditText) view.findViewById(R.id.et_mobile_phone);
            FormatEditText vFixedPhone = (FormatEditText) view.findViewById(R.id.et_fixed_phone);
            View vSelectGender = view.findViewById(R.id.layout_select_gender);
            View vSelectGenderArrow = findViewById(R.id.iv_select_gender_arrow);
            TextView vGender = (TextView) view.findViewById(R.id.tv_gender);
            View vSelectBirthday = view.findViewById(R.id.layout_select_birthday);
            View vSelectBirthdayArrow = findViewById(R.id.iv_select_birthday_arrow);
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

        // Refreshes the grid so PictureAdapter re-counts items, showing or removing the trailing
        // add tile, and updates the picture counter.
        mAdapter.notifyDataSetChanged(mPictureUrl);
    }

    /**
     * Editable state is set through enabled, focus-in-touch and the widget's own onFocusChange,
     * and the hint switches between an input prompt and a line placeholder.
     */
    private void setEditEnable(FormatEditText edit, boolean isEdit) {
        edit.setEnabled(isEdit);
        edit.setFocusableInTouchMode(isEdit);
        edit.onFocusChange(edit, isEdit);
        if (isEdit) {
            edit.setHint(R.string.please_input);
        } else {
            edit.setHint(R.string.line);
        }
    }

    // 重新定位
    private void startBaiduLocation() {
        // The button stays disabled until a result or failure arrives, which blocks repeated taps
        // while locating.
        vResetLocation.setEnabled(false);
        vLocation.setText("");

        // The location manager and its listener are created once and reused; later taps only start
        // locating again.
        if (baiduMapLocationManager == null) {
            baiduMapLocationManager = new BaiduMapLocationManager(mainApplication);
            baiduMapLocationManager.setLocationListener(new BaiduMapLocationManager.LocationListener() {
                @Override
                public void locationFailure() {
                    // Locating is stopped after the first result or failure so each tap yields one
                    // fix; view updates are posted through mHandler.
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
                            if (loc != null) {
                                // Coordinates are stored as strings because they are sent and
                                // validated as text; the address is city, district, street and
                                // location description joined with no separator.
                                longitude = loc.getLongitude() + "";
                                latitude = loc.getLatitude() + "";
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
        // Runs on every call, including the first, after the listener is attached.
        baiduMapLocationManager.startLocation();
    }

    /**
     * One dialog handles all lookup lists; dialogState decides which label and which field receive
     * the picked ClientMessage. State 6 has no branch, so a pick for it only closes the dialog.
     */
    private void showMultipleChoiceDialog(List<ClientMessage> list, final int dialogState) {
        // dialogState = 1 客户类型; dialogState = 2 销售小组; dialogState = 3 合作模式; dialogState = 4 门店抬头; dialogState = 5 客户等级; dialogState = 7 评分等级
        final SelectClientMessageDialog dialog = new SelectClientMessageDialog(mContext, R.style.dialog);
        dialog.setListData(list);

        dialog.setDialogClickCallBack(new SelectClientMessageDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectClientMessageDialog dialog, ClientMessage message) {
                dialog.dismiss();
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

                    case 7:
                        vScoreType.setText(message.getMessgaeName());
                        scoreGrade = message;
                        break;
                }
            }
        });
        dialog.show();
    }

    //选择是否有进货二批计划
    private void showSelectWhetherTwoBatchDialog() {
        // The list comes from R.array.if_or_not; position 0 is stored as "1" and any other
        // position as "0", matching how setDataToView reads secondSellFlag.
        final SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);

        final List<String> list = Arrays.asList(getResources().getStringArray(R.array.if_or_not));
        dialog.setListData(list);

        dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectDialog selectDialog, int position) {
                dialog.dismiss();

                vWhetherTwoBatch.setText(list.get(position));

                isWhetherTwoBatch = (position == 0) ? "1" : "0";
            }
        });
        dialog.show();

    }

    /**
     * 压缩照相的图片
     */
    private void addTakePhotoImage(String imagePath) {
        // One compression task for the single camera photo; the progress dialog opened here stays
        // up until the upload finishes or compression fails.
        showProgressDialog(R.string.wait_moment);
        new CompressImageTask().execute(imagePath);
    }

    /**
     * 压缩选择的图片
     */
    private void addSelectPhotoImage(List<String> photos) {
        // A single progress dialog covers all picked photos, while each photo gets its own
        // compression task and upload.
        showProgressDialog(R.string.wait_moment);

        // Photos are processed independently, so their keys are added to the grid in the order
        // their uploads complete, not in picker order.
        for (int i = 0; i < photos.size(); i++) {
            new CompressImageTask().execute(photos.get(i));
        }
    }

    /**
     * 添加图片
     */
    public void addPhoto(String url) {
        // Appends one uploaded object key and refreshes the grid and counter.
        mPictureUrl.add(url);
        mAdapter.notifyDataSetChanged(mPictureUrl);
    }

    /**
     * 异步上传图片文件到OSS
     */
    private void sendImageFileToOSS(String filePath) {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(OSSConfig.OSS_BUCKET, OSSConfig.PATH + "image/client/" + Utils.getImageObjectKey(mainApplication.getUserInfo().getUserName()), filePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            // Progress is reported but not shown; the callback body is empty.
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });

        // The upload runs asynchronously; its callbacks post UI work through mHandler before
        // touching views or mPictureUrl.
        mLicenseImageOSSAsyncTask = MainApplication.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The object key, not a full URL, is what gets stored; PictureAdapter adds
                // OSSConfig.IMAGE_URL_PRE in front when loading the image.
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
                // 请求异常
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        // A client exception whose message contains the cancellation text shows
                        // the cancel toast; any other failure shows the generic network error.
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
     * Only records the chosen source; the camera or album is opened after the permission check
     * succeeds.
     */
    private void showGetPictureWayDialog() {
        final SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);
        final List<String> dataList = Arrays.asList(getResources().getStringArray(R.array.get_picture_way));
        dialog.setListData(dataList);

        dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectDialog selectDialog, int position) {
                dialog.dismiss();
                // 0 相机
                // 1 相册
                getPicWay = position;
                // Permission is checked on every pick, so the flow works whether permissions were
                // granted earlier or not.
                requestPermissionTakingPictures();
            }
        });
        dialog.show();
    }

    // 相册
    private void fromPhone() {
        // The picker is started without a result; its selection returns through the local
        // broadcast registered in initBroadCast.
        Intent intent = new Intent(mContext, ImgFileListActivity.class);
        intent.putExtra("select_action", ADD_CLIENT_SELECT_IMAGE_ACTION);
        // The allowance is what remains of MAX_IMAGE; for example, with two photos already present
        // the picker may return up to four.
        intent.putExtra("allow_count", MAX_IMAGE - mPictureUrl.size());
        intent.putExtra("is_multi_photo", true);

        mContext.startActivity(intent);
    }

    // 相机
    private void fromCamera() {
        // Devices without a camera get a toast and no intent is sent.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The compress folder under Utils.getPath() is created on demand so the camera has
            // somewhere to write.
            if (!new File(Utils.getPath() + "compress/").exists()) {
                new File(Utils.getPath() + "compress/").mkdirs();
            }

            // A timestamp down to milliseconds names the file, so consecutive captures don't
            // overwrite each other.
            mImagePath = Utils.getPath() + "compress/" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";
            File file = new File(mImagePath);

            Uri imageUri;
            // When Utils.hasN() is true the file is shared through FileProvider under the package
            // name plus ".provider", because newer Android versions reject plain file URIs handed
            // to other apps.
            if (Utils.hasN()) {
                String authority = getPackageName() + ".provider";
                imageUri = FileProvider.getUriForFile(mContext, authority, file);
            } else {
                imageUri = Uri.fromFile(file);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityNoAnimForResult(intent, FROM_CAMERA_CODE);
        } else {
            showToast(R.string.device_not_support_camera);
        }
    }

    /**
     * 请求权限
     */
    private void requestPermissionTakingPictures() {

        // All three permissions must already be held to skip the request; otherwise AndPermission
        // asks and reports to the annotated callbacks on this object.
        if (!AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AndPermission.with(this).requestCode(TAKING_PICTURES_FOR_PERMISSION_CODE).permission(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).callback(this).start();
        } else {
            // Called directly with null when permissions are already held; getPermissionYes
            // ignores its argument.
            getPermissionYes(null);
        }
    }

    /**
     * 允许权限
     */
    @PermissionYes(TAKING_PICTURES_FOR_PERMISSION_CODE)
    private void getPermissionYes(List<String> grantedPermissions) {
        // Branches on getPicWay saved by the source dialog, so that choice must be made before
        // this runs.
        if (getPicWay == 0) {
            fromCamera();
        } else {
            fromPhone();
        }

    }

    /**
     * 不允许权限
     */
    @PermissionNo(TAKING_PICTURES_FOR_PERMISSION_CODE)
    private void getPermissionNo(List<String> deniedPermissions) {
        // The settings dialog is shown only for permissions denied permanently; an ordinary denial
        // does nothing, and the user can try again.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            showGetPermissionDialog();
        }
    }

    /**
     * 显示授权提示框
     */
    private void showGetPermissionDialog() {

        // Any earlier dialog is dismissed before a new one replaces the field, so only one is ever
        // left on screen.
        if (vGetPermissionDialog != null) {
            vGetPermissionDialog.dismiss();
        }

        vGetPermissionDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {

            }

            @Override
            public void onConfirm() {
                // Opens this app's details page in system settings, where the user can grant the
                // permissions by hand.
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
        // Back and outside touches are blocked, so the dialog closes only through its buttons or
        // on return from settings.
        vGetPermissionDialog.setCancelable(false);
        vGetPermissionDialog.setCanceledOnTouchOutside(false);
        vGetPermissionDialog.show();
    }

    /**
     * Camera and product results are handled only on RESULT_OK; the settings return is checked
     * separately because that page does not report success.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FROM_CAMERA_CODE: {
                    // The file must exist with non-zero length; cancelling the camera or a failed
                    // capture leaves it empty or absent and asks the user to try again.
                    if (!TextUtils.isEmpty(mImagePath) && new File(mImagePath).length() > 0) {
                        addTakePhotoImage(mImagePath);
                    } else {
                        showToast(R.string.please_take_photo_try_again);
                    }
                    break;
                }

                case SELECT_PRODUCT_CODE: {
                    // The returned list replaces the previous selection entirely, and the label is
                    // refreshed the same way as in setDataToView.
                    mSelectProductList = data.getParcelableArrayListExtra("list");
                    if (mSelectProductList != null && mSelectProductList.size() > 0) {
                        vSelectProduct.setText(getString(R.string.selected_items, mSelectProductList.size()));
                    } else {
                        vSelectProduct.setText("");
                    }
                    break;
                }
            }
        }
        // Reaching here after the settings page closes the permission dialog whether or not the
        // user changed anything.
        if (requestCode == TO_SET_THE_REQUEST_CODE_OF_THE_PAGE) {
            if (vGetPermissionDialog != null) {
                vGetPermissionDialog.dismiss();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //获取客户详情信息
    public void getClientInfoRequest() {
        // Fetches the store by storeId; success fills the page through setDataToView and switches
        // to content, while any error code or network error switches to the failure view.
        String url = HttpHelper.HTTP_URL + "/inter/store/getStoreDetail";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("storeId", storeId);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                System.out.println("res:" + response);
                // Parsing is split: executeParseData turns the raw string into a BaseResponseData,
                // attaching the parsed ClientInfo only on the success code, and onResult then acts
                // on that object.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ClientInfo info = JsonUtil.parseClientInfo(response);
                            result.setResponseObject(info);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            ClientInfo info = (ClientInfo) t.getResponseObject();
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
        // Every request carries the app's header built with the session cookie and is tagged with
        // TAG so back on the progress dialog can cancel it.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    //  获取客户类型/合作模式
    private void getClientTypeAndModelRequest(final int dialogState) {
        // dialogState = 1 客户类型; dialogState = 3 合作模式
        showProgressDialog(R.string.wait_moment);
        // Shared by two selectors: state 1 asks for key type "storeType" and any other state for
        // "storeCollaboration", and the same state is passed on to the dialog.
        String url = HttpHelper.HTTP_URL + "/inter/store/getKeyMapList.do";
        Map<String, String> map = new ArrayMap<>();
        map.put("keyType", (dialogState == 1) ? "storeType" : "storeCollaboration");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ClientMessage> list = JsonUtil.parseClientTypeAndModel(response);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The progress dialog closes before the list dialog opens or the error is
                        // shown, on both success and failure paths.
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<ClientMessage> list = (List<ClientMessage>) t.getResponseObject();
                            showMultipleChoiceDialog(list, dialogState);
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
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    // 获取销售小组数据
    private void getAreaGroupRequest() {
        // Loads sales groups and opens the shared dialog with state 2; no form parameters are set
        // on this request.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/getStoreAreaGroupList.do";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ClientMessage> list = JsonUtil.parseStoreAreaGroupList(response);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<ClientMessage> list = (List<ClientMessage>) t.getResponseObject();
                            showMultipleChoiceDialog(list, 2);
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
        // Header and tag are set as for the other requests; this one sends no parameter map.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }

    // 门店抬头
    private void getClientStoreHeadRequest() {
        // Loads store heads and opens the shared dialog with state 4; the response body is logged
        // before parsing.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/getStoreTitleList.do";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ClientMessage> list = JsonUtil.parseClientStoreHeadList(response);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<ClientMessage> list = (List<ClientMessage>) t.getResponseObject();
                            showMultipleChoiceDialog(list, 4);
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
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }

    // 客户等级
    private void getStoreGradeList() {
        // Loads client grades and opens the shared dialog with state 5; the parameter map is empty
        // but still passed through Utils.getParams.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/getStoreGradeList";
        Map<String, String> map = new ArrayMap<>();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ClientMessage> list = JsonUtil.parseClientGrade(response);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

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
     * Loads score grades and opens the shared dialog with state 7, with an empty parameter map
     * like the grade request.
     */
    private void getScoreTypeList() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/listDefaultStoreScoreGrandArray";
        ArrayMap<String, String> map = new ArrayMap<>();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ClientMessage> list = JsonUtil.parseScoreList(response);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<ClientMessage> list = (List<ClientMessage>) t.getResponseObject();
                            showMultipleChoiceDialog(list, 7);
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
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    //保存
    public void savaClientInfoRequest() {
        // Sends the whole form in one request; on success the page returns to view mode and an
        // AddClientSucceesEvent is posted so other screens can refresh.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/editStore.do";
        // Values are typed as Object so lists such as photo keys, contacts and sku ids can sit
        // beside strings before JSON conversion.
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("storeId", storeId);
        map.put("storeName", vClientNameEdit.getText().toString().trim());
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("provinceCode", selectArea.getProvince_code());
        map.put("cityCode", selectArea.getCity_code());
        map.put("areaCode", selectArea.getDistrict_code());
        map.put("streetCode", selectArea.getStreet_code());
        map.put("deliveryAddress", vDetailAddressEdit.getText().toString().trim());
        map.put("storeAddress", storeAddress);
        // The photo list is the live mPictureUrl, holding object keys rather than full URLs.
        map.put("storeImageUrlArray", mPictureUrl);
        map.put("bossInformationArray", getContactParam());
        // Each optional lookup falls back to an empty string when nothing was chosen, so every key
        // is present in the JSON.
        map.put("storeType", clientType == null ? "" : clientType.getMessgaeId());
        map.put("storeGrade", clientGrade == null ? "" : clientGrade.getMessgaeId());
        map.put("storeScoreGradeId", scoreGrade == null ? "" : scoreGrade.getMessgaeId());
        // Sent as "1" or "0"; if it was never set it goes out as null.
        map.put("secondSellFlag", isWhetherTwoBatch);
        map.put("areaGroupCode", salesGroup == null ? "" : salesGroup.getMessgaeId());
        map.put("collaborationIntention", cooperationModel == null ? "" : cooperationModel.getMessgaeId());
        map.put("storeTitle", storeHead == null ? "" : storeHead.getMessgaeId());
        map.put("putMoney", vInputCostsEdit.getText().toString().trim());
        map.put("roomNum", vRoomsNumberEdit.getText().toString().trim());
        map.put("deskNum", vMesaNumberEdit.getText().toString().trim());
        map.put("intr", vRemarkEdit.getText().toString().trim());
        map.put("source", source);

        // 产品列表
        map.put("skuIdArray", geTskuIdArray());

        // The map is serialized to JSON and sent as the single form field "requestData", unlike
        // the other requests, which send flat parameters.
        String json = JsonUtil.map2json(map);
        Map<String, String> params = new ArrayMap<>();
        params.put("requestData", json);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                        // Nothing is attached on success; onResult only needs the response code.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {

                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        // On success the label goes back to edit and changePageState(false) makes
                        // the fields read-only again.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            showToast(R.string.save_client_success);
                            isEdit = false;
                            vMenuText.setText(R.string.edit);
                            changePageState(isEdit);
                            // Posted only after a successful save, never on error.
                            EventBus.getDefault().post(new AddClientSucceesEvent());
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
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Only the camera path is persisted; the form itself is reloaded from the server when the
     * activity is created again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mImagePath", mImagePath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the camera path so onActivityResult can still find the captured file after the
     * activity was recreated.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImagePath = savedInstanceState.getString("mImagePath");
    }

    /**
     * Lets the location manager react to the activity stopping, if locating was ever started.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (baiduMapLocationManager != null) {
            baiduMapLocationManager.onStop();
        }
    }

    /**
     * Unregisters the picker receiver and cancels the last upload task so no callback adds photos
     * to a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }

        // Cancelling makes OSS report the failure path, whose message check shows the cancel toast
        // instead of a network error.
        if (mLicenseImageOSSAsyncTask != null) {
            mLicenseImageOSSAsyncTask.cancel();
        }
    }

    /**
     * Counter label above the photo grid, updated by initView and by every
     * PictureAdapter.notifyDataSetChanged call.
     */
    private TextView vPictureTitle;

    /**
     * Shows store photos in a grid; in edit mode it adds a trailing tile that opens the
     * picture-source dialog, and each photo tile gets a delete button.
     */
    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {
        private List<String> mList;

        /**
         * Keeps the list reference it is given, so mPictureUrl and mList are the same object
         * unless notifyDataSetChanged is passed a different list.
         */
        PictureAdapter(List<String> list) {
            this.mList = list;
        }

        @Override
        public int getItemCount() {
            // Edit mode counts one extra item for the add tile; for example, four photos give five
            // items in edit mode and four in view mode.
            return isEdit ? ((mList == null) ? 1 : mList.size() + 1) : ((mList == null) ? 0 : mList.size());
        }

        /**
         * One layout serves both photo tiles and the add tile; onBindViewHolder decides which one
         * each position shows.
         */
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder mViewHolder, final int position) {
            if (isEdit) {
                // The last position in edit mode is the add tile, which gets the add icon and no
                // delete button.
                if (getItemCount() == (position + 1)) {
                    mViewHolder.vDeleteImage.setVisibility(View.GONE);
                    mViewHolder.vSelectImage.setImageResource(R.mipmap.ic_add_image);
                    mViewHolder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showGetPictureWayDialog();
                        }
                    });

                } else {
                    mViewHolder.vDeleteImage.setVisibility(View.VISIBLE);
                    mViewHolder.vDeleteImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getAdapterPosition is read at click time instead of the bound
                            // position, so the right key is removed even after earlier deletions
                            // shifted the items.
                            mPictureUrl.remove(mViewHolder.getAdapterPosition());
                            notifyDataSetChanged(mPictureUrl);
                        }
                    });
                    // Holders are recycled, so a holder that once showed the add tile must lose
                    // its click listener when it shows a photo.
                    mViewHolder.vSelectImage.setOnClickListener(null);

                    // Images load from the image URL prefix plus the stored object key,
                    // centre-cropped, with the default product image shown while loading and on
                    // error.
                    Glide.with(mContext)
                            .load(OSSConfig.IMAGE_URL_PRE + mList.get(position))
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.mipmap.image_product_default)
                            .error(R.mipmap.image_product_default)
                            .into(mViewHolder.vSelectImage);
                }

                // With six photos the add tile lands at position MAX_IMAGE and is collapsed; for
                // example, six photos give seven items and position 6 is hidden, so no seventh
                // photo can be added.
                if (position == MAX_IMAGE) {
                    mViewHolder.setVisibility(false);
                } else {
                    mViewHolder.setVisibility(true);
                }
            } else {
                // View mode has no add tile, so every holder is visible, shows a photo and hides
                // its delete button.
                mViewHolder.setVisibility(true);
                mViewHolder.vDeleteImage.setVisibility(View.GONE);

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
         * Replaces the backing list, refreshes the counter text with the current size against a
         * fixed "6", then redraws every item.
         */
        public void notifyDataSetChanged(List<String> list) {
            this.mList = list;
            vPictureTitle.setText(String.format(getString(R.string.picture_number), mList.size() + "", "6"));
            notifyDataSetChanged();
        }

        /**
         * Holds the photo image and the delete button for one grid cell.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView vSelectImage;
            private View vDeleteImage;

            MyViewHolder(View view) {
                super(view);
                vSelectImage = (ImageView) view.findViewById(R.id.iv_select_image);
                vDeleteImage = view.findViewById(R.id.delete_image);
            }

            /**
             * Hiding sets zero size as well as GONE so the cell takes no grid space; showing
             * restores wrap-content height and match-parent width for recycled holders.
             */
            public void setVisibility(boolean isVisible) {
                RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                if (isVisible) {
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
     * Compresses one image and, if the progress dialog is still up, uploads the result; the
     * outcome is passed as the text "Success" or "Failure".
     */
    private class CompressImageTask extends AsyncTask<String, String, String> {
        private String filePath;

        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is used, and the field is later overwritten with the
            // compressed file's path for onPostExecute to upload.
            filePath = params[0];
            String result;
            try {
                // The compressed file is what gets uploaded; any exception here is logged and
                // reported as a failure without uploading.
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
            // Upload starts only while the progress dialog is showing, so once the dialog has been
            // dismissed a finished compression is not uploaded.
            if (result.equals("Success")) {
                if (mMyProgressDialog.isShowing()) {
                    sendImageFileToOSS(filePath);
                }
            } else {
                // On failure the dialog is closed and a compression error toast is shown; no photo
                // key is added.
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
     * Read-only list of check tags with their score grade names, filled once from the client
     * detail.
     */
    private class StoreAdapter extends BaseAdapter {

        private List<StoreCheckTagArray> list;

        private StoreAdapter(List<StoreCheckTagArray> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Items are never looked up by position or id, so these return null and 0.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are reused through a tag holder; each bind sets both texts, so no stale text
         * survives recycling.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            StoreCheckTagArray store = list.get(position);
            VHolder holder;
            // A new row is inflated only when there is no recycled view, and its holder is stored
            // as the view tag.
            if (convertView == null) {
                holder = new VHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_client_assess, parent, false);
                holder.tv_assess = (TextView) convertView.findViewById(R.id.tv_assess);
                holder.tv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
                convertView.setTag(holder);
            } else {
                holder = (VHolder) convertView.getTag();
            }

            holder.tv_assess.setText(store.getStoreCheckTagName().toString().trim());

            // A grade name whose text is exactly "null" is shown as blank rather than printed.
            if (store.getStoreScoreGradeName().toString().trim().equals("null")) {
                holder.tv_grade.setText("");

            } else {
                holder.tv_grade.setText(store.getStoreScoreGradeName().toString().trim());

            }
            return convertView;
        }

        /**
         * Caches the two text views of a row so recycled rows skip findViewById.
         */
        class VHolder {
            TextView tv_assess, tv_grade;
        }
    }
}
