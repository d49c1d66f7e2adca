/*
 * Shows a paged, filterable list of self-supported products for one store, fetched by POST from
 * the product-list endpoint. onCreateView inflates the view once, wires the listeners and requests
 * page one. Swipe-to-refresh, a tap on the failure view and a ConfirmFilterProductEvent all reload
 * page one, while the list's auto load-more appends later pages. Each reply is parsed through a
 * ParseDataHandler and then updates the shared adapter, the load-more switch and the status
 * layout; a page-one reply also posts an UpdateCartNumEvent with the cart count. The filter fields
 * are shared by both list requests, so a filter change also shapes later pages.
 */
package com.dalviren.you.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.base.BaseFragment;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.ConfirmFilterProductEvent;
import com.dalviren.you.event.UpdateCartNumEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ProductList;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelfProductFragment extends BaseFragment {

	/**
	 * Page size sent as pageNumber, and also the test for whether more pages exist: a reply with
	 * fewer than 10 rows turns load-more off.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;
	private String storeId;//店铺id
	/**
	 * Filter values sent with every list request. They stay empty until a
	 * ConfirmFilterProductEvent replaces them; isShare starts at "0".
	 */
	private String categoryId = "";
	private String brandId = "";
	private String isShare = "0";

	private StatusSwitchLayout vStatusSwitchLayout;
	private SwipeRefreshLayout vSwipeRefreshLayout;
	private XListView vListView;
	private PlatformProductAdapter adapter;

	/**
	 * Stores the store id under "store_id", which initView reads back, so the fragment must be
	 * created here for getArguments to be non-null.
	 */
	public static SelfProductFragment newInstance(String storeId) {
		SelfProductFragment fragment = new SelfProductFragment();
		Bundle bundle = new Bundle();
		bundle.putString("store_id", storeId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflation, setup and the first load happen only the first time; later calls reuse
		// mContentView, so rows already loaded stay in place.
		if (null == mContentView) {
			mContentView = inflater.inflate(R.layout.fragment_platform_product, container, false);
			initView();
			setListener();
			getProductListRequest();
		}
		// A reused view can still be attached to its previous parent; Android throws when a view
		// that already has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (null != parent) {
			parent.removeView(mContentView);
		}
		// onCreateView can run several times while onDestroy unregisters once; EventBus throws if
		// the same subscriber registers twice, hence the check.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return mContentView;
	}

	@Override
	protected void initView() {
		storeId = getArguments().getString("store_id");
		vStatusSwitchLayout = (StatusSwitchLayout) mContentView.findViewById(R.id.status_layout);
		vSwipeRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipe);
		vListView = (XListView) mContentView.findViewById(R.id.listView);
		// The status layout swaps the swipe container for its request, no-data and failure views.
		vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
		// The list's own pull-to-refresh is off because the SwipeRefreshLayout handles refresh;
		// the list only keeps auto load-more.
		vListView.setPullRefreshEnable(false);
		vListView.setAutoLoadMoreEnable(true);
		vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_product);
		vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_product);
	}

	@Override
	protected void setListener() {
		vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getProductListRequest();
			}
		});
		// onRefresh is empty because the list's pull refresh is disabled in initView.
		vListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				getMoreProductListRequest();
			}
		});
		// Tapping the failure view shows the request layout and retries page one.
		vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vStatusSwitchLayout.showRequestLayout();
				getProductListRequest();
			}
		});
	}

	/**
	 * Posts one unit of the given SKU to the cart behind a progress dialog. On the success code it
	 * shows a toast and posts an UpdateCartNumEvent carrying the cart count parsed from the reply;
	 * any other code goes to handlerException.
	 */
	private void addProductToCartRequest(final String dealerId, final String skuId) {
		showProgressDialog(R.string.wait_moment);
		String url = HttpHelper.HTTP_URL + "/inter/shopping/saveShopping";
		Map<String, String> map = new ArrayMap<>();
		map.put("storeId", storeId);
		map.put("dealerId", dealerId);
		map.put("skuId", skuId);
		map.put("productNum", "1");
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("response", response);
						dimissProgressDialog();
						// executeParseData builds a BaseResponseData from the raw JSON and
						// attaches a payload only for the success code; onResult then acts on that
						// result through mHandler, and start() begins the work.
						ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
						parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
							@Override
							public BaseResponseData executeParseData(String data) {
								BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
								if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
									String cartNum = JsonUtil.parseCartNum(data);
									result.setResponseObject(cartNum);
								}
								return result;
							}

							@Override
							public void onResult(BaseResponseData t) {
								if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
									showToast(R.string.add_product_to_cart_succees);
									String cartNum = (String) t.getResponseObject();
									UpdateCartNumEvent event = new UpdateCartNumEvent();
									event.cartNum = cartNum;
									EventBus.getDefault().post(event);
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
						dimissProgressDialog();
						showNetErrorInfo();
					}
				});
		// Every request carries the cookie header and the tag TAG, which lets refreshProductList
		// drop pending requests with queue.cancelAll(TAG).
		request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
		request.setParams(Utils.getParams(map));
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * Always asks for page 1 with isSelfSupport "1" and the current filters; its reply replaces
	 * the adapter's rows instead of appending.
	 */
	private void getProductListRequest() {
		String url = HttpHelper.HTTP_URL + "/inter/product/getProductList";
		Map<String, String> map = new ArrayMap<>();
		map.put("isSelfSupport", "1");
		map.put("categoryId", categoryId);
		map.put("brandId", brandId);
		map.put("storeId", storeId);
		map.put("isShare", isShare);
		map.put("pageOffset", "1");
		map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("response", response);
						// The swipe spinner stops as soon as any reply arrives, before parsing, so
						// it never stays spinning on a server-side error code.
						vSwipeRefreshLayout.setRefreshing(false);
						ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
						parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
							@Override
							public BaseResponseData executeParseData(String data) {
								BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
								if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
									ProductList productList = JsonUtil.parseProductList(data);
									result.setResponseObject(productList);
								}
								return result;
							}

							@Override
							public void onResult(BaseResponseData t) {
								if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
									ProductList productList = (ProductList) t.getResponseObject();
									UpdateCartNumEvent event = new UpdateCartNumEvent();
									// The cart count comes with each page-one reply and is
									// broadcast so other screens can show it.
									event.cartNum = productList.getCartNumber();
									EventBus.getDefault().post(event);
									List<ProductList.Product> list = productList.getProducts();
									// The adapter is built on the first success and reused
									// afterwards; notifySetDataChanged swaps in the new list.
									if (null == adapter) {
										adapter = new PlatformProductAdapter(list);
										vListView.setAdapter(adapter);
									} else {
										adapter.notifySetDataChanged(list);
									}
									// For example, 10 rows returned leaves load-more on; 7 rows
									// means no further page is expected, so load-more is turned
									// off.
									if (list.size() < DEFAULT_PAGE_SIZE) {
										vListView.setPullLoadEnable(false, 0);
									} else {
										vListView.setPullLoadEnable(true, 0);
									}
									// An empty first page shows the no-data view instead of an
									// empty list.
									if (list.size() > 0) {
										vStatusSwitchLayout.showContentLayout();
									} else {
										vStatusSwitchLayout.showNoDataLayout();
									}
								} else {
									handlerException(t);
									// A failure shows the failure layout only when no rows are
									// shown, so an existing list stays visible after a
									// failed refresh.
									if (null == adapter || adapter.getCount() == 0) {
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
						vSwipeRefreshLayout.setRefreshing(false);
						showNetErrorInfo();
						// Same rule as a failed server code: the failure view only replaces an
						// empty list.
						if (null == adapter || adapter.getCount() == 0) {
							vStatusSwitchLayout.showFailureLayout();
						} else {
							vStatusSwitchLayout.showContentLayout();
						}
					}
				});
		request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
		request.setParams(Utils.getParams(map));
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * Fetches the page after the rows already shown, with the same filters, and appends the
	 * result.
	 */
	private void getMoreProductListRequest() {
		String url = HttpHelper.HTTP_URL + "/inter/product/getProductList";
		Map<String, String> map = new ArrayMap<>();
		map.put("isSelfSupport", "1");
		map.put("categoryId", categoryId);
		map.put("brandId", brandId);
		map.put("storeId", storeId);
		map.put("isShare", isShare);
		// The next page number is derived from the row count; with 20 rows shown, 20 / 10 + 1 = 3.
		map.put("pageOffset", adapter.getCount() / DEFAULT_PAGE_SIZE + 1 + "");
		map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
						parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
							@Override
							public BaseResponseData executeParseData(String data) {
								BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
								if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
									ProductList productList = JsonUtil.parseProductList(data);
									result.setResponseObject(productList);
								}
								return result;
							}

							@Override
							public void onResult(BaseResponseData t) {
								// The load-more footer is reset first, so it stops for both the
								// success code and an error code.
								vListView.stopLoadMore();
								if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
									ProductList productList = (ProductList) t.getResponseObject();
									List<ProductList.Product> list = productList.getProducts();
									// New rows are appended into the adapter's current list.
									if (null != adapter) {
										adapter.addMoreData(list);
									}
									if (list.size() < DEFAULT_PAGE_SIZE) {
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
	 * POSTING mode runs this on the thread that posted the event, so its view calls rely on that
	 * being the main thread. Only events with isSelfSupport "1" are handled; any other value is
	 * ignored.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void refreshProductList(ConfirmFilterProductEvent event) {
		if (TextUtils.equals("1", event.isSelfSupport)) {
			isShare = event.isShare;
			brandId = event.brandId;
			categoryId = event.categoryId;
			// Cancelling every request tagged TAG, a load-more in flight included, keeps replies
			// for the old filters from landing after the new ones are set.
			queue.cancelAll(TAG);
			vStatusSwitchLayout.showRequestLayout();
			getProductListRequest();
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreateView so no events reach the fragment after it is
		// destroyed.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * Keeps a reference to the list it is given: notifySetDataChanged replaces that reference, and
	 * addMoreData appends into the same list object. getView reads rows straight from mList by
	 * position.
	 */
	private class PlatformProductAdapter extends BaseAdapter {

		private List<ProductList.Product> mList;

		private PlatformProductAdapter(List<ProductList.Product> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, which the failure checks above rely on.
			return mList == null ? 0 : mList.size();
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
			final ProductList.Product product = mList.get(position);
			ViewHolder holder;
			// A new row inflates the layout and caches its views in a ViewHolder; a recycled row
			// reuses the holder from its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_platfrom_product, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.vProductName.setText(product.getSkuName());
			// The pin marker shows only when getIsStick is "1"; each bind sets it again because
			// rows are recycled.
			holder.vIsStick.setVisibility(TextUtils.equals("1", product.getIsStick()) ? View.VISIBLE : View.GONE);
			// The tag shows the promotion type only when it is non-empty and is hidden otherwise,
			// so a recycled row never keeps an old tag.
			if (TextUtils.isEmpty(product.getPromotionType())) {
				holder.vTag.setVisibility(View.GONE);
			} else {
				holder.vTag.setVisibility(View.VISIBLE);
				holder.vTag.setText(product.getPromotionType());
			}
			// Two decimals with US symbols make the separator always "."; the spans below depend
			// on this. A price of 12.5 becomes "￥12.50".
			String str = "￥" + new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(NumFormatUtils.stringToDouble(product.getProductPrice()));
			SpannableString styledText = new SpannableString(str);
			// For "￥12.50", indexOf(".") is 3: style1 covers index 0 (the "￥"), style2 covers 1 to
			// 3 ("12") and style1 covers 3 to 6 (".50").
			styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style2), 1, str.indexOf("."), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), str.indexOf("."), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.vPrice.setText(styledText, TextView.BufferType.SPANNABLE);
			// The image URL is IMAGE_URL_PRE plus the SKU image path; the same default picture is
			// used while loading and when loading fails.
			Glide.with(mContext)
					.load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
					.centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.mipmap.image_product_default)
					.error(R.mipmap.image_product_default)
					.into(holder.vProductImage);
			// Listeners are set on every bind so a recycled row acts on its current product. The
			// add-cart tap opens the add-to-cart dialog with the store, dealer and SKU ids; the
			// cast requires the host activity to be a BaseActivity.
			holder.vAddCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AddProductToCartDialogActivity.class);
					intent.putExtra("store_id", storeId);
					intent.putExtra("dealer_id", product.getDealerId());
					intent.putExtra("sku_id", product.getSkuId());
					((BaseActivity) mContext).startActivityNoAnim(intent);
				}
			});
			// A tap on the row opens the product details screen with the store id and the dealer
			// product id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ProductDetailsActivity.class);
					intent.putExtra("store_id", storeId);
					intent.putExtra("dealer_product_id", product.getDealerProductId());
					startActivity(intent);
				}
			});
			return convertView;
		}

		private void notifySetDataChanged(List<ProductList.Product> list) {
			mList = list;
			notifyDataSetChanged();
		}

		/**
		 * Appends into the list object the adapter already holds, then redraws.
		 */
		private void addMoreData(List<ProductList.Product> list) {
			mList.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * Looks up each row's child views once per inflated row, so later binds of a recycled row
		 * skip findViewById.
		 */
		class ViewHolder {
			private ImageView vProductImage;
			private View vAddCart;
			private TextView vProductName;
			private TextView vTag;
			private TextView vPrice;
			private View vIsStick;
			public ViewHolder(View view) {
				vProductImage = (ImageView) view.findViewById(R.id.product_image);
				vAddCart = view.findViewById(R.id.iv_add_cart);
				vProductName = (TextView) view.findViewById(R.id.product_name);
				vTag = (TextView) view.findViewById(R.id.tag);
				vPrice = (TextView) view.findViewById(R.id.price);
				vIsStick = view.findViewById(R.id.product_is_stick);
			}
		}
	}
}
