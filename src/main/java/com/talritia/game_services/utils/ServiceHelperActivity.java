/*
 * Groups analytics, a daily broadcast alarm and in-app rating for a host activity, which forwards
 * its lifecycle calls here. Each analytics lifecycle step reads the flurry_id resource and does
 * nothing when it is the literal string "null", so a resource value can turn analytics off. Rating
 * goes through a RatingHandler that is created in onCreate, or on first use if onCreate was not
 * called.
 */
package com.talritia.game_services.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.talritia.game_services.R;
import com.talritia.game_services.listeners.OnRatingListener;
import com.talritia.game_services.rating.RatingHandler;

import java.util.HashMap;

public class ServiceHelperActivity {

    private RatingHandler ratingHandler;

    public void onCreate(Activity activity)
    {
            new PermissionUtils().checkPermission(activity);

        // canHandleRating and showRating also create this object if it is still null.
        ratingHandler = new RatingHandler();
    }


    /**
     * Sets up analytics with the flurry_id key. Skipped when that resource is the literal "null".
     */
    public void register(Activity activity, String name)
    {
        String key = activity.getResources().getString(R.string.flurry_id);
        if (!key.equals("null"))
            new FlurryAgent.Builder().build(activity, key);
    }

    /**
     * Schedules the promo broadcast to receiverClass once a day, starting a day from now.
     */
    public void registerReceiver(Activity activity, Class<?> receiverClass)
    {
        Intent intent = new Intent(activity, receiverClass);
        // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls for the same receiverClass
        // reuse one PendingIntent, so the alarm is replaced rather than added twice.
        // FLAG_IMMUTABLE is required by newer Android versions.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The first delivery comes about a day after the call, for example 24 hours after
        // registration, and then roughly daily. The timing is inexact, and the alarm wakes the
        // device.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }


    /**
     * Starts an analytics session paired with the one ended in onStop.
     */
    public void onStart(Activity activity)
    {
        if (activity != null) {
            if (!activity.getResources().getString(R.string.flurry_id).equals("null"))
                FlurryAgent.onStartSession(activity);
        }

    }


    public void onStop(Activity activity)
    {
        if (activity != null) {
            if (!activity.getResources().getString(R.string.flurry_id).equals("null"))
                FlurryAgent.onEndSession(activity);
        }

    }


    public void onDestroy(Activity activity)
    {
        if (activity != null) {
            if (!activity.getResources().getString(R.string.flurry_id).equals("null"))
                FlurryAgent.onEndSession(activity);
        }

    }


    public boolean canHandleRating()
    {
        if(ratingHandler == null)
            ratingHandler = new RatingHandler();

       return ratingHandler.canBeHandled();
    }

    public void showRating(Activity activity, OnRatingListener listener)
    {
        if(ratingHandler == null)
            ratingHandler = new RatingHandler();

        ratingHandler.showRating(activity,listener);
    }

    // Parses "key:value|key:value" into event parameters.
    public void sendFlurry(String name, String params)
    {
        HashMap<String, String> parameters = new HashMap<String, String>();
        // The pipe is escaped because split takes a regular expression, where | means alternation.
        String[] pairs = params.split("\\|");
        for (String pair : pairs) {
            // For example, "level:3|mode:hard" gives {level=3, mode=hard}. A pair without a colon
            // is dropped, "a:b:c" keeps only a=b, and a repeated key keeps its last value. An
            // empty string logs the event with no parameters.
            String[] keyValue = pair.split(":");
            if (keyValue.length > 1) {
                parameters.put(keyValue[0], keyValue[1]);
            }
        }
        FlurryAgent.logEvent(name, parameters);
    }

    public void sendFlurry(String name, HashMap<String, String> parameters)
    {
        FlurryAgent.logEvent(name, parameters);
    }

}
