/*
 * startLocation registers this object with the service taken from MainApplication, then starts it,
 * and every result comes back through onReceiveLocation. Only onStop removes that registration;
 * stopLocation merely halts the service, so a page should call onStop when it ends.
 */
package com.dalviren.you.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dalviren.you.MainApplication;

/**
 * 一个页面的定位：经应用共用的定位服务开始、停止，结果交给 LocationListener
 * （没有定位结果时 locationFailure，否则 onLocation）
 */
public class BaiduMapLocationManager implements BDLocationListener {

    public interface LocationListener {
        void locationFailure();

        void onLocation(BDLocation location);
    }

    private final BaiduLocationService mLocationService;
    private LocationListener mLocationListener;

    public BaiduMapLocationManager(MainApplication application) {
        mLocationService = application.locationService;
    }

    public void setLocationListener(LocationListener listener) {
        mLocationListener = listener;
    }

    public void startLocation() {
        mLocationService.registerListener(this);
        mLocationService.start();
    }

    public void stopLocation() {
        mLocationService.stop();
    }

    /**
     * 页面结束时调用：不再接收定位结果
     */
    public void onStop() {
        mLocationService.unregisterListener(this);
        mLocationService.stop();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Results that arrive before setLocationListener, or after it is set to null, are dropped.
        // A null location is tested before getLocType, so it counts as a failure instead of
        // throwing.
        if (mLocationListener == null) {
            return;
        }
        if (location == null || location.getLocType() == BDLocation.TypeNone) {
            mLocationListener.locationFailure();
        } else {
            mLocationListener.onLocation(location);
        }
    }
}
