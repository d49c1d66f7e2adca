/*
 * Shows a list of OSS object names as a swipeable image carousel with a page counter. While
 * attached to a window, it advances one page every 3000 ms. setImagesUrl swaps in a new pager
 * adapter and resets the counter. The page listener keeps the counter in step with both swipes and
 * automatic moves, and attach and detach start and stop the self-reposting timer.
 */
package com.dalviren.you.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviren.you.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：OSS 上的图片左右翻页，每 3 秒自动翻到下一张，右下角显示页码
 */
public class BannerView extends FrameLayout {

    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final ViewPager vViewPager;
    private final TextView vIndex;
    private List<String> mImages = new ArrayList<>();

    /**
     * Reposts itself even with zero or one image, so the timer keeps ticking and paging starts as
     * soon as a longer list is set. The modulo wraps around: with 3 images, page 2 goes to (2+1)%3
     * = 0.
     */
    private final Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            if (mImages.size() > 1) {
                vViewPager.setCurrentItem((vViewPager.getCurrentItem() + 1) % mImages.size());
            }
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_banner, this);
        vViewPager = (ViewPager) findViewById(R.id.view_pager);
        vIndex = (TextView) findViewById(R.id.tv_index);
        vViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    /**
     * @param images 图片在 OSS 上的对象名
     */
    public void setImagesUrl(List<String> images) {
        // null becomes an empty list, so showIndex and the auto-play size check never see null.
        // The adapter holds this same list.
        mImages = images == null ? new ArrayList<String>() : images;
        vViewPager.setAdapter(new ImagePagerAdapter(mImages, ImageView.ScaleType.CENTER_CROP, null));
        showIndex(0);
    }

    /**
     * Shows 1-based numbering: page 0 of 3 images gives 1 and 3. The counter is hidden when there
     * are no images.
     */
    private void showIndex(int position) {
        vIndex.setVisibility(mImages.isEmpty() ? GONE : VISIBLE);
        vIndex.setText(getContext().getString(R.string.image_index, position + 1, mImages.size()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(mAutoPlay, AUTO_PLAY_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the runnable stops it from rescheduling itself after the view is detached.
        removeCallbacks(mAutoPlay);
        super.onDetachedFromWindow();
    }
}
