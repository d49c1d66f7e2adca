/*
 * Shows the details of one order and lets the user act on it. On first creation it reads the order
 * type, order id and leader flag from the arguments, builds a product ListView with a header and a
 * footer, wires the click handlers and POSTs a details request. The parsed OrderDetailsInfo goes
 * to setDataToView, which fills the header, the footer and three inner adapters, and shows or
 * hides sections by request type, dealer flag and amounts. Cancel and audit-pass actions send
 * their own POSTs. A successful pass posts SelfOrderStateChangeEvent, which this fragment also
 * subscribes to and answers by going back. The `info` field holds the last loaded details and
 * stays null until the first successful load.
 */
package com.dalviren.you.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.base.BaseFragment;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.CancelOrderEvent;
import com.dalviren.you.event.MessageReadEvent;
import com.dalviren.you.event.SelfOrderStateChangeEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.OrderDetailsInfo;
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
 * 订单详情
 */
public class OrderDetailsFragment extends BaseFragment {

    /**
     * Request-type codes. Each is sent to the server as "requestType" and compared in
     * setDataToView: "1" allows the cancel bar, "2" hides the pay-type row, and "4" together with
     * a leader flag shows the approval bar.
     */
    public static final String ORDER_TYPE_DDXQ = "1";//订单详情
    public static final String ORDER_TYPE_QKMX = "2";//欠款明细
    public static final String ORDER_TYPE_ZHYE = "3";//账户余额
    public static final String ORDER_TYPE_GZSP = "4";//工作审批
    /**
     * Flag values compared with the isLeader argument, info.getIsDealer() and
     * info.getIsCancelOrder(). All three are "1".
     */
    public static final String IS_LEADER = "1";
    public static final String IS_DEALER = "1";
    public static final String IS_CANCEL_ORDER = "1";
    /**
     * Copied from the arguments in initView and then read by every request and by the visibility
     * rules in setDataToView.
     */
    private String requestType;
    private String orderId;
    private String isLeader;
    private StatusSwitchLayout vStatusSwitchLayout;
    private ListView vProductListView;
    private TextView vClientName;
    private TextView vOrderState;
    private TextView vContactName;
    private TextView vContactPhone;
    private TextView vClientAddress;
    private TextView vDealerName;
    private View vCallPhone;
    private View vProductGiftLayout;
    private ListView vProductGiftListView;
    private View vProcessLayout;
    private ListView vProcessListView;
    private ProductListAdapter mProductListAdapter;
    private PruductGiftAdapter mPruductGiftAdapter;
    private TextView vProductMoney;
    private TextView vFullReductionText;
    private View vFullReduction;
    private TextView vKeqingDiscountText;
    private View vKeqingDiscount;
    private TextView vApplyDiscountText;
    private View vApplyDiscount;
    private TextView vTotalAmount;
    private View vCommission;
    private TextView vCommissionAmount;
    private TextView vRemarkText;
    private TextView vOrderNumber;
    private View vPayTypeLayout;
    private TextView vPayType;
    private TextView vOrderTime;
    private View vOrderSendTimeLayout;
    private TextView vOrderSendTime;
    private View vOrderFinishTimeLayout;
    private TextView vOrderFinishTime;
    /**
     * Formats every money value with two decimals, so 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private DecimalFormat format = new DecimalFormat("0.00");
    private ProcessAdapter mProcessAdapter;
    private ConfirmCancelDialog mCancelOrderDialog;
    private ConfirmCancelDialog vCallPhoneDialog;
    /**
     * Last successfully loaded details, assigned at the top of setDataToView. While it is null,
     * request failures switch to the failure layout, and the call button shows a toast instead of
     * a dialog.
     */
    private OrderDetailsInfo info;
    private View vLayoutCancelOrder;
    private View vLayoutWorkRead;

    /**
     * @param requestType 请求类型 requestType = 1时订单详情；requestType = 2时欠款明细；requestType = 3时账户余额；requestType = 4时工作审批
     * @param orderId     订单号
     * @return fragment
     */
    public static Fragment newInstance(final String requestType, final String orderId,
                                       final String isLeader) {
        // The bundle keys "order_type", "order_id" and "is_leader" must match the keys read in
        // initView. isLeader is not described in the javadoc above; it only matters when compared
        // with IS_LEADER.
        Fragment fragment = new OrderDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("order_type", requestType);
        bundle.putString("order_id", orderId);
        bundle.putString("is_leader", isLeader);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // mContentView survives view recreation. Only the first call inflates the layout, finds
        // the views, sets the listeners and loads the data. Later calls return the same tree
        // without sending a new request.
        super.onCreateView(inflater, container, savedInstanceState);
        if (null == mContentView) {
            mContentView = inflater.inflate(R.layout.fragment_order_details, container, false);
            initView();
            setListener();
            getOrderDetailsRequest();
        }
        // A reused view may still be attached to the previous container. A view can have only one
        // parent, so it is detached before the system adds it again.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (null != parent) {
            parent.removeView(mContentView);
        }
        // onCreateView can run several times for one fragment instance, and greenrobot EventBus
        // throws if the same subscriber registers twice. Unregistering happens in onDestroy, so
        // the subscription outlasts a destroyed view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mContentView;
    }

    @Override
    protected void initView() {
        // Relies on the arguments set by newInstance. A fragment built without them fails here
        // because the bundle is null.
        Bundle bundle = getArguments();
        requestType = bundle.getString("order_type");
        orderId = bundle.getString("order_id");
        isLeader = bundle.getString("is_leader");
        vStatusSwitchLayout = (StatusSwitchLayout) mContentView.findViewById(R.id.status_layout);
        View vContentLayout = mContentView.findViewById(R.id.layout_content);
        vStatusSwitchLayout.setContentView(vContentLayout);
        vProductListView = (ListView) mContentView.findViewById(R.id.listView);
        // The header and footer take layout params from the ListView but are not attached to it.
        // They are added before any adapter is set, since setDataToView sets the adapter only
        // later. Older Android versions require that order.
        View vHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_order_details,
                vProductListView, false);
        View vFooterView = LayoutInflater.from(mContext).inflate(R.layout.footer_order_details,
                vProductListView, false);
        vProductListView.addHeaderView(vHeaderView);
        vProductListView.addFooterView(vFooterView);
        vClientName = (TextView) vHeaderView.findViewById(R.id.tv_client_name);
        vOrderState = (TextView) vHeaderView.findViewById(R.id.tv_order_state);
        vContactName = (TextView) vHeaderView.findViewById(R.id.tv_contact_name);
        vContactPhone = (TextView) vHeaderView.findViewById(R.id.tv_contact_phone);
        vClientAddress = (TextView) vHeaderView.findViewById(R.id.tv_client_address);
        vDealerName = (TextView) vHeaderView.findViewById(R.id.tv_dealer_name);
        vCallPhone = vHeaderView.findViewById(R.id.iv_call_phone);
        // The footer holds two nested ListViews, one for gifts and one for the process log. Each
        // is shown or hidden as a whole through its layout.
        vProductGiftLayout = vFooterView.findViewById(R.id.layout_product_gift);
        vProductGiftListView = (ListView) vFooterView.findViewById(R.id.lv_product_gift);
        vProcessLayout = vFooterView.findViewById(R.id.layout_process);
        vProcessListView = (ListView) vFooterView.findViewById(R.id.lv_process);
        vProductMoney = (TextView) vFooterView.findViewById(R.id.tv_product_money);
        vFullReductionText = (TextView) vFooterView.findViewById(R.id.tv_full_reduction);
        vFullReduction = vFooterView.findViewById(R.id.layout_full_reduction);
        vKeqingDiscountText = (TextView) vFooterView.findViewById(R.id.tv_keqing_discount);
        vKeqingDiscount = vFooterView.findViewById(R.id.layout_keqing_discount);
        vApplyDiscountText = (TextView) vFooterView.findViewById(R.id.tv_apply_discount);
        vApplyDiscount = vFooterView.findViewById(R.id.layout_apply_discount);
        vTotalAmount = (TextView) vFooterView.findViewById(R.id.tv_total_amount);
        vCommission = vFooterView.findViewById(R.id.layout_commission);
        vCommissionAmount = (TextView) vFooterView.findViewById(R.id.tv_commission_amount);
        vRemarkText = (TextView) vFooterView.findViewById(R.id.tv_remark);
        vOrderNumber = (TextView) vFooterView.findViewById(R.id.tv_order_number);
        vPayTypeLayout = vFooterView.findViewById(R.id.layout_pay_type);
        vPayType = (TextView) vFooterView.findViewById(R.id.tv_pay_type);
        vOrderTime = (TextView) vFooterView.findViewById(R.id.tv_order_time);
        vOrderSendTimeLayout = vFooterView.findViewById(R.id.layout_order_send_time);
        vOrderSendTime = (TextView) vFooterView.findViewById(R.id.tv_order_send_time);
        vOrderFinishTimeLayout = vFooterView.findViewById(R.id.layout_order_finish_time);
        vOrderFinishTime = (TextView) vFooterView.findViewById(R.id.tv_order_finish_time);

        // The cancel bar and the approval bar sit in the main content, outside the scrolling list,
        // and start with the visibility given in the layout until setDataToView runs.
        vLayoutCancelOrder = mContentView.findViewById(R.id.layout_cancel_order);
        vLayoutWorkRead = mContentView.findViewById(R.id.layout_work_read);

    }

    @Override
    protected void setListener() {
        // Dialing needs loaded details with a non-empty dealer mobile. Before the first load, or
        // without a number, only a toast appears.
        vCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != info && !TextUtils.isEmpty(info.getDealerMobile())) {
                    showCallPhoneDialog(info.getDealerMobile());
                } else {
                    showToast(R.string.no_dealer_Mobile);
                }
            }
        });
        vLayoutCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelOrderDialog();
            }
        });
        // Reject and endorse open separate screens that receive only the order id. Pass, by
        // contrast, sends its request directly from here.
        mContentView.findViewById(R.id.layout_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RejectActivity.class);
                intent.putExtra("order_id", orderId);
                startActivity(intent);
            }
        });
        mContentView.findViewById(R.id.layout_endorse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EndorseActivity.class);
                intent.putExtra("order_id", orderId);
                startActivity(intent);
            }
        });
        mContentView.findViewById(R.id.layout_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passOrderRequest();
            }
        });
        // Tapping the failure view switches to the loading view and sends the details request
        // again. A success then calls showContentLayout.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getOrderDetailsRequest();
            }
        });
    }

    /**
     * Called only from the details onResult after a success code. It stores info first, so later
     * click handlers and failure checks see loaded data. It runs again on every reload and
     * overwrites each view.
     */
    private void setDataToView(OrderDetailsInfo info) {
        this.info = info;
        vClientName.setText(info.getStoreName());
        vOrderState.setText(info.getOrderStatusName());
        vContactName.setText(info.getDeliverName());
        vContactPhone.setText(info.getDeliverMobile());
        vClientAddress.setText(info.getDeliveryAddress());
        // Status codes "1"–"3" give a yellow badge, "4"–"6" red and "7"–"8" green. A null or other
        // code leaves the badge background unchanged.
        if (null != info.getOrderStatus()) {
            switch (info.getOrderStatus()) {
                case "1":
                    vOrderState.setBackgroundResource(R.drawable.round_rect_yellow);
                    break;
                case "2":
                    vOrderState.setBackgroundResource(R.drawable.round_rect_yellow);
                    break;
                case "3":
                    vOrderState.setBackgroundResource(R.drawable.round_rect_yellow);
                    break;
                case "4":
                    vOrderState.setBackgroundResource(R.drawable.round_rect_red);
                    break;
                case "5":
                    vOrderState.setBackgroundResource(R.drawable.round_rect_red);
                    break;
                case "6":
                    vOrderState.setBackgroundResource(R.drawable.round_rect_red);
                    break;
                case "7":
                    vOrderState.setBackgroundResource(R.drawable.round_rect_green);
                    break;
                case "8":
                    vOrderState.setBackgroundResource(R.drawable.round_rect_green);
                    break;
                default:
                    break;
            }
        }

        vDealerName.setText(info.getDealerName());

        // For a dealer, the commission row and the call button are hidden. For anyone else, the
        // commission is shown formatted, for example "8" → lable_money2 filled with "8.00".
        if (TextUtils.equals(info.getIsDealer(), IS_DEALER)) {
            vCommission.setVisibility(View.GONE);
            vCallPhone.setVisibility(View.GONE);
        } else {
            vCommission.setVisibility(View.VISIBLE);
            vCommissionAmount.setText(getString(R.string.lable_money2, format.format(
                    NumFormatUtils.stringToDouble(info.getCommissionMoney()))));
            vCallPhone.setVisibility(View.VISIBLE);
        }
        // The adapter is created on the first load. On a reload it keeps the same adapter and
        // swaps its list through the custom notifyDataSetChanged overload.
        if (null == mProductListAdapter) {
            mProductListAdapter = new ProductListAdapter(info.getProductList());
            vProductListView.setAdapter(mProductListAdapter);
        } else {
            mProductListAdapter.notifyDataSetChanged(info.getProductList());
        }
        // The donate list already holds the entries merged from getCemotionList during parsing, so
        // the gift section shows both. It is hidden when the merged list is empty.
        if (info.getProductDonateList().size() > 0) {
            vProductGiftLayout.setVisibility(View.VISIBLE);
            if (null == mPruductGiftAdapter) {
                mPruductGiftAdapter = new PruductGiftAdapter(info.getProductDonateList());
                vProductGiftListView.setAdapter(mPruductGiftAdapter);
            } else {
                mPruductGiftAdapter.notifyDataSetChanged(info.getProductDonateList());
            }
        } else {
            vProductGiftLayout.setVisibility(View.GONE);
        }
        // The product total is always shown. The three discount rows below follow one rule: a
        // value equal to 0 hides the row, and any other value is shown with a "- " prefix, for
        // example coupon "5" → "- " + lable_money2 with "5.00".
        vProductMoney.setText(getString(R.string.lable_money2, format.format(
                NumFormatUtils.stringToDouble(info.getTotalMoney()))));
        if (NumFormatUtils.stringToDouble(info.getCouponMoney()) == 0) {
            vFullReduction.setVisibility(View.GONE);
        } else {
            vFullReduction.setVisibility(View.VISIBLE);
            vFullReductionText.setText("- " + getString(R.string.lable_money2, format.format(
                    NumFormatUtils.stringToDouble(info.getCouponMoney()))));
        }
        if (NumFormatUtils.stringToDouble(info.getCemotionMoney()) == 0) {
            vKeqingDiscount.setVisibility(View.GONE);
        } else {
            vKeqingDiscount.setVisibility(View.VISIBLE);
            vKeqingDiscountText.setText("- " + getString(R.string.lable_money2, format.format(
                    NumFormatUtils.stringToDouble(info.getCemotionMoney()))));
        }
        if (NumFormatUtils.stringToDouble(info.getDiscountApplyMoney()) == 0) {
            vApplyDiscount.setVisibility(View.GONE);
        } else {
            vApplyDiscount.setVisibility(View.VISIBLE);
            vApplyDiscountText.setText("- " + getString(R.string.lable_money2, format.format(
                    NumFormatUtils.stringToDouble(info.getDiscountApplyMoney()))));
        }
        // 实付金额减去客情折扣
        vTotalAmount.setText(getString(R.string.lable_money2, format.format(
                NumFormatUtils.stringToDouble(info.getRealPaySubCemotionMoney()))));
        vRemarkText.setText(info.getIntro());
        vOrderNumber.setText(info.getOrderCode());
        // The debt-detail type hides the pay method. Otherwise getPayType is read as an int and
        // used as an index into R.array.pay_type, so payType "2" selects the third entry.
        if (TextUtils.equals(requestType, ORDER_TYPE_QKMX)) {
            vPayTypeLayout.setVisibility(View.GONE);
        } else {
            vPayTypeLayout.setVisibility(View.VISIBLE);
            String[] payTypeArray = getResources().getStringArray(R.array.pay_type);
            vPayType.setText(payTypeArray[NumFormatUtils.stringToInt(info.getPayType())]);
        }
        // Send and finish times are shown only for non-dealer orders. The order time below is
        // always shown.
        if (TextUtils.equals(info.getIsDealer(), IS_DEALER)) {
            vOrderSendTimeLayout.setVisibility(View.GONE);
            vOrderFinishTimeLayout.setVisibility(View.GONE);
        } else {
            vOrderSendTimeLayout.setVisibility(View.VISIBLE);
            vOrderFinishTimeLayout.setVisibility(View.VISIBLE);
            vOrderSendTime.setText(info.getSendTime());
            vOrderFinishTime.setText(info.getCompleteTime());
        }
        vOrderTime.setText(info.getOrderTime());
        // The process log section appears only when the log has entries. The adapter is reused
        // across reloads like the product adapter.
        if (info.getOrderLogList().size() > 0) {
            vProcessLayout.setVisibility(View.VISIBLE);
            if (null == mProcessAdapter) {
                mProcessAdapter = new ProcessAdapter(info.getOrderLogList());
                vProcessListView.setAdapter(mProcessAdapter);
            } else {
                mProcessAdapter.notifyDataSetChanged(info.getOrderLogList());
            }
        } else {
            vProcessLayout.setVisibility(View.GONE);
        }

        // The reject/endorse/pass bar needs both the work-approval request type and the leader
        // flag passed in at creation.
        if (TextUtils.equals(requestType, ORDER_TYPE_GZSP) && TextUtils.equals(IS_LEADER,
                isLeader)) {
            vLayoutWorkRead.setVisibility(View.VISIBLE);
        } else {
            vLayoutWorkRead.setVisibility(View.GONE);
        }
        // The cancel bar needs the order-details request type and a cancel flag from the server
        // equal to "1".
        if (TextUtils.equals(requestType, ORDER_TYPE_DDXQ) && TextUtils.equals(IS_CANCEL_ORDER,
                info.getIsCancelOrder())) {
            vLayoutCancelOrder.setVisibility(View.VISIBLE);
        } else {
            vLayoutCancelOrder.setVisibility(View.GONE);
        }
    }

    /**
     * POSTING mode runs the handler on whichever thread posts the event. passOrderRequest posts
     * this event after a successful pass, so an approved order closes this screen. The cast
     * requires the host activity to extend BaseActivity.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onOrderStateChange(SelfOrderStateChangeEvent event) {
        ((BaseActivity) getActivity()).goBack();
    }

    /**
     * Any earlier dialog is dismissed first, so they never stack. A new dialog is built on each
     * call so that its confirm action dials the current number.
     */
    private void showCallPhoneDialog(final String phone) {
        if (null != vCallPhoneDialog) {
            vCallPhoneDialog.dismiss();
        }
        vCallPhoneDialog = new ConfirmCancelDialog(mContext,
                new ConfirmCancelDialog.IOnCancelConfirmListener() {
                    @Override
                    public void onSingle() {

                    }

                    @Override
                    public void onConfirm() {
                        if (null != vCallPhoneDialog) {
                            vCallPhoneDialog.dismiss();
                        }
                        Utils.dialPhone(phone, mContext);
                    }

                    @Override
                    public void onCancel() {
                        if (null != vCallPhoneDialog) {
                            vCallPhoneDialog.dismiss();
                        }
                    }
                }, R.style.dialog);
        vCallPhoneDialog.setTips(R.string.dealer_mobile);
        vCallPhoneDialog.setMessageText(phone);
        vCallPhoneDialog.setConfirmText(R.string.call);
        vCallPhoneDialog.show();
    }

    /**
     * Built fresh on each tap, after dismissing any earlier instance. The cancel request is sent
     * only from onConfirm, after the dialog closes.
     */
    private void showCancelOrderDialog() {
        if (null != mCancelOrderDialog) {
            mCancelOrderDialog.dismiss();
        }
        mCancelOrderDialog = new ConfirmCancelDialog(mContext,
                new ConfirmCancelDialog.IOnCancelConfirmListener() {
                    @Override
                    public void onCancel() {
                        if (null != mCancelOrderDialog) {
                            mCancelOrderDialog.dismiss();
                        }
                    }

                    @Override
                    public void onConfirm() {
                        if (null != mCancelOrderDialog) {
                            mCancelOrderDialog.dismiss();
                        }
                        cancelOrderRequest();
                    }

                    @Override
                    public void onSingle() {

                    }
                }, R.style.dialog);
        mCancelOrderDialog.setCancelTextColorDark();
        mCancelOrderDialog.setMessageText(getString(R.string.cancel_order_confirm));
        mCancelOrderDialog.show();
    }

    //获取订单详情
    private void getOrderDetailsRequest() {
        // POSTs orderId and requestType. executeParseData receives the raw response through
        // ParseDataHandler, which is built on mHandler, and onResult applies the outcome to the
        // views.
        String url = HttpHelper.HTTP_URL + "/inter/credit/getCreditDetail";
        Map<String, String> map = new ArrayMap<>();
        map.put("orderId", orderId);
        map.put("requestType", requestType);
        StringRequest request = new StringRequest(com.google.volleylib.Request.Method.POST, url, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler
                                <>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler
                                .ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                // The basic response is always parsed. The full OrderDetailsInfo
                                // is parsed only on a success code, so a failure result carries no
                                // response object.
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    OrderDetailsInfo info = JsonUtil.parseOrderDetailsInfo(data);
                                    // Gift items and the cemotion list are merged into one list
                                    // here, so both appear in the single gift adapter.
                                    info.getProductDonateList().addAll(info.getCemotionList());
                                    result.setResponseObject(info);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    // A successfully opened work-approval order posts
                                    // MessageReadEvent with its id, so subscribers can mark it as
                                    // read.
                                    if (TextUtils.equals(requestType, ORDER_TYPE_GZSP)) {
                                        MessageReadEvent event = new MessageReadEvent();
                                        event.id = orderId;
                                        EventBus.getDefault().post(event);
                                    }
                                    OrderDetailsInfo info = (OrderDetailsInfo) t.getResponseObject();
                                    setDataToView(info);
                                    vStatusSwitchLayout.showContentLayout();
                                } else {
                                    // The server error is reported. The failure layout replaces
                                    // the screen only if nothing has loaded yet, so a failed retry
                                    // keeps the earlier content visible.
                                    handlerException(t);
                                    if (null == OrderDetailsFragment.this.info) {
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
                // A network failure follows the same rule: it switches to the failure layout only
                // while no details are loaded.
                if (null == info) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Every request carries headers built with the session cookie, and TAG as its tag, before
        // it joins the shared queue.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    //取消订单
    private void cancelOrderRequest() {
        // The progress dialog stays open until a response or an error arrives. Both paths dismiss
        // it before anything else.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/order/cancelOrder";
        Map<String, String> map = new ArrayMap<>();
        map.put("orderId", orderId);
        StringRequest request = new StringRequest(com.google.volleylib.Request.Method.POST, url, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dimissProgressDialog();
                        Log.d("response", response);
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler
                                <>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler
                                .ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                // Only the code is needed to decide the outcome, so no further
                                // payload is parsed.
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {

                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    // On success the screen goes back and then CancelOrderEvent is
                                    // posted. Its isDealer flag comes from the loaded info, so
                                    // this path relies on details having been loaded before the
                                    // cancel bar was tapped.
                                    showToast(R.string.cancel_order_success);
                                    ((BaseActivity) getActivity()).goBack();
                                    CancelOrderEvent event = new CancelOrderEvent();
                                    event.isDealer = TextUtils.equals("1", info.getIsDealer());
                                    EventBus.getDefault().post(event);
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

    //审核订单通过
    private void passOrderRequest() {
        // Same request flow as cancelOrderRequest, but sent to the audit-pass endpoint with only
        // the order id.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/order/auditOrderPass";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("orderId", orderId);
        StringRequest request = new StringRequest(com.google.volleylib.Request.Method.POST, url, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        dimissProgressDialog();
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler
                                <>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler
                                .ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {

                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    showToast(R.string.pass_success);
                                    // This event reaches other subscribers and also this
                                    // fragment's own onOrderStateChange, which closes the screen.
                                    EventBus.getDefault().post(new SelfOrderStateChangeEvent());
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
     * Unregisters here rather than when the view is destroyed, which matches the once-per-instance
     * registration in onCreateView.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Backs the main product ListView. A null list yields zero rows, and getView reads each row
     * straight from the list by position.
     */
    private class ProductListAdapter extends BaseAdapter {

        private List<OrderDetailsInfo.Product> list;

        public ProductListAdapter(List<OrderDetailsInfo.Product> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return null == list ? 0 : list.size();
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
            OrderDetailsInfo.Product product = list.get(position);
            ViewHolder holder;
            // Standard holder pattern: a new row view is inflated only when nothing is recycled,
            // and its holder is stored in the view tag for reuse.
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_order_details_product_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getProductName());
            holder.vProductMoney.setText(getString(R.string.lable_money2, format.format(
                    NumFormatUtils.stringToDouble(product.getProductPrice()))));
            // Quantity and unit are joined without a space, so amount "3" with unit "box" shows
            // "x3box".
            holder.vProductAmount.setText("x" + product.getProductAmount() + product.getUnitName());
            // The image URL is OSSConfig.IMAGE_URL_PRE followed by the SKU image path. The default
            // product image shows while loading and on error, and DiskCacheStrategy.SOURCE caches
            // the original downloaded data.
            Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImg())
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);
            return convertView;
        }

        /**
         * Replaces the backing list before refreshing, so a reload can pass an entirely new list
         * object.
         */
        public void notifyDataSetChanged(List<OrderDetailsInfo.Product> list) {
            this.list = list;
            notifyDataSetChanged();
        }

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

    /**
     * Lists gift and cemotion items by name and "x" + amount, without images. It is reused across
     * reloads through its list-swapping overload.
     */
    private class PruductGiftAdapter extends BaseAdapter {

        private List<OrderDetailsInfo.Donate> list;

        public PruductGiftAdapter(List<OrderDetailsInfo.Donate> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return null == list ? 0 : list.size();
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
            OrderDetailsInfo.Donate donate = list.get(position);
            ViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_order_details_gift_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(donate.getProductName());
            holder.vProductAmoint.setText("x" + donate.getProductAmount());
            return convertView;
        }

        public void notifyDataSetChanged(List<OrderDetailsInfo.Donate> list) {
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
     * Renders the order log in list order. Only the entry at position 0 gets state-based colors,
     * and every later entry is drawn grey.
     */
    private class ProcessAdapter extends BaseAdapter {

        /**
         * Operate-state codes compared with getOperateState() on the first log entry: "1" uses
         * green/main colors, "2" yellow and "3" red.
         */
        private static final String PASS = "1";//通过
        private static final String ADD = "2";//增加
        private static final String REJECT = "3";//拒绝
        private List<OrderDetailsInfo.OrderLog> list;

        private ProcessAdapter(List<OrderDetailsInfo.OrderLog> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return null == list ? 0 : list.size();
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
            OrderDetailsInfo.OrderLog log = list.get(position);
            ViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_order_details_procress, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null state is mapped to "" because switching on a null String throws
            // NullPointerException. Any value other than the three codes falls to default and sets
            // no dot or text colors here.
            if (position == 0) {
                holder.vProcressContent.setTextColor(getResources().getColor(R.color.font_color_666));
                switch (log.getOperateState() == null ? "" : log.getOperateState()) {
                    case PASS:
                        holder.vPointProcress.setBackgroundDrawable(getResources().getDrawable(R.drawable
                                .round_green));
                        holder.vProcressTime.setTextColor(getResources().getColor(R.color.main_color));
                        holder.vProcressName.setTextColor(getResources().getColor(R.color.main_color));
                        holder.vProcressState.setTextColor(getResources().getColor(R.color.main_color));
                        break;
                    case ADD:
                        holder.vPointProcress.setBackgroundDrawable(getResources().getDrawable(R.drawable
                                .round_yellow));
                        holder.vProcressTime.setTextColor(getResources().getColor(R.color.yellow));
                        holder.vProcressName.setTextColor(getResources().getColor(R.color.yellow));
                        holder.vProcressState.setTextColor(getResources().getColor(R.color.yellow));
                        break;
                    case REJECT:
                        holder.vPointProcress.setBackgroundDrawable(getResources().getDrawable(R.drawable
                                .round_red));
                        holder.vProcressTime.setTextColor(getResources().getColor(R.color.red));
                        holder.vProcressName.setTextColor(getResources().getColor(R.color.red));
                        holder.vProcressState.setTextColor(getResources().getColor(R.color.red));
                        break;
                    default:
                        break;
                }
            } else {
                holder.vPointProcress.setBackgroundDrawable(getResources().getDrawable(R.drawable
                        .round_grey));
                holder.vProcressTime.setTextColor(getResources().getColor(R.color.font_color_999));
                holder.vProcressName.setTextColor(getResources().getColor(R.color.font_color_999));
                holder.vProcressState.setTextColor(getResources().getColor(R.color.font_color_999));
                holder.vProcressContent.setTextColor(getResources().getColor(R.color.font_color_999));
            }
            holder.vProcressTime.setText(log.getOperateDate());
            holder.vProcressName.setText(log.getOperateUser());
            holder.vProcressState.setText(log.getOperateType());
            // An empty or null message hides the content line, so rows without a remark take less
            // height.
            if (TextUtils.isEmpty(log.getOperateMsg())) {
                holder.vProcressContent.setVisibility(View.GONE);
            } else {
                holder.vProcressContent.setVisibility(View.VISIBLE);
                holder.vProcressContent.setText(log.getOperateMsg());
            }
            return convertView;
        }

        /**
         * Swaps in the new log list and then refreshes, in the same way as the other two adapters.
         */
        public void notifyDataSetChanged(List<OrderDetailsInfo.OrderLog> list) {
            this.list = list;
            notifyDataSetChanged();
        }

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
}
