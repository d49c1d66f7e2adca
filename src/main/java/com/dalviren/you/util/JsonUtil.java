package com.dalviren.you.util;

import com.google.gson.Gson;

import java.util.Map;

/**
 * JSON 解析：服务器的应答为 {"code":"1","message":"…","data":…}，
 * toObject 读取 code 与 message，各 parseXxx 把 data 解析为调用者需要的类型
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T toObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String map2json(Map<String, Object> map) {
        return GSON.toJson(map);
    }
}
