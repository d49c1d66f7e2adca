/*
 * Shows a store's products in two swipeable pages, page 0 for self-run products and page 1 for
 * other products, kept in step with a radio group, plus a right-hand filter drawer. The store id
 * from the launching Intent goes to both page fragments, the cart screen and the search screens.
 * Filter conditions are fetched per source with a POST request and parsed through
 * ParseDataHandler. Its executeParseData stores the result in one cache field per source, and its
 * onResult fills the drawer, so the drawer refetches only while that cache is null. Confirming or
 * resetting the drawer posts a ConfirmFilterProductEvent on EventBus, and two EventBus subscribers
 * keep the cart badge count current.
 */
package com.dalviren.you.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.CommitOrderSuccessEvent;
import com.dalviren.you.event.ConfirmFilterProductEvent;
import com.dalviren.you.event.UpdateCartNumEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ProductFilter;
import com.dalviren.you.ui.cart.CartActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.FilterView;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.togglebutton.ToggleButton;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商品列表
 * 商家自营，商家其他
 * 有筛选功能
 */
public class ProductListActivity extends BaseActivity {
    /**
     * Taken from the "store_id" Intent extra and passed unchanged to the fragments, the cart
     * screen and both search screens; it stays null if the extra is absent.
     */
    private String mStoreId;
    private TextView vCartNumText;

    private RadioButton vSelfRadioButton;
    private RadioButton vOtherRadioButton;
    private RadioGroup vProviderRadioGroup;
    private FilterView vFilterClassify;//分类
    private FilterView vFilterBrand;//品牌
    private DrawerLayout vDrawerLayout;
    private View vRightDrawer;
    private StatusSwitchLayout vDrawerStatusLayout;
    private ViewPager vViewPager;
    /**
     * Page fragments in pager order, index 0 self-run and index 1 other; ProductListAdapter reads
     * pages from this list, so the order must match the radio buttons and every getCurrentItem()
     * check.
     */
    private ArrayList<Fragment> mFragments;
    private View vIsShareLayout;
    private ToggleButton vIsShareToggleButton;

    /**
     * Cached filter conditions for self-run products; null until a fetch succeeds, and while null,
     * opening the drawer on that page starts a new fetch.
     */
    private ProductFilter mSelfFilterInfo;
    /**
     * Cached filter conditions for other products, filled and read the same way as
     * mSelfFilterInfo.
     */
    private ProductFilter mOtherFilterInfo;

    public static final String STICK_TAG = "1";//商品置顶红色标签
    public static final String SHARE = "1";//是可分享
    public static final String SHARE_NOT = "0";//不可分享
    /**
     * Product-source flags, used as the getProductFilter argument and as
     * ConfirmFilterProductEvent.isSelfSupport; pager index 0 maps to SELF_PRODUCT and any other
     * index to OTHER_PRODUCT.
     */
    public static final String SELF_PRODUCT = "1";//自营商品
    public static final String OTHER_PRODUCT = "0";//非自营商品

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        initToolBar(" ", getString(R.string.filtrate), R.color.white);
        initView();
        setListener();
        // Page 0 is shown first, so only self-run filters are prefetched; other-product filters
        // are fetched when the drawer first opens on page 1.
        getProductFilter(SELF_PRODUCT);
    }


    @Override
    protected void initView() {
        mStoreId = getIntent().getStringExtra("store_id");
        vCartNumText = (TextView) findViewById(R.id.tv_cart_num);
        View vDrawerContent = findViewById(R.id.drawer_layout_content);
        vDrawerStatusLayout = (StatusSwitchLayout) findViewById(R.id.drawer_status_layout);
        // The status layout wraps the drawer content so it can switch between the request, content
        // and failure views shown later.
        vDrawerStatusLayout.setContentView(vDrawerContent);
        vDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        vRightDrawer = findViewById(R.id.right_drawer);
        vFilterClassify = (FilterView) findViewById(R.id.filter_classify);
        vFilterBrand = (FilterView) findViewById(R.id.filter_brand);
        vIsShareToggleButton = (ToggleButton) findViewById(R.id.tb_is_share);
        vIsShareLayout = findViewById(R.id.layout_is_share);
        vProviderRadioGroup = (RadioGroup) findViewById(R.id.rg_product_type);
        vSelfRadioButton = (RadioButton) findViewById(R.id.rb_provider_self);
        vOtherRadioButton = (RadioButton) findViewById(R.id.rb_provider_other);
        vViewPager = (ViewPager) findViewById(R.id.viewpager);
        // With only two pages, a limit of 2 keeps both fragments alive while either one is shown.
        vViewPager.setOffscreenPageLimit(2);
        // Both fragments are built up front, so the adapter's null branch only runs if an entry is
        // later set to null.
        mFragments = new ArrayList<>();
        mFragments.add(SelfProductFragment.newInstance(mStoreId));
        mFragments.add(OtherProductFragment.newInstance(mStoreId));
        ProductListAdapter adapter = new ProductListAdapter(getSupportFragmentManager());
        vViewPager.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        // Swiping checks the matching radio button, and the radio listener below moves the pager,
        // so the two controls always show the same source.
        vViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        vSelfRadioButton.setChecked(true);
                        break;
                    case 1:
                        vOtherRadioButton.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        vProviderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_provider_self:
                        // Uses a smooth scroll; the resulting page selection checks the button
                        // that is already checked, so no further change follows.
                        vViewPager.setCurrentItem(0, true);
                        break;
                    case R.id.rb_provider_other:
                        vViewPager.setCurrentItem(1, true);
                        break;
                }
            }
        });

        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the filter drawer from the end edge, animated; its contents are filled in
                // onDrawerOpened.
                vDrawerLayout.openDrawer(GravityCompat.END, true);
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vDrawerLayout.closeDrawers();
            }
        });

        findViewById(R.id.layout_skip_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart screen gets the same store id as this list.
                Intent intent = new Intent(mContext, CartActivity.class);
                intent.putExtra("store_id", mStoreId);
                startActivity(intent);
            }
        });

        // Reset clears both selectors, then posts an event with only the source flag set. Brand,
        // category and share keep the defaults of ConfirmFilterProductEvent, so the current page
        // reloads unfiltered.
        findViewById(R.id.layout_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vFilterBrand.resetSelected();
                vFilterClassify.resetSelected();
                ConfirmFilterProductEvent confirmFilterEvent = new ConfirmFilterProductEvent();
                if (vViewPager.getCurrentItem() == 0)
                    confirmFilterEvent.isSelfSupport = SELF_PRODUCT;
                else
                    confirmFilterEvent.isSelfSupport = OTHER_PRODUCT;
                EventBus.getDefault().post(confirmFilterEvent);
                vDrawerLayout.closeDrawers();
            }
        });

        findViewById(R.id.layout_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmFilterProductEvent confirmFilterEvent = new ConfirmFilterProductEvent();
                // The share toggle only applies to self-run products, so isShare is filled in only
                // on page 0; onOtherProductPageSelect hides that row for page 1.
                if (vViewPager.getCurrentItem() == 0)
                {
                    confirmFilterEvent.isSelfSupport = SELF_PRODUCT;
                    confirmFilterEvent.isShare = vIsShareToggleButton.getButtonState() ? SHARE : SHARE_NOT;
                }
                else
                    confirmFilterEvent.isSelfSupport = OTHER_PRODUCT;
                // Brand and category come from the current FilterView selections, which hold data
                // for the page the drawer was opened on.
                confirmFilterEvent.brandId = vFilterBrand.getSelectId();
                confirmFilterEvent.categoryId = vFilterClassify.getSelectId();
                EventBus.getDefault().post(confirmFilterEvent);
                vDrawerLayout.closeDrawers();
            }
        });

        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each source has its own search screen, chosen by the current page.
                if (vViewPager.getCurrentItem() == 0) {
                    Intent intent = new Intent(mContext, SearchSelfProductActivity.class);
                    intent.putExtra("store_id", mStoreId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, SearchOtherProductActivity.class);
                    intent.putExtra("store_id", mStoreId);
                    startActivity(intent);
                }

            }
        });

        vDrawerStatusLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the failure view retries the fetch for the current page's source; a
                // success shows the content view again.
                if (vViewPager.getCurrentItem() == 0) {
                    getProductFilter(SELF_PRODUCT);
                } else {
                    getProductFilter(OTHER_PRODUCT);
                }
            }
        });

        // A click listener that does nothing still makes the loading view clickable, so taps on it
        // are consumed instead of reaching views underneath.
        vDrawerStatusLayout.getRequestLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        vDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // While the drawer slides in but is not yet fully open, the loading view covers
                // the old contents; onDrawerOpened then shows the right source.
                if (!vDrawerLayout.isDrawerOpen(drawerView))
                    vDrawerStatusLayout.showRequestLayout();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Picks the source from the radio button rather than the pager; the listeners
                // above keep the two the same.
                if (vSelfRadioButton.isChecked()) {
                    onSelfProductPageSelect();
                } else {
                    onOtherProductPageSelect();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Shows the cached self-run filters, with the share row, or fetches them when the cache is
     * null; in that case the fetch's onResult fills the views.
     */
    public void onSelfProductPageSelect() {
        if (mSelfFilterInfo == null) {
            getProductFilter(SELF_PRODUCT);
        } else {
            vIsShareLayout.setVisibility(View.VISIBLE);
            vFilterClassify.setDataToView(getString(R.string.classify), mSelfFilterInfo.getCategoryArray());
            vFilterBrand.setDataToView(getString(R.string.brand), mSelfFilterInfo.getBrandArray());
            vDrawerStatusLayout.showContentLayout();
        }
    }

    /**
     * Same as onSelfProductPageSelect for the other source, but hides the share row because the
     * confirm handler never sends isShare for these products.
     */
    public void onOtherProductPageSelect() {
        if (mOtherFilterInfo == null) {
            getProductFilter(OTHER_PRODUCT);
        } else {
            vIsShareLayout.setVisibility(View.GONE);
            vFilterClassify.setDataToView(getString(R.string.classify), mOtherFilterInfo.getCategoryArray());
            vFilterBrand.setDataToView(getString(R.string.brand), mOtherFilterInfo.getBrandArray());
            vDrawerStatusLayout.showContentLayout();
        }
    }

    /**
     * Updates the badge from the posted count. For example, "5" shows 5, "150" shows the
     * cart_num_large text, and "0" or any value up to 0 hides the badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setCartNum(UpdateCartNumEvent event) {

        if (NumFormatUtils.stringToInt(event.cartNum) > 0) {
            vCartNumText.setVisibility(View.VISIBLE);
            // The raw count is set first and then overwritten when it exceeds 99.
            vCartNumText.setText(event.cartNum);
            if (NumFormatUtils.stringToInt(event.cartNum) > 99) {
                vCartNumText.setText(getResources().getString(R.string.cart_num_large));
            }
        } else {
            vCartNumText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Subtracts the committed product count from the number currently shown on the badge. For
     * example, badge 5 with 3 committed leaves 2, and a result of 0 or less hides the badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommitOrderSuccess(CommitOrderSuccessEvent event){
        int currentCartNum = NumFormatUtils.stringToInt(vCartNumText.getText().toString()) - event.commitProductCount;
        if(currentCartNum > 0){
            vCartNumText.setVisibility(View.VISIBLE);
            vCartNumText.setText(currentCartNum + "");
            if (currentCartNum > 99) {
                vCartNumText.setText(getResources().getString(R.string.cart_num_large));
            }
        } else {
            vCartNumText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取商品筛选条件数据
     *
     * @param productSourse
     */
    private void getProductFilter(final String productSourse) {
        // The same endpoint serves both sources; productSourse only decides which cache field and
        // which views receive the parsed result.
        String url = HttpHelper.HTTP_URL + "/inter/product/getProductFilterCondition";
        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String paramString) {
                                // The filter is parsed and cached only for a success code, so a
                                // failed response leaves the old cache, possibly null, in place.
                                BaseResponseData baseResponseData = JsonUtil.toObject(paramString, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    ProductFilter productFilterInfo = JsonUtil.parseProductFilterCondition(paramString);
                                    if (TextUtils.equals(SELF_PRODUCT, productSourse)) {
                                        mSelfFilterInfo = productFilterInfo;
                                    } else {
                                        mOtherFilterInfo = productFilterInfo;
                                    }
                                }
                                return baseResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData content) {
                                // onResult reads the cache field that executeParseData just wrote
                                // for the same source, so it depends on that parse running first.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(content.getCode())) {
                                    vDrawerStatusLayout.showContentLayout();
                                    if (TextUtils.equals(SELF_PRODUCT, productSourse)) {
                                        vFilterClassify.setDataToView(getString(R.string.classify), mSelfFilterInfo.getCategoryArray());
                                        vFilterBrand.setDataToView(getString(R.string.brand), mSelfFilterInfo.getBrandArray());
                                    } else {
                                        vFilterClassify.setDataToView(getString(R.string.classify), mOtherFilterInfo.getCategoryArray());
                                        vFilterBrand.setDataToView(getString(R.string.brand), mOtherFilterInfo.getBrandArray());
                                    }
                                } else {
                                    // handlerException handles the error response; the failure
                                    // view then offers a retry through its click listener.
                                    handlerException(content);
                                    vDrawerStatusLayout.showFailureLayout();
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors take the same failure path as error codes, so the retry tap works
                // for both.
                showNetErrorInfo();
                vDrawerStatusLayout.showFailureLayout();
            }
        });
        // The request carries the app's cookie in its header and is tagged with TAG so the queue
        // can identify this activity's requests.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter drawer first and only leaves the screen when the drawer is
        // already closed.
        if (vDrawerLayout.isDrawerOpen(vRightDrawer)) {
            vDrawerLayout.closeDrawers();
        } else
            goBack();
    }

    private class ProductListAdapter extends FragmentPagerAdapter {

        ProductListAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment; the null branch rebuilds the one for index 0 or 1 and
            // stores it back so later calls reuse it.
            Fragment fragment = mFragments.get(position);
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = SelfProductFragment.newInstance(mStoreId);
                        break;
                    case 1:
                        fragment = OtherProductFragment.newInstance(mStoreId);
                        break;
                }
                mFragments.set(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two radio buttons.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because the radio group acts as the page tabs.
            return "";
        }
    }
}
