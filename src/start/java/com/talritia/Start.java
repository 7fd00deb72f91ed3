/*
 * Replays a game session against FullActivity. After setup it prints the startup state, then reads
 * the calls file line by line. Each line goes to the matching static FullActivity method, or the
 * code acts as the user or the alarm service, and show() runs after every step. show() advances
 * the main looper and prints only what is new since its last run. The dialog, dialogOpen and
 * logsShown fields are its memory between runs, so the output stays in step with the input lines.
 */
package com.talritia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: launches the app in Robolectric as Android would (GlobalApp from the manifest,
 * FullActivity created and started), then plays the game's part from the calls file named by
 * -Dcalls, one call a line, and prints every native call and what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The latest dialog show() has printed. It is compared by identity, so a dialog built by a
     * later checkRate is printed again, and "tap" clicks buttons on this one.
     */
    private FullActivity activity;
    private Dialog dialog;
    /**
     * True from when a dialog is printed until show() first finds it hidden, so "dialog closed"
     * prints once per dialog.
     */
    private boolean dialogOpen;
    /**
     * How many FlurryAgent log entries are already printed. The log list grows over the whole run,
     * so show() prints from this index on.
     */
    private int logsShown;

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so the permission request,
        // channel and alarm printed below already exist.
        ActivityController<FullActivity> controller = Robolectric.buildActivity(FullActivity.class).setup();
        activity = controller.get();
        Context app = activity.getApplicationContext();
        System.out.println("started " + activity.getClass().getName() + ", screen kept on: "
                + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
        System.out.println("permission asked: " + String.join(",", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        System.out.println("notification channel: " + app.getSystemService(NotificationManager.class).getNotificationChannel(GlobalApp.channelId).getId());
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        System.out.println("alarms scheduled: " + shadowOf(alarms).getScheduledAlarms().size());
        show();
        // The path comes from the system property calls; without it, Paths.get gets null and
        // throws NullPointerException.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // A "#" marks a comment only in the first column; an indented one reaches the switch
            // and prints as an unknown call.
            if (line.isBlank() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            String[] call = line.trim().split(" ", 2);
            String arg = call.length > 1 ? call[1] : "";
            // The limit -1 keeps trailing empty fields, so "a|b||" gives four fields; checkRate
            // reads five and throws ArrayIndexOutOfBoundsException on fewer.
            String[] args = arg.split("\\|", -1);
            switch (call[0]) {
                case "checkRate": FullActivity.checkRate(args[0], args[1], args[2], args[3], args[4]); break;
                case "consentGDPR": FullActivity.consentGDPR(); break;
                case "requestOffers": FullActivity.requestOffers(); break;
                case "showOffers": FullActivity.showOffers(); break;
                case "requestInterstitial": FullActivity.requestInterstitial(); break;
                case "showInterstitial": FullActivity.showInterstitial(); break;
                case "initPurchase": FullActivity.initPurchase(); break;
                case "startPurchase": FullActivity.startPurchase(arg); break;
                case "openUrl": FullActivity.openUrl(arg); break;
                case "invite": FullActivity.invite(); break;
                case "showMoreGames": FullActivity.showMoreGames(); break;
                case "sendFlurryMap":
                    // Worked example: "sendFlurryMap level_done level:3|bonus|time:1:2" sends
                    // level_done with level=3, bonus="" and time="1:2", since each pair splits at
                    // its first colon only. A repeated key keeps its last value.
                    String[] event = arg.split(" ", 2);
                    HashMap<String, String> params = new HashMap<>();
                    for (String pair : event.length > 1 ? event[1].split("\\|") : new String[0]) {
                        String[] keyValue = pair.split(":", 2);
                        params.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                    }
                    FullActivity.sendFlurryMap(event[0], params);
                    break;
                case "tap":
                    // Clicks on the dialog show() last printed, so a checkRate must come before
                    // any tap. "rate" picks the rate button; any other argument picks the later
                    // button.
                    dialog.findViewById(arg.equals("rate") ? R.id.rateButton : R.id.laterButton).performClick();
                    break;
                // Fires the next scheduled alarm, such as the promo alarm set at launch, as the
                // alarm service would.
                case "alarm": shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm()); break;
                default: System.out.println("unknown call: " + call[0]);
            }
            show();
        }
        // The final show() prints what stopping logs, such as the analytics session end, and
        // whether the dialog closed.
        controller.pause().stop().destroy();
        System.out.println("stopped and destroyed");
        show();
    }

    /** Lets the update loop run for a second, then prints what changed on the screen. */
    private void show() {
        // The looper clock is paused, so only tasks due within this second run. That is ten
        // update-loop ticks, so at most ten queued calls run, one per tick.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != dialog) {
            dialog = latest;
            dialogOpen = true;
            // Assumes the rate dialog's layout. A dialog without the messageText, laterButton or
            // rateButton views would throw NullPointerException here.
            System.out.println("dialog: title \"" + shadowOf(dialog).getTitle() + "\", text \""
                    + ((TextView) dialog.findViewById(R.id.messageText)).getText() + "\", buttons \""
                    + ((Button) dialog.findViewById(R.id.laterButton)).getText() + "\" \""
                    + ((Button) dialog.findViewById(R.id.rateButton)).getText() + "\"");
        }
        if (dialogOpen && !dialog.isShowing()) {
            dialogOpen = false;
            System.out.println("dialog closed");
        }
        List<Intent> started = new ArrayList<>();
        // Prepending each intent reverses the most-recent-first order Robolectric hands back, so
        // the loop below prints starts in the order they happened.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; )
            started.add(0, intent); // the latest comes first
        for (Intent intent : started)
            System.out.println("started: " + describe(intent));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(notifications).getAllNotifications())
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " (tap opens "
                    + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName() + ")");
        // Cancelling after printing means the next show() sees only notifications posted after
        // this one.
        notifications.cancelAll();
        var logs = ShadowLog.getLogsForTag("FlurryAgent");
        for (; logsShown < logs.size(); logsShown++)
            System.out.println("analytics: " + logs.get(logsShown).msg);
    }

    /**
     * Worked example: for invite this returns android.intent.action.CHOOSER "Share" of
     * android.intent.action.SEND text/plain subject "…" text "…". The chooser's wrapped intent is
     * described by the same method.
     */
    private static String describe(Intent intent) {
        String text = intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "");
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
            text += " \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" of "
                    + describe(intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class));
        if (intent.getType() != null)
            text += " " + intent.getType();
        if (intent.hasExtra(Intent.EXTRA_SUBJECT))
            text += " subject \"" + intent.getStringExtra(Intent.EXTRA_SUBJECT) + "\"";
        if (intent.hasExtra(Intent.EXTRA_TEXT))
            text += " text \"" + intent.getStringExtra(Intent.EXTRA_TEXT) + "\"";
        return text;
    }
}
