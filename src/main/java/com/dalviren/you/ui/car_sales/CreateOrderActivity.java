/*
 * Shows the stock now on the car and lets the user set how many units of each item go into one
 * store's car-sales cart, then settles into the confirm-order screen. Loading runs in a fixed
 * order. The car stock list comes first and builds the adapter; only then is the store's cart
 * fetched and indexed by skuId in mCartProducts, which every row reads for its quantity. Each
 * quantity change picks an add, delete or modify call, and on success fetches the whole cart
 * again, which redraws the rows and the total. The settle button is enabled only while the cart
 * holds at least one unit.
 */
package com.dalviren.you.ui.car_sales;

import android.content.Intent;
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
import com.dalviren.you.model.CarSalesBorrowBillProduct;
import com.dalviren.you.model.CarSalesCart;
import com.dalviren.you.ui.commit_order.ConfirmOrderActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.AddNumberView;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 车销下单：车上的库存商品加入该门店的车销购物车，结算后进入确认订单
 */
public class CreateOrderActivity extends BaseActivity {

    private StatusSwitchLayout vStatusSwitchLayout;
    private ListView vListView;
    private TextView vSumMoney;
    private TextView vSettleView;

    /**
     * The store whose cart is read and written. It comes from the "store_id" extra and is sent
     * with the cart list and add requests.
     */
    private String storeId;
    /**
     * Created only when the car stock request returns a non-empty list. Cart reloads and
     * refreshSumMoney work on it.
     */
    private CarProductAdapter mAdapter;
    /**
     * 该门店车销购物车中的商品，以 skuId 为键
     */
    private Map<String, CarSalesCart.CartProduct> mCartProducts = new ArrayMap<>();
    /**
     * Formats the total with two decimals, so 12.5 shows as 12.50.
     */
    private DecimalFormat format = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_sales_create_order);
        initToolBar(R.string.car_sales_create_order, 0, R.color.white);
        initView();
        setListener();
        // Starts the chained load; the cart request is sent only from this request's success path.
        getCarStockRequest();
    }

    @Override
    protected void initView() {
        storeId = getIntent().getStringExtra("store_id");
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (ListView) findViewById(R.id.listView);
        vStatusSwitchLayout.setContentView(vListView);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_stock_upload_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_car_stock);
        vSumMoney = (TextView) findViewById(R.id.total);
        vSettleView = (TextView) findViewById(R.id.commit_tv);
        // The label has no count until refreshSumMoney adds one.
        vSettleView.setText(R.string.car_settle_accounts);
    }

    @Override
    protected void setListener() {
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getCarStockRequest();
            }
        });
        vSettleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the cart values into an ArrayList so they can go out as a parcelable list
                // extra.
                ArrayList<CarSalesCart.CartProduct> products = new ArrayList<>(mCartProducts.values());
                Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
                intent.putExtra("page_type", ConfirmOrderActivity.PAGE_TYPE_CAR_SALES);
                intent.putExtra("storeId", storeId);
                // Only the first cart product's billId is sent. The button is enabled only when
                // the cart sums to more than zero units, so the list is not empty here.
                intent.putExtra("billId", products.get(0).getBillId());
                intent.putParcelableArrayListExtra("car_sales_products", products);
                startActivity(intent);
            }
        });
    }

    /**
     * 车上的库存商品，取到后再取购物车
     */
    private void getCarStockRequest() {
        // Sends an empty param map, so only the common params and the cookie header go with this
        // request.
        String url = HttpHelper.HTTP_URL + HttpHelper.CAR_SALES.CAR_BORROW_BILL_PRODUCT_LIST;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            result.setResponseObject(JsonUtil.parseCarSalesBorrowBillProductList(data));
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<CarSalesBorrowBillProduct> list = (List<CarSalesBorrowBillProduct>) t.getResponseObject();
                            // An empty stock list shows the no-data view and skips the cart
                            // request; the adapter stays null.
                            if (list.size() > 0) {
                                // Each successful load builds a new adapter, so a retry after
                                // failure replaces the rows.
                                mAdapter = new CarProductAdapter(list);
                                vListView.setAdapter(mAdapter);
                                // The content view is shown only after the cart also loads, so
                                // rows never appear without their cart quantities.
                                getCartListRequest();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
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
                // No progress dialog is dismissed, because this request never shows one.
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(new ArrayMap<String, String>()));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 该门店的车销购物车，刷新各商品的数量与合计
     */
    private void getCartListRequest() {
        String url = HttpHelper.HTTP_URL + HttpHelper.CAR_SALES.CAR_SALES_CART_LIST;
        Map<String, String> map = new ArrayMap<>();
        // The cart is scoped to the store from the intent.
        map.put("storeId", storeId);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            result.setResponseObject(JsonUtil.parseCarSalesCartList(data));
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // Closes the dialog opened by changeCartNumberRequest when this reload
                        // follows a quantity change. On the first load there is none to close.
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            // The map is rebuilt from scratch, so items removed on the server drop
                            // out. A repeated skuId overwrites the earlier entry.
                            mCartProducts.clear();
                            for (CarSalesCart.CartProduct product : (List<CarSalesCart.CartProduct>) t.getResponseObject()) {
                                mCartProducts.put(product.getSkuId(), product);
                            }
                            // Rows read their quantities from mCartProducts in getView, so a
                            // redraw is enough to show the new numbers.
                            mAdapter.notifyDataSetChanged();
                            refreshSumMoney();
                            vStatusSwitchLayout.showContentLayout();
                        } else {
                            handlerException(t);
                            // Any cart failure, even one after a quantity change, replaces the
                            // screen with the failure view. Tapping it reruns the chain from the
                            // stock request.
                            vStatusSwitchLayout.showFailureLayout();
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
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 改变商品在购物车中的数量：不在购物车时加入，减到 0 时删除，否则修改数量；成功后重新取购物车
     */
    private void changeCartNumberRequest(CarSalesBorrowBillProduct product, int num) {
        // The dialog stays up across this request and the cart reload after it, and is closed by
        // whichever step ends the chain.
        showProgressDialog(R.string.wait_moment);
        // For example, raising an item from 0 to 1 finds no cart entry and adds it with the stock
        // row's billId. Lowering from 3 to 2 modifies the entry, and lowering from 1 to 0 deletes
        // it by shoppingId.
        CarSalesCart.CartProduct cartProduct = mCartProducts.get(product.getSkuId());
        String url;
        Map<String, String> map = new ArrayMap<>();
        if (cartProduct == null) {
            url = HttpHelper.HTTP_URL + HttpHelper.CAR_SALES.ADD_PRODUCT_TO_CART;
            map.put("storeId", storeId);
            map.put("billId", product.getBillId());
            map.put("skuId", product.getSkuId());
            map.put("productNum", String.valueOf(num));
        } else if (num == 0) {
            url = HttpHelper.HTTP_URL + HttpHelper.CAR_SALES.DELETE_CART_PRODUCT;
            // The delete endpoint takes the plural shoppingIds key; here it carries a single id.
            map.put("shoppingIds", cartProduct.getShoppingId());
        } else {
            url = HttpHelper.HTTP_URL + HttpHelper.CAR_SALES.MODIFY_CART_NUMBER;
            map.put("shoppingId", cartProduct.getShoppingId());
            map.put("productNum", String.valueOf(num));
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        // Only the code is needed; the new cart state comes from the cart request
                        // that follows.
                        return JsonUtil.toObject(data, BaseResponseData.class);
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            getCartListRequest();
                        } else {
                            // On failure the cart is not reloaded, so mCartProducts and the total
                            // keep their previous values.
                            dimissProgressDialog();
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After a network error the cart is not reloaded either, so mCartProducts and the
                // total keep their previous values.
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
     * Returns this stock item's count in the cart, or 0 when it is absent. The count string is
     * parsed by NumFormatUtils.stringToInt.
     */
    private int getCartNum(CarSalesBorrowBillProduct product) {
        CarSalesCart.CartProduct cartProduct = mCartProducts.get(product.getSkuId());
        return cartProduct == null ? 0 : NumFormatUtils.stringToInt(cartProduct.getProductNum());
    }

    /**
     * 合计购物车中商品的金额与数量；购物车为空时不能结算
     */
    private void refreshSumMoney() {
        // Walks the stock rows rather than the cart, so a cart entry whose skuId is not on the car
        // adds nothing. Each row adds its salePrice times its cart count; for example, 3 units at
        // "12.5" add 37.50.
        int sumNum = 0;
        double sumMoney = 0;
        for (CarSalesBorrowBillProduct product : mAdapter.list) {
            int num = getCartNum(product);
            sumNum += num;
            sumMoney += NumFormatUtils.stringToDouble(product.getSalePrice()) * num;
        }
        vSumMoney.setText(getString(R.string.lable_money2, format.format(sumMoney)));
        // Zero units disables settling, so the settle click, which reads products.get(0), runs
        // only with a non-empty cart.
        vSettleView.setEnabled(sumNum > 0);
        // For example, 5 units in total show the settle label followed by "(5)".
        vSettleView.setText(sumNum > 0 ? getString(R.string.car_settle_accounts) + "(" + sumNum + ")" : getString(R.string.car_settle_accounts));
    }

    /**
     * Rows of car stock showing name, stock, price and image, with a quantity widget bound to the
     * cart.
     */
    private class CarProductAdapter extends BaseAdapter {
        private List<CarSalesBorrowBillProduct> list;

        private CarProductAdapter(List<CarSalesBorrowBillProduct> list) {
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
            final CarSalesBorrowBillProduct product = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_sales_product, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getProductName());
            // The stock text joins the label, the carStock string and the minimum unit with no
            // separators.
            holder.vCarStock.setText(getString(R.string.car_label_car_stock) + product.getCarStock() + product.getMinUnit());
            // The price string is shown as received, unlike the total, which is formatted to two
            // decimals.
            holder.vPrice.setText(getString(R.string.lable_money2, product.getSalePrice()));
            // 数量为 0 到车上的库存，0 表示不在购物车
            holder.vAddNumberView.setMin(0);
            // The maximum is the car stock, so this widget cannot raise the cart count above what
            // is on the car.
            holder.vAddNumberView.setMax(NumFormatUtils.stringToInt(product.getCarStock()));
            // Read from mCartProducts on each bind, so a cart reload plus notifyDataSetChanged
            // updates every visible row.
            holder.vAddNumberView.setNum(getCartNum(product));
            // Set on each bind so a recycled row sends changes for the product it now shows. Every
            // step of the widget fires its own request.
            holder.vAddNumberView.setAddReduceListener(new AddNumberView.AddReduceListener() {
                @Override
                public void onNumberChanged(int num) {
                    changeCartNumberRequest(product, num);
                }
            });
            // The image path is prefixed with OSSConfig.IMAGE_URL_PRE. The default image shows
            // while loading and on error.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + product.getProductImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);
            return convertView;
        }

        class ViewHolder {
            private ImageView vProductImage;
            private TextView vProductName;
            private TextView vCarStock;
            private TextView vPrice;
            private AddNumberView vAddNumberView;

            private ViewHolder(View view) {
                vProductImage = (ImageView) view.findViewById(R.id.product_image);
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vCarStock = (TextView) view.findViewById(R.id.car_stock);
                vPrice = (TextView) view.findViewById(R.id.price);
                vAddNumberView = (AddNumberView) view.findViewById(R.id.add_reduce_view);
            }
        }
    }
}
