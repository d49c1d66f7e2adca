/*
 * Shows a paged, name-searchable list of companies fetched from the dealer list endpoint, lets the
 * user tick one, and binds the salesman to it after a confirm dialog. The first page is loaded on
 * start, on swipe refresh, on tapping the failure layout and on the keyboard's search action; each
 * of these replaces the whole list. Scrolling to the end loads the next page and appends it. The
 * ticked company's id is kept in one field that the rows, the submit menu text and the bind
 * request all read. A successful bind posts a BindCompanyEvent on the default EventBus and closes
 * the screen.
 */
package com.dalviren.you.ui.my;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.BindCompanyEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Company;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择Company页面
 */
public class ChooseCompanyActivity extends BaseActivity {
    /**
     * Sent as the page size and also used as the end test. A page with fewer rows than this turns
     * load-more off.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StatusSwitchLayout vStatusSwitchLayout;
    private EditText vSearchEdit;
    private XListView vListView;
    private ConfirmCancelDialog confirmCancelDialog;
    private SelectCompanyAdapter mSelectCompanyAdapter;
    /**
     * Id of the ticked company. It is null until the first tap and "" after the ticked row is
     * tapped again; the bind request sends whatever it holds.
     */
    private String dealderId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_company);
        initToolBar(R.string.choose_company, R.string.submit, R.color.white);

        initView();
        setListener();
        getCompanyListRequest();
    }

    @Override
    protected void initView() {
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vSearchEdit = (EditText) findViewById(R.id.et_search);
        vListView = (XListView) findViewById(R.id.listView);
        // Pull-to-refresh is handled by the surrounding SwipeRefreshLayout, so the list itself
        // only takes part in loading more when scrolled to the end.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_company_list);

        // The toolbar submit text stays disabled until a row is ticked; the row click handler
        // turns it on and off.
        vMenuText.setEnabled(false);
    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseCompanyConfirmDialog();
            }
        });
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCompanyListRequest();
            }
        });
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getCompanyListRequest();
            }});
        // Only the search action is consumed, by returning true. Any other editor action returns
        // false and is left to default handling.
        vSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    Utils.hideSoftInput(vListView);
                    vStatusSwitchLayout.showRequestLayout();
                    getCompanyListRequest();
                    flag = true;
                }
                return flag;
            }
        });
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreCompanyListRequest();
            }
        });
    }

    /**
     * Always asks for page 1, so its result replaces the list rather than extending it. The search
     * text is sent as typed, without trimming.
     */
    private void getCompanyListRequest(){
        String url = HttpHelper.HTTP_URL+ "/inter/dealer/getDealerList";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE+"");
        map.put("dealerName", vSearchEdit.getText().toString());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The swipe spinner is stopped before the result is parsed, so it stops whether
                // the server reports success or an error code.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        // The company list is parsed only when the code is a success. onResult
                        // repeats that test before casting the response object back to a list.
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())){
                            List<Company> list = JsonUtil.parseCompanyList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())){
                            List<Company> list = (List<Company>) t.getResponseObject();
                            // The first successful load creates the adapter; later ones swap in
                            // the new list. The selected id is kept across reloads, so a ticked
                            // company still shows ticked if it is in the new page.
                            if(mSelectCompanyAdapter==null){
                                mSelectCompanyAdapter = new SelectCompanyAdapter(list);
                                vListView.setAdapter(mSelectCompanyAdapter);
                            }else{
                                mSelectCompanyAdapter.notifySetDataListChanged(list);
                            }
                            // For example, 7 rows means the last page was reached and load-more is
                            // off, while exactly 10 rows leaves it on.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            if(list.size()>0){
                                vStatusSwitchLayout.showContentLayout();
                            }else{
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        }else{
                            handlerException(t);
                            // A failed reload shows the failure layout only when there are no
                            // rows, keeping the previous list on screen otherwise.
                            if(mSelectCompanyAdapter==null||mSelectCompanyAdapter.getCount()==0){
                                vStatusSwitchLayout.showFailureLayout();
                            }else{
                                vStatusSwitchLayout.showContentLayout();
                            }
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                // As for a server error code, the failure layout also covers an empty list.
                if(mSelectCompanyAdapter==null||mSelectCompanyAdapter.getCount()==0){
                    vStatusSwitchLayout.showFailureLayout();
                }else{
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Appends the next page to the current rows, using the same search text as the list already on
     * screen.
     */
    private void getMoreCompanyListRequest(){
        String url = HttpHelper.HTTP_URL+ "/inter/dealer/getDealerList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // The page number comes from integer division of the rows already shown. With 0 rows it is
        // 0/10+1 = 1, with 20 rows it is 3, and with 25 rows it is 25/10+1 = 3.
        map.put("pageOffset", mSelectCompanyAdapter.getCount()/DEFAULT_PAGE_SIZE+1+"");
        map.put("pageNumber", DEFAULT_PAGE_SIZE+"");
        map.put("dealerName", vSearchEdit.getText().toString());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())){
                            List<Company> list = JsonUtil.parseCompanyList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The load-more indicator is stopped before the code check, so it clears
                        // on both success and error codes, as it does in the network error path.
                        vListView.stopLoadMore();
                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())){
                            List<Company> list = (List<Company>) t.getResponseObject();
                            if(mSelectCompanyAdapter!=null){
                                mSelectCompanyAdapter.addMoreData(list);
                            }
                            // Same end test as the first page: a short page means no further pages
                            // are requested.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        }else{
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Sends the currently ticked id. The progress dialog shown here is dismissed on both the
     * parsed response and a network error.
     */
    private void bindCompanyRequest(){
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL+ "/inter/salesman/salesmanBindDealer";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("dealerId", dealderId);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())){
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())){
                            BindCompanyEvent event = new BindCompanyEvent();
                            // The event is posted before the toast and goBack, so subscribers
                            // receive it while this screen is still closing.
                            EventBus.getDefault().post(event);
                            showToast(R.string.bind_success);
                            goBack();
                        }else{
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
     * Single-choice list adapter. It reads the selection from the activity's dealderId rather than
     * storing it per row.
     */
    private class SelectCompanyAdapter extends BaseAdapter{

        private List<Company> list;
        private SelectCompanyAdapter(List<Company> list){
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the failure-layout checks rely on.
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
            // Rows reuse recycled views through a ViewHolder kept in the view tag, so findViewById
            // runs once per inflated row.
            final Company company = list.get(position);
            ViewHolder holder = null;
            if(convertView==null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_company, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vCompanyName.setText(company.getCompanyName());
            holder.vContactName.setText(company.getContactName());
            holder.vContactPhone.setText(company.getContactPhone());
            holder.vCompanyAddress.setText(company.getCompanyAddr());
            // The tick is recomputed from dealderId on every bind, so a recycled view never keeps
            // a stale checked state from another company.
            if(TextUtils.equals(dealderId, company.getId())){
                holder.vCheckBox.setChecked(true);
            }else{
                holder.vCheckBox.setChecked(false);
            }
            // A new listener is set on each bind so that it captures this row's company. Tapping
            // the ticked row clears the selection and disables submit; tapping any other row
            // selects it instead. Refreshing all rows then leaves at most one box ticked.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(TextUtils.equals(dealderId, company.getId())){
                        dealderId = "";
                        vMenuText.setEnabled(false);
                    }else{
                        dealderId = company.getId();
                        vMenuText.setEnabled(true);
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Replaces the list reference wholesale; used for page-1 results.
         */
        private void notifySetDataListChanged(List<Company> list){
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Appends to the list held from earlier loads, so rows keep their order: page after page.
         */
        private void addMoreData(List<Company> list){
            this.list.addAll(list);
            notifyDataSetChanged();
        }


        class ViewHolder{
            private CheckBox vCheckBox;
            private TextView vCompanyName;
            private TextView vCompanyAddress;
            private TextView vContactName;
            private TextView vContactPhone;

            public ViewHolder(View view){
                vCheckBox = (CheckBox) view.findViewById(R.id.check_box);
                vCompanyName = (TextView) view.findViewById(R.id.tv_company_name);
                vCompanyAddress = (TextView) view.findViewById(R.id.tv_company_address);
                vContactName = (TextView) view.findViewById(R.id.tv_contact_name);
                vContactPhone = (TextView) view.findViewById(R.id.tv_contact_phone);
            }
        }
    }

    /**
     * Any dialog still showing is dismissed first, so repeated taps on submit leave only one
     * dialog open.
     */
    private void showChooseCompanyConfirmDialog() {
        if(confirmCancelDialog!=null){
            confirmCancelDialog.dismiss();
        }
        confirmCancelDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {

                @Override
                public void onSingle() {
                }

            @Override
            public void onCancel() {
                if(confirmCancelDialog!=null){
                    confirmCancelDialog.dismiss();
                }
            }


            // Confirm closes the dialog and then starts the bind request, which shows its own
            // progress dialog. Cancel only closes it and leaves the selection unchanged.
            @Override
                public void onConfirm() {
                confirmCancelDialog.dismiss();
                bindCompanyRequest();
                }
        }, R.style.dialog);
        confirmCancelDialog.setTips(R.string.choose_company_tip_message);
        confirmCancelDialog.setCancelTextColorDark();
        confirmCancelDialog.setConfirmTextColorDark();
        confirmCancelDialog.show();
    }
}
