/*
 * Wraps one LocationClient created from the given context. Registering and unregistering
 * listeners, starting and stopping each forward straight to that client.
 */
package com.dalviren.you.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位服务：应用共用的定位客户端
 */
public class BaiduLocationService {

    /**
     * There is one client per instance, and this class keeps no other state.
     */
    private final LocationClient mClient;

    public BaiduLocationService(Context context) {
        mClient = new LocationClient(context);
    }

    public void registerListener(BDLocationListener listener) {
        mClient.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        mClient.unRegisterLocationListener(listener);
    }

    public void start() {
        mClient.start();
    }

    public void stop() {
        mClient.stop();
    }
}
