/*
 * Shows a paged, searchable list of visit clients from the server and lets the user tick clients
 * to build a selection, which is then written to the local database. The selection lives in one
 * map keyed by store id. That map is seeded from the clients passed in the Intent, toggled by row
 * taps, shown in the confirm counter, and finally diffed against the seed list on confirm. A
 * right-hand drawer holds an area picker and client-type filters; applying or resetting it reloads
 * page one. Load-more requests then build on the same filter state and on the adapter's current
 * row count.
 */
package com.dalviren.you.ui.visit;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.SelectAreaEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ClientFilter;
import com.dalviren.you.model.SelectArea;
import com.dalviren.you.model.VisitClient;
import com.dalviren.you.model.VisitClientDao;
import com.dalviren.you.ui.address.SelectAreaActivity;
import com.dalviren.you.util.DBUtil;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.FilterView;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectVisitClientActivity extends BaseActivity {

	/**
	 * Page size sent to the server and also the threshold for deciding whether another page may
	 * exist.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;
	private DrawerLayout vDrawerLayout;
	private View vRightDrawer;
	private View vSelectAddress;
	private TextView vArea;
	private FilterView vClientTypeFilter;
	private XListView vListView;
	private SwipeRefreshLayout vSwipeRefreshLayout;

	/**
	 * Area chosen in the drawer but not yet applied; its street code is copied into streetCode
	 * only when the drawer's confirm button is pressed.
	 */
	private SelectArea selectArea;
	private String streetCode;
	/**
	 * Client-type filter values sent with every list request; refilled from the filter view on
	 * drawer confirm and cleared on reset.
	 */
	private List<String> storeTypes = new ArrayList<>();

	private SelectVisitClientAdapter mAdapter;
	private StatusSwitchLayout vStatusSwitchLayout;
	private EditText vSearchEdit;

	private View vConfirmLayout;
	private TextView vConfirmText;
	private List<VisitClient> visitClients;
	/**
	 * Current selection keyed by store id, so a store can be selected at most once; adding a
	 * client with an existing id replaces the earlier entry.
	 */
	private ArrayMap<String,VisitClient> selectClientMap = new ArrayMap<>();

	private StatusSwitchLayout vDrawerStatusLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_visit_client);
		initToolBar(R.string.client_select, R.string.filtrate, R.color.white);
		initView();
		setListener();
		getClientFilterRequest();
		getClientListRequest();
	}

	@Override
	protected void initView() {
		// Clients already chosen by the caller; kept as the baseline for deciding which database
		// rows to delete on confirm.
		visitClients = getIntent().getParcelableArrayListExtra("visitClients");
		// Null or empty extras leave the selection empty, so the confirm label starts without a
		// count.
		if (null != visitClients && visitClients.size() > 0) {
			for (int i = 0; i < visitClients.size(); i++) {
				VisitClient visitClient = visitClients.get(i);
				selectClientMap.put(visitClient.getStoreId() ,visitClient);
			}
		}

		// vMenuText comes from the base toolbar set up in onCreate, so initToolBar must run before
		// this method.
		vMenuText.setTextColor(getResources().getColor(R.color.black));
		View vDrawerContent = findViewById(R.id.drawer_layout_content);
		vDrawerStatusLayout = (StatusSwitchLayout) findViewById(R.id.drawer_status_layout);
		vDrawerStatusLayout.setContentView(vDrawerContent);

		vDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		vRightDrawer = findViewById(R.id.right_drawer);
		vClientTypeFilter = (FilterView) findViewById(R.id.filter_client_type);
		vSelectAddress = findViewById(R.id.layout_select_area);
		vArea = (TextView) findViewById(R.id.tv_area);
		vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
		vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
		vListView = (XListView) findViewById(R.id.listView);
		vListView.setPullRefreshEnable(false);
		// Pull-to-refresh on the list itself is off because the surrounding SwipeRefreshLayout
		// handles refresh; only auto load-more is used here.
		vListView.setAutoLoadMoreEnable(true);

		vSearchEdit = (EditText) findViewById(R.id.et_search);
		vConfirmLayout = findViewById(R.id.layout_confirm);
		vConfirmText = (TextView) findViewById(R.id.tv_confirm_text);
		// Must come after vConfirmText is found, because the label shows the size of the selection
		// seeded above.
		setConfirmText();

		vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
		vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_client_list);
	}

	@Override
	protected void setListener() {
		vMenuText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The filter menu item in the toolbar opens the right-hand drawer.
				vDrawerLayout.openDrawer(Gravity.END, true);
			}
		});

		vSelectAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SelectAreaActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vDrawerLayout.closeDrawers();
			}
		});

		findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears both the applied and the pending area, empties the type filter, then
				// reloads page one with no filters.
				streetCode = "";
				streetCode = null;
				selectArea = null;
				vArea.setText("");
				storeTypes.clear();
				vClientTypeFilter.resetSelected();
				vStatusSwitchLayout.showRequestLayout();
				getClientListRequest();
				vDrawerLayout.closeDrawers();
			}
		});

		findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pending area is applied only here; if none was picked, the previously
				// applied street code stays in effect.
				if (selectArea != null) {
					streetCode = selectArea.getStreet_code();
				}
				storeTypes.clear();
				storeTypes.addAll(vClientTypeFilter.getSelectList());
				vStatusSwitchLayout.showRequestLayout();
				getClientListRequest();
				vDrawerLayout.closeDrawers();
			}
		});

		vSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action triggers a reload; returning false for other
				// actions lets the default handling run.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Utils.hideSoftInput(vListView);
					vStatusSwitchLayout.showRequestLayout();
					getClientListRequest();
					return true;
				}
				return false;
			}
		});

		vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe reloads page one with the current filters and search text; the spinner
				// is stopped in both response paths.
				getClientListRequest();
			}
		});

		// Tapping the failure view retries the first-page load and shows the loading state while
		// it runs.
		vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vStatusSwitchLayout.showRequestLayout();
				getClientListRequest();
			}
		});

		vDrawerStatusLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getClientFilterRequest();
			}
		});

		// Setting a listener makes the loading view clickable, so it consumes taps while it is
		// shown.
		vDrawerStatusLayout.getRequestLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		vListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Load-more only fires while setPullLoadEnable(true) is in effect, that is, after
				// a full page came back.
				getMoreClientListRequest();
			}
		});

		vConfirmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the selection back. Clients from the original extras whose store id is no
				// longer selected are deleted, then every selected client is saved, whether new or
				// kept.
				VisitClientDao dao = DBUtil.getDaoSession(mContext).getVisitClientDao();
				//被删除的
				if (null != visitClients && visitClients.size() > 0) {
					for (VisitClient visitClient : visitClients) {
						if (!selectClientMap.containsKey(visitClient.getStoreId())) {
							dao.delete(visitClient);
						}
					}
				}
				//保存所有选中的
				for (VisitClient visitClient : selectClientMap.values()) {
					dao.save(visitClient);
				}

				// The activity leaves only after the database writes, which run synchronously
				// here.
				goBack();
			}
		});
	}

	/**
	 * Builds the confirm label with a count, for example three selected clients give the ok label
	 * followed by "(3)", and shows no count when nothing is selected.
	 */
	private void setConfirmText() {
		if (selectClientMap.size() > 0) {
			vConfirmText.setText(getString(R.string.ok_label) + "(" + selectClientMap.size() + ")");
		} else {
			vConfirmText.setText(getString(R.string.ok_label));
		}
	}

	/**
	 * Receives a posted SelectAreaEvent on the posting thread. It stores the area as pending and
	 * shows province, city, district and street joined without separators; a null area leaves the
	 * previous text in place.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void selectAreaFinish(SelectAreaEvent event) {
		selectArea = event.selectArea;
		if (selectArea != null) {
			vArea.setText(selectArea.getProvince() + selectArea.getCity() + selectArea.getDistrict() + selectArea.getStreet());
		}
	}

	/**
	 * Loads the filter options into the drawer and switches the drawer between loading, content
	 * and failure views.
	 */
	private void getClientFilterRequest() {
		vDrawerStatusLayout.showRequestLayout();
		String url = HttpHelper.HTTP_URL + "/inter/salesman/adpCustomerFilterCondition";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
					@RequiresApi(api = Build.VERSION_CODES.KITKAT)
					@Override
					public BaseResponseData executeParseData(String responseJson) {
						BaseResponseData result = JsonUtil.toObject(responseJson, BaseResponseData.class);
						// The client-filter payload is parsed only for a success code; for any
						// other code the result carries just its code, which onResult checks.
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
							ClientFilter clientFilter = JsonUtil.parseClientFilterCondition(responseJson);
							result.setResponseObject(clientFilter);
						}
						return result;
					}

					@Override
					public void onResult(BaseResponseData responseData) {
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
							ClientFilter clientFilter = (ClientFilter) responseData.getResponseObject();
							vDrawerStatusLayout.showContentLayout();
							// The title string is passed as-is to the filter view together with
							// the client-type values from the response.
							vClientTypeFilter.setDataToView("客户类型", clientFilter.getClientTypeArray());
						} else {
							handlerException(responseData);
							vDrawerStatusLayout.showFailureLayout();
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
		request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * Loads page one with the current street code, type filters and trimmed search text. The
	 * parameters are JSON-encoded into a single requestData form field. Every reset, confirm,
	 * search, swipe and retry path goes through here.
	 */
	private void getClientListRequest() {
		String url = HttpHelper.HTTP_URL + "/inter/visitPlan/getVisitPlanStoreList";
		Map<String, Object> map = new ArrayMap<>();
		// pageOffset counts pages from 1; pageNumber is the page size, not a page index.
		map.put("pageOffset", "1");
		map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
		map.put("streetCode", streetCode);
		map.put("storeTypes", storeTypes);
		map.put("searchKey", vSearchEdit.getText().toString().trim());
		String json = JsonUtil.map2json(map);
		Map<String, String> params = new ArrayMap<>();
		params.put("requestData", json);
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
					@Override
					public BaseResponseData executeParseData(String responseJson) {
						BaseResponseData result = JsonUtil.toObject(responseJson, BaseResponseData.class);
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
							List<VisitClient> list = JsonUtil.parseVisitClientList(responseJson);
							result.setResponseObject(list);
						}
						return result;
					}

					@Override
					public void onResult(BaseResponseData responseData) {
						vSwipeRefreshLayout.setRefreshing(false);
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
							List<VisitClient> list = (List<VisitClient>) responseData.getResponseObject();
							// The adapter is created on the first successful load and reused
							// afterwards; later loads replace its list rather than append to it.
							if (mAdapter == null) {
								mAdapter = new SelectVisitClientAdapter(list);
								vListView.setAdapter(mAdapter);
							} else {
								mAdapter.notifySetDataListChanged(list);
							}

							// A short page means the end has been reached. For example, 7 rows
							// disables load-more, while exactly 10 keeps it on, so one extra
							// request may return zero rows.
							if (list.size() < DEFAULT_PAGE_SIZE) {
								vListView.setPullLoadEnable(false,0);
							} else {
								vListView.setPullLoadEnable(true,0);
							}

							// An empty result shows the no-data view, whose image and text were
							// set in initView.
							if (list.size() > 0) {
								vStatusSwitchLayout.showContentLayout();
							} else {
								vStatusSwitchLayout.showNoDataLayout();
							}
						} else {
							handlerException(responseData);
							// A server error only replaces the list with the failure view when no
							// list has ever been shown; otherwise old rows stay visible.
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
				// Unlike the server-error branch, a network error also shows the failure view when
				// the adapter exists but holds no rows.
				if (mAdapter == null || mAdapter.getCount() == 0) {
					vStatusSwitchLayout.showFailureLayout();
				}
			}
		});
		request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
		request.setParams(params);
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * Appends the next page to the adapter. It must only run after a first page has created
	 * mAdapter, because the offset is read from it.
	 */
	private void getMoreClientListRequest() {
		String url = HttpHelper.HTTP_URL + "/inter/visitPlan/getVisitPlanStoreList";
		Map<String, Object> map = new ArrayMap<>();
		// The next page number comes from the rows already loaded. For example, 20 rows give 20 /
		// 10 + 1 = 3; this relies on every earlier page having been full.
		map.put("pageOffset", (mAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
		map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
		map.put("streetCode", streetCode);
		map.put("storeTypes", storeTypes);
		map.put("searchKey", vSearchEdit.getText().toString().trim());
		String json = JsonUtil.map2json(map);
		Map<String, String> params = new ArrayMap<>();
		params.put("requestData", json);
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
					@Override
					public BaseResponseData executeParseData(String responseJson) {
						BaseResponseData result = JsonUtil.toObject(responseJson, BaseResponseData.class);
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
							List<VisitClient> list = JsonUtil.parseVisitClientList(responseJson);
							result.setResponseObject(list);
						}
						return result;
					}

					@Override
					public void onResult(BaseResponseData responseData) {
						// The load-more footer is stopped before the result is checked, so it
						// clears on success and on failure alike.
						vListView.stopLoadMore();
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
							List<VisitClient> list = (List<VisitClient>) responseData.getResponseObject();
							// Rows are appended to the list the adapter already holds; the
							// selection map is untouched, so ticks on earlier rows persist.
							if (mAdapter != null) {
								mAdapter.addMoreData(list);
							}
							if (list.size() < DEFAULT_PAGE_SIZE) {
								vListView.setPullLoadEnable(false,0);
							} else {
								vListView.setPullLoadEnable(true,0);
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
				vListView.stopLoadMore();
				showNetErrorInfo();
			}
		});
		request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
		request.setParams(params);
		request.setTag(TAG);
		queue.add(request);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open filter drawer and only leaves the screen when the drawer is
		// shut; leaving this way writes nothing to the database.
		if (vDrawerLayout.isDrawerOpen(vRightDrawer)) {
			vDrawerLayout.closeDrawers();
		} else {
			goBack();
		}
	}

	/**
	 * Renders client rows and toggles their membership in the activity's selection map; it reads
	 * and writes that map directly rather than keeping its own state.
	 */
	private class SelectVisitClientAdapter extends BaseAdapter {

		private List<VisitClient> list;

		private SelectVisitClientAdapter(List<VisitClient> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so an adapter built from a null first page shows
			// nothing.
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
			final VisitClient client = list.get(position);
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_visit_client, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.vClientName.setText(client.getStoreName());
			holder.vClientAddress.setText(client.getStoreAddr());
			holder.vContact.setText(getString(R.string.contacts, client.getBossName(), client.getMobile()));
			// The checkbox state is derived from the selection map on every bind, so recycled rows
			// never keep a stale tick.
			holder.vCheckBox.setChecked(selectClientMap.containsKey(client.getStoreId()));

			// The listener is reattached on each bind because a recycled row may now show a
			// different client.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap toggles the client by store id, refreshes the confirm count, then
					// redraws so the checkbox matches the map.
					if (selectClientMap.containsKey(client.getStoreId())) {
						selectClientMap.remove(client.getStoreId());
					} else {
						selectClientMap.put(client.getStoreId(), client);
					}
					setConfirmText();
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		/**
		 * Appends to the current list in place, so that list must be non-null and modifiable.
		 */
		public void addMoreData(List<VisitClient> list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * Replaces the list reference wholesale; used for page-one reloads, so earlier pages are
		 * dropped.
		 */
		private void notifySetDataListChanged(List<VisitClient> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		/**
		 * Caches the row's child views in the row's tag so a recycled row skips the lookups.
		 */
		class ViewHolder {

			private TextView vClientName;
			private TextView vClientAddress;
			private TextView vContact;
			private CheckBox vCheckBox;

			public ViewHolder(View view) {
				vClientName = (TextView) view.findViewById(R.id.tv_client_name);
				vClientAddress = (TextView) view.findViewById(R.id.tv_client_address);
				vContact = (TextView) view.findViewById(R.id.tv_contact);
				vCheckBox = (CheckBox) view.findViewById(R.id.check_box);
			}
		}
	}
}
