package com.lantalio.tools.log;

import android.util.Log;

/**
 * Stand-in for the host's log helper: to android.util.Log.
 */
public class QLog {
    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, String.format(msg, args));
    }

    public static void e(Throwable t) {
        Log.e("QLog", t.getMessage(), t);
    }
}
