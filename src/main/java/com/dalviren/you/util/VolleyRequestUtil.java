/*
 * Keeps one Volley request queue and one lazily built image loader per application context. The
 * queue uses a disk cache in the "volley" folder of the app cache directory and an
 * HttpURLConnection-based network stack. It is started as soon as it is built, so callers can add
 * requests right away. getInstance rebuilds the object, and stops the old queue, only when it is
 * called with a different application context.
 */
package com.dalviren.you.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.google.volleylib.RequestQueue;
import com.google.volleylib.toolbox.DiskBasedCache;
import com.google.volleylib.toolbox.ImageLoader;

import java.io.File;

/**
 * 全局的请求队列与图片加载器，每个 Application 一份
 */
public class VolleyRequestUtil {

    private static VolleyRequestUtil sInstance;

    private final Context mAppContext;
    private final RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleyRequestUtil(Context appContext) {
        mAppContext = appContext;
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(appContext.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static synchronized VolleyRequestUtil getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Any context is first reduced to its application context, so calls from different
        // activities of the same app reuse one instance.
        if (sInstance == null || sInstance.mAppContext != appContext) {
            if (sInstance != null) {
                sInstance.mRequestQueue.stop();
            }
            sInstance = new VolleyRequestUtil(appContext);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // sizeOf is not overridden, so the cache counts entries, not bytes. At most 20 bitmaps
            // are kept, and adding a 21st evicts the least recently used URL.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
