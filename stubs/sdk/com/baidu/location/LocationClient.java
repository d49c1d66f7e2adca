package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK (not served; a location device is not rebuilt): the client
 * that fixes come from. start() looks up the device's newest last known location in Android's
 * LocationManager (and its address through Geocoder, where the device has one) on a worker thread
 * and answers every registered listener once on the main thread; with no fix the answer is a
 * BDLocation of type TypeNone.
 */
public class LocationClient {

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile int mRun;
    private volatile boolean mStarted;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        mStarted = true;
        final int run = ++mRun;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mStarted && run == mRun) {
                            for (BDLocationListener listener : mListeners) {
                                listener.onReceiveLocation(location);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public void stop() {
        mStarted = false;
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only last known locations are read and no new fix is asked for, unlike the Baidu
            // client, which locates the device itself.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) {
            return new BDLocation(null, null);
        }
        Address address = null;
        if (Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(mContext, Locale.CHINA).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                address = list == null || list.isEmpty() ? null : list.get(0);
            } catch (IOException e) {
                address = null;
            }
        }
        return new BDLocation(best, address);
    }
}
