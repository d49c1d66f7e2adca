/*
 * Lets the user pick gift products that go with a promotion and returns the picks to the calling
 * screen. The intent supplies fromType, a row position, store and dealer ids, and one of two
 * parcelable product lists. getGiveProductList posts those products as one JSON "requestData"
 * field to one of two promotion endpoints and shows the returned gifts in a sticky-header list,
 * grouped by promotionSkuId. Tapping a row toggles it in mBorrowGoodsGiveProductList, capped per
 * group by the gift's selectNum. The confirm button is enabled only while that selection is
 * non-empty. Accepting the confirm dialog puts the selection and the echoed position into the
 * result intent and goes back.
 */
package com.dalviren.you.ui.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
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
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.BorrowGoodsGiveProduct;
import com.dalviren.you.model.BorrowProduct;
import com.dalviren.you.model.ConfirmOrderProduct;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.stickylist.StickyListHeadersAdapter;
import com.dalviren.you.widget.stickylist.StickyListHeadersListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 借货选赠品
 */
public class BorrowGoodsGiveProductListActivity extends BaseActivity {

    /**
     * Only this fromType value picks the common promotion endpoint; any other value, including the
     * default 0, picks the car-family endpoint.
     */
    public static final int FROM_CONFIRM_ORDER_TYPE = 1;

    private LayoutInflater mInflater;

    /**
     * fromType 0 builds the request from mBorrowProductList; any other value builds it from
     * mConfirmOrderProductList.
     */
    private int fromType;
    /**
     * The caller's row index, -1 when the extra is absent, returned unchanged in the result intent
     * so the caller can match the gifts to that row.
     */
    private int position;
    private String storeId;
    private String dealerId;

    private List<BorrowProduct> mBorrowProductList;
    private List<ConfirmOrderProduct> mConfirmOrderProductList;
    /**
     * The gifts the user has ticked. The row click handlers fill it, getView reads it to set the
     * checkboxes, it drives the confirm button's enabled state, and it is what the result intent
     * carries back.
     */
    private List<BorrowGoodsGiveProduct> mBorrowGoodsGiveProductList = new ArrayList<BorrowGoodsGiveProduct>();

    private StatusSwitchLayout vStatusSwitchLayout;
    private View vContentView;
    private TextView vConfirmText;

    private ProductListAdapter mAdapter;
    private StickyListHeadersListView vListView;

    private ConfirmCancelDialog mConfirmCancelDialog;

    /**
     * Formats the struck-through old price with exactly two decimals, e.g. 12.5 becomes "12.50".
     */
    private DecimalFormat format = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = getLayoutInflater();
        setContentView(R.layout.activity_borrow_goods_give_product_list);
        initToolBar(R.string.select_gift, 0, R.color.white);
        initView();
        setListener();
        getGiveProductList();
    }

    @Override
    protected void initView() {
        fromType = getIntent().getIntExtra("fromType", 0);
        position = getIntent().getIntExtra("position", -1);
        storeId = getIntent().getStringExtra("storeId");
        dealerId = getIntent().getStringExtra("dealerId");
        mBorrowProductList = getIntent().getParcelableArrayListExtra("borrowProductList");
        mConfirmOrderProductList = getIntent().getParcelableArrayListExtra("confirmOrderProductList");

        vContentView = findViewById(R.id.content_layout);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (StickyListHeadersListView) findViewById(R.id.listView);
        vConfirmText = (TextView) findViewById(R.id.confirm_tv);
        // Registering the content view lets the status layout swap between it and the request,
        // no-data and failure views.
        vStatusSwitchLayout.setContentView(vContentView);

        // The selection is still empty at this point, so the confirm button always starts disabled
        // until a gift is ticked.
        if (mBorrowGoodsGiveProductList.size() > 0) {
            vConfirmText.setEnabled(true);
        } else {
            vConfirmText.setEnabled(false);
        }
    }

    @Override
    protected void setListener() {
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the failure view switches to the request view and then repeats the
                // same request.
                vStatusSwitchLayout.showRequestLayout();
                getGiveProductList();
            }
        });

        vConfirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
    }

    private void getGiveProductList() {
        String url;
        // The endpoint depends only on fromType; the request body below depends on whether
        // fromType is 0.
        if (FROM_CONFIRM_ORDER_TYPE == fromType) {
            url = HttpHelper.HTTP_URL + "/inter/promotion/getCommonPromotionGiveProduct";
        } else {
            url = HttpHelper.HTTP_URL + "/inter/promotion/getCarFamilyPromotionGiveProduct";
        }
        Map<String, String> params = new ArrayMap<>();
        JSONObject paramsJSON = new JSONObject();
        try {
            JSONArray productArray = new JSONArray();
            // Each product becomes an object with skuId, amount and price. Borrow products supply
            // these through getSkuNum and getProductPrice; confirm-order products supply them
            // through getSkuAmount and getSkuPrice.
            if (fromType == 0) {
                for (BorrowProduct product : mBorrowProductList) {
                    JSONObject productJSON = new JSONObject();
                    productJSON.put("skuId", product.getSkuId());
                    productJSON.put("amount", product.getSkuNum());
                    productJSON.put("price", product.getProductPrice());
                    productArray.put(productJSON);
                }
            } else {
                for (ConfirmOrderProduct product : mConfirmOrderProductList) {
                    JSONObject productJSON = new JSONObject();
                    productJSON.put("skuId", product.getSkuId());
                    productJSON.put("amount", product.getSkuAmount());
                    productJSON.put("price", product.getSkuPrice());
                    productArray.put(productJSON);
                }
            }
            paramsJSON.put("storeId", storeId);
            paramsJSON.put("dealerId", dealerId);
            paramsJSON.put("skuIdList", productArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("param:" + paramsJSON.toString());
        // The whole JSON object travels as a single form field named requestData.
        params.put("requestData", paramsJSON.toString());
        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("r:" + response);
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data,
                                        BaseResponseData.class);
                                // The gift list is parsed only for a success code, so onResult can
                                // cast the response object on that path.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<BorrowGoodsGiveProduct> list = JsonUtil.parseBorrowGoodsGiveProductList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<BorrowGoodsGiveProduct> list = (List<BorrowGoodsGiveProduct>) t.getResponseObject();
                                    // The adapter is created from the first successful list and
                                    // attached to the list view only once.
                                    if (mAdapter == null) {
                                        mAdapter = new ProductListAdapter(list);
                                        vListView.setAdapter(mAdapter);
                                    }
                                    // A null or empty list shows the no-data view instead of the
                                    // content.
                                    if (list != null && list.size() > 0) {
                                        // 内容
                                        vStatusSwitchLayout.showContentLayout();
                                    } else {
                                        // 没有数据
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }
                                    // Pull-to-load is turned off because the whole gift list
                                    // arrives in this one reply.
                                    vListView.getXListView().setPullLoadEnable(false, View.GONE);
                                } else {
                                    handlerException(t);
                                    // The failure view replaces the screen only when no rows are
                                    // showing; if rows are already loaded, they stay visible and
                                    // only handlerException runs.
                                    if (mAdapter == null || mAdapter.getCount() == 0) {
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
                        // A network error follows the same rule: the failure view appears only
                        // when the list has no rows.
                        if (mAdapter == null || mAdapter.getCount() == 0) {
                            vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
        request.setParams(params);
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }

    private void showConfirmDialog() {
        // Any earlier dialog is dismissed before a new one is built, so at most one is shown.
        if (mConfirmCancelDialog != null) {
            mConfirmCancelDialog.dismiss();
        }
        mConfirmCancelDialog = new ConfirmCancelDialog(mContext,
                new ConfirmCancelDialog.IOnCancelConfirmListener() {
                    @Override
                    public void onCancel() {
                        mConfirmCancelDialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        mConfirmCancelDialog.dismiss();
                        Intent intent = new Intent();
                        // The field is created as an ArrayList, so this cast holds for the result
                        // extra.
                        intent.putExtra("list", (ArrayList<BorrowGoodsGiveProduct>) mBorrowGoodsGiveProductList);
                        intent.putExtra("position", position);
                        setResult(Activity.RESULT_OK, intent);
                        // The result is set before goBack so the calling screen receives the list
                        // and position.
                        goBack();
                    }

                    @Override
                    public void onSingle() {
                    }
                }, R.style.dialog);
        mConfirmCancelDialog.setMessage(R.string.borrow_goods_select_give_product_message);
        mConfirmCancelDialog.show();
    }

    /**
     * Binds one row per gift, plus a sticky header for each promotion group; getHeaderId decides
     * which rows share a header.
     */
    private class ProductListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        private List<BorrowGoodsGiveProduct> list;

        public ProductListAdapter(List<BorrowGoodsGiveProduct> list) {
            this.list = list;
        }

        public void notifySetDataChanged(List<BorrowGoodsGiveProduct> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the failure checks in getGiveProductList rely
            // on.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BorrowGoodsGiveProduct product = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_borrow_goods_give_product, parent, false);
                holder.vCheckBox = (CheckBox) convertView.findViewById(R.id.check_box);
                holder.vProductImage = (ImageView) convertView.findViewById(R.id.product_image);
                holder.vProductName = (TextView) convertView.findViewById(R.id.product_name);
                holder.vProductPrice = (TextView) convertView.findViewById(R.id.price);
                holder.vGiveProductNum = (TextView) convertView.findViewById(R.id.give_product_num);
                holder.vOldPrice = (TextView) convertView.findViewById(R.id.old_price);
                // The strike-through flag is set once at inflation; the holder keeps the view, so
                // a recycled row still has it.
                holder.vOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String str = "￥" + product.getNowPrice();
            // dot is the index of the first "." or the string length when there is none; index 0
            // always holds "￥", so the first span styles only the sign.
            int dot = str.indexOf(".") < 0 ? str.length() : str.indexOf(".");
            SpannableString styledText = new SpannableString(str);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The whole-number span ends at the first "."; a price with no "." is styled whole,
            // e.g. "￥12.50" styles "￥", "12" and ".50" separately.
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style2), 1, dot, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), dot, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.vProductPrice.setText(styledText, TextView.BufferType.SPANNABLE);
            // The old price string is parsed to a double and then formatted with two decimals.
            holder.vOldPrice.setText(format.format(NumFormatUtils.stringToDouble(product.getOldPrice())));
            holder.vProductName.setText(product.getSkuName());
            holder.vGiveProductNum.setText("X" + product.getGiveNum());

            // The checkbox is reset on every bind from membership in the selection (found with
            // equals), because a recycled row still holds the previous row's check state.
            if (mBorrowGoodsGiveProductList.contains(product)) {
                holder.vCheckBox.setChecked(true);
            } else {
                holder.vCheckBox.setChecked(false);
            }

            // The image URL is OSSConfig.IMAGE_URL_PRE followed by the SKU image path; the default
            // product image is used both while loading and on error.
            Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);

            // The listener is set again on each bind so it captures this row's product rather than
            // the one the recycled view showed before.
            convertView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing a ticked gift needs no limit check.
                            if (mBorrowGoodsGiveProductList.contains(product)) {
                                mBorrowGoodsGiveProductList.remove(product);
                            } else {
                                // 多选框选中，添加数据到集合中
                                int sumNum = 0;
                                // The code counts the ticked gifts that share this gift's
                                // promotionSkuId. If that count is already at least selectNum, the
                                // tap is refused with a toast and the selection stays unchanged.
                                // For example, with selectNum "2" and two gifts from the group
                                // already ticked, a third tap in that group is rejected.
                                for (BorrowGoodsGiveProduct pro : mBorrowGoodsGiveProductList) {
                                    if (pro.getPromotionSkuId().equals(product.getPromotionSkuId())) {
                                        sumNum++;
                                    }
                                }
                                if (sumNum >= NumFormatUtils.stringToInt(product.getSelectNum())) {
                                    showToast(getString(R.string.max_give_product_num, product.getSelectNum()));
                                    return;
                                } else {
                                    mBorrowGoodsGiveProductList.add(product);
                                }
                            }

                            // The confirm button is enabled exactly when at least one gift is
                            // ticked.
                            if (mBorrowGoodsGiveProductList.size() > 0) {
                                vConfirmText.setEnabled(true);
                            } else {
                                vConfirmText.setEnabled(false);
                            }

                            // All rows are redrawn so every checkbox matches the updated
                            // selection.
                            notifyDataSetChanged();
                        }
                    }
            );
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            final BorrowGoodsGiveProduct product = list.get(position);
            HeaderViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_borrow_goods_give_product_sticky_header, parent, false);
                holder = new HeaderViewHolder();
                holder.vSelectGiveType = (TextView) convertView.findViewById(R.id.select_give_type);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            // The header shows the title of whichever row the list passes as position.
            holder.vSelectGiveType.setText(product.getTitle());
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            final BorrowGoodsGiveProduct product = list.get(position);
            // Rows with the same promotionSkuId give the same id and so share one header; the
            // click handler uses the same key to enforce the per-group limit.
            return NumFormatUtils.stringToLong(product.getPromotionSkuId());
        }

        class ViewHolder {
            private CheckBox vCheckBox;
            private ImageView vProductImage;
            private TextView vProductName;
            private TextView vProductPrice;
            private TextView vOldPrice;
            private TextView vGiveProductNum;
        }

        class HeaderViewHolder {
            private TextView vSelectGiveType;
        }
    }
}
