/*
 * Sets up the app-wide services when the process starts. onCreate configures Glide's disk cache,
 * then picks the backend host and OSS settings from manifest meta-data. It then installs the crash
 * handler, initialises push, analytics and the map SDK, builds the static OSS client and registers
 * a connectivity receiver. That receiver posts a NetworkChangeEvent on EventBus whenever the
 * network changes. initVersion has to run before initOSS, because the OSS client reads the
 * OSSConfig values that initVersion sets. Separately, the current user is read from the greenDAO
 * table and cached in a field.
 */
package com.dalviren.you;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.umeng.analytics.MobclickAgent;
import com.dalviren.you.base.BaseApplication;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.NetworkChangeEvent;
import com.dalviren.you.exception.AppCrashHandler;
import com.dalviren.you.model.UserInfo;
import com.dalviren.you.model.UserInfoDao;
import com.dalviren.you.util.BaiduLocationService;
import com.dalviren.you.util.DBUtil;
import com.dalviren.you.util.MyDiskLruCacheFactory;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 全局的Application
 *
 */
public class MainApplication extends BaseApplication {

    /**
     * The last user loaded from the database. getUserInfo refreshes it on every call, while
     * getCookie fills it only when it is null.
     */
    private UserInfo user;
    public BaiduLocationService locationService;


    /**
     * Shared OSS client, created by initOSS during onCreate. It is null until then.
     */
    public static OSS oss;


    @Override
    public void onCreate() {
        super.onCreate();

        GlideBuilder glideBuilder = new GlideBuilder(this);
        // Caps Glide's disk cache at 200 * 1024 * 1024 = 209,715,200 bytes (200 MiB).
        glideBuilder.setDiskCache(new MyDiskLruCacheFactory(this, null, 200 * 1024 * 1024));
        Glide.setup(glideBuilder);
        // Must run before initOSS below, because it sets the OSSConfig key pair and bucket host
        // that initOSS reads.
        initVersion();
        locationService = new BaiduLocationService(getApplicationContext());
        // Handles uncaught exceptions on every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new AppCrashHandler(mInstance));

        //如果设置true,在debug时可以测试Activity，Fragment的名字
        MobclickAgent.setDebugMode(false);
        //设置为true,在测试时查看日志，上线时设置为false，
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        //在使用百度SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(this);
        //百度地图SDK所有接口均支持百度坐标和国测局坐标，用此方法设置您使用的坐标类型.
        //包括BD09LL和GCJ02两种坐标，默认是BD09LL坐标。
        SDKInitializer.setCoordType(CoordType.BD09LL);

        initOSS();

        startNetWorkChangeService();
    }


    /**
     * Reads the string meta-data "version_name" from the manifest and passes it to HttpHelper and
     * OSSConfig. Any exception, such as the package having no meta-data bundle, makes both fall
     * back to "Release".
     */
    private void initVersion() {
        try {
            ApplicationInfo mAppInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String mVersionType = mAppInfo.metaData.getString("version_name");
            System.out.println("version：" + mVersionType);
            HttpHelper.initHost(mVersionType);
            OSSConfig.initOSSConfig(mVersionType);
        } catch (Exception e) {
            e.printStackTrace();

            HttpHelper.initHost("Release");
            OSSConfig.initOSSConfig("Release");

        }
    }

    private void initOSS() {

        // Signs requests with the access key ID and secret held in OSSConfig.
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(OSSConfig.ACCESS_KEY_ID, OSSConfig.ACCESS_KEY_SECRET);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，默认15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，默认15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，默认5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次
        // Stores the client statically so that callers can reach it as MainApplication.oss.
        oss = new OSSClient(getApplicationContext(), OSSConfig.OSS_BUCKET_HOST_ID, credentialProvider, conf);
    }


    /**
     * Binds the push alias for this device to id. The callback only prints the response code and
     * alias, so a failed registration is not retried.
     */
    public void registerJpushAlias(String id) {
        JPushInterface.setAlias(mInstance, id, new TagAliasCallback() {

            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                System.out.println("arg0-->" + responseCode + ",arg1-->" + alias);
            }
        });
    }

    /**
     * Loads every UserInfo row and keeps the last one. For example, with 3 rows it takes index 2.
     * If the table is empty, the previously cached user is kept. If no user was ever cached, a
     * new, unsaved UserInfo is returned, so the result is never null.
     */
    public UserInfo getUserInfo() {
        UserInfoDao dao = DBUtil.getDaoSession(this).getUserInfoDao();
        List<UserInfo> list = dao.loadAll();
        if (list != null && list.size() > 0) {
            user = list.get(list.size() - 1);
        }
        if (user == null) {
            user = new UserInfo();
        }
        return user;
    }

    /**
     * Goes to the database only while nothing is cached. After that, it returns the cached user's
     * cookie until getUserInfo is called again.
     */
    public String getCookie() {
        if (user == null) {
            user = getUserInfo();
        }
        return user == null ? "" : user.getCookie();
    }

    /**
     * Fires on each connectivity broadcast. It posts hasNetwork=true when an active network exists
     * and reports itself available, and false otherwise.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NetworkChangeEvent e = new NetworkChangeEvent();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("MainApplication", "网络状态已经改变");
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // A null NetworkInfo means there is no active network at all.
                if (info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    Log.d("MainApplication", "当前网络名称：" + name);
                    e.hasNetwork = true;
                    EventBus.getDefault().post(e);
                } else {
                    Log.d("MainApplication", "没有可用网络");
                    e.hasNetwork = false;
                    EventBus.getDefault().post(e);
                }
            }
        }
    };

    /**
     * Registers on the application context, so the receiver keeps receiving connectivity
     * broadcasts for as long as the process lives.
     */
    private void startNetWorkChangeService() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);
    }

}
