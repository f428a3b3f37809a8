/*
 * Thin wrapper over android.util.Log under the tag IMSDK; debug lines print only while
 * Constants.isDebug is set.
 */
package com.lantalio.imsdk.core.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "IMSDK";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (Constants.isDebug) {
            // String.valueOf turns a null message into "null", which Log accepts.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable t) {
        // Errors are logged whatever isDebug holds.
        Log.e(tag, String.valueOf(t), t);
    }
}
