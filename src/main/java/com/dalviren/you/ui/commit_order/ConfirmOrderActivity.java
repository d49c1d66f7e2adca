/*
 * Builds the order confirmation screen, where a cart is split into one sub-order per dealer and
 * each sub-order can be adjusted before it is submitted. onCreate reads the intent, then
 * comfirmOrderRequest groups the shopping IDs by dealer and posts them to the confirm endpoint.
 * The response becomes mConfirmOrder and one CommitOrderParams per dealer, kept in the same order
 * as the dealers. ConfirmOrderAdapter binds each row to the params at its position; text watchers,
 * the toggle, the payment dialog and activity results all edit those params and refresh the
 * totals. commitOrderRequest turns the params into JSON, and on success it posts an event and
 * opens the success screen.
 */
package com.dalviren.you.ui.commit_order;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dalviren.you.constants.Variable;
import com.dalviren.you.event.CommitOrderSuccessEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.BorrowGoodsGiveProduct;
import com.dalviren.you.model.CarSalesCart;
import com.dalviren.you.model.Cart;
import com.dalviren.you.model.CemotionProduct;
import com.dalviren.you.model.CommitOrder;
import com.dalviren.you.model.CommitOrderParams;
import com.dalviren.you.model.ConfirmOrder;
import com.dalviren.you.model.ConfirmOrderDealer;
import com.dalviren.you.model.ConfirmOrderGiveProduct;
import com.dalviren.you.model.ConfirmOrderProduct;
import com.dalviren.you.ui.product.BorrowGoodsGiveProductListActivity;
import com.dalviren.you.ui.product.BorrowGoodsSelectedGiveProductActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.DisableScrollListView;
import com.dalviren.you.widget.MultipleChoiceDialog;
import com.dalviren.you.widget.MyRecyclerView;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.togglebutton.ToggleButton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell a returned gift list from a returned
     * give-product selection; both results carry the row position they were launched from.
     */
    private static final int GIFT_LIST_REQUEST_CODE = 17;
    private static final int SELECT_GIVE_PRODUCT_REQUEST_CODE = 34;
    /**
     * Compared with CommitOrderParams cemotionStatus ("1" when the row's toggle is on) and with
     * the dealer's hasGiveProduct flag; any other value counts as off.
     */
    private static final String KE_QING = "1";
    private static final String HAS_GIVE_PRODUCT = "1";
    /**
     * Pay type codes stored in CommitOrderParams; the payment dialog lists its options in this
     * order, so a dialog index plus one equals the code, and the code minus one preselects the
     * option.
     */
    private static final String PAY_TYPE_BALANCE = "1";
    private static final String PAY_TYPE_CASH = "2";
    private static final String PAY_TYPE_LOGISTICS = "3";
    private static final String PAY_TYPE_CREDIT = "4";
    /**
     * Return values of checkKeqingOverOrder; the submit click shows the warning dialog for any of
     * them, while 0 means the order is submitted without a prompt.
     */
    private static final int KEQING_ORDER = 1; //如果勾选可腔订单有效
    private static final int OVER_ORDER = 2;   //如果超信用额度有效
    private static final int KEQING_OVER_ORDER = 3; //同时符合可腔和超额度的订单有效
    /**
     * Matched against the "page_type" extra to choose the car-sales confirm and commit endpoints
     * instead of the regular ones.
     */
    public static final String PAGE_TYPE_CAR_SALES = "1"; //车销
    private static final int DURATION = 300; // 动画时间
    private String billId;
    private String storeId;
    private String pageType;
    private String source;
    private LayoutInflater mInflater;
    private List<Cart.CartProduct> mCartProducts;
    private List<CarSalesCart.CartProduct> mCarSalesCartProducts;
    /**
     * Summed from each dealer's realPayMoney in initCommitOrderParams and shown once by
     * setDataToView; later changes to the total go through refreshSumMoney, which recomputes from
     * the params list instead.
     */
    private double mSumMoney; //总的实付金额
    /**
     * Reset to zero at the start of each initCommitOrderParams and summed only over dealers whose
     * owner status is not "1", matching the rows that show a commission line.
     */
    private double mSumCommissionMoney; //总的返佣
    /**
     * One entry per dealer, in the order of confirmOrder.getDealers(); adapter rows, watchers,
     * dialogs and activity results read or change these objects by position or by reference, and
     * commitOrderRequest sends them.
     */
    private List<CommitOrderParams> mCommitOrderParamsList;
    private ConfirmOrderAdapter mAdapter;
    /**
     * Assigned from the parsed response before initCommitOrderParams runs, because that method and
     * the payment dialog read the balance, credit limit and account ids from it.
     */
    private ConfirmOrder mConfirmOrder;
    private View vCommissionView;
    private TextView vSumCommissionMoney;
    private TextView vSumMoney;
    private ListView vListView;
    private StatusSwitchLayout vStatusSwitchLayout;
    private View vContentView;
    private MultipleChoiceDialog selectPayWayDialog;
    private ConfirmCancelDialog mOverOrderDialog;
    /**
     * With US symbols and the "0.00" pattern the output always has exactly one dot, which the
     * total label splits on; for example 1234.5 becomes "1234.50".
     */
    private DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    private TextView vStoreName;
    private TextView vDeliverName;
    private TextView vDeliverMobile;
    private TextView vDeliverAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView fills the cart lists and views that setListener and
        // comfirmOrderRequest use, so the request is started last.
        super.onCreate(savedInstanceState);
        mInflater = getLayoutInflater();
        setContentView(R.layout.activity_confirm_order);
        initToolBar(R.string.confirm_order, 0, R.color.white);
        initView();
        setListener();
        comfirmOrderRequest();
    }

    @Override
    protected void initView() {
        // Intent extras: the IDs are sent with both requests, page_type picks the endpoints, and
        // exactly one of the two product lists is expected to carry items.
        billId = getIntent().getStringExtra("billId");
        storeId = getIntent().getStringExtra("storeId");
        //判断是否是车销下单
        pageType = getIntent().getStringExtra("page_type");
        //下单来源
        source = getIntent().getStringExtra("source");
        //从购物车跳转进来的数据
        mCartProducts = getIntent().getParcelableArrayListExtra("products");
        //从车销进来的数据
        mCarSalesCartProducts = getIntent().getParcelableArrayListExtra("car_sales_products");
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vContentView = findViewById(R.id.content_layout);
        vStatusSwitchLayout.setContentView(vContentView);
        //初始化实付金额和返佣
        vCommissionView = findViewById(R.id.commission_layout);
        vSumCommissionMoney = (TextView) findViewById(R.id.commission_tv);
        vSumMoney = (TextView) findViewById(R.id.total_tv);
        vListView = (ListView) findViewById(R.id.listView);
        //头部view
        View vHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_confirm_order, vListView, false);
        vStoreName = (TextView) vHeaderView.findViewById(R.id.store_name);
        vDeliverName = (TextView) vHeaderView.findViewById(R.id.deliver_name);
        vDeliverMobile = (TextView) vHeaderView.findViewById(R.id.deliver_mobile);
        vDeliverAddress = (TextView) vHeaderView.findViewById(R.id.deliver_address);
        //设置顶部的头部header
        vListView.addHeaderView(vHeaderView);
    }

    @Override
    protected void setListener() {
        vListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Rows contain discount and remark fields, so the soft keyboard is hidden as soon
                // as the user starts a touch scroll, rather than on each fling or idle state.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    Utils.hideSoftInput(vListView);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        //提交订单
        findViewById(R.id.commit_order_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断订单是否有效，是否是可腔订单、超信用额度订单还是可腔同时超信用额度
                int orderType = checkKeqingOverOrder();
                if (orderType > 0) {
                    //订单有效，提交之前弹提示
                    showOverOrderConfirmDialog(orderType);
                } else {
                    commitOrderRequest();
                }
            }
        });
        //点击重试
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading state again and repeats the confirm request; a successful
                // response rebuilds the params list and the adapter from scratch.
                vStatusSwitchLayout.showRequestLayout();
                comfirmOrderRequest();
            }
        });
    }

    /**
     * Adds up the giveNum of each selected gift and returns the count as text, e.g. give numbers
     * "2" and "3" give "5". The loop variable's type shows that ConfirmOrderGiveProduct is a
     * subtype of BorrowGoodsGiveProduct.
     */
    private String getSelectGiveProductNum(List<ConfirmOrderGiveProduct> products) {
        int num = 0;
        for (BorrowGoodsGiveProduct product : products) {
            num += NumFormatUtils.stringToInt(product.getGiveNum());
        }

        return num + "";
    }

    /**
     * Lists the gift products chosen for one dealer row, showing the SKU name and "x" plus the
     * amount; a null list shows no rows.
     */
    private class GiftListAdapter extends BaseAdapter {
        private List<CemotionProduct> list;

        private GiftListAdapter(List<CemotionProduct> list) {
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
            CemotionProduct product = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the item layout's root layout params are not
                // applied.
                convertView = mInflater.inflate(R.layout.item_gift_product, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getSkuName());
            holder.vProductNum.setText("x" + product.getSkuAmount());
            return convertView;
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

    /**
     * Shows only product thumbnails in the row's horizontal RecyclerView, used when a dealer has
     * more than one product; tapping the strip opens the full product list.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {
        private List<ConfirmOrderProduct> products;

        public ProductAdapter(List<ConfirmOrderProduct> products) {
            this.products = products;
        }

        @Override
        public int getItemCount() {
            return products != null ? products.size() : 0;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            ConfirmOrderProduct product = products.get(position);
            // The stored SKU image path is joined to the OSS URL prefix; the default image shows
            // while loading and when loading fails.
            Glide.with(mainApplication).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImg()).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.img_default).placeholder(R.drawable.img_default).into(holder.vProductImg);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = mInflater.inflate(R.layout.product_image_item, parent, false);
            return new MyViewHolder(view);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView vProductImg;

            public MyViewHolder(View itemView) {
                super(itemView);
                vProductImg = (ImageView) itemView.findViewById(R.id.img_product);
            }
        }
    }

    /**
     * Builds one row per dealer from the confirm response and shows, next to the server values,
     * the editable state in the CommitOrderParams at the same position.
     */
    private class ConfirmOrderAdapter extends BaseAdapter {
        private List<ConfirmOrderDealer> dealers;

        private ConfirmOrderAdapter(List<ConfirmOrderDealer> dealers) {
            this.dealers = dealers;
        }

        @Override
        public int getCount() {
            return dealers == null ? 0 : dealers.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ConfirmOrderDealer dealer = dealers.get(position);
            // The row position indexes both the dealers list and mCommitOrderParamsList, which
            // works because initCommitOrderParams builds one params per dealer in the same order.
            final CommitOrderParams params = mCommitOrderParamsList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cofirm_order, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vDealerName.setText(dealer.getDealerName());
            holder.vFullCutMoney.setText("-￥" + dealer.getFullCutMoney());
            holder.vProductSumTotal.setText(getString(R.string.product_total_num, dealer.getSumProductAmount()));
            // The full-cut line shows only when the discount parses to more than zero; visibility
            // is set in both branches because convertView may be a recycled row from another
            // dealer.
            if (NumFormatUtils.stringToDouble(dealer.getFullCutMoney()) > 0.0) {
                if (holder.vFullCutView.getVisibility() == View.GONE) {
                    holder.vFullCutView.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.vFullCutView.getVisibility() == View.VISIBLE) {
                    holder.vFullCutView.setVisibility(View.GONE);
                }
            }
            // Shown amount is real pay minus this row's discount, e.g. realPayMoney "120.50" and
            // cemotionMoney "20" display "￥100.50".
            double sumMoney = NumFormatUtils.stringToDouble(params.getRealPayMoney()) - NumFormatUtils.stringToDouble(params.getCemotionMoney());
            holder.vRealPayMoney.setText("￥" + format.format(sumMoney));
            // Dealers flagged with give products get a selector that shows either the total
            // quantity already chosen or a prompt to choose.
            if (TextUtils.equals(HAS_GIVE_PRODUCT, dealer.getHasGiveProduct())) {
                if (holder.vFullGiveView.getVisibility() == View.GONE) {
                    holder.vFullGiveView.setVisibility(View.VISIBLE);
                }
                List<ConfirmOrderGiveProduct> giveProductList = params.getConfirmOrderGiveProductList();
                if (giveProductList != null && giveProductList.size() > 0) {
                    holder.vHasChoose.setTextColor(getResources().getColor(R.color.font_color_333));
                    holder.vHasChoose.setText(getString(R.string.product_total_num, getSelectGiveProductNum(giveProductList)));
                } else {
                    holder.vHasChoose.setTextColor(getResources().getColor(R.color.font_color_999));
                    holder.vHasChoose.setText(getString(R.string.go_select));
                }
            } else {
                if (holder.vFullGiveView.getVisibility() == View.VISIBLE) {
                    holder.vFullGiveView.setVisibility(View.GONE);
                }
            }
            holder.vAllProductAmount.setText(getString(R.string.all_product_num_args, dealer.getAllProductAmount()));
            // More than one product shows the thumbnail strip; otherwise the single-product layout
            // is filled from the first product with name, price, amount and image.
            if (dealer.getProducts().size() > 1) {
                if (holder.vMultiProductView.getVisibility() == View.GONE) {
                    holder.vMultiProductView.setVisibility(View.VISIBLE);
                }
                if (holder.vSingleProductView.getVisibility() == View.VISIBLE) {
                    holder.vSingleProductView.setVisibility(View.GONE);
                }
                // A new ProductAdapter is attached on each bind so a recycled row never keeps the
                // previous dealer's thumbnails.
                ProductAdapter productAdapter = new ProductAdapter(dealer.getProducts());
                holder.vMyRecyclerView.setAdapter(productAdapter);
            } else {
                if (holder.vMultiProductView.getVisibility() == View.VISIBLE) {
                    holder.vMultiProductView.setVisibility(View.GONE);
                }
                if (holder.vSingleProductView.getVisibility() == View.GONE) {
                    holder.vSingleProductView.setVisibility(View.VISIBLE);
                }
                ConfirmOrderProduct product = dealer.getProducts().get(0);
                holder.vProductName.setText(product.getSkuName());
                holder.vProductMoney.setText("￥" + product.getSkuPrice());
                holder.vProductAmount.setText("x" + product.getSkuAmount());
                Glide.with(mainApplication).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImg()).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.img_default).placeholder(R.drawable.img_default).into(holder.vProductImage);
            }
            switch (params.getPayType()) {
                case PAY_TYPE_BALANCE:
                    // The balance option repeats the pre-account balance in its label, the same
                    // text the payment dialog builds for its first entry.
                    holder.vPayType.setText(getString(R.string.balance2) + "(￥" + mConfirmOrder.getPreAccountBalance() + ")");
                    break;
                case PAY_TYPE_CASH:
                    holder.vPayType.setText(R.string.cash);
                    break;
                case PAY_TYPE_LOGISTICS:
                    holder.vPayType.setText(R.string.logistic_receipt);
                    break;
                case PAY_TYPE_CREDIT:
                    holder.vPayType.setText(R.string.credit);
                    break;
            }
            // Owner status "1" shows the credit limit and hides the commission; any other status
            // hides the credit view and shows the dealer's commission.
            if ("1".equals(dealer.getOwnerStatus())) {
                if (holder.vCreditView.getVisibility() == View.GONE) {
                    holder.vCreditView.setVisibility(View.VISIBLE);
                }
                if (holder.vCommissionView.getVisibility() == View.VISIBLE) {
                    holder.vCommissionView.setVisibility(View.GONE);
                }
                holder.vCreditAmount.setText(getString(R.string.credit_amount_args, mConfirmOrder.getCreditAccount()));
            } else {
                if (holder.vCreditView.getVisibility() == View.VISIBLE) {
                    holder.vCreditView.setVisibility(View.GONE);
                }
                if (holder.vCommissionView.getVisibility() == View.GONE) {
                    holder.vCommissionView.setVisibility(View.VISIBLE);
                }
                holder.vCommissionMoney.setText(getString(R.string.commission_args, "" + dealer.getCommissionMoney()));
            }
            final List<CemotionProduct> cemotionProducts = params.getCemotionProductList();
            // Gift products come from params, either filled by GiftChoiceActivity or cleared when
            // the toggle is switched off.
            if (cemotionProducts != null && cemotionProducts.size() > 0) {
                holder.vGiftProductView.setVisibility(View.VISIBLE);
                holder.vGiftListView.setAdapter(new GiftListAdapter(cemotionProducts));
            } else {
                holder.vGiftProductView.setVisibility(View.GONE);
            }
            //必须先清除焦点再setText
            holder.vDiscountMoneyEditText.clearFocus();
            holder.vOrderRemarkEditText.clearFocus();
            // Each field is tagged with the row position it is showing.
            holder.vDiscountMoneyEditText.setTag(position);
            holder.vOrderRemarkEditText.setTag(position);
            // The old watchers are removed before setText; otherwise the text set for this dealer
            // would flow through the previous watchers into another dealer's params and totals.
            if (holder.discountWatcher != null) {
                holder.vDiscountMoneyEditText.removeTextChangedListener(holder.discountWatcher);
            }
            if (holder.remarkWatcher != null) {
                holder.vOrderRemarkEditText.removeTextChangedListener(holder.remarkWatcher);
            }
            // Restores this row's saved discount and remark into the recycled fields, then
            // attaches new watchers bound to this params.
            holder.vDiscountMoneyEditText.setText(params.getCemotionMoney());
            holder.vOrderRemarkEditText.setText(params.getIntro());
            // Each bind replaces the row's previous watchers so edits only reach this row's params.
            holder.discountWatcher = new DiscountTextWatcher(params, holder.vRealPayMoney);
            holder.remarkWatcher = new OrderRemarkTextWatcher(params);
            holder.vDiscountMoneyEditText.addTextChangedListener(holder.discountWatcher);
            holder.vOrderRemarkEditText.addTextChangedListener(holder.remarkWatcher);
            //是否有客情
            if ("0".equals(params.getOwnerStatus())) {
                holder.vIsHaveKeQing.setVisibility(View.GONE);
            } else {
                holder.vIsHaveKeQing.setVisibility(View.VISIBLE);
            }
            // The toggle and the section it controls are restored from params on each bind, so
            // toggle state survives row recycling.
            if (KE_QING.equals(params.getCemotionStatus())) {
                holder.vKeqingView.setVisibility(View.VISIBLE);
                holder.vToggleButton.toggleOn();
            } else {
                holder.vKeqingView.setVisibility(View.GONE);
                holder.vToggleButton.toggleOff();
            }
            final View view = holder.vKeqingView;
            final ListView vGiftListView = holder.vGiftListView;
            final EditText vCemotionMoneyEt = holder.vDiscountMoneyEditText;
            final View vGiftProductView = holder.vGiftProductView;
            holder.vToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                @Override
                public void onToggle(boolean on) {
                    // The toggle writes cemotionStatus first, so checkKeqingOverOrder and
                    // commitOrderRequest see the new state.
                    params.setCemotionStatus(on ? KE_QING : "0");
                    if (on) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                        // Turning it off clears the discount and the gifts in params and in the
                        // row views.
                        params.setCemotionMoney("0");
                        params.setCemotionProductList(null);
                        // Clearing the text fires the row's DiscountTextWatcher, which replaces
                        // the "0" just set with the trimmed empty text and refreshes the row and
                        // overall totals.
                        vCemotionMoneyEt.setText("");
                        vGiftListView.setAdapter(null);
                        vGiftProductView.setVisibility(View.GONE);
                    }
                }
            });
            holder.vLatoutGivePromotion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row position goes out with the current gift list; GiftChoiceActivity is
                    // expected to return both, and onActivityResult uses the position to find the
                    // params to update.
                    Intent intent = new Intent(mContext, GiftChoiceActivity.class);
                    intent.putExtra("storeId", storeId);
                    intent.putExtra("position", position);
                    intent.putParcelableArrayListExtra("list", (ArrayList) params.getCemotionProductList());
                    intent.putExtra("page_type", pageType);
                    startActivityForResult(intent, GIFT_LIST_REQUEST_CODE);
                }
            });
            final TextView vPayType = holder.vPayType;
            holder.vSelectPayWay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only sub-orders with owner status "1" can change the payment method; other
                    // rows get a toast and keep the logistics pay type set in
                    // initCommitOrderParams.
                    if ("1".equals(dealer.getOwnerStatus())) {
                        showSelectPayWayDialog(params, vPayType);
                    } else {
                        showToast(R.string.only_logistics_receipt);
                    }
                }
            });
            holder.vMyRecyclerView.setOnSingleClickListener(new MyRecyclerView.OnSingleClickListener() {
                @Override
                public void onSingleClick() {
                    // Tapping the thumbnail strip or the product count opens the full product list
                    // for this dealer.
                    startConfirmOrderProductListActivity(dealer.getProducts(), dealer.getSumProductAmount(), dealer.getOwnerStatus());
                }
            });
            holder.vProductSumTotal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startConfirmOrderProductListActivity(dealer.getProducts(), dealer.getSumProductAmount(), dealer.getOwnerStatus());
                }
            });
            // 选择赠品
            holder.vFullGiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If gifts are already chosen, the chosen list opens without a result;
                    // otherwise the picker opens for a result with the row position, store, dealer
                    // and the dealer's products.
                    List<ConfirmOrderGiveProduct> giveProductList = params.getConfirmOrderGiveProductList();
                    if (giveProductList != null && giveProductList.size() > 0) {
                        Intent intent = new Intent(mContext, BorrowGoodsSelectedGiveProductActivity.class);
                        intent.putExtra("list", (ArrayList) giveProductList);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, BorrowGoodsGiveProductListActivity.class);
                        intent.putExtra("fromType", BorrowGoodsGiveProductListActivity.FROM_CONFIRM_ORDER_TYPE);
                        intent.putExtra("position", position);
                        intent.putExtra("storeId", storeId);
                        intent.putExtra("dealerId", dealer.getDealerId());
                        intent.putParcelableArrayListExtra("confirmOrderProductList", (ArrayList<? extends Parcelable>) dealer.getProducts());
                        startActivityForResult(intent, SELECT_GIVE_PRODUCT_REQUEST_CODE);
                    }
                }
            });

            return convertView;
        }

        /**
         * Saves the trimmed remark into params after each edit; commitOrderRequest sends it as
         * "intro".
         */
        class OrderRemarkTextWatcher implements TextWatcher {
            private CommitOrderParams params;

            OrderRemarkTextWatcher(CommitOrderParams params) {
                this.params = params;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                params.setIntro(s.toString().trim());
            }
        }

        /**
         * Holds the params and the row's real-pay label so that each edit to the discount updates
         * that row and the overall total at once.
         */
        class DiscountTextWatcher implements TextWatcher {
            private CommitOrderParams params;
            private TextView vSumMoney;

            DiscountTextWatcher(CommitOrderParams params, TextView vSumMoney) {
                this.params = params;
                this.vSumMoney = vSumMoney;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is stored as it is typed, so an empty or partial entry becomes
                // the cemotionMoney that checkKeqingOverOrder and the request read.
                params.setCemotionMoney(s.toString().trim());
                double sumMoney = NumFormatUtils.stringToDouble(params.getRealPayMoney()) - NumFormatUtils.stringToDouble(params.getCemotionMoney());
                vSumMoney.setText("￥" + format.format(sumMoney));
                // Recomputes the total across all dealers, so discounts typed in other rows are
                // included too.
                refreshSumMoney(); // 更新全部
            }
        }

        /**
         * Caches the row's views and the two current watchers, which must be stored so the next
         * bind can remove them.
         */
        class ViewHolder {
            private TextView vDealerName;
            private TextView vFullCutMoney;
            private TextView vProductSumTotal;
            private TextView vCommissionMoney;
            private TextView vCreditAmount;
            private TextView vPayType;
            private TextView vHasChoose;
            private TextView vRealPayMoney;
            private TextView vProductName;
            private TextView vProductMoney;
            private TextView vProductAmount;
            private TextView vAllProductAmount;
            private ImageView vProductImage;
            private MyRecyclerView vMyRecyclerView;
            private View vMultiProductView;
            private View vSingleProductView;
            private View vKeqingView;
            private View vFullGiveView;
            private View vCreditView;
            private View vCommissionView;
            private View vGiftProductView;
            private View vFullCutView;
            private ListView vGiftListView;
            private ToggleButton vToggleButton;
            private EditText vDiscountMoneyEditText;
            private EditText vOrderRemarkEditText;
            private View vSelectPayWay;
            private View vLatoutGivePromotion;
            private View vIsHaveKeQing;
            private DiscountTextWatcher discountWatcher;
            private OrderRemarkTextWatcher remarkWatcher;

            public ViewHolder(View view) {
                vDealerName = (TextView) view.findViewById(R.id.dealer_name);
                vFullCutMoney = (TextView) view.findViewById(R.id.full_cut_money);
                vProductSumTotal = (TextView) view.findViewById(R.id.product_num_tv);
                vCommissionMoney = (TextView) view.findViewById(R.id.commission_money);
                vCreditAmount = (TextView) view.findViewById(R.id.credit_amount);
                vPayType = (TextView) view.findViewById(R.id.pay_type);
                vHasChoose = (TextView) view.findViewById(R.id.has_choose);
                vRealPayMoney = (TextView) view.findViewById(R.id.real_pay_money);
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vProductMoney = (TextView) view.findViewById(R.id.product_money);
                vProductAmount = (TextView) view.findViewById(R.id.product_num);
                vAllProductAmount = (TextView) view.findViewById(R.id.all_product_num);
                vProductImage = (ImageView) view.findViewById(R.id.product_image);
                vMyRecyclerView = (MyRecyclerView) view.findViewById(R.id.recycler_view);
                vMultiProductView = view.findViewById(R.id.multi_product_layout);
                vSingleProductView = view.findViewById(R.id.single_product_layout);
                vKeqingView = view.findViewById(R.id.ke_qing_layout);
                vFullGiveView = view.findViewById(R.id.full_give_layout);
                vCreditView = view.findViewById(R.id.credit_layout);
                vCommissionView = view.findViewById(R.id.commission_layout);
                vGiftProductView = view.findViewById(R.id.gift_product_layout);
                vFullCutView = view.findViewById(R.id.full_cut_layout);
                vGiftListView = (DisableScrollListView) view.findViewById(R.id.listView);
                vToggleButton = (ToggleButton) view.findViewById(R.id.toggle_button);
                vDiscountMoneyEditText = (EditText) view.findViewById(R.id.et_discount_money);
                vOrderRemarkEditText = (EditText) view.findViewById(R.id.et_order_remark);
                vSelectPayWay = view.findViewById(R.id.layout_select_pay_way);
                vLatoutGivePromotion = view.findViewById(R.id.give_promotion_layout);
                vIsHaveKeQing = view.findViewById(R.id.is_have_ke_qing);
                //横向滚动布局
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                vMyRecyclerView.setLayoutManager(layoutManager);
            }
        }
    }

    // 分为可腔和不可腔
    private void showDismissKeqingLayoutAnim(boolean on, final View view) {
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Variable.WIDTH, 0);
        if (on) { //显示
            ValueAnimator inAnim = ValueAnimator.ofInt(0, (int) (81 * Variable.DESITY));
            inAnim.setDuration(DURATION);
            inAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    lp.height = height;
                    view.setLayoutParams(lp);
                }
            });
            inAnim.start();
        } else { //收缩
            ValueAnimator outAnim = ValueAnimator.ofInt((int) (81 * Variable.DESITY), 0);
            outAnim.setDuration(DURATION);
            outAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    lp.height = height;
                    view.setLayoutParams(lp);
                }
            });
            outAnim.start();
        }
    }

    private void showSelectPayWayDialog(final CommitOrderParams param, final TextView vPayType) {
        // Any open payment dialog is dismissed and a new one built, so its listener always
        // captures the params and label of the row that was tapped.
        if (selectPayWayDialog != null) {
            selectPayWayDialog.dismiss();
        }
        selectPayWayDialog = new MultipleChoiceDialog(mContext, R.style.MyDialogStyleBottom);
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.balance2) + "(￥" + mConfirmOrder.getPreAccountBalance() + ")");
        List<String> payWays = Arrays.asList(getResources().getStringArray(R.array.pay_way));
        list.addAll(payWays);
        // Preselects the current method: parsing payType "3" gives index 2, the third entry.
        selectPayWayDialog.setDataToView("付款方式", list, Integer.parseInt(param.getPayType()) - 1);
        selectPayWayDialog.setOnConfirmListener(new MultipleChoiceDialog.OnConfirmListener() {
            @Override
            public void onConfirm(int pos, String message) {
                switch (pos) {
                    case 0: //预存款
                        // 比较预存款和付款金额
                        if (NumFormatUtils.stringToDouble(mConfirmOrder.getPreAccountBalance()) >= NumFormatUtils.stringToDouble(param.getRealPayMoney())) {
                            param.setPayType(PAY_TYPE_BALANCE);
                            param.setAccountId(mConfirmOrder.getPreAccountId());
                            vPayType.setText(getString(R.string.balance2) + "(￥" + mConfirmOrder.getPreAccountBalance() + ")");
                        } else {
                            showToast(R.string.balance_small_pay_money);
                        }
                        break;
                    case 1: //现金
                        param.setPayType(PAY_TYPE_CASH);
                        // Cash, logistics and credit all use the credit account id, while balance
                        // switches to the pre-account id.
                        param.setAccountId(mConfirmOrder.getCreditAccountId());
                        vPayType.setText(R.string.cash);
                        break;
                    case 2: //物流到票
                        param.setPayType(PAY_TYPE_LOGISTICS);
                        param.setAccountId(mConfirmOrder.getCreditAccountId());
                        vPayType.setText(R.string.logistic_receipt);
                        break;
                    case 3: //可信用额度
                        param.setPayType(PAY_TYPE_CREDIT);
                        param.setAccountId(mConfirmOrder.getCreditAccountId());
                        vPayType.setText(R.string.credit);
                        break;
                }
            }
        });
        selectPayWayDialog.show();
    }

    private void setDataToView(ConfirmOrder confirmOrder) {
        // Fills the header from the response, shows the commission and total computed in
        // initCommitOrderParams, then creates the adapter, which needs mCommitOrderParamsList to
        // exist already.
        vStoreName.setText(confirmOrder.getStoreName());
        vDeliverName.setText(confirmOrder.getDeliverName());
        vDeliverMobile.setText(confirmOrder.getDeliverMobile());
        vDeliverAddress.setText(confirmOrder.getDeliverAddress());
        vSumCommissionMoney.setText("￥" + format.format(mSumCommissionMoney));
        // The commission bar is hidden when the response says so and is not shown again here.
        if (!confirmOrder.isShowCommission()) {
            vCommissionView.setVisibility(View.GONE);
        }
        String formatSumMoney = format.format(mSumMoney);
        // The integer part is enlarged with HTML, e.g. "1234.50" becomes "￥<big>1234</big>.50";
        // the Locale.US format keeps a dot to split on.
        vSumMoney.setText(Html.fromHtml("￥<big>" + formatSumMoney.substring(0, formatSumMoney.indexOf(".")) + "</big>" + formatSumMoney.substring(formatSumMoney.indexOf("."))));
        mAdapter = new ConfirmOrderAdapter(confirmOrder.getDealers());
        vListView.setAdapter(mAdapter);
    }

    private void startConfirmOrderProductListActivity(List<ConfirmOrderProduct> products, String sumProductNum, String ownerStatus) {
        // Opens the full product list with the dealer's products, its product count and its owner
        // status.
        Intent intent = new Intent(mContext, ConfirmOrderProductListActivity.class);
        intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) products);
        intent.putExtra("sumProductNum", sumProductNum);
        intent.putExtra("ownerStatus", ownerStatus);
        startActivity(intent);
    }

    // 更新全部的实付金额
    private void refreshSumMoney() {
        // Sums real pay minus discount across every params entry, e.g. 100 with a discount of 10
        // plus 50.50 gives "￥<big>140</big>.50".
        double sumMoney = 0.0;
        for (CommitOrderParams params : mCommitOrderParamsList) {
            sumMoney += NumFormatUtils.stringToDouble(params.getRealPayMoney()) - NumFormatUtils.stringToDouble(params.getCemotionMoney());
        }
        String formatSumMoney = format.format(sumMoney);
        vSumMoney.setText(Html.fromHtml("￥<big>" + formatSumMoney.substring(0, formatSumMoney.indexOf(".")) + "</big>" + formatSumMoney.substring(formatSumMoney.indexOf("."))));
    }

    // 获取各个经销商的提交的值
    private void initCommitOrderParams(ConfirmOrder confirmOrder) {
        // Runs inside the parse callback before onResult, so the list is ready when setDataToView
        // builds the adapter.
        mSumCommissionMoney = 0.0;

        List<ConfirmOrderDealer> dealers = confirmOrder.getDealers();
        if (dealers != null && dealers.size() > 0) {
            // The list object is reused and cleared on later responses, so any reference already
            // held to it sees the new entries.
            if (mCommitOrderParamsList == null) {
                mCommitOrderParamsList = new ArrayList<>();
            } else {
                mCommitOrderParamsList.clear();
            }
            for (ConfirmOrderDealer dealer : dealers) {
                // Commission is counted only for dealers whose owner status is not "1", the same
                // split the rows use to show commission or credit.
                if (!"1".equals(dealer.getOwnerStatus())) {
                    mSumCommissionMoney += NumFormatUtils.stringToDouble(dealer.getCommissionMoney());
                }
                // Adds this dealer's real pay to mSumMoney, the total shown by setDataToView.
                mSumMoney += NumFormatUtils.stringToDouble(dealer.getRealPayMoney());
                CommitOrderParams params = new CommitOrderParams();
                params.setDealerId(dealer.getDealerId());
                params.setCartList(dealer.getCartList());
                params.setIntro("");
                params.setCemotionStatus("0");
                // Defaults: empty remark, toggle off, empty discount, real pay from the server,
                // credit account id, and the server's give products.
                params.setCemotionMoney("");
                params.setRealPayMoney(dealer.getRealPayMoney());
                params.setAccountId(mConfirmOrder.getCreditAccountId());
                params.setOwnerStatus(dealer.getOwnerStatus());
                params.setConfirmOrderGiveProductList(dealer.getGiveProductList());
                // Default pay type: owner "1" gets balance with the pre-account id when the
                // balance covers real pay, otherwise cash with the credit account id; every other
                // dealer gets logistics.
                if ("1".equals(dealer.getOwnerStatus())) {
                    if (NumFormatUtils.stringToDouble(confirmOrder.getPreAccountBalance()) >= NumFormatUtils.stringToDouble(dealer.getRealPayMoney())) {
                        params.setPayType(PAY_TYPE_BALANCE);
                        params.setAccountId(mConfirmOrder.getPreAccountId());
                    } else {
                        params.setPayType(PAY_TYPE_CASH);
                    }
                } else {
                    params.setPayType(PAY_TYPE_LOGISTICS);
                }
                mCommitOrderParamsList.add(params);
            }
        }
    }

    // 确认订单
    private void comfirmOrderRequest() {
        String url;
        // Car-sales orders use their own confirm endpoint, chosen by the page_type extra.
        if (TextUtils.equals(PAGE_TYPE_CAR_SALES, pageType)) {
            url = HttpHelper.HTTP_URL + "/inter/dealerOrde/confirmCarOrder";
        } else {
            url = HttpHelper.HTTP_URL + "/inter/dealerOrde/confirmOrder";
        }
        final Map<String, String> params = new ArrayMap<>();
        // Joins shopping IDs per dealer with commas, e.g. products (d1,s1), (d2,s2), (d1,s3) give
        // d1 → "s1,s3" and d2 → "s2". The separator is added only when a builder already exists.
        Map<String, StringBuilder> shoppingCartMap = new ArrayMap<>();
        if (mCartProducts != null && mCartProducts.size() > 0) {
            for (Cart.CartProduct product : mCartProducts) {
                String dealerId = product.getDealerId();
                StringBuilder builder = shoppingCartMap.get(dealerId);
                if (builder == null) {
                    builder = new StringBuilder();
                } else {
                    builder.append(",");
                }
                builder.append(product.getShoppingId());
                shoppingCartMap.put(dealerId, builder);
            }
        } else {
            // Used when the regular cart list is null or empty, reading the car-sales products
            // instead.
            for (CarSalesCart.CartProduct product : mCarSalesCartProducts) {
                String dealerId = product.getDealerId();
                StringBuilder builder = shoppingCartMap.get(dealerId);
                if (builder == null) {
                    builder = new StringBuilder();
                } else {
                    builder.append(",");
                }
                builder.append(product.getShoppingId());
                shoppingCartMap.put(dealerId, builder);
            }
        }
        // Request body: source, bill and store IDs, plus one shoppingCart entry per dealer with
        // its joined cartList.
        JSONObject paramsJSON = new JSONObject();
        try {
            paramsJSON.put("source", source);
            paramsJSON.put("billId", billId);
            paramsJSON.put("storeId", storeId);
            JSONArray shoppingCartArray = new JSONArray();
            Set<Map.Entry<String, StringBuilder>> set = shoppingCartMap.entrySet();
            for (Map.Entry<String, StringBuilder> e : set) {
                JSONObject shoppingCartJSON = new JSONObject();
                shoppingCartJSON.put("dealerId", e.getKey());
                shoppingCartJSON.put("cartList", e.getValue());
                shoppingCartArray.put(shoppingCartJSON);
            }
            paramsJSON.put("shoppingCart", shoppingCartArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("params:" + paramsJSON.toString());
        // The JSON is sent as the single form field "requestData".
        params.put("requestData", paramsJSON.toString());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // ParseDataHandler calls executeParseData with the response and then passes its
                // result to onResult, which updates the screen.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data,
                                BaseResponseData.class);
                        // Only a success code stores the parsed ConfirmOrder and builds the
                        // params; any other code goes to handlerException and the failure layout.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ConfirmOrder confirmOrder = JsonUtil.parseConfirmOrder(data);
                            mConfirmOrder = confirmOrder;
                            result.setResponseObject(confirmOrder);
                            initCommitOrderParams(confirmOrder);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            ConfirmOrder confirmOrder = (ConfirmOrder) t.getResponseObject();
                            setDataToView(confirmOrder);
                            vStatusSwitchLayout.showContentLayout();
                        } else {
                            handlerException(t);
                            vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows the error message and the retry layout, whose click
                // sends this request again.
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        // Both requests send the same headers with the application cookie and are tagged with TAG.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    // 提交订单
    private void commitOrderRequest() {
        // The progress dialog is closed in both the response and the error callbacks.
        showProgressDialog(R.string.wait_moment);
        //提交订单接口
        String url;
        if (TextUtils.equals(PAGE_TYPE_CAR_SALES, pageType)) {
            url = HttpHelper.HTTP_URL + "/inter/dealerOrde/commitCarOrder";
        } else {
            url = HttpHelper.HTTP_URL + "/inter/dealerOrde/commitOrder";
        }
        final Map<String, String> params = new ArrayMap<>();
        JSONObject paramsJSON = new JSONObject();
        try {
            paramsJSON.put("source", source);
            paramsJSON.put("billId", billId);
            paramsJSON.put("storeId", storeId);
            JSONArray shoppingCartArray = new JSONArray();
            // Each params entry becomes a shoppingCart item with the edited remark, pay type,
            // toggle state and discount.
            for (CommitOrderParams commitOrderParams : mCommitOrderParamsList) {
                JSONObject shoppingCartJSON = new JSONObject();
                shoppingCartJSON.put("dealerId", commitOrderParams.getDealerId());
                shoppingCartJSON.put("cartList", commitOrderParams.getCartList());
                shoppingCartJSON.put("intro", commitOrderParams.getIntro());
                shoppingCartJSON.put("payType", commitOrderParams.getPayType());
                shoppingCartJSON.put("cemotionStatus", commitOrderParams.getCemotionStatus());
                shoppingCartJSON.put("cemotionMoney", commitOrderParams.getCemotionMoney());
                // Account id is sent only for owner status "1"; other dealers send an empty
                // string.
                if ("1".equals(commitOrderParams.getOwnerStatus())) {
                    shoppingCartJSON.put("accountId", commitOrderParams.getAccountId());
                } else {
                    shoppingCartJSON.put("accountId", "");
                }
                // Gift products send only skuId and skuAmount; a null list still sends an empty
                // array.
                JSONArray cemotionProArray = new JSONArray();
                List<CemotionProduct> list = commitOrderParams.getCemotionProductList();
                if (list != null) {
                    for (CemotionProduct pro : list) {
                        JSONObject cemotionProJSON = new JSONObject();
                        cemotionProJSON.put("skuId", pro.getSkuId());
                        cemotionProJSON.put("skuAmount", pro.getSkuAmount());
                        cemotionProArray.put(cemotionProJSON);
                    }
                }
                shoppingCartJSON.put("cemotionProduct", cemotionProArray);

                // 赠品
                JSONArray selectGiveArray = new JSONArray();
                List<ConfirmOrderGiveProduct> giveProductList = commitOrderParams.getConfirmOrderGiveProductList();
                if (giveProductList != null) {
                    for (ConfirmOrderGiveProduct giveProduct : giveProductList) {
                        JSONObject selectGiveJSON = new JSONObject();
                        selectGiveJSON.put("skuId", giveProduct.getSkuId());
                        selectGiveJSON.put("ruleId", giveProduct.getRuleId());
                        selectGiveJSON.put("promotionSkuId", giveProduct.getPromotionSkuId());
                        selectGiveArray.put(selectGiveJSON);
                    }
                }
                shoppingCartJSON.put("selectGiveProduct", selectGiveArray);

                shoppingCartArray.put(shoppingCartJSON);
            }
            paramsJSON.put("shoppingCart", shoppingCartArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("param:" + paramsJSON.toString());
        params.put("requestData", paramsJSON.toString());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // On success the product counts of all returned orders are added up and
                        // posted as a CommitOrderSuccessEvent before onResult runs; e.g. counts
                        // "3" and "2" post 5.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<CommitOrder> list = JsonUtil.parseCommitOrderList(data);
                            result.setResponseObject(list);
                            int commitProductCount = 0;
                            for (int i = 0; i < list.size(); i++) {
                                CommitOrder order = list.get(i);
                                commitProductCount += NumFormatUtils.stringToInt(order.getProductAccount());
                            }
                            CommitOrderSuccessEvent event = new CommitOrderSuccessEvent();
                            event.commitProductCount = commitProductCount;
                            // 发送下单成功事件
                            EventBus.getDefault().post(event);
                        }
                        return result;
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(BaseResponseData t) {
                        dimissProgressDialog();
                        // Opens the success screen with the returned orders and finishes this one;
                        // other codes go to handlerException and leave the screen open.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<CommitOrder> list = (List<CommitOrder>) t.getResponseObject();
                            Intent intent = new Intent(mContext, OrderCommitSuccessActivity.class);
                            intent.putParcelableArrayListExtra("order_list", (ArrayList<? extends Parcelable>) list);
                            startActivity(intent);
                            finish();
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
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    // 假如有可腔和超额度的订单，提交时提调此方法弹框
    private void showOverOrderConfirmDialog(int orderType) {
        // Any open warning is dismissed and replaced by a new dialog built for the given type.
        if (mOverOrderDialog != null) {
            mOverOrderDialog.dismiss();
        }
        mOverOrderDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {

            @Override
            public void onSingle() {

            }

            @Override
            public void onConfirm() {
                // Confirm closes the dialog before submitting, so the progress dialog is not shown
                // under it.
                mOverOrderDialog.dismiss();
                commitOrderRequest();
            }

            @Override
            public void onCancel() {
                if (mOverOrderDialog != null) {
                    mOverOrderDialog.dismiss();
                }
            }
        }, R.style.dialog);
        // Each warning type has its own tip text; the message and button style are the same for
        // all of them.
        switch (orderType) {
            case KEQING_ORDER: //可腔订单
                mOverOrderDialog.setTips(R.string.keqing_order);
                break;
            case OVER_ORDER: //超额度订单
                mOverOrderDialog.setTips(R.string.over_order);
                break;
            case KEQING_OVER_ORDER: //可腔和超额度订单
                mOverOrderDialog.setTips(R.string.keqing_over_order);
                break;
        }
        mOverOrderDialog.setMessage(R.string.over_order_message);
        mOverOrderDialog.setCancelTextColorDark();
        mOverOrderDialog.show();
    }

    // 判断是否有可腔订单和超额度订单或者同时满足可腔和超额度
    private int checkKeqingOverOrder() {
        // Returns at the first owner-"1" entry that matches, so a later entry that also matches is
        // never seen; when nothing matches the result is 0.
        if (mCommitOrderParamsList != null) {
            for (CommitOrderParams params : mCommitOrderParamsList) {
                //如果是普通供应商下单则不判断是否超额度
                if ("1".equals(params.getOwnerStatus())) {
                    //非预存款支付时判断是否超额度
                    if (!PAY_TYPE_BALANCE.equals(params.getPayType())
                            && NumFormatUtils.stringToDouble(params.getRealPayMoney()) - NumFormatUtils.stringToDouble(params.getCemotionMoney())
                            > NumFormatUtils.stringToDouble(mConfirmOrder.getCreditAccount())) {
                        //有可腔并且超额度的订单
                        if (KE_QING.equals(params.getCemotionStatus())) {
                            return KEQING_OVER_ORDER;
                        } else { //超额度的订单
                            return OVER_ORDER;
                        }
                    }
                    // A toggled-on entry within the limit, or paid by balance, returns 1.
                    if (KE_QING.equals(params.getCemotionStatus())) { //可腔的订单
                        return KEQING_ORDER;
                    }
                }
            }
        }
        return 0; //不符合可腔订单或超额度订单
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; a valid position updates that row's params, and
        // notifyDataSetChanged redraws the rows from the params.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GIFT_LIST_REQUEST_CODE:
                    ArrayList<CemotionProduct> list = data.getParcelableArrayListExtra("list");
                    // Position −1 means the extra was missing, so no params are changed.
                    int position = data.getIntExtra("position", -1);
                    if (position >= 0) {
                        CommitOrderParams params = mCommitOrderParamsList.get(position);
                        params.setCemotionProductList(list);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case SELECT_GIVE_PRODUCT_REQUEST_CODE:
                    List<BorrowGoodsGiveProduct> giveProducts = data.getParcelableArrayListExtra("list");
                    int pos = data.getIntExtra("position", -1);
                    if (pos >= 0) {
                        CommitOrderParams params = mCommitOrderParamsList.get(pos);
                        // The picker's BorrowGoodsGiveProduct items are converted before being
                        // stored, because params hold ConfirmOrderGiveProduct.
                        params.setConfirmOrderGiveProductList(switchGiveProductList(giveProducts));
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    private List<ConfirmOrderGiveProduct> switchGiveProductList(List<BorrowGoodsGiveProduct> products) {
        // Copies each picked item field by field into a new ConfirmOrderGiveProduct, keeping the
        // order; an empty input gives an empty list.
        ArrayList<ConfirmOrderGiveProduct> list = new ArrayList<>();
        for (BorrowGoodsGiveProduct product : products) {
            ConfirmOrderGiveProduct giveProduct = new ConfirmOrderGiveProduct();
            giveProduct.setPromotionId(product.getPromotionId());
            giveProduct.setRuleId(product.getRuleId());
            giveProduct.setPromotionSkuId(product.getPromotionSkuId());
            giveProduct.setPromotionType(product.getPromotionType());
            giveProduct.setTitle(product.getTitle());
            giveProduct.setSelectNum(product.getSelectNum());
            giveProduct.setSkuId(product.getSkuId());
            giveProduct.setSkuName(product.getSkuName());
            giveProduct.setSkuImage(product.getSkuImage());
            giveProduct.setGiveNum(product.getGiveNum());
            giveProduct.setOldPrice(product.getOldPrice());
            giveProduct.setNowPrice(product.getNowPrice());

            list.add(giveProduct);
        }

        return list;
    }
}
