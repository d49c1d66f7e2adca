package com.baidu.mapapi.model;

/**
 * Stand-in for the Baidu map SDK (not served; a map renderer is not rebuilt): a point.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
