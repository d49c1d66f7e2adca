package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location SDK (not served; a location device is not rebuilt): the client
 * that fixes come from.
 */
public class LocationClient {

    private final Context mContext;

    public LocationClient(Context context) {
        mContext = context;
    }
}
