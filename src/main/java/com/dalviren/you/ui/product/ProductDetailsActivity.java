/*
 * Shows one product's details. onCreate reads the store id, dealer product id, source and
 * common-product flag from the launching Intent, picks an endpoint, and posts a Volley request; a
 * successful reply fills the banner, name, price, commission, promotion row, cart badge and a
 * three-page ViewPager of web fragments. While loading, a separate request toolbar and layout are
 * shown, and after a failure a tap on the failure layout sends the request again. The collapsing
 * app bar and the two head tabs drive each other: scrolling fades the toolbar, tab and status bar
 * and selects a tab, while tapping a tab expands or collapses the bar. The info field is set only
 * on success, and the add-to-cart and promotion screens wait for it.
 */
package com.dalviren.you.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.constants.Variable;
import com.dalviren.you.event.UpdateCartNumEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ProductInfo;
import com.dalviren.you.ui.cart.CartActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.ScreenUtil;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.BannerView;
import com.dalviren.you.widget.MyProgressDialog;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description  商品详情页
 */
public class ProductDetailsActivity extends BaseActivity {

    // 商品介绍标签
    private static final String TAB_CONTENT[] = {"商品介绍", "属性参数", "商品卖点"};
    // 商品Tab
    private static final String TAB_STATE[] = {"商品", "详情"};

    private TabLayout vHeadTab, vTabLayout;
    private Toolbar vRequestToolBar;
    private View vStatusBarView, vRequesyLayout, vHandleLayout, vPromotionLayout;
    private AppBarLayout vAppBarLayout;
    private TextView vCartNumText, vShelfLife, vDealerName, vNorms, vPromotionType, vPromotionName, vProductPrice;
    private TextView vProductName, vProductCommission;
    private ViewPager vViewpager;
    private BannerView vBannerView;
    private StatusSwitchLayout vStatusSwitchLayout;
    private TabLayout.Tab vProductTab, vDeailsTab;

    /**
     * Holds the web fragments the adapter creates, indexed by page position, so
     * setDetailsViewScroll2Top can reach them. A slot stays null until its page is first built,
     * and the three slots match the three TAB_CONTENT titles.
     */
    private ProductWebViewFragment mFragments[] = new ProductWebViewFragment[3];  // 存放详情查看详情、参数、卖点
    private String url, dealerProductId, storeId, source;
    /**
     * Read from the Intent with a default of false. It picks the request URL and decides whether
     * the handle layout is shown.
     */
    private boolean isCommonProduct;  // 普通商品
    /**
     * Null until a successful response reaches setDataToView. The add-to-cart and promotion click
     * handlers do nothing while it is null.
     */
    private ProductInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent status bar lets the layout draw under the system status bar, which is why
        // initView sizes the status bar placeholder views to the status bar height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_product_details);
        initToolBar(" ", "", R.color.transparent);
        // Order matters here. initView reads the Intent extras, initData needs isCommonProduct to
        // choose url, and getProductInfoRequest needs url and the ids.
        initView();
        initData();
        setListener();
        getProductInfoRequest();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Common products use the getCommonProductInfo endpoint and hide the handle layout. All
        // other products use getProductInfo and show it.
        if (isCommonProduct) {
            url = HttpHelper.HTTP_URL + "/inter/product/getCommonProductInfo";
            vHandleLayout.setVisibility(View.GONE);
        } else {
            url = HttpHelper.HTTP_URL + "/inter/product/getProductInfo";
            vHandleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        storeId = getIntent().getStringExtra("store_id");
        dealerProductId = getIntent().getStringExtra("dealer_product_id");
        isCommonProduct = getIntent().getBooleanExtra("is_common_product", false);
        source = getIntent().getStringExtra("source");
        int statusHeight = ScreenUtil.getStatusBarHeight(mContext);
        // 通过获取状态栏高度来重置状态栏颜色
        vStatusBarView = findViewById(R.id.status_bar_view);
        ViewGroup.LayoutParams linearParams = vStatusBarView.getLayoutParams();
        linearParams.height = statusHeight;
        vStatusBarView.setLayoutParams(linearParams);
        // The second placeholder gets the same height by editing its existing LayoutParams object
        // in place.
        findViewById(R.id.status_bar_view2).getLayoutParams().height = statusHeight;
        vRequesyLayout = findViewById(R.id.layout_request); // 网络请求中
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        View vContentLayout = findViewById(R.id.layout_content);
        vStatusSwitchLayout.setContentView(vContentLayout);
        vHeadTab = (TabLayout) findViewById(R.id.head_tab);
        vProductTab = vHeadTab.newTab().setText(TAB_STATE[0]);
        vDeailsTab = vHeadTab.newTab().setText(TAB_STATE[1]);
        vHeadTab.addTab(vProductTab);
        vHeadTab.addTab(vDeailsTab);
        // 初始化选择状态
        vProductTab.select();
        vAppBarLayout = (AppBarLayout) findViewById(R.id.layout_app_bar);
        vViewpager = (ViewPager) findViewById(R.id.viewpager);
        vTabLayout = (TabLayout) findViewById(R.id.tablayout);
        // Binding the ViewPager makes this TabLayout take its tab titles from the adapter's
        // getPageTitle once an adapter is set.
        vTabLayout.setupWithViewPager(vViewpager);

        vRequestToolBar = (Toolbar) findViewById(R.id.toolbar_request);
        vRequestToolBar.setTitle(R.string.product_details);
        // The request toolbar serves as the action bar while data loads, and setDataToView later
        // switches the action bar to vToolbar.
        setSupportActionBar(vRequestToolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mMyProgressDialog = new MyProgressDialog(mContext, R.style.dialog);

        vBannerView = (BannerView) findViewById(R.id.bannerview);
        // Sets the banner's height equal to its width, Variable.WIDTH, so the image area is
        // square.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Variable.WIDTH, (int) (Variable.WIDTH * 1F));
        vBannerView.setLayoutParams(params);
        vProductName = (TextView) findViewById(R.id.tv_product_name);
        vProductPrice = (TextView) findViewById(R.id.tv_product_price);
        vProductCommission = (TextView) findViewById(R.id.tv_commission);
        vPromotionType = (TextView) findViewById(R.id.promotion_type);
        vPromotionName = (TextView) findViewById(R.id.promotion_name);
        vNorms = (TextView) findViewById(R.id.tv_norms);
        vShelfLife = (TextView) findViewById(R.id.tv_shelf_life);
        vDealerName = (TextView) findViewById(R.id.tv_dealer_name);
        vCartNumText = (TextView) findViewById(R.id.tv_cart_num);
        vHandleLayout = findViewById(R.id.layout_handle);
        vPromotionLayout = findViewById(R.id.layout_promotion);
    }

    @Override
    protected void setListener() {
        try {
            // 通过反射取得Tab的View，为其设置点击事件
            Field field = vProductTab.getClass().getDeclaredField("view");
            field.setAccessible(true); // 值为true，使用反射时取消Java语言访问检查
            View v = (View) field.get(vProductTab);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the product tab fully expands the app bar and returns every created
                    // detail page to its top.
                    vAppBarLayout.setExpanded(true, true);
                    setDetailsViewScroll2Top();
                }
            });
            Field tabViewField = vDeailsTab.getClass().getDeclaredField("view");
            tabViewField.setAccessible(true); // 值为true，使用反射时取消Java语言访问检查
            View tabView = (View) tabViewField.get(vDeailsTab);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the details tab collapses the app bar, and the offset listener then
                    // selects the details tab once the bar is fully collapsed.
                    vAppBarLayout.setExpanded(false, true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        vAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // 根据折叠比例调整标题栏、Tab及状态栏的透明度
                int scrollRangle = appBarLayout.getTotalScrollRange();
                // i is the fraction collapsed, from 0 when fully expanded to 1 when fully
                // collapsed. For example, an offset of -150 with a range of 300 gives i = 0.5.
                float i = Math.abs(verticalOffset) * 1f / scrollRangle;
                vToolbar.setBackgroundColor(Utils.colorTransparenToWhite(i));
                vHeadTab.setAlpha(i);
                // The head tab is hidden while less than a fifth collapsed and shown from 0.2
                // upward.
                if (i < 0.2) {
                    vHeadTab.setVisibility(View.INVISIBLE);
                } else {
                    vHeadTab.setVisibility(View.VISIBLE);
                }
                // Below half collapsed the status bar view fades in twice as fast as i: i = 0.3
                // gives alpha 0.6, while i = 0.7 gives alpha 0.7.
                vStatusBarView.setAlpha(i < 0.5F ? 2 * i : i);
                // Fully collapsed selects the details tab, and any other position selects the
                // product tab. Each select is guarded by isSelected, so the many offset callbacks
                // during a scroll do not reselect a tab that is already selected.
                if (Math.abs(verticalOffset) == scrollRangle) {
                    // 折叠高度等于scrollRange
                    if (!vDeailsTab.isSelected()) {
                        vDeailsTab.select();
                    }
                } else if (verticalOffset == 0) {
                    // 完全展开
                    if (!vProductTab.isSelected()) {
                        vProductTab.select();
                    }
                } else {
                    // 折叠中
                    if (!vProductTab.isSelected()) {
                        vProductTab.select();
                    }
                }
            }
        });
        // 跳转到购物车
        findViewById(R.id.layout_skip_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CartActivity.class);
                // Passes storeId on so the cart screen opens for the same store.
                intent.putExtra("store_id", storeId);
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_add_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-to-cart dialog screen only after product data has loaded, because
                // the dealer and SKU ids come from info.
                if (info != null) {
                    Intent intent = new Intent(mContext, AddProductToCartDialogActivity.class);
                    intent.putExtra("store_id", storeId);
                    intent.putExtra("dealer_id", info.getDealerId());
                    intent.putExtra("sku_id", info.getSkuId());
                    startActivityNoAnim(intent);
                }
            }
        });

        vPromotionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the loaded promotion type and name to the promotion screen, and does
                // nothing before info is set.
                if(info != null) {
                    Intent intent = new Intent(mContext, PromotionInfoActivity.class);
                    intent.putExtra("promotion_type", info.getPromotionType());
                    intent.putExtra("promotion_name", info.getPromotionName());
                    startActivityNoAnim(intent);
                }
            }
        });

        // 请求失败时，重新打开请求
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the request layout again, then resends the same request using the url and
                // ids set in onCreate.
                vStatusSwitchLayout.showRequestLayout();
                getProductInfoRequest();
            }
        });
    }

    /**
     * 设置详情查看详情、参数、卖点的scroll 到顶部
     */
    private void setDetailsViewScroll2Top() {
        // Pages that have not been built yet have null slots and are skipped.
        for (int i = 0; i < mFragments.length; i++) {
            ProductWebViewFragment fragment = mFragments[i];
            if (fragment != null) {
                fragment.setContentScroll2Top();
            }
        }
    }

    /**
     * 将数据设置到View中
     */
    private void setDataToView(ProductInfo info) {
        // Storing info here enables the add-to-cart and promotion click handlers.
        this.info = info;
        vRequesyLayout.setVisibility(View.GONE);
        vStatusSwitchLayout.showContentLayout();
        // Replaces the loading toolbar with vToolbar, whose background the app bar offset listener
        // fades.
        setSupportActionBar(vToolbar);

        // banner 轮播图加载数据
        vBannerView.setImagesUrl(info.getSkuImageList());
        // 商品名称
        vProductName.setText(info.getSkuName());
        vPromotionType.setText(info.getPromotionType());
        vPromotionName.setText(info.getPromotionName());
        vNorms.setText(info.getNormms()); // 规格
        vShelfLife.setText(info.getExpirationDays()); // 保质期
        vDealerName.setText(info.getDealerName()); //供应商

        DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        // US symbols make the decimal separator '.' on any device locale. For example, a price
        // string of "12.5" becomes "￥12.50".
        String str = "￥" + format.format(NumFormatUtils.stringToDouble(info.getProductPrice()));
        SpannableString styledText = new SpannableString(str);
        styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Splits the price at its first '.': the yuan sign and the decimals get style1, the
        // whole-number part gets style2. The "0.00" pattern with US symbols always yields a '.',
        // e.g. 12.5 -> "￥12.50" gives spans [0,1), [1,3), [3,6).
        styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style2), 1, str.indexOf("."), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(mContext, R.style.product_detail_money_text_style1), str.indexOf("."), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        vProductPrice.setText(styledText, TextView.BufferType.SPANNABLE);  // 商品价格

        // 自营商品不显示佣金
        if (TextUtils.equals("1", info.getIsSelf())) {
            vProductCommission.setVisibility(View.GONE);
        } else {
            vProductCommission.setVisibility(View.VISIBLE);
            // The commission uses the same "0.00" format, for example "3" becomes "3.00", and is
            // placed with the sell unit name into the commission_style string.
            String commission = format.format(NumFormatUtils.stringToDouble(info.getCommission()));
            vProductCommission.setText(getString(R.string.commission_style, commission, info.getSellUnitName()));
        }
        // 促销类型以及名称
        if (TextUtils.isEmpty(info.getPromotionType()) && TextUtils.isEmpty(info.getPromotionName())) {
            vPromotionLayout.setVisibility(View.GONE);
            vPromotionType.setText(info.getPromotionType());
            vPromotionName.setText(info.getPromotionName());
        } else {
            vPromotionLayout.setVisibility(View.VISIBLE);
        }
        // The initial cart badge comes from the product response, and later changes arrive through
        // the UpdateCartNumEvent subscriber.
        setCartNum(info.getShoppingCartNumber());
        // 商品介绍、属性参数、商品卖点
        ArrayList<String> list = new ArrayList<String>();
        list.add(info.getProductIntro());
        list.add(info.getProperty());
        list.add(info.getSellIntr());
        // The three strings are added in TAB_CONTENT order, so page 0 is the intro, page 1 the
        // properties and page 2 the selling points.
        ProductDetailsAdapter detailsAdapter = new ProductDetailsAdapter(getSupportFragmentManager(), list);
        vViewpager.setAdapter(detailsAdapter);
    }

    /**
     * EventBus subscriber for cart count changes. POSTING delivers the event on whatever thread
     * posted it, and the handler passes the count to the String overload.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void setCartNum(UpdateCartNumEvent event) {
        String cartNum = event.cartNum;
        setCartNum(cartNum);
    }

    private void setCartNum(String cartNum) {
        // A count of 1 to 99 is shown as written, above 99 the cart_num_large string replaces it,
        // and 0 or less hides the badge. For example, "120" shows the large-count string and "0"
        // hides the badge.
        if (NumFormatUtils.stringToInt(cartNum) > 0) {
            vCartNumText.setVisibility(View.VISIBLE);
            vCartNumText.setText(cartNum);
            if (NumFormatUtils.stringToInt(cartNum) > 99) {
                vCartNumText.setText(getResources().getString(R.string.cart_num_large));
            }
        } else {
            vCartNumText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 请求商品详情数据
     */
    private void getProductInfoRequest() {
        // The form parameters come straight from the Intent extras read in initView.
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("dealerProductId", dealerProductId);
        map.put("storeId", storeId);
        map.put("source", source);
        // The tag lets the base class cancel this request by TAG.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // ParseDataHandler is given mHandler and the raw response.
                        // executeParseData builds the result object, and onResult receives it
                        // after start() is called.
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                // The ProductInfo is parsed and attached only when the response
                                // code is the success code. Any other code returns the base result
                                // without a response object.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    ProductInfo info = JsonUtil.parseProductInfo(data);
                                    result.setResponseObject(info);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                // Success fills the views. Any other code is passed to
                                // handlerException and then switches to the failure layout, whose
                                // click listener allows a retry.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    ProductInfo info = (ProductInfo) t.getResponseObject();
                                    setDataToView(info);
                                } else {
                                    handlerException(t);
                                    vStatusSwitchLayout.showFailureLayout();
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport-level Volley error shows the network error message and the
                        // same failure layout as a rejected response.
                        showNetErrorInfo();
                        vStatusSwitchLayout.showFailureLayout();
                    }
                });
        // The headers carry the cookie held by the application object, and the parameter map is
        // converted by Utils.getParams before the request is queued.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Supplies the three detail pages. It builds each ProductWebViewFragment from the string at
     * the same position and records it in the activity's mFragments array.
     */
    private class ProductDetailsAdapter extends FragmentPagerAdapter {

        private List<String> list;

        ProductDetailsAdapter(FragmentManager fm, List<String> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // 复用已创建的Fragment
            ProductWebViewFragment fragment = mFragments[position];
            if (fragment == null) {
                fragment = ProductWebViewFragment.newInstance(list.get(position));
                mFragments[position] = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count is fixed at the number of TAB_CONTENT titles, which equals the three
            // strings setDataToView passes in and the size of mFragments.
            return TAB_CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page titles are the three TAB_CONTENT strings, which setupWithViewPager shows in
            // vTabLayout.
            return TAB_CONTENT[position];
        }
    }
}
