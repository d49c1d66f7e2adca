/*
 * Hosts the unsettled and settled commission lists as two pages of a ViewPager, kept in step with
 * a radio group. The "status" intent extra opens the settled page when it equals
 * STATUS_ALREADY_SETTLEMENT; otherwise the first page shows. Swiping checks the matching radio
 * button, and checking a button moves the pager, so each drives the other.
 */
package com.dalviren.you.ui.commission;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;

import java.util.ArrayList;

/**
 * 提成列表界面
 */
public class CommissionListActivity extends BaseActivity {

    public static final String STATUS_NO_SETTLEMENT = "1";//未结算的提成
    public static final String STATUS_ALREADY_SETTLEMENT = "2";//已结算的提成

    private RadioGroup vCommissionTypeRadioGroup;
    private RadioButton vNoSettlementRadioButton;
    private RadioButton vAlreadySettlementRadioButton;
    private ViewPager vViewPager;


    private String mStatus;
    private ArrayList<Fragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_list);
        initToolBar(" ", "", R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        // A missing or unrecognised status leaves the pager on page 0.
        mStatus = getIntent().getStringExtra("status");
        vViewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 2 covers both pages, so neither fragment's view is torn down when switching
        // tabs.
        vViewPager.setOffscreenPageLimit(2);
        // Fragments are created up front in pager order, with index 0 unsettled and index 1
        // settled. The switch cases, the radio mapping and getCount of 2 all rely on this order.
        mFragments = new ArrayList<>();
        mFragments.add(NoSettlementFragment.newInstance());
        mFragments.add(AlreadySettlementFragment.newInstance());
        vCommissionTypeRadioGroup = (RadioGroup) findViewById(R.id.rg_commission_type);
        vNoSettlementRadioButton = (RadioButton) findViewById(R.id.rb_no_settlement);
        vAlreadySettlementRadioButton = (RadioButton) findViewById(R.id.rb_already_settlement);
        vViewPager.setAdapter(new CommissionListAdapter(getSupportFragmentManager()));
        // Listeners are not attached until setListener runs after initView, so checking the button
        // here moves nothing by itself; the pager is set explicitly.
        if (TextUtils.equals(mStatus, STATUS_ALREADY_SETTLEMENT)) {
            vAlreadySettlementRadioButton.setChecked(true);
            vViewPager.setCurrentItem(1, true);
        }
    }

    @Override
    protected void setListener() {
        vViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checking a button fires onCheckedChanged, which asks the pager for the page it
                // is already on, so the two listeners do not keep triggering each other.
                switch (position) {
                    case 0:
                        vNoSettlementRadioButton.setChecked(true);
                        break;
                    case 1:
                        vAlreadySettlementRadioButton.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vCommissionTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_no_settlement:
                        vViewPager.setCurrentItem(0, true);
                        break;
                    case R.id.rb_already_settlement:
                        vViewPager.setCurrentItem(1, true);
                        break;
                }
            }
        });
    }

    /**
     * getItem returns the fragment pre-built for that index and rebuilds it only if the slot is
     * null. Titles are empty because the radio group labels the pages.
     */
    private class CommissionListAdapter extends FragmentPagerAdapter {

        private CommissionListAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = mFragments.get(position);
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = NoSettlementFragment.newInstance();
                        break;
                    case 1:
                        fragment = AlreadySettlementFragment.newInstance();
                        break;
                }
                mFragments.set(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
