/*
 * Collects a stock report for one store: the store and report context arrive as intent extras,
 * products are picked in StockUploadProductListActivity and returned through onActivityResult, and
 * each row lets the user change a quantity or remove the product. productList is the one list
 * shared by the adapter, the picker round trip and the submitted JSON, so every change to it is
 * followed by notifyDataSetChanged. Submitting serialises the context, the trimmed remark and the
 * products into one requestData form field and posts it with Volley. On success, a report made
 * during a visit posts VisitFinishEvent and goes back, while a standalone report posts a refresh
 * event and opens the success page.
 */
package com.dalviren.you.ui.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.dalviren.you.event.RefreshDataEvent;
import com.dalviren.you.event.VisitFinishEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.StockUploadProduct;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.AddNumberView;
import com.dalviren.you.widget.ConfirmCancelDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 库存上报：选择商品、填写数量和备注后提交
 */
public class StockUploadActivity extends BaseActivity {
    /**
     * Links the picker started from the add-product row to the branch in onActivityResult that
     * replaces productList; any other request code is ignored there.
     */
    private static final int SELECT_PRODUCT_REQUEST_CODE = 0x11;

    private TextView vStoreName;
    private TextView vStoreAddress;
    private TextView vAddProduct;
    private ListView vListView;
    private EditText vRemarkEdit;
    private Button vSubmitButton;
    private ConfirmCancelDialog mDeleteConfirmDialog;

    private ProductListAdapter mProductListAdapter;
    /**
     * Selected products in display order. The adapter reads it, the picker receives it so it can
     * show the current selection, and commitStockReportRequest serialises it; an empty list blocks
     * submission.
     */
    private ArrayList<StockUploadProduct> productList = new ArrayList<>();

    /**
     * Report context copied from intent extras in initView. A missing extra stays null, and
     * org.json's put with a null value leaves that key out of the request JSON.
     */
    private String storeId;
    private String storeName;
    private String storeAddress;
    /**
     * Compared with ReportType.VISIT_REPORT_TYPE twice: once to hide the store block in initView,
     * and once after a successful submit to choose between finishing the visit step and opening
     * the success page.
     */
    private String reportType;
    private String planId;
    private String dealerId;
    private String cdsDealerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_upload);
        initToolBar(R.string.stock_upload, 0, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        // Extras are read before the views are bound so the store texts and the visit-report check
        // below can use them.
        storeId = getIntent().getStringExtra("storeId");
        storeName = getIntent().getStringExtra("storeName");
        storeAddress = getIntent().getStringExtra("storeAddress");
        reportType = getIntent().getStringExtra("reportType");
        planId = getIntent().getStringExtra("planId");
        dealerId = getIntent().getStringExtra("dealerId");
        cdsDealerId = getIntent().getStringExtra("cdsDealerId");

        vStoreName = (TextView) findViewById(R.id.tv_store_name);
        vStoreAddress = (TextView) findViewById(R.id.tv_store_address);
        vAddProduct = (TextView) findViewById(R.id.add_product);
        vListView = (ListView) findViewById(R.id.listView);
        vRemarkEdit = (EditText) findViewById(R.id.et_remark);
        vSubmitButton = (Button) findViewById(R.id.submit_button);

        vStoreName.setText(storeName);
        vStoreAddress.setText(storeAddress);
        // 拜访中上报时不显示门店信息
        if (TextUtils.equals(reportType, ReportType.VISIT_REPORT_TYPE)) {
            findViewById(R.id.layout_terminator_info).setVisibility(View.GONE);
        }
        // The adapter reads productList directly, so it needs no data of its own and can be
        // attached before any product is chosen.
        mProductListAdapter = new ProductListAdapter();
        vListView.setAdapter(mProductListAdapter);
    }

    @Override
    protected void setListener() {
        vAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current selection is sent along and the picker returns a complete list,
                // which onActivityResult uses as a replacement rather than an addition.
                Intent intent = new Intent(mContext, StockUploadProductListActivity.class);
                intent.putParcelableArrayListExtra("productList", productList);
                intent.putExtra("id", storeId);
                intent.putExtra("dealerId", dealerId);
                intent.putExtra("which_activity", "1");
                startActivityForResult(intent, SELECT_PRODUCT_REQUEST_CODE);
            }
        });

        vSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty product list is rejected here; quantities and the remark are sent
                // as they are.
                if (productList.size() == 0) {
                    showToast(R.string.please_select_stock_product);
                    return;
                }
                commitStockReportRequest();
            }
        });
    }

    /** 提交库存上报 */
    private void commitStockReportRequest() {
        // Both the parse result callback and the network error callback close this dialog, so it
        // is closed on every path that reaches either callback.
        showProgressDialog(R.string.wait_moment);
        Map<String, String> params = new ArrayMap<>();
        JSONObject paramsJSON = new JSONObject();
        try {
            paramsJSON.put("storeId", storeId);
            paramsJSON.put("dealerId", dealerId);
            paramsJSON.put("cdsDealerId", cdsDealerId);
            paramsJSON.put("reportType", reportType);
            paramsJSON.put("planId", planId);
            paramsJSON.put("remark", vRemarkEdit.getText().toString().trim());
            JSONArray productArray = new JSONArray();
            for (StockUploadProduct product : productList) {
                JSONObject productJSON = new JSONObject();
                productJSON.put("skuId", product.getSkuId());
                productJSON.put("skuName", product.getSkuName());
                productJSON.put("cdsProductId", product.getCdsProductId());
                // The quantity is sent as text, so a count of 3 goes out as "3".
                productJSON.put("skuNum", product.getSkuNum() + "");
                productArray.put(productJSON);
            }
            paramsJSON.put("productList", productArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole payload travels as a single form field named requestData whose value is the
        // JSON text, not as a JSON request body.
        params.put("requestData", paramsJSON.toString());
        String url = HttpHelper.HTTP_URL + "/inter/storeStockReport/addStoreStockReport";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        // Parses the response into BaseResponseData first, so the code check below
                        // can decide whether to read the report fields at all.
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            try {
                                // 上报单的id与编号
                                JSONObject object = new JSONObject(data);
                                result.setResponseObject(new String[]{object.optString("id"), object.optString("reportStockCode")});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            // Inside a visit this report is one step of the visit, so the event
                            // with visitType KCSC marks the step as done before the page goes
                            // back.
                            if (TextUtils.equals(reportType, ReportType.VISIT_REPORT_TYPE)) {
                                showToast(R.string.commit_success);
                                VisitFinishEvent event = new VisitFinishEvent();
                                event.visitType = "KCSC";
                                EventBus.getDefault().post(event);
                                goBack();
                            } else {
                                // report is null when the second parse failed. Index 0 holds the
                                // report id and index 1 holds its code, in the order they were
                                // stored above.
                                String[] report = (String[]) t.getResponseObject();
                                RefreshDataEvent event = new RefreshDataEvent();
                                event.refreshType = "stock_upload_refresh_data_type";
                                EventBus.getDefault().post(event);
                                Intent intent = new Intent(mContext, StockUploadSuccessActivity.class);
                                intent.putExtra("from", "0");
                                intent.putExtra("id", report == null ? "" : report[0]);
                                intent.putExtra("reportCode", report == null ? "" : report[1]);
                                startActivity(intent);
                                // This page closes after the success page opens, so going back
                                // from the success page does not return to the filled-in form.
                                finish();
                            }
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
        // The header is built from the application cookie. The tag files this request under TAG in
        // the shared queue.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Binds rows straight from productList by position, so row order always matches the list order
     * used for the submitted productList array.
     */
    private class ProductListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return productList.size();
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
            final StockUploadProduct product = productList.get(position);
            final ViewHolder holder;
            // New rows inflate the layout and cache their child views in a ViewHolder on the tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_stock_upload_selected_product_list, parent, false);
                holder.vProductName = (TextView) convertView.findViewById(R.id.product_name);
                holder.vPrice = (TextView) convertView.findViewById(R.id.tv_price);
                holder.vAddNumberView = (AddNumberView) convertView.findViewById(R.id.add_reduce_view);
                holder.vDeleteView = convertView.findViewById(R.id.image_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getSkuName());
            holder.vPrice.setText(product.getProductPrice());
            holder.vAddNumberView.setNum(product.getSkuNum());
            // The listener is replaced on every bind, so a recycled row's stepper writes into the
            // product now at this position, not into the product it showed before.
            holder.vAddNumberView.setAddReduceListener(new AddNumberView.AddReduceListener() {
                @Override
                public void onNumberChanged(int num) {
                    // The count is written into the shared product object, so the value submitted
                    // later is whatever the stepper last reported. The redraw that follows keeps
                    // the other rows consistent with the list.
                    product.setSkuNum(num);
                    notifyDataSetChanged();
                }
            });
            holder.vDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product captured at bind time is handed over, so the dialog removes
                    // exactly the item shown in this row even if the list shifts meanwhile.
                    showDeleteProductConfirmDialog(product);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView vProductName;
            TextView vPrice;
            AddNumberView vAddNumberView;
            View vDeleteView;
        }
    }

    /**
     * 删除商品前确认
     */
    private void showDeleteProductConfirmDialog(final StockUploadProduct product) {
        // Only one delete dialog exists at a time. An earlier dialog is dismissed before the field
        // is replaced, because both listeners below dismiss whatever dialog the field holds when
        // they run.
        if (mDeleteConfirmDialog != null) {
            mDeleteConfirmDialog.dismiss();
        }
        mDeleteConfirmDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onCancel() {
                mDeleteConfirmDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                mDeleteConfirmDialog.dismiss();
                // Removal is by object, not by position; later rows move up one place, so the
                // adapter is refreshed.
                productList.remove(product);
                mProductListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSingle() {

            }
        }, R.style.dialog);
        mDeleteConfirmDialog.setMessage(R.string.confirm_delete_this_product);
        mDeleteConfirmDialog.setCancelTextColorDark();
        mDeleteConfirmDialog.setConfirmTextColorDark();
        mDeleteConfirmDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, so a cancelled picker leaves the current selection unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PRODUCT_REQUEST_CODE) {
            List<StockUploadProduct> list = data.getParcelableArrayListExtra("productList");
            // The returned list replaces the selection entirely. A missing productList extra
            // leaves the list empty rather than keeping the old items.
            productList.clear();
            if (list != null) {
                productList.addAll(list);
            }
            mProductListAdapter.notifyDataSetChanged();
        }
    }
}
