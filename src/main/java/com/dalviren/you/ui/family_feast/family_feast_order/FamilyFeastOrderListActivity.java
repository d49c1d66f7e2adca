/*
 * Hosts a tabbed pager of family feast order lists. Each of the three tabs holds a
 * FamilyFeastListFragment created with a status value, and TabLayout takes its titles from the
 * pager adapter. Titles and statuses are parallel arrays matched by index, and the page count
 * comes from the title array.
 */
package com.dalviren.you.ui.family_feast.family_feast_order;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;

import java.util.ArrayList;

/**
 * 新家宴请订单
 */

public class FamilyFeastOrderListActivity extends BaseActivity {

    private static final String[] TAB_CONTENT = {"全部", "未核销", "已核销"};
    /**
     * The status passed to each tab's fragment sits at the same index as its title. These values
     * match ORDER_TYPE_ALL, ORDER_TYPE_FAIL and ORDER_TYPE_PASS, while ORDER_TYPE_PART has no tab
     * here.
     */
    private static final String[] TAB_STATUS = {"0", "1", "3"};
    public static final String ORDER_TYPE_ALL = "0";
    public static final String ORDER_TYPE_FAIL = "1";
    public static final String ORDER_TYPE_PASS = "3";
    public static final String ORDER_TYPE_PART = "2";

    private ViewPager vViewpager;
    private TabLayout vTabLayout;

    private ArrayList<Fragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_feast_order_list);

        initToolBar(R.string.family_feast_order, 0, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        vViewpager = (ViewPager) findViewById(R.id.viewpager);
        vTabLayout = (TabLayout) findViewById(R.id.tablayout);

        vTabLayout.setupWithViewPager(vViewpager);

        // All fragments are built up front in tab order, so index i of mFragments matches
        // TAB_STATUS[i].
        mFragments = new ArrayList<>();
        mFragments.add(FamilyFeastListFragment.newInstance(TAB_STATUS[0]));
        mFragments.add(FamilyFeastListFragment.newInstance(TAB_STATUS[1]));
        mFragments.add(FamilyFeastListFragment.newInstance(TAB_STATUS[2]));

        FamilyFeastOrderAdapter pagerAdapter = new FamilyFeastOrderAdapter(getSupportFragmentManager());
        vViewpager.setAdapter(pagerAdapter);
    }

    @Override
    protected void setListener() {

    }

    private class FamilyFeastOrderAdapter extends FragmentPagerAdapter {

        FamilyFeastOrderAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the page's fragment is not already in
            // the FragmentManager. A null slot is rebuilt from the same status index.
            Fragment fragment = mFragments.get(position);
            if (fragment == null) {
                fragment = FamilyFeastListFragment.newInstance(TAB_STATUS[position]);
                mFragments.set(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the title array, so TAB_STATUS and mFragments need at least
            // as many entries.
            return TAB_CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_CONTENT[position];
        }
    }
}
