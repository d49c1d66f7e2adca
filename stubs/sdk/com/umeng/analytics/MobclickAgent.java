package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK (not served; an analytics service is not rebuilt): the
 * calls do nothing.
 */
public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
