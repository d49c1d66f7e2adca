/*
 * Handler for uncaught exceptions that only logs the thread name and stack trace under the
 * CrashHandler tag; subclasses reach the Context through mContext.
 */
package com.dalviren.you.exception;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常的处理基类：记录异常信息
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    protected final Context mContext;

    public CrashHandler(Context context) {
        mContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
    }
}
