package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not served): something added to a BaiduMap.
 */
public class Overlay {

    private final BaiduMap mMap;

    Overlay(BaiduMap map) {
        mMap = map;
    }

    public void remove() {
        mMap.mOverlays.remove(this);
    }
}
