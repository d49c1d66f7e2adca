/*
 * Drives one store visit screen: it loads the store details and task list from the server, then
 * walks the user through sign-in, location pictures, the task rows and leaving. Each server call
 * is a Volley POST whose raw reply goes to a ParseDataHandler. The handler parses the reply in
 * executeParseData and hands the resulting BaseResponseData to onResult, which updates the UI.
 * setDataToView, onVisitFinish and the submit callback all write the two flags isStartVisit and
 * isVisitFinish. The inner adapter reads these flags when it draws rows, so a flag change shows in
 * the rows only when they are next drawn. Three task codes first fetch the store's contracted
 * dealers and show a picker, and the chosen dealer's ids are forwarded to the next screen.
 */
package com.dalviren.you.ui.visit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.constants.ReportType;
import com.dalviren.you.event.VisitFinishEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ClientMessage;
import com.dalviren.you.model.VisitTaskListInfo;
import com.dalviren.you.model.VisitTaskListInfo.StroreInfo;
import com.dalviren.you.model.VisitTaskListInfo.Task;
import com.dalviren.you.ui.client.ClientDetailsActivity2;
import com.dalviren.you.ui.display.DisplayApplyActivity;
import com.dalviren.you.ui.product.ProductListActivity;
import com.dalviren.you.ui.stock.StockUploadActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.MyProgressDialog;
import com.dalviren.you.widget.SelectClientMessageDialog;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VisitTaskActivity extends BaseActivity {

    /**
     * Dealer ids from the latest pick in the dealer dialog. They start empty, are overwritten by
     * each selection, and are then passed on as extras.
     */
    private String dealerId = "";
    private String cdsDealerId = "";
    /**
     * Step codes compared against server values and sent as the submit type. DWPZ is passed when
     * the location pictures layout opens its screen; QD is sent by the sign-in view and LD by the
     * leave view.
     */
    public static final String VISIT_TYPE_DWPZ = "DWPZ";
    public static final String VISIT_TYPE_QD = "QD";
    public static final String VISIT_TYPE_LD = "LD";
    /**
     * Both flags are the string "1" as the server sends it. Because TextUtils.equals is used, any
     * other value, including null, counts as not finished or not required.
     */
    public static final String HAS_FINISH = "1";
    public static final String IS_MUST = "1";

    /**
     * Both come from the launching intent and are sent with the requests and forwarded to the
     * child screens. Either is null if its extra is absent.
     */
    private String storeId, planId;
    private ListView vListView;
    /**
     * Set by setDataToView. The dealer dialog reads the store name and address from it, so a list
     * load must have succeeded before a dealer is picked.
     */
    private StroreInfo stroreInfo;

    private TextView vStoreName, vStoreAddress, vLastestVisitTime, vSignInTime, vLeaveTime, vLocationPicturesText;
    private View vSignIn, vLeave, vLocationPicturesLayout, vUnfinishLocationPictures, vFinishLocationPictures,
            vPointSignIn, vPointLeave, vPointVisitTask;
    private StatusSwitchLayout vStatusSwitchLayout;

    private VisitTaskAdapter mVisitTaskAdapter;
    private boolean isStartVisit;  // 是否开始拜访了
    private boolean isVisitFinish;  // 是否拜访完毕了

    /**
     * Task codes matched in the row click switch. A code not listed there shows the update-version
     * toast instead of opening a screen.
     */
    public static final String VISIT_TYPE_CPXX = "CPXX";
    public static final String VISIT_TYPE_CLZS = "CLZS";
    public static final String VISIT_TYPE_ZDXD = "ZDXD";
    public static final String VISIT_TYPE_KCSC = "KCSC";
    public static final String VISIT_TYPE_JHD = "JHD";
    public static final String VISIT_TYPE_BFZJ = "BFZJ";
    public static final String VISIT_TYPE_WTJY = "WTJY";
    public static final String VISIT_TYPE_JPTB = "JPTB";
    public static final String VISIT_TYPE_ZHPJ = "ZHPJ";
    public static final String VISIT_TYPE_JPLD = "JPLD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initView, and initView before setListener, because the
        // listeners attach to the views looked up there. The first load runs last, so its
        // callbacks find every view ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_task);
        initToolBar(R.string.visit_task, 0, R.color.white);
        initView();
        setListener();
        getVisitTaskListRequest();
    }

    @Override
    protected void initView() {
        // The intent extras are read here, before any request is built, because every request and
        // child screen uses them.
        storeId = getIntent().getStringExtra("store_id");
        planId = getIntent().getStringExtra("plan_id");
        vStoreName = (TextView) findViewById(R.id.tv_store_name);
        vStoreAddress = (TextView) findViewById(R.id.tv_store_address);
        vLastestVisitTime = (TextView) findViewById(R.id.lastest_visit_time);
        vSignIn = findViewById(R.id.sign_in);
        vSignInTime = (TextView) findViewById(R.id.sign_in_time);
        vLeave = findViewById(R.id.leave);
        vLeaveTime = (TextView) findViewById(R.id.leave_time);
        vLocationPicturesLayout = findViewById(R.id.layout_location_pictures);
        vLocationPicturesText = (TextView) findViewById(R.id.tv_location_pictures);
        vUnfinishLocationPictures = findViewById(R.id.unfinish_location_pictures);
        vFinishLocationPictures = findViewById(R.id.finish_location_pictures);
        vPointSignIn = findViewById(R.id.point_sign_in);
        vPointLeave = findViewById(R.id.point_leave);
        vPointVisitTask = findViewById(R.id.point_visit_task);

        View vLayoutContent = findViewById(R.id.layout_content);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        // The status layout switches between this content, a request (loading) layout and a
        // failure layout. Clicking the failure layout retries the load.
        vStatusSwitchLayout.setContentView(vLayoutContent);
        vListView = (ListView) findViewById(R.id.listView);

        mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);
    }

    @Override
    protected void setListener() {
        // Opens client details for the same store. This view stays clickable whatever the visit
        // state.
        findViewById(R.id.layout_client_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ClientDetailsActivity2.class);
                intent.putExtra("store_id", storeId);
                startActivity(intent);
            }
        });

        // Retries a failed first load: the request layout is shown, then the whole task list is
        // fetched again.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getVisitTaskListRequest();
            }
        });

        // Posts the step code. The view's visibility and the time text change only in
        // submitVisitTaskRequest's success callback.
        vSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVisitTaskRequest(VISIT_TYPE_QD);
            }
        });

        // Setting up the listener does not decide whether the layout is usable. setDataToView and
        // the sign-in callback enable it only after sign-in, and it is disabled again once the
        // pictures are reported done.
        vLocationPicturesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LocationTakePicturesActivity.class);
                intent.putExtra("store_id", storeId);
                intent.putExtra("plan_id", planId);
                intent.putExtra("visit_type", VISIT_TYPE_DWPZ);
                startActivity(intent);
            }
        });

        // This view is enabled only while every required task is finished; see the checks in
        // setDataToView and onVisitFinish.
        vLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVisitTaskRequest(VISIT_TYPE_LD);
            }
        });
    }

    /**
     * Applies one server snapshot of the visit to the views and flags. It runs after each
     * successful list load, including retries.
     */
    private void setDataToView(VisitTaskListInfo visitTaskListInfo) {
        stroreInfo = visitTaskListInfo.getStroreInfo();
        vStoreName.setText(stroreInfo.getStoreName());
        vStoreAddress.setText(stroreInfo.getStoreAddress());
        vLastestVisitTime.setText(getString(R.string.lastest_visit_time_value, stroreInfo.getLastTime(), stroreInfo
                .getNoVisitDays()));

        // The adapter is built once. Later loads swap its list in place, so the ListView keeps the
        // same adapter.
        List<Task> list = visitTaskListInfo.getTaskList();
        if (mVisitTaskAdapter == null) {
            mVisitTaskAdapter = new VisitTaskAdapter(list);
            vListView.setAdapter(mVisitTaskAdapter);
        } else {
            mVisitTaskAdapter.notifyDataSetChanged(list);
        }

        // Progress is drawn as a chain: sign-in, then location pictures, then tasks. isStartVisit
        // is set, making task rows clickable, only when both sign-in and location pictures are
        // reported done.
        if (TextUtils.equals(HAS_FINISH, stroreInfo.getIsSigned())) {
            vSignIn.setVisibility(View.GONE);
            vSignInTime.setVisibility(View.VISIBLE);
            vSignInTime.setText(stroreInfo.getBeginVisitTime());
            vLocationPicturesLayout.setEnabled(true);
            vLocationPicturesText.setEnabled(true);
            vPointSignIn.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_green));
            if (TextUtils.equals(HAS_FINISH, stroreInfo.getIsLocation())) {
                vFinishLocationPictures.setVisibility(View.VISIBLE);
                vUnfinishLocationPictures.setVisibility(View.GONE);
                // The pictures are already taken, so the layout is disabled and they cannot be
                // taken again.
                vLocationPicturesLayout.setEnabled(false);

                isStartVisit = true;
                vPointVisitTask.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_green));
            } else {
                vFinishLocationPictures.setVisibility(View.GONE);
                vUnfinishLocationPictures.setVisibility(View.VISIBLE);
                vLocationPicturesLayout.setEnabled(true);
            }
        } else {
            // Not signed in yet, so the picture step stays disabled until sign-in succeeds.
            vSignIn.setVisibility(View.VISIBLE);
            vSignInTime.setVisibility(View.GONE);
            vLocationPicturesLayout.setEnabled(false);
            vLocationPicturesText.setEnabled(false);
        }

        // Once the user has left, isVisitFinish makes the adapter disable every unfinished row.
        if (TextUtils.equals(HAS_FINISH, stroreInfo.getIsLeave())) {
            vPointLeave.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_green));
            vLeave.setVisibility(View.GONE);
            vLeaveTime.setVisibility(View.VISIBLE);
            vLeaveTime.setText(stroreInfo.getEndVisitTime());

            isVisitFinish = true;
        } else {
            vLeave.setVisibility(View.VISIBLE);
            vLeaveTime.setVisibility(View.GONE);
            // Leaving is allowed only if every task whose required flag is "1" also has isVisit
            // "1". Example: tasks A (required, done), B (required, not done) and C (optional, not
            // done). B clears the flag, so leave is disabled. With no required tasks, or an empty
            // list, leave stays enabled.
            boolean leaveFlag = true;
            for (int i = 0; i < list.size(); i++) {
                Task task = list.get(i);
                if (TextUtils.equals(IS_MUST, task.getRequiredFlag())) {
                    if (!TextUtils.equals(HAS_FINISH, task.getIsVisit())) {
                        leaveFlag = false;
                    }
                }
            }
            vLeave.setEnabled(leaveFlag);
        }
    }

    /**
     * Receives VisitFinishEvent through EventBus with ThreadMode.POSTING, so it runs on whichever
     * thread posted the event. The view updates here need that thread to be the main thread, and
     * they need mVisitTaskAdapter to exist already.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onVisitFinish(VisitFinishEvent event) {
        // Any code other than the picture step is treated as a task code. The first row with that
        // code is marked finished locally, without reloading from the server.
        if (!TextUtils.equals(VISIT_TYPE_DWPZ, event.visitType)) {
            for (int i = 0; i < mVisitTaskAdapter.getCount(); i++) {
                String taskCode = mVisitTaskAdapter.getItem(i).getTaskCode();
                if (TextUtils.equals(taskCode, event.visitType)) {
                    mVisitTaskAdapter.getItem(i).setIsVisit(HAS_FINISH);
                    mVisitTaskAdapter.notifyDataSetChanged();
                    break;
                }
            }
            // Same required-task check as in setDataToView, run on the adapter's current rows
            // after the update above.
            boolean leaveFlag = true;
            for (int i = 0; i < mVisitTaskAdapter.getCount(); i++) {
                Task task = mVisitTaskAdapter.getItem(i);
                if (TextUtils.equals(IS_MUST, task.getRequiredFlag())) {
                    if (!TextUtils.equals(HAS_FINISH, task.getIsVisit())) {
                        leaveFlag = false;
                    }
                }
            }
            // Rows drawn after this see the visit as not finished, so unfinished rows are
            // clickable again while isStartVisit holds.
            isVisitFinish = false;
            vLeave.setEnabled(leaveFlag);
        } else {
            // Picture step done: this mirrors the finished branch of setDataToView, then redraws
            // so the rows become enabled through isStartVisit.
            vFinishLocationPictures.setVisibility(View.VISIBLE);
            vUnfinishLocationPictures.setVisibility(View.GONE);
            vLocationPicturesLayout.setEnabled(false);

            isStartVisit = true;
            vPointVisitTask.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_green));
            mVisitTaskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the store info and task list for storeId and planId, then passes them to
     * setDataToView.
     */
    private void getVisitTaskListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/visit/getVisitTaskList";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("storeId", storeId);
        map.put("planId", planId);
        System.out.println("拜访任务----" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String res) {
                        System.out.println("res:" + res);
                        BaseResponseData responseInfo = JsonUtil.toObject(res, BaseResponseData.class);
                        // A VisitTaskListInfo is attached only for a success code. Otherwise no
                        // response object is set here, and onResult takes the error path.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseInfo.getCode())) {
                            VisitTaskListInfo visitTaskListInfo = JsonUtil.parseVisitTaskList(res);
                            responseInfo.setResponseObject(visitTaskListInfo);
                        }
                        return responseInfo;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            vStatusSwitchLayout.showContentLayout();
                            VisitTaskListInfo visitTaskListInfo = (VisitTaskListInfo) result
                                    .getResponseObject();
                            setDataToView(visitTaskListInfo);
                        } else {
                            // On a failure after an earlier load, the previous data stays on
                            // screen. The failure layout replaces the content only when no list
                            // was ever loaded.
                            handlerException(result);
                            if (mVisitTaskAdapter == null) {
                                vStatusSwitchLayout.showFailureLayout();
                            }
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                // A network error also shows the failure layout when a list was loaded but is
                // empty.
                if (mVisitTaskAdapter == null || mVisitTaskAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Every request in this activity is built the same way: a session cookie header, form
        // params from the map, and the activity TAG so the queue can cancel them as a group.
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(map));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);
    }

    /** 获取门店签约的经销商列表 */
    private void getDealerTypeList(final int position) {
        // A progress dialog covers the call and is dismissed on both the result path and the error
        // path.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/listSalesmanContractDealer";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("storeId", storeId);
        map.put("dealerName", "");
        // Page 1 with 1000 per page fetches one page of up to 1000 dealers, which is used as the
        // whole list.
        map.put("pageOffset", "1");
        map.put("pageNumber", "1000");  // 查询全部数据
        System.out.println("绑定的经销商----" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String res) {
                        BaseResponseData responseInfo = JsonUtil.toObject(res, BaseResponseData.class);
                        List<ClientMessage> list;
                        // The dealer list is attached only on success. onResult casts it back to
                        // List<ClientMessage>.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseInfo.getCode())) {
                            list = JsonUtil.parseDealerList(res);
                            responseInfo.setResponseObject(list);
                        }
                        return responseInfo;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ClientMessage> list = (List<ClientMessage>) result.getResponseObject();
                            // With no contracted dealer, only a toast appears and no dialog opens.
                            if (list == null || list.size() == 0) {
                                showToast("暂无签约经销商");
                            } else {
                                // position is the destination code chosen by the task row: 1 opens
                                // stock upload, 2 the purchase order and 3 display apply.
                                showMultipleChoiceDialog(list, position);
                            }
                        } else {
                            handlerException(result);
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
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(map));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);
    }

    private void showMultipleChoiceDialog(List<ClientMessage> list, final int position) {

        SelectClientMessageDialog messageDialog = new SelectClientMessageDialog(mContext, R.style.dialog);
        messageDialog.setListData(list);
        messageDialog.setDialogClickCallBack(new SelectClientMessageDialog.DialogClickCallBack() {
            @Override
            public void onSelectPosition(SelectClientMessageDialog dialog, ClientMessage message) {
                dialog.dismiss();
                // The pick is kept in the fields, so a later pick overwrites it. A null or empty
                // id stops here with a toast.
                dealerId = message.getMessgaeId();
                cdsDealerId = message.getCdsMsgId();
                if (null == dealerId || dealerId.equals("")) {
                    showToast("请先选择经销商");
                } else {
                    switch (position) {
                    // 库存上传
                    case 1:
                        // Stock upload needs the store's name and address from stroreInfo as well
                        // as both dealer ids.
                        Intent promotionIntent = new Intent(mContext, StockUploadActivity.class);
                        promotionIntent.putExtra("storeId", storeId);
                        promotionIntent.putExtra("dealerId", dealerId);
                        promotionIntent.putExtra("cdsDealerId", cdsDealerId);
                        promotionIntent.putExtra("storeName", stroreInfo.getStoreName());
                        promotionIntent.putExtra("storeAddress", stroreInfo.getStoreAddress());
                        promotionIntent.putExtra("reportType", ReportType.VISIT_REPORT_TYPE);
                        promotionIntent.putExtra("planId", planId);
                        startActivity(promotionIntent);
                        break;

                        // 生成进货单
                    case 2:
                        // The purchase order screen takes the store id under the key "id", not
                        // "storeId".
                        Intent orderIntent = new Intent(mContext, PurchaseOrderUploadActivity.class);
                        orderIntent.putExtra("id", storeId);
                        orderIntent.putExtra("dealerId", dealerId);
                        orderIntent.putExtra("cdsDealerId", cdsDealerId);
                        orderIntent.putExtra("storeName", stroreInfo.getStoreName());
                        orderIntent.putExtra("storeAddress", stroreInfo.getStoreAddress());
                        orderIntent.putExtra("reportType", ReportType.VISIT_REPORT_TYPE);
                        orderIntent.putExtra("planId", planId);
                        startActivity(orderIntent);
                        break;

                        // 申请陈列
                    case 3:
                        // Display apply gets ids only, with no store name or address.
                        Intent displayIntent = new Intent(mContext, DisplayApplyActivity.class);
                        displayIntent.putExtra("storeId", storeId);
                        displayIntent.putExtra("reportType", ReportType.VISIT_REPORT_TYPE);
                        displayIntent.putExtra("planId", planId);
                        displayIntent.putExtra("dealerId", dealerId);
                        displayIntent.putExtra("cdsDealerId", cdsDealerId);
                        startActivity(displayIntent);
                        break;

                    // Any other position does nothing; the task rows pass only 1 to 3.
                    default:
                        break;
                    }
                }
            }
        });
        messageDialog.show();
    }

    /**
     * Posts a sign-in or leave step and, on success, shows the time the server returns.
     */
    private void submitVisitTaskRequest(final String visitType) {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/visit/submitVisitTask";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("storeId", storeId);
        map.put("type", visitType);
        map.put("planId", planId);
        System.out.println("提交任务---" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress dialog closes here, before parsing. The dealer list request instead
                // closes it in onResult.
                dimissProgressDialog();
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String res) {
                        BaseResponseData responseInfo = JsonUtil.toObject(res, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseInfo.getCode())) {
                            String time = JsonUtil.parseVisitTaskTime(res);
                            responseInfo.setResponseObject(time);
                        }
                        return responseInfo;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            String time = (String) result.getResponseObject();
                            // Only the sign-in code takes this branch. Every other code, which
                            // from the leave view is LD, takes the leave branch.
                            if (TextUtils.equals(visitType, VISIT_TYPE_QD)) {
                                // A successful sign-in does not set isStartVisit, so the rows stay
                                // disabled until the picture step is reported done.
                                vSignIn.setVisibility(View.GONE);
                                vSignInTime.setVisibility(View.VISIBLE);
                                vSignInTime.setText(time);
                                vLocationPicturesLayout.setEnabled(true);
                                vLocationPicturesText.setEnabled(true);
                                vPointSignIn.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_green));
                            } else {
                                vLeaveTime.setVisibility(View.VISIBLE);
                                vLeave.setVisibility(View.GONE);
                                vLeaveTime.setText(time);
                                vPointLeave.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_green));

                                // Marking the visit finished and redrawing disables every
                                // unfinished row.
                                isVisitFinish = true;
                                mVisitTaskAdapter.notifyDataSetChanged();
                            }
                        } else {
                            handlerException(result);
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
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(map));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);
    }

    /**
     * Draws the task rows and routes their clicks. A row's enabled state comes from the activity's
     * isStartVisit and isVisitFinish flags and from the task's own isVisit flag.
     */
    private class VisitTaskAdapter extends BaseAdapter {

        private List<Task> list;

        private VisitTaskAdapter(List<Task> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty. getItem below has no such guard, so callers must stay
            // below getCount.
            return list == null ? 0 : list.size();
        }

        @Override
        public Task getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; every item reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Task task = list.get(position);
            ViewHolder viewHolder;
            // Rows are recycled. A new view gets a ViewHolder stored as its tag, and a reused view
            // hands its holder back.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_task, parent,
                        false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // INVISIBLE rather than GONE keeps the marker's space in the row.
            viewHolder.vHasMust.setVisibility(TextUtils.equals(IS_MUST, task.getRequiredFlag()) ? View.VISIBLE
                    : View.INVISIBLE);
            viewHolder.vPlanTitle.setText(task.getTaskName());

            // There are three states. Before the visit starts, every row is disabled and shown
            // unfinished. Once started, finished rows are disabled. After leaving, unfinished rows
            // are disabled too. Example: after leaving, a row with isVisit "1" and one with "0"
            // are both disabled.
            if (isStartVisit) {
                // The row is re-enabled first because a recycled view may still carry the disabled
                // state of the row it showed before.
                convertView.setEnabled(true);
                viewHolder.vPlanTitle.setEnabled(true);
                if (TextUtils.equals(HAS_FINISH, task.getIsVisit())) {
                    viewHolder.vFinish.setVisibility(View.VISIBLE);
                    viewHolder.vUnfinish.setVisibility(View.GONE);
                    convertView.setEnabled(false);
                } else {
                    viewHolder.vFinish.setVisibility(View.GONE);
                    viewHolder.vUnfinish.setVisibility(View.VISIBLE);
                    if (isVisitFinish) {
                        convertView.setEnabled(false);
                    }
                }
            } else {
                convertView.setEnabled(false);
                viewHolder.vPlanTitle.setEnabled(false);
                viewHolder.vFinish.setVisibility(View.GONE);
                viewHolder.vUnfinish.setVisibility(View.VISIBLE);
            }

            // A fresh listener on each draw binds the current task. On a disabled row the click is
            // not dispatched.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (task.getTaskCode()) {
                    case VISIT_TYPE_CPXX:
                        Intent productInfo = new Intent(mContext, ProductInfoActivity.class);
                        productInfo.putExtra("storeId", storeId);
                        productInfo.putExtra("planId", planId);
                        startActivity(productInfo);
                        break;
                    case VISIT_TYPE_CLZS:
                        // Dealer-based tasks first fetch the dealer list; the number selects the
                        // destination in showMultipleChoiceDialog.
                        getDealerTypeList(3);
                        break;
                    case VISIT_TYPE_ZDXD:
                        Intent order = new Intent(mContext, ProductListActivity.class);
                        // This screen takes the store id under "store_id".
                        order.putExtra("store_id", storeId);
                        startActivity(order);
                        break;
                    case VISIT_TYPE_KCSC:
                        getDealerTypeList(1);
                        break;
                    case VISIT_TYPE_JHD:
                        getDealerTypeList(2);
                        break;
                    case VISIT_TYPE_BFZJ:
                        Intent intent = new Intent(mContext, LocationTakePicturesActivity.class);
                        intent.putExtra("store_id", storeId);
                        intent.putExtra("plan_id", planId);
                        // The task code is passed through as the visit type. The picture step uses
                        // the same activity with DWPZ.
                        intent.putExtra("visit_type", task.getTaskCode());
                        startActivity(intent);
                        break;
                    case VISIT_TYPE_JPTB:
                        Intent competingProductIntent = new Intent(mContext, CompetingProductReportActivity.class);
                        competingProductIntent.putExtra("storeId", storeId);
                        competingProductIntent.putExtra("planId", planId);
                        startActivity(competingProductIntent);
                        break;
                    case VISIT_TYPE_WTJY:
                        Intent questionIntent = new Intent(mContext, QuestionSuggestionActivity.class);
                        questionIntent.putExtra("storeId", storeId);
                        questionIntent.putExtra("planId", planId);
                        startActivity(questionIntent);
                        break;
                    case VISIT_TYPE_ZHPJ:
                        Intent overViewIntent = new Intent(mContext, OverViewActivity.class);
                        overViewIntent.putExtra("storeId", storeId);
                        overViewIntent.putExtra("planId", planId);
                        startActivity(overViewIntent);
                        break;
                    case VISIT_TYPE_JPLD:
                        Intent competingProductHighLightIntent =
                                new Intent(mContext, CompetingProductHighLightActivity.class);
                        competingProductHighLightIntent.putExtra("storeId", storeId);
                        competingProductHighLightIntent.putExtra("planId", planId);
                        startActivity(competingProductHighLightIntent);
                        break;
                    default:
                        // An unrecognised task code shows an update-version toast and opens
                        // nothing.
                        showToast(R.string.please_update_version);
                        break;
                    }
                }
            });

            return convertView;
        }

        /**
         * Replaces the list reference rather than copying it, then redraws. onVisitFinish edits
         * these same Task objects through getItem.
         */
        public void notifyDataSetChanged(List<Task> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Caches the row's child views so getView does not look them up on every redraw.
         */
        class ViewHolder {
            private TextView vPlanTitle;
            private View vUnfinish, vFinish, vHasMust;

            public ViewHolder(View view) {
                vPlanTitle = (TextView) view.findViewById(R.id.tv_visit_plan_title);
                vUnfinish = view.findViewById(R.id.unfinish);
                vFinish = view.findViewById(R.id.finish);
                vHasMust = view.findViewById(R.id.has_must);
            }
        }
    }

}
