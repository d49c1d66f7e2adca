/*
 * Shows a store's account balance and a paged list of its balance income and expense records.
 * onCreate binds the views and listeners, then loads page 1. Swipe refresh and taps on the failure
 * layout reload page 1, while the list's load-more fetches the next page, numbered from the rows
 * the adapter already holds. Both requests post the store id, page number and page size with a
 * cookie header, parse the reply through ParseDataHandler, and update the shared adapter, the
 * balance text and the load-more switch. Tapping a row opens an order detail or a prepay detail
 * screen depending on its change type.
 */
package com.dalviren.you.ui.balance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.dalviren.you.model.Account;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Description：店铺余额列表
 */
public class BalanceActivity extends BaseActivity {
	/**
	 * Operation-type value that marks income. Rows with it get the main color, all others red, and
	 * the value is also printed before the amount.
	 */
	public static final String BALANCE_TYPE_ADD = "+";

	/**
	 * Sent as pageNumber. A page returning fewer rows than this is taken as the last page.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;

	/**
	 * Change-type value for order records. Any other change type is treated as a recharge record.
	 */
	private static final String ORDER = "1";
	private static final String PREPAY = "2";

	private View vContent;
	private StatusSwitchLayout vStatusSwitchLayout;
	private SwipeRefreshLayout vSwipeRefreshLayout;
	private XListView vListView;
	private TextView vBalance;

	private View vRechargeApplyView;

	/**
	 * Read from the intent extras in initView and forwarded to both requests and to the recharge
	 * screens.
	 */
	private String storeId;
	private String storeName;

	/**
	 * Created on the first successful load. While it is null, failures show the failure layout
	 * instead of keeping an old list.
	 */
	private BalanceAdapter mAdapter;

	/**
	 * Formats amounts to two decimals, for example 3.5 becomes "3.50".
	 */
	private DecimalFormat format = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);

		initToolBar(R.string.balance, R.string.recharge_history, R.color.white);
		initView();
		setListener();

		// Runs after initView and setListener, so the views and callbacks it touches already
		// exist.
		getBalanceListRequest();
	}

	@Override
	protected void initView() {
		storeId = getIntent().getStringExtra("store_id");
		storeName = getIntent().getStringExtra("store_name");
		vContent = findViewById(R.id.layout_content);
		vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
		vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);

		// Lets the status layout switch vContent between content, request, no-data and failure
		// states.
		vStatusSwitchLayout.setContentView(vContent);

		vRechargeApplyView = findViewById(R.id.recharge_apply_layout);

		vListView = (XListView) findViewById(R.id.listView);
		// Pull-to-refresh on the list is off because SwipeRefreshLayout does refreshing. The list
		// itself only loads more.
		vListView.setPullRefreshEnable(false);
		vListView.setAutoLoadMoreEnable(true);

		vBalance = (TextView) findViewById(R.id.tv_balance);

		vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_balance);
		vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_balance);
	}

	@Override
	protected void setListener() {
		vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getBalanceListRequest();
			}
		});
		vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the request state before retrying, replacing the failure view.
				vStatusSwitchLayout.showRequestLayout();
				getBalanceListRequest();
			}
		});
		vListView.setXListViewListener(new XListView.IXListViewListener() {
			// Left empty because pull refresh is disabled on this list.
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				getMoreBalanceListRequest();
			}
		});
		// vMenuText is the toolbar menu text that initToolBar set to the recharge-history label.
		vMenuText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BalanceActivity.this.mContext, RechargeHistoryActivity.class);
				intent.putExtra("store_id", storeId);
				startActivity(intent);
			}
		});
		vRechargeApplyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BalanceActivity.this.mContext, RechargeApplyActivity.class);
				intent.putExtra("store_id", storeId);
				intent.putExtra("store_name", storeName);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取余额收入和支出列表
	 */
	private void getBalanceListRequest() {
		String url = HttpHelper.HTTP_URL + "/inter/storeAccount/getStoreAccountBalance.do";
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("storeId", storeId);
		// Page numbers start at 1, so this always fetches the first page.
		map.put("pageOffset", "1");
		map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {
				// Stops the swipe spinner before parsing, whatever the result code turns out to
				// be.
				vSwipeRefreshLayout.setRefreshing(false);

				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
					@Override
					public BaseResponseData executeParseData(String data) {
						// Parses the envelope first, and only on the success code parses the
						// balance list from the same data and attaches it as the response object.
						BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
							Account account = JsonUtil.parseBalanceList(data);
							result.setResponseObject(account);
						}
						return result;
					}

					@Override
					public void onResult(BaseResponseData responseData) {
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
							Account account = (Account) responseData.getResponseObject();
							List<Account.Balance> list = account.getAccountArray();

							// The balance arrives as a string, is converted to a double, then
							// shown with two decimals.
							String accountBlance = format.format(NumFormatUtils.stringToDouble(account.getAccountBlance()));
							vBalance.setText(accountBlance);

							// Later refreshes replace the adapter's list wholesale, dropping any
							// pages added by load-more.
							if (mAdapter == null) {
								mAdapter = new BalanceAdapter(list);
								vListView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged(list);
							}
							// A full page may have more behind it. For example, 10 rows enable
							// load-more and 7 rows disable it.
							if (list.size() < DEFAULT_PAGE_SIZE) {
								vListView.setPullLoadEnable(false, 0);
							} else {
								vListView.setPullLoadEnable(true, 0);
							}

							if (list.size() > 0) {
								vStatusSwitchLayout.showContentLayout();
							} else {
								vStatusSwitchLayout.showNoDataLayout();
							}
						} else {
							handlerException(responseData);
							// When rows are already shown they stay visible, and only
							// handlerException reports the error code.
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
				showNetErrorInfo();
				// A network error shows the failure layout only when no rows are displayed.
				// Otherwise the existing list remains.
				if (mAdapter == null || mAdapter.getCount() == 0) {
					vStatusSwitchLayout.showFailureLayout();
				}
			}
		});
		request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
		request.setParams(Utils.getParams(map));
		// Tagged with TAG, like the load-more request, so both are grouped under this activity's
		// tag in the queue.
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * 获取更多余额收入支出列表
	 */
	private void getMoreBalanceListRequest() {
		String url = HttpHelper.HTTP_URL + "/inter/storeAccount/getStoreAccountBalance.do";
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("storeId", storeId);
		// Next page number from the rows held, for example 20 rows gives 20 / 10 + 1 = 3. This
		// depends on earlier pages being full, which holds because load-more is switched off after
		// a short page.
		map.put("pageOffset", "" + (mAdapter.getCount() / DEFAULT_PAGE_SIZE + 1));  // 第几页
		map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);  // 每页大小

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {
				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
					@Override
					public BaseResponseData executeParseData(String data) {
						BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
							Account account = JsonUtil.parseBalanceList(data);
							result.setResponseObject(account);
						}
						return result;
					}

					@Override
					public void onResult(BaseResponseData responseData) {
						// Resets the load-more footer before checking the code, so it stops on
						// error codes too.
						vListView.stopLoadMore();
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
							Account account = (Account) responseData.getResponseObject();
							List<Account.Balance> list = account.getAccountArray();

							if (mAdapter != null) {
								// Appends the new rows rather than replacing them, so earlier
								// pages stay in the list.
								mAdapter.addMoreData(list);
							}
							// Same rule as the first page: a short page turns load-more off.
							if (list.size() < DEFAULT_PAGE_SIZE) {
								vListView.setPullLoadEnable(false, 0);
							} else {
								vListView.setPullLoadEnable(true, 0);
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
				// Resets the footer and reports the network error, but leaves the loaded rows and
				// the load-more setting untouched.
				vListView.stopLoadMore();
				showNetErrorInfo();
			}
		});
		request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
		request.setParams(Utils.getParams(map));
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * 余额收入支出列表适配器
	 */
	private class BalanceAdapter extends BaseAdapter {
		/**
		 * Holds the list object taken from the parsed Account. It is replaced on refresh and
		 * appended to in place on load-more.
		 */
		private List<Account.Balance> list;

		private BalanceAdapter(List<Account.Balance> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, which the error listener relies on when deciding
			// whether to show the failure layout.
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
			final Account.Balance balance = list.get(position);
			ViewHolder holder;
			// Inflates and tags a holder only for new rows, while recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_balance, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.vBalanceType.setText(balance.getTradeType());
			holder.vOperateTime.setText(balance.getOperateTime());
			holder.vOrderCode.setText(balance.getOrderCode());
			// Compares with TextUtils.equals, so a null operation type falls to the red branch
			// instead of throwing.
			if (TextUtils.equals(BALANCE_TYPE_ADD, balance.getOperationType())) {
				holder.vMoney.setTextColor(getResources().getColor(R.color.main_color));
			} else {
				holder.vMoney.setTextColor(getResources().getColor(R.color.red));
			}
			final String money = format.format(NumFormatUtils.stringToDouble(balance.getIncrDecrVal()));
			// The operation type is prefixed to the amount, for example "+" and "12.50" give
			// "+12.50".
			holder.vMoney.setText(balance.getOperationType() + money);
			// Order records label the code as an order code, and all others as a recharge number.
			if (TextUtils.equals(ORDER, balance.getChangeType())) {
				holder.vCodeText.setText(R.string.order_code);
			} else {
				holder.vCodeText.setText(R.string.recharge_number);
			}

			// The listener is set again on every bind so a recycled row opens the record it now
			// shows.
			holder.vContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Order records pass the trade type, pay bill number and formatted amount to
					// the order detail screen. Other records pass only the account log id to the
					// prepay detail screen.
					if (TextUtils.equals(ORDER, balance.getChangeType())) {
						Intent intent = new Intent(BalanceActivity.this.mContext, BalanceOrderDetailsActivity.class);
						intent.putExtra("balance_type", balance.getTradeType());
						intent.putExtra("order_id", balance.getPayBillNo());
						intent.putExtra("money", money);
						intent.putExtra("money_type", balance.getOperationType());
						startActivity(intent);
					} else {
						Intent intent = new Intent(BalanceActivity.this.mContext, PrepayDetailsActivity.class);
						intent.putExtra("account_log_id", balance.getAccountLogId());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		public void notifyDataSetChanged(List<Account.Balance> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public void addMoreData(List<Account.Balance> list) {
			// Appends into the current list object and redraws.
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * Caches the row's child views so getView avoids repeated findViewById calls on recycled
		 * rows.
		 */
		class ViewHolder {
			private View vContent;
			private TextView vBalanceType;
			private TextView vOperateTime;
			private TextView vOrderCode;
			private TextView vMoney;
			private TextView vCodeText;

			public ViewHolder(View view) {
				vContent = view.findViewById(R.id.layout_content);
				vBalanceType = (TextView) view.findViewById(R.id.tv_balance_type);
				vOperateTime = (TextView) view.findViewById(R.id.tv_operate_time);
				vOrderCode = (TextView) view.findViewById(R.id.tv_order_code);
				vMoney = (TextView) view.findViewById(R.id.tv_money);
				vCodeText = (TextView) view.findViewById(R.id.code);
			}
		}
	}
}
