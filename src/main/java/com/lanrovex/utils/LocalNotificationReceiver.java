/*
 * Builds and posts a notification when the broadcast arrives. Tapping it opens MenuActivity as the
 * root of a fresh task, and auto-cancel removes the notification once it is tapped.
 */
package com.lanrovex.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.greenzonetech.height_increase_tips.R;
import com.lanrovex.MenuActivity;

/**
 * Shows the daily local notification that ActivityUtils.scheduleLocalNotification sets up.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, MenuActivity.class);
        // An activity started from a receiver's context needs NEW_TASK because that context has no
        // task of its own. CLEAR_TASK drops any screens already on that task, so the menu starts
        // alone.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_file_cloud_circle)
                .setContentTitle(context.getString(R.string.local_notification_title))
                .setContentText(context.getString(R.string.local_notification_text))
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 200 makes each new notification replace one still showing from an earlier
        // day instead of adding another.
        manager.notify(200, builder.build());
    }
}
