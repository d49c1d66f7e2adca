package com.dalviren.you.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.dalviren.you.base.BaseApplication;

import java.io.File;
import java.util.Map;

/**
 * 工具方法
 */
public class Utils {

    /**
     * 请求头：登录后由服务器返回的 cookie 标识会话
     */
    public static Map<String, String> getHttpHeader(Context context, String cookie) {
        Map<String, String> header = new ArrayMap<>();
        if (!TextUtils.isEmpty(cookie)) {
            header.put("Cookie", cookie);
        }
        return header;
    }

    /**
     * 请求参数：null 值以空串发送（Volley 不接受 null 值）
     */
    public static Map<String, String> getParams(Map<String, String> map) {
        Map<String, String> params = new ArrayMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return params;
    }

    /**
     * 是否有可用的网络
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 应用的文件目录，以 "/" 结尾
     */
    public static String getPath() {
        Context context = BaseApplication.getInstance();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
