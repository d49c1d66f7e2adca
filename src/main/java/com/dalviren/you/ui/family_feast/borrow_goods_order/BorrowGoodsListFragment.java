/*
 * Shows a paged list of family feast borrow-goods orders for one bill status, which comes from the
 * fragment's arguments. The view is inflated once and reused, then filled by a POST request for
 * the first page. Pull-to-refresh, a tap on the failure layout and matching order events all
 * reload that first page, while load-more appends the next page. Both request paths parse the
 * response through ParseDataHandler and then update the swipe spinner, the list's load-more state
 * and the StatusSwitchLayout's content, empty or failure screen. The inner adapter holds the order
 * list and opens a detail screen when a row is tapped.
 */
package com.dalviren.you.ui.family_feast.borrow_goods_order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.dalviren.you.base.BaseFragment;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.CancelOrderEvent;
import com.dalviren.you.event.CreateOrderSuccessEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.FeastBorrowGoodsOrder;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BorrowGoodsListFragment extends BaseFragment
{
	/**
	 * Page size sent to the server; a response shorter than this is taken as the last page and
	 * turns load-more off.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;

	private XListView vListView;
	private SwipeRefreshLayout vSwipeRefreshLayout;
	private StatusSwitchLayout vStatusSwitchLayout;
	private BorrowGoodsOrderAdapter mAdapter;
	/**
	 * Bill status from the arguments; it is sent as billStatus, compared with incoming events and
	 * passed to the detail screen.
	 */
	private String status;

	/**
	 * Stores the status under "status" in the arguments, where initView reads it back; arguments
	 * are kept when Android recreates the fragment.
	 */
	public static Fragment newInstance(String status)
	{
		BorrowGoodsListFragment fragment = new BorrowGoodsListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("status", status);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is built and the first page requested only once; later calls return the cached
		// view with its list intact.
		if (mContentView == null)
		{
			mContentView = inflater.inflate(R.layout.fragment_borrow_goods_order, container, false);
			initView();
			setListener();
			getBorrowGoodsListRequest();
		}
		// A view can have only one parent, so the cached view is detached from its last container
		// before it is returned again.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null)
		{
			parent.removeView(mContentView);
		}
		// EventBus rejects a second registration of the same subscriber, so the check lets
		// onCreateView run many times; unregistering waits until onDestroy.
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
		return mContentView;
	}

	@Override
	protected void initView()
	{
		status = getArguments().getString("status");
		vStatusSwitchLayout = (StatusSwitchLayout) mContentView.findViewById(R.id.status_layout);
		vSwipeRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipe);
		// Lets the status layout swap the swipe container with its loading, empty and failure
		// screens.
		vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
		vListView = (XListView) mContentView.findViewById(R.id.listView);
		// Pull-down refresh is handled by the SwipeRefreshLayout, so the list's own pull refresh
		// is off and only its bottom load-more is used.
		vListView.setPullRefreshEnable(false);
		vListView.setAutoLoadMoreEnable(true);

		vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_order_list);
		vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_borrow_order_info);
	}

	@Override
	protected void setListener()
	{
		vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				getBorrowGoodsListRequest();
			}
		});
		vListView.setXListViewListener(new XListView.IXListViewListener()
		{
			// Left empty because the list's own pull refresh is disabled in initView.
			@Override
			public void onRefresh()
			{
			}

			@Override
			public void onLoadMore()
			{
				getMoreBorrowGoodsListRequest();
			}
		});
		vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Shows the loading screen before retrying the first page.
				vStatusSwitchLayout.showRequestLayout();
				getBorrowGoodsListRequest();
			}
		});
	}

	/**
	 * With POSTING mode this runs on the thread that posts the event. Only a fragment whose status
	 * equals the event's status shows the spinner and reloads its first page, so other tabs are
	 * untouched.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onOrderStateChange(CancelOrderEvent event)
	{
		if (TextUtils.equals(event.status, status))
		{
			vSwipeRefreshLayout.setRefreshing(true);
			getBorrowGoodsListRequest();
		}
	}

	/**
	 * Same reload as for a cancelled order, here for a newly created one.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onOrderStateChange(CreateOrderSuccessEvent event)
	{
		if (TextUtils.equals(event.status, status))
		{
			vSwipeRefreshLayout.setRefreshing(true);
			getBorrowGoodsListRequest();
		}
	}

	/**
	 * Requests page 1 and replaces the adapter's whole list with it, so it serves the first load,
	 * refresh, retry and event reloads alike.
	 */
	private void getBorrowGoodsListRequest()
	{
		String url = HttpHelper.HTTP_URL + "/inter/borrowBillInter/getFamilyBorrowBillList";
		Map<String, String> map = new ArrayMap<>();
		map.put("billStatus", status);
		map.put("pageOffset", "1");
		map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Log.d("response", response);
				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>()
				{
					@Override
					public BaseResponseData executeParseData(String data)
					{
						// The order list is parsed only for a success code; on any other code the
						// response object stays unset and onResult takes the error branch.
						BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode()))
						{
							List<FeastBorrowGoodsOrder> list = JsonUtil.parseFeastBorrowGoodsOrderList(data);
							result.setResponseObject(list);
						}
						return result;
					}

					@Override
					public void onResult(BaseResponseData t)
					{
						vSwipeRefreshLayout.setRefreshing(false);
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode()))
						{
							List<FeastBorrowGoodsOrder> list = (List<FeastBorrowGoodsOrder>) t.getResponseObject();
							// The adapter is created on the first successful page and afterwards
							// only given the new list, so its existence marks that data has loaded
							// once.
							if (mAdapter == null)
							{
								mAdapter = new BorrowGoodsOrderAdapter(list);
								vListView.setAdapter(mAdapter);
							}
							else
							{
								mAdapter.notifyDataSetChanged(list);
							}

							// A full page of 10 rows may mean more pages, so load-more is enabled;
							// 0 to 9 rows disable it.
							if (list.size() < DEFAULT_PAGE_SIZE)
							{
								vListView.setPullLoadEnable(false, 0);
							}
							else
							{
								vListView.setPullLoadEnable(true, 0);
							}

							if (list.size() > 0)
							{
								vStatusSwitchLayout.showContentLayout();
							}
							else
							{
								vStatusSwitchLayout.showNoDataLayout();
							}
						}
						else
						{
							handlerException(t);
							// A server error code keeps any list already shown; the failure screen
							// replaces the view only before the first success.
							if (mAdapter == null)
							{
								vStatusSwitchLayout.showFailureLayout();
							}
						}
					}
				});
				parseDataHandler.start();
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				vSwipeRefreshLayout.setRefreshing(false);
				showNetErrorInfo();
				// A network failure shows the failure screen when nothing is listed yet, whether
				// no adapter exists or the adapter holds zero rows.
				if (mAdapter == null || mAdapter.getCount() == 0)
				{
					vStatusSwitchLayout.showFailureLayout();
				}
			}
		});
		request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
		request.setParams(Utils.getParams(map));
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * Requests the page after those already loaded and appends it to the adapter's list.
	 */
	private void getMoreBorrowGoodsListRequest()
	{
		String url = HttpHelper.HTTP_URL + "/inter/borrowBillInter/getFamilyBorrowBillList";
		Map<String, String> map = new ArrayMap<>();
		map.put("billStatus", status);
		// Pages are numbered from 1, as in the first request; with 20 rows loaded, 20 / 10 + 1
		// asks for page 3.
		map.put("pageOffset", (mAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
		map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>()
				{
					@Override
					public BaseResponseData executeParseData(String data)
					{
						BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode()))
						{
							List<FeastBorrowGoodsOrder> list = JsonUtil.parseFeastBorrowGoodsOrderList(data);
							result.setResponseObject(list);
						}
						return result;
					}

					@Override
					public void onResult(BaseResponseData t)
					{
						// Ends the footer's loading state before the result is handled, for
						// success and error codes alike.
						vListView.stopLoadMore();
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode()))
						{
							List<FeastBorrowGoodsOrder> list = (List<FeastBorrowGoodsOrder>) t.getResponseObject();
							if (mAdapter != null)
							{
								mAdapter.addMoreData(list);
							}
							// Same end-of-list rule as for the first page: a short page turns
							// load-more off.
							if (list.size() < DEFAULT_PAGE_SIZE)
							{
								vListView.setPullLoadEnable(false, 0);
							}
							else
							{
								vListView.setPullLoadEnable(true, 0);
							}
						}
						else
						{
							handlerException(t);
						}
					}
				});
				parseDataHandler.start();
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				vListView.stopLoadMore();
				// Unlike the first page, a failed load-more leaves the status screen alone and
				// keeps the rows already shown.
				showNetErrorInfo();
			}
		});
		request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
		request.setParams(Utils.getParams(map));
		request.setTag(TAG);
		queue.add(request);
	}

	@Override
	public void onDestroy()
	{
		// Unregisters here rather than when the view is destroyed because the cached view, and its
		// event handling, last as long as the fragment.
		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * Row adapter over the current order list; a null list counts as zero rows.
	 */
	private class BorrowGoodsOrderAdapter extends BaseAdapter
	{

		private List<FeastBorrowGoodsOrder> list;

		private BorrowGoodsOrderAdapter(List<FeastBorrowGoodsOrder> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * Reuses row views through a ViewHolder stored in the view's tag, then fills in the name,
		 * date, address and status text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final FeastBorrowGoodsOrder order = list.get(position);
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_borrow_goods_order,
						parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.vName.setText(order.getCustomerName());
			holder.vDate.setText(getString(R.string.family_feast_date) + order.getPartyTime());
			holder.vAddress.setText(order.getCustomerAddress());
			holder.vOrderState.setText(order.getStatusName());
			// Picks the status badge colour from the bill status code: waiting is yellow, passed
			// and sent are green, and rejected, cancelled and returned are red. Other codes leave
			// the background as it was.
			switch (order.getBillStatus())
			{
			case BorrowGoodsOrderListActivity.ORDER_TYPE_WAIT:
				holder.vOrderState.setBackgroundResource(R.drawable.round_rect_yellow);
				break;
			case BorrowGoodsOrderListActivity.ORDER_TYPE_PASS:
			case BorrowGoodsOrderListActivity.ORDER_TYPE_SEND:
				holder.vOrderState.setBackgroundResource(R.drawable.round_rect_green);
				break;
			case BorrowGoodsOrderListActivity.ORDER_TYPE_REJECT:
			case BorrowGoodsOrderListActivity.ORDER_TYPE_CANCEL:
			case BorrowGoodsOrderListActivity.ORDER_TYPE_SALES_RETURN:
				holder.vOrderState.setBackgroundResource(R.drawable.round_rect_red);
				break;
			}
			// A new click listener is set on every bind so a recycled row opens the order it now
			// shows. The bill id, the tab's status and page type "1" go to the detail screen.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, BorrowGoodsOrderDetailsActivity.class);
					intent.putExtra("order_id", order.getBillId());
					intent.putExtra("status", status);
					intent.putExtra("page_type", "1");
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Replaces the list reference with a fresh first page, dropping the earlier pages.
		 */
		public void notifyDataSetChanged(List<FeastBorrowGoodsOrder> list)
		{
			this.list = list;
			notifyDataSetChanged();
		}

		/**
		 * Appends in place to the list already held, so the first page's list object keeps
		 * growing.
		 */
		public void addMoreData(List<FeastBorrowGoodsOrder> list)
		{
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		class ViewHolder
		{
			private TextView vName;
			private TextView vDate;
			private TextView vAddress;
			private TextView vOrderState;

			public ViewHolder(View view)
			{
				vName = (TextView) view.findViewById(R.id.tv_name);
				vDate = (TextView) view.findViewById(R.id.tv_date);
				vAddress = (TextView) view.findViewById(R.id.tv_address);
				vOrderState = (TextView) view.findViewById(R.id.tv_order_state);
			}
		}
	}
}
