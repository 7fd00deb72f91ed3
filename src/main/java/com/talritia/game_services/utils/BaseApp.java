package com.talritia.game_services.utils;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.talritia.game_services.R;

/**
 * Creates the notification channel that promo notifications are posted to. A subclass sets
 * channelId before calling super.onCreate().
 */
public class BaseApp extends Application {
    public static String channelId;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.appName), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
