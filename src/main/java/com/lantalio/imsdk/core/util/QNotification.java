/*
 * Creates Notification.Builder objects for a context: a plain one, and one bound to the SDK's
 * high-importance channel.
 */
package com.lantalio.imsdk.core.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.lantalio.imsdk.core.presenter.QIM;

public class QNotification {
    private final Context context;

    public QNotification(Context context) {
        this.context = context;
    }

    public Notification.Builder getBuilder() {
        return new Notification.Builder(context);
    }

    /** A builder on the SDK's channel, which it makes when missing (Android O and later). */
    public Notification.Builder getOBuilder() {
        // NotificationChannel needs API 26, so callers must check the SDK level first; creating a
        // channel whose id exists keeps one channel, so repeated calls do not add more.
        NotificationChannel channel = new NotificationChannel(QIM.CHANNEL_ID_QUNAR, QIM.CHANNEL_NAME_QUNAR,
                NotificationManager.IMPORTANCE_HIGH);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        return new Notification.Builder(context, QIM.CHANNEL_ID_QUNAR);
    }
}
