/*
 * Shows two order lists, own orders and alliance orders, as two ViewPager pages kept in step with
 * a radio group, plus a right-hand drawer of filter options. For each source,
 * getOrderFilterRequest fetches the filter options from the server and caches them in mSelfFilter
 * or mOtherFilter. The drawer's StatusSwitchLayout then switches between loading, content and
 * failure views, and the cached options fill the two FilterViews. Opening the drawer either shows
 * the cached options for the checked source or fetches them if none are cached yet. Confirm and
 * reset post a ConfirmFilterOrderListEvent on the default EventBus for subscribers to apply.
 */
package com.dalviren.you.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;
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
import com.dalviren.you.event.ConfirmFilterOrderListEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.OrderFilter;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.FilterView;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class OrderListActivity extends BaseActivity {

    /**
     * 订单来源
     * 1、自有
     * 2、联盟
     */
    public static final String ORDER_SOURCE_SELF = "1";
    public static final String ORDER_SOURCE_OTHER = "2";
    /**
     * 订单状态
     */
    public static final String ORDER_TYPE_DSH = "1";
    public static final String ORDER_TYPE_DFH = "2";
    public static final String ORDER_TYPE_YHF = "3";
    public static final String ORDER_TYPE_YQX = "4";
    public static final String ORDER_TYPE_JQ = "5";
    public static final String ORDER_TYPE_YBH = "6";
    public static final String ORDER_TYPE_BFQS = "7";
    public static final String ORDER_TYPE_YQS = "8";

    private DrawerLayout vDrawerLayout;
    /**
     * Wraps the drawer's content view and switches it between the request (loading), content and
     * failure layouts.
     */
    private StatusSwitchLayout vDrawerStatusLayout;
    private View vRightDrawer;
    private FilterView vFilterOrderStatus;
    private FilterView vFilterPayType;

    private ViewPager vViewPager;
    /**
     * Index equals page position: 0 holds the own-order fragment and 1 the alliance fragment, and
     * the adapter reads pages from here.
     */
    private ArrayList<Fragment> mFragments;
    private RadioGroup vOrderTypeRadioGroup;
    private RadioButton vSelfOrderRadioButton;
    private RadioButton vOtherOrderRadioButton;

    /**
     * 自有 筛选条件
     */
    private OrderFilter mSelfFilter;
    /**
     * 联盟 筛选条件
     */
    private OrderFilter mOtherFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initToolBar(" ", getString(R.string.filtrate), R.color.white);
        initView();
        setListener();
        // Page 0 (own orders) is shown first, so its options are fetched at start; the first
        // drawer open can then use the cache instead of waiting.
        getOrderFilterRequest(ORDER_SOURCE_SELF);
    }

    @Override
    protected void initView() {
        View vDrawerContent = findViewById(R.id.drawer_layout_content);
        vDrawerStatusLayout = (StatusSwitchLayout) findViewById(R.id.drawer_status_layout);
        vDrawerStatusLayout.setContentView(vDrawerContent);

        vDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        vRightDrawer = findViewById(R.id.right_drawer);
        vFilterOrderStatus = (FilterView) findViewById(R.id.filter_order_status);
        vFilterPayType = (FilterView) findViewById(R.id.filter_pay_type);

        vViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Both pages are kept alive, so moving between them does not rebuild either fragment.
        vViewPager.setOffscreenPageLimit(2);
        mFragments = new ArrayList<>();
        // The order of these adds fixes the position-to-source mapping (0 is own orders, 1 is
        // alliance) that the radio, search, retry and filter handlers all rely on.
        mFragments.add(SelfOrderFragment.newInstance());
        mFragments.add(OtherOrderListFragment.newInstance());

        vOrderTypeRadioGroup = (RadioGroup) findViewById(R.id.rg_order_type);
        vSelfOrderRadioButton = (RadioButton) findViewById(R.id.rb_order_self);
        vOtherOrderRadioButton = (RadioButton) findViewById(R.id.rb_order_other);

        // The adapter is set only after mFragments is filled, because getItem reads from that
        // list.
        vViewPager.setAdapter(new OrderListAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void setListener() {
        // The toolbar text that initToolBar sets to the filter label opens the right-hand drawer.
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vDrawerLayout.openDrawer(Gravity.END, true);
            }
        });

        vViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Checking the radio fires onCheckedChanged, which asks for the page already
                // shown, so the two listeners settle after one round instead of looping.
                switch (position) {
                    case 0:
                        vSelfOrderRadioButton.setChecked(true);
                        break;
                    case 1:
                        vOtherOrderRadioButton.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) { }
        });
        vOrderTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A radio tap scrolls the pager to the matching page, which in turn re-selects the
                // same radio.
                switch (checkedId) {
                    case R.id.rb_order_self:
                        vViewPager.setCurrentItem(0, true);
                        break;
                    case R.id.rb_order_other:
                        vViewPager.setCurrentItem(1, true);
                        break;
                }
            }
        });
        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen opened depends on the current page: position 0 opens the
                // own-order search, any other position the alliance search.
                if (vViewPager.getCurrentItem() == 0) {
                    Intent intent = new Intent(mContext, SearchSelfOrderActivity.class);
                    OrderListActivity.this.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, SearchOtherOrderActivity.class);
                    OrderListActivity.this.startActivity(intent);
                }
            }
        });

        // Tapping the failure view retries the fetch for the source of the page now shown, which
        // may differ from the source whose request failed.
        vDrawerStatusLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vViewPager.getCurrentItem() == 0) {
                    getOrderFilterRequest(ORDER_SOURCE_SELF);
                } else {
                    getOrderFilterRequest(ORDER_SOURCE_OTHER);
                }
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vDrawerLayout.closeDrawers();
            }
        });
        // Reset clears both selections and posts an event that carries only the source, leaving
        // orderStatus and payType unset.
        findViewById(R.id.layout_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vFilterOrderStatus.resetSelected();
                vFilterPayType.resetSelected();
                ConfirmFilterOrderListEvent event = new ConfirmFilterOrderListEvent();
                if (vViewPager.getCurrentItem() == 0) {
                    event.orderSrouce = ORDER_SOURCE_SELF;
                } else {
                    event.orderSrouce = ORDER_SOURCE_OTHER;
                }
                EventBus.getDefault().post(event);
                vDrawerLayout.closeDrawers();
            }
        });
        findViewById(R.id.layout_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm posts the current page's source together with the ids selected in both
                // FilterViews, then closes the drawer.
                ConfirmFilterOrderListEvent event = new ConfirmFilterOrderListEvent();
                if (vViewPager.getCurrentItem() == 0) {
                    event.orderSrouce = ORDER_SOURCE_SELF;
                } else {
                    event.orderSrouce = ORDER_SOURCE_OTHER;
                }
                event.orderStatus = vFilterOrderStatus.getSelectId();
                event.payType = vFilterPayType.getSelectId();
                EventBus.getDefault().post(event);
                vDrawerLayout.closeDrawers();
            }
        });
        // Swallow clicks while the filter request is loading
        vDrawerStatusLayout.getRequestLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        vDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // isDrawerOpen stays false until the drawer has fully opened, so the loading view
                // covers the drawer during an opening slide; onDrawerOpened then replaces it with
                // content or starts a fetch.
                if (!vDrawerLayout.isDrawerOpen(drawerView)) {
                    vDrawerStatusLayout.showRequestLayout();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The source is taken from the radio state, which the listeners above keep equal
                // to the pager position.
                if (vSelfOrderRadioButton.isChecked()) {
                    onSelfOrderListSelect();
                } else {
                    onOtherOrderListSelect();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) { }

            @Override
            public void onDrawerStateChanged(int newState) { }
        });
    }

    /**
     * With a cached filter, the drawer is filled at once. Otherwise a request is started, and its
     * reply fills the drawer only if this source's page is still current.
     */
    public void onSelfOrderListSelect() {
        if (mSelfFilter == null) {
            getOrderFilterRequest(ORDER_SOURCE_SELF);
        } else {
            vFilterOrderStatus.setDataToView(getString(R.string.order_status), mSelfFilter.getOrderStatusArray());
            vFilterPayType.setDataToView(getString(R.string.pay_type), mSelfFilter.getPayTypeArray());
            vDrawerStatusLayout.showContentLayout();
        }
    }

    public void onOtherOrderListSelect() {
        if (mOtherFilter == null) {
            getOrderFilterRequest(ORDER_SOURCE_OTHER);
        } else {
            vFilterOrderStatus.setDataToView(getString(R.string.order_status), mOtherFilter.getOrderStatusArray());
            vFilterPayType.setDataToView(getString(R.string.pay_type), mOtherFilter.getPayTypeArray());
            vDrawerStatusLayout.showContentLayout();
        }
    }

    /**
     * Fetches filter options for a source ("1" or "2") and fills the drawer. A reply for a source
     * other than the current page's is only cached and does not touch the drawer.
     */
    private void getOrderFilterRequest(final String orderSource) {
        // The loading view is shown first; onResult or onErrorResponse later replaces it, except
        // when the reply is for a page no longer shown.
        vDrawerStatusLayout.showRequestLayout();

        String url = HttpHelper.HTTP_URL + "/inter/order/getOrderCondition";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("orderSource", orderSource);   //1：自有 2：联盟

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The reply is handled in two steps through mHandler: executeParseData builds the
                // result and fills the cache, then onResult updates the views.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The cache is filled only on the success code, whichever page is current.
                        // A failed reply leaves the cache null, so the next drawer open fetches
                        // again.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            OrderFilter orderFilter = JsonUtil.parseOrderFilterCondition(data);
                            if (TextUtils.equals(ORDER_SOURCE_SELF, orderSource)) {
                                mSelfFilter = orderFilter;
                            } else {
                                mOtherFilter = orderFilter;
                            }
                            result.setResponseObject(orderFilter);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        // Compares the source of the page now shown with this request's source.
                        // For example, if a request for "1" is sent and the user then swipes to
                        // position 1, "2" ≠ "1" gives false: the options are cached but the drawer
                        // is left alone.
                        boolean current = TextUtils.equals(vViewPager.getCurrentItem() == 0 ? ORDER_SOURCE_SELF : ORDER_SOURCE_OTHER, orderSource);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            if (!current) {
                                return;
                            }
                            OrderFilter data = (OrderFilter) result.getResponseObject();
                            vDrawerStatusLayout.showContentLayout();
                            if (TextUtils.equals(ORDER_SOURCE_SELF, orderSource)) {
                                // Reads from the cache field that executeParseData has just set
                                // for this source.
                                vFilterOrderStatus.setDataToView(getString(R.string.order_status), mSelfFilter.getOrderStatusArray());
                                vFilterPayType.setDataToView(getString(R.string.pay_type), mSelfFilter.getPayTypeArray());
                            } else {
                                vFilterOrderStatus.setDataToView(getString(R.string.order_status), mOtherFilter.getOrderStatusArray());
                                vFilterPayType.setDataToView(getString(R.string.pay_type), mOtherFilter.getPayTypeArray());
                            }
                        } else {
                            // Any non-success code is passed to handlerException. The failure view
                            // appears only when the reply belongs to the current page.
                            handlerException(result);
                            if (current) {
                                vDrawerStatusLayout.showFailureLayout();
                            }
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the error is reported first; as with server errors, the
                // failure view appears only for the current page's source.
                showNetErrorInfo();
                if (TextUtils.equals(vViewPager.getCurrentItem() == 0 ? ORDER_SOURCE_SELF : ORDER_SOURCE_OTHER, orderSource)) {
                    vDrawerStatusLayout.showFailureLayout();
                }
            }
        });

        // Sends the stored cookie in the request headers. The TAG tag lets queued requests be
        // found by this activity's tag.
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(map));
        stringRequest.setTag(TAG);

        queue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter drawer first; only with the drawer closed does it leave the
        // screen.
        if (vDrawerLayout.isDrawerOpen(vRightDrawer)) {
            vDrawerLayout.closeDrawers();
        } else {
            goBack();
        }
    }

    /**
     * Serves the two pages from mFragments.
     */
    private class OrderListAdapter extends FragmentPagerAdapter {

        public OrderListAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A null slot is filled with a new fragment for that position and stored, so later
            // calls get the same instance.
            Fragment fragment = mFragments.get(position);
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = SelfOrderFragment.newInstance();
                        break;
                    case 1:
                        fragment = OtherOrderListFragment.newInstance();
                        break;
                }
                mFragments.set(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, which must match the size of mFragments and the position mapping
            // used throughout the activity.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because the radio group acts as the tab bar.
            return "";
        }

    }

}
