/*
 * Keeps the running Application in a static field set in onCreate; getInstance returns null until
 * then.
 */
package com.dalviren.you.base;

import android.app.Application;

/**
 * Application基类：保存全局唯一的实例
 */
public class BaseApplication extends Application {

    protected static BaseApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static BaseApplication getInstance() {
        return mInstance;
    }
}
