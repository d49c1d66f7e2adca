/*
 * Lists event marketing apply orders ten at a time from the listActiveApply endpoint, posting
 * fixed costType and registType filters. The first-page request runs at start, on swipe refresh
 * and on a tap of the failure layout, and it replaces the adapter's list. The load-more request
 * asks for the next page and appends it. Both parse through ParseDataHandler, building an order
 * list only for a success code, and turn pull-load on only when a full page arrives. The adapter
 * field stays null until the first successful page, and that null decides whether a failure shows
 * the failure layout or only a message.
 */
package com.dalviren.you.ui.event_marketing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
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
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.EventMarketingApplyOrder;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

public class EventMarketingApplyListActivity extends BaseActivity {
	/**
	 * Sent as pageNumber and also used as the end test: a page shorter than this means no more
	 * pages follow.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;
	private SwipeRefreshLayout vSwipeRefreshLayout;
	private StatusSwitchLayout vStatusSwitchLayout;
	private XListView vListView;
	private EventMarketingApplyListAdapter mEventMarketingApplyListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evnet_marketing_apply_list);
		initToolBar(R.string.select_apply_list, 0, R.color.white);
		initView();
		setListener();
		getEvnetMarketingApplyListRequest();
	}

	@Override
	protected void initView() {
		vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
		// Hands the swipe layout to the status layout as its content, so the show*Layout calls
		// below switch between it and the no-data and failure views.
		vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
		vListView = (XListView) findViewById(R.id.listView);
		// Refresh comes from the SwipeRefreshLayout instead, which is why the list's own onRefresh
		// callback below is empty.
		vListView.setPullRefreshEnable(false);
		vListView.setAutoLoadMoreEnable(true);
		// 无数据的时候
		vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
		vStatusSwitchLayout.getNoDataBtn().setText(
				R.string.no_event_marketing_apply_order);
	}

	@Override
	protected void setListener() {
		/**
		 * 下拉刷新数据
		 */
		vSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						getEvnetMarketingApplyListRequest();
					}
				});
		vStatusSwitchLayout.getFailureLayout().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Switches to the request layout before retrying, so the failure view does
						// not stay up while the new request runs.
						vStatusSwitchLayout.showRequestLayout();
						getEvnetMarketingApplyListRequest();
					}
				});
		vListView
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
					}

					@Override
					public void onLoadMore() {
						getMoreEvnetMarketingApplyListRequest();
					}
				});
	}

	/**
	 * Always requests page 1 and, on success, replaces whatever the adapter held, so refresh and
	 * retry both reset the list rather than add to it.
	 */
	private void getEvnetMarketingApplyListRequest() {

		String httpUrl = HttpHelper.HTTP_URL
				+ "/inter/activeApply/listActiveApply";

		ArrayMap<String, String> params = new ArrayMap<String, String>();
		// pageOffset is a 1-based page number, which the load-more formula also assumes.
		params.put("pageOffset", "1");
		params.put("pageNumber", DEFAULT_PAGE_SIZE + "");
		params.put("costType", "8");
		params.put("registType", "10");
		StringRequest request = new StringRequest(
				Request.Method.POST, httpUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Stops the swipe spinner as soon as any response arrives, before the code
						// is checked, so it stops on success and on error codes alike.
						vSwipeRefreshLayout.setRefreshing(false);
						ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(
								mHandler, response);
						parseDataHandler
								.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

									@Override
									public BaseResponseData executeParseData(
											String json) {
										System.out.println("res:" + json);
										BaseResponseData res = JsonUtil
												.toObject(json,
														BaseResponseData.class);
										// Only a success code gets its order list parsed.
										// Otherwise the response object is left unset, and
										// onResult reads it only on the success branch.
										if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(res.getCode())) {
											List<EventMarketingApplyOrder> list = JsonUtil
													.parseEventMarketingApplyOrderList(json);
											res.setResponseObject(list);
										}
										return res;
									}

									@SuppressWarnings("unchecked")
									@Override
									public void onResult(BaseResponseData t) {
										if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
											List<EventMarketingApplyOrder> list = (List<EventMarketingApplyOrder>) t
													.getResponseObject();
											// The first success builds the adapter and later ones
											// swap its list. From then on the field is non-null,
											// so later failures leave the old rows visible instead
											// of showing the failure layout.
											if (mEventMarketingApplyListAdapter == null) {
												mEventMarketingApplyListAdapter = new EventMarketingApplyListAdapter(
														list);
												vListView
														.setAdapter(mEventMarketingApplyListAdapter);
											} else {
												mEventMarketingApplyListAdapter
														.notifySetDataListChanged(list);
											}
											// 是否显示上啦加载更多
											if (list.size() < DEFAULT_PAGE_SIZE) {
												// For example, 7 rows back disables pull-load
												// because 7 < 10. Exactly 10 rows keep it on, and an
												// empty next page will then turn it off.
												vListView.setPullLoadEnable(
														false, 0);
											} else {
												vListView.setPullLoadEnable(
														true, 0);
											}
											if (list.size() > 0) {
												vStatusSwitchLayout
														.showContentLayout();
											} else {
												vStatusSwitchLayout
														.showNoDataLayout();
											}
										} else {
											// The failure layout is shown only when nothing was
											// ever loaded. With rows already on screen, the error
											// goes only through handlerException.
											handlerException(t);
											if (mEventMarketingApplyListAdapter == null) {
												vStatusSwitchLayout
														.showFailureLayout();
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
						// Same rule as for error codes: a network error replaces the screen only
						// if no page has ever loaded.
						if (mEventMarketingApplyListAdapter == null) {

							vStatusSwitchLayout.showFailureLayout();
						}
					}
				});
		// The cookie from mainApplication goes into the header through Utils.getHttpHeader. TAG
		// lets this screen's queued requests be cancelled together by tag.
		request.setHttpHeader(Utils.getHttpHeader(mContext,
				mainApplication.getCookie()));
		request.setParams(Utils.getParams(params));
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * Fetches the page after the rows already shown. It reads
	 * mEventMarketingApplyListAdapter.getCount(), so it relies on the first-page request having
	 * created the adapter.
	 */
	private void getMoreEvnetMarketingApplyListRequest() {

		String httpUrl = HttpHelper.HTTP_URL
				+ "/inter/activeApply/listActiveApply";

		ArrayMap<String, String> params = new ArrayMap<String, String>();
		// The next page number comes from how many rows are loaded, e.g. 20 rows gives page 20 /
		// 10 + 1 = 3.
		params.put("pageOffset",
				mEventMarketingApplyListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1 + "");
		params.put("pageNumber", DEFAULT_PAGE_SIZE + "");
		params.put("costType", "8");
		params.put("registType", "10");
		StringRequest request = new StringRequest(
				Request.Method.POST, httpUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(
								mHandler, response);
						parseDataHandler
								.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

									@Override
									public BaseResponseData executeParseData(
											String json) {
										BaseResponseData res = JsonUtil
												.toObject(json,
														BaseResponseData.class);
										if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(res.getCode())) {
											List<EventMarketingApplyOrder> list = JsonUtil
													.parseEventMarketingApplyOrderList(json);
											res.setResponseObject(list);
										}
										return res;
									}

									@SuppressWarnings("unchecked")
									@Override
									public void onResult(BaseResponseData t) {
										// Ends the load-more footer state before checking the
										// code, so both the success path and the error path
										// release it.
										vListView.stopLoadMore();
										if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
											List<EventMarketingApplyOrder> list = (List<EventMarketingApplyOrder>) t
													.getResponseObject();
											// Appends into the list object the adapter already
											// holds, which is the list parsed from the first page
											// or from the last refresh.
											if (mEventMarketingApplyListAdapter != null) {
												mEventMarketingApplyListAdapter
														.addMoreData(list);
											}
											// 是否显示上啦加载更多
											if (list.size() < DEFAULT_PAGE_SIZE) {
												vListView.setPullLoadEnable(
														false, 0);
											} else {
												vListView.setPullLoadEnable(
														true, 0);
											}
										} else {
											// There is no layout switch on failure here, so rows
											// from earlier pages stay on screen.
											handlerException(t);
										}
									}
								});
						parseDataHandler.start();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Also stops the footer on network errors, so a later load-more can start.
						vListView.stopLoadMore();
						showNetErrorInfo();
					}
				});
		request.setHttpHeader(Utils.getHttpHeader(mContext,
				mainApplication.getCookie()));
		request.setParams(Utils.getParams(params));
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * Adapter over the parsed order list; a null list counts as zero rows.
	 */
	private class EventMarketingApplyListAdapter extends BaseAdapter {
		private List<EventMarketingApplyOrder> list;

		private EventMarketingApplyListAdapter(
				List<EventMarketingApplyOrder> list) {
			super();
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

		/**
		 * Reuses convertView with its ViewHolder kept in the tag, so the row views are looked up
		 * only once per inflated row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final EventMarketingApplyOrder evnetMarketingApplyOrder = list
					.get(position);
			ViewHolder holder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_event_marketing_apply_order, parent,
						false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.vApplyOrderCode.setText(evnetMarketingApplyOrder
					.getApplyCode());
			// 门店名称
			holder.vStoreName.setText(evnetMarketingApplyOrder.getDealerName());
			// 申请时间
			holder.vApplyTime.setText(evnetMarketingApplyOrder.getApplyTime());
			// 申请金额

			String moneyPrefix = "\uffe5" + evnetMarketingApplyOrder.getApplyMoney();
			// Splits the amount at the first dot so the sign, the integer part and the fraction
			// get separate styles. For example, applyMoney 120.5 gives a six-character string with
			// dotIndex 4: the sign at 0-1 and ".5" at 4-6 get style1, and "120" at 1-4 gets
			// style2.
			int dotIndex = moneyPrefix.indexOf(".");
			// With no dot, for example 300, dotIndex becomes the length 4. The integer span then
			// runs to the end, and the fraction span below is skipped.
			if (dotIndex < 0) {
				dotIndex = moneyPrefix.length();
			}
			SpannableString ss = new SpannableString(moneyPrefix);
			ss.setSpan(new TextAppearanceSpan(mContext,
					R.style.black_money_text_style1), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(
					new TextAppearanceSpan(mContext,
							R.style.black_money_text_style2), 1,
					dotIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (dotIndex < moneyPrefix.length()) {
				ss.setSpan(
						new TextAppearanceSpan(mContext,
								R.style.black_money_text_style1),
						dotIndex, moneyPrefix.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.vApplyMoney.setText(ss, TextView.BufferType.SPANNABLE);

			// The listener is set on every bind, so it captures the order at the current position
			// rather than one from the view's earlier use. A tap opens AddEventMarketingActivity
			// with that order's applyId.
			holder.vItemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext,
							AddEventMarketingActivity.class);
					mIntent.putExtra("applyId",
							evnetMarketingApplyOrder.getApplyId());
					startActivity(mIntent);
				}
			});
			return convertView;
		}

		private void notifySetDataListChanged(List<EventMarketingApplyOrder> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		private void addMoreData(List<EventMarketingApplyOrder> list) {
			// Mutates the held list in place, and that list is the instance handed to the
			// constructor or to notifySetDataListChanged.
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		class ViewHolder {

			private View vItemView;
			private TextView vApplyOrderCode;// 申请单号
			private TextView vCostType;// 费用类型
			private TextView vStoreName;// 门店名称
			private TextView vApplyTime;// 申请时间
			private TextView vApplyMoney;// 申请金额

			public ViewHolder(View view) {

				vItemView = view.findViewById(R.id.layout_item);
				vApplyOrderCode = (TextView) view
						.findViewById(R.id.tv_apply_code);
				vCostType = (TextView) view.findViewById(R.id.tv_cost_type);
				vStoreName = (TextView) view.findViewById(R.id.tv_store_name);
				vApplyTime = (TextView) view.findViewById(R.id.tv_time);
				vApplyMoney = (TextView) view.findViewById(R.id.tv_money);
			}

		}
	}

}
