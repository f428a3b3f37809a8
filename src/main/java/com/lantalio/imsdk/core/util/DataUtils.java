/*
 * Reads boolean flags from the app's private "imsdk_data" SharedPreferences file.
 */
package com.lantalio.imsdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DataUtils {
    private final SharedPreferences preferences;

    private DataUtils(Context context) {
        preferences = context.getSharedPreferences("imsdk_data", Context.MODE_PRIVATE);
    }

    public static DataUtils getInstance(Context context) {
        // Each call builds a new wrapper; Android hands back the same SharedPreferences per file
        // name, so wrappers share data.
        return new DataUtils(context);
    }

    public boolean getPreferences(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }
}
