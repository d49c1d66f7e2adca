package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (not served; a map renderer is not rebuilt): keeps the overlays
 * added to the map and the last map status (centre and zoom) asked for.
 */
public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    final List<Overlay> mOverlays = new ArrayList<>();
    private MapStatusUpdate mMapStatus;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapLoadedCallback mOnMapLoadedCallback;

    BaiduMap() {
    }

    /**
     * Only stored; nothing in this stub calls it, while Baidu's map calls it when a marker is
     * tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
    }

    void onLoaded() {
        if (mOnMapLoadedCallback != null) {
            mOnMapLoadedCallback.onMapLoaded();
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay(this);
        mOverlays.add(overlay);
        return overlay;
    }

    /**
     * The markers whose position lies in the bounds.
     */
    public List<Marker> getMarkersInRect(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : mOverlays) {
            if (overlay instanceof Marker) {
                LatLng position = ((Marker) overlay).getPosition();
                if (position.latitude >= bounds.southwest.latitude && position.latitude <= bounds.northeast.latitude
                        && position.longitude >= bounds.southwest.longitude
                        && position.longitude <= bounds.northeast.longitude) {
                    markers.add((Marker) overlay);
                }
            }
        }
        return markers;
    }

    public void clear() {
        mOverlays.clear();
    }

    /**
     * Only stores the update; the map does not move, while Baidu's map animates to the new status.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        mMapStatus = update;
    }
}
