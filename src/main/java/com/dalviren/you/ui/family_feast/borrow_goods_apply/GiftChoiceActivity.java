/*
 * Shows a searchable, paged list of products fetched by POST from the family-borrow product
 * endpoint, and lets the user add any of them to the local FeastOrderGift table. Swipe refresh, a
 * tap on the failure layout and the keyboard search action all rerun the page-1 request with the
 * current search text. Auto load-more asks for the next page and appends it to the same adapter.
 * Both requests parse the reply through ParseDataHandler, first executeParseData and then
 * onResult, and both turn load-more off when fewer than a full page came back. Tapping a row's add
 * icon raises that SKU's stored count by one, or stores it with count 1.
 */
package com.dalviren.you.ui.family_feast.borrow_goods_apply;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.FeastOrderGift;
import com.dalviren.you.model.FeastOrderGiftDao;
import com.dalviren.you.util.DBUtil;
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

/**
 * 礼品选取列表、
 */

public class GiftChoiceActivity extends BaseActivity {

    private EditText vSearchEdit;
    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;
    /**
     * Null until the first successful page-1 reply builds it. The search action sets it back to
     * null so the next reply builds a fresh one. getMoreProductListRequest reads its count to
     * choose the page.
     */
    private PlatformProductAdapter mAdapter;

    /**
     * Sent as pageNumber. A reply shorter than this is taken as the last page: 7 items turns
     * load-more off, and 10 items keeps it on.
     */
    private final static int DEFAULT_PAGE_SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feast_gift_choice);
        initToolBar(R.string.select_gift, 0, R.color.white);

        initView();
        setListener();

        // First load of page 1, using whatever text the search box holds.
        getProductListRequest();
    }

    @Override
    protected void initView() {
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        // Registers the swipe layout as the content that the status layout switches to and from.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vListView = (XListView) findViewById(R.id.listView);
        // The surrounding SwipeRefreshLayout handles refresh, so the list's own pull refresh is
        // off. Only its load-more callback does work.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vSearchEdit = (EditText) findViewById(R.id.et_search);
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
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                getMoreProductListRequest();
            }
        });
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the request layout while page 1 is retried.
                vStatusSwitchLayout.showRequestLayout();
                getProductListRequest();
            }
        });


        vSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandle = false;
                // The request is only queued here and its reply arrives later. By then mAdapter is
                // already null, so onResult builds and sets a new adapter. Clearing the list first
                // also removes the old results while the request layout shows.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftInput(vListView);
                    getProductListRequest();

                    mAdapter = null;
                    vListView.setAdapter(null);
                    vStatusSwitchLayout.showRequestLayout();


                    isHandle = true;
                }

                // Returning true consumes only the search action. Any other editor action falls
                // through to default handling.
                return isHandle;
            }
        });
    }

    /**
     * Holds the list it is given rather than a copy. notifySetDataChanged swaps it and addMoreData
     * appends into it. getItem and getItemId return placeholders; getView reads mList directly.
     */
    private class PlatformProductAdapter extends BaseAdapter {
        private List<FeastOrderGift> mList;

        private PlatformProductAdapter(List<FeastOrderGift> list) {
            mList = list;
        }

        @Override
        public int getCount() {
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
            // Rows are recycled through the ViewHolder stored in the view's tag. Every field is
            // set on each bind so a reused row keeps nothing from its earlier product.
            final FeastOrderGift product = mList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_platfrom_product, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(product.getSkuName());
            // The marker shows only when isStick equals "1". TextUtils.equals also accepts a null
            // value.
            holder.vIsStick.setVisibility(TextUtils.equals("1", product.getIsStick()) ? View.VISIBLE : View.GONE);

            if (TextUtils.isEmpty(product.getPromotionType())) {
                holder.vTag.setVisibility(View.GONE);
            } else {
                holder.vTag.setVisibility(View.VISIBLE);
                holder.vTag.setText(product.getPromotionType());
            }

            // Builds the price with two decimals, e.g. "12.5" becomes "￥12.50". The spans below
            // split it at the first '.', so the string must always contain one; the "0.00" pattern
            // with US symbols guarantees that.
            String price = "\uffe5" + new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(NumFormatUtils.stringToDouble(product.getProductPrice()));
            SpannableString styledText = new SpannableString(price);
            // Three spans split the text. For "￥12.50" the '.' is at index 3, so style1 covers
            // [0,1) for "￥", style2 covers [1,3) for "12", and style1 covers [3,6) for ".50".
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style2), 1, price.indexOf("."), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), price.indexOf("."), price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.vPrice.setText(styledText, TextView.BufferType.SPANNABLE);

            // The image URL is the OSS prefix plus the SKU image path. The default product image
            // is used both while loading and on error.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vProductImage);

            holder.vAddCart.setImageResource(R.mipmap.ic_giveaway_add_big);
            // The listener is set again on each bind so the captured product matches the row's
            // current position.
            holder.vAddCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addProductToDB(product);
                }
            });
            return convertView;
        }

        /**
         * 数据类更新内容
         */

        private void notifySetDataChanged(List<FeastOrderGift> list) {
            mList = list;
            notifyDataSetChanged();
        }

        /**
         * 数据类下方添加内容
         */

        private void addMoreData(List<FeastOrderGift> list) {
            mList.addAll(list);
            notifyDataSetChanged();
        }

        class ViewHolder {
            private ImageView vProductImage;
            private View vIsStick;
            private TextView vProductName;
            private TextView vPrice;
            private TextView vTag;
            private ImageView vAddCart;

            public ViewHolder(View view) {
                vProductImage = (ImageView) view.findViewById(R.id.product_image);
                vAddCart = (ImageView) view.findViewById(R.id.iv_add_cart);
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vTag = (TextView) view.findViewById(R.id.tag);
                vPrice = (TextView) view.findViewById(R.id.price);
                vIsStick = view.findViewById(R.id.product_is_stick);
            }
        }
    }

    /**
     * Finds the stored row by SkuId. If it exists, its count string is raised by one, so "2"
     * becomes "3". Otherwise the tapped object itself is given count "1" and saved. The success
     * toast shows in both cases.
     */
    private void addProductToDB(FeastOrderGift orderGift) {
        FeastOrderGiftDao orderGiftDao = DBUtil.getDaoSession(mContext).getFeastOrderGiftDao();
        FeastOrderGift savedGift = orderGiftDao.queryBuilder().where(FeastOrderGiftDao.Properties.SkuId.eq(orderGift.getSkuId())).unique();
        if (savedGift != null) {
            savedGift.setSkuNum(String.valueOf(NumFormatUtils.stringToInt(savedGift.getSkuNum()) + 1));
            orderGiftDao.update(savedGift);
        } else {
            orderGift.setSkuNum("1");
            orderGiftDao.save(orderGift);
        }

        showToast(R.string.add_success);
    }

    /**
     * 获取商品信息
     */

    private void getProductListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/product/getProductListForFamilyBorrow";
        Map<String, String> map = new ArrayMap<>();
        map.put("skuName", vSearchEdit.getText().toString().trim());
        map.put("pageOffset", "1");
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // Stops the swipe spinner on any reply, before parsing.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String responseString) {
                        // The product list is parsed and attached only when the code is
                        // SUCCESS_CODE. On any other code, responseObject is left unset for
                        // onResult.
                        BaseResponseData responseData = JsonUtil.toObject(responseString, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<FeastOrderGift> list = JsonUtil.parseFeastGiftList(responseString);
                            responseData.setResponseObject(list);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<FeastOrderGift> list = (List<FeastOrderGift>) responseData.getResponseObject();
                            // The first success creates the adapter. Later successes replace its
                            // list, so a refresh drops any pages loaded earlier and shows page 1
                            // again.
                            if (mAdapter == null) {
                                mAdapter = new PlatformProductAdapter(list);
                                vListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifySetDataChanged(list);
                            }
                            // Exactly 10 items keeps load-more on. If no more exist, the next page
                            // returns 0 items and turns it off then.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }

                            // A successful but empty reply, such as a search with no match, shows
                            // the no-data layout.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            // On an error code, the failure layout appears only when no adapter
                            // exists yet, so results already shown stay visible.
                            handlerException(responseData);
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
                // A network error shows the failure layout when there is no adapter or the adapter
                // holds no rows.
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });

        // Sends the application's cookie in the headers. The request is tagged with TAG so Volley
        // can cancel it together with others under that tag.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取商品信息
     */

    private void getMoreProductListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/product/getProductListForFamilyBorrow";
        Map<String, String> map = new ArrayMap<>();
        map.put("skuName", vSearchEdit.getText().toString().trim());
        // The page to request follows from the rows already held, using integer division. 20 rows
        // asks for page 3, and 25 rows also asks for page 3. mAdapter must exist here.
        map.put("pageOffset", "" + (mAdapter.getCount() / DEFAULT_PAGE_SIZE + 1));
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String responseString) {
                        BaseResponseData responseData = JsonUtil.toObject(responseString, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<FeastOrderGift> list = JsonUtil.parseFeastGiftList(responseString);
                            responseData.setResponseObject(list);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        // The load-more footer is reset on every reply, whether it succeeded or
                        // not.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<FeastOrderGift> list = (List<FeastOrderGift>) responseData.getResponseObject();
                            // The page is appended only if an adapter still exists. A search may
                            // have cleared it since the request was sent, and then the page is
                            // dropped.
                            if (mAdapter != null) {
                                mAdapter.addMoreData(list);
                            }

                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }

                        } else {
                            // On an error code, the loaded rows stay as they are and load-more
                            // stays in its previous state.
                            handlerException(responseData);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only resets the footer and shows the error message. The list
                // is left unchanged.
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        });

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }
}
