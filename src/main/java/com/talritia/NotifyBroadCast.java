package com.talritia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.h_2;
import androidx.core.app.p_2;

import l1.Icons;
import l1.Strings;

/**
 * Posts a promo notification whenever the scheduled broadcast arrives. Tapping it opens
 * FullActivity.
 */
public class NotifyBroadCast extends BroadcastReceiver
{
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        showNotification(context);
    }
    private void showNotification(Context context) {
        Intent toLaunch = new Intent(context, FullActivity.class);
        // Setting the package keeps the intent inside this app.
        toLaunch.setPackage(context.getPackageName());
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code 0.
        PendingIntent intentBack = PendingIntent.getActivity(context, 0, toLaunch,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Issued notification text
        String tikerNottifyText = context.getResources().getString(Strings.appName);
        h_2.e_2 notificationBuilder = new h_2.e_2(context, "Jordan").p(Icons.notificationIcon)
                .j(Color.WHITE)
                .g(intentBack)
                .e(true)
                .i(context.getResources().getString(Strings.promoText))
                .h(tikerNottifyText);


        Intent resultIntent = new Intent(context, FullActivity.class);
        resultIntent.setPackage(context.getPackageName());
        // Builds a back stack that includes FullActivity's parents, so back navigation from the
        // opened activity follows the declared hierarchy.
        p_2 stackBuilder = p_2.j(context);
        stackBuilder.i(FullActivity.class);
        stackBuilder.g(resultIntent);

        // FLAG_IMMUTABLE exists from API 23, so it is added only on those versions.
        if (Build.VERSION.SDK_INT >= 23)
            notificationBuilder.g(stackBuilder.k(0,
                    PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE));
        else
            notificationBuilder.g(stackBuilder.k(0,
                    PendingIntent.FLAG_UPDATE_CURRENT));

        // The fixed id 1980 means each new notification replaces the one already shown instead of
        // stacking.
        notificationManager.notify(1980, notificationBuilder.b());
    }
}
