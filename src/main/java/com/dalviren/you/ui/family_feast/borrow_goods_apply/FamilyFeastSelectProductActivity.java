/*
 * Shows a searchable, paged list of server products and lets the user add them to a local borrow
 * list kept in the BorrowProduct table. Page 1 is fetched on start, on swipe refresh, on retry and
 * on a search action; load-more appends later pages, and any page shorter than DEFAULT_PAGE_SIZE
 * turns load-more off. Each add tap inserts the product or raises its stored quantity, then
 * recounts the table to update the commit button, which onResume also does. When opened with the
 * "isFirst" extra on a fresh start, the local borrow, gift and client tables are emptied first,
 * and commit then opens the apply screen instead of going back.
 */
package com.dalviren.you.ui.family_feast.borrow_goods_apply;

import android.content.Intent;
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
import com.dalviren.you.model.BorrowProduct;
import com.dalviren.you.model.BorrowProductDao;
import com.dalviren.you.model.FeastClientDao;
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
 * 选择平台商品
 */

public class FamilyFeastSelectProductActivity extends BaseActivity
{

    /**
     * Its label and enabled state come from the summed quantities in the BorrowProduct table, not
     * from the list on screen.
     */
    private TextView        vCommitView;
    private XListView       vListView;
    private EditText        vSearchEdit;

    /**
     * Null means no list has been bound yet; the first successful page-1 response creates it, and
     * a search sets it back to null so the next response builds a fresh adapter.
     */
    private PlatformProductAdapter mAdapter;

    private StatusSwitchLayout  vStatusSwitchLayout;
    private SwipeRefreshLayout  vSwipeRefreshLayout;

    /**
     * Sent as the pageNumber parameter and used as the last-page test: a response with fewer rows
     * than this disables load-more.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Read from the intent extra; it decides both whether the local tables are wiped on entry and
     * where the commit button leads.
     */
    private boolean isFirst; // 是否为第一次进入此页面
    /**
     * Prevents the local tables from being wiped again when the activity is recreated with saved
     * state.
     */
    private boolean isRestored; // 是否为重建的页面

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be set before initView, which reads it to decide whether to clear the tables.
        isRestored = savedInstanceState != null;
        setContentView(R.layout.activity_family_feast_select_product);
        initToolBar(R.string.select_product, 0, R.color.white);
        initView();
        setListener();
        // Runs after initView because the request reads the search box text as skuName; on first
        // entry that text is normally empty.
        getProductListRequest();
    }

    @Override
    protected void initView()
    {
        isFirst = getIntent().getBooleanExtra("isFirst", false);
        // Only a fresh entry flagged as first clears the tables, so a recreated activity keeps the
        // items already chosen.
        if (isFirst && !isRestored)
            clearBorrowGoodsFromDB();

        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        View vContentLayout = findViewById(R.id.layout_content);
        // The status layout swaps this content view with its request, failure and no-data views.
        vStatusSwitchLayout.setContentView(vContentLayout);
        vListView = (XListView) findViewById(R.id.listView);
        vSearchEdit = (EditText) findViewById(R.id.et_search);
        vCommitView = (TextView) findViewById(R.id.tv_commit);
    }

    @Override
    protected void setListener()
    {
        // Pull-down reloads page 1, and the response replaces the adapter's data rather than
        // appending.
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getProductListRequest();
            }
        });
        vListView.setXListViewListener(new XListView.IXListViewListener()
        {
            // Left empty because pull-to-refresh is handled by the SwipeRefreshLayout; the
            // XListView is used here only for load-more.
            @Override
            public void onRefresh()
            {

            }

            @Override
            public void onLoadMore()
            {
                getMoreProductListRequest();
            }
        });

        // Tapping the failure view shows the loading state and retries page 1.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vStatusSwitchLayout.showRequestLayout();
                getProductListRequest();
            }
        });

        vSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The request is queued before the adapter is cleared, but its response arrives
                // later, so onResult sees a null adapter and builds a new one for the search
                // results; a failure then shows the failure layout because nothing is bound.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    Utils.hideSoftInput(vListView);
                    getProductListRequest();
                    mAdapter = null;
                    vListView.setAdapter(null);
                    vStatusSwitchLayout.showRequestLayout();
                    return true;
                }
                return false;

            }
        });

        vCommitView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In the first-entry flow the apply screen is opened and this screen finished;
                // otherwise it simply returns to the caller.
                if (isFirst)
                {
                    Intent intent = new Intent(mContext, FamilyFeastBorrowGoodsApplyActivity.class);
                    startActivity(intent);
                    finish();
                } else
                    goBack();
            }
        });
    }

    /**
     * Looks the product up by SkuId; if a row exists its quantity is incremented (stored "2"
     * becomes "3"), otherwise the product is saved with quantity "1". The passed object is the
     * adapter's list item, so its skuNum is overwritten before saving. The commit label is
     * recounted afterwards.
     */
    private void addProductToDB(BorrowProduct product)
    {

        BorrowProductDao mBorrowProductDao = DBUtil.getDaoSession(mContext).getBorrowProductDao();
        BorrowProduct borrowProduct = mBorrowProductDao.queryBuilder()
                .where(BorrowProductDao.Properties.SkuId.eq(product.getSkuId())).unique();

        if (borrowProduct != null)
        {//如果此商品存在,则商品数量加1
            borrowProduct.setSkuNum(String.valueOf(NumFormatUtils.stringToInt(borrowProduct.getSkuNum()) + 1));
            mBorrowProductDao.update(borrowProduct);
        } else
        {
            product.setSkuNum("1");
            mBorrowProductDao.save(product);

        }
        showToast(R.string.add_success);
        getBorrowProductFromDB();
    }

    /**
     * Sums skuNum over every stored row, e.g. rows with "2" and "3" give 5 and the label becomes
     * the OK text plus "(5)"; an empty table gives 0, which disables the button and drops the
     * count.
     */
    private void getBorrowProductFromDB()
    {

        BorrowProductDao mBorrowProductDao = DBUtil.getDaoSession(mContext).getBorrowProductDao();
        List<BorrowProduct> list = mBorrowProductDao.loadAll();
        int sumProductNum = 0;
        if (list != null && list.size() > 0)
        {
            for (BorrowProduct product : list)
            {
                sumProductNum = sumProductNum + NumFormatUtils.stringToInt(product.getSkuNum());
            }
        }
        if (sumProductNum > 0)
        {
            vCommitView.setEnabled(true);
            vCommitView.setText(getString(R.string.ok_label2) + "(" + sumProductNum + ")");
        } else
        {
            vCommitView.setEnabled(false);
            vCommitView.setText(getString(R.string.ok_label2));
        }
    }

    /**
     * Empties the borrow product, order gift and client tables together so a new application
     * starts with no leftover data.
     */
    private void clearBorrowGoodsFromDB()
    {
        BorrowProductDao mBorrowProductDao = DBUtil.getDaoSession(mContext).getBorrowProductDao();
        mBorrowProductDao.deleteAll();

        FeastOrderGiftDao feastOrderGiftDao = DBUtil.getDaoSession(mContext).getFeastOrderGiftDao();
        feastOrderGiftDao.deleteAll();

        FeastClientDao feastClientDao = DBUtil.getDaoSession(mContext).getFeastClientDao();
        feastClientDao.deleteAll();
    }

    //请求商品列表
    private void getProductListRequest()
    {
        // Always asks for page 1 (pageOffset is 1-based) with the current trimmed search text.
        String url = HttpHelper.HTTP_URL + "/inter/product/getProductListForFamilyBorrow";
        Map<String, String> map = new ArrayMap<>();
        map.put("skuName", vSearchEdit.getText().toString().trim());
        map.put("pageOffset", "1");
        map.put("pageNumber",DEFAULT_PAGE_SIZE + "");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Log.d("response", response);
                // Stops the swipe spinner before parsing, whatever the result.
                vSwipeRefreshLayout.setRefreshing(false);
                // Parsing is split in two: executeParseData turns the raw string into a
                // BaseResponseData, and onResult applies it to the views through the handler
                // passed in.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>()
                {
                    @Override
                    public BaseResponseData executeParseData(String data)
                    {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The product list is attached only for a success code, so onResult must
                        // check the code before casting the response object.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode()))
                        {
                            List<BorrowProduct> list = JsonUtil.parseCarSalesProductList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t)
                    {

                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode()))
                        {
                            List<BorrowProduct> list = (List<BorrowProduct>) t.getResponseObject();
                            // First load binds a new adapter; later page-1 loads replace its list,
                            // which also drops any pages appended by load-more.
                            if (mAdapter == null)
                            {
                                mAdapter = new PlatformProductAdapter(list);
                                vListView.setAdapter(mAdapter);
                            } else
                            {
                                mAdapter.notifySetDataChanged(list);
                            }
                            // For example, 7 rows means the last page and load-more is turned off;
                            // exactly 10 rows keeps it on even if the next page turns out empty.
                            if (list.size() < DEFAULT_PAGE_SIZE)
                            {
                                vListView.setPullLoadEnable(false, 0);
                            } else
                            {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // An empty successful result shows the no-data view instead of the
                            // list.
                            if (list.size() > 0)
                            {
                                vStatusSwitchLayout.showContentLayout();
                            } else
                            {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else
                        {
                            // A server-side error keeps whatever list is already shown; the
                            // failure view appears only when nothing has been bound yet.
                            handlerException(t);
                            if (mAdapter == null)
                                vStatusSwitchLayout.showFailureLayout();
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
                // A network error shows the failure view when there is no adapter or it has no
                // rows; otherwise the old list stays visible.
                if (mAdapter == null || mAdapter.getCount() == 0)
                {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // The header carries the application cookie; the tag lets the queue cancel requests for
        // this screen together.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    private void getMoreProductListRequest()
    {
        String url = HttpHelper.HTTP_URL + "/inter/product/getProductListForFamilyBorrow";
        Map<String, String> map = new ArrayMap<>();
        map.put("skuName", vSearchEdit.getText().toString().trim());
        // Next page number from rows already loaded using integer division, e.g. 20 rows gives
        // 20/10+1 = 3. This reads mAdapter.getCount(), so it needs an adapter to exist.
        map.put("pageOffset", mAdapter.getCount() / DEFAULT_PAGE_SIZE + 1 + "");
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
                            List<BorrowProduct> list = JsonUtil.parseCarSalesProductList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t)
                    {
                        // Load-more is stopped on success, on a server error and on a network
                        // error, so the footer never stays stuck loading.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode()))
                        {
                            List<BorrowProduct> list = (List<BorrowProduct>) t.getResponseObject();
                            // The adapter may have been cleared by a search while this request was
                            // in flight, in which case the page is dropped.
                            if (mAdapter != null)
                            {
                                mAdapter.addMoreData(list);
                            }

                            // Same last-page rule as the first page: fewer than 10 new rows
                            // disables further loading.
                            if (list.size() < DEFAULT_PAGE_SIZE)
                            {
                                vListView.setPullLoadEnable(false, 0);
                            } else
                            {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else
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
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Recounts the stored quantities each time the screen returns to the foreground, so
        // changes made on other screens show in the commit label.
        getBorrowProductFromDB();
    }

    //商品适配器
    private class PlatformProductAdapter extends BaseAdapter
    {

        /**
         * Replaced wholesale by notifySetDataChanged and extended in place by addMoreData.
         */
        private List<BorrowProduct> mList;

        private PlatformProductAdapter(List<BorrowProduct> list)
        {
            mList = list;
        }

        @Override
        public int getCount()
        {
            // A null list counts as zero rows.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position)
        {
            // getView reads mList directly, so item lookup through the adapter is not needed here.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled: a fresh view gets a ViewHolder stored in its tag, and a reused
            // view takes its holder back from the tag.
            final BorrowProduct product = mList.get(position);
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_platfrom_product, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vProductName.setText(product.getSkuName());
            // The stick marker shows only when isStick is exactly "1".
            holder.vIsStick.setVisibility(TextUtils.equals("1", product.getIsStick()) ? View.VISIBLE : View.GONE);

            // An empty promotion type hides the tag view; otherwise it shows the type text.
            if (TextUtils.isEmpty(product.getPromotionType()))
                holder.vTag.setVisibility(View.GONE);
            else
            {
                holder.vTag.setVisibility(View.VISIBLE);
                holder.vTag.setText(product.getPromotionType());
            }

            //设置价格Span
            String price = "\uFFE5" + new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(NumFormatUtils.stringToDouble(product.getProductPrice()));
            // The price is formatted with two decimals under Locale.US so the separator is always
            // ".", e.g. "12.5" becomes the currency sign plus "12.50". The spans then style the
            // sign (index 0 to 1) and the fraction from "." onward with one style, and the integer
            // digits between them with another.
            SpannableString styledText = new SpannableString(price);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style2), 1, price.indexOf("."), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), price.indexOf("."), price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.vPrice.setText(styledText, TextView.BufferType.SPANNABLE);

            //加载图片
            Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + product.getSkuImage()).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default).into(holder.vProductImage);

            //点击添加商品
            holder.vAddCart.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The listener is rebound on every bind, so a recycled row always adds the
                    // product of its current position.
                    addProductToDB(product);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is inflated.
         */
        class ViewHolder
        {

            private ImageView vProductImage;  //商品图片
            private View vAddCart;
            private TextView vProductName;  //商品名称
            private TextView vTag;
            private TextView vPrice; //商品价格

            private View vIsStick;

            public ViewHolder(View view)
            {
                vProductImage = (ImageView) view.findViewById(R.id.product_image);
                vAddCart = view.findViewById(R.id.iv_add_cart);
                vProductName = (TextView) view.findViewById(R.id.product_name);
                vTag = (TextView) view.findViewById(R.id.tag);
                vPrice = (TextView) view.findViewById(R.id.price);
                vIsStick = view.findViewById(R.id.product_is_stick);
            }
        }

        /**
         * Swaps in the new list reference and redraws.
         */
        private void notifySetDataChanged(List<BorrowProduct> list)
        {
            mList = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<BorrowProduct> list)
        {
            // Appends to the existing list in place, so mList must not be null here.
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }
}
