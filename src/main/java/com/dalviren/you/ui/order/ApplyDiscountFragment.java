/*
 * Runs in one of two modes, picked by the apply id argument. With no apply id it shows a form: the
 * entered amount is set to two decimals, confirmed in a dialog and posted with the order id and
 * remark. With an apply id it fetches an existing discount record and shows its amount, remark and
 * operation log in a list. Each response is parsed through ParseDataHandler, whose onResult
 * updates the views. The info field holds the last loaded record, and failures show the failure
 * layout only while it is still null. A successful submit posts a CancelOrderEvent and leaves the
 * screen.
 */
package com.dalviren.you.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.base.BaseFragment;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.CancelOrderEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.DiscountRecordInfo;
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

public class ApplyDiscountFragment extends BaseFragment {

    private ListView vListView;
    private EditText vDiscountMoneyEdit;
    private EditText vRemarkEdit;
    private TextView vDiscountMoneyText;
    private TextView vRemarkText;
    private View vProcess;
    private View vApplyDiscountLayout;
    private StatusSwitchLayout vStatusSwitchLayout;
    private ConfirmCancelDialog mApplyConfirmDialog;

    private ProgressAdapter mAdapter;
    /**
     * Always gives two decimals, so 12.5 becomes "12.50" and 8 becomes "8.00", both on screen and
     * in the request.
     */
    private DecimalFormat format = new DecimalFormat("0.00");

    /**
     * Both ids are read from the arguments in initView; applyId being empty or not decides the
     * mode.
     */
    private String orderId;
    private String applyId;
    /**
     * Null until setDataToView first runs; the record request's error paths check it to decide
     * whether to show the failure layout.
     */
    private DiscountRecordInfo info;

    /**
     * The keys "order_id" and "apply_id" must match the ones initView reads back.
     */
    public static Fragment newInstance(String orderId,String applyId) {
        Fragment fragment = new ApplyDiscountFragment();
        Bundle bundle = new Bundle();
        bundle.putString("order_id",orderId);
        bundle.putString("apply_id", applyId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept, so initView and setListener run only on the first inflate,
        // and the record request is sent once rather than each time the view is recreated.
        if(mContentView==null){
            mContentView = inflater.inflate(R.layout.fragment_apply_discount,container,false);
            initView();
            setListener();
        }
        // A kept view returned a second time may still be attached to its old container, and
        // Android throws if a view that has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        orderId = bundle.getString("order_id");
        applyId = bundle.getString("apply_id");
        vStatusSwitchLayout = (StatusSwitchLayout) mContentView.findViewById(R.id.status_layout);
        View vContent = mContentView.findViewById(R.id.layout_content);
        // From here the status layout switches this content with its request and failure states.
        vStatusSwitchLayout.setContentView(vContent);
        vListView = (ListView) mContentView.findViewById(R.id.listView);
        // Inflated against the list for layout params but not attached; as a list header, the
        // amount and remark scroll above the log rows.
        View vHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_apply_discount, vListView, false);
        vListView.addHeaderView(vHeaderView);
        vApplyDiscountLayout = mContentView.findViewById(R.id.layout_apply_discount);
        vDiscountMoneyEdit = (EditText) mContentView.findViewById(R.id.et_apply_discount);
        vRemarkEdit = (EditText) mContentView.findViewById(R.id.et_remark);
        vDiscountMoneyText = (TextView) vHeaderView.findViewById(R.id.tv_apply_discount);
        vRemarkText = (TextView) vHeaderView.findViewById(R.id.tv_remark);
        vProcess = vHeaderView.findViewById(R.id.layout_process);
        // Form mode shows content straight away and hides the list; record mode leaves the status
        // layout as it is until the request answers.
        if(TextUtils.isEmpty(applyId)){
            vStatusSwitchLayout.showContentLayout();
            vApplyDiscountLayout.setVisibility(View.VISIBLE);
            vListView.setVisibility(View.GONE);
        }else{
            getDiscountRecordRequest();
        }
    }

    @Override
    protected void setListener() {
        mContentView.findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is parsed, then formatted to two decimals; an input of "8"
                // reaches the dialog as "8.00".
                double money = NumFormatUtils.stringToDouble(vDiscountMoneyEdit.getText().toString().trim());
                String discountMoney = format.format(money);
                // A parsed value of exactly zero stops submission with a prompt instead of opening
                // the dialog.
                if(money==0){
                    showToast(R.string.please_input_discount_money);
                }else {
                    showApplyConfirmDialog(discountMoney);
                }
            }
        });
        // Retry from the failure screen: show the request state, then repeat the same record
        // request.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getDiscountRecordRequest();
            }
        });
    }

    /**
     * Stores the record before filling the views, so later failed refreshes see that data exists
     * and keep it on screen; the amount is formatted through lable_money2.
     */
    private void setDataToView(DiscountRecordInfo info){
        this.info = info;
        vDiscountMoneyText.setText(getString(R.string.lable_money2, format.format(NumFormatUtils.stringToDouble(info.getDiscountMoney()))));
        vRemarkText.setText(info.getIntro());
        List<DiscountRecordInfo.OrderLog> orderLogList = info.getOrderLogList();

        // The first load creates the adapter; later loads only swap its list.
        if(mAdapter==null){
            mAdapter = new ProgressAdapter(orderLogList);
            vListView.setAdapter(mAdapter);
        }else {
            mAdapter.notifyDataSetChanged(orderLogList);
        }
    }

    /**
     * Rows are the record's operation logs; a null list counts as zero rows.
     */
    private class ProgressAdapter extends BaseAdapter{

        private List<DiscountRecordInfo.OrderLog> list;

        private ProgressAdapter(List<DiscountRecordInfo.OrderLog> list){
            this.list = list;
        }

        @Override
        public int getCount() {
            return list==null?0:list.size();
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
            // Reuses convertView when given and finds its child views through the ViewHolder
            // stored in the tag, so findViewById runs only on newly inflated rows.
            DiscountRecordInfo.OrderLog log = list.get(position);
            ViewHolder holder;
            if(convertView==null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_details_procress,
                        parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vProcressTime.setText(log.getOperateDate());
            holder.vProcressName.setText(log.getOperateUser());
            holder.vProcressState.setText(log.getOperateType());
            // The else branch must set VISIBLE again because a recycled row may have been hidden
            // for an earlier log without a message.
            if(TextUtils.isEmpty(log.getOperateMsg())){
                holder.vProcressContent.setVisibility(View.GONE);
            }else {
                holder.vProcressContent.setVisibility(View.VISIBLE);
                holder.vProcressContent.setText(log.getOperateMsg());
            }

            return convertView;
        }

        /**
         * Replaces the adapter's list with the newly loaded one, then refreshes the rows.
         */
        public void notifyDataSetChanged(List<DiscountRecordInfo.OrderLog> list){
            this.list = list;
            notifyDataSetChanged();
        }

        class ViewHolder{
            private TextView vProcressTime;
            private TextView vProcressName;
            private TextView vProcressState;
            private TextView vProcressContent;

            public ViewHolder(View view){
                vProcressTime = (TextView) view.findViewById(R.id.tv_procress_time);
                vProcressName = (TextView) view.findViewById(R.id.tv_procress_name);
                vProcressState = (TextView) view.findViewById(R.id.tv_procress_state);
                vProcressContent = (TextView) view.findViewById(R.id.tv_procress_content);
            }
        }
    }

    /**
     * Any earlier dialog is dismissed so only one is open; the formatted amount is captured for
     * onConfirm, which dismisses and then submits that same string.
     */
    private void showApplyConfirmDialog(final String discountMoney){
        if(mApplyConfirmDialog!=null){
            mApplyConfirmDialog.dismiss();
        }
        mApplyConfirmDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onCancel() {
                if(mApplyConfirmDialog!=null){
                    mApplyConfirmDialog.dismiss();
                }
            }
            @Override
            public void onConfirm() {
                if(mApplyConfirmDialog!=null){
                    mApplyConfirmDialog.dismiss();
                }
                commitApplyDiscountRequest(discountMoney);
            }
            @Override
            public void onSingle() {
            }
        }, R.style.dialog);
        mApplyConfirmDialog.setCancelTextColorDark();
        // The amount is wrapped in a red font tag with a currency sign, a trailing question mark
        // and a line break, then inserted into apply_discount_confirm; "8.00" appears in red as
        // "￥8.00？".
        Spanned html = Html.fromHtml(getString(R.string.apply_discount_confirm, "<font color='red'>￥"+discountMoney+"</font>？<br/>"));
        mApplyConfirmDialog.getMessageText().setText(html);
        mApplyConfirmDialog.getMessageText().setVisibility(View.VISIBLE);
        mApplyConfirmDialog.show();
    }

    /**
     * Sends orderId, the two-decimal amount and the trimmed remark text; the progress dialog shown
     * here is dismissed on both the success and the network-error paths.
     */
    private void commitApplyDiscountRequest(String discountMoney){
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/discount/confirmDiscount";
        Map<String,String> map = new ArrayMap<>();
        map.put("orderId",orderId);
        map.put("discountMoney",discountMoney);
        map.put("remark",vRemarkEdit.getText().toString().trim());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // executeParseData turns the raw text into a BaseResponseData, onResult receives
                // what it returns, and nothing runs until start().
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler,response);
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
                        // Only the success code counts as applied; any other code goes to
                        // handlerException and the user stays on the form.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            showToast(R.string.apply_discount_success);
                            // isDealer is set to true and the event is posted to the default
                            // EventBus before goBack, so its subscribers receive it as the screen
                            // closes.
                            CancelOrderEvent event = new CancelOrderEvent();
                            event.isDealer = true;
                            EventBus.getDefault().post(event);
                            ((BaseActivity)getActivity()).goBack();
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
        // Headers carry the application's cookie, and the map is converted by Utils.getParams
        // before sending.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Sends only applyId and shows no progress dialog; the status layout shows the loading state
     * instead.
     */
    private void getDiscountRecordRequest(){
        String url = HttpHelper.HTTP_URL + "/inter/discount/queryDiscountRecord";
        Map<String,String> map = new ArrayMap<>();
        map.put("applyId",applyId);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler,response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The record is parsed from the same response data only on the success
                        // code and attached as the response object, so onResult can cast it.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            DiscountRecordInfo info = JsonUtil.parseDiscountRecordInfo(data);
                            result.setResponseObject(info);
                        }
                        return result;
                    }
                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            DiscountRecordInfo info = (DiscountRecordInfo) t.getResponseObject();
                            // On success the list is shown and the form hidden, since a record
                            // that already exists is only displayed.
                            vStatusSwitchLayout.showContentLayout();
                            vListView.setVisibility(View.VISIBLE);
                            vApplyDiscountLayout.setVisibility(View.GONE);
                            setDataToView(info);
                        } else {
                            handlerException(t);
                            // With a record already shown the old data stays visible and only the
                            // error is reported; the failure layout is used only when nothing has
                            // loaded yet.
                            if(ApplyDiscountFragment.this.info==null){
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
                if(ApplyDiscountFragment.this.info==null){
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }
}
