package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not served): what BaiduMap.addOverlay makes an Overlay from.
 */
public abstract class OverlayOptions {

    abstract Overlay newOverlay(BaiduMap map);
}
