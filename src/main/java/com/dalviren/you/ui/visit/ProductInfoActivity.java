/*
 * An Android screen that collects one or more product rows during a store visit, each with a name,
 * purchase price, sales price and stock amount, and submits them in one POST. onCreate wires the
 * list and submit listener, then seeds the shared mVisitProductInfoList with a blank row. The
 * adapter binds each row's four EditTexts to that list through MyTextWatcher objects keyed by row
 * position, and the add and delete buttons change the same list. Submit checks that each row is
 * filled, sends the rows as JSON, and on a success code posts a VisitFinishEvent and leaves;
 * pressing back asks for confirmation first.
 */
package com.dalviren.you.ui.visit;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.VisitFinishEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.VisitProductInfo;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfoActivity extends BaseActivity{

    /**
     * Read from intent extras in initView and sent unchanged; with no extra these are null, and
     * Android's JSONObject.put with a null value leaves the key out of the request.
     */
    private String storeId;
    private String planId;
    private RecyclerView vRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * The one model for the screen: the adapter holds this same reference, watchers write into it
     * by index, and submit reads it. It is created in initData, after setListener, which is fine
     * because the submit handler reads it only when clicked.
     */
    private List<VisitProductInfo> mVisitProductInfoList;
    private ProductInfoAdapter mProductInfoAdapter;
    /**
     * Field codes passed to MyTextWatcher to choose which setter afterTextChanged calls.
     */
    private static final int PRODUCT_NAME_TYPE = 1;
    private static final int PURCHASE_PRICE_TYPE = 2;
    private static final int SALES_PRICE_TYPE = 3;
    private static final int STOCK_AMOUNT_TYPE = 4;
    /**
     * Dialogs are kept in fields so a second tap dismisses the earlier instance before showing a
     * new one, and so their own listeners can dismiss them.
     */
    private ConfirmCancelDialog mDeleteConfirmDialog;
    private ConfirmCancelDialog mConfirmExitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info);
        initToolBar(R.string.product_info,R.string.submit,R.color.white);
        // initView must run before initData, because initData attaches the adapter to
        // vRecyclerView, which initView looks up.
        initView();
        setListener();
        initData();
    }

    @Override
    protected void initView() {
        storeId = getIntent().getStringExtra("storeId");
        planId = getIntent().getStringExtra("planId");
        vRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        vRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The RecyclerView's own size does not depend on its contents, so adding or removing rows
        // does not force a full layout pass.
        vRecyclerView.setHasFixedSize(true);
    }

    @Override
    protected void setListener() {
        // The inherited toolbar text view acts as the submit button here.
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first row with any empty field; TextUtils.isEmpty treats
                // both null and "" as empty. For example, with two rows where only the second has
                // stock "", a toast is shown and no request is sent.
                for (VisitProductInfo productInfo: mVisitProductInfoList) {
                    if (TextUtils.isEmpty(productInfo.getProductName())
                            ||TextUtils.isEmpty(productInfo.getPurchasePrice())
                            ||TextUtils.isEmpty(productInfo.getSalesPrice())
                            ||TextUtils.isEmpty(productInfo.getStockAmount())){
                        showToast(R.string.please_complete_submit_info);
                        return;
                    }
                }
                commitVisitProductInfoRequest();
            }
        });
    }

    /**
     * The list starts with one blank row so the screen never opens empty. Fields are "" rather
     * than null so EditText.setText and the later checks get strings.
     */
    private void initData() {
        mVisitProductInfoList = new ArrayList<>();
        VisitProductInfo productInfo = new VisitProductInfo();
        productInfo.setProductName("");
        productInfo.setPurchasePrice("");
        productInfo.setSalesPrice("");
        productInfo.setStockAmount("");
        mVisitProductInfoList.add(productInfo);
        // The adapter keeps this list by reference, so later add and remove calls on
        // mVisitProductInfoList are visible to it but must be followed by notify calls.
        mProductInfoAdapter = new ProductInfoAdapter(mVisitProductInfoList);
        vRecyclerView.setAdapter(mProductInfoAdapter);
    }

    private void commitVisitProductInfoRequest() {
        // The progress dialog is dismissed in both onResult and onErrorResponse, so every outcome
        // that reaches a listener clears it.
        showProgressDialog(R.string.wait_moment);
        Map<String, String> params = new ArrayMap<String, String>();
        JSONObject paramsJSON = new JSONObject();
        try {
            paramsJSON.put("storeId", storeId);
            paramsJSON.put("planId", planId);
            JSONArray productArray = new JSONArray();
            for (VisitProductInfo product:mVisitProductInfoList) {
                JSONObject productJSON = new JSONObject();
                productJSON.put("productName", product.getProductName());
                // The server keys differ from the model names: purchase price goes under "price"
                // and stock amount under "productStock".
                productJSON.put("price", product.getPurchasePrice());
                productJSON.put("salesPrice", product.getSalesPrice());
                productJSON.put("productStock", product.getStockAmount());
                productArray.put(productJSON);
            }
            paramsJSON.put("productInfoArray", productArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("params:"+paramsJSON.toString());
        // The whole JSON document travels as the string value of a single form field,
        // "requestData".
        params.put("requestData", paramsJSON.toString());
        String url = HttpHelper.HTTP_URL + "/inter/visit/submitVisitProductInfo";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // The raw response is handed to ParseDataHandler, which turns it into an object
                // through executeParseData and passes the result to onResult; nothing runs until
                // start() is called.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String data) {
                        return JsonUtil.toObject(data, BaseResponseData.class);
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        // Comparing with the constant on the left means a null code takes the else
                        // branch.
                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            showToast(R.string.commit_success);
                            VisitFinishEvent event = new VisitFinishEvent();
                            // The visit-type string lets EventBus subscribers tell which visit
                            // step has finished before this screen closes.
                            event.visitType = "CPXX";
                            EventBus.getDefault().post(event);
                            goBack();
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
                showNetErrorInfo();
                dimissProgressDialog();
            }
        });
        // The header carries the application's cookie, and the tag lets queued requests be
        // cancelled by TAG.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Appends a blank row and notifies the adapter of the new last index. The previous last row is
     * also rebound because only the last row shows the add button once there is more than one row.
     * For example, going from 1 to 2 rows inserts at index 1 and rebinds index 0.
     */
    private void addProduct(){
        VisitProductInfo productInfo = new VisitProductInfo();
        productInfo.setProductName("");
        productInfo.setPurchasePrice("");
        productInfo.setSalesPrice("");
        productInfo.setStockAmount("");
        mVisitProductInfoList.add(productInfo);
        mProductInfoAdapter.notifyItemInserted(mProductInfoAdapter.getItemCount()-1);
        mProductInfoAdapter.notifyItemChanged(mProductInfoAdapter.getItemCount()-2);
        // Scrolls so the new row is visible.
        vRecyclerView.smoothScrollToPosition(mProductInfoAdapter.getItemCount()-1);
    }

    /**
     * The caller must pass a valid index; it comes from the bound position of the row's delete
     * button.
     */
    private void deleteProduct(int position){
        mVisitProductInfoList.remove(position);
        mProductInfoAdapter.notifyItemRemoved(position);
        if(position==0){
            // Rows after the removed one must be rebound because their numbers, watchers and click
            // listeners all hold the old position. Starting one row earlier also rebinds the row
            // that may now be last, so it shows the add button. For example, with 3 rows, deleting
            // index 1 leaves 2 and rebinds from index 0 with count 2.
            mProductInfoAdapter.notifyItemRangeChanged(0,mVisitProductInfoList.size());
        }else {
            mProductInfoAdapter.notifyItemRangeChanged(position-1,mVisitProductInfoList.size());
        }
    }

    /**
     * The position is captured when the row is bound and is used only if the user confirms.
     */
    private void showDeleteConfirmDialog(final int position){
        if(mDeleteConfirmDialog!=null){
            mDeleteConfirmDialog.dismiss();
        }
        mDeleteConfirmDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onCancel() {
                if(mDeleteConfirmDialog!=null){
                    mDeleteConfirmDialog.dismiss();
                }
            }

            // This screen uses only confirm and cancel, so the single-button callback does
            // nothing.
            @Override
            public void onSingle() {

            }

            @Override
            public void onConfirm() {
                if(mDeleteConfirmDialog!=null){
                    mDeleteConfirmDialog.dismiss();
                }
                // The dialog is dismissed before the row is removed.
                deleteProduct(position);
            }
        }, R.style.dialog);
        mDeleteConfirmDialog.setMessage(R.string.confirm_delete_this_competing_product);
        mDeleteConfirmDialog.setCancelTextColorDark();
        mDeleteConfirmDialog.setConfirmTextColorDark();
        mDeleteConfirmDialog.show();
    }

    /**
     * Confirming leaves through goBack without saving; nothing entered on the screen is submitted.
     */
    private void showExitConfirmDialog(){
        if(mConfirmExitDialog!=null){
            mConfirmExitDialog.dismiss();
        }
        mConfirmExitDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onCancel() {
                if(mConfirmExitDialog!=null){
                    mConfirmExitDialog.dismiss();
                }
            }

            @Override
            public void onSingle() {

            }

            @Override
            public void onConfirm() {
                if(mConfirmExitDialog!=null){
                    mConfirmExitDialog.dismiss();
                }
                goBack();
            }
        }, R.style.dialog);
        mConfirmExitDialog.setMessage(R.string.confirm_exit_edit_pager);
        mConfirmExitDialog.setCancelTextColorDark();
        mConfirmExitDialog.setConfirmTextColorDark();
        mConfirmExitDialog.show();
    }

    @Override
    public void onBackPressed() {
        showExitConfirmDialog();
    }
    /**
     * Binds each VisitProductInfo to one item_add_product_info row and attaches the add and delete
     * actions.
     */
    private class ProductInfoAdapter extends RecyclerView.Adapter<ProductInfoAdapter.MyViewHolder>{
        private List<VisitProductInfo> list;

        private ProductInfoAdapter(List<VisitProductInfo> list) {
            this.list = list;
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            private TextView vProductNumber;
            private EditText vProductNameEdit;
            private EditText vProductPurchasePriceEdit;
            private EditText vProductSalesPriceEdit;
            private EditText vStockAmountEdit;
            private View vAddProductView;
            private View vDeleteProductView;

            private MyViewHolder(View view) {
                super(view);
                vProductNumber = (TextView) view.findViewById(R.id.tv_product_number);
                vProductNameEdit = (EditText) view.findViewById(R.id.et_product_name);
                vProductPurchasePriceEdit = (EditText) view.findViewById(R.id.et_product_purchase_price);
                vProductSalesPriceEdit = (EditText) view.findViewById(R.id.et_product_sales_price);
                vStockAmountEdit = (EditText) view.findViewById(R.id.et_product_stock);
                vAddProductView = view.findViewById(R.id.add_product);
                vDeleteProductView = view.findViewById(R.id.delete_product);
            }
        }

        @Override
        public ProductInfoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_add_product_info, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ProductInfoAdapter.MyViewHolder holder, final int position) {
            // This position is captured by the watchers and click listeners created below, which
            // is why addProduct and deleteProduct must rebind rows whose index changes.
            final VisitProductInfo productInfo = list.get(position);
            // Row numbers shown to the user are 1-based.
            holder.vProductNumber.setText(getString(R.string.product_args,""+(position+1)));

            // The tag stores the watcher attached to this field, so a recycled holder can detach
            // it; without this, watchers would pile up on reused views, each writing to its own
            // stale row.
            if (holder.vProductNameEdit.getTag() instanceof MyTextWatcher) {
                holder.vProductNameEdit
                        .removeTextChangedListener((MyTextWatcher) holder.vProductNameEdit.getTag());
            }
            holder.vProductNameEdit.setText(productInfo.getProductName());
            MyTextWatcher mProductNameEditTextWatcher = new MyTextWatcher(position, PRODUCT_NAME_TYPE,holder.vProductNameEdit);
            holder.vProductNameEdit.addTextChangedListener(mProductNameEditTextWatcher);
            holder.vProductNameEdit.setTag(mProductNameEditTextWatcher);
            if (holder.vProductPurchasePriceEdit.getTag() instanceof MyTextWatcher) {
                holder.vProductPurchasePriceEdit
                        .removeTextChangedListener((MyTextWatcher) holder.vProductPurchasePriceEdit.getTag());
            }

            holder.vProductPurchasePriceEdit.setText(productInfo.getPurchasePrice());
            MyTextWatcher mProductPurchasePriceEditTextWatcher = new MyTextWatcher(position, PURCHASE_PRICE_TYPE,holder.vProductPurchasePriceEdit);
            holder.vProductPurchasePriceEdit.addTextChangedListener(mProductPurchasePriceEditTextWatcher);
            holder.vProductPurchasePriceEdit.setTag(mProductPurchasePriceEditTextWatcher);

            if (holder.vProductSalesPriceEdit.getTag() instanceof MyTextWatcher) {
                holder.vProductSalesPriceEdit
                        .removeTextChangedListener((MyTextWatcher) holder.vProductSalesPriceEdit.getTag());
            }

            holder.vProductSalesPriceEdit.setText(productInfo.getSalesPrice());
            MyTextWatcher mProductSalesPriceEditTextWatcher = new MyTextWatcher(position, SALES_PRICE_TYPE,holder.vProductSalesPriceEdit);
            holder.vProductSalesPriceEdit.addTextChangedListener(mProductSalesPriceEditTextWatcher);
            holder.vProductSalesPriceEdit.setTag(mProductSalesPriceEditTextWatcher);

            if (holder.vStockAmountEdit.getTag() instanceof MyTextWatcher) {
                holder.vStockAmountEdit
                        .removeTextChangedListener((MyTextWatcher) holder.vStockAmountEdit.getTag());
            }

            holder.vStockAmountEdit.setText(productInfo.getStockAmount());
            MyTextWatcher mMonthSalesVolumeEditTextWatcher = new MyTextWatcher(position, STOCK_AMOUNT_TYPE,holder.vStockAmountEdit);
            holder.vStockAmountEdit.addTextChangedListener(mMonthSalesVolumeEditTextWatcher);
            holder.vStockAmountEdit.setTag(mMonthSalesVolumeEditTextWatcher);

            // With a single row only add is shown, so the interface cannot delete the last
            // remaining row; with several rows every row can be deleted and only the last one can
            // add.
            if(list.size()>1){
                holder.vDeleteProductView.setVisibility(View.VISIBLE);
                if(position == getItemCount()-1){
                    holder.vAddProductView.setVisibility(View.VISIBLE);
                }else {
                    holder.vAddProductView.setVisibility(View.GONE);
                }
            }else {
                holder.vAddProductView.setVisibility(View.VISIBLE);
                holder.vDeleteProductView.setVisibility(View.GONE);
            }
            holder.vAddProductView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addProduct();
                }
            });
            holder.vDeleteProductView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirmDialog(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, although this activity always passes the list built in
            // initData.
            return list == null ? 0 : list.size();
        }
    }

    /**
     * Ties one EditText to one field of the row at a fixed index in mVisitProductInfoList; it is
     * replaced on every bind.
     */
    private class MyTextWatcher implements TextWatcher {
        private int dataType;
        private int position;
        private View vTargetView;

        private MyTextWatcher(int position, int dataType,View vTargetView) {
            this.position = position;
            this.dataType = dataType;
            this.vTargetView = vTargetView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the focused field writes back to the model. onBindViewHolder sets a field's
            // text after removing the old watcher and before adding this one.
            if (vTargetView.hasFocus()) {
                // Indexes the activity's list, which is the same object as the adapter's list.
                VisitProductInfo productInfo = mVisitProductInfoList.get(position);
                switch (dataType) {
                    case PRODUCT_NAME_TYPE:
                        // Values are trimmed, so a field that holds only spaces is stored as ""
                        // and fails the submit check.
                        productInfo.setProductName(s.toString().trim());
                        break;
                    case PURCHASE_PRICE_TYPE:
                        productInfo.setPurchasePrice(s.toString().trim());
                        break;
                    case SALES_PRICE_TYPE:
                        productInfo.setSalesPrice(s.toString().trim());
                        break;
                    case STOCK_AMOUNT_TYPE:
                        productInfo.setStockAmount(s.toString().trim());
                        break;
                }
            }
        }
    }
}
