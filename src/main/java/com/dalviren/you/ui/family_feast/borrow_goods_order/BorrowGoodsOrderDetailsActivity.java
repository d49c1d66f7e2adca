/*
 * Shows one borrow-goods order that it fetches from the server using the id passed in the
 * launching intent, and lets the user act on it. onCreate wires the views and listeners, then
 * getBorrowGoodsOrderDetailsRequest posts billId and pageType. On a success code, setDataToView
 * fills the header, the footer and up to four list adapters, and picks the bottom action bar from
 * the "is_leader" extra and the order status. Cancelling and approving send their own POST
 * requests and announce the outcome through EventBus events, while reject, endorse, relation and
 * create-order open other screens with billId. The field info stays null until the first
 * successful load and decides whether a failed load shows the failure layout.
 */
package com.dalviren.you.ui.family_feast.borrow_goods_order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;

import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.CancelOrderEvent;
import com.dalviren.you.event.CreateOrderSuccessEvent;
import com.dalviren.you.event.MessageReadEvent;
import com.dalviren.you.event.SelfOrderStateChangeEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.FeastBorrowGoodsOrderDetails;
import com.dalviren.you.ui.workread.EndorseActivity;
import com.dalviren.you.ui.workread.RejectActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every request built here is tagged with TAG, added to queue, and given a header from
 * Utils.getHttpHeader built with the application cookie.
 */
public class BorrowGoodsOrderDetailsActivity extends BaseActivity {
    public static final String PAGE_TYPE_XQ = "1";  //代表详情
    /**
     * Passed as the "page_type" extra when RejectActivity and EndorseActivity are opened.
     */
    public static final String PAGE_TYPE_SP = "2";  //代表审批
    /**
     * Compared with the "is_leader" intent extra in setDataToView. "1" shows only the approval
     * bar, "0" can show the cancel bar, and any other value, including a missing extra, leaves the
     * choice to the order status.
     */
    public static final String IS_LEADER = "1";  //审核
    public static final String NOT_LEADER = "0";

    private ConfirmCancelDialog mCancelOrderDialog;
    private LayoutInflater mInflater;
    private StatusSwitchLayout vStatusSwitchLayout;
    private ListView vProductListView;
    private TextView vOrderCode;
    private TextView vOrderTime;
    private TextView vOrderState;
    private TextView vContactName;
    private TextView vContactPhone;
    private TextView vContactAddress;
    private TextView vFeastDate;
    private TextView vFeastRemark;
    private View vProductGiftLayout;
    private ListView vProductGiftListView;
    private TextView vProductGiftNum;
    private TextView vTotalAmount;
    private View vGiftLayout;
    private ListView vGiftListView;
    private View vProcessLayout;
    private ListView vProcessListView;
    /**
     * Last order rendered by setDataToView, and null until the first successful load. The request
     * callbacks use it to tell a first-time failure, which shows the failure layout, from a failed
     * reload, which keeps the old content.
     */
    private FeastBorrowGoodsOrderDetails info;
    /**
     * Order id from the "order_id" extra. It is sent as "billId" in all three requests and
     * forwarded to every screen opened from here.
     */
    private String billId;
    private View vCancelOrderLayout;
    private View vCreateOrderLayout;
    private View vWorkReadLayout;
    private ProductListAdapter mProductListAdapter;
    private ProcessAdapter mProcessAdapter;
    private GiftAdapter mGiftAdapter;
    private PruductGiftAdapter mPruductGiftAdapter;
    /**
     * Two fixed decimals for money, shared by the total and the product rows: 12.5 prints as 12.50
     * and 3 as 3.00.
     */
    private DecimalFormat format = new DecimalFormat("0.00");
    /**
     * Status from the launching intent, not from the loaded order. It is forwarded to
     * CreateOrderActivity and copied into CancelOrderEvent.
     */
    private String status;
    /**
     * Sent unchanged as requestType in the details request.
     */
    private String pageType;
    private String isLeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before anything else because the four adapters inflate their rows with mInflater.
        mInflater = getLayoutInflater();
        setContentView(R.layout.activity_borrow_goods_order_details);
        initToolBar(R.string.borrow_goods_order_details, R.string.relation, R.color.white);
        // initView must run before setListener, which attaches listeners to the views it looks up.
        // The request goes last because its callbacks write into those views.
        initView();
        setListener();
        getBorrowGoodsOrderDetailsRequest();
    }

    @Override
    protected void initView() {
        // Any of these extras may be absent, and getStringExtra then gives null; setDataToView
        // treats a null isLeader as neither leader value.
        billId = getIntent().getStringExtra("order_id");
        isLeader = getIntent().getStringExtra("is_leader");
        status = getIntent().getStringExtra("status");
        pageType = getIntent().getStringExtra("page_type");
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        View vContent = findViewById(R.id.layout_content);
        // Registering the content view lets vStatusSwitchLayout switch between it and its request
        // and failure layouts, which the request callbacks and the retry listener select.
        vStatusSwitchLayout.setContentView(vContent);
        vProductListView = (ListView) findViewById(R.id.listView);
        View vHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_borrow_goods_order_details, vProductListView, false);
        View vFooterView = LayoutInflater.from(mContext).inflate(R.layout.footer_borrow_goods_order_details, vProductListView, false);
        // Header and footer are added here, before setDataToView sets any adapter, because on
        // older Android versions addHeaderView cannot follow setAdapter.
        vProductListView.addHeaderView(vHeaderView);
        vProductListView.addFooterView(vFooterView);
        // The order fields live in the inflated header, so they are looked up in vHeaderView
        // rather than in the activity layout.
        vOrderCode = (TextView) vHeaderView.findViewById(R.id.tv_order_number);
        vOrderTime = (TextView) vHeaderView.findViewById(R.id.tv_order_time);
        vOrderState = (TextView) vHeaderView.findViewById(R.id.tv_order_state);
        vContactName = (TextView) vHeaderView.findViewById(R.id.tv_contact_name);
        vContactPhone = (TextView) vHeaderView.findViewById(R.id.tv_contact_phone);
        vContactAddress = (TextView) vHeaderView.findViewById(R.id.tv_contact_address);
        vFeastDate = (TextView) vHeaderView.findViewById(R.id.tv_feast_date);
        vFeastRemark = (TextView) vHeaderView.findViewById(R.id.tv_feast_remark);
        // The gift, total and process sections sit in the footer below the product rows, each with
        // its own nested ListView.
        vProductGiftLayout = vFooterView.findViewById(R.id.layout_product_gift);
        vProductGiftListView = (ListView) vFooterView.findViewById(R.id.lv_product_gift);
        vProductGiftNum = (TextView) vFooterView.findViewById(R.id.tv_product_gift_num);
        vTotalAmount = (TextView) vFooterView.findViewById(R.id.tv_total_amount);
        vGiftLayout = vFooterView.findViewById(R.id.layout_gift);
        vGiftListView = (ListView) vFooterView.findViewById(R.id.lv_gift);
        vProcessLayout = vFooterView.findViewById(R.id.layout_process);
        vProcessListView = (ListView) vFooterView.findViewById(R.id.lv_process);
        // These three bottom bars are shown or hidden together by setButtonViewVisibility.
        vCancelOrderLayout = findViewById(R.id.layout_cancel_order);
        vCreateOrderLayout = findViewById(R.id.layout_create_order);
        vWorkReadLayout = findViewById(R.id.layout_work_read);
    }

    @Override
    protected void setListener() {
        // The toolbar's menu text opens the relation screen with the extra key "billId", unlike
        // the "order_id" key used for the other screens.
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,BorrowGoodsOrderRelationActivity.class);
                intent.putExtra("billId",billId);
                startActivity(intent);
            }
        });
        vCreateOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the status from the intent, not the loaded order's status.
                Intent intent = new Intent(mContext, CreateOrderActivity.class);
                intent.putExtra("order_id", billId);
                intent.putExtra("status", status);
                startActivity(intent);
            }
        });
        vCancelOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel request is sent only from the dialog's confirm button.
                showCancelOrderDialog();
            }
        });
        // Reject, endorse and pass belong to the approval bar, which setDataToView shows only when
        // isLeader equals IS_LEADER.
        findViewById(R.id.layout_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RejectActivity.class);
                intent.putExtra("order_id", billId);
                intent.putExtra("page_type",PAGE_TYPE_SP);
                startActivity(intent);
            }
        });
        findViewById(R.id.layout_endorse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EndorseActivity.class);
                intent.putExtra("order_id", billId);
                intent.putExtra("page_type",PAGE_TYPE_SP);
                startActivity(intent);
            }
        });
        findViewById(R.id.layout_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approval is sent at once, with no confirmation dialog.
                passOrderRequest();
            }
        });
        // A tap on the failure layout retries the load: the request layout is shown first, then
        // the same details request is sent again.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getBorrowGoodsOrderDetailsRequest();
            }
        });
    }

    /**
     * Renders one loaded order and may run more than once. Each adapter is created on the first
     * call and afterwards only given the new list, and each optional section is explicitly shown
     * or hidden every time.
     */
    private void setDataToView(FeastBorrowGoodsOrderDetails info) {
        this.info = info;
        vOrderCode.setText(info.getBillCode());
        vOrderTime.setText(info.getBillTime());
        vOrderState.setText(info.getBillStatusName());
        // A null status becomes the empty string because a switch on a null String throws
        // NullPointerException. An empty or unlisted status matches no case and keeps the badge's
        // current background.
        String state = info.getBillStatus()==null?"":info.getBillStatus();
        switch(state){
            case "1":  //待审批
                vOrderState.setBackgroundResource(R.drawable.round_rect_yellow);
                break;
            case "2":  //审批通过
            case "5":  //已发货
                vOrderState.setBackgroundResource(R.drawable.round_rect_green);
                break;
            case "3":  //审批不通过
            case "4":  //退回
            case "6":  //已取消
                vOrderState.setBackgroundResource(R.drawable.round_rect_red);
                break;
        }
        vContactName.setText(info.getCustomerName());
        vContactPhone.setText(info.getCustomerMobile());
        vContactAddress.setText(info.getCustomerAddress());
        vFeastDate.setText(info.getFeastTime());
        vFeastRemark.setText(info.getFeastIntro());
        if (mProductListAdapter == null) {
            mProductListAdapter = new ProductListAdapter(info.getProductList());
            vProductListView.setAdapter(mProductListAdapter);
        } else {
            mProductListAdapter.notifyDataSetChanged(info.getProductList());
        }
        // The donated products, the Cemotion list and the order log are each optional. A non-empty
        // list shows and binds its section, and an empty one hides it.
        if (info.getProductDonateList().size() > 0) {
            vProductGiftLayout.setVisibility(View.VISIBLE);
            // The count shown is getDonateAmount formatted into R.string.product_num, not the size
            // of the list.
            vProductGiftNum.setText(getString(R.string.product_num, info.getDonateAmount()));
            if (mPruductGiftAdapter == null) {
                mPruductGiftAdapter = new PruductGiftAdapter(info.getProductDonateList());
                vProductGiftListView.setAdapter(mPruductGiftAdapter);
            } else {
                mPruductGiftAdapter.notifyDataSetChanged(info.getProductDonateList());
            }
        } else {
            vProductGiftLayout.setVisibility(View.GONE);
        }
        // The total comes from the string getRealPayMoney, converted by
        // NumFormatUtils.stringToDouble and printed with two decimals; a value that converts to
        // 99.5 shows as 99.50.
        vTotalAmount.setText(getString(R.string.lable_money2, format.format(NumFormatUtils.stringToDouble(info.getRealPayMoney()))));
        if (info.getCemotionList().size() > 0) {
            vGiftLayout.setVisibility(View.VISIBLE);
            if (mGiftAdapter == null) {
                mGiftAdapter = new GiftAdapter(info.getCemotionList());
                vGiftListView.setAdapter(mGiftAdapter);
            } else {
                mGiftAdapter.notifyDataSetChanged(info.getCemotionList());
            }
        } else {
            vGiftLayout.setVisibility(View.GONE);
        }

        if (info.getOrderLogList().size() > 0) {
            vProcessLayout.setVisibility(View.VISIBLE);
            if (mProcessAdapter == null) {
                mProcessAdapter = new ProcessAdapter(info.getOrderLogList());
                vProcessListView.setAdapter(mProcessAdapter);
            } else {
                mProcessAdapter.notifyDataSetChanged(info.getOrderLogList());
            }
        } else {
            vProcessLayout.setVisibility(View.GONE);
        }
        //根据是否主管及订单状态显示底部按钮
        if(TextUtils.equals(IS_LEADER,isLeader)){
            // A leader sees only the approval bar, whatever the order status.
            setButtonViewVisibility(false, false, true);
        }else if(TextUtils.equals(NOT_LEADER,isLeader)){
            // A non-leader gets the cancel bar only for status "1". For any other status no call
            // is made, so the bars keep the visibility they already had.
            if(TextUtils.equals(info.getBillStatus(), "1")) {
                setButtonViewVisibility(true, false, false);
            }
        }else{
            // With no usable leader flag, for example a missing extra, status alone decides.
            // Status "5" gives (false, true, false), only the create-order bar; status "1" gives
            // only the cancel bar; any other status hides all three.
            if(TextUtils.equals(info.getBillStatus(), "5")){
                //已出货的订单
                setButtonViewVisibility(false, true, false);
            }else if(TextUtils.equals(info.getBillStatus(), "1")){
                //待审批的订单
                setButtonViewVisibility(true, false, false);
            }else{
                setButtonViewVisibility(false, false, false);
            }
        }
    }

    /**
     * @param isShowCancel     取消订单
     * @param isShowCreate     创建订单
     * @param isShowSpprovel   审批
     */
    public void setButtonViewVisibility(boolean isShowCancel, boolean isShowCreate, boolean isShowSpprovel) {
        // Each flag maps to VISIBLE or GONE, so a hidden bar takes no space. The flags are applied
        // independently, so more than one bar can be shown.
        vCancelOrderLayout.setVisibility(isShowCancel ? View.VISIBLE : View.GONE);
        vCreateOrderLayout.setVisibility(isShowCreate ? View.VISIBLE : View.GONE);
        vWorkReadLayout.setVisibility(isShowSpprovel ? View.VISIBLE : View.GONE);
    }

    //事件订阅者,当前订单状态发生改变时调用
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onOrderStateChange(SelfOrderStateChangeEvent event) {
        // With ThreadMode.POSTING this runs on whatever thread posts the event.
        // cancelFeastOrderRequest and passOrderRequest both post this event type after a success
        // code.
        goBack();
    }

    //事件订阅者,收到生成订单成功事件时调用
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCreateOrderSuccess(CreateOrderSuccessEvent event) {
        // Closes this screen whenever a CreateOrderSuccessEvent is posted; the event carries
        // nothing that ties it to billId.
        finish();
    }

    private void showCancelOrderDialog() {

        // Dismissing the previous dialog before building a new one keeps repeated taps from
        // stacking dialogs.
        if (mCancelOrderDialog != null) {
            mCancelOrderDialog.dismiss();
        }
        mCancelOrderDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onSingle() {
            }

            @Override
            public void onCancel() {
                if (mCancelOrderDialog != null) {
                    mCancelOrderDialog.dismiss();
                }
            }

            @Override
            public void onConfirm() {
                // The dialog is dismissed before the request starts, so it is gone when the
                // progress dialog appears.
                if (mCancelOrderDialog != null) {
                    mCancelOrderDialog.dismiss();
                }
                cancelFeastOrderRequest();
            }
        }, R.style.dialog);
        mCancelOrderDialog.setCancelTextColorDark();
        mCancelOrderDialog.setMessageText(getString(R.string.cancel_order_confirm));
        mCancelOrderDialog.show();
    }


    /**
     * 取消借用物品订单
     */
    private void cancelFeastOrderRequest() {
        // A progress dialog covers the request, and both the success and the error listener
        // dismiss it first.
        showProgressDialog(R.string.wait_moment);
        String requestUrl = HttpHelper.HTTP_URL + "/inter/borrowBillInter/cancelFamilyBorrow";
        Map<String, String> params = new ArrayMap<>();
        // Only billId is sent; the map goes through Utils.getParams before it reaches the request.
        params.put("billId", billId);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dimissProgressDialog();
                        Log.d("response", response);
                        // Parsing is handed to ParseDataHandler together with mHandler.
                        // executeParseData builds a BaseResponseData from the JSON, and onResult
                        // acts on its code.
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String json) {
                                BaseResponseData baseResponseData = JsonUtil.toObject(json, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                }
                                return baseResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData result) {
                                // On a success code the screen leaves with goBack, then two events
                                // go out: CancelOrderEvent carrying the status this screen was
                                // opened with, and SelfOrderStateChangeEvent for its subscribers.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    showToast(R.string.cancel_order_success);
                                    goBack();
                                    CancelOrderEvent cancelOrderEvent = new CancelOrderEvent();
                                    cancelOrderEvent.status = status;
                                    EventBus.getDefault().post(cancelOrderEvent);
                                    //通知订单状态已改变
                                    SelfOrderStateChangeEvent selfOrderStateChangeEvent = new SelfOrderStateChangeEvent();
                                    EventBus.getDefault().post(selfOrderStateChangeEvent);
                                } else {
                                    // A non-success code goes to handlerException and the screen
                                    // stays open.
                                    handlerException(result);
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
                        // A network failure only reports the error; the order shown on screen is
                        // unchanged.
                        showNetErrorInfo();
                    }
                });
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(params));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);
    }

    /**
     * 查询借用物品订单详情
     */
    private void getBorrowGoodsOrderDetailsRequest() {
        // No progress dialog is used here, because vStatusSwitchLayout shows the request and
        // failure states instead.
        String requestUrl = HttpHelper.HTTP_URL + "/inter/borrowBillInter/getFamilyBorrowBillDetails";
        Map<String, String> params = new ArrayMap<>();
        params.put("billId",billId);
        // requestType carries the "page_type" extra unchanged, so a missing extra puts null into
        // the map.
        params.put("requestType",pageType);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String json) {
                                BaseResponseData baseResponseData = JsonUtil.toObject(json, BaseResponseData.class);
                                // The order body is parsed only on a success code, so a response
                                // object is set only then, and onResult casts it only in its
                                // success branch.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    FeastBorrowGoodsOrderDetails response = JsonUtil.parseFeastBorrowGoodsOrderDetailsInfo(json);
                                    baseResponseData.setResponseObject(response);
                                }
                                return baseResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData result) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    // A MessageReadEvent with billId is posted before rendering,
                                    // on every successful load, including retries.
                                    MessageReadEvent event = new MessageReadEvent();
                                    event.id=billId;
                                    EventBus.getDefault().post(event);
                                    FeastBorrowGoodsOrderDetails response = (FeastBorrowGoodsOrderDetails) result.getResponseObject();
                                    setDataToView(response);
                                    vStatusSwitchLayout.showContentLayout();
                                } else {
                                    handlerException(result);
                                    // A server error leaves loaded content in place. Only when
                                    // nothing has been rendered yet does the failure layout
                                    // appear, with its retry tap.
                                    if (info == null) {
                                        vStatusSwitchLayout.showFailureLayout();
                                    }
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showNetErrorInfo();
                        // Network errors follow the same rule: the failure layout replaces the
                        // screen only if no order has been shown yet.
                        if (info == null) {
                            vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(params));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);
    }

    /**
     * 主管审批通过
     */
    private void passOrderRequest() {
        // A progress dialog covers the approval request, and both listeners dismiss it.
        showProgressDialog(R.string.wait_moment);
        String requestUrl = HttpHelper.HTTP_URL + "/inter/borrowBillInter/auditBillPass";
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("billId", billId);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        dimissProgressDialog();
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String json) {
                                BaseResponseData baseResponseData = JsonUtil.toObject(json, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                }
                                return baseResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData result) {
                                // A success code shows a toast and posts
                                // SelfOrderStateChangeEvent. The screen is neither refreshed nor
                                // closed here, so any further step is left to subscribers of that
                                // event, such as onOrderStateChange.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    showToast(R.string.pass_success);
                                    EventBus.getDefault().post(new SelfOrderStateChangeEvent());
                                } else {
                                    handlerException(result);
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
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(params));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);
    }


    /**
     * Binds the order log rows. Only the row at position 0 is coloured by its operate state; every
     * later row is drawn grey.
     */
    private class ProcessAdapter extends BaseAdapter {
        private List<FeastBorrowGoodsOrderDetails.OrderLog> list;
        /**
         * Values of getOperateState used as switch labels in getView; as static final String
         * literals they are the compile-time constants a switch label needs.
         */
        private static final String PASS = "1"; //审批通过
        private static final String ADD = "2";  //审批中
        private static final String REJECT = "3"; //审批拒绝

        private ProcessAdapter(List<FeastBorrowGoodsOrderDetails.OrderLog> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getCount returns 0 instead of throwing.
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
            ViewHolder viewHolder;
            final FeastBorrowGoodsOrderDetails.OrderLog orderLog = list.get(position);
            // Rows are recycled. A new row gets a ViewHolder stored as its tag and a reused row
            // reads it back, so the view lookups run once per inflated row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_order_details_procress, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Both branches set the colours, since a recycled view may still carry the colours of
            // the other branch.
            if (position == 0) {
                viewHolder.vProcressContent.setTextColor(getResources().getColor(R.color.font_color_666));
                // Null becomes "" so the String switch does not throw.
                String state = orderLog.getOperateState() == null ? "" : orderLog.getOperateState();
                switch (state) {
                    case PASS:
                        viewHolder.vPointProcress.setBackgroundResource(R.drawable.round_green);
                        viewHolder.vProcressTime.setTextColor(getResources().getColor(R.color.main_color));
                        viewHolder.vProcressName.setTextColor(getResources().getColor(R.color.main_color));
                        viewHolder.vProcressState.setTextColor(getResources().getColor(R.color.main_color));
                        break;
                    case ADD:
                        viewHolder.vPointProcress.setBackgroundResource(R.drawable.round_yellow);
                        viewHolder.vProcressTime.setTextColor(getResources().getColor(R.color.yellow));
                        viewHolder.vProcressName.setTextColor(getResources().getColor(R.color.yellow));
                        viewHolder.vProcressState.setTextColor(getResources().getColor(R.color.yellow));
                        break;
                    case REJECT:
                        viewHolder.vPointProcress.setBackgroundResource(R.drawable.round_red);
                        viewHolder.vProcressTime.setTextColor(getResources().getColor(R.color.red));
                        viewHolder.vProcressName.setTextColor(getResources().getColor(R.color.red));
                        viewHolder.vProcressState.setTextColor(getResources().getColor(R.color.red));
                        break;
                }
            } else {
                viewHolder.vPointProcress.setBackgroundResource(R.drawable.round_grey);
                viewHolder.vProcressTime.setTextColor(getResources().getColor(R.color.font_color_999));
                viewHolder.vProcressName.setTextColor(getResources().getColor(R.color.font_color_999));
                viewHolder.vProcressState.setTextColor(getResources().getColor(R.color.font_color_999));
                viewHolder.vProcressContent.setTextColor(getResources().getColor(R.color.font_color_999));
            }
            viewHolder.vProcressTime.setText(orderLog.getOperateDate());
            viewHolder.vProcressName.setText(orderLog.getOperateUser());
            viewHolder.vProcressState.setText(orderLog.getOperateType());
            // Visibility is set both ways so that a recycled row which hid its message shows it
            // again when the new entry has one; a null or empty message hides the line.
            if (TextUtils.isEmpty(orderLog.getOperateMsg())) {
                viewHolder.vProcressContent.setVisibility(View.GONE);
            } else {
                viewHolder.vProcressContent.setVisibility(View.VISIBLE);
                viewHolder.vProcressContent.setText(orderLog.getOperateMsg());
            }
            return convertView;
        }

        /**
         * Takes the list from a newer load and redraws; setDataToView calls this instead of
         * building a new adapter.
         */
        public void notifyDataSetChanged(List<FeastBorrowGoodsOrderDetails.OrderLog> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Keeps the five views found once for each inflated row.
         */
        class ViewHolder {
            private final TextView vProcressTime;
            private final TextView vProcressName;
            private final TextView vProcressState;
            private final TextView vProcressContent;
            private final View vPointProcress;

            public ViewHolder(View view) {
                vProcressTime = (TextView) view.findViewById(R.id.tv_procress_time);
                vProcressName = (TextView) view.findViewById(R.id.tv_procress_name);
                vProcressState = (TextView) view.findViewById(R.id.tv_procress_state);
                vProcressContent = (TextView) view.findViewById(R.id.tv_procress_content);
                vPointProcress = view.findViewById(R.id.point_procress);
            }
        }
    }

    /**
     * Lists the order's Cemotion entries as a name and an amount with an "x" in front, so amount 2
     * shows as x2.
     */
    private class GiftAdapter extends BaseAdapter {
        private List<FeastBorrowGoodsOrderDetails.Cemotion> list;

        public GiftAdapter(List<FeastBorrowGoodsOrderDetails.Cemotion> list) {
            this.list = list;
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
            ViewHolder viewHolder;
            final FeastBorrowGoodsOrderDetails.Cemotion cemotion = list.get(position);
            if (convertView == null) {
                // Uses the same row layout as PruductGiftAdapter, so both lists look alike.
                convertView = mInflater.inflate(R.layout.item_order_details_gift_list, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.vProductName.setText(cemotion.getProductName());
            viewHolder.vProductAmoint.setText("x" + cemotion.getProductAmount());
            return convertView;
        }

        /**
         * Called by setDataToView on later loads with the new Cemotion list.
         */
        public void notifyDataSetChanged(List<FeastBorrowGoodsOrderDetails.Cemotion> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        class ViewHolder {

            private final TextView vProductName;
            private final TextView vProductAmoint;

            public ViewHolder(View view) {
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vProductAmoint = (TextView) view.findViewById(R.id.product_amount);
            }
        }
    }

    /**
     * Same row binding as GiftAdapter, fed from getProductDonateList. setDataToView attaches it
     * only when that list is non-empty.
     */
    private class PruductGiftAdapter extends BaseAdapter {
        private List<FeastBorrowGoodsOrderDetails.ProductDonate> list;

        public PruductGiftAdapter(List<FeastBorrowGoodsOrderDetails.ProductDonate> list) {
            this.list = list;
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
            ViewHolder viewHolder;
            final FeastBorrowGoodsOrderDetails.ProductDonate pruductList = list.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_order_details_gift_list, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.vProductName.setText(pruductList.getProductName());
            viewHolder.vProductAmoint.setText("x" + pruductList.getProductAmount());
            return convertView;
        }

        /**
         * Called by setDataToView on later loads with the new donated-product list.
         */
        public void notifyDataSetChanged(List<FeastBorrowGoodsOrderDetails.ProductDonate> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        class ViewHolder {

            private final TextView vProductName;
            private final TextView vProductAmoint;

            public ViewHolder(View view) {
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vProductAmoint = (TextView) view.findViewById(R.id.product_amount);
            }
        }
    }


    /**
     * Binds the main product rows, which appear between the header and footer of vProductListView.
     */
    private class ProductListAdapter extends BaseAdapter {
        private List<FeastBorrowGoodsOrderDetails.Product> list;

        public ProductListAdapter(List<FeastBorrowGoodsOrderDetails.Product> list) {
            this.list = list;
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
            ViewHolder viewHolder;
            final FeastBorrowGoodsOrderDetails.Product product = list.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_order_details_product_list, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.vProductName.setText(product.getProductName());
            // The unit price uses the shared two-decimal format inside R.string.lable_money2, so a
            // price that converts to 8 prints as 8.00.
            viewHolder.vProductMoney.setText(getString(R.string.lable_money2, format.format(NumFormatUtils.stringToDouble(product.getProductPrice()))));
            // Amount and unit are joined with no space between them: amount 3 with unit "box"
            // gives x3box.
            viewHolder.vProductAmount.setText("x" + product.getProductAmount() + product.getUnitName());
            // The image URL is OSSConfig.IMAGE_URL_PRE followed by the SKU path. Glide crops the
            // image to fill, caches the source on disk, and shows the default product image while
            // loading and on failure. Loading into the ImageView of a recycled row replaces that
            // view's earlier request.
            Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImg())
                    .centerCrop().diskCacheStrategy
                    (DiskCacheStrategy.SOURCE).placeholder(R.mipmap.image_product_default).error(R.mipmap.image_product_default).into(viewHolder.vProductImage);
            return convertView;
        }

        /**
         * Called by setDataToView on later loads with the new product list.
         */
        public void notifyDataSetChanged(List<FeastBorrowGoodsOrderDetails.Product> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Holds the four views of a product row, looked up once when the row is inflated.
         */
        class ViewHolder {
            private ImageView vProductImage;
            private TextView vProductName;
            private TextView vProductMoney;
            private TextView vProductAmount;

            public ViewHolder(View view) {
                vProductImage = (ImageView) view.findViewById(R.id.product_image);
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vProductMoney = (TextView) view.findViewById(R.id.product_money);
                vProductAmount = (TextView) view.findViewById(R.id.product_amount);
            }
        }
    }
}
