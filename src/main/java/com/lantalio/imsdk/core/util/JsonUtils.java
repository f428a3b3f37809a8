package com.lantalio.imsdk.core.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class JsonUtils {
    private static final JsonUtils INSTANCE = new JsonUtils();

    public static JsonUtils getGson() {
        return INSTANCE;
    }

    /** A JSON object as a map; arrays in it are fastjson JSONArrays. */
    public Map<String, Object> json2Map(String json) {
        // The result is fastjson's JSONObject, which implements Map.
        return JSON.parseObject(json);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
