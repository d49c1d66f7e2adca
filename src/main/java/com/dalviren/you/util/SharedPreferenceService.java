/*
 * Lazily created singleton that opens the private "config" preferences file.
 */
package com.dalviren.you.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences
 */
public class SharedPreferenceService {

    private static SharedPreferenceService sInstance;

    private final SharedPreferences mPreferences;

    private SharedPreferenceService(Context context) {
        mPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SharedPreferenceService getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context rather than the caller's, so the static instance does
            // not hold on to an Activity.
            sInstance = new SharedPreferenceService(context.getApplicationContext());
        }
        return sInstance;
    }
}
