/*
 * Lets a salesman load, edit and save a profile form, including service areas, group, grade, home
 * area and two ID photos. The details request fills the form through setDataToView. Pickers and
 * dialogs report back through EventBus events, a local broadcast, onActivityResult or direct
 * callbacks, and each one updates shared fields such as mAreas, citySet, provinceSet, gender,
 * group, grade and selectArea. Every change to a required input runs checkData, which enables
 * submit only when the required text, gender, at least one service area and exactly MAX_IMAGE
 * photo keys are present. Photos go through a permission check, camera or album, CompressImageTask
 * and an OSS upload, and each uploaded object key is appended to mPictureUrl, the list
 * PictureAdapter shows. Several album photos upload one after another, driven by the shared index
 * and photos fields.
 */
package com.dalviren.you.ui.my;

import android.Manifest;
import android.app.Activity;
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
import android.support.v4.util.ArraySet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dalviren.you.event.SelectAreaEvent;
import com.dalviren.you.event.ServiceAreaSelectEvent;
import com.dalviren.you.event.ServiceAreaSelectFinishEvent;
import com.dalviren.you.model.Area;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ClientMessage;
import com.dalviren.you.model.SalesmanDetails;
import com.dalviren.you.model.SelectArea;
import com.dalviren.you.model.ServiceArea;
import com.dalviren.you.ui.address.SelectAreaActivity;
import com.dalviren.you.ui.client.SelectServiceAreaDialogActivity;
import com.dalviren.you.util.FullyGridLayoutManager;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.SelectClientMessageDialog;
import com.dalviren.you.widget.SelectDialog;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses members that are not declared in this class, such as mContext, mHandler, queue, TAG,
 * mainApplication, mMyProgressDialog and vToolbar, so they come from BaseActivity and must be
 * ready before initView runs.
 */
public class UpdatePersonalInfoHasDealerActivity extends BaseActivity {

    private StatusSwitchLayout vStatusSwitchLayout;
    private ScrollView vScrollView;
    private EditText vNameEdit, vEmergencyContactEdit, vDetailAddressEdit, vOpeningBankEdit;
    private EditText vCardNumberEdit, vAlipayAccountEdit, vIdentityAccountEdit, vJobNumberEdit;
    private Button vSubmitButton;
    private TextView vGenderText, vServiceAreaText, vGroupText, vGradeText, vAreaText;
    private RecyclerView vRecyclerView;
    private PictureAdapter mAdapter;
    /**
     * True only when the launching intent carries "is_not_complete" equal to "1"; it picks the
     * toolbar title and nothing else.
     */
    private boolean isNotComplete;
    /**
     * Position chosen in the picture-way dialog, read once permissions are granted: 0 opens the
     * camera and any other position opens the album picker.
     */
    private int getPicWay;
    /**
     * Kept so a previous dialog can be dismissed before a new one is shown, and so the dialog can
     * be closed when the user returns from the settings screen.
     */
    private ConfirmCancelDialog vGetPermissionDialog;

    /**
     * Request code for the app settings screen; onActivityResult uses it to close the permission
     * dialog whatever result comes back.
     */
    public static final int TO_SET_THE_REQUEST_CODE_OF_THE_PAGE = 51;
    public static final int TAKING_PICTURES_FOR_PERMISSION_CODE = 17;

    /**
     * Object keys of the uploaded ID photos, in display order. The same list instance is given to
     * PictureAdapter, so adds and removes here are what the grid shows after a notify, and the
     * whole list is sent as idImages on save.
     */
    private List<String> mPictureUrl = new ArrayList<>();
    /**
     * Submit needs exactly this many photos, and the album picker is told to allow only the
     * remaining count.
     */
    private static final int MAX_IMAGE = 2;

    /**
     * Home area codes sent on save; starts empty, gets the codes from the loaded details, then is
     * replaced by each SelectAreaEvent.
     */
    private SelectArea selectArea = new SelectArea();
    /**
     * Holds "1" or "2", or null until it is set from the details or the gender dialog; checkData
     * requires it to be non-empty.
     */
    private String gender;
    /**
     * Null means nothing chosen; saveUserInfoRequest then sends an empty id for that field.
     */
    private ClientMessage group, grade;
    private List<Area> mAreas;//选择的服务区域
    /**
     * Cities and provinces of the chosen service areas. setServiceAreaText groups by citySet, and
     * both sets are passed back to the selection dialog together with mAreas.
     */
    private Set<Area> citySet, provinceSet;
    public static final int FROM_CAMERA_CODE = 34;
    /**
     * Passed to ImgFileListActivity as select_action and registered in initBroadCast, so the paths
     * picked there are broadcast back to this screen.
     */
    private static final String ADD_CLIENT_SELECT_IMAGE_ACTION = "add.client.select.image.action";
    /**
     * Output file for the camera; it is saved in the instance state because the activity may be
     * recreated while the camera app is open.
     */
    private String mImagePath;//拍照图片
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Paths of the batch currently being compressed and uploaded; a camera batch clears it, so
     * that chain stops after one upload.
     */
    private List<String> photos = new ArrayList<>();
    /**
     * Count of photos in the current batch whose upload has finished; the next photo to compress
     * is photos.get(index).
     */
    private int index;//压缩的index
    /**
     * Latest OSS upload task; onDestroy cancels it.
     */
    private OSSAsyncTask<PutObjectResult> mLicenseImageOSSAsyncTask; //照片上传的异步任务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_personal_info_has_dealer);

        initToolBar(" ", "", R.color.white);
        // Views must be bound before initData and setListener run, because both use
        // vStatusSwitchLayout and the edit fields found here.
        initView();
        initData();
        // The receiver is registered before any album pick can start, so picked photos always have
        // somewhere to arrive.
        initBroadCast();
        setListener();
    }

    @Override
    protected void initView() {
        isNotComplete = TextUtils.equals("1", getIntent().getStringExtra("is_not_complete"));
        vToolbar.setTitle(isNotComplete ? R.string.complete_info : R.string.update_personal_info);

        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);

        vScrollView = (ScrollView) findViewById(R.id.scrollView);
        // The status layout switches the scroll view with its request and failure states; tapping
        // the failure state retries the details request (see setListener).
        vStatusSwitchLayout.setContentView(vScrollView);

        vRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // A three-column grid; with MAX_IMAGE of 2 it holds at most two photo tiles and an add
        // tile.
        vRecyclerView.setLayoutManager(new FullyGridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false));
        vRecyclerView.setHasFixedSize(true);
        // The adapter gets mPictureUrl itself rather than a copy, so later additions made through
        // addPhoto are seen after notifyDataSetChanged.
        mAdapter = new PictureAdapter(mPictureUrl);
        vRecyclerView.setAdapter(mAdapter);

        vNameEdit = (EditText) findViewById(R.id.et_name);
        vGenderText = (TextView) findViewById(R.id.tv_gender);
        vEmergencyContactEdit = (EditText) findViewById(R.id.et_emergency_contact);
        vServiceAreaText = (TextView) findViewById(R.id.tv_service_area);
        vJobNumberEdit = (EditText) findViewById(R.id.et_job_number);
        vGroupText = (TextView) findViewById(R.id.tv_group);
        vGradeText = (TextView) findViewById(R.id.tv_grade);
        vAreaText = (TextView) findViewById(R.id.tv_area);
        vDetailAddressEdit = (EditText) findViewById(R.id.et_detail_address);
        vOpeningBankEdit = (EditText) findViewById(R.id.et_opening_bank);
        vCardNumberEdit = (EditText) findViewById(R.id.et_card_number);
        vAlipayAccountEdit = (EditText) findViewById(R.id.et_alipay_account);
        vIdentityAccountEdit = (EditText) findViewById(R.id.et_identity_account);
        vSubmitButton = (Button) findViewById(R.id.submit_button);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_select_gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectGenderDialog();
            }
        });

        // Retry path: shows the request state again and sends the details request anew; a success
        // swaps in the content and fills the form.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getPersonalInfoRequest();
            }
        });

        findViewById(R.id.layout_select_service_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog returns its choice as a ServiceAreaSelectFinishEvent, which
                // onServiceAreaSelectFinish handles.
                Intent intent = new Intent(mContext, SelectServiceAreaDialogActivity.class);
                startActivityNoAnim(intent);
                // A previous selection is sent to the dialog 50 ms after starting it, as a sticky
                // event, so a dialog that registers later still gets it.
                if (mAreas != null && citySet != null && provinceSet != null) {
                    // The runnable goes through mHandler so that it runs after the start call has
                    // returned.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ServiceAreaSelectEvent event = new ServiceAreaSelectEvent();
                            event.areas = mAreas;
                            event.mCitySet = citySet;
                            event.mProvinceSet = provinceSet;
                            EventBus.getDefault().postSticky(event);
                        }
                    }, 50);
                }
            }
        });

        findViewById(R.id.layout_select_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group list is fetched again on every tap, and the choice dialog opens only
                // after a successful response.
                getUserGroupRequest();
            }
        });

        findViewById(R.id.layout_select_grade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as for groups, but with the grade endpoint and dialog state 2.
                getUserGradeRequest();
            }
        });

        findViewById(R.id.layout_select_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SelectAreaActivity sends its result back as a SelectAreaEvent, which
                // selectAreaFinish handles.
                Intent intent = new Intent(mContext, SelectAreaActivity.class);
                startActivity(intent);
            }
        });

        // Watchers are added only to the five text fields that checkData requires; emergency
        // contact, job number and detail address have none because submit does not depend on them.
        vNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkData();
            }
        });

        vOpeningBankEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkData();
            }
        });
        vCardNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkData();
            }
        });
        vAlipayAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkData();
            }
        });
        vIdentityAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkData();
            }
        });

        vSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit can be clicked only after checkData has enabled it, so the saved data
                // already holds all the required fields.
                saveUserInfoRequest();
            }
        });
    }

    /**
     * Recomputes the submit button state from scratch. Example: name, Alipay account, ID number,
     * bank and card number are filled, gender is "1", one service area is chosen, but only one
     * photo key is in mPictureUrl; the button stays disabled until the second upload's addPhoto
     * calls this again. A null mAreas counts as no areas. Emergency contact, job number, group,
     * grade and home area are not checked.
     */
    private void checkData() {
        String name = vNameEdit.getText().toString().trim();
        String alipayAccount = vAlipayAccountEdit.getText().toString().trim();
        String identityAccount = vIdentityAccountEdit.getText().toString().trim();
        String openingBank = vOpeningBankEdit.getText().toString().trim();
        String cardNumber = vCardNumberEdit.getText().toString().trim();

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(alipayAccount) && !TextUtils.isEmpty(identityAccount)
                && !TextUtils.isEmpty(openingBank) && !TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(gender)
                && mAreas != null && mAreas.size() != 0 && mPictureUrl.size() == MAX_IMAGE) {
            vSubmitButton.setEnabled(true);
        } else {
            vSubmitButton.setEnabled(false);
        }
    }

    private void initData() {
        getPersonalInfoRequest();
    }

    private void setDataToView(SalesmanDetails salesmanDetails) {
        vNameEdit.setText(salesmanDetails.getSalesManName());
        // Puts the cursor after the loaded name instead of at the start.
        vNameEdit.setSelection(vNameEdit.getText().length());
        String[] genders = getResources().getStringArray(R.array.gender);
        // Gender "1" shows the first entry of R.array.gender; any other non-empty value shows the
        // second and is normalised to "2". An empty value leaves gender null, which keeps submit
        // disabled.
        if (!TextUtils.isEmpty(salesmanDetails.getGender())) {
            if (TextUtils.equals("1", salesmanDetails.getGender())) {
                vGenderText.setText(genders[0]);
                gender = "1";
            } else {
                vGenderText.setText(genders[1]);
                gender = "2";
            }
        }

        vEmergencyContactEdit.setText(salesmanDetails.getEmergencyMobile());

        // Each ServiceArea from the server is split into three Area objects (district, city and
        // province), which is the form the selection dialog and setServiceAreaText work with.
        if (salesmanDetails.getServiceAreaCode().size() > 0) {
            List<ServiceArea> serviceAreas = salesmanDetails.getServiceAreaCode();
            mAreas = new ArrayList<>();
            citySet = new ArraySet<>();
            provinceSet = new ArraySet<>();
            for (ServiceArea serviceArea : serviceAreas) {
                Area area = new Area();
                // The district's parent code is its city code; setServiceAreaText matches it
                // against each city's area code to group districts under their city.
                area.setParent_area_code(serviceArea.getCityCode());
                area.setArea_name(serviceArea.getAreaName());
                area.setArea_code(serviceArea.getAreaCode());
                mAreas.add(area);

                Area city = new Area();
                city.setParent_area_code(serviceArea.getProvinceCode());
                city.setArea_name(serviceArea.getCityName());
                city.setArea_code(serviceArea.getCityCode());
                citySet.add(city);

                Area province = new Area();
                province.setArea_name(serviceArea.getProvinceName());
                province.setArea_code(serviceArea.getProvinceCode());
                provinceSet.add(province);
            }
            // Called only when at least one service area came back, which setServiceAreaText needs
            // because it reads citySet and mAreas.
            setServiceAreaText();
        }


        vJobNumberEdit.setText(salesmanDetails.getEmpNo());

        // A group is kept only when both its id and its name are present; otherwise group stays
        // null and is saved as an empty id.
        if (!TextUtils.isEmpty(salesmanDetails.getGroupId()) && !TextUtils.isEmpty(salesmanDetails.getGroupName())) {

            group = new ClientMessage();
            group.setMessgaeId(salesmanDetails.getGroupId());
            group.setMessgaeName(salesmanDetails.getGroupName());

            vGroupText.setText(salesmanDetails.getGroupName());
        }

        if (!TextUtils.isEmpty(salesmanDetails.getGrade()) && !TextUtils.isEmpty(salesmanDetails.getGradeName())) {

            grade = new ClientMessage();
            grade.setMessgaeId(salesmanDetails.getGrade());
            grade.setMessgaeName(salesmanDetails.getGradeName());

            vGradeText.setText(salesmanDetails.getGradeName());
        }
        vAreaText.setText(salesmanDetails.getHomeAreaAddress());
        vDetailAddressEdit.setText(salesmanDetails.getHomeAddress());

        // The current home codes are copied so that saving without reopening the area picker keeps
        // the existing home area.
        selectArea.setProvince_code(salesmanDetails.getHomeProvinceCode());
        selectArea.setCity_code(salesmanDetails.getHomeCityCode());
        selectArea.setDistrict_code(salesmanDetails.getHomeAreaCode());
        selectArea.setStreet_code(salesmanDetails.getHomeStreetCode());

        vOpeningBankEdit.setText(salesmanDetails.getOpenBank());
        vCardNumberEdit.setText(salesmanDetails.getOpenAcount());
        vAlipayAccountEdit.setText(salesmanDetails.getAlipayId());
        vIdentityAccountEdit.setText(salesmanDetails.getIdCode());

        // Keys are appended to the shared list, and checkData then checks whether exactly
        // MAX_IMAGE keys are present.
        mPictureUrl.addAll(salesmanDetails.getIdImages());
        checkData();
    }

    /**
     * Runs on the main thread and replaces all three selection fields at once with those from the
     * dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceAreaSelectFinish(ServiceAreaSelectFinishEvent event) {
        mAreas = event.areas;
        citySet = event.mCitySet;
        provinceSet = event.mProvinceSet;

        setServiceAreaText();
        checkData();
    }

    /**
     * Builds a label such as "CityA(x,y),CityB(z)": each city's name is followed by its matching
     * districts in brackets. Example: CityA with districts x and y gives "CityA(x,y," and the
     * trailing comma is dropped before ")" and "," are added; the last separator is dropped at the
     * end. It expects citySet and mAreas to be set and non-empty.
     */
    private void setServiceAreaText() {
        StringBuilder areaNames = new StringBuilder();
        for (Area city : citySet) {
            areaNames.append(city.getArea_name());
            areaNames.append("(");
            for (int i = 0; i < mAreas.size(); i++) {
                if (TextUtils.equals(city.getArea_code(), mAreas.get(i).getParent_area_code())) {
                    areaNames.append(mAreas.get(i).getArea_name());
                    areaNames.append(",");
                }
            }
            // Removes the comma after the city's last district.
            areaNames.deleteCharAt(areaNames.length() - 1);
            areaNames.append(")");
            areaNames.append(",");
        }
        // Removes the comma after the last city group.
        areaNames.deleteCharAt(areaNames.length() - 1);
        vServiceAreaText.setText(areaNames.toString());
    }

    /**
     * POSTING mode runs this on whichever thread posted the event, unlike the MAIN mode used for
     * service areas.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void selectAreaFinish(SelectAreaEvent event) {
        selectArea = event.selectArea;
        // The event's value replaces selectArea even when it is null; the label is only rewritten
        // when it is not null.
        if (selectArea != null) {
            vAreaText.setText(selectArea.getProvince() + selectArea.getCity()
                    + selectArea.getDistrict() + selectArea.getStreet());
        }
    }

    /**
     * 获取业务员基本信息
     */
    private void getPersonalInfoRequest() {
        // The details request sends no fields of its own, only what Utils.getParams adds to the
        // empty map.
        String requestURL = HttpHelper.HTTP_URL + "/inter/salesman/getSalesmanDetails";
        Map<String, String> params = new ArrayMap<String, String>();

        StringRequest request = new StringRequest(
                Request.Method.POST, requestURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The raw response is handed to ParseDataHandler with mHandler;
                        // executeParseData turns it into a BaseResponseData and onResult acts on
                        // that result.
                        ParseDataHandler<BaseResponseData> handler = new ParseDataHandler<BaseResponseData>(mHandler,
                                response);
                        handler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                            @Override
                            public BaseResponseData executeParseData(String response) {
                                BaseResponseData responseData = JsonUtil.toObject(response, BaseResponseData.class);
                                // Salesman details are parsed only for a success code; for any
                                // other code the response object stays unset and onResult takes
                                // the failure branch.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    SalesmanDetails salesmanDetails = JsonUtil.parseSalesmanDetails(response);

                                    responseData.setResponseObject(salesmanDetails);
                                }
                                return responseData;
                            }

                            @Override
                            public void onResult(BaseResponseData result) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    SalesmanDetails salesmanDetails = (SalesmanDetails) result.getResponseObject();
                                    // The content is shown before setDataToView fills it.
                                    vStatusSwitchLayout.showContentLayout();
                                    setDataToView(salesmanDetails);
                                } else {
                                    handlerException(result);
                                    // A server-side error code also shows the failure layout, so
                                    // the user can tap it to retry.
                                    vStatusSwitchLayout.showFailureLayout();
                                }
                            }
                        });
                        handler.start();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or transport errors take the same retry path as server error
                        // codes.
                        showNetErrorInfo();
                        vStatusSwitchLayout.showFailureLayout();
                    }
                });

        // Each request carries the session cookie in its header and is tagged with TAG, as Volley
        // requests can be found or cancelled by their tag.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(params));
        request.setTag(TAG);
        queue.add(request);
    }

    private void initBroadCast() {
        // 获取本地广播
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        // 注册接收广播Action
        IntentFilter filter = new IntentFilter();
        filter.addAction(ADD_CLIENT_SELECT_IMAGE_ACTION);
        // Receives the photo paths that ImgFileListActivity picks; onDestroy unregisters it.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (!TextUtils.isEmpty(intent.getAction())) {
                    switch (intent.getAction()) {
                        case ADD_CLIENT_SELECT_IMAGE_ACTION:
                            // The picker puts its selection under the "photos" extra as a string
                            // list.
                            List<String> photos = intent.getStringArrayListExtra("photos");
                            addSelectPhotoImage(photos);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * The dialog lists R.array.gender, and the chosen position maps directly to the stored code.
     */
    private void showSelectGenderDialog() {
        final SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);
        final List<String> list = Arrays.asList(getResources().getStringArray(R.array.gender));
        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectDialog dialog, int position) {
                dialog.dismiss();
                // which 0:1,1:2
                gender = "" + (position + 1);
                vGenderText.setText(list.get(position));
                checkData();
            }
        });
        dialog.show();
    }

    /**
     * 将拍照图片加入显示
     */
    private void addTakePhotoImage(String imagePath) {
        // Shows the progress dialog first, because CompressImageTask uploads only while that
        // dialog is showing.
        showProgressDialog(R.string.wait_moment);
        index = 0;
        // Clearing photos means the upload callback sees index 1, which is not less than 0, so the
        // chain ends and the dialog closes after this single photo.
        photos.clear();
        new CompressImageTask().execute(imagePath);
    }

    /**
     * 将相册选取的图片加入显示
     */
    private void addSelectPhotoImage(List<String> photos) {
        showProgressDialog(R.string.wait_moment);
        index = 0;
        // Takes the picker's list as the new batch; it expects at least one path. Example with two
        // paths: the first is compressed and uploaded, index becomes 1 and the second is
        // compressed; after its upload index is 2 and the progress dialog is dismissed.
        this.photos = photos;
        new CompressImageTask().execute(photos.get(0));
    }

    /**
     * Called once for each finished upload; it refreshes the grid and re-runs checkData so submit
     * becomes enabled once the second key arrives.
     */
    public void addPhoto(String key) {
        mPictureUrl.add(key);
        mAdapter.notifyDataSetChanged(mPictureUrl);
        checkData();
    }

    /**
     * 发送图片文件到阿里云OSS服务器
     */
    private void sendImageFileToOSS(String filePath) {
        // The object key is built from OSSConfig.PATH, the "image/client/" folder and a key that
        // Utils derives from the user name; that key is what ends up in mPictureUrl.
        PutObjectRequest object = new PutObjectRequest(OSSConfig.OSS_BUCKET, OSSConfig.PATH + "image/client/" + Utils.getImageObjectKey(mainApplication.getUserInfo().getUserName()), filePath);
        // 设置上传过程回调
        object.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // The task is stored so that onDestroy can cancel an upload still in progress.
        mLicenseImageOSSAsyncTask = MainApplication.oss.asyncPutObject(object, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                // Only the object key is kept; PictureAdapter later adds OSSConfig.IMAGE_URL_PRE
                // to it to load the image.
                final String imageUrl = request.getObjectKey();
                index += 1;
                // The next photo of the batch is compressed only after this upload has succeeded,
                // so uploads never overlap.
                if (index < photos.size()) {
                    new CompressImageTask().execute(photos.get(index));
                } else {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            dimissProgressDialog();
                        }
                    });

                }

                // UI updates go through mHandler; the key is added even when the next photo's
                // compression has already started.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addPhoto(imageUrl);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, final ClientException clientExcepion, final ServiceException serviceException) {
                // A failure dismisses the progress dialog and stops the batch, so the remaining
                // photos are not uploaded.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        // A cancelled task, for example one cancelled in onDestroy, shows the
                        // cancel-upload message instead of the network error.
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
     * 选择拍照/相册对话框
     */
    private void showGetPictureWayDialog() {
        final SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);
        dialog.setListData(Arrays.asList(getResources().getStringArray(R.array.get_picture_way)));
        dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectDialog dialog, int position) {
                dialog.dismiss();
                // The choice is stored before permissions are checked, so getPermissionYes can
                // route to camera or album whether the permissions were already held or are
                // granted later.
                getPicWay = position;
                requestPermissionTakingPictures();
            }
        });
        dialog.show();
    }

    private void fromPhone() {
        Intent intent = new Intent(mContext, ImgFileListActivity.class);
        intent.putExtra("select_action", ADD_CLIENT_SELECT_IMAGE_ACTION);
        // Example: with one photo already uploaded, the picker allows 2 - 1 = 1 more.
        intent.putExtra("allow_count", MAX_IMAGE - mPictureUrl.size());
        intent.putExtra("is_multi_photo", true);
        mContext.startActivity(intent);
    }

    private void fromCamera() {
        // Devices without a camera get a toast, and no camera intent is sent.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 准备好保存照片的目录
            if (!new File(Utils.getPath() + "compress/").exists()) {
                new File(Utils.getPath() + "compress/").mkdirs();//创建照片的存储目录
            }

            //用于保存相机拍摄的图片；
            String fileName = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
            mImagePath = Utils.getPath() + "compress/" + fileName + ".jpg";
            //生成照片地址
            File imageFile = new File(mImagePath);
            // When Utils.hasN() is true, a content URI from FileProvider with authority
            // packageName + ".provider" is passed; otherwise a plain file URI is passed.
            Uri uri = Utils.hasN() ? FileProvider.getUriForFile(mContext, getPackageName() + ".provider", imageFile) : Uri.fromFile(imageFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The photo is written to mImagePath, and onActivityResult with FROM_CAMERA_CODE picks
            // it up.
            startActivityNoAnimForResult(cameraIntent, FROM_CAMERA_CODE);
        } else {
            showToast(R.string.device_not_support_camera);
        }

    }

    /**
     * 请求拍照和存储权限
     */
    private void requestPermissionTakingPictures() {
        //加入判断，如果具有权限则进入，不具有权限申请权限！
        if (AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // When every permission is already held, the granted handler is called directly; its
            // list argument is not used.
            getPermissionYes(null);
        } else {
            // callback(this) makes AndPermission call the methods annotated with
            // TAKING_PICTURES_FOR_PERMISSION_CODE once the user answers.
            AndPermission.with(this)
                    .requestCode(TAKING_PICTURES_FOR_PERMISSION_CODE)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(this)
                    .start();
        }
    }

    @PermissionYes(TAKING_PICTURES_FOR_PERMISSION_CODE)
    private void getPermissionYes(List<String> permissions) {
        if (getPicWay == 0) {
            fromCamera();
        } else {
            fromPhone();
        }

    }

    @PermissionNo(TAKING_PICTURES_FOR_PERMISSION_CODE)
    private void getPermissionNo(List<String> permissions) {
        // The settings dialog is shown only when AndPermission reports a permission as always
        // denied; a plain denial does nothing.
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            showGetPermissionDialog();
        }
    }

    /**
     * 显示获取权限对话框
     */
    private void showGetPermissionDialog() {
        // Dismisses any earlier dialog so that repeated denials never stack dialogs.
        if (vGetPermissionDialog != null) {
            vGetPermissionDialog.dismiss();
        }
        vGetPermissionDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {

            @Override
            public void onSingle() {
            }

            @Override
            public void onConfirm() {
                // Opens this app's details page in system settings; when the user returns,
                // onActivityResult closes this dialog.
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
        // The dialog can be closed only through its buttons, not by back or by touching outside.
        vGetPermissionDialog.setCancelable(false);
        vGetPermissionDialog.setCanceledOnTouchOutside(false);
        vGetPermissionDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FROM_CAMERA_CODE:
                    // An empty or missing output file has length 0, which takes the retry-toast
                    // branch instead of starting a compression.
                    if (!TextUtils.isEmpty(mImagePath) && new File(mImagePath).length() > 0) {
                        addTakePhotoImage(mImagePath);//加入并显示
                    } else {
                        showToast(R.string.please_take_photo_try_again);
                    }
                    break;
            }
        }
        // Checked apart from the result code, because returning from settings closes the
        // permission dialog whatever result comes back.
        if (requestCode == TO_SET_THE_REQUEST_CODE_OF_THE_PAGE) {
            if (vGetPermissionDialog != null) {
                vGetPermissionDialog.dismiss();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * dialogState 1 stores the choice as group and 2 as grade; any other value only closes the
     * dialog.
     */
    private void showMultipleChoiceDialog(final List<ClientMessage> messages, final int dialogState) {
        final SelectClientMessageDialog dialog = new SelectClientMessageDialog(mContext, R.style.dialog);
        dialog.setListData(messages);
        dialog.setDialogClickCallBack(new SelectClientMessageDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectClientMessageDialog dialog, ClientMessage clientMessage) {
                dialog.dismiss();
                switch (dialogState) {
                    case 1:
                        vGroupText.setText(clientMessage.getMessgaeName());
                        group = clientMessage;
                        break;
                    case 2:
                        vGradeText.setText(clientMessage.getMessgaeName());
                        grade = clientMessage;
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 保存业务员完善信息
     */
    private void saveUserInfoRequest() {
        // The progress dialog stays up until a response or an error arrives.
        showProgressDialog(R.string.wait_moment);
        String requestURL = HttpHelper.HTTP_URL + "/inter/user/modifyUserDetails";
        Map<String, Object> params = new ArrayMap<String, Object>();

        params.put("salesmanName", vNameEdit.getText().toString().trim());
        params.put("gender", gender);
        params.put("alipayId", vAlipayAccountEdit.getText().toString().trim());
        params.put("idCode", vIdentityAccountEdit.getText().toString().trim());
        // The list values in this map are nested into the JSON built below, not sent as separate
        // form fields.
        params.put("idImages", mPictureUrl);

        List<String> areaCodes = new ArrayList<>();
        // Only area codes are sent; mAreas is not null here because submit is enabled only when it
        // has at least one entry.
        for (Area area : mAreas) {
            areaCodes.add(area.getArea_code());
        }
        params.put("serviceAreaCodes", areaCodes);

        params.put("emergencyMobile", vEmergencyContactEdit.getText().toString().trim());

        params.put("empNo", vJobNumberEdit.getText().toString().trim());
        // An unchosen group or grade is sent as an empty string rather than left out.
        params.put("groupId", group == null ? "" : group.getMessgaeId());
        params.put("gradeId", grade == null ? "" : grade.getMessgaeId());
        params.put("homeAddress", vDetailAddressEdit.getText().toString().trim());
        params.put("openBank", vOpeningBankEdit.getText().toString().trim());
        params.put("openAcount", vCardNumberEdit.getText().toString().trim());

        // These are the codes from the loaded details, or from the latest SelectAreaEvent.
        params.put("homeProvinceCode", selectArea.getProvince_code());
        params.put("homeCityCode", selectArea.getCity_code());
        params.put("homeAreaCode", selectArea.getDistrict_code());
        params.put("homeStreetCode", selectArea.getStreet_code());

        // Unlike the other requests, the whole payload is sent as one JSON string in the
        // "requestData" field and does not go through Utils.getParams.
        String requestData = JsonUtil.map2json(params);
        Map<String, String> requestMap = new ArrayMap<String, String>();
        requestMap.put("requestData", requestData);

        StringRequest request = new StringRequest(
                Request.Method.POST, requestURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so the UI is released whatever
                        // the result code is.
                        dimissProgressDialog();

                        ParseDataHandler<BaseResponseData> handler = new ParseDataHandler<BaseResponseData>(mHandler,
                                response);
                        handler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                            @Override
                            public BaseResponseData executeParseData(String response) {
                                BaseResponseData responseData = JsonUtil.toObject(response, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                }
                                return responseData;
                            }

                            @Override
                            public void onResult(BaseResponseData result) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    // Marks the cached user info as complete, so other code that
                                    // reads this flag sees the saved state without reloading it.
                                    mainApplication.getUserInfo().setIsComplate("1");
                                    showToast(R.string.user_msg_is_complate);
                                    // Leaves the screen only on success; a server error keeps the
                                    // form open for correction.
                                    goBack();
                                } else {
                                    handlerException(result);
                                }
                            }
                        });
                        handler.start();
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
        request.setParams(requestMap);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取业务员分组
     */
    private void getUserGroupRequest() {
        // The progress dialog covers the wait until the group choice dialog opens.
        showProgressDialog(R.string.wait_moment);
        String requestURL = HttpHelper.HTTP_URL + "/inter/salesman/getSalesmanGroups";
        Map<String, String> params = new ArrayMap<String, String>();

        StringRequest request = new StringRequest(
                Request.Method.POST, requestURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> handler = new ParseDataHandler<BaseResponseData>(mHandler,
                                response);
                        handler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                            @Override
                            public BaseResponseData executeParseData(String response) {
                                BaseResponseData responseData = JsonUtil.toObject(response, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<ClientMessage> clientMessages = JsonUtil.parseSalesmanGroupList(response);
                                    responseData.setResponseObject(clientMessages);
                                }
                                return responseData;
                            }

                            @Override
                            public void onResult(BaseResponseData result) {
                                // Dismissed on both branches before the choice dialog or the error
                                // is shown.
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<ClientMessage> clientMessages = (List<ClientMessage>) result.getResponseObject();
                                    // State 1 makes the choice dialog store the result in group.
                                    showMultipleChoiceDialog(clientMessages, 1);
                                } else {
                                    handlerException(result);
                                }
                            }
                        });
                        handler.start();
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
        request.setParams(Utils.getParams(params));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取业务员等级
     */
    private void getUserGradeRequest() {
        // Mirrors getUserGroupRequest with the grade endpoint and grade parser.
        showProgressDialog(R.string.wait_moment);
        String requestURL = HttpHelper.HTTP_URL + "/inter/salesman/getSalesmanGrades";
        Map<String, String> params = new ArrayMap<String, String>();

        StringRequest request = new StringRequest(
                Request.Method.POST, requestURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> handler = new ParseDataHandler<BaseResponseData>(mHandler,
                                response);
                        handler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                            @Override
                            public BaseResponseData executeParseData(String response) {
                                BaseResponseData responseData = JsonUtil.toObject(response, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<ClientMessage> clientMessages = JsonUtil.parseSalesmanGradeList(response);
                                    responseData.setResponseObject(clientMessages);
                                }
                                return responseData;
                            }

                            @Override
                            public void onResult(BaseResponseData result) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<ClientMessage> clientMessages = (List<ClientMessage>) result.getResponseObject();
                                    // State 2 makes the choice dialog store the result in grade.
                                    showMultipleChoiceDialog(clientMessages, 2);
                                } else {
                                    handlerException(result);
                                }
                            }
                        });
                        handler.start();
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
        request.setParams(Utils.getParams(params));
        request.setTag(TAG);
        queue.add(request);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the camera output path so that a recreated activity can still find the photo when
        // the camera result arrives.
        outState.putString("mImagePath", mImagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the path before onActivityResult reads it for FROM_CAMERA_CODE.
        mImagePath = savedInstanceState.getString("mImagePath");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销本地广播监听
        if (localBroadcastManager != null) {
            // Pairs with the registration in initBroadCast.
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }

        if (mLicenseImageOSSAsyncTask != null) {
            // Cancelling makes the OSS onFailure path run with the cancelled message.
            mLicenseImageOSSAsyncTask.cancel();
        }
    }

    /**
     * Shows one tile for each uploaded key and a trailing add tile; delete and add taps change
     * mPictureUrl and the checkData state.
     */
    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {
        private List<String> mList;

        PictureAdapter(List<String> mList) {
            this.mList = mList;
        }

        @Override
        public int getItemCount() {
            // One more than the number of keys for the add tile, so an empty or null list still
            // shows just the add tile.
            return mList == null ? 1 : mList.size() + 1;
        }

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder mViewHolder, int position) {
            // The last position is always the add tile; every other position is a photo at the
            // same index in mList.
            if (getItemCount() == position + 1) {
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
                        // Uses the holder's current adapter position rather than the bound
                        // position, as earlier deletions shift the positions.
                        mPictureUrl.remove(mViewHolder.getAdapterPosition());
                        notifyDataSetChanged(mPictureUrl);
                        checkData();
                    }
                });
                // Clears any add-tile click left on a recycled holder, so tapping a photo does not
                // open the picture dialog.
                mViewHolder.vSelectImage.setOnClickListener(null);

                // Builds the image URL from the stored object key with OSSConfig.IMAGE_URL_PRE.
                Glide.with(mContext)
                        .load(OSSConfig.IMAGE_URL_PRE + mList.get(position))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.mipmap.image_product_default)
                        .error(R.mipmap.image_product_default)
                        .into(mViewHolder.vSelectImage);
            }

            // Position 2 exists only when both photos are present, and it is then the add tile;
            // hiding it stops more photos from being added. Example: with keys at positions 0 and
            // 1 the count is 3, and tile 2 is collapsed.
            if (position == 2) {
                mViewHolder.setVisibility(false);
            } else {
                mViewHolder.setVisibility(true);
            }
        }

        /**
         * Points the adapter at the given list and then redraws all tiles.
         */
        public void notifyDataSetChanged(List<String> mList) {
            this.mList = mList;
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
             * Sets both visibility and size, so the hidden tile takes no space in the grid; the
             * visible branch restores the size, because holders are recycled between positions.
             */
            public void setVisibility(boolean isVisible) {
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
     * Compresses a single photo off the main thread, then starts its OSS upload; the upload
     * callback starts the task for the next photo in the batch.
     */
    private class CompressImageTask extends AsyncTask<String, String, String> {

        private String filePath;

        @Override
        protected String doInBackground(String... params) {
            // The field holds the source path at first and is replaced by the compressed file's
            // path on success, for onPostExecute to read.
            filePath = params[0];
            try {
                File mCompressFile = Utils.compressImageToFile(filePath, 720, 1280, 300);
                filePath = mCompressFile.getAbsolutePath();
                // A "Success" or "Failure" string is the only result passed to onPostExecute.
                return "Success";
            } catch (Exception e) {
                e.printStackTrace();
                return "Failure";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Success")) {
                // The upload starts only while the progress dialog is still showing, so a batch
                // whose dialog has been dismissed stops here.
                if (mMyProgressDialog.isShowing()) {
                    sendImageFileToOSS(filePath);
                }
            } else {
                // A compression failure ends the batch with a toast and does not upload the
                // remaining photos.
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
