package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served): receives the answer of LocationClient.start().
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
