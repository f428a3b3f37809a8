package com.lantalio.hy.util;

import android.util.Log;

/**
 * Stand-in for the host's hybrid log helper: to android.util.Log.
 */
public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
