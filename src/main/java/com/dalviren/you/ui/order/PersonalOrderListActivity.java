/*
 * Shows a paged list of sales orders with a right-side filter drawer, and lets the user open an
 * order or a search screen. onCreate starts two requests: one loads the filter choices into the
 * drawer, and one loads page 1 of the list. The chosen order status and pay type are shared fields
 * that every list request sends. getOrderListRequest rebuilds the list from page 1, while
 * getMoreOrderListRequest appends the next page to the same adapter. Each reply is first turned
 * into a BaseResponseData in executeParseData and then applied to the views in onResult. The two
 * StatusSwitchLayouts switch between loading, content, no-data and failure screens.
 */
package com.dalviren.you.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.volleylib.Request.Method;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Order;
import com.dalviren.you.model.OrderFilter;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.FilterView;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class PersonalOrderListActivity extends BaseActivity {

	/**
	 * Used both as the page size sent to the server and as the "full page" threshold: a reply with
	 * fewer rows than this turns load-more off.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;

	private View vRightDrawer;
	private StatusSwitchLayout vStatusSwitchLayout;
	private SwipeRefreshLayout vSwipeRefreshLayout;
	private XListView vListView;
	private DrawerLayout vDrawerLayout;
	private FilterView vFilterOrderStatus;
	private FilterView vFilterPayType;
	private StatusSwitchLayout vDrawerStatusLayout;

	/**
	 * Renders amounts with exactly two decimals, so 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	private OtherOrderListAdapter adapter;

	/**
	 * Filter values sent with every list request. They stay null until the drawer is confirmed;
	 * reset sets them to empty strings.
	 */
	private String orderStatus;
	private String payType;
	/**
	 * Read once from the launching intent and passed on to the list queries and to the search
	 * screen.
	 */
	private String source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The filter request and the list request are independent; either may finish first and
		// each drives its own status layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_order_list);
		initToolBar(R.string.sale_order, R.string.filtrate, R.color.white);
		initView();
		setListener();
		getOrderFilterRequest();
		getOrderListRequest();
	}

	@Override
	protected void initView() {
		source = getIntent().getStringExtra("source");

		View vDrawerContent = findViewById(R.id.drawer_layout_content);
		vDrawerStatusLayout = (StatusSwitchLayout) findViewById(R.id.drawer_status_layout);
		// The drawer has its own status layout, so a filter load failure shows inside the drawer
		// without hiding the order list.
		vDrawerStatusLayout.setContentView(vDrawerContent);
		vDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		vRightDrawer = findViewById(R.id.right_drawer);
		vFilterOrderStatus = (FilterView) findViewById(R.id.filter_order_status);
		vFilterPayType = (FilterView) findViewById(R.id.filter_pay_type);
		vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
		vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		vListView = (XListView) findViewById(R.id.listView);
		vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
		// Pull-down refresh comes from the enclosing SwipeRefreshLayout, so the list's own
		// pull-refresh is turned off and only load-more at the bottom is used.
		vListView.setPullRefreshEnable(false);
		vListView.setAutoLoadMoreEnable(true);
		vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_order_list);
		vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_order_list);
	}

	@Override
	protected void setListener() {
		// The toolbar's right-hand text opens the filter drawer.
		vMenuText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vDrawerLayout.openDrawer(Gravity.END, true);
			}
		});
		// Retries only the filter-choices request when the drawer's failure screen is tapped.
		vDrawerStatusLayout.getFailureLayout().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						getOrderFilterRequest();
					}
				});
		findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vDrawerLayout.closeDrawers();
			}
		});
		findViewById(R.id.layout_reset).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears both selections and the stored filter values, then reloads page 1
						// with no filters.
						vFilterOrderStatus.resetSelected();
						vFilterPayType.resetSelected();
						orderStatus = "";
						payType = "";
						vDrawerLayout.closeDrawers();
						vStatusSwitchLayout.showRequestLayout();
						getOrderListRequest();
					}
				});
		findViewById(R.id.layout_confirm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Filter values are copied from the views only on confirm, so selections
						// changed in the drawer and then cancelled are never sent.
						orderStatus = vFilterOrderStatus.getSelectId();
						payType = vFilterPayType.getSelectId();
						vDrawerLayout.closeDrawers();
						vStatusSwitchLayout.showRequestLayout();
						getOrderListRequest();
					}
				});
		// The listener does nothing; it takes taps on the drawer's loading screen so they don't
		// reach the views behind it.
		vDrawerStatusLayout.getRequestLayout().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 禁用侧滑菜单内容区域的点击事件
					}
				});
		findViewById(R.id.layout_search).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, SearchOtherOrderActivity.class);
						intent.putExtra("source", source);
						startActivity(intent);
					}
				});
		// A swipe reloads from page 1 with the current filters and replaces the rows shown.
		vSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getOrderListRequest();
					}
				});
		vListView.setXListViewListener(new XListView.IXListViewListener() {

			// Left empty because pull-refresh on the list is disabled in initView.
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				getMoreOrderListRequest();
			}
		});
		vStatusSwitchLayout.getFailureLayout().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						vStatusSwitchLayout.showRequestLayout();
						getOrderListRequest();
					}
				});
	}

	private void getOrderFilterRequest() {
		// Shows the drawer's loading screen before sending, which also happens on each retry from
		// the failure screen.
		vDrawerStatusLayout.showRequestLayout();
		String url = HttpHelper.HTTP_URL + "/inter/order/getOrderCondition";
		ArrayMap<String, String> map = new ArrayMap<>();
		map.put("orderSource", OrderListActivity.ORDER_SOURCE_OTHER);
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(
								mHandler, response);
						parseDataHandler
								.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
									@Override
									public BaseResponseData executeParseData(
											String data) {
										BaseResponseData result = JsonUtil
												.toObject(data,
														BaseResponseData.class);
										// Filter arrays are parsed only for a success code;
										// otherwise the bare result goes to onResult, which shows
										// the failure screen.
										if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result
												.getCode())) {
											OrderFilter filter = JsonUtil
													.parseOrderFilterCondition(data);
											result.setResponseObject(filter);
										}
										return result;
									}

									@Override
									public void onResult(
											BaseResponseData responseData) {
										if (HttpHelper.HttpStatus.SUCCESS_CODE
												.equals(responseData.getCode())) {
											OrderFilter filter = (OrderFilter) responseData
													.getResponseObject();
											vDrawerStatusLayout
													.showContentLayout();
											vFilterOrderStatus
													.setDataToView(
															getString(R.string.order_status),
															filter.getOrderStatusArray());
											vFilterPayType
													.setDataToView(
															getString(R.string.pay_type),
															filter.getPayTypeArray());
										} else {
											handlerException(responseData);
											vDrawerStatusLayout
													.showFailureLayout();
										}
									}
								});
						parseDataHandler.start();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showNetErrorInfo();
						vDrawerStatusLayout.showFailureLayout();
					}
				});
		// Every request in this class carries the app's cookie in its headers and is tagged with
		// TAG under the same base URL.
		request.setHttpHeader(Utils.getHttpHeader(mContext,
				mainApplication.getCookie()));
		request.setParams(Utils.getParams(map));
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * Always asks for page 1 and replaces the adapter's rows, so pages loaded earlier are dropped
	 * on each refresh or filter change.
	 */
	private void getOrderListRequest() {
		String url = HttpHelper.HTTP_URL + "/inter/order/getOrderQuery";
		Map<String, String> map = new ArrayMap<>();
		map.put("orderStatus", orderStatus);
		map.put("payType", payType);
		map.put("pageOffset", String.valueOf(1));
		map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
		map.put("source", source);
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("response", response);
						// The swipe spinner is stopped as soon as any reply arrives, before the
						// reply is parsed.
						vSwipeRefreshLayout.setRefreshing(false);
						ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(
								mHandler, response);
						parseDataHandler
								.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
									@Override
									public BaseResponseData executeParseData(
											String data) {
										BaseResponseData result = JsonUtil
												.toObject(data,
														BaseResponseData.class);
										if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result
												.getCode())) {
											List<Order> list = JsonUtil
													.parseOrderList(data);
											result.setResponseObject(list);
										}
										return result;
									}

									@Override
									public void onResult(
											BaseResponseData responseData) {
										if (HttpHelper.HttpStatus.SUCCESS_CODE
												.equals(responseData.getCode())) {
											List<Order> list = (List<Order>) responseData
													.getResponseObject();
											// The first success creates the adapter and attaches
											// it; later successes swap in the new list through the
											// adapter's list-replacing overload.
											if (adapter == null) {
												adapter = new OtherOrderListAdapter(
														list);
												vListView
														.setAdapter(adapter);
											} else {
												adapter.notifyDataSetChanged(list);
											}
											// For example, 10 rows means the page was full and
											// more may exist, so load-more is enabled; 7 rows
											// means this was the last page.
											if (list.size() < DEFAULT_PAGE_SIZE) {
												vListView.setPullLoadEnable(
														false, 0);
											} else {
												vListView.setPullLoadEnable(
														true, 0);
											}
											// An empty first page shows the no-order screen rather
											// than an empty list.
											if (list.size() > 0) {
												vStatusSwitchLayout
														.showContentLayout();
											} else {
												vStatusSwitchLayout
														.showNoDataLayout();
											}
										} else {
											handlerException(responseData);
											// A failed reply switches to the failure screen when
											// there are no rows to show. Once rows exist, the
											// content layout is shown again with the earlier rows.
											if (adapter == null || adapter.getCount() == 0) {
												vStatusSwitchLayout
														.showFailureLayout();
											} else {
												vStatusSwitchLayout
														.showContentLayout();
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
						// Same choice as a failed reply: the failure screen only when there are no
						// rows to fall back on.
						if (adapter == null || adapter.getCount() == 0) {
							vStatusSwitchLayout.showFailureLayout();
						} else {
							vStatusSwitchLayout.showContentLayout();
						}
					}
				});
		request.setHttpHeader(Utils.getHttpHeader(mContext,
				mainApplication.getCookie()));
		request.setParams(Utils.getParams(map));
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * Sends the same filters as getOrderListRequest but computes the next page from how many rows
	 * the adapter already holds.
	 */
	private void getMoreOrderListRequest() {
		String url = HttpHelper.HTTP_URL + "/inter/order/getOrderQuery";
		Map<String, String> map = new ArrayMap<>();
		map.put("orderStatus", orderStatus);
		map.put("payType", payType);
		// Pages start at 1. With 20 rows loaded, 20 / 10 + 1 = 3, so page 3 is requested.
		map.put("pageOffset", String.valueOf(adapter.getCount()
				/ DEFAULT_PAGE_SIZE + 1));
		map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
		map.put("source", source);
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(
								mHandler, response);
						parseDataHandler
								.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
									@Override
									public BaseResponseData executeParseData(
											String data) {
										BaseResponseData result = JsonUtil
												.toObject(data,
														BaseResponseData.class);
										if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result
												.getCode())) {
											List<Order> list = JsonUtil
													.parseOrderList(data);
											result.setResponseObject(list);
										}
										return result;
									}

									@Override
									public void onResult(
											BaseResponseData responseData) {
										// The load-more footer is stopped first, whatever the
										// outcome, so the list can trigger another load.
										vListView.stopLoadMore();
										if (HttpHelper.HttpStatus.SUCCESS_CODE
												.equals(responseData.getCode())) {
											List<Order> list = (List<Order>) responseData
													.getResponseObject();
											// New rows are appended to the adapter's current list
											// instead of replacing it.
											if (adapter != null) {
												adapter.addMoreData(list);
											}
											// The same full-page rule as the first page decides
											// whether another load-more may run.
											if (list.size() < DEFAULT_PAGE_SIZE) {
												vListView.setPullLoadEnable(
														false, 0);
											} else {
												vListView.setPullLoadEnable(
														true, 0);
											}
										} else {
											handlerException(responseData);
										}
									}
								});
						parseDataHandler.start();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure here only stops the footer and shows a message; rows
						// already shown stay as they are.
						vListView.stopLoadMore();
						showNetErrorInfo();
					}
				});
		request.setHttpHeader(Utils.getHttpHeader(mContext,
				mainApplication.getCookie()));
		request.setParams(Utils.getParams(map));
		request.setTag(TAG);
		queue.add(request);
	}

	@Override
	public void onBackPressed() {
		// Back closes the filter drawer first if it is open, and only leaves the screen when it is
		// closed.
		if (vDrawerLayout.isDrawerOpen(vRightDrawer)) {
			vDrawerLayout.closeDrawers();
		} else {
			goBack();
		}
	}

	/**
	 * Binds Order rows to the list. It holds the list it was given directly, so later appends
	 * change that same list.
	 */
	private class OtherOrderListAdapter extends BaseAdapter {

		private List<Order> list;

		public OtherOrderListAdapter(List<Order> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, which the refresh paths rely on when they check for
			// rows to show.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from the list in getView, so getItem and getItemId only
			// return fixed values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Order order = list.get(position);
			ViewHolder holder;
			// Inflates and tags a ViewHolder only for new rows; recycled rows reuse the holder
			// stored in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_other_order_list, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.vClientName.setText(order.getStoreName());
			holder.vOrderState.setText(order.getOrderStatusName());
			holder.vClientAddress.setText(order.getDeliverAddress());
			holder.vOrderNumber.setText(order.getOrderId());
			holder.vOrderTime.setText(order.getOrderTime());
			// The amount string is converted to a double and then formatted, so "8.5" appears as
			// "8.50" inside the lable_money2 text.
			holder.vAmountPayable.setText(getString(R.string.lable_money2,
					format.format(NumFormatUtils.stringToDouble(order
							.getRealPayMoney()))));
            holder.vAmountCommission.setText(getString(R.string.lable_money2,
                    format.format(NumFormatUtils.stringToDouble(order
                            .getCommissionMoney()))));
			// Picks the badge background by status code: "1" to "3" yellow, "4" to "6" red, "7"
			// and "8" green.
			switch (order.getOrderStatus()) {
				case "1":
					holder.vOrderState
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.round_rect_yellow));
					break;
				case "2":
					holder.vOrderState
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.round_rect_yellow));
					break;
				case "3":
					holder.vOrderState
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.round_rect_yellow));
					break;
				case "4":
					holder.vOrderState
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.round_rect_red));
					break;
				case "5":
					holder.vOrderState
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.round_rect_red));
					break;
				case "6":
					holder.vOrderState
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.round_rect_red));
					break;
				case "7":
					holder.vOrderState
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.round_rect_green));
					break;
				case "8":
					holder.vOrderState
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.round_rect_green));
					break;
			}
			// The listener is set again on each bind, so a recycled row always opens the order it
			// currently shows.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							OrderDetailsActivity2.class);
					// Passes the order's id and a fixed order type of "1" to the detail screen.
					intent.putExtra("order_id", order.getId());
					intent.putExtra("order_type", "1");
					startActivity(intent);
				}
			});
			return convertView;
		}

        /**
         * Replaces the whole list reference, used when page 1 is reloaded.
         */
        public void notifyDataSetChanged(List<Order> list) {
            this.list = list;
            notifyDataSetChanged();
        }

		public void addMoreData(List<Order> moreList) {
			// Appends to the list held since the last replace, so the list passed in from the
			// first page grows in place.
			this.list.addAll(moreList);
			notifyDataSetChanged();
		}

		/**
		 * Caches the row's text views so findViewById runs once per inflated row, not on every
		 * bind.
		 */
		class ViewHolder {
			// 客户名称
			private TextView vClientName;
			// 订单状态
			private TextView vOrderState;
			// 送货地址
			private TextView vClientAddress;
			// 订单编号
			private TextView vOrderNumber;
			// 下单时间
			private TextView vOrderTime;
			// 应付金额
			private TextView vAmountPayable;
            // 佣金
            private TextView vAmountCommission;

			public ViewHolder(View view) {
				vClientName = (TextView) view.findViewById(R.id.tv_client_name);
				vOrderState = (TextView) view.findViewById(R.id.tv_order_state);
				vClientAddress = (TextView) view
						.findViewById(R.id.tv_client_address);
				vOrderNumber = (TextView) view
						.findViewById(R.id.tv_order_number);
				vOrderTime = (TextView) view.findViewById(R.id.tv_order_time);
				vAmountPayable = (TextView) view
						.findViewById(R.id.tv_amount_payable);
                vAmountCommission = (TextView) view
                        .findViewById(R.id.tv_amount_commission);
			}
		}
	}
}
