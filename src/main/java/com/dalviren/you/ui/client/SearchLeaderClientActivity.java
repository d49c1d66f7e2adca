/*
 * Searches stores by name against the getLeaderSalesmanStoreList endpoint and lists them in a
 * paged XListView. A keyboard search action saves the text in searchKey and calls
 * getClientListRequest, which asks for page 1 and replaces the adapter's rows. The list's auto
 * load-more then calls getMoreClientListRequest, which asks for the next page and appends it. Both
 * requests parse the reply through ParseDataHandler and share mSelectClientAdapter, searchKey and
 * the StatusSwitchLayout, which switches between request, content, no-data and failure views.
 * Tapping a row opens VisitTaskActivity for that store.
 */
package com.dalviren.you.ui.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Client;
import com.dalviren.you.ui.visit.VisitTaskActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

public class SearchLeaderClientActivity extends BaseActivity {

	/**
	 * Rows asked for per page; a reply shorter than this is taken as the last page and turns
	 * load-more off.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;
	private EditText vSearch;
	private StatusSwitchLayout vStatusSwitchLayout;
	private XListView vListView;
	/**
	 * Null until the first successful search creates it; later searches reuse it.
	 */
	private SelectClientAdapter mSelectClientAdapter;
	/**
	 * Text of the last submitted search; retry and load-more reuse it, so they keep following that
	 * search even after the field has been edited.
	 */
	private String searchKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		operateStatusBar(R.color.white);
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		vSearch = (EditText) findViewById(R.id.et_search);
		vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
		vListView = (XListView) findViewById(R.id.listView);
		// Pull-to-refresh is off and auto load-more is on, so reaching the end of the list is the
		// only way further pages are fetched.
		vListView.setPullRefreshEnable(false);
		vListView.setAutoLoadMoreEnable(true);
		vStatusSwitchLayout.setContentView(vListView);
		vStatusSwitchLayout.showContentLayout();
		vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
		vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);

		// Focus and keyboard are requested 100 ms later through mHandler, after initView and
		// setListener have both returned.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				vSearch.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(vSearch, 0);
			}
		}, 100);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		vSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a request; returning true consumes it,
				// and other actions return false for default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchKey = v.getText().toString();
					// The request layout shows while the search is pending; old rows stay in the
					// adapter until a reply replaces them.
					vStatusSwitchLayout.showRequestLayout();
					getClientListRequest();
					Utils.hideSoftInput(v);
					return true;
				}
				return false;
			}
		});
		// Tapping the failure view repeats the first-page request with the same searchKey.
		vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vStatusSwitchLayout.showRequestLayout();
				getClientListRequest();
			}
		});

		vListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				getMoreClientListRequest();
			}
		});
	}

	/**
	 * Fetches page 1 for searchKey. On success it builds or refills the adapter, sets load-more
	 * from the page size and shows content or the no-data view.
	 */
	private void getClientListRequest() {
		String url = HttpHelper.HTTP_URL + "/inter/visit/getLeaderSalesmanStoreList";
		ArrayMap<String, String> map = new ArrayMap<>();
		// Pages are numbered from 1; getMoreClientListRequest derives later page numbers from the
		// row count.
		map.put("pageOffset", "1");
		map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
		map.put("storeName", searchKey);

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
					@Override
					public BaseResponseData executeParseData(String data) {
						// The store list is parsed only on a success code, so on failure the
						// response object carries no list and onResult must not read it.
						BaseResponseData baseResponseData = JsonUtil.toObject(data,
								BaseResponseData.class);
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
							List<Client> clientList = JsonUtil.parseLeaderClientList(data);
							baseResponseData.setResponseObject(clientList);
						}
						return baseResponseData;
					}

					@Override
					public void onResult(BaseResponseData t) {
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
							List<Client> clientList = (List<Client>) t.getResponseObject();
							if (mSelectClientAdapter == null) {
								// The adapter holds this list object itself, and addMoreData later
								// appends into it.
								mSelectClientAdapter = new SelectClientAdapter(clientList);
								vListView.setAdapter(mSelectClientAdapter);
							} else {
								mSelectClientAdapter.notifySetDataListChanged(clientList);
							}

							// Example: 7 rows marks the last page and turns load-more off; exactly
							// 10 rows keeps it on, and if no more exist the next load-more gets an
							// empty page and turns it off.
							if (clientList.size() < DEFAULT_PAGE_SIZE) {
								vListView.setPullLoadEnable(false, 0);
							} else {
								vListView.setPullLoadEnable(true, 0);
							}

							if (clientList.size() > 0) {
								vStatusSwitchLayout.showContentLayout();
							} else {
								vStatusSwitchLayout.showNoDataLayout();
							}
						} else {
							handlerException(t);
							// If earlier results are showing, a failed new search keeps them
							// visible. The failure layout appears only when there are no rows
							// to show.
							if (mSelectClientAdapter == null || mSelectClientAdapter.getCount() == 0) {
								vStatusSwitchLayout.showFailureLayout();
							} else {
								vStatusSwitchLayout.showContentLayout();
							}
						}
					}
				});
				parseDataHandler.start();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showNetErrorInfo();
				// On a network error, as on a server error, the failure layout also covers an
				// adapter with zero rows.
				if (mSelectClientAdapter == null || mSelectClientAdapter.getCount() == 0) {
					vStatusSwitchLayout.showFailureLayout();
				} else {
					vStatusSwitchLayout.showContentLayout();
				}
			}
		});

		// The header carries the session cookie from mainApplication; the tag lets Volley's
		// cancelAll(TAG) drop these requests together.
		request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
		request.setParams(Utils.getParams(map));
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * Fetches the page after the rows already shown and appends it. It needs mSelectClientAdapter
	 * to exist; only a successful first search creates it, and that search is also what turns
	 * load-more on.
	 */
	private void getMoreClientListRequest() {
		String url = HttpHelper.HTTP_URL + "/inter/visit/getLeaderSalesmanStoreList";
		ArrayMap<String, String> map = new ArrayMap<>();
		// Integer division gives the next page: 10 rows shown asks for page 2, 20 rows for page 3.
		map.put("pageOffset", (mSelectClientAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
		map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
		map.put("storeName", searchKey);

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
					@Override
					public BaseResponseData executeParseData(String data) {
						BaseResponseData baseResponseData = JsonUtil.toObject(data,
								BaseResponseData.class);
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
							List<Client> clientList = JsonUtil.parseLeaderClientList(data);
							baseResponseData.setResponseObject(clientList);
						}
						return baseResponseData;
					}

					@Override
					public void onResult(BaseResponseData t) {

						// The loading footer is stopped on every result, success or not, so the
						// list can ask again later.
						vListView.stopLoadMore();
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
							List<Client> clientList = (List<Client>) t.getResponseObject();
							if (mSelectClientAdapter != null) {
								mSelectClientAdapter.addMoreData(clientList);
							}

							// A short page ends paging; a full page leaves load-more on for the
							// next scroll.
							if (clientList.size() < DEFAULT_PAGE_SIZE) {
								vListView.setPullLoadEnable(false, 0);
							} else {
								vListView.setPullLoadEnable(true, 0);
							}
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

				// A failed page leaves the rows and load-more state as they were, so reaching the
				// end again retries the same page.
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
	 * Rows are read straight from list in getView, so getItem and getItemId return fixed values.
	 */
	private class SelectClientAdapter extends BaseAdapter {
		private List<Client> list;

		private SelectClientAdapter(List<Client> list) {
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
			final Client client = list.get(position);
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder kept in their tag instead of looking the child
			// views up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_client, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.vClientName.setText(client.getStoreName());
			viewHolder.vClientAddress.setText(client.getStoreAddress());

			// Set again on each bind so a recycled row opens the store it now shows, not the one
			// it showed before.
			viewHolder.vItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, VisitTaskActivity.class);
					// Opens the visit task screen for the tapped store with an empty plan_id.
					intent.putExtra("store_id", client.getId());
					intent.putExtra("plan_id", "");
					startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			private View vItemView;
			private TextView vClientName;
			private TextView vClientAddress;

			public ViewHolder(View view) {
				vItemView = view.findViewById(R.id.layout_item);
				vClientName = (TextView) view.findViewById(R.id.tv_client_name);
				vClientAddress = (TextView) view.findViewById(R.id.tv_client_address);
			}
		}

		/**
		 * Replaces the rows with the list from a new search.
		 */
		private void notifySetDataListChanged(List<Client> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		/**
		 * Appends into the list currently held, which is the list object from the first page's
		 * reply.
		 */
		private void addMoreData(List<Client> list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}

}
