/*
 * Builds intents for three actions and sends them through LocalBroadcastManager, which delivers
 * only to receivers registered with it inside this app process.
 */
package com.lantalio.imsdk.boradcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lantalio.imsdk.core.module.IMMessage;

/**
 * The SDK's local broadcasts about new messages.
 */
public class BroadcastSender {
    public static final String ACTION_UNREAD = "com.lantalio.imsdk.ACTION_UNREAD";
    public static final String ACTION_PUSH_NOTIFY = "com.lantalio.imsdk.ACTION_PUSH_NOTIFY";
    public static final String ACTION_MSG_UPDATE = "com.lantalio.imsdk.ACTION_MSG_UPDATE";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_CONTENT = "content";

    /**
     * The count goes under EXTRA_COUNT; UnreadBoradcastReceiver reads that key with 0 as its
     * default.
     */
    public static void sendUnreadBoradCast(Context context, int count) {
        send(context, new Intent(ACTION_UNREAD).putExtra(EXTRA_COUNT, count));
    }

    public static void sendImPushNotify(Context context, IMMessage message) {
        // Sender, body and message type are copied into the extras; the type key is the literal
        // "type", with no constant for it.
        send(context, new Intent(ACTION_PUSH_NOTIFY).putExtra(EXTRA_FROM, message.getFromID())
                .putExtra(EXTRA_CONTENT, message.getBody()).putExtra("type", message.getType()));
    }

    public static void sendMsgUpdate(Context context, String body) {
        send(context, new Intent(ACTION_MSG_UPDATE).putExtra(EXTRA_CONTENT, body));
    }

    private static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
