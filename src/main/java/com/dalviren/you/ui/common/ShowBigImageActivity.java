/*
 * Fills a ViewPager with the given images, opens it at the requested page and keeps a page counter
 * in step as the user swipes; a tap on any image closes the screen.
 */
package com.dalviren.you.ui.common;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.widget.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图：extras "imgs"（OSS 对象名列表）从第 "position" 张起左右翻页，点图片关闭
 */
public class ShowBigImageActivity extends BaseActivity {

    private ViewPager vViewPager;
    private TextView vIndex;
    private List<String> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        mImages = getIntent().getStringArrayListExtra("imgs");
        // A missing imgs extra becomes an empty list, so neither the adapter nor the counter's
        // total ever sees null.
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        vViewPager = (ViewPager) findViewById(R.id.view_pager);
        vIndex = (TextView) findViewById(R.id.tv_index);
        vViewPager.setAdapter(new ImagePagerAdapter(mImages, ImageView.ScaleType.FIT_CENTER, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        }));
        // The starting page is written to the counter here because the page-change listener is
        // only added later, in setListener.
        int position = getIntent().getIntExtra("position", 0);
        vViewPager.setCurrentItem(position);
        showIndex(position);
    }

    @Override
    protected void setListener() {
        vViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    private void showIndex(int position) {
        // Passes a one-based position and the total into the image_index string; for example, page
        // index 0 of 5 images passes 1 and 5.
        vIndex.setText(getString(R.string.image_index, position + 1, mImages.size()));
    }
}
