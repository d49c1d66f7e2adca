/*
 * Loads one borrow-goods bill by the "billId" extra and shows its header fields, product rows and
 * a footer of give products. onCreate builds the views, attaches the listeners and then sends
 * getCarBorrowBillDetails. The response goes to ParseDataHandler with mHandler: executeParseData
 * turns the JSON into a BaseResponseData, and onResult either calls setDataToView and shows the
 * content or shows the failure layout, whose click retries the request. For a bill status of "5"
 * with in-store status "1", setDataToView shows the apply-to-stock button. Confirming its dialog
 * sends billBackApply, and the success dialog closes the screen and posts an ApplyToStockEvent.
 */
package com.dalviren.you.ui.car_sales;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Html;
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
import com.dalviren.you.event.ApplyToStockEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.BorrowGoodsGiveProduct;
import com.dalviren.you.model.CarSalesBorrowBillOrder;
import com.dalviren.you.model.CarSalesBorrowBillProduct;
import com.dalviren.you.model.CarSalesBorrowGoodsOrderDetail;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BorrowGoodsOrderDetailActivity extends BaseActivity {

    private LayoutInflater mInflater;
    /**
     * Sent as the only parameter of both requests and handed to BorrowGoodsOrderRelationActivity.
     * If the extra is missing, null is put in the map.
     */
    private String billId;
    /**
     * Never shown on screen; it is only copied into the ApplyToStockEvent posted after a
     * successful apply-to-stock.
     */
    private String status;
    /**
     * One field is shared by the confirm dialog and the success dialog. Each builder dismisses the
     * previous dialog before replacing the reference, so at most one is held.
     */
    private ConfirmCancelDialog confirmCancelDialog;

    private View vContentView;
    private TextView vOrderCode;
    private TextView vOrderStatus;
    private TextView vApplyTime;
    private TextView vCarNumber;
    private View vFooterView;
    private StatusSwitchLayout vStatusSwitchLayout;
    private ListView vListView;
    private View vApplyToStockView;
    private ListView vGiveProductListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = getLayoutInflater();
        setContentView(R.layout.activity_car_sales_borrow_goods_order_detail);
        initToolBar(R.string.borrow_goods_order_detail, R.string.relation, R.color.white);
        initView();
        setListener();
        // The request is sent last because its result writes into views created in initView. The
        // failure layout's retry listener must also already be attached by setListener.
        getOrderDetailRequest();
    }

    @Override
    protected void initView() {
        billId = getIntent().getStringExtra("billId");
        status = getIntent().getStringExtra("status");

        vContentView = findViewById(R.id.content_layout);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (ListView) findViewById(R.id.listView);
        vApplyToStockView = findViewById(R.id.apply_to_stock_tv);

        // Registers the content view with StatusSwitchLayout, so the show*Layout calls in the
        // request callbacks can switch between request, content and failure states.
        vStatusSwitchLayout.setContentView(vContentView);
        View vHeaderView = mInflater.inflate(R.layout.car_sales_borrow_goods_order_detail_header,
                vListView, false);
        vOrderCode = (TextView) vHeaderView.findViewById(R.id.borrow_goods_order_code);
        vCarNumber = (TextView) vHeaderView.findViewById(R.id.car_number);
        vApplyTime = (TextView) vHeaderView.findViewById(R.id.apply_time);
        vOrderStatus = (TextView) vHeaderView.findViewById(R.id.tv_order_state);

        vFooterView = mInflater.inflate(R.layout.car_sales_borrow_goods_order_detail_footer, null,
                false);
        vGiveProductListView = (ListView) vFooterView.findViewById(R.id.listView);

        // The header and footer are attached here, before any adapter exists. The product adapter
        // is set only in setDataToView once the detail arrives.
        vListView.addHeaderView(vHeaderView);
        vListView.addFooterView(vFooterView);

    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BorrowGoodsOrderRelationActivity.class);
                intent.putExtra("billId", billId);
                startActivity(intent);
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry shows the loading state first and then repeats the same request with
                // the same billId.
                vStatusSwitchLayout.showRequestLayout();
                getOrderDetailRequest();
            }
        });

        vApplyToStockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyToStockDialog();
            }
        });
    }


    /**
     * Posts billId to the detail endpoint with headers built from the stored cookie. A server code
     * of success fills the views and shows the content. Any other code goes to handlerException,
     * and a Volley error goes to showNetErrorInfo. Both failure paths end on the failure layout.
     */
    private void getOrderDetailRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/borrowBillInter/getCarBorrowBillDetails";
        Map<String, String> map = new ArrayMap<>();
        map.put("billId", billId);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response
                .Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler
                        <BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack
                        <BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData responseData = JsonUtil.toObject(data, BaseResponseData.class);
                        // The detail is parsed only for a success code, so a failed response
                        // carries no response object. onResult checks the code again before
                        // casting.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            CarSalesBorrowGoodsOrderDetail orderDetail = JsonUtil
                                    .parseCarSalesBorrowGoodsOrderDetail(data);
                            responseData.setResponseObject(orderDetail);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData object) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(object.getCode())) {
                            CarSalesBorrowGoodsOrderDetail orderDetail =
                                    (CarSalesBorrowGoodsOrderDetail) object
                                            .getResponseObject();
                            setDataToView(orderDetail);
                            // The views are filled before the content layout is shown, so the user
                            // never sees empty header fields.
                            vStatusSwitchLayout.showContentLayout();
                        } else {
                            handlerException(object);
                            vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    private void applyToWareHouseRequest() {
        // The progress dialog shown here is dismissed on every path: in onResult for both server
        // outcomes and in the Volley error listener.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/borrowBillInter/billBackApply";
        Map<String, String> map = new ArrayMap<>();
        map.put("billId", billId);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response
                .Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler
                        <BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack
                        <BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData responseData = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {

                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData object) {
                        dimissProgressDialog();
                        // Only a success code opens the success dialog. Other codes just pass to
                        // handlerException and leave the screen as it is.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(object.getCode())) {
                            showApplyToStockSuccessDialog();
                        } else {
                            handlerException(object);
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
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Fills the header from the bill and colours the status label by getBillStatus. For example,
     * "2" gives green, "3", "4" and "6" give red, and an unknown value or null gives grey. For
     * "5", the colour and text come from getInstoreStatus: for instance, in-store "2" gives a red
     * label whose text is getStatusName instead of getBillStatusName.
     */
    private void setDataToView(CarSalesBorrowGoodsOrderDetail orderDetail) {
        CarSalesBorrowBillOrder order = orderDetail.getOrder();
        vOrderCode.setText(order.getBillCode());
        vCarNumber.setText(order.getSendCarNum());
        vApplyTime.setText(order.getBillTime());
        vOrderStatus.setText(order.getBillStatusName());
        // A null status is mapped to "" because a switch on a null String throws
        // NullPointerException. The empty string then falls to the grey default.
        String billStatus = (order.getBillStatus() == null) ? "" : order.getBillStatus();
        switch (billStatus) {
            case "1":
                vOrderStatus.setBackgroundResource(R.drawable.round_rect_yellow);
                break;
            case "2":
                vOrderStatus.setBackgroundResource(R.drawable.round_rect_green);
                break;
            case "5":
                switch (order.getInstoreStatus()) {
                    case "1":
                        vOrderStatus.setBackgroundResource(R.drawable.round_rect_yellow);
                        // In-store status "1" is the only case that makes the apply-to-stock
                        // button visible, so only such bills can start billBackApply.
                        vApplyToStockView.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        vOrderStatus.setBackgroundResource(R.drawable.round_rect_red);
                        break;
                    case "3":
                        vOrderStatus.setBackgroundResource(R.drawable.round_rect_green);
                        break;
                    case "4":
                        vOrderStatus.setBackgroundResource(R.drawable.round_rect_grey);
                        break;
                }
                // For bill status "5", this overwrites the text set from getBillStatusName above,
                // whatever the in-store status is.
                vOrderStatus.setText(order.getStatusName());
                break;
            case "3":
            case "4":
            case "6":
                vOrderStatus.setBackgroundResource(R.drawable.round_rect_red);
                break;
            default:
                vOrderStatus.setBackgroundResource(R.drawable.round_rect_grey);
                break;
        }
        List<CarSalesBorrowBillProduct> products = orderDetail.getProductList();
        // A new adapter is created on every load, so a retried request replaces the rows instead
        // of appending to them.
        vListView.setAdapter(new ProductListAdapter(products));
        // The footer is hidden when there are no give products. This check calls size(), so
        // getGiveProductList must return a list, possibly an empty one.
        if (orderDetail.getGiveProductList().size() == 0)
            vFooterView.setVisibility(View.GONE);
        vGiveProductListView.setAdapter(new GiveProductListAdapter(orderDetail.getGiveProductList()));

    }

    /**
     * Binds the bill's products into recycled rows. A null list counts as zero rows, and getItem
     * and getItemId are placeholders because getView indexes the list directly.
     */
    private class ProductListAdapter extends BaseAdapter {

        private List<CarSalesBorrowBillProduct> list;

        private ProductListAdapter(List<CarSalesBorrowBillProduct> list) {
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
            // Price text without a '.' is shown enlarged as a whole.
            // For example, "12.50" is shown as a big "12" followed by ".50".
            final CarSalesBorrowBillProduct product = list.get(position);
            View v = null;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                v = mInflater.inflate(R.layout
                        .item_product_car_sales_borrow_goods_order_detail, parent, false);
                holder.vProductName = (TextView) v.findViewById(R.id.product_name);
                holder.vCarStock = (TextView) v.findViewById(R.id.car_stock);
                holder.vProductPrice = (TextView) v.findViewById(R.id.price);
                holder.vProductImage = (ImageView) v.findViewById(R.id.product_image);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            holder.vProductName.setText(product.getProductName());
            holder.vCarStock.setText(product.getCarStock() + product.getMinUnit());
            // Integer part of the price is shown enlarged, the decimals in normal size
            String salePrice = product.getSalePrice();
            // dot is the index of the first '.', or the length when there is none. The two
            // substrings therefore always rejoin to the full price. getSalePrice must not return
            // null.
            int dot = salePrice.indexOf(".") < 0 ? salePrice.length() : salePrice.indexOf(".");
            holder.vProductPrice.setText(Html.fromHtml("￥<big>" + salePrice
                    .substring(0, dot) + "</big>" +
                    salePrice.substring(dot))
            );

            // The image path is appended to OSSConfig.IMAGE_URL_PRE. DiskCacheStrategy.SOURCE
            // keeps the downloaded original on disk, and the default image is shown while loading
            // and on failure.
            Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + product.getProductImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            return v;
        }

        class ViewHolder {
            TextView vProductName;
            TextView vCarStock;
            TextView vProductPrice;
            ImageView vProductImage;
        }
    }

    /**
     * Lists the give products in the footer. Unlike ProductListAdapter, it inflates a fresh row on
     * every getView call and ignores convertView. A null list counts as zero rows.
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
            BorrowGoodsGiveProduct giveProduct = list.get(position);
            View v = mInflater.inflate(R.layout
                    .item_borrow_goods_has_selected_give_product, parent, false);
            TextView vProductName = (TextView) v.findViewById(R.id.product_name);
            TextView vProductNum = (TextView) v.findViewById(R.id.product_num);

            vProductName.setText(giveProduct.getSkuName());
            // The quantity is prefixed with "X", so a getGiveNum of 3 shows as "X3".
            vProductNum.setText("X" + giveProduct.getGiveNum());

            return v;
        }
    }

    /**
     * Builds a fresh confirm dialog each time, after dismissing any previous one. Cancel only
     * closes it. Confirm closes it first and then sends billBackApply, whose progress dialog then
     * takes over. onSingle is unused because this dialog is not in single-choose mode.
     */
    private void applyToStockDialog() {
        if (confirmCancelDialog != null)
            confirmCancelDialog.dismiss();
        confirmCancelDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog
                .IOnCancelConfirmListener() {
            @Override
            public void onCancel() {
                confirmCancelDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                confirmCancelDialog.dismiss();
                applyToWareHouseRequest();
            }

            @Override
            public void onSingle() {

            }
        }, R.style.dialog);
        confirmCancelDialog.setMessage(R.string.apply_to_stock_confirm);
        confirmCancelDialog.show();
    }

    /**
     * setSingleChoose(true) makes onSingle the only callback this dialog acts on, so onCancel and
     * onConfirm are left empty. The dialog is dismissed and goBack is called before the
     * ApplyToStockEvent is posted on the default EventBus with the "status" extra this screen
     * received.
     */
    private void showApplyToStockSuccessDialog() {
        if (confirmCancelDialog != null)
            confirmCancelDialog.dismiss();
        confirmCancelDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog
                .IOnCancelConfirmListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
            }

            @Override
            public void onSingle() {
                confirmCancelDialog.dismiss();
                goBack();
                ApplyToStockEvent event = new ApplyToStockEvent();
                event.status = status;

                EventBus.getDefault().post(event);
            }
        }, R.style.dialog);
        confirmCancelDialog.setMessage(R.string.apply_to_stock_message);
        confirmCancelDialog.setSingleChoose(true);
        confirmCancelDialog.show();
    }
}
