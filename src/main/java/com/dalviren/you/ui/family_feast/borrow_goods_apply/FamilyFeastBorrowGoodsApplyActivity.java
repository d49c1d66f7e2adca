/*
 * Builds a family-feast borrow-goods application from rows stored in the local database: cart
 * products, chosen gifts and one client record, all reloaded in onResume each time a child screen
 * returns. The product ListView carries a header with the add-product entry and a footer holding
 * the client, gift and give-product sections, each leading to another activity. Choosing give
 * products needs a loaded product list; its result comes back through onActivityResult and then
 * locks the product rows against editing. Submitting needs a client record, posts products, gifts,
 * client and give products as one JSON field, and on success opens the success screen and
 * finishes.
 */
package com.dalviren.you.ui.family_feast.borrow_goods_apply;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.util.Log;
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
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.BorrowGoodsApplySuccess;
import com.dalviren.you.model.BorrowGoodsGiveProduct;
import com.dalviren.you.model.BorrowProduct;
import com.dalviren.you.model.BorrowProductDao;
import com.dalviren.you.model.FeastClient;
import com.dalviren.you.model.FeastClientDao;
import com.dalviren.you.model.FeastOrderGift;
import com.dalviren.you.model.FeastOrderGiftDao;
import com.dalviren.you.ui.product.BorrowGoodsGiveProductListActivity;
import com.dalviren.you.ui.product.BorrowGoodsSelectedGiveProductActivity;
import com.dalviren.you.util.DBUtil;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.AddNumberView;
import com.dalviren.you.widget.ConfirmCancelDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宴会借货申请Activity
 */
public class FamilyFeastBorrowGoodsApplyActivity extends BaseActivity {
    /**
     * Passed with the give-product list screen; onActivityResult matches on it to read the chosen
     * give products from the returned "list" extra.
     */
    private static final int SELECT_GIVE_PRODUCT_REQUEST_CODE = 17;

    private ListView vListView;
    private View vAddProductView;
    private ListView vGiftListView;
    private TextView vGiftState;
    private View vSelectGiftLayout;
    private TextView vCommitView;
    private View vAddClient;
    private TextView vClientState;
    private ListView vProductGiftListView;
    /**
     * Shows gifts returned by the promotion-gift request; created on the first non-empty result
     * and refilled with the same instance after that.
     */
    private GiftListAdapter mProductGiftAdapter;
    private View vSelectGiveProductView;
    private View vGiftContainer;
    /**
     * Shows gifts stored in the FeastOrderGift table inside vGiftContainer; built lazily by
     * getGiftListFromDB the same way.
     */
    private GiftListAdapter mGiftAdapter;
    private View vGiveProductContainer;
    private TextView vSelectStatusText;
    private ListView vGiveProductListView;
    private TextView vSumMoney;

    /**
     * Stays null until the first non-empty product load; until then the list shows the empty
     * adapter set in initView.
     */
    private BorrowGoodsProductAdapter mAdapter;
    /**
     * Snapshot of the BorrowProduct table from the last getBorrowProductFromDB call; sent to the
     * give-product list screen and looped over in both request bodies.
     */
    private List<BorrowProduct> mProducts;
    private ConfirmCancelDialog vDeleteProductDialog;
    /**
     * US symbols keep '.' as the decimal separator on any device locale, which refreshSumMoney
     * relies on when it splits the text; for example 1234.5 formats as "1234.50".
     */
    private DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    /**
     * First row of the FeastClient table; submitting is refused while this is null.
     */
    private FeastClient mFeastClient;
    /**
     * Give products returned by the selection screen; once non-empty, the section click only opens
     * a read-only view and the product rows are locked.
     */
    private List<BorrowGoodsGiveProduct> mBorrowGoodsGiveProductList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_feast_borrow_goods_apply);
        initToolBar(R.string.borrow_goods_apply, 0, R.color.white);
        // Views must be found before setListener attaches click handlers to them; data is loaded
        // later in onResume, not here.
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        vListView = (ListView) findViewById(R.id.listView);
        vCommitView = (TextView) findViewById(R.id.commit_tv);
        vSumMoney = (TextView) findViewById(R.id.total);

        // Inflated against vListView with attachToRoot false so they get list layout params
        // without being attached; they are added as header and footer below.
        View vHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_borrow_goods_apply, vListView, false);
        View vFooterView = LayoutInflater.from(mContext).inflate(R.layout.footer_borrow_goods_apply, vListView, false);

        vAddProductView = vHeaderView.findViewById(R.id.add_product);

        vAddClient = vFooterView.findViewById(R.id.layout_add_client);
        vSelectGiftLayout = vFooterView.findViewById(R.id.layout_select_gift);
        vClientState = (TextView) vFooterView.findViewById(R.id.tv_client_state);

        vProductGiftListView = (ListView) vFooterView.findViewById(R.id.lv_product_gift);

        vSelectGiveProductView = vFooterView.findViewById(R.id.select_give_product_layout);
        vSelectStatusText = (TextView) vFooterView.findViewById(R.id.select_give_product_status);
        vGiveProductContainer = vFooterView.findViewById(R.id.selected_give_product_container);
        // Looked up inside the footer, so this is the footer's own list for chosen give products,
        // not the outer vListView found on the activity.
        vGiveProductListView = (ListView) vFooterView.findViewById(R.id.listView);

        vGiftContainer = vFooterView.findViewById(R.id.gift_container);
        vGiftListView = (ListView) vFooterView.findViewById(R.id.lv_gift);
        vGiftState = (TextView) vFooterView.findViewById(R.id.tv_gift_state);

        vListView.addHeaderView(vHeaderView);
        vListView.addFooterView(vFooterView);
        // Header and footer are added before any adapter is set, which older platform versions
        // require; this empty adapter (null list, zero rows) lets them render before any product
        // is loaded.
        vListView.setAdapter(new BorrowGoodsProductAdapter(null));
    }

    @Override
    protected void setListener() {
        //添加购物车商品视图监听
        vAddProductView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is awaited; when this screen returns, onResume reloads the products
                // from the database.
                Intent intent = new Intent(mContext, FamilyFeastSelectProductActivity.class);
                startActivity(intent);
            }
        });
        vSelectGiveProductView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查询选择赠品的商品
                if (mBorrowGoodsGiveProductList == null || mBorrowGoodsGiveProductList.size() == 0) {
                    if (mProducts != null && mProducts.size() > 0) {
                        //已经选择了产品，跳转到赠品列表
                        Intent intent = new Intent(mContext, BorrowGoodsGiveProductListActivity.class);
                        // The cast needs the loaded list to be an ArrayList of Parcelable
                        // BorrowProduct entries so it can travel in the Intent.
                        intent.putExtra("borrowProductList", (ArrayList<? extends Parcelable>) mProducts);
                        startActivityForResult(intent, SELECT_GIVE_PRODUCT_REQUEST_CODE);
                    } else {
                        showToast(R.string.please_select_product);
                    }
                } else {
                    Intent intent = new Intent(mContext, BorrowGoodsSelectedGiveProductActivity.class);
                    intent.putExtra("list", (ArrayList<? extends Parcelable>) mBorrowGoodsGiveProductList);
                    startActivity(intent);
                }
            }
        });
        //选择赠品
        vSelectGiftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing comes back directly; getGiftListFromDB in onResume picks up whatever
                // gifts are stored.
                Intent intent = new Intent(mContext, GiftListActivity.class);
                startActivity(intent);
            }
        });
        //填写客户资料
        vAddClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered details are read back from the FeastClient table by
                // getClientDetailsFromDB in onResume.
                Intent intent = new Intent(mContext, FamilyFeastClientDetailsActivity.class);
                startActivity(intent);
            }
        });
        //提交订单
        vCommitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only with a product quantity above zero (see
                // refreshSumMoney); this check adds the client requirement.
                if (mFeastClient != null) {
                    commitBorrowGoodsApplyRequest();
                } else {
                    showToast(R.string.input_client_details_tip);
                }
            }
        });
    }

    /**
     * 显示删除商品dialog
     */
    private void showDeleteProductDialog(final BorrowProduct product) {
        // Dismissing any earlier dialog keeps at most one delete prompt on screen.
        if (vDeleteProductDialog != null) {
            vDeleteProductDialog.dismiss();
        }
        vDeleteProductDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onCancel() {
                vDeleteProductDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                vDeleteProductDialog.dismiss();
                // Order matters: the row is deleted from the database, removed from the adapter's
                // list, then everything is reloaded so totals and the submit count follow.
                BorrowProductDao mBorrowProductDao = DBUtil.getDaoSession(mContext).getBorrowProductDao();
                mBorrowProductDao.delete(product);

                if (mAdapter != null) {
                    // Needed for the last product: with an empty table getBorrowProductFromDB
                    // leaves the adapter untouched, so this removal is what clears the row; the
                    // adapter list is the same object as mProducts, so that shrinks too.
                    mAdapter.deleteProductFromDB(product);
                }
                getBorrowProductFromDB();
            }

            @Override
            public void onSingle() {

            }
        }, R.style.dialog);
        vDeleteProductDialog.setMessage(R.string.delete_product_message);
        vDeleteProductDialog.show();
    }

    /**
     * 刷新商品总金额
     */
    private void refreshSumMoney() {
        // Totals come from the database rather than mProducts, so they reflect the latest quantity
        // written by a row's number control.
        int sumProductNum = 0;
        double sumMoney = 0;
        BorrowProductDao mBorrowProductDao = DBUtil.getDaoSession(mContext).getBorrowProductDao();
        List<BorrowProduct> list = mBorrowProductDao.loadAll();
        if (list != null && list.size() > 0) {
            for (BorrowProduct product : list) {
                sumProductNum += NumFormatUtils.stringToInt(product.getSkuNum());
                // Each row adds price times quantity; prices "12.50" x "3" and "5.00" x "2" give
                // 37.5 + 10.0 = 47.5, and a count of 5.
                sumMoney += (NumFormatUtils.stringToDouble(product.getProductPrice()) * NumFormatUtils.stringToInt(product.getSkuNum()));
            }
        }
        String formatMoney = format.format(sumMoney);
        // The integer part before '.' is wrapped in <big>; 47.5 formats as "47.50" and shows as
        // ￥<big>47</big>.50.
        vSumMoney.setText(Html.fromHtml("￥<big>" + formatMoney.substring(0, formatMoney.indexOf(".")) + "</big>" + formatMoney.substring(formatMoney.indexOf("."))));

        // The count on the button is the sum of quantities, not the number of rows; the 5 units
        // above read as submit(5).
        if (sumProductNum > 0) {
            vCommitView.setEnabled(true);
            vCommitView.setText(getString(R.string.submit) + "(" + sumProductNum + ")");
        } else {
            vCommitView.setEnabled(false);
            vCommitView.setText(getString(R.string.submit));
        }
    }

    /**
     * 获取借货商品
     */
    private void getBorrowProductFromDB() {
        BorrowProductDao mBorrowProductDao = DBUtil.getDaoSession(mContext).getBorrowProductDao();
        // mProducts is replaced on every call, so earlier references, such as the adapter's list,
        // are swapped out through notifyDataSetChanged below.
        mProducts = mBorrowProductDao.loadAll();
        // An empty table leaves the adapter as it was; only the totals below are reset.
        if (mProducts != null && mProducts.size() > 0) {
            if (mAdapter == null) {
                mAdapter = new BorrowGoodsProductAdapter(mProducts);
                vListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged(mProducts);
            }
        }
        // Called on every path so the sum and the submit button follow the table even when it is
        // empty.
        refreshSumMoney();
    }

    /**
     * 设置赠品到视图
     * @param list 赠品列表
     */
    private void setProductGiftToView(List<FeastOrderGift> list) {
        // A null or empty list hides the promotion gift list entirely instead of showing zero
        // rows.
        if (list != null && list.size() > 0) {
            vProductGiftListView.setVisibility(View.VISIBLE);
            if (mProductGiftAdapter == null) {
                mProductGiftAdapter = new GiftListAdapter(list);
                vProductGiftListView.setAdapter(mProductGiftAdapter);
            } else {
                mProductGiftAdapter.notifyDataSetChanged(list);
            }
        } else {
            vProductGiftListView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取赠品
     */
    private void getGiftListFromDB() {
        FeastOrderGiftDao feastOrderGiftDao = DBUtil.getDaoSession(mContext).getFeastOrderGiftDao();
        List<FeastOrderGift> list = feastOrderGiftDao.loadAll();
        // The gift section and its "selected" label follow whether the FeastOrderGift table has
        // any rows.
        if (list != null && list.size() > 0) {
            vGiftContainer.setVisibility(View.VISIBLE);
            vGiftState.setText(getString(R.string.selected));
            if (mGiftAdapter == null) {
                mGiftAdapter = new GiftListAdapter(list);
                vGiftListView.setAdapter(mGiftAdapter);
            } else {
                mGiftAdapter.notifyDataSetChanged(list);
            }
        } else {
            vGiftState.setText(getString(R.string.unselected));
            vGiftContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 获取客户详细信息
     */
    private void getClientDetailsFromDB() {
        FeastClientDao feastClientDao = DBUtil.getDaoSession(mContext).getFeastClientDao();
        List<FeastClient> list = feastClientDao.loadAll();
        // Only the first stored client is used; with no rows just the label changes.
        if (list != null && list.size() > 0) {
            mFeastClient = list.get(0);
            vClientState.setText(getString(R.string.has_filled));
        } else {
            vClientState.setText(getString(R.string.not_filled));
        }
    }

    /**
     * 请求商品赠品信息
     */
    private void getProductGiftListRequest() {
        // Sends every loaded product (sku, quantity, unit price) and shows the returned promotion
        // gifts in vProductGiftListView; the progress dialog is dismissed on both the success and
        // the network-error path.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/borrowBillInter/getPromotionGiveProductList";
        Map<String, String> params = new ArrayMap<>();
        JSONObject paramsJSON = new JSONObject();
        try {
            JSONArray productArray = new JSONArray();
            // mProducts must already be loaded, because the loop does not check it for null.
            for (BorrowProduct product : mProducts) {
                JSONObject productJSON = new JSONObject();
                productJSON.put("skuId", product.getSkuId());
                productJSON.put("productNum", product.getSkuNum());
                productJSON.put("productPrice", product.getProductPrice());
                productArray.put(productJSON);
            }
            paramsJSON.put("productList", productArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole body travels as one form field "requestData" holding JSON such as
        // {"productList":[{"skuId":..,"productNum":..,"productPrice":..}]}.
        params.put("requestData", paramsJSON.toString());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // Parsing is handed to ParseDataHandler with mHandler; executeParseData builds the
                // result and onResult consumes it.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                        // The gift list is parsed only when the code equals SUCCESS_CODE;
                        // otherwise the response object stays unset and onResult sends the result
                        // to handlerException.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<FeastOrderGift> list = JsonUtil.parseProductGiftList(response);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        mMyProgressDialog.dismiss();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<FeastOrderGift> list = (List<FeastOrderGift>) t.getResponseObject();
                            setProductGiftToView(list);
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
                mMyProgressDialog.dismiss();
            }
        });
        // The header carries the application's cookie; the TAG tag lets Volley cancel this request
        // with the activity's other tagged requests.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 提交订单申请请求
     */
    private void commitBorrowGoodsApplyRequest() {
        // The body has four parts: products, gifts, the client and the chosen give products, sent
        // together as "requestData".
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/borrowBillInter/saveFamilyBorrowBill";
        Map<String, String> map = new ArrayMap<>();
        JSONObject paramsJSON = new JSONObject();
        try {
            //商品列表
            JSONArray productArray = new JSONArray();
            // Unlike the promotion request, only sku and quantity are sent here, with no price.
            for (BorrowProduct product : mProducts) {
                JSONObject productJSON = new JSONObject();
                productJSON.put("skuId", product.getSkuId());
                productJSON.put("productNum", product.getSkuNum());
                productArray.put(productJSON);
            }
            paramsJSON.put("productList", productArray);
            //赠品列表
            List<FeastOrderGift> giftList = DBUtil.getDaoSession(mContext).getFeastOrderGiftDao().loadAll();
            JSONArray giftArray = new JSONArray();
            if (giftList != null && giftList.size() > 0) {
                for (FeastOrderGift gift : giftList) {
                    JSONObject giftJson = new JSONObject();
                    giftJson.put("skuId", gift.getSkuId());
                    giftJson.put("productNum", gift.getSkuNum());
                    giftArray.put(giftJson);
                }
            }
            paramsJSON.put("giveProductList", giftArray);
            //客户信息
            JSONObject clientJson = new JSONObject();
            // mFeastClient is non-null here because the submit click checks it before calling this
            // method.
            clientJson.put("customerName", mFeastClient.getCustomerName());
            clientJson.put("phone", mFeastClient.getPhone());
            // Region fields carry the stored codes from the client record, not display names.
            clientJson.put("province", mFeastClient.getProvince_code());
            clientJson.put("city", mFeastClient.getCity_code());
            clientJson.put("area", mFeastClient.getArea_code());
            clientJson.put("street", mFeastClient.getStreet_code());
            clientJson.put("address", mFeastClient.getAddress());
            clientJson.put("intro", mFeastClient.getIntro());
            clientJson.put("partyTime", mFeastClient.getPartyTime());
            paramsJSON.put("famliyCustomer", clientJson);
            //选择要赠品的商品信息
            JSONArray giveProductArray = new JSONArray();
            // With no give products chosen, "selectGiveProduct" is sent as an empty array rather
            // than left out.
            if (mBorrowGoodsGiveProductList != null && mBorrowGoodsGiveProductList.size() > 0) {
                for (BorrowGoodsGiveProduct product : mBorrowGoodsGiveProductList) {
                    JSONObject giveProductJSON = new JSONObject();
                    giveProductJSON.put("skuId", product.getSkuId());
                    giveProductJSON.put("ruleId", product.getRuleId());
                    giveProductJSON.put("promotionSkuId", product.getPromotionSkuId());
                    giveProductArray.put(giveProductJSON);
                }
            }
            paramsJSON.put("selectGiveProduct", giveProductArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("requestData", paramsJSON.toString());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            BorrowGoodsApplySuccess successInfo = JsonUtil.parseBorrowGoodsApplySuccess(response);
                            result.setResponseObject(successInfo);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        mMyProgressDialog.dismiss();
                        // On success the parsed confirmation goes to the success screen and this
                        // activity finishes, so Back does not return to the submitted form.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            BorrowGoodsApplySuccess successInfo = (BorrowGoodsApplySuccess) t.getResponseObject();
                            Intent intent = new Intent(mContext, ApplyOrderSucceesActivity.class);
                            intent.putExtra("success", successInfo);
                            startActivity(intent);
                            finish();
                        } else {
                            // Any non-success code, including one whose body was not parsed
                            // further, goes to the base class handler.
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
                mMyProgressDialog.dismiss();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(map);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 待提交商品列表adapter
     */
    private class BorrowGoodsProductAdapter extends BaseAdapter {
        /**
         * Starts true; setEnable(false) hides the number control and delete button and shows a
         * plain "X n" count instead. It does not notify by itself: Android delivers
         * onActivityResult before onResume, whose reload calls notifyDataSetChanged and redraws
         * the rows.
         */
        private boolean enable = true;
        private List<BorrowProduct> list;

        private BorrowGoodsProductAdapter(List<BorrowProduct> list) {
            this.list = list;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        @Override
        public int getCount() {
            // The placeholder adapter from initView has a null list and so shows no rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read directly from list in getView, so no item or id is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView wraps this adapter when a header exists and subtracts the header from the
            // position, so position indexes list directly.
            final BorrowProduct product = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_borrow_goods_apply_product, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getSkuName());

            // Expects the stored price to contain a '.'; "12.50" shows as ￥<big>12</big>.50.
            holder.vProductMoney.setText(Html.fromHtml("￥<big>" + product.getProductPrice().substring(0, product.getProductPrice().indexOf(".")) + "</big>" + product.getProductPrice().substring(product.getProductPrice().indexOf("."))));
            holder.vAddNumberView.setNum(NumFormatUtils.stringToInt(product.getSkuNum()));
            holder.vProductNum.setText("X" + NumFormatUtils.stringToInt(product.getSkuNum()));

            if (!enable) {
                holder.vAddNumberView.setVisibility(View.GONE);
                holder.vDeleteProductView.setVisibility(View.GONE);
                holder.vProductNum.setVisibility(View.VISIBLE);
            }

            // Listeners are set on every bind because row views are recycled, so each one must
            // capture this row's product.
            holder.vAddNumberView.setAddReduceListener(new AddNumberView.AddReduceListener() {
                @Override
                public void onNumberChanged(int num) {
                    // The new quantity is written to the entity and its row, then a full reload
                    // recomputes mProducts, the total and the submit count.
                    product.setSkuNum(String.valueOf(num));
                    BorrowProductDao mBorrowProductDao = DBUtil.getDaoSession(mContext).getBorrowProductDao();
                    mBorrowProductDao.update(product);
                    notifyDataSetChanged();

                    getBorrowProductFromDB();
                }
            });
            holder.vDeleteProductView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteProductDialog(product);
                }
            });
            return convertView;
        }

        /**
         * Keeps the caller's list by reference; with mProducts passed in, later removals act on
         * both.
         */
        private void notifyDataSetChanged(List<BorrowProduct> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void deleteProductFromDB(BorrowProduct product) {
            // remove uses equals, and product came from this list, so its own entry is the one
            // removed.
            list.remove(product);
            notifyDataSetChanged();
        }

        class ViewHolder {
            private View vDeleteProductView;
            private TextView vProductName;
            private TextView vProductMoney;
            private AddNumberView vAddNumberView;
            private TextView vProductNum;

            public ViewHolder(View view) {
                vDeleteProductView = view.findViewById(R.id.delete_product);
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vProductMoney = (TextView) view.findViewById(R.id.product_money);
                vAddNumberView = (AddNumberView) view.findViewById(R.id.add_reduce_view);
                vProductNum = (TextView) view.findViewById(R.id.product_num);
            }
        }
    }

    /**
     * Serves both gift lists: one fed from the FeastOrderGift table and one from the
     * promotion-gift response.
     */
    private class GiftListAdapter extends BaseAdapter {
        private List<FeastOrderGift> list;

        private GiftListAdapter(List<FeastOrderGift> list) {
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
            final FeastOrderGift product = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_product, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getSkuName());
            // Shows the gift's stored sku quantity next to its name.
            holder.vProductNum.setText("x" + product.getSkuNum());
            return convertView;
        }

        public void notifyDataSetChanged(List<FeastOrderGift> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        class ViewHolder {
            private TextView vProductName;
            private TextView vProductNum;

            private ViewHolder(View view) {
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vProductNum = (TextView) view.findViewById(R.id.product_amount);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled selection leaves the earlier choice and views
        // as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_GIVE_PRODUCT_REQUEST_CODE:
                    // Under RESULT_OK the returned Intent is expected to be present with the
                    // chosen list under "list".
                    mBorrowGoodsGiveProductList = data.getParcelableArrayListExtra("list");
                    if (mBorrowGoodsGiveProductList != null && mBorrowGoodsGiveProductList.size() > 0) {
                        vGiveProductContainer.setVisibility(View.VISIBLE);
                        // A fresh adapter is built for each returned selection instead of
                        // refilling the old one.
                        vGiveProductListView.setAdapter(new GiveProductListAdapter(mBorrowGoodsGiveProductList));
                        vSelectStatusText.setText(R.string.selected);
                        //待提提交订单商品不能进行编辑，所以屏蔽点
                        if (mAdapter != null) {
                            // Chosen give products depend on the current products, so quantity
                            // editing and deletion are switched off.
                            mAdapter.setEnable(false);
                        }
                        // Hiding the add entry stops new products from being added after give
                        // products were chosen for the current set.
                        vAddProductView.setVisibility(View.GONE);
                    } else {
                        vGiveProductContainer.setVisibility(View.GONE);
                        vGiveProductListView.setAdapter(null);
                        vSelectStatusText.setText(R.string.unselected);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and after every child screen returns; products come first because
        // they set mProducts and the totals, then gifts, then the client.
        getBorrowProductFromDB();
        getGiftListFromDB();
        getClientDetailsFromDB();
    }

    /**
     * Shows the chosen give products with their give quantity; each getView inflates a new row and
     * ignores convertView.
     */
    private class GiveProductListAdapter extends BaseAdapter {
        private List<BorrowGoodsGiveProduct> list;

        public GiveProductListAdapter(List<BorrowGoodsGiveProduct> list) {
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
            BorrowGoodsGiveProduct product = list.get(position);
            View view = getLayoutInflater().inflate(R.layout.item_borrow_goods_has_selected_give_product, parent, false);
            TextView vProductName = (TextView) view.findViewById(R.id.product_name);
            TextView vProductNum = (TextView) view.findViewById(R.id.product_num);

            vProductName.setText(product.getSkuName());
            // Shows getGiveNum, the give quantity, rather than a sku quantity as the other
            // adapters do.
            vProductNum.setText("X" + product.getGiveNum());
            return view;
        }
    }
}
