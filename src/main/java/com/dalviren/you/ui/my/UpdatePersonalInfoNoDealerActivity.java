/*
 * Lets a salesperson either complete a missing profile or edit an existing one: name, gender,
 * service areas, Alipay account, ID number and exactly two ID photos, all sent to the server in
 * one request. In edit mode the current details are fetched first and written into the views; in
 * complete mode only the name is prefilled. Photos come from the camera or from a picker screen;
 * each is compressed on a background task and uploaded to OSS, and the resulting object key is
 * appended to mPictureUrl, which both the grid adapter and the save request read. Service areas
 * are exchanged with a selection screen through EventBus events, and checkData re-runs after every
 * change to decide whether the submit button is enabled.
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
import android.support.v7.widget.GridLayoutManager;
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
import com.dalviren.you.event.ServiceAreaSelectEvent;
import com.dalviren.you.event.ServiceAreaSelectFinishEvent;
import com.dalviren.you.model.Area;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.SalesmanDetails;
import com.dalviren.you.model.ServiceArea;
import com.dalviren.you.ui.client.SelectServiceAreaDialogActivity;
import com.dalviren.you.util.FullyGridLayoutManager;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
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
 * 未签约代理商 修改个人信息页面
 */
public class UpdatePersonalInfoNoDealerActivity extends BaseActivity {

    /**
     * True when the launching intent carries "is_not_complete" equal to "1". It picks the toolbar
     * title, shows the content at once and skips the details fetch, so initView must set it before
     * initData reads it.
     */
    private boolean isNotComplete;

    private StatusSwitchLayout vStatusSwitchLayout;
    private ScrollView vScrollView;
    private RecyclerView vRecyclerView;
    private PictureAdapter mAdapter;

    private EditText vNameEdit;
    private TextView vGenderText;
    private TextView vServiceAreaText;
    private EditText vAlipayAccountEdit;
    private EditText vIdentityAccountEdit;

    private Button vSubmitButton;

    /**
     * Holds "1" or "2" once chosen, matching the first or second entry of R.array.gender. It stays
     * null until the server data or the dialog sets it, and while null the submit button stays
     * disabled.
     */
    private String gender;
    /**
     * District-level areas, each with a city code as its parent; their codes are what the save
     * request sends. citySet and provinceSet hold the matching parent levels, used only for the
     * summary text and for handing the current selection back to the selection screen. All three
     * stay null until loaded or selected.
     */
    private List<Area> mAreas;
    private Set<Area> citySet;
    private Set<Area> provinceSet;

    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    public static final int FROM_CAMERA_CODE = 34;
    private static final String ADD_CLIENT_SELECT_IMAGE_ACTION = "add.client.select.image.action";
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Path of the file the camera app is asked to write. It is kept in the saved instance state so
     * the result can still be located if the activity is recreated while the camera is open.
     */
    private String mImagePath;
    /**
     * Handle of the most recent OSS upload only, so onDestroy can cancel it; each new upload
     * overwrites it.
     */
    private OSSAsyncTask<PutObjectResult> mLicenseImageOSSAsyncTask;

    public static final int TAKING_PICTURES_FOR_PERMISSION_CODE = 17;  //拍照权限
    public static final int TO_SET_THE_REQUEST_CODE_OF_THE_PAGE = 51;  //授权已设置
    private static final int MAX_IMAGE = 2; //最多选2张图片
    /**
     * getPermissionYes reads this after a possibly asynchronous permission grant, so it must be
     * set before requestPermissionTakingPictures runs.
     */
    private int getPicWay;  //获取图片途径  0相机拍照   1相册获取
    /**
     * Object keys of uploaded ID photos. The adapter holds the same list object, and it is sent as
     * idImages; submit requires exactly MAX_IMAGE entries.
     */
    private List<String> mPictureUrl = new ArrayList<>();
    private ConfirmCancelDialog vGetPermissionDialog;
    /**
     * Queue of file paths for the current upload batch, with index pointing at the one being
     * compressed or uploaded; the batch ends once index reaches photos.size(). A camera shot
     * clears the queue, so after its single upload index becomes 1, which is not below size 0, and
     * the progress dialog closes.
     */
    private List<String> photos = new ArrayList<>();
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must bind the views before initData and setListener touch them. The receiver is
        // registered here once and unregistered in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_personal_info_no_dealer);
        initToolBar(" ", "", R.color.white);
        initView();
        initData();
        initBroadCast();
        setListener();
    }

    @Override
    protected void initView() {
        isNotComplete = TextUtils.equals("1", getIntent().getStringExtra("is_not_complete"));
        vToolbar.setTitle(isNotComplete ? R.string.complete_info : R.string.update_personal_info);

        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vScrollView = (ScrollView) findViewById(R.id.scrollView);
        // The switch layout alternates between this scroll view, a loading view and a failure
        // view; in complete mode nothing is fetched, so the content is shown straight away.
        vStatusSwitchLayout.setContentView(vScrollView);
        if (isNotComplete) {
            vStatusSwitchLayout.showContentLayout();
        }

        vRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Three columns fit the two photo cells plus the add tile.
        vRecyclerView.setLayoutManager(new FullyGridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
        vRecyclerView.setHasFixedSize(true);
        // The adapter receives the same list object as mPictureUrl, so later additions and
        // removals are visible to both.
        mAdapter = new PictureAdapter(mPictureUrl);
        vRecyclerView.setAdapter(mAdapter);

        vNameEdit = (EditText) findViewById(R.id.et_name);
        vGenderText = (TextView) findViewById(R.id.tv_gender);
        vServiceAreaText = (TextView) findViewById(R.id.tv_service_area);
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

        findViewById(R.id.layout_select_service_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  //选择服务区域
                Intent intent = new Intent(mContext, SelectServiceAreaDialogActivity.class);
                startActivityNoAnim(intent);

                // The selection screen is started first and the current selection is posted 50 ms
                // later, as a sticky event, so a screen that starts later still gets it. Nothing
                // is posted until an area selection exists, either loaded from the
                // server or returned by the selection screen.
                if (mAreas != null && citySet != null && provinceSet != null) { //延迟发出已选区域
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

        // Tapping the failure view shows the loading view and retries the details fetch.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getPersonalInfoRequest();  //获取个人信息
            }
        });

        // Each of the three text fields re-runs checkData after every edit, so the button state
        // follows the typed values.
        vNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkData();
            }
        });

        vAlipayAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkData();
            }
        });

        vIdentityAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkData();
            }
        });

        // The button can only be pressed after checkData passed, so these trimmed values are
        // non-empty; gender, areas and photos are read from fields inside saveUserInfoRequest.
        vSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = vNameEdit.getText().toString().trim();
                String alipayAccount = vAlipayAccountEdit.getText().toString().trim();
                String identityAccount = vIdentityAccountEdit.getText().toString().trim();

                saveUserInfoRequest(name, alipayAccount, identityAccount);  //保存并提交个人信息
            }
        });
    }

    /**
     * Enables submit only when name, Alipay account and ID number are non-blank after trimming, a
     * gender is set, at least one district is chosen and exactly MAX_IMAGE photos are uploaded.
     * For example, all text filled in with one photo still leaves the button disabled.
     */
    private void checkData() {
        boolean isEnable = false;
        String name = vNameEdit.getText().toString().trim();
        String alipayAccount = vAlipayAccountEdit.getText().toString().trim();
        String identityAccount = vIdentityAccountEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(alipayAccount)
                && !TextUtils.isEmpty(identityAccount) && !TextUtils.isEmpty(gender)
                && mAreas != null && mAreas.size() != 0 && mPictureUrl.size() == MAX_IMAGE) {
            isEnable = true;
        }

        vSubmitButton.setEnabled(isEnable);
    }

    private void initData() {
        if (!isNotComplete) {   //修改个人信息  需要获取个人信息来填充控件
            getPersonalInfoRequest();
        } else {
            // In complete mode only the name is prefilled, from the logged-in user, and the cursor
            // is moved to the end of it.
            vNameEdit.setText(mainApplication.getUserInfo().getUserName());
            vNameEdit.setSelection(vNameEdit.getText().toString().length());
        }
    }

    /**
     * Writes the server details into the form and rebuilds the three area collections from
     * scratch, then adds the server's image keys and lets checkData set the button state.
     */
    private void setDataToView(SalesmanDetails salesmanDetails) {
        vNameEdit.setText(salesmanDetails.getSalesManName());

        String[] genders = getResources().getStringArray(R.array.gender);
        // Server gender "1" shows the first array entry and stores "1"; any other non-empty value
        // shows the second entry and is stored as "2"; an empty value leaves gender untouched.
        if (!TextUtils.isEmpty(salesmanDetails.getGender())) {
            if (TextUtils.equals("1", salesmanDetails.getGender())) {
                vGenderText.setText(genders[0]);
                gender = "1";
            } else {
                vGenderText.setText(genders[1]);
                gender = "2";
            }
        }

        // Each ServiceArea yields three Area objects: the district with its city as parent, the
        // city with its province as parent, and the province with no parent. This lets
        // setServiceAreaText group districts under cities by code.
        List<ServiceArea> areas = salesmanDetails.getServiceAreaCode();
        mAreas = new ArrayList<>();
        citySet = new ArraySet<>();
        provinceSet = new ArraySet<>();
        for (ServiceArea serviceArea : areas) {
            Area area = new Area();
            area.setParent_area_code(serviceArea.getCityCode());
            area.setArea_name(serviceArea.getAreaName());
            area.setArea_code(serviceArea.getAreaCode());
            mAreas.add(area);

            area = new Area();
            area.setParent_area_code(serviceArea.getProvinceCode());
            area.setArea_name(serviceArea.getCityName());
            area.setArea_code(serviceArea.getCityCode());
            citySet.add(area);

            area = new Area();
            area.setArea_name(serviceArea.getProvinceName());
            area.setArea_code(serviceArea.getProvinceCode());
            provinceSet.add(area);
        }
        setServiceAreaText();

        vAlipayAccountEdit.setText(salesmanDetails.getAlipayId());
        vIdentityAccountEdit.setText(salesmanDetails.getIdCode());

        // The server's image keys go into the shared list that the adapter shows and the save
        // request sends.
        mPictureUrl.addAll(salesmanDetails.getIdImages());
        checkData();
    }

    /**
     * Receives the selection made in SelectServiceAreaDialogActivity on the main thread, replaces
     * all three collections, redraws the summary and re-checks submit.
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
     * Builds a summary such as "CityA(d1,d2),CityB(d3)": for each city, its name, then in brackets
     * the districts whose parent code equals the city's code. Both citySet and mAreas must be
     * non-null when this runs.
     */
    private void setServiceAreaText() {
        StringBuilder builder = new StringBuilder();
        for (Area area : citySet) {
            builder.append(area.getArea_name());
            builder.append("(");
            for (int i = 0; i < mAreas.size(); i++) {
                if (TextUtils.equals(area.getArea_code(), mAreas.get(i).getParent_area_code())) {
                    builder.append(mAreas.get(i).getArea_name());
                    builder.append(",");
                }
            }

            // Removes the comma after the last district before closing the bracket. For CityA with
            // d1 and d2, "CityA(d1,d2," becomes "CityA(d1,d2" and then "CityA(d1,d2),".
            builder.deleteCharAt(builder.length() - 1);
            builder.append(")");
            builder.append(",");
        }

        // Drops the comma after the last city group. The length check stops an empty set from
        // deleting at index -1.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        vServiceAreaText.setText(builder.toString());
    }

    /**
     * Fetches the current details with an empty parameter map. On success it shows the content and
     * fills the form; a non-success code goes to handlerException and the failure view, and a
     * network error also shows the failure view, from which a tap retries.
     */
    private void getPersonalInfoRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getSalesmanDetails";
        ArrayMap<String, String> params = new ArrayMap<>();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> handler = new ParseDataHandler<>(mHandler, response);
                        handler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                            @Override
                            public BaseResponseData executeParseData(String json) {
                                // Attaches SalesmanDetails only when the code is the success code,
                                // so the cast in onResult is valid only inside its success branch.
                                BaseResponseData baseResponseData = JsonUtil.toObject(json, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    SalesmanDetails salesmanDetails = JsonUtil.parseSalesmanDetails(json);
                                    baseResponseData.setResponseObject(salesmanDetails);
                                }
                                return baseResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData baseResponseData) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    SalesmanDetails salesmanDetails = (SalesmanDetails) baseResponseData.getResponseObject();
                                    vStatusSwitchLayout.showContentLayout();
                                    setDataToView(salesmanDetails);
                                } else {
                                    handlerException(baseResponseData);
                                    vStatusSwitchLayout.showFailureLayout();
                                }
                            }
                        });
                        handler.start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(params));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Listens for the action name that fromPhone hands to the picker. The chosen paths arrive in
     * the "photos" extra and start the compress-and-upload chain.
     */
    private void initBroadCast() {
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ADD_CLIENT_SELECT_IMAGE_ACTION);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked first because a switch on a null String throws.
                if (!TextUtils.isEmpty(intent.getAction())) {
                    switch (intent.getAction()) {
                        case ADD_CLIENT_SELECT_IMAGE_ACTION: { //选择图片
                            List<String> photos = intent.getStringArrayListExtra("photos");
                            addSelectPhotoImage(photos);
                            break;
                        }
                    }
                }
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * gender is stored as position + 1, so the first entry gives "1" and the second "2", matching
     * how setDataToView reads the server value.
     */
    private void showSelectGenderDialog() {
        SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);
        final List<String> list = Arrays.asList(getResources().getStringArray(R.array.gender));
        dialog.setListData(list);
        dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectDialog dialog, int position) {
                dialog.dismiss();
                gender = (position + 1) + "";
                vGenderText.setText(list.get(position));
                checkData();
            }
        });
        dialog.show();
    }


    //加入Photo Image
    private void addTakePhotoImage(String photoPath) {
        // Starts a single-file batch; resetting index and clearing photos makes the upload
        // callback end the chain after this one file.
        showProgressDialog(R.string.wait_moment);
        index = 0;
        photos.clear();
        new CompressImageTask().execute(photoPath);
    }

    //加入Select Photo Image
    private void addSelectPhotoImage(List<String> photoList) {
        // Starts a batch with the picked list; only the first file is compressed here, and each
        // finished upload starts the next.
        showProgressDialog(R.string.wait_moment);
        index = 0;
        photos = photoList;
        new CompressImageTask().execute(photoList.get(0));
    }

    /**
     * Runs through mHandler after each successful upload: the key is appended, the grid redrawn
     * and submit re-checked.
     */
    public void addPhoto(String photoPath) {
        mPictureUrl.add(photoPath);
        mAdapter.notifyDataSetChanged(mPictureUrl);
        checkData();
    }

    /**
     * Compresses one file off the main thread and, on success, uploads the compressed copy.
     * filePath is replaced with the compressed file's path, so the copy is what gets sent.
     */
    private class CompressImageTask extends AsyncTask<String, String, String> {

        private String filePath;

        @Override
        protected String doInBackground(String... params) {
            filePath = params[0];
            String result;
            try {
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
            // Uploads only while the progress dialog is still showing; if it was dismissed in the
            // meantime, this file is not uploaded and the chain stops here.
            if (result.equals("Success")) {
                if (mMyProgressDialog.isShowing()) {
                    sendImageFileToOSS(filePath);
                }
            } else {
                // On compression failure the dialog is closed and a toast shown, and no further
                // file in the batch is processed.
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

    private void sendImageFileToOSS(final String filePath) {
        // The object key is OSSConfig.PATH plus "image/client/" plus a key from
        // Utils.getImageObjectKey for the current user name; the returned task is kept so it can
        // be cancelled.
        PutObjectRequest put = new PutObjectRequest(OSSConfig.OSS_BUCKET,
                OSSConfig.PATH + "image/" + "client/"
                        + Utils.getImageObjectKey(mainApplication.getUserInfo().getUserName()),
                filePath);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        mLicenseImageOSSAsyncTask = MainApplication.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Only the object key is stored, not a full URL; the adapter prefixes
                // OSSConfig.IMAGE_URL_PRE when it loads the image.
                final String url = request.getObjectKey();
                // Advances the batch. With two picked files, the first success gives index 1 and
                // compresses the second; the second success gives index 2 and closes the dialog.
                index++;
                if (index < photos.size()) { //还有未上传的图片  则压缩并上传下一张
                    new CompressImageTask().execute(photos.get(index));
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dimissProgressDialog();
                        }
                    });
                }

                // Posted separately from starting the next compression, so each finished upload's
                // key is recorded even while the next file is in flight.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addPhoto(url);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, final ClientException clientExcepion, final ServiceException serviceException) {
                // Any failure closes the dialog and ends the batch. A client exception whose
                // message says the task was cancelled gets the cancel toast instead of the network
                // error.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressDialog();
                        if (clientExcepion != null && clientExcepion.getMessage().contains("This task is cancelled")) {  //如果是由于退出页面或取消上传导致的请求取消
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
     * The chosen position is stored before the permission check, because getPermissionYes reads it
     * only after permissions are granted.
     */
    private void showGetPictureWayDialog() {
        SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.get_picture_way));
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
     * The picker may add at most MAX_IMAGE minus the photos already uploaded, for example 2 - 1 =
     * 1 more. It reports back by broadcasting the given action, which initBroadCast handles.
     */
    private void fromPhone() {  //图片选择器
        Intent pickerIntent = new Intent(mContext, ImgFileListActivity.class);
        pickerIntent.putExtra("select_action", ADD_CLIENT_SELECT_IMAGE_ACTION);
        pickerIntent.putExtra("allow_count", MAX_IMAGE - mPictureUrl.size());
        pickerIntent.putExtra("is_multi_photo", true);
        mContext.startActivity(pickerIntent);
    }

    /**
     * Creates the compress folder if needed, names a .jpg after the current time and asks the
     * camera app to write there; the result returns to onActivityResult under FROM_CAMERA_CODE.
     */
    private void fromCamera() { //拍照
        PackageManager pm = mContext.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (!new File(Utils.getPath() + "compress/").exists()) {
                new File(Utils.getPath() + "compress/").mkdirs();
            }
            // The timestamp runs to milliseconds, so successive shots get distinct files.
            mImagePath = Utils.getPath() + "compress/" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";
            File imageFile = new File(mImagePath);
            Uri imageUri;
            if (Utils.hasN()) {
                String authority = getPackageName() + ".provider";
                imageUri = FileProvider.getUriForFile(mContext, authority, imageFile);
            } else {
                imageUri = Uri.fromFile(imageFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityNoAnimForResult(intent, FROM_CAMERA_CODE);
        } else {
            showToast(R.string.device_not_support_camera);
        }
    }

    //请求拍照权限
    private void requestPermissionTakingPictures() {
        // If all three permissions are already held, the action runs directly with null as the
        // granted list; otherwise AndPermission asks and then calls the method annotated with this
        // request code.
        if (AndPermission.hasPermission(this, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getPermissionYes(null);
        } else {
            AndPermission.with(this)
                    .requestCode(TAKING_PICTURES_FOR_PERMISSION_CODE)
                    .permission(Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(this)
                    .start();
        }
    }

    //授权成功
    @PermissionYes(TAKING_PICTURES_FOR_PERMISSION_CODE)
    private void getPermissionYes(List<String> grantedPermissions) {
        if (getPicWay == 0) {   //相机为0 使用相机
            fromCamera();
        } else {                //使用相册
            fromPhone();
        }
    }

    //授权失败
    @PermissionNo(TAKING_PICTURES_FOR_PERMISSION_CODE)
    private void getPermissionNo(List<String> deniedPermissions) {
        // Only permissions denied for good lead to the settings dialog; an ordinary denial does
        // nothing, and the user can tap the add tile again.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            showGetPermissionDialog();
        }
    }

    //显示权限Dialog
    private void showGetPermissionDialog() {
        // Dismisses any earlier dialog so that repeated denials don't stack copies.
        if (vGetPermissionDialog != null) {
            vGetPermissionDialog.dismiss();
        }
        vGetPermissionDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {

            }

            @Override
            public void onConfirm() {
                // Opens this app's page in system settings; its return is caught in
                // onActivityResult under TO_SET_THE_REQUEST_CODE_OF_THE_PAGE.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FROM_CAMERA_CODE: {  //拍照图片带回
                    // A missing path or an empty file means no picture was written, so the user is
                    // asked to take it again.
                    if (!TextUtils.isEmpty(mImagePath) && new File(mImagePath).length() > 0) {
                        addTakePhotoImage(mImagePath);
                    } else {
                        showToast(R.string.please_take_photo_try_again);
                    }
                    break;
                }
            }
        }
        //请求授权的页面返回
        if (requestCode == TO_SET_THE_REQUEST_CODE_OF_THE_PAGE) {
            if (vGetPermissionDialog != null) {
                vGetPermissionDialog.dismiss();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 发送请求
    private void saveUserInfoRequest(String name, String alipayAccount, String numberOhIdNumber) {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/user/modifyUserDetails";
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("salesmanName", name);
        params.put("gender", gender);
        params.put("alipayId", alipayAccount);
        params.put("idCode", numberOhIdNumber);
        params.put("idImages", mPictureUrl);    //证件照

        List<String> cities = new ArrayList<>();    //服务区域code
        for (Area area : mAreas) {
            cities.add(area.getArea_code());
        }

        params.put("serviceAreaCodes", cities);     //服务区域
        String requestData = JsonUtil.map2json(params);
        Map<String, String> map = new ArrayMap<>();
        map.put("requestData", requestData);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog closes as soon as any response arrives, before
                        // parsing.
                        dimissProgressDialog();
                        ParseDataHandler<BaseResponseData> handler = new ParseDataHandler<>(mHandler, response);
                        handler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                            @Override
                            public BaseResponseData executeParseData(String json) {
                                BaseResponseData baseResponseData = JsonUtil.toObject(json, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                }
                                return baseResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData baseResponseData) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    // On success the cached user is marked complete with "1" and
                                    // the screen closes.
                                    mainApplication.getUserInfo().setIsComplate("1");
                                    showToast(R.string.user_msg_is_complate);
                                    goBack();
                                } else {
                                    handlerException(baseResponseData);
                                }
                            }
                        });
                        handler.start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(map);
        request.setTag(TAG);
        queue.add(request);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the pending camera file path across recreation; onRestoreInstanceState reads it
        // back under the same key.
        outState.putString("mImagePath", mImagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImagePath = savedInstanceState.getString("mImagePath");
    }

    @Override
    protected void onDestroy() {
        // Unregisters the picker receiver and cancels only the latest upload; that upload's
        // failure callback then reports the cancellation.
        super.onDestroy();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        if (mLicenseImageOSSAsyncTask != null) { //取消图片上传
            mLicenseImageOSSAsyncTask.cancel();
        }
    }

    //上传图片控件
    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {
        private List<String> mList;

        PictureAdapter(List<String> list) {
            mList = list;
        }

        @Override
        public int getItemCount() {
            return mList == null ? 1 : mList.size() + 1;    //如果图片不为空 则大小为图片集合大小 + 1  否则为1
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The last position is always the add tile; for example, one photo gives a count of 2,
            // and position 1 is the tile.
            if (getItemCount() == (position + 1)) {    //判断是否是最后一条
                holder.vDeleteImage.setVisibility(View.GONE);
                holder.vSelectImage.setImageResource(R.mipmap.ic_add_image);
                holder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGetPictureWayDialog();
                    }
                });
            } else {   //显示图片
                holder.vDeleteImage.setVisibility(View.VISIBLE);
                holder.vDeleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses getAdapterPosition rather than the bound position, because earlier
                        // removals may have shifted this item since it was bound.
                        mPictureUrl.remove(holder.getAdapterPosition());
                        notifyDataSetChanged(mPictureUrl);
                        checkData();
                    }
                });
                // Clears the click listener left over from when this recycled holder showed the
                // add tile.
                holder.vSelectImage.setOnClickListener(null);
                // Loads IMAGE_URL_PRE plus the stored key, caches the source image on disk, and
                // shows the default image while loading or on error.
                Glide.with(mContext)
                        .load(OSSConfig.IMAGE_URL_PRE + mList.get(position))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.mipmap.image_product_default)
                        .error(R.mipmap.image_product_default)
                        .into(holder.vSelectImage);
            }

            // With MAX_IMAGE photos the count is 3 and position 2 is the add tile, so it is
            // collapsed; every other position is explicitly shown again, because holders are
            // recycled.
            if (position == MAX_IMAGE) {  //图片数量为2张隐藏第三个view
                holder.setVisibility(false);
            } else {
                holder.setVisibility(true);
            }
        }

        /**
         * Swaps the list reference and redraws everything; callers pass mPictureUrl, the same list
         * the adapter already holds.
         */
        public void notifyDataSetChanged(List<String> list) {
            mList = list;
            notifyDataSetChanged();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView vSelectImage;
            private View vDeleteImage;

            MyViewHolder(View itemView) {
                super(itemView);
                vSelectImage = (ImageView) itemView.findViewById(R.id.iv_select_image);
                vDeleteImage = itemView.findViewById(R.id.delete_image);
            }

            /**
             * Hiding sets width and height to 0 as well as GONE, so the grid keeps no gap for the
             * cell; showing restores WRAP_CONTENT height and MATCH_PARENT width.
             */
            public void setVisibility(boolean found) {
                RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                if (found) {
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

}
