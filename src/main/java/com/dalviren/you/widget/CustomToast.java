/*
 * Forwards both overloads unchanged to Toast.makeText; nothing appears until the caller calls
 * show().
 */
package com.dalviren.you.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class CustomToast {

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
