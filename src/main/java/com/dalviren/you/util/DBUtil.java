/*
 * Hands out one greenDAO DaoSession for sales.db, built on first use from the application context
 * and kept in static fields for later calls. Because the method is synchronized, concurrent first
 * calls open the database only once. The session is rebuilt only when a different application
 * context arrives.
 */
package com.dalviren.you.util;

import android.content.Context;

import com.dalviren.you.model.DaoMaster;
import com.dalviren.you.model.DaoSession;

import org.greenrobot.greendao.database.Database;

/**
 * 数据库工具：每个 Application 共用一个 DaoSession
 */
public class DBUtil {

    private static final String DB_NAME = "sales.db";

    private static Context sAppContext;
    private static DaoSession sDaoSession;

    public static synchronized DaoSession getDaoSession(Context context) {
        Context appContext = context.getApplicationContext();
        // Contexts are compared by identity, so a new Application instance gets a fresh session
        // rather than one bound to the old context.
        if (sDaoSession == null || sAppContext != appContext) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(appContext, DB_NAME) {
                @Override
                public void onUpgrade(Database db, int oldVersion, int newVersion) {
                    // keeps the stored rows; only tables new to this version are made
                    DaoMaster.createAllTables(db, true);
                }
            };
            sDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
            sAppContext = appContext;
        }
        return sDaoSession;
    }
}
