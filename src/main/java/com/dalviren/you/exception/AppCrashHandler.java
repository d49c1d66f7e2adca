/*
 * Extends CrashHandler so that the whole process is killed once the parent has handled an uncaught
 * exception.
 */
package com.dalviren.you.exception;

import android.content.Context;

/**
 * 程序异常捕获处理类
 */
public class AppCrashHandler extends CrashHandler {

    public AppCrashHandler(Context context) {
        super(context);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        super.uncaughtException(thread, ex);
        // Runs after the parent's handling, so that handling is not cut short.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

}
