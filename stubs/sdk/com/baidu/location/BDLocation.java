package com.baidu.location;

import android.location.Address;
import android.location.Location;

/**
 * Stand-in for the Baidu location SDK (not served): one answer of LocationClient, a fix with its
 * address parts ("" where unknown), or no fix (type TypeNone).
 */
public class BDLocation {

    public static final int TypeNone = 0;
    public static final int TypeFix = 1;

    private final int mLocType;
    private double mLatitude, mLongitude;
    private String mCity = "", mDistrict = "", mStreet = "", mLocationDescribe = "";

    BDLocation(Location location, Address address) {
        mLocType = location == null ? TypeNone : TypeFix;
        if (location != null) {
            // Android's coordinates are copied unconverted; Baidu's SDK reports them in the
            // coordinate type set on its client.
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
        }
        if (address != null) {
            mCity = orEmpty(address.getLocality());
            mDistrict = orEmpty(address.getSubLocality());
            mStreet = orEmpty(address.getThoroughfare());
            mLocationDescribe = orEmpty(address.getFeatureName());
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getLocationDescribe() {
        return mLocationDescribe;
    }
}
