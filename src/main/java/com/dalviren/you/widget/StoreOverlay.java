/*
 * Holds marker options for a Baidu map, adds them as overlays and remembers the returned overlays
 * so removeFromMap can take them off again. zoomToSpan fits the camera to the markers among those
 * overlays. setOptionsList is read only by addToMap, and zoomToSpan sees only overlays added since
 * the last removeFromMap.
 */
package com.dalviren.you.widget;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的一组门店标注：加到地图、从地图移除、把地图缩放到正好显示全部标注
 */
public class StoreOverlay implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap mBaiduMap;
    private List<OverlayOptions> mOptionsList = new ArrayList<>();
    private final List<Overlay> mOverlays = new ArrayList<>();

    public StoreOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setOptionsList(List<OverlayOptions> optionsList) {
        // The caller's list is stored by reference, so changes made to it later show up in the
        // next addToMap.
        mOptionsList = optionsList;
    }

    public void addToMap() {
        for (OverlayOptions options : mOptionsList) {
            // Calling addToMap twice adds every option again and keeps both sets; call
            // removeFromMap in between to avoid duplicate markers.
            mOverlays.add(mBaiduMap.addOverlay(options));
        }
    }

    public void removeFromMap() {
        for (Overlay overlay : mOverlays) {
            overlay.remove();
        }
        mOverlays.clear();
    }

    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasMarker = false;
        for (Overlay overlay : mOverlays) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
                hasMarker = true;
            }
        }
        // With no markers among the overlays, the camera is left unchanged.
        if (hasMarker) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    /**
     * 标注的点击由页面自己的监听处理
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false tells the map this listener did not consume the click.
        return false;
    }
}
