package com.dalviren.you.ui.client;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder in the tests that locate it: every Geocoder answers a fix with the
 * address the test set (Robolectric's own keeps one per instance, out of a test's reach).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    /**
     * One list shared by every Geocoder instance, so a test sets the answer once; the resetter
     * gives each test a fresh, empty list.
     */
    static List<Address> sAddresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // maxResults is ignored: the whole list comes back, and it stays empty until a test fills
        // it.
        return sAddresses;
    }

    @Resetter
    public static void reset() {
        sAddresses = new ArrayList<>();
    }
}
