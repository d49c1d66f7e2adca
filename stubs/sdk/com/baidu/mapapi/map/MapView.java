package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Baidu map SDK's map view (not served; a map renderer is not rebuilt): a plain
 * view that draws nothing; its BaiduMap keeps the markers and the centre. The map counts as
 * loaded once the view is attached to a window.
 */
public class MapView extends View {

    private final BaiduMap mMap = new BaiduMap();
    private boolean mZoomControlsShown = true;
    private boolean mResumed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void showZoomControls(boolean show) {
        mZoomControlsShown = show;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                mMap.onLoaded();
            }
        });
    }

    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        // Only clears a flag, unlike Baidu, whose onPause also pauses the map.
        mResumed = false;
    }

    public void onDestroy() {
        mMap.clear();
    }
}
