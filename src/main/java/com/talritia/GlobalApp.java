/*
 * Sets the notification channel id before the base application's startup runs.
 */
package com.talritia;

import com.talritia.game_services.utils.BaseApp;

public class GlobalApp extends BaseApp {

    @Override
    public void onCreate() {
        channelId = "FishingPushes";

        super.onCreate();
    }
}
