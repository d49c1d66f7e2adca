/*
 * Stores the display metrics in shared static fields and looks up the status bar height.
 */
package com.dalviren.you.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dalviren.you.constants.Variable;

/**
 * 屏幕属性
 */
public class ScreenUtil {

    /** 记录屏幕的宽、高与密度 */
    public static void initScreenProperties(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Values are in pixels and reflect the orientation at the time of the call.
        Variable.WIDTH = metrics.widthPixels;
        Variable.HEIGHT = metrics.heightPixels;
        Variable.DESITY = metrics.density;
    }

    /** 状态栏高度（像素） */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name; when it is not found getIdentifier gives 0 and
        // the method returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
