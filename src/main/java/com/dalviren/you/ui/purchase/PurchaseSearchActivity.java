/*
 * Lets the user search one dealer's stores by name and open an order upload screen for the store
 * they tap. A search key action saves the typed key, shows the loading state and posts a request
 * for page 1. The reply is parsed through ParseDataHandler, and onResult fills or replaces the
 * adapter's list. It then switches StatusSwitchLayout between content, no-data and failure states.
 * Load-more, retry and the row clicks all reuse the saved key and the dealer ids read from the
 * Intent.
 */
package com.dalviren.you.ui.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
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
import com.dalviren.you.constants.ReportType;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ListStore;
import com.dalviren.you.ui.visit.PurchaseOrderUploadActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.OnMultiClickListener;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

/** 采集搜索模块 */
public class PurchaseSearchActivity extends BaseActivity{
	/**
	 * Rows asked for per page; a reply shorter than this is taken as the last page.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;
	private EditText vSearch;
	private StatusSwitchLayout vStatusSwitchLayout;
	private XListView vListView;
	/**
	 * Last submitted key, kept so that retry and load-more send the same filter as the search that
	 * filled the list.
	 */
	private String searchKey;
	private PurchaseSearchAdapter mAdapter;
	/**
	 * These defaults are overwritten in initView, and getStringExtra gives null when the Intent
	 * lacks the extra.
	 */
	private String dealerId = "", cdsDealerId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		operateStatusBar(R.color.white);
		// initView must run first because setListener uses the views it looks up.
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		dealerId = getIntent().getStringExtra("dealerId");
		cdsDealerId = getIntent().getStringExtra("cdsDealerId");
		vSearch = (EditText) findViewById(R.id.et_search);
		vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
		vListView = (XListView) findViewById(R.id.listView);
		// Pull-to-refresh is off, so the empty onRefresh below is never needed; only load-more
		// pages are fetched.
		vListView.setPullRefreshEnable(false);
		vListView.setAutoLoadMoreEnable(true);
		vStatusSwitchLayout.setContentView(vListView);
		vStatusSwitchLayout.showContentLayout();
		vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
		vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);
		//延迟100ms打开软键盘
		mHandler.postDelayed(new Runnable() {
            // The field is focused first because the input method shows the keyboard for a focused
            // view.
            public void run() {
            	vSearch.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                		INPUT_METHOD_SERVICE);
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
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Returning true consumes the search action; any other action returns false and
				// keeps its default handling.
				boolean handler = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchKey = view.getText().toString();
					vStatusSwitchLayout.showRequestLayout();
					getPurchaseListRequest(searchKey);
					Utils.hideSoftInput(view);
					handler = true;
				}
				return handler;
			}
		});
		// Retry from the failure screen repeats the first-page search with the saved key.
		vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vStatusSwitchLayout.showRequestLayout();
				getPurchaseListRequest(searchKey);
			}
		});
		vListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}
			@Override
			public void onLoadMore() {
				getMorePurchaseListRequest(searchKey);
			}
		});
	}
	
	/**
	 * The parameter shadows the field of the same name; callers pass the saved key. Each call asks
	 * for page 1, so a new search replaces the list rather than extending it.
	 */
	private void getPurchaseListRequest(String searchKey){
		String url = HttpHelper.HTTP_URL + "/inter/purchase/listStore";
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("pageOffset", "1");
		map.put("dealerId", dealerId);
		map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
		map.put("storeName", searchKey);
		// The form fields come from setParams below.
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				System.out.println("res:" + response);
				
				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

					@Override
					public BaseResponseData executeParseData(String data) {
						// The list is parsed only on a success code, so other replies carry just
						// the code for handlerException.
						BaseResponseData reult = JsonUtil.toObject(data, BaseResponseData.class);
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
							List<ListStore> list = JsonUtil.parseStoreList(data);
							reult.setResponseObject(list);
						}
						return reult;
					}
					
					@SuppressWarnings("unchecked")
					@Override
					public void onResult(BaseResponseData t) {
						dimissProgressDialog();
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
							List<ListStore> list = (List<ListStore>)t.getResponseObject();
							// The first successful search creates and attaches the adapter; later
							// searches swap its list in place.
							if (mAdapter == null) {
								mAdapter = new PurchaseSearchAdapter(list);
								vListView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged(list);
							}
							// For example, 7 rows means no further page, so load-more is turned
							// off; exactly 10 keeps it on, and the next page may come back empty.
							if (list.size() < DEFAULT_PAGE_SIZE) {
								vListView.setPullLoadEnable(false, 0);
							} else {
								vListView.setPullLoadEnable(true, 0);
							}
							// A successful but empty search shows the no-search-results layout
							// instead of a blank list.
							if (list.size() > 0) {
								vStatusSwitchLayout.showContentLayout();
							} else {
								vStatusSwitchLayout.showNoDataLayout();
							}
						} else {
							handlerException(t);
							// Only when there are no rows to show; a failed re-search keeps the
							// previous results on screen.
							if (mAdapter == null || mAdapter.getCount() == 0) {
								vStatusSwitchLayout.showFailureLayout();
							} else {
								vStatusSwitchLayout.showContentLayout();
							}
						}
					}
					
				});
				parseDataHandler.start();
			}},
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Same view choice as the server-error branch: keep old rows on screen if there
				// are any.
				dimissProgressDialog();
				showNetErrorInfo();
				if (mAdapter == null || mAdapter.getCount() == 0) {
					vStatusSwitchLayout.showFailureLayout();
				} else {
					vStatusSwitchLayout.showContentLayout();
				}
			}});
		request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
		request.setParams(Utils.getParams(map));
		request.setTag(TAG);
		queue.add(request);
	}
	
	private void getMorePurchaseListRequest(String searchKey){
		String url = HttpHelper.HTTP_URL + "/inter/purchase/listStore";
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		// Pages are 1-based and follow from rows already shown, e.g. 20 rows gives 20 / 10 + 1 =
		// 3.
		map.put("pageOffset", mAdapter.getCount() / DEFAULT_PAGE_SIZE + 1 + "");
		map.put("dealerId", dealerId);
		map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
		map.put("storeName", searchKey);
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

					@Override
					public BaseResponseData executeParseData(String data) {
						BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
							List<ListStore> list = JsonUtil.parseStoreList(data);
							result.setResponseObject(list);
						}
						return result;
					}
					
					@SuppressWarnings("unchecked")
					@Override
					public void onResult(BaseResponseData t) {
						// The footer's loading state is ended first on every result, success or
						// not.
						vListView.stopLoadMore();
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
							List<ListStore> list = (List<ListStore>)t.getResponseObject();
							if (mAdapter != null) {
								// New rows are appended to the list the adapter already holds.
								mAdapter.addMoreData(list);
							}
							// Same last-page test as the first search: a short page ends
							// load-more.
							if (list.size() < DEFAULT_PAGE_SIZE) {
								vListView.setPullLoadEnable(false, 0);
							} else {
								vListView.setPullLoadEnable(true, 0);
							}
						} else {
							// On a server error the rows already loaded stay as they are, and only
							// the message is shown.
							handlerException(t);
						}
					}
				});
				parseDataHandler.start();			
			}
		}, 
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure leaves load-more enabled, so the user can trigger it again.
				vListView.stopLoadMore();
				showNetErrorInfo();
			}});
		request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
		request.setParams(Utils.getParams(map));
		request.setTag(TAG);
		queue.add(request);
	}
	
	
	private class PurchaseSearchAdapter extends BaseAdapter {
		/**
		 * Holds the parsed list itself rather than a copy, so addMoreData grows the list that came
		 * from the first reply.
		 */
		private List<ListStore> list;
		private PurchaseSearchAdapter(List<ListStore> list) {
			this.list = list;
		}
		private void notifyDataSetChanged(List<ListStore> list) {
			this.list = list;
			notifyDataSetChanged();
		}
		private void addMoreData(List<ListStore> list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// Zero when no list has been set, which the failure checks above treat as nothing to
			// show.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The row's store is captured as final so that the click handler below uses this
			// position's data.
			final ListStore history = list.get(position);
			ViewHolder viewHolder;
			// Recycled rows reuse their ViewHolder from the tag instead of inflating and looking
			// up the views again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_store_search, parent, false);
				viewHolder.vDividerView = convertView.findViewById(R.id.view_divider);
				viewHolder.vStoreName = (TextView) convertView.findViewById(R.id.tv_store_name);
				viewHolder.vStoreAddress = (TextView) convertView.findViewById(R.id.tv_store_address);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.vStoreName.setText(history.getStoreName());
			viewHolder.vStoreAddress.setText(history.getStoreAddress());
			// The divider is hidden under the final row only; it is set on every bind because
			// recycled rows may carry either state.
			if (position == getCount() - 1){
				viewHolder.vDividerView.setVisibility(View.GONE);
			} else {
				viewHolder.vDividerView.setVisibility(View.VISIBLE);
			}
			convertView.setOnClickListener(new OnMultiClickListener() {
				@Override
				public void onMultiClick(View v) {
					// Opens the upload screen for a direct report, with this store's id, name and
					// address, an empty plan id and the dealer ids this screen received.
					Intent intent = new Intent(mContext, PurchaseOrderUploadActivity.class);
					intent.putExtra("id", history.getStoreId());
					intent.putExtra("storeName", history.getStoreName());
					intent.putExtra("storeAddress", history.getStoreAddress());
					intent.putExtra("reportType", ReportType.DIRECT_REPORT_TYPE);
					intent.putExtra("planId", "");
					intent.putExtra("dealerId", dealerId);
					intent.putExtra("cdsDealerId", cdsDealerId);
					startActivity(intent);
				}
			});
			return convertView;
		}
		class ViewHolder {
			View vDividerView;
			TextView vStoreName, vStoreAddress;
		}
	}	
}
