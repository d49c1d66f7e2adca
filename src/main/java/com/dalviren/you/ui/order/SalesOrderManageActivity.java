/*
 * Hosts five SalesOrderListFragment pages in a ViewPager tied to a TabLayout, and builds each page
 * from a status code. The pager adapter is set in a callback posted on mHandler 50 ms later. That
 * callback also opens the page matching an optional "order_status" extra. The search menu item
 * opens SearchSalesOrderActivity.
 */
package com.dalviren.you.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SalesOrderManageActivity extends BaseActivity {
    private TabLayout vTabLayout;
    private ViewPager viewPager;
    private List<Fragment> mFragments;
    private String orderStatus;
    /**
     * The empty string is the code the first page sends as orderStatus.
     */
    private static final String STATUS_ALL = "";
    private static final String STATUS_CHECK = "1";
    private static final String STATUS_WAIT_SEND_PRODUCT = "2";
    private static final String STATUS_TRUCK = "3";
    private static final String STATUS_COMPLETE = "5";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_order_manage);
        initToolBar(R.string.sale_order, 0, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        // May be null or empty, in which case the pager stays on its first page.
        orderStatus = getIntent().getStringExtra("order_status");
        vTabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The same titles are also given to the pager adapter, which returns them as page titles.
        final List<String> mTitles = new ArrayList<>();
        mTitles.add(getString(R.string.all));
        mTitles.add(getString(R.string.check));
        mTitles.add(getString(R.string.truck));
        mTitles.add(getString(R.string.complete));
        mTitles.add(getString(R.string.rejected));
        vTabLayout.addTab(vTabLayout.newTab().setText(mTitles.get(0)));
        vTabLayout.addTab(vTabLayout.newTab().setText(mTitles.get(1)));
        vTabLayout.addTab(vTabLayout.newTab().setText(mTitles.get(2)));
        vTabLayout.addTab(vTabLayout.newTab().setText(mTitles.get(3)));
        vTabLayout.addTab(vTabLayout.newTab().setText(mTitles.get(4)));

        mFragments = new ArrayList<>();
        // Pages are built in a fixed order, and the index of each page is what the switch in the
        // posted callback relies on.
        mFragments.add(SalesOrderListFragment.newInstance(STATUS_ALL));
        mFragments.add(SalesOrderListFragment.newInstance(STATUS_CHECK));
        mFragments.add(SalesOrderListFragment.newInstance(STATUS_WAIT_SEND_PRODUCT));
        mFragments.add(SalesOrderListFragment.newInstance(STATUS_TRUCK));
        mFragments.add(SalesOrderListFragment.newInstance(STATUS_COMPLETE));

        // The adapter, tab binding and starting page are all set inside this callback, so
        // setCurrentItem only runs after the adapter exists.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OrderListAdapter adapter = new OrderListAdapter(getSupportFragmentManager(), mFragments, mTitles);
                viewPager.setAdapter(adapter);
                vTabLayout.setupWithViewPager(viewPager);
                // With five pages, a limit of 5 keeps every page alive, so each fragment makes its
                // first request once and is not rebuilt on swipe.
                viewPager.setOffscreenPageLimit(5);

                // Status codes map to page indexes, e.g. "3" opens page 3. An unmatched code
                // leaves the first page selected.
                if (!TextUtils.isEmpty(orderStatus)) {
                    switch (orderStatus) {
                        case STATUS_CHECK:// 待审核
                            viewPager.setCurrentItem(1);
                            break;
                        case STATUS_WAIT_SEND_PRODUCT:// 待送货
                            viewPager.setCurrentItem(2);
                            break;
                        case STATUS_TRUCK:// 运送中
                            viewPager.setCurrentItem(3);
                            break;
                        case STATUS_COMPLETE:// 已完成
                            viewPager.setCurrentItem(4);
                            break;
                    }
                }
            }
        }, 50L);
    }

    @Override
    protected void setListener() {
        // Every callback is empty; page changes need no handling here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // Opens the search screen with no extras.
            Intent intent = new Intent(mContext, SearchSalesOrderActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves pages from the list built in initView; its page count follows the number of titles.
     */
    private class OrderListAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;
        private List<String> mTitles;

        private OrderListAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            mFragments = fragments;
            mTitles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Each slot is normally filled already; a null slot is rebuilt for its position and
            // stored back, so it is created only once.
            Fragment fragment = mFragments.get(position);
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = SalesOrderListFragment.newInstance(STATUS_ALL);
                        break;
                    case 1:
                        fragment = SalesOrderListFragment.newInstance(STATUS_CHECK);
                        break;
                    case 2:
                        fragment = SalesOrderListFragment.newInstance(STATUS_WAIT_SEND_PRODUCT);
                        break;
                    case 3:
                        fragment = SalesOrderListFragment.newInstance(STATUS_TRUCK);
                        break;
                    case 4:
                        fragment = SalesOrderListFragment.newInstance(STATUS_COMPLETE);
                        break;
                }
                mFragments.set(position, fragment);
            }
            return fragment;
        }


        @Override
        public int getCount() {
            return mTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the titles list.
            return mTitles.get(position % mTitles.size());
        }
    }

}
