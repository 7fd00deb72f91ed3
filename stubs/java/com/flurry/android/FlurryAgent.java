// Stand-in for the Flurry analytics SDK, which is not served: it sends nothing anywhere, but
// keeps the session state and writes each session change and event to the log under "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static String apiKey;
    private static boolean sessionOpen;

    public static class Builder {
        public void build(Context context, String key) {
            apiKey = key;
            Log.i(TAG, "set up with key " + key);
        }
    }

    public static void onStartSession(Context context) {
        if (apiKey == null || sessionOpen)
            return;
        sessionOpen = true;
        Log.i(TAG, "session started");
    }

    public static void onEndSession(Context context) {
        if (!sessionOpen)
            return;
        sessionOpen = false;
        Log.i(TAG, "session ended");
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + " " + new TreeMap<>(parameters));
    }
}
