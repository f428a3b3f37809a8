/*
 * Static maps backed by ConcurrentHashMap, so reads and writes from background threads need no
 * extra locking.
 */
package com.lantalio.imsdk.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide caches.
 */
public class InternDatas {
    /** Hidden business ids as quoted, comma-separated values, e.g. 'a','b'. */
    public static String hideSessionIds;
    public static Map<String, String> chatidCache = new ConcurrentHashMap<>();
    /**
     * ConcurrentHashMap rejects null keys and values, so putData with either throws
     * NullPointerException.
     */
    private static final Map<String, Object> datas = new ConcurrentHashMap<>();

    public static boolean existKey(String key) {
        // Only presence is reported; no method here reads a stored value back.
        return datas.containsKey(key);
    }

    public static void putData(String key, Object value) {
        datas.put(key, value);
    }
}
