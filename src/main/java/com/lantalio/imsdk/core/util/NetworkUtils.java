/*
 * Reports whether the device's active network is connected, through ConnectivityManager.
 */
package com.lantalio.imsdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public enum ConnectStatus {
        connected, disconnected
    }

    public static ConnectStatus isConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which counts as disconnected just like a present but
        // unconnected network.
        return info != null && info.isConnected() ? ConnectStatus.connected : ConnectStatus.disconnected;
    }
}
