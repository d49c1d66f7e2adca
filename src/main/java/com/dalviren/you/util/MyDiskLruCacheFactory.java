/*
 * Glide disk-cache factory whose directory is worked out lazily from Utils.getPath(), so the cache
 * sits in the app's files directory or in a named subfolder of it.
 */
package com.dalviren.you.util;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

/**
 * Glide 的磁盘缓存放在应用目录 {@link Utils#getPath()} 下（名称为 null 时即该目录），
 * 设置中的“清除缓存”一并清除
 */
public class MyDiskLruCacheFactory extends DiskLruCacheFactory {

    public MyDiskLruCacheFactory(Context context, final String diskCacheName, int diskCacheSize) {
        super(new CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                // getPath creates the base directory on every call; a non-null diskCacheName
                // becomes a child folder under it.
                return diskCacheName == null ? new File(Utils.getPath()) : new File(Utils.getPath(), diskCacheName);
            }
        }, diskCacheSize);
    }
}
