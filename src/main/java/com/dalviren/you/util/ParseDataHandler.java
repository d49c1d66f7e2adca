/*
 * Runs a parse callback on a new background thread and posts its result to the thread of the given
 * Handler. setParseDataCallBack must be called before start, because the worker uses mCallBack
 * directly.
 */
package com.dalviren.you.util;

import android.os.Handler;

/**
 * 在子线程中解析服务器返回的数据，解析结果交回 handler 所在的线程
 */
public class ParseDataHandler<T> {

    public interface ParseDataCallBack<T> {
        /** 在子线程中执行 */
        T executeParseData(String data);

        /** 在 handler 所在的线程中执行 */
        void onResult(T t);
    }

    private final Handler mHandler;
    private final String mData;
    private ParseDataCallBack<T> mCallBack;

    public ParseDataHandler(Handler handler, String data) {
        mHandler = handler;
        mData = data;
    }

    public void setParseDataCallBack(ParseDataCallBack<T> callBack) {
        mCallBack = callBack;
    }

    public void start() {
        // Each start spawns a new thread, so calling it twice parses mData twice and posts two
        // results.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T t = mCallBack.executeParseData(mData);
                // The parsed value is final so the posted Runnable can hand it to onResult on the
                // Handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallBack.onResult(t);
                    }
                });
            }
        }).start();
    }
}
