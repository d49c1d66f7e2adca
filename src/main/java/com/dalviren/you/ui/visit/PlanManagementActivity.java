/*
 * Hosts two tabs of visit plans in a ViewPager that is linked to a TabLayout. Each tab is a
 * PlanManagementFragment built with one status from TAB_STATUS. The fragments are made once in
 * initView and handed out by the adapter by position. The toolbar menu text opens
 * SelectClientActivity, and the add-plan area opens AddPlanActivity.
 */
package com.dalviren.you.ui.visit;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.ui.client.SelectClientActivity;

import java.util.ArrayList;

public class PlanManagementActivity extends BaseActivity {

    /**
     * TAB_CONTENT[i] titles the tab whose fragment is built from TAB_STATUS[i]. getCount uses
     * TAB_CONTENT.length, so both arrays must keep the same length and order.
     */
    private static final String[] TAB_CONTENT = {"未生效","已生效"};
    private static final String[] TAB_STATUS = {"0","1"};
    private TabLayout vTabLayout;
    private ViewPager vViewpager;
    private ArrayList<Fragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_management);
        initToolBar(R.string.plan_management,R.string.temporary_visit,R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        vViewpager = (ViewPager) findViewById(R.id.viewpager);
        vTabLayout = (TabLayout) findViewById(R.id.tablayout);
        //将ViewPager于TabLayout联动
        vTabLayout.setupWithViewPager(vViewpager);

        mFragments = new ArrayList<>();
        // Both fragments are built ahead of time so that getItem can return them by position.
        mFragments.add(PlanManagementFragment.newInstance(TAB_STATUS[0]));
        mFragments.add(PlanManagementFragment.newInstance(TAB_STATUS[1]));

        // The adapter is set after setupWithViewPager, and the TabLayout takes its tabs from the
        // adapter's page titles.
        PlanManagementAdapter pagerAdapter = new PlanManagementAdapter(getSupportFragmentManager());
        vViewpager.setAdapter(pagerAdapter);

    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,SelectClientActivity.class);
                // page_type "1" marks the launch from this toolbar entry, which is labelled with
                // the temporary-visit string.
                intent.putExtra("page_type","1");
                startActivity(intent);
            }
        });
        findViewById(R.id.layout_add_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,AddPlanActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * FragmentPagerAdapter keeps the fragments it has made in the FragmentManager, so getItem is
     * called only for a page whose fragment is not already there.
     */
    private class PlanManagementAdapter extends FragmentPagerAdapter {

        PlanManagementAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = mFragments.get(position);
            // A null slot is rebuilt with the status at the same index and stored back, so later
            // calls reuse that fragment.
            if(fragment == null){
                fragment = PlanManagementFragment.newInstance(TAB_STATUS[position]);
                mFragments.set(position,fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_CONTENT.length;
        }

        //ViewPager与TabLayout绑定后，这里获取到PageTitle就是Tab的Text
        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_CONTENT[position];
        }
    }

}
