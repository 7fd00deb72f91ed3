/*
 * Checks FullActivity end to end in Robolectric. Each test queues calls through the static
 * FullActivity entry points, runs the update loop with calls(), and then asserts on several
 * outputs: the native calls NativeSide records, the started activities, the dialog, FlurryAgent
 * log lines, alarms and notifications. Static state outlives a test, so launch() empties the task
 * queue and the recorded calls, and close() resets the billing store. The purchase tests drive
 * BillingManager against the BillingClient under stubs. That client answers every flow unpaid
 * unless PaidStore switches it.
 */
package com.talritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.billingclient.api.PaidStore;
import com.android.billingclient.api.Purchase;
import com.talritia.game_services.billing.BillingManager;
import com.talritia.game_services.listeners.OnRatingListener;
import com.talritia.game_services.utils.ServiceHelperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FullActivityTest {
    private ActivityController<FullActivity> controller;
    private FullActivity activity;

    @Before
    public void launch() {
        // The queue and NativeSide.calls are static, so entries left by an earlier test would
        // otherwise run or be counted here.
        FullActivity.getQueue().clear();
        NativeSide.calls.clear();
        controller = Robolectric.buildActivity(FullActivity.class).setup();
        activity = controller.get();
        // Popping it here lets started() see only the activities each test opens.
        shadowOf(activity).getNextStartedActivity(); // the permission request
    }

    @After
    public void close() {
        // Skips the lifecycle when a test has already destroyed the activity, as
        // stopEndsTheSessionAndDestroyReleasesBilling does.
        if (!activity.isDestroyed())
            controller.pause().stop().destroy();
        // BillingClient keeps checkout and owned in static fields, so a paid mode or an owned
        // purchase would otherwise leak into the next test.
        PaidStore.reset();
    }

    /** Lets the update loop run ten ticks and returns the native calls made meanwhile. */
    private List<String> calls() {
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // The list is copied before clearing; clearing first would empty what is returned.
        // Clearing means each calls() reports only what came after the previous one.
        List<String> calls = new ArrayList<>(NativeSide.calls);
        NativeSide.calls.clear();
        return calls;
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> analytics() {
        // Logs gather from launch, which writes two lines, so a test's first own event sits at
        // index 2.
        return ShadowLog.getLogsForTag("FlurryAgent").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    @Test
    public void launchSetsUpServices() {
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("Fishing", activity.getSystemService(NotificationManager.class)
                .getNotificationChannel("FishingPushes").getName());
        assertEquals(List.of("set up with key FLURRY_API_KEY", "session started"), analytics());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().peekNextScheduledAlarm().getIntervalMs());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void queueRunsOneCallATickAndDropsTypesWithoutCase() {
        Task unknown = new Task();
        // Type 6 has no case in the update loop but still uses up a tick, so the first 100 ms idle
        // starts nothing.
        unknown.type = 6;
        FullActivity.getQueue().add(unknown);
        FullActivity.openUrl("https://example.com/a");
        FullActivity.openUrl("https://example.com/b");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(started());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("https://example.com/a", started().getDataString());
        assertNull(started());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("https://example.com/b", started().getDataString());

        // While the activity is stopped the loop does not run, but the queue keeps the call, which
        // runs on the first tick after resume.
        controller.pause().stop();
        FullActivity.openUrl("https://example.com/c");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(started());
        controller.restart().resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("https://example.com/c", started().getDataString());
    }

    @Test
    public void rateDialogRatesOrCloses() {
        FullActivity.checkRate("Enjoying?", "Rate us", "Rate", "Later", "https://example.com/app");
        // Running checkRate shows the dialog but makes no native call; only the rate button does.
        assertEquals(List.of(), calls());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enjoying?", shadowOf(dialog).getTitle());
        assertEquals("Rate us", ((TextView) dialog.findViewById(R.id.messageText)).getText().toString());
        assertEquals("Later", ((TextView) dialog.findViewById(R.id.laterButton)).getText().toString());
        dialog.findViewById(R.id.laterButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(), calls());
        assertNull(started());

        FullActivity.checkRate("Enjoying?", "Rate us", "Rate", "Later", "https://example.com/app");
        // Runs the second checkRate; its empty result is dropped.
        calls();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rate", ((TextView) dialog.findViewById(R.id.rateButton)).getText().toString());
        dialog.findViewById(R.id.rateButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("rateCallback"), calls());
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/app", intent.getDataString());
    }

    @Test
    public void consentStartsAdsAndLoadsOneOfEachKind() {
        FullActivity.requestOffers();
        FullActivity.requestInterstitial();
        FullActivity.showOffers();
        // Before consentGDPR no ad loads, so these requests and the show produce no callback.
        assertEquals(List.of(), calls());

        FullActivity.consentGDPR();
        FullActivity.showOffers();
        FullActivity.showInterstitial();
        // Consent starts one load of each kind with no native call of its own, so both shows
        // succeed.
        assertEquals(List.of("rewardedVideoCallBack 1", "closeInterstitialCallBack"), calls());
    }

    @Test
    public void noAdLoadsWhileOneOfThatKindIsHeld() {
        FullActivity.consentGDPR();
        FullActivity.requestOffers();
        FullActivity.requestInterstitial();
        // The ads consent loaded are still held, so these requests start no load and report
        // nothing.
        assertEquals(List.of(), calls());
    }

    @Test
    public void rewardedAdRewardsThenLoadsAgain() {
        FullActivity.consentGDPR();
        FullActivity.showOffers();
        FullActivity.requestOffers();
        FullActivity.showOffers();
        // The show rewards, the request then loads a new rewarded ad and reports videoMsg 0, and
        // the second show rewards again.
        assertEquals(List.of("rewardedVideoCallBack 1", "videoMsg 0", "rewardedVideoCallBack 1"), calls());
    }

    @Test
    public void interstitialClosesThenLoadsAgain() {
        FullActivity.consentGDPR();
        FullActivity.showInterstitial();
        FullActivity.requestInterstitial();
        assertEquals(List.of("closeInterstitialCallBack", "interstitialMsg 0"), calls());
    }

    @Test
    public void adsThatFailToShowAreReplaced() {
        FullActivity.consentGDPR();
        // Idling past an hour leaves the held ads unable to show. The rewarded show then reports
        // 0, the interstitial show reports nothing, and the requests load replacements.
        ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES);
        FullActivity.showOffers();
        FullActivity.showInterstitial();
        FullActivity.requestOffers();
        FullActivity.requestInterstitial();
        FullActivity.showOffers();
        assertEquals(List.of("rewardedVideoCallBack 0", "videoMsg 0", "interstitialMsg 0", "rewardedVideoCallBack 1"), calls());
    }

    @Test
    public void productsAreSentOnce() {
        FullActivity.initPurchase();
        List<String> calls = calls();
        assertEquals(3, calls.size());
        assertEquals("onProductRequestSuccessEnd coins_100 coins_100 100 Coins A small pouch of coins 0.99 USD 0.99",
                calls.get(0));
        // A second initPurchase sends nothing, so the product list reaches the game once.
        FullActivity.initPurchase();
        assertEquals(List.of(), calls());
    }

    @Test
    public void unpaidPurchaseIsCanceledAndUnknownOrEarlyOnesFail() {
        FullActivity.startPurchase("coins_100");
        // Before initPurchase the manager has no client or products. purchase() therefore reports
        // ITEM_UNAVAILABLE through onError, which reaches the game as onFailureEnd.
        assertEquals(List.of("onFailureEnd coins_100"), calls());
        FullActivity.initPurchase();
        calls();
        FullActivity.startPurchase("coins_100");
        FullActivity.startPurchase("gold_bar");
        // After init, coins_100 is unpaid and comes back USER_CANCELED. gold_bar is not among the
        // fetched products, so it fails before any flow starts.
        assertEquals(List.of("onCanceledEnd coins_100", "onFailureEnd gold_bar"), calls());
    }

    @Test
    public void paidPurchaseIsToldOnceAndConsumed() {
        FullActivity.initPurchase();
        calls();
        PaidStore.pay(Purchase.PurchaseState.PURCHASED);
        FullActivity.startPurchase("coins_100");
        // The paid purchase gives OK, one onPurchased and a consume with no listener, so
        // onConsumed adds no second call.
        assertEquals(List.of("onSuccessEnd coins_100"), calls());
        PaidStore.pay(null);
        FullActivity.startPurchase("coins_100");
        // Getting a cancel rather than ITEM_ALREADY_OWNED shows the consume removed the purchase
        // from the store.
        assertEquals(List.of("onCanceledEnd coins_100"), calls());
    }

    @Test
    public void pendingPurchaseIsRefusedThenConsumedOnceOwnedAndPaid() {
        FullActivity.initPurchase();
        calls();
        PaidStore.pay(Purchase.PurchaseState.PENDING);
        FullActivity.startPurchase("coins_500");
        // The pending purchase still reaches onPurchased but gives no native call. The verifier
        // refuses it, so it is not consumed and stays owned.
        assertEquals(List.of(), calls());
        PaidStore.settle();
        FullActivity.startPurchase("coins_500");
        // Once settled, the owned purchase makes the flow answer ITEM_ALREADY_OWNED.
        // BillingManager then queries owned purchases and consumes this one with the listener, and
        // onConsumed gives the success call.
        assertEquals(List.of("onSuccessEnd coins_500"), calls());
        PaidStore.pay(null);
        FullActivity.startPurchase("coins_500");
        assertEquals(List.of("onCanceledEnd coins_500"), calls());
    }

    @Test
    public void openUrlOpensMarketAndWebLinksOnly() {
        FullActivity.openUrl("market://details?id=com.talritia");
        FullActivity.openUrl("http://example.com");
        // An empty string and an ftp link open nothing, so only two intents are started.
        FullActivity.openUrl("");
        FullActivity.openUrl("ftp://example.com");
        calls();
        // The latest comes first.
        assertEquals("http://example.com", started().getDataString());
        assertEquals("market://details?id=com.talritia", started().getDataString());
        assertNull(started());
    }

    @Test
    public void inviteSharesThePromo() {
        FullActivity.invite();
        calls();
        Intent chooser = started();
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.promoText), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.inviteText), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreGamesOpensTheDeveloperPage() {
        FullActivity.showMoreGames();
        calls();
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", intent.getDataString());
    }

    @Test
    public void analyticsEventIsLogged() {
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        FullActivity.sendFlurryMap("level_done", params);
        assertEquals("event level_done {level=3}", analytics().get(2));
    }

    @Test
    public void sendFlurryParsesKeyValuePairs() {
        // Worked example: "bonus" has no colon and is dropped, time keeps only the part before its
        // second colon, and the later level:4 replaces level:3, giving {level=4, time=1}.
        new ServiceHelperActivity().sendFlurry("level_done", "level:3|bonus|time:1:2|level:4");
        assertEquals("event level_done {level=4, time=1}", analytics().get(2));
    }

    @Test
    public void promoAlarmPostsANotificationThatOpensTheGame() {
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // Runs the alarm's follow-up work so the notification is posted before it is read.
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class))
                .getNotification(1980);
        assertEquals("FishingPushes", notification.getChannelId());
        assertEquals(activity.getString(R.string.appName), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.promoText), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(FullActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void ratingFailsOnceWithoutPlayStore() {
        List<String> results = new ArrayList<>();
        new ServiceHelperActivity().showRating(activity, new OnRatingListener() {
            @Override
            public void onRatingSuccess() {
                results.add("success");
            }

            @Override
            public void onRatingFailed() {
                results.add("failed");
            }
        });
        // Five seconds give any rating callback time to arrive; the list shows exactly one failure
        // and no success.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(List.of("failed"), results);
    }

    @Test
    public void stopEndsTheSessionAndDestroyReleasesBilling() {
        FullActivity.initPurchase();
        calls();
        // BillingManager is a process-wide singleton, so its ready state can be read straight
        // after initPurchase connects it.
        assertTrue(BillingManager.getInstance().isReady());
        controller.pause().stop();
        // Stopping logs the session end right after the two launch lines.
        assertEquals("session ended", analytics().get(2));
        controller.destroy();
        // Destroying releases billing, which sets ready back to false.
        assertFalse(BillingManager.getInstance().isReady());
    }
}
