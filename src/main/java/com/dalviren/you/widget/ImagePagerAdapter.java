/*
 * A ViewPager adapter that creates one ImageView per OSS object name. Each image loads from
 * IMAGE_URL_PRE plus the name through Glide, with a placeholder. The view is removed when the
 * pager destroys the page. The list is held by reference, so the page count follows it.
 */
package com.dalviren.you.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalviren.you.R;
import com.dalviren.you.config.OSSConfig;

import java.util.List;

/**
 * OSS 上图片的翻页：每页一张图（对象名前加 IMAGE_URL_PRE），点图片回调 onClickListener（可为 null）
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final List<String> mImages;
    private final ImageView.ScaleType mScaleType;
    private final View.OnClickListener mOnClickListener;

    public ImagePagerAdapter(List<String> images, ImageView.ScaleType scaleType, View.OnClickListener onClickListener) {
        mImages = images;
        mScaleType = scaleType;
        mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the ImageView that instantiateItem returned.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(mScaleType);
        // A null listener leaves the image with no click handler.
        imageView.setOnClickListener(mOnClickListener);
        Glide.with(container.getContext()).load(OSSConfig.IMAGE_URL_PRE + mImages.get(position))
                .placeholder(R.drawable.placeholder_image).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
