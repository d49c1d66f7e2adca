/*
 * Shows a two-page product list, with self-operated products on page 0 and other products on page
 * 1, plus a right-hand filter drawer. The ViewPager and the RadioGroup drive each other: swiping
 * checks the matching radio button, and checking a button moves the pager. The category and brand
 * filters for each source are fetched from the server and kept in two cache fields. Opening the
 * drawer fills the filter views from the matching cache, or starts a request when that cache is
 * still null. The reset and confirm buttons post a ConfirmFilterProductEvent through EventBus,
 * tagged with the current page's source, then close the drawer.
 */
package com.dalviren.you.ui.normal_product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.ConfirmFilterProductEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ProductFilter;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.FilterView;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.togglebutton.ToggleButton;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：商品列表界面
 */
public class ProductListActivity extends BaseActivity {

    /**
     * 置顶标记
     */
    public static final String STICK_TAG = "1";
    /**
     * 分享
     */
    public static final String SHARE = "1";
    /**
     * 不分享
     */
    public static final String SHARE_NOT = "0";
    /**
     * 自营商品
     */
    public static final String SELF_PRODUCT = "1";
    /**
     * 非自营商品
     */
    public static final String OTHER_PRODUCT = "0";

    /**
     * 自营和非自营列表切换
     */
    private RadioGroup vProviderRadioGroup;
    /**
     * These buttons are checked from onPageSelected, and the drawer listener reads
     * vSelfRadioButton to decide which filter cache to show.
     */
    private RadioButton vSelfRadioButton;
    private RadioButton vOtherRadioButton;

    /**
     * 滑动选择自营和非自营缺省页
     */
    private ViewPager vViewPager;

    /**
     * Holds the two page fragments in the order of SELF_PRODUCT_PAGE_INDEX (0) and
     * OTHER_PRODUCT_PAGE_INDEX (1); the adapter looks pages up here by position.
     */
    private ArrayList<Fragment> mFragments;
    /**
     * 来源
     */
    private String mSource;

    /**
     * 右侧抽屉
     */
    private DrawerLayout vDrawerLayout;
    /**
     * 右侧抽屉状态切换
     */
    private StatusSwitchLayout vDrawerStatusLayout;
    /**
     * The right drawer panel; onBackPressed checks whether this view is open.
     */
    private View vRightDrawer;
    /**
     * 刷选条件筛选-分类
     */
    private FilterView vFilterClassify;
    /**
     * 刷选条件筛选-品牌
     */
    private FilterView vFilterBrand;
    /**
     * 是否分享的开关
     */
    private ToggleButton vIsShareToggleButton;
    /**
     * 是否分享的布局 只有自营的商品显示 非自营的商品不显示
     */
    private View vIsShareLayout;


    /**
     * 自营商品的筛选条件数据
     */
    private ProductFilter mSelfFilterInfo;
    /**
     * 非自营商品的筛选条件数据
     */
    private ProductFilter mOtherFilterInfo;


    /**
     * 自营的page的index
     */
    private static final int SELF_PRODUCT_PAGE_INDEX = 0 ;
    /**
     * 非自营的page的index
     */
    private static final int OTHER_PRODUCT_PAGE_INDEX = 1 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nomal_product_list);
        initToolBar(" ", getString(R.string.filtrate), R.color.white);
        // initView must run before setListener, because every listener is attached to views that
        // initView looks up.
        initView();
        setListener();
        // Page 0 is shown first, so the self-product filter is prefetched; on a success reply it
        // lands in mSelfFilterInfo, and the first drawer open can then skip the request.
        getProductFilter(SELF_PRODUCT);
    }

    @Override
    protected void initView() {
        // getStringExtra gives null when the intent has no "source" extra; the value is passed
        // unchanged to both fragments.
        mSource = getIntent().getStringExtra("source");
        final View vDrawerContent = findViewById(R.id.drawer_layout_content);
        vDrawerStatusLayout = findViewById(R.id.drawer_status_layout);
        // Registers the drawer content with the status layout, so it can switch between the
        // loading, failure and content states used below.
        vDrawerStatusLayout.setContentView(vDrawerContent);
        vDrawerLayout = findViewById(R.id.drawer_layout);
        vRightDrawer = findViewById(R.id.right_drawer);
        vFilterClassify =findViewById(R.id.filter_classify);
        vFilterBrand = findViewById(R.id.filter_brand);
        vIsShareToggleButton = findViewById(R.id.tb_is_share);
        vIsShareLayout = findViewById(R.id.layout_is_share);
        vProviderRadioGroup = findViewById(R.id.rg_product_type);
        vSelfRadioButton = findViewById(R.id.rb_provider_self);
        vOtherRadioButton = findViewById(R.id.rb_provider_other);

        vViewPager = findViewById(R.id.viewpager);
        // There are only two pages, so a limit of 2 keeps both fragments attached however the user
        // swipes.
        vViewPager.setOffscreenPageLimit(2);
        mFragments = new ArrayList<>();
        // The order of these adds must match the page index constants, since the adapter and all
        // the current-item checks use positions 0 and 1.
        mFragments.add(SelfProductFragment.newInstance(mSource));
        mFragments.add(OtherProductFragment.newInstance(mSource));
        ProductListAdapter adapter = new ProductListAdapter(getSupportFragmentManager());
        vViewPager.setAdapter(adapter);
    }

    @Override
    protected void setListener() {

        vViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking a radio button here fires onCheckedChanged below, which asks the pager
                // for the same page, so the tab and the page stay in step whichever one the user
                // moves.
                switch (position) {
                    case SELF_PRODUCT_PAGE_INDEX:
                        vSelfRadioButton.setChecked(true);
                        break;
                    case OTHER_PRODUCT_PAGE_INDEX:
                        vOtherRadioButton.setChecked(true);
                        break;
                    default:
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
                // There is no default branch; any other checked id leaves the pager where it is.
                switch (checkedId) {
                    case R.id.rb_provider_self:
                        vViewPager.setCurrentItem(SELF_PRODUCT_PAGE_INDEX , true);
                        break;
                    case R.id.rb_provider_other:
                        vViewPager.setCurrentItem(OTHER_PRODUCT_PAGE_INDEX , true );
                        break ;
                }
            }
        });

        // 打开右侧菜单
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gravity.END opens the right drawer, and the drawer listener then loads or shows
                // the filter data.
                vDrawerLayout.openDrawer(Gravity.END, true);
            }
        });

        // 退出右侧抽屉
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vDrawerLayout.closeDrawers();
            }
        });

        // 重置
        findViewById(R.id.layout_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both filter views are cleared, and the posted event carries only the source.
                // Brand, category and share are not set here.
                vFilterBrand.resetSelected();
                vFilterClassify.resetSelected();
                ConfirmFilterProductEvent event = new ConfirmFilterProductEvent();
                if ( vViewPager.getCurrentItem() == SELF_PRODUCT_PAGE_INDEX) {
                    event.isSelfSupport = ProductListActivity.SELF_PRODUCT;
                }else {
                    event.isSelfSupport = ProductListActivity.OTHER_PRODUCT;
                }
                EventBus.getDefault().post(event);
                vDrawerLayout.closeDrawers();
            }
        });

        // 确定
        findViewById(R.id.layout_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmFilterProductEvent event = new ConfirmFilterProductEvent();

                // isShare is only set on the self page, which matches vIsShareLayout being visible
                // only for self products.
                if ( vViewPager.getCurrentItem() == SELF_PRODUCT_PAGE_INDEX) {
                    event.isSelfSupport = ProductListActivity.SELF_PRODUCT;
                    event.isShare = vIsShareToggleButton.getButtonState() ? SHARE : SHARE_NOT;
                }else {
                    event.isSelfSupport = ProductListActivity.OTHER_PRODUCT;
                }
                // Both pages share the same two FilterView instances, so the selected ids are
                // whatever the views hold for the page currently shown.
                event.brandId= vFilterBrand.getSelectId();
                event.categoryId= vFilterClassify.getSelectId();
                EventBus.getDefault().post(event);
                vDrawerLayout.closeDrawers();
            }
        });
        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search screen is chosen by the current page: page 0 opens self-product
                // search, and any other page opens other-product search.
                if ( vViewPager.getCurrentItem() == SELF_PRODUCT_PAGE_INDEX) {
                    Intent intent = new Intent(mContext,SearchSelfProductActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(mContext,SearchOtherProductActivity.class);
                    startActivity(intent);
                }
            }
        });

        // 失败布局重试
        vDrawerStatusLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-requests the filter for the page now shown, not necessarily the source
                // whose earlier request failed.
                if ( vViewPager.getCurrentItem() == SELF_PRODUCT_PAGE_INDEX) {
                    getProductFilter(SELF_PRODUCT);
                }else {
                    getProductFilter(OTHER_PRODUCT);
                }
            }
        });
        vDrawerStatusLayout.getRequestLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        vDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                //右边菜单侧滑加载筛选数据
                //滑动过程，但是需要判断准确
                if (!vDrawerLayout.isDrawerOpen(drawerView)) {//如果右边布局没有打开，判断请求中布局是否显示
                    // While the drawer slides and is not yet fully open, the loading layout is
                    // shown. onDrawerOpened then swaps in the content when cached data exists;
                    // otherwise the layout waits for the request to finish.
                    vDrawerStatusLayout.showRequestLayout();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The radio button state is used rather than the pager index; the listeners above
                // keep the two in step.
                if (vSelfRadioButton.isChecked()) {
                    onSelfProductPageSelect();
                }else {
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
     * When the cache is filled, this shows the share switch, fills both filter views and shows the
     * content. When it is null, for example because the fetch in onCreate failed, it starts a new
     * request and leaves the loading layout showing.
     */
    public void onSelfProductPageSelect(){

        if (mSelfFilterInfo == null) {
            //右边菜单侧滑加载筛选数据
            getProductFilter(SELF_PRODUCT);
        } else {
            vIsShareLayout.setVisibility(View.VISIBLE);
            vFilterClassify.setDataToView(getString(R.string.classify), mSelfFilterInfo.getCategoryArray());
            vFilterBrand.setDataToView(getString(R.string.brand), mSelfFilterInfo.getBrandArray());
            vDrawerStatusLayout.showContentLayout();
        }

    }
    /**
     * Mirrors onSelfProductPageSelect for other products, but hides the share switch, since
     * sharing only applies to self products.
     */
    public void onOtherProductPageSelect(){
        if (mOtherFilterInfo == null) {
            //右边菜单侧滑加载筛选数据
            getProductFilter(OTHER_PRODUCT);
        } else {
            vIsShareLayout.setVisibility(View.GONE);
            vFilterClassify.setDataToView(getString(R.string.classify), mOtherFilterInfo.getCategoryArray());
            vFilterBrand.setDataToView(getString(R.string.brand), mOtherFilterInfo.getBrandArray());
            vDrawerStatusLayout.showContentLayout();
        }
    }


    /**
     * 获取商品筛选条件
     */
    private void getProductFilter(final String productSourse) {
        // productSourse is not added to this POST; it only decides which cache field receives the
        // result and which one is read back in onResult.
        String url = HttpHelper.HTTP_URL + "/inter/product/getProductFilterCondition";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw response is handed to ParseDataHandler. The response is parsed
                        // in executeParseData, and that method's return value is what onResult
                        // receives.
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);

                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                // Only on the success code is the same data string parsed a second
                                // time into a ProductFilter; on failure neither cache is touched.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    ProductFilter filter = JsonUtil.parseProductFilterCondition(data);

                                    // Any source other than SELF_PRODUCT, including OTHER_PRODUCT,
                                    // is stored in the non-self cache.
                                    if ( TextUtils.equals(SELF_PRODUCT,productSourse)) {
                                        mSelfFilterInfo = filter;
                                    }else {
                                        mOtherFilterInfo = filter ;
                                    }
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData data) {
                                // onResult reads the cache field that executeParseData just filled
                                // for the same response, so on success that field is already set
                                // here.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(data.getCode())) {
                                    vDrawerStatusLayout.showContentLayout();
                                    if ( TextUtils.equals(SELF_PRODUCT,productSourse)) {
                                        vFilterClassify.setDataToView(getString(R.string.classify), mSelfFilterInfo.getCategoryArray());
                                        vFilterBrand.setDataToView(getString(R.string.brand), mSelfFilterInfo.getBrandArray());
                                    }else {
                                        vFilterClassify.setDataToView(getString(R.string.classify), mOtherFilterInfo.getCategoryArray());
                                        vFilterBrand.setDataToView(getString(R.string.brand), mOtherFilterInfo.getBrandArray());
                                    }

                                } else {
                                    // A non-success code goes to handlerException and shows the
                                    // failure layout, whose click handler retries the request.
                                    handlerException(data);
                                    //失败布局显示
                                    vDrawerStatusLayout.showFailureLayout();
                                }
                            }
                        });

                        parseDataHandler.start();
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network-level failure shows the error info and the failure layout, so the same
                // retry click applies.
                showNetErrorInfo();
                //失败布局显示
                vDrawerStatusLayout.showFailureLayout();
            }

        });
        // The header is built with the application's cookie, and TAG marks this activity's
        // requests in the shared queue.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }
    private class ProductListAdapter extends FragmentPagerAdapter {

        ProductListAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            // Returns the fragment built in initView. The null branch only rebuilds a page when
            // its slot is empty, and stores the new fragment back so later calls reuse it.
            Fragment fragment = mFragments.get(position);
            if (fragment == null) {
                switch (position) {
                    case SELF_PRODUCT_PAGE_INDEX:
                        fragment = SelfProductFragment.newInstance(mSource);
                        break ;
                    case OTHER_PRODUCT_PAGE_INDEX:
                        fragment = OtherProductFragment.newInstance(mSource);
                        break ;
                }
                mFragments.set(position, fragment);
            }
            return fragment;
        }

        public int getCount() {
            // Fixed at two, matching the two entries in mFragments and the two page index
            // constants.
            return 2;
        }

        public CharSequence getPageTitle(int position) {
            // Pages have empty titles; the RadioGroup serves as the visible tab bar.
            return "";
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open right drawer first, and only leaves the screen through goBack when
        // the drawer is closed.
        if ( vDrawerLayout.isDrawerOpen(vRightDrawer)){
            vDrawerLayout.closeDrawers();
        }else {
            goBack();
        }
    }
}
