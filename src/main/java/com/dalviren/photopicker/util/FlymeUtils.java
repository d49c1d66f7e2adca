/*
 * Reports whether the device runs Flyme by looking up a public no-argument hasSmartBar method on
 * Build through reflection.
 */
package com.dalviren.photopicker.util;

import android.os.Build;

import java.lang.reflect.Method;

public class FlymeUtils {
    public static boolean isFlyme() {
        try {
            // Flyme builds expose Build.hasSmartBar()
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final Exception e) {
            // getMethod throws when the method is absent, so reaching this branch means the device
            // is not Flyme.
            return false;
        } 
    }
}
