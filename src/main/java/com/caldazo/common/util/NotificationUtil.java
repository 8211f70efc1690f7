/*
 * Builds, but does not post, a notification on one fixed channel. On Android O and later it first
 * makes sure that channel exists, since the builder names it.
 */
package com.caldazo.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationUtil {
    /**
     * Every notification from here is built on this channel. Below O the id is ignored.
     */
    private static final String CHANNEL_ID = "marvel";

    public static Notification build(Context context, String content, String title, PendingIntent contentIntent,
                                     Bitmap largeIcon, int smallIcon, boolean ongoing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // creating an existing channel again only updates its name
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The app's label becomes the channel name users see in settings. Low importance shows
            // the notification without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, PackageUtil.getAppName(context),
                    NotificationManager.IMPORTANCE_LOW));
        }
        // With ongoing set, the user cannot swipe the notification away.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setLargeIcon(largeIcon)
                .setSmallIcon(smallIcon)
                .setOngoing(ongoing)
                .build();
    }
}
