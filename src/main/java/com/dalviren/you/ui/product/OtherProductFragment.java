/*
 * Shows a paged, filterable list of products requested with isSelfSupport "0" for one store,
 * inside a pull-to-refresh layout. The view is inflated once and cached; the first page is
 * requested only on that first inflation, then again on swipe refresh, on a tap of the failure
 * layout, and on each filter event. A first-page request replaces the adapter's list, while a
 * load-more request appends to it. The next page number is worked out from how many rows the
 * adapter already holds. Cart counts returned by the server are rebroadcast over EventBus as
 * UpdateCartNumEvent, and ConfirmFilterProductEvent resets the filters and restarts from page one.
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

/**
 * 非自营商品
 */
public class OtherProductFragment extends BaseFragment {
	/**
	 * Used as the pageNumber sent with each request, as the threshold for turning load-more off,
	 * and as the divisor when the next pageOffset is worked out.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;
	private SwipeRefreshLayout vSwipeRefreshLayout;
	private StatusSwitchLayout vStatusSwitchLayout;
	private XListView vListView;
	private OtherProductAdapter adapter;
	/**
	 * Read from the fragment arguments in initView and sent with every request and with each
	 * detail or add-to-cart Intent.
	 */
	private String storeId;
	/**
	 * Start empty so the first request is unfiltered; only refreshProductList replaces them.
	 */
	private String categoryId = "", brandId = "";

	/**
	 * The store id travels in the arguments Bundle under "store_id", the key initView reads back.
	 */
	public static OtherProductFragment newInstance(String storeId) {
		OtherProductFragment fragment = new OtherProductFragment();
		Bundle args = new Bundle();
		args.putString("store_id", storeId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The content view is kept across onCreateView calls, so views, listeners and the first
		// request are set up only once per fragment instance.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_social_product, container, false);
			initView();
			setListener();
			getProductListRequest();
		}
		// A cached view may still be attached to its previous container, and Android throws when a
		// view that already has a parent is added again.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}

		// onCreateView can run several times for one instance, and EventBus throws if an already
		// registered subscriber registers again.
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
		vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
		// Refresh comes from the surrounding SwipeRefreshLayout, so the list's own pull refresh is
		// off and only automatic load-more is used.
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

		vListView.setXListViewListener(new XListView.IXListViewListener() {
			// Left empty because pull refresh on the list is disabled in initView.
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				getMoreProductListRequest();
			}
		});

		// Tapping the failure layout shows the loading state and asks again for page one with the
		// current filters.
		vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vStatusSwitchLayout.showRequestLayout();
				getProductListRequest();
			}
		});
	}

	/**
	 * 添加商品到购物车请求
	 */
	private void addProductToCartRequest(String dealerId, String skuId) {
		// The progress dialog is dismissed on both the success and the error path, so every call
		// pairs showProgressDialog with a dismiss.
		showProgressDialog(R.string.wait_moment);
		String url = HttpHelper.HTTP_URL + "/inter/shopping/saveShopping";
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("storeId", storeId);
		map.put("dealerId", dealerId);
		map.put("skuId", skuId);
		// Always adds a single unit of the given dealer's SKU.
		map.put("productNum", "1");

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("response", response);
				dimissProgressDialog();

				// The callback is attached before start() is called; executeParseData builds the
				// result from the raw string and onResult receives that object.
				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

					@Override
					public BaseResponseData executeParseData(String data) {
						BaseResponseData baseResponseData = JsonUtil.toObject(data, BaseResponseData.class);
						// The cart count is parsed only for a success code; on failure the
						// response object stays unset and onResult goes to handlerException
						// instead.
						if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
							String cartNum = JsonUtil.parseCartNum(data);
							baseResponseData.setResponseObject(cartNum);
						}
						return baseResponseData;
					}

					@Override
					public void onResult(BaseResponseData baseResponseData) {
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
							showToast(R.string.add_product_to_cart_succees);
							String cartNum = (String) baseResponseData.getResponseObject();
							UpdateCartNumEvent updateCartNumEvent = new UpdateCartNumEvent();
							updateCartNumEvent.cartNum = cartNum;
							// Broadcasting the new count lets any subscriber to UpdateCartNumEvent
							// refresh its cart badge.
							EventBus.getDefault().post(updateCartNumEvent);
						} else {
							handlerException(baseResponseData);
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
		// Every request here gets the cookie header and the TAG tag, which is what lets
		// refreshProductList cancel pending requests with queue.cancelAll(TAG).
		request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
		request.setParams(Utils.getParams(map));
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * 显示商品列表信息请求
	 */
	private void getProductListRequest() {

		String url = HttpHelper.HTTP_URL + "/inter/product/getProductList";
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("isSelfSupport", "0");
		map.put("categoryId", categoryId);
		map.put("brandId", brandId);
		map.put("storeId", storeId);
		// A first-page request always asks for page 1, and its result replaces whatever the
		// adapter held before.
		map.put("pageOffset", "1");
		map.put("pageNumber", DEFAULT_PAGE_SIZE + "");

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("response", response);
				// The swipe spinner is stopped as soon as any response arrives, before parsing, so
				// it cannot keep spinning after a failure code.
				vSwipeRefreshLayout.setRefreshing(false);

				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

					@Override
					public BaseResponseData executeParseData(String data) {
						BaseResponseData baseResponseData= JsonUtil.toObject(data, BaseResponseData.class);
						if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
							ProductList productList = JsonUtil.parseProductList(data);
							baseResponseData.setResponseObject(productList);
						}
						return baseResponseData;
					}

					@Override
					public void onResult(BaseResponseData t) {
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
							ProductList productList = (ProductList) t.getResponseObject();
							//当前购物车数量
							UpdateCartNumEvent updateCartNumEvent = new UpdateCartNumEvent();
							// The product list response also carries the current cart count, which
							// is rebroadcast the same way a successful add-to-cart is.
							updateCartNumEvent.cartNum = productList.getCartNumber();
							EventBus.getDefault().post(updateCartNumEvent);
							List<ProductList.Product> list = productList.getProducts();
							// The adapter is created on the first successful response; later
							// first-page results swap in the new list instead of creating another
							// adapter.
							if (adapter == null) {
								adapter = new OtherProductAdapter(list);
								vListView.setAdapter(adapter);
							} else {
								adapter.notifySetDataChanged(list);
							}
							//不足一页时关闭加载更多
							if (list.size() < DEFAULT_PAGE_SIZE) {
								// With 7 items returned, 7 < 10 so load-more is turned off; a full
								// page of 10 keeps it on.
								vListView.setPullLoadEnable(false, 0);
							} else {
								vListView.setPullLoadEnable(true, 0);
							}
							//当前列表为空显示数据为空的界面
							if (list.size() > 0) {
								vStatusSwitchLayout.showContentLayout();
							} else {
								vStatusSwitchLayout.showNoDataLayout();
							}
						} else {
							handlerException(t);
							// After an error, rows already on screen stay visible; the failure
							// layout appears only when nothing has been loaded yet.
							if (adapter == null || adapter.getCount() == 0) {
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
				if (adapter == null || adapter.getCount() == 0) {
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
	 * 加载更多数据的请求
	 */
	private void getMoreProductListRequest() {
		String url = HttpHelper.HTTP_URL + "/inter/product/getProductList";
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("isSelfSupport", "0");
		map.put("categoryId", categoryId);
		map.put("brandId", brandId);
		map.put("storeId", storeId);
		// The page number comes from the row count, e.g. 20 rows gives 20 / 10 + 1 = 3. This reads
		// adapter.getCount(), so it relies on a first page having already created the adapter.
		map.put("pageOffset", (adapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
		map.put("pageNumber", DEFAULT_PAGE_SIZE + "");

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

					@Override
					public BaseResponseData executeParseData(String data) {
						BaseResponseData baseResponseData= JsonUtil.toObject(data, BaseResponseData.class);
						if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
							ProductList productList = JsonUtil.parseProductList(data);
							baseResponseData.setResponseObject(productList);
						}
						return baseResponseData;
					}

					@Override
					public void onResult(BaseResponseData t) {
						// The load-more footer is reset before the code is checked, so it stops on
						// success and on server failure alike.
						vListView.stopLoadMore();
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
							ProductList productList = (ProductList) t.getResponseObject();
							List<ProductList.Product> list = productList.getProducts();
							if (adapter != null) {
								// New rows are appended to the adapter's current list, which is
								// the list object taken from the first-page response.
								adapter.addMoreData(list);
							}
							//不足一页时关闭加载更多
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
	 * Runs on the posting thread and reacts only to events whose isSelfSupport is "0", the same
	 * value this fragment sends. It cancels every request tagged TAG, including an add-to-cart
	 * still in flight, then reloads page one with the new brand and category.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void refreshProductList(ConfirmFilterProductEvent confirmFilterProductEvent) {
		if (TextUtils.equals("0", confirmFilterProductEvent.isSelfSupport)) {
			brandId = confirmFilterProductEvent.brandId;
			categoryId = confirmFilterProductEvent.categoryId;
			queue.cancelAll(TAG);
			vStatusSwitchLayout.showRequestLayout();
			getProductListRequest();
		}
	}

	/**
	 * Unregistration happens in onDestroy rather than when the view goes away, matching the cached
	 * content view, which lives as long as the fragment.
	 */
	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * 非自营商品列表适配器
	 */
	private class OtherProductAdapter extends BaseAdapter {
		/**
		 * The adapter's only data source: set by the constructor or by notifySetDataChanged, and
		 * grown by addMoreData.
		 */
		private List<ProductList.Product> mList;
		private OtherProductAdapter(List<ProductList.Product> list){
			mList = list;
		}

		@Override
		public int getCount() {
			// Reports 0 while no list has been set.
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
			ViewHolder holder;
			// Declared final so the click listeners below capture the product for this position.
			final ProductList.Product product = mList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_product,
						parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.vProductName.setText(product.getSkuName());
			holder.vDealerName.setText(product.getDealerName());
			// The commission is shown to two decimals, e.g. a parsed value of 3.5 becomes "3.50",
			// then it is placed into a string resource together with the sell unit name.
			String commission = new DecimalFormat("0.00").format(NumFormatUtils.stringToDouble(product.getCommission()));
			holder.vCommission.setText(getString(R.string.product_item_commission, commission, product.getSellUnitName()));
			// The stick marker is shown only when the flag is exactly "1"; any other value, null
			// included, hides it.
			holder.vIsStick.setVisibility(TextUtils.equals("1", product.getIsStick()) ? View.VISIBLE : View.GONE);
			// TextUtils.isEmpty treats null as empty, so the tag is hidden when there is no
			// promotion type at all.
			if(TextUtils.isEmpty(product.getPromotionType())){
				holder.vTag.setVisibility(View.GONE);
			}else{
				holder.vTag.setVisibility(View.VISIBLE);
				holder.vTag.setText(product.getPromotionType());
			}

			// Formatting with "0.00" and US symbols guarantees a "." in the string, so the spans below always
			// have valid bounds. For 8 the text is "￥8.00", styled as [0,1), [1,2) and [2,5).
			String price = "￥" + new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(NumFormatUtils.stringToDouble(product
					.getProductPrice()));
			SpannableString ss = new SpannableString(price);
			ss.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), 0, 1, Spannable
					.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style2), 1, price.indexOf("."), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), price.indexOf("."), price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.vPrice.setText(ss, TextView.BufferType.SPANNABLE);

			//设置图片
			Glide.with(mContext)
					.load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
					.centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.mipmap.image_product_default)
					.error(R.mipmap.image_product_default)
					.into(holder.vProductImage);
			// Listeners are set again on every bind because rows are recycled; without this a
			// reused row would open the product it showed earlier.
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
			// A tap anywhere on the row opens the product details for this store and this dealer
			// product.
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

		/**
		 * Replaces the list reference outright; this is used for a first-page reload, which drops
		 * all earlier pages.
		 */
		private void notifySetDataChanged(List<ProductList.Product> list) {
			mList = list;
			notifyDataSetChanged();
		}

		/**
		 * Appends in place, so mList must already be non-null.
		 */
		private void addMoreData(List<ProductList.Product> list) {
			mList.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * Looks up the row's child views once per inflated row and keeps them in the row's tag.
		 */
		class ViewHolder {
			private ImageView vProductImage;
			private View vAddCart;
			private TextView vProductName, vTag, vPrice, vDealerName, vCommission;
			private View vIsStick;
			public ViewHolder(View convertView) {
				vProductImage = (ImageView) convertView.findViewById(R.id.product_image);
				vAddCart = convertView.findViewById(R.id.iv_add_cart);
				vProductName = (TextView) convertView.findViewById(R.id.product_name);
				vTag = (TextView) convertView.findViewById(R.id.tag);
				vPrice = (TextView) convertView.findViewById(R.id.price);
				vIsStick = convertView.findViewById(R.id.product_is_stick);
				vDealerName = (TextView) convertView.findViewById(R.id.dealer_name);
				vCommission = (TextView) convertView.findViewById(R.id.commission);
			}
		}
	}
}
