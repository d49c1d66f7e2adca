/*
 * Lists the car-sales borrow orders page by page and gives an entry point to pick a client and
 * start a car-sales order. onCreate builds the views, wires the listeners and asks for page one.
 * Swipe refresh, a tap on the failure view and an ApplyToStockEvent all reload page one, while the
 * list's auto load-more asks for the next page. Every request goes through
 * getBorrowGoodsOrderListRequest, whose parsed result either replaces the adapter's list or
 * appends to it, and switches the status layout between content, no-data and failure. The adapter
 * is created on the first successful page-one response and kept after that.
 */
package com.dalviren.you.ui.car_sales;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.ApplyToStockEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.CarSalesBorrowBillOrder;
import com.dalviren.you.ui.client.SelectClientActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.Map;

/**
 * 车销：选择客户下单，以及车销借货单列表
 */
public class CarSalesActivity extends BaseActivity {
    /**
     * Sent as pageNumber. It is also used to work out the next page index from the number of
     * loaded rows, and to decide whether more pages may exist.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Wraps the swipe layout and swaps it with the request, no-data and failure views.
     */
    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;

    /**
     * Stays null until a page-one request succeeds. Load-more requests read its count, so they
     * depend on it existing.
     */
    private BorrowGoodsOrderAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_sales);
        initToolBar(R.string.car_sales, 0, R.color.white);
        initView();
        setListener();
        // On the first load no adapter exists yet, so a successful response creates one.
        getBorrowGoodsOrderListRequest(false);
    }

    @Override
    protected void initView() {
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vListView = (XListView) findViewById(R.id.listView);
        // The SwipeRefreshLayout's listener handles refresh, so the list's own header refresh is
        // turned off and only its load-more footer is used.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_order_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_borrow_order_info);
    }

    @Override
    protected void setListener() {
        // 选择客户后进入该客户的车销下单
        findViewById(R.id.layout_select_client).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectClientActivity.class);
                // Only the page_type extra is passed; no client or store is chosen on this screen.
                intent.putExtra("page_type", SelectClientActivity.PAGE_TYPE_CAR_SALE);
                startActivity(intent);
            }
        });
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always restarts from page one and replaces the adapter data instead of
                // appending to it.
                getBorrowGoodsOrderListRequest(false);
            }
        });
        // Header refresh is disabled above, so only onLoadMore does any work in this listener.
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getBorrowGoodsOrderListRequest(true);
            }
        });
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading view first so the failure view does not stay up while the
                // retry runs.
                vStatusSwitchLayout.showRequestLayout();
                getBorrowGoodsOrderListRequest(false);
            }
        });
    }

    /**
     * 借货单申请入库后状态改变，重新加载列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyToStock(ApplyToStockEvent event) {
        // Shows the spinner because this reload does not start from a swipe gesture. The response
        // handlers turn it off again.
        vSwipeRefreshLayout.setRefreshing(true);
        getBorrowGoodsOrderListRequest(false);
    }

    /**
     * @param isLoadMore 加载下一页；否则重新加载第一页
     */
    private void getBorrowGoodsOrderListRequest(final boolean isLoadMore) {
        String url = HttpHelper.HTTP_URL + HttpHelper.CAR_SALES.BORROW_GOODS_ORDER_LIST;
        Map<String, String> map = new ArrayMap<>();
        // Page index is 1-based: with 20 rows loaded, 20 / 10 + 1 = 3 is requested. Integer
        // division assumes every earlier page was full. That holds because load-more is switched
        // off once a page returns fewer than DEFAULT_PAGE_SIZE rows.
        map.put("pageOffset", isLoadMore ? mAdapter.getCount() / DEFAULT_PAGE_SIZE + 1 + "" : "1");
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // executeParseData turns the raw body into a BaseResponseData, and onResult
                // applies it to the views. Nothing runs until start() is called below.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The order list is parsed only for a success code. Otherwise onResult
                        // takes its error branch using the code alone.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            result.setResponseObject(JsonUtil.parseCarSalesBorrowBillOrderList(data));
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // Both spinners stop first, whatever kind of request this was, so neither
                        // stays visible after any outcome.
                        vSwipeRefreshLayout.setRefreshing(false);
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<CarSalesBorrowBillOrder> list = (List<CarSalesBorrowBillOrder>) t.getResponseObject();
                            // Appending goes through addMoreData, which calls addAll on the list
                            // the adapter already holds.
                            if (isLoadMore) {
                                mAdapter.addMoreData(list);
                            } else if (mAdapter == null) {
                                mAdapter = new BorrowGoodsOrderAdapter(list);
                                vListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged(list);
                            }
                            // A full page means more may exist. For example, 10 rows keep the
                            // footer on, while 7 rows turn it off so no further page is requested.
                            vListView.setPullLoadEnable(list.size() >= DEFAULT_PAGE_SIZE, 0);
                            // After a load-more the content view is already showing, so only
                            // page-one results choose between content and no-data.
                            if (!isLoadMore) {
                                if (list.size() > 0) {
                                    vStatusSwitchLayout.showContentLayout();
                                } else {
                                    vStatusSwitchLayout.showNoDataLayout();
                                }
                            }
                        } else {
                            // handlerException reports the server error. The failure view replaces
                            // the screen only when no adapter exists yet; otherwise the old rows
                            // stay.
                            handlerException(t);
                            if (mAdapter == null) {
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
                vSwipeRefreshLayout.setRefreshing(false);
                vListView.stopLoadMore();
                showNetErrorInfo();
                // A network error hides the list only on a page-one request with nothing shown. A
                // failed load-more keeps the rows already displayed.
                if (!isLoadMore && (mAdapter == null || mAdapter.getCount() == 0)) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Every request gets the cookie header, the form params and TAG. TAG groups this screen's
        // requests in the shared queue.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Draws each borrow order with its code, apply time, car number and a coloured status label.
     * Tapping a row opens its detail screen.
     */
    private class BorrowGoodsOrderAdapter extends BaseAdapter {
        private List<CarSalesBorrowBillOrder> list;

        private BorrowGoodsOrderAdapter(List<CarSalesBorrowBillOrder> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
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
            final CarSalesBorrowBillOrder order = list.get(position);
            ViewHolder holder;
            // Usual row recycling: a new row is inflated and its ViewHolder stored in the tag, and
            // a recycled row reuses that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_borrow_goods_order, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vOrderCode.setText(order.getBillCode());
            holder.vTime.setText(getString(R.string.feast_label_apply_time) + order.getBillTime());
            holder.vCarNumber.setText(getString(R.string.car_label_car_number) + order.getSendCarNum());
            // 已出货的借货单显示入库状态，与借货单详情一致
            String billStatus = order.getBillStatus() == null ? "" : order.getBillStatus();
            // Status "5" shows getStatusName; every other value shows getBillStatusName.
            holder.vOrderState.setText("5".equals(billStatus) ? order.getStatusName() : order.getBillStatusName());
            // Background by status code: "1" is yellow, "2" and "5" are green, "3", "4" and "6"
            // are red, and anything else, including "", is grey.
            switch (billStatus) {
                case "1":
                    holder.vOrderState.setBackgroundResource(R.drawable.round_rect_yellow);
                    break;
                case "2":
                case "5":
                    holder.vOrderState.setBackgroundResource(R.drawable.round_rect_green);
                    break;
                case "3":
                case "4":
                case "6":
                    holder.vOrderState.setBackgroundResource(R.drawable.round_rect_red);
                    break;
                default:
                    holder.vOrderState.setBackgroundResource(R.drawable.round_rect_grey);
                    break;
            }
            // A new listener is set on every bind, so a recycled row opens the order it now shows,
            // not the one it was first inflated for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BorrowGoodsOrderDetailActivity.class);
                    intent.putExtra("billId", order.getBillId());
                    // The raw status is passed, which may be null, not the "" substitute used for
                    // display.
                    intent.putExtra("status", order.getBillStatus());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Swaps in the new list reference rather than a copy, then redraws. Later appends go into
         * this new list.
         */
        private void notifyDataSetChanged(List<CarSalesBorrowBillOrder> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Appends in place to the current list, then redraws.
         */
        private void addMoreData(List<CarSalesBorrowBillOrder> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        class ViewHolder {
            private TextView vOrderCode;
            private TextView vTime;
            private TextView vCarNumber;
            private TextView vOrderState;

            private ViewHolder(View view) {
                // The layout ids are reused for other data: tv_name holds the bill code, tv_date
                // the apply time and tv_address the car number.
                vOrderCode = (TextView) view.findViewById(R.id.tv_name);
                vTime = (TextView) view.findViewById(R.id.tv_date);
                vCarNumber = (TextView) view.findViewById(R.id.tv_address);
                vOrderState = (TextView) view.findViewById(R.id.tv_order_state);
            }
        }
    }
}
