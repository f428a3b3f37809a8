package com.lantalio.imsdk.boradcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the SDK's unread count on to the host app, as the broadcast ACTION_HOST_UNREAD within its
 * package.
 */
public class UnreadBoradcastReceiver extends BroadcastReceiver {
    public static final String ACTION_HOST_UNREAD = "com.lantalio.imsdk.HOST_UNREAD";

    @Override
    public void onReceive(Context context, Intent intent) {
        // setPackage keeps this global broadcast inside the app's own package. A missing count is
        // passed on as 0.
        Intent host = new Intent(ACTION_HOST_UNREAD).setPackage(context.getPackageName())
                .putExtra(BroadcastSender.EXTRA_COUNT, intent.getIntExtra(BroadcastSender.EXTRA_COUNT, 0));
        context.sendBroadcast(host);
    }
}
