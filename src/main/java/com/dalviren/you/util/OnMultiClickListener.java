/*
 * Click listener that passes a click on to onMultiClick only if at least a second has passed since
 * the last one it passed on.
 */
package com.dalviren.you.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 防连点的点击监听：距上次点击不足一秒的点击被忽略
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;
    /**
     * Starts one interval in the past so the first click always passes, even shortly after boot
     * when elapsedRealtime is small.
     */
    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        // elapsedRealtime counts from boot, so changing the wall clock does not affect the
        // throttle; each listener instance keeps its own time.
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime >= MIN_CLICK_INTERVAL) {
            mLastClickTime = now;
            onMultiClick(v);
        }
    }
}
