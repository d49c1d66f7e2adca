/*
 * Shows a three-page swipeable introduction and then hands off to the login screen. The ViewPager
 * gets its pages from the inner adapter, which inflates one fixed layout per page. While the user
 * swipes, the page listener passes the scroll position and fraction to a custom background view.
 * When a page settles, the listener checks the radio button that matches it. The start button
 * exists only on the last page; it opens LoginActivity and finishes this activity, so the guide is
 * not left behind it.
 */
package com.dalviren.you.start;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.ui.login.LoginActivity;
import com.dalviren.you.widget.ViewPagerBGView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {
	private ViewPagerBGView vViewPagerBGView;
	private ViewPager vp;
	private GuidePagerAdapter vpAdapter;

	private Button vButton;//立即体验

	private LayoutInflater inflater;

	private RadioButton vRadioButton1,vRadioButton2,vRadioButton3;

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the content extend under a translucent status bar. The flag needs API 19, hence the
		// InlinedApi suppression.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		// 视图加载器
		inflater = getLayoutInflater();
		// The inflater stored just above must be set before the pager adapter starts inflating
		// pages, since the adapter uses this field rather than its own.
		setContentView(R.layout.activity_guide);
		
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		vViewPagerBGView=(ViewPagerBGView)findViewById(R.id.img);
		vp = (ViewPager)findViewById(R.id.viewpager);
		vRadioButton1 = (RadioButton)findViewById(R.id.button1);
		vRadioButton2 = (RadioButton)findViewById(R.id.button2);
		vRadioButton3 = (RadioButton)findViewById(R.id.button3);
		
		vpAdapter=new GuidePagerAdapter();
		vp.setAdapter(vpAdapter);
		
		// Three backgrounds, one per page and in page order, matching the three pages that
		// getCount reports.
		List<Drawable> listDrawables = new ArrayList<Drawable>();
		listDrawables.add(getResources().getDrawable(R.drawable.bg1));
		listDrawables.add(getResources().getDrawable(R.drawable.bg2));
		listDrawables.add(getResources().getDrawable(R.drawable.bg3));
		vViewPagerBGView.setDrawableLists(listDrawables);
	}

	@Override
	protected void setListener() {
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
			
	        //state的状态有三个，0表示什么都没做，1正在滑动，2滑动完毕  
	        @Override  
	        public void onPageScrollStateChanged(int state) {  
	  
	        }  
	        //position :当前页面，及你点击滑动的页面 offset:当前页面偏移的百分比 
	        
	        @Override  
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        	// positionOffset grows from 0 toward 1 as the page at position slides away;
	        	// halfway from page 0 to page 1 gives position 0 and offset 0.5. invalidate forces
	        	// a redraw for every scroll step.
	        	vViewPagerBGView.setDegree(positionOffset);
	        	vViewPagerBGView.setPosition(position);
	        	vViewPagerBGView.invalidate();
	        }
	          
	        @Override  
	        public void onPageSelected(int position) {  
	            // Keeps the indicator in step with the settled page. Only positions 0 to 2 occur,
	            // because getCount returns 3.
	            switch (position) {  
	            case 0:  
	            	vRadioButton1.setChecked(true);
	                break;  
	            case 1:  
	            	vRadioButton2.setChecked(true);
	                break;  
	            case 2:  
	            	vRadioButton3.setChecked(true);
	                break;  
	           
	            }  
	  
	        }  
	    });
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the guide outright without opening the login screen.
		finish();
	}
	
	
	/**
	 * Fixed three-page adapter. Each page's view is also its key object, which is why
	 * isViewFromObject compares by identity.
	 */
	private class GuidePagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return 3;
		}
		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(View collection, int pos) {
			View view=null;
			switch (pos) {
			case 0:
				view = inflater.inflate(R.layout.guide_layout1, null);
				break;
			
			case 1:
				view = inflater.inflate(R.layout.guide_layout2, null);
				break;
	
			case 2:
				view = inflater.inflate(R.layout.guide_layout3, null);
				// The button lives only in the third layout, so it is looked up and wired each
				// time that page is inflated.
				vButton = (Button) view.findViewById(R.id.immediately_experience_button);
				vButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(GuideActivity.this, LoginActivity.class));
						finish();
					}
				});
				break;
			
			default:
				break;
			}
			((ViewPager) collection).addView(view, 0);
			return view;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
	}
	

}
