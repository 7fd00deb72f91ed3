/*
 * Posts a notification whenever the broadcast arrives; tapping it opens FullActivity with its
 * parent back stack.
 */
package com.talritia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class NotifyBroadCast extends BroadcastReceiver
{
    /**
     * Set at the start of each onReceive, before showNotification uses it.
     */
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        showNotification(context);
    }
    private void showNotification(Context context) {
        Intent toLaunch = new Intent(context, FullActivity.class);
        toLaunch.setPackage(context.getPackageName());
        // This content intent is replaced below by the back-stack intent, so only that later one
        // takes effect.
        PendingIntent intentBack = PendingIntent.getActivity(context, 0, toLaunch,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, GlobalApp.channelId).setSmallIcon(R.drawable.notification_icon)
                .setColor(Color.WHITE)
                .setContentIntent(intentBack)
                .setAutoCancel(true)
                .setContentText(context.getResources().getString(R.string.promoText))
                .setContentTitle(context.getResources().getString(R.string.appName));


        Intent resultIntent = new Intent(context, FullActivity.class);
        resultIntent.setPackage(context.getPackageName());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(FullActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // The FLAG_IMMUTABLE branch applies from API 23 upward; older versions use
        // FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE));
        else
            notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT));

        // The fixed id means each new notification replaces the previous one instead of adding
        // another.
        notificationManager.notify(1980, notificationBuilder.build());
    }
}
