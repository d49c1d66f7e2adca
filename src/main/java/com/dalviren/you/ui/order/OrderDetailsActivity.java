/*
 * Shows one order on two pages in a ViewPager: order details, then the discount page, with a
 * RadioGroup acting as tabs. Both fragments are built from the intent extras order_type, order_id,
 * is_leader and apply_id before the adapter is set. A status extra of "1" opens the discount page.
 * The two page-change and check-change listeners keep the pager and the radio buttons in step in
 * both directions.
 */
package com.dalviren.you.ui.order;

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

public class OrderDetailsActivity extends BaseActivity {

    public static final String ORDER_TYPE_DDXQ = "1";
    public static final String ORDER_TYPE_QKMX = "2";
    public static final String ORDER_TYPE_ZHYE = "3";
    public static final String ORDER_TYPE_GZSP = "4";
    private String requestType;
    private String orderId;
    private String isLeader;
    private String applyId;

    private RadioGroup vOrderDetailsRadioGroup;
    private RadioButton vOrderDetailsRadioButton;
    private RadioButton vApplyDiscountRadioButton;
    private ViewPager vViewPager;

    private ArrayList<Fragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        initToolBar(" ", "", R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        requestType = getIntent().getStringExtra("order_type");
        orderId = getIntent().getStringExtra("order_id");
        isLeader = getIntent().getStringExtra("is_leader");
        applyId = getIntent().getStringExtra("apply_id");
        String status = getIntent().getStringExtra("status");
        vOrderDetailsRadioGroup = (RadioGroup) findViewById(R.id.rg_order_details);
        vOrderDetailsRadioButton = (RadioButton) findViewById(R.id.rb_order_details);
        vApplyDiscountRadioButton = (RadioButton) findViewById(R.id.rb_apply_discount);
        vViewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 2 covers both pages, so neither fragment is torn down when the user switches
        // between them.
        vViewPager.setOffscreenPageLimit(2);
        mFragments = new ArrayList<>();
        // The list order sets the page index: details at 0 and discount at 1, matching the cases
        // in both listeners and in getItem.
        mFragments.add(OrderDetailsFragment.newInstance(requestType, orderId, isLeader));
        mFragments.add(ApplyDiscountFragment.newInstance(orderId, applyId));
        OrderDetailsAdapter adapter = new OrderDetailsAdapter(getSupportFragmentManager());
        vViewPager.setAdapter(adapter);
        // TextUtils.equals handles a missing status; only "1" opens the discount page. The button
        // is checked before setListener runs, so the pager is moved here directly.
        if(TextUtils.equals("1", status)){
            vApplyDiscountRadioButton.setChecked(true);
            vViewPager.setCurrentItem(1,true);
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

                // Page to button: the page index picks the radio button to check, which in turn
                // fires the group's check listener.
                switch (position) {
                    case 0:
                        vOrderDetailsRadioButton.setChecked(true);
                        break;
                    case 1:
                        vApplyDiscountRadioButton.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vOrderDetailsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Button to page: the checked id picks the page index.
                switch (checkedId) {
                    case R.id.rb_order_details:
                        vViewPager.setCurrentItem(0, true);
                        break;
                    case R.id.rb_apply_discount:
                        vViewPager.setCurrentItem(1, true);
                        break;
                }
            }
        });
    }


    /**
     * FragmentPagerAdapter asks getItem only for a page the FragmentManager doesn't already hold,
     * and here it returns the prebuilt fragments.
     */
    private class OrderDetailsAdapter extends FragmentPagerAdapter{

        OrderDetailsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = mFragments.get(position);
            // Rebuilds a fragment from the same extras and caches it in the list if its slot holds
            // null.
            if(fragment==null){
                switch (position){
                    case 0:
                        fragment = OrderDetailsFragment.newInstance(requestType,orderId,isLeader);
                        break;
                    case 1:
                        fragment = ApplyDiscountFragment.newInstance(orderId,applyId);
                        break;
                }
                mFragments.set(position,fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two to match the two fragments in mFragments.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles stay empty; the radio buttons label the pages.
            return "";
        }
    }
}
