/*
 * Shows one family feast order. It reads an order id from the launching intent, posts it to the
 * order-detail endpoint and fills a ListView whose header holds the order and contact fields,
 * whose rows are the ordered products, and whose footer holds the gifted products, the paid total
 * and a second gift list. Loading, failure and content are switched through a StatusSwitchLayout
 * wrapped around the list. The failure view appears only while no order has been shown yet, and
 * tapping it sends the request again. The last good result is kept in info, and the three inner
 * adapters are created on the first result and given new lists on later ones.
 */
package com.dalviren.you.ui.family_feast.family_feast_order;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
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
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.FeastOrderDetailsInfo;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class FamilyFeastOrderDetailsActivity extends BaseActivity {

    private StatusSwitchLayout vStatusSwitchLayout;
    private ListView vListView;
    private TextView vOrderCode;
    private TextView vApplyTime;
    private TextView vOrderState;
    private TextView vContactName;
    private TextView vContactPhone;
    private TextView vClientAddress;
    private TextView vFeastDate;
    private TextView vFeastRemark;
    private View vProductGiftLayout;
    private TextView vProductGiftNum;
    private ListView vProductGiftListView;
    private TextView vTotalAmount;
    private View vGiftLayout;
    private ListView vGiftListView;

    /**
     * Taken from the "order_id" intent extra in initView and sent as the orderId parameter of
     * every request, so initView must run before getFeastOrderDetailsRequest.
     */
    private String orderId;
    /**
     * Last order shown by setDataToView. It stays null until the first success, and both error
     * paths use that null to choose between showing the failure view and keeping the earlier data.
     */
    private FeastOrderDetailsInfo info;

    private ProductListAdapter mProductListAdapter;
    private PruductGiftAdapter mPruductGiftAdapter;
    private GiftAdapter mGiftAdapter;
    /**
     * Always gives two decimals, e.g. 5 becomes "5.00" and 12.5 becomes "12.50". The footer total
     * and each product price share it.
     */
    private DecimalFormat format = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_feast_order_details);

        // initView must come first, because it reads orderId and finds the status layout that both
        // setListener and the request use.
        initToolBar(R.string.order_details, 0, R.color.white);
        initView();
        setListener();
        getFeastOrderDetailsRequest();
    }

    @Override
    protected void initView() {
        orderId = getIntent().getStringExtra("order_id");

        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (ListView) findViewById(R.id.listView);

        // Hands the list to the status layout as its content view, which onResult later reveals
        // with showContentLayout.
        vStatusSwitchLayout.setContentView(vListView);

        // Inflated with the list as parent but not attached (false), so the list's layout params
        // apply while addHeaderView and addFooterView do the attaching.
        View vHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_feast_order_details, vListView, false);
        View vFooterView = LayoutInflater.from(mContext).inflate(R.layout.footer_feast_order_details, vListView, false);

        vOrderCode = (TextView) vHeaderView.findViewById(R.id.tv_order_number);
        vApplyTime = (TextView) vHeaderView.findViewById(R.id.tv_apply_time);
        vOrderState = (TextView) vHeaderView.findViewById(R.id.tv_order_state);
        vContactName = (TextView) vHeaderView.findViewById(R.id.tv_contact_name);
        vContactPhone = (TextView) vHeaderView.findViewById(R.id.tv_contact_phone);
        vClientAddress = (TextView) vHeaderView.findViewById(R.id.tv_client_address);
        vFeastDate = (TextView) vHeaderView.findViewById(R.id.tv_feast_date);
        vFeastRemark = (TextView) vHeaderView.findViewById(R.id.tv_feast_remark);

        vProductGiftLayout = vFooterView.findViewById(R.id.layout_product_gift);
        vProductGiftNum = (TextView) vFooterView.findViewById(R.id.tv_product_gift_num);
        vProductGiftListView = (ListView) vFooterView.findViewById(R.id.lv_product_gift);
        vTotalAmount = (TextView) vFooterView.findViewById(R.id.tv_total_amount);
        vGiftLayout = vFooterView.findViewById(R.id.layout_gift);
        vGiftListView = (ListView) vFooterView.findViewById(R.id.lv_gift);

        // Header and footer are added here, before any adapter exists; the adapter is set only
        // later, in setDataToView, once data arrives.
        vListView.addHeaderView(vHeaderView);
        vListView.addFooterView(vFooterView);
    }

    @Override
    protected void setListener() {
        // Tapping the failure view switches to the loading view and resends the request with the
        // same orderId.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getFeastOrderDetailsRequest();
            }
        });
    }



    /**
     * Called from onResult on each successful load, and it can run more than once after a retry,
     * so existing adapters are reused and handed the new lists instead of being recreated.
     */
    public void setDataToView(FeastOrderDetailsInfo info) {
        this.info = info;
        vOrderCode.setText(info.getOrderCode());
        vApplyTime.setText(info.getOrderTime());

        vOrderState.setText(info.getVerifyStatusName());
        // A switch on a null String throws NullPointerException, so a missing status becomes ""
        // and falls to default, which leaves the label background as the layout set it.
        String verifyStatus = info.getVerifyStatus()==null?"":info.getVerifyStatus();
        // 按审核状态设置状态标签背景
        switch (verifyStatus) {
            // Status "1" gets the yellow label; "0", "2" and "3" share the green one.
            case "1":
                vOrderState.setBackgroundResource(R.drawable.round_rect_yellow);
                break;
            case "0":
            case "3":
            case "2":
                vOrderState.setBackgroundResource(R.drawable.round_rect_green);
                break;
            default:
                break;
        }

        vContactName.setText(info.getCustomerName());
        vContactPhone.setText(info.getCustomerMobile());
        vClientAddress.setText(info.getCustomerAddress());
        vFeastDate.setText(info.getFeastTime());
        vFeastRemark.setText(info.getFeastIntro());

        // The first load creates and attaches the adapter; later loads swap its list through the
        // adapter's own notifyDataSetChanged(list).
        if (mProductListAdapter == null) {
            mProductListAdapter = new ProductListAdapter(info.getProductList());
            vListView.setAdapter(mProductListAdapter);
        } else {
            mProductListAdapter.notifyDataSetChanged(info.getProductList());
        }


        // The gifted-product section is shown only when that list has entries, and its count text
        // comes from donateAmount, not from the list size.
        if (info.getProductDonateList().size() > 0) {
            vProductGiftLayout.setVisibility(View.VISIBLE);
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

        // 实付金额
        vTotalAmount.setText(getString(R.string.lable_money2, format.format(NumFormatUtils.stringToDouble(info.getRealPayMoney()))));

        //情义礼列表
        if (info.getCemotionList().size() > 0) {
            // Same pattern as the gifted products: hidden with GONE when the list is empty,
            // otherwise an adapter is created once and refreshed later.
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
    }

    //新家宴请请求单详情
    private void getFeastOrderDetailsRequest() {
        // Details are fetched by POST with a single orderId parameter, plus the cookie header
        // built at the end of this method.
        String url = HttpHelper.HTTP_URL + "/inter/dealerOrde/getFeastOrderDetail";
        Map<String, String> map = new ArrayMap<>();
        map.put("orderId", orderId);

        // POST
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // Parsing is given to ParseDataHandler. executeParseData turns the raw string into
                // a BaseResponseData, onResult takes that object, and nothing runs until start()
                // below.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The full details are parsed only for the success code. For any other
                        // code the response object is left unset, which is why onResult casts it
                        // only on success.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            FeastOrderDetailsInfo feastOrderDetailsInfo = JsonUtil.parseFeastOrderDetails(data);
                            result.setResponseObject(feastOrderDetailsInfo);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        // On success the views are filled and then the content is revealed. Other
                        // codes go to handlerException, and the failure view appears only if no
                        // order was shown before, so a failed retry keeps the earlier data on
                        // screen.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            FeastOrderDetailsInfo feastOrderDetailsInfo = (FeastOrderDetailsInfo) result.getResponseObject();
                            setDataToView(feastOrderDetailsInfo);
                            vStatusSwitchLayout.showContentLayout();
                        } else {
                            handlerException(result);
                            if (info == null) {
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
                // Transport errors follow the same rule as bad codes: show the network message,
                // and swap to the failure view only when nothing has been loaded yet.
                showNetErrorInfo();
                if (info == null) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        // Tagging with TAG marks the request as belonging to this activity, so the queue can find
        // it by that tag.
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Rows of the main list between header and footer, one per ordered product. It uses a view
     * holder so recycled rows skip findViewById.
     */
    private class ProductListAdapter extends BaseAdapter {

        private List<FeastOrderDetailsInfo.Product> list;

        public ProductListAdapter(List<FeastOrderDetailsInfo.Product> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // No item objects or ids are exposed; getView reads the backing list directly by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // position counts product rows only, since ListView keeps the header and footer
            // positions apart from this adapter.
            FeastOrderDetailsInfo.Product item = list.get(position);
            ViewHolder holder;
            // A row is inflated and its holder stored in the tag only when no recycled view is
            // offered; recycled views reuse that stored holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_details_product_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(item.getProductName());
            holder.vProductMoney.setText(getString(R.string.lable_money2, format.format(NumFormatUtils.stringToDouble(item.getProductPrice()))));
            // Quantity text is "x", then the amount, then the unit with no space, e.g. amount 2
            // with unit "box" shows "x2box".
            holder.vProductAmount.setText("x" + item.getProductAmount() + item.getUnitName());

            // The image URL is the fixed OSS prefix plus the SKU image path, and the default
            // product image shows both while loading and if loading fails.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE+item.getSkuImg())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE) // 这里设置缓存一份原始图
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);

            return convertView;
        }

        /**
         * Replaces the backing list, then calls the no-argument BaseAdapter method to redraw;
         * setDataToView refreshes through this overload.
         */
        public void notifyDataSetChanged(List<FeastOrderDetailsInfo.Product> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        class ViewHolder {

            private ImageView vProductImage;
            private TextView vProductName;
            private TextView vProductMoney;
            private TextView vProductAmount;

            public ViewHolder(View itemView) {
                vProductImage = (ImageView) itemView.findViewById(R.id.product_image);
                vProductName = (TextView) itemView.findViewById(R.id.product_name);
                vProductMoney = (TextView) itemView.findViewById(R.id.product_money);
                vProductAmount = (TextView) itemView.findViewById(R.id.product_amount);
            }
        }
    }

    /**
     * Rows for the gifted products in the footer. Each shows only the name and "x" plus the
     * amount, e.g. amount 3 gives "x3".
     */
    private class PruductGiftAdapter extends BaseAdapter {

        private List<FeastOrderDetailsInfo.ProductDonate> list;

        private PruductGiftAdapter(List<FeastOrderDetailsInfo.ProductDonate> list) {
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
            FeastOrderDetailsInfo.ProductDonate item = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                // Shares the gift-row layout with GiftAdapter, so both read the same product_name
                // and product_amount ids.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_details_gift_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(item.getProductName());
            holder.vProductAmoint.setText("x" + item.getProductAmount());

            return convertView;
        }

        public void notifyDataSetChanged(List<FeastOrderDetailsInfo.ProductDonate> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        class ViewHolder {

            private final TextView vProductName;
            private final TextView vProductAmoint;

            public ViewHolder(View itemView) {
                vProductName = (TextView) itemView.findViewById(R.id.product_name);
                vProductAmoint = (TextView) itemView.findViewById(R.id.product_amount);
            }
        }
    }

    /**
     * Rows for the second gift list in the footer, built from Cemotion entries with the same
     * layout and text as PruductGiftAdapter.
     */
    private class GiftAdapter extends BaseAdapter {

        private List<FeastOrderDetailsInfo.Cemotion> list;

        public GiftAdapter(List<FeastOrderDetailsInfo.Cemotion> list) {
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
            FeastOrderDetailsInfo.Cemotion item = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_details_gift_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vProductName.setText(item.getProductName());
            holder.vProductAmoint.setText("x" + item.getProductAmount());

            return convertView;
        }

        /**
         * Swaps in the list from a new response and redraws.
         */
        public void notifyDataSetChanged(List<FeastOrderDetailsInfo.Cemotion> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        class ViewHolder {

            private final TextView vProductName;
            private final TextView vProductAmoint;

            public ViewHolder(View itemView) {
                vProductName = (TextView) itemView.findViewById(R.id.product_name);
                vProductAmoint = (TextView) itemView.findViewById(R.id.product_amount);
            }
        }
    }
}
