/*
 * Hosts a tab bar over a view pager, with one BorrowGoodsListFragment per tab, each filtered by a
 * bill status. TAB_CONTENT gives the tab titles and TAB_STATUS the status at the same index, so
 * the two arrays must keep the same length and order. The pager's page count comes from
 * TAB_CONTENT.
 */
package com.dalviren.you.ui.family_feast.borrow_goods_order;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;

import java.util.ArrayList;

public class BorrowGoodsOrderListActivity extends BaseActivity
{

	/**
	 * Bill status codes; the list fragment compares them with each order's status to colour its
	 * badge.
	 */
	public static final String ORDER_TYPE_WAIT = "1";
	public static final String ORDER_TYPE_PASS = "2";
	public static final String ORDER_TYPE_REJECT = "3";
	public static final String ORDER_TYPE_CANCEL = "4";
	public static final String ORDER_TYPE_SEND = "5";
	public static final String ORDER_TYPE_SALES_RETURN = "6";

	private static final String[] TAB_CONTENT = {"全部", "待审核", "已驳回"};
	/**
	 * Status for each tab, matched by index to TAB_CONTENT; the first tab passes "0".
	 */
	private static final String[] TAB_STATUS = {"0", ORDER_TYPE_WAIT, ORDER_TYPE_REJECT};

	private ViewPager vViewpager;
	private TabLayout vTabLayout;
	private ArrayList<Fragment> mFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borrow_goods_order_list);
		initToolBar(R.string.borrow_goods_order, 0, R.color.white);
		initView();
		setListener();
	}

	@Override
	protected void initView()
	{
		vViewpager = (ViewPager) findViewById(R.id.viewpager);
		vTabLayout = (TabLayout) findViewById(R.id.tablayout);
		// Links the tabs to the pager, so the tab titles come from getPageTitle and tapping a tab
		// switches pages.
		vTabLayout.setupWithViewPager(vViewpager);

		// All three fragments are created up front and handed out by position by the pager
		// adapter.
		mFragments = new ArrayList<>();
		mFragments.add(BorrowGoodsListFragment.newInstance(TAB_STATUS[0]));
		mFragments.add(BorrowGoodsListFragment.newInstance(TAB_STATUS[1]));
		mFragments.add(BorrowGoodsListFragment.newInstance(TAB_STATUS[2]));
		BorrowGoodsOrderAdapter pagerAdapter = new BorrowGoodsOrderAdapter(getSupportFragmentManager());
		vViewpager.setAdapter(pagerAdapter);
	}

	@Override
	protected void setListener()
	{

	}

	private class BorrowGoodsOrderAdapter extends FragmentPagerAdapter
	{

		BorrowGoodsOrderAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when the fragment manager holds no fragment for the
		 * position yet; a null slot is rebuilt from TAB_STATUS and stored back.
		 */
		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = mFragments.get(position);
			if (fragment == null)
			{
				fragment = BorrowGoodsListFragment.newInstance(TAB_STATUS[position]);
				mFragments.set(position, fragment);
			}
			return fragment;
		}

		@Override
		public int getCount()
		{
			return TAB_CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return TAB_CONTENT[position];
		}
	}
}
