/*
 * Loads and shows AdMob rewarded and interstitial ads for one activity, keeping at most one ad of
 * each kind in a field until it is shown or fails. initializeMobileAdsSdk must run first, because
 * every request and show method returns at once until its atomic flag is set. It is called either
 * from onCreate or, when onCreate skips it, from ConsentHandler after askForConsent finds that ads
 * may be requested. When the SDK finishes starting, one ad of each kind is preloaded. After that,
 * the caller must request a new ad after each show, since nothing here reloads on its own.
 */
package com.talritia.game_services.ads;

import android.app.Activity;

import com.talritia.game_services.R;
import com.talritia.game_services.consent.ConsentHandler;
import com.talritia.game_services.listeners.OnAdsRequestListener;
import com.talritia.game_services.listeners.OnAdsShowListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdsHandler {
    /**
     * Switches console tracing of each step and ad callback; it is off by default.
     */
    private static boolean DEBUG_ADS = false;

    /**
     * Cached rewarded ad; null means none is ready, and requestOffers only starts a load while it
     * is null.
     */
    private RewardedAd rewardedAd;
    /**
     * Cached interstitial; it is cleared as soon as the ad appears on screen, so a replacement can
     * load while it is still showing.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Set by the first initializeMobileAdsSdk call, before the SDK reports completion, and never
     * reset; all request and show methods check it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    /**
     * When true, the SDK configuration tags requests as child-directed and under the age of
     * consent, and caps content at PG.
     */
    private boolean forChildren = false;
    /**
     * Kept from onCreate for SDK startup and consent; the request and show methods use the
     * activity passed to them instead.
     */
    private Activity activity;

    /**
     * Created on the first askForConsent call and reused after that.
     */
    private ConsentHandler consentHandler;

    /**
     * Must run before initializeMobileAdsSdk or askForConsent, since both use the stored activity;
     * skipInit lets startup wait for askForConsent.
     */
    public void onCreate(Activity activity, boolean forKids, boolean skipInit) {
        this.activity = activity;
        this.forChildren = forKids;

        if (!skipInit)
            initializeMobileAdsSdk();
    }

    public void askForConsent(){
        if(consentHandler == null)
            consentHandler = new ConsentHandler();

        consentHandler.checkForConsent(this.activity,this);
    }

    public void initializeMobileAdsSdk() {
        // getAndSet lets only the first call proceed even if both onCreate and consent trigger it;
        // later calls leave the configuration untouched.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        RequestConfiguration requestConfiguration = null;

        // The child-directed tags are added to the SDK's current configuration, so its other
        // settings are kept.
        if (forChildren) {
            requestConfiguration = MobileAds
                    .getRequestConfiguration().toBuilder().setTagForUnderAgeOfConsent
                            (RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                    .setTagForChildDirectedTreatment(
                            RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                    .setMaxAdContentRating(
                            RequestConfiguration.MAX_AD_CONTENT_RATING_PG).build();
        } else {
            requestConfiguration = MobileAds
                    .getRequestConfiguration().toBuilder().build();
        }

        // The configuration is applied before initialize, so the preloads below already carry it.
        MobileAds.setRequestConfiguration(requestConfiguration);

        MobileAds.initialize(activity, initializationStatus -> {
            if (DEBUG_ADS)
                System.out.println("AZA onInitializationComplete");

            // Preloads one ad of each kind with no listener, so a first show can succeed without
            // an explicit request.
            requestOffers(activity, null);
            requestInterstitial(activity, null);
        });
    }

    /**
     * A new default request for each load; the child-directed tags come from the global
     * configuration, not from this request.
     */
    private AdRequest getAdRequest() {
        if (DEBUG_ADS)
            System.out.println("AZA getAdRequest");

        return new AdRequest.Builder().build();
    }

    /**
     * Starts an asynchronous rewarded load unless an ad is cached. The listener hears only the
     * load result and is not called when the call is skipped because the SDK is not started, the
     * activity is null, an ad is cached, or the unit is disabled.
     */
    public void requestOffers(Activity activity, OnAdsRequestListener listener) {
        if (!isMobileAdsInitializeCalled.get())
            return;

        if (DEBUG_ADS)
            System.out.println("AZA requestOffers1");

        if (activity != null && rewardedAd == null) {
            if (DEBUG_ADS) {
                System.out.println("AZA offer: " + activity.getResources().getString(R.string.admob_rewarded));
            }
            // A resource value equal to the literal string "null" turns rewarded ads off; the
            // check runs before any load.
            if (activity.getResources().getString(R.string.admob_rewarded).equals("null"))
                return;

            RewardedAd.load(activity, activity.getResources().getString(R.string.admob_rewarded),
                    getAdRequest(), new RewardedAdLoadCallback() {
                        // The field stays null after a failure, so the next requestOffers call
                        // tries a new load.
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // Handle the error.
                            rewardedAd = null;

                            if (DEBUG_ADS)
                                System.out.println("AZA onRewardedAdFailedToLoad " + adError.getMessage());

                            if (listener != null) {
                                listener.onAdFailedToLoad();
                            }
                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            // The ad stays cached until it is dismissed or fails to show. Later
                            // requestOffers calls skip loading while it is set.
                            rewardedAd = ad;

                            if (DEBUG_ADS)
                                System.out.println("AZA onRewardedAdLoaded");

                            if (listener != null) {
                                listener.onAdLoaded();
                            }
                        }
                    });
            if (DEBUG_ADS)
                System.out.println("AZA requestOffers2");
        }
    }

    /**
     * Shows the cached rewarded ad. When no ad is ready or the SDK was not started, it returns
     * without calling the listener.
     */
    public void showOffers(Activity activity, OnAdsShowListener listener) {
        if (!isMobileAdsInitializeCalled.get())
            return;

        if (DEBUG_ADS)
            System.out.println("AZA showRewarded1");

        if (activity != null && rewardedAd != null) {
            // The callbacks are attached before show so that no show event is missed.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    if (DEBUG_ADS)
                        System.out.println("AZA onAdShowedFullScreenContent");

                    if (listener != null)
                        listener.onAdShowedFullScreenContent();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    if (DEBUG_ADS)
                        System.out.println("AZA onAdFailedToShowFullScreenContent " + adError.getMessage());

                    // Dropping the failed ad makes the next requestOffers load a new one.
                    rewardedAd = null;
                    if (listener != null)
                        listener.onAdFailedToShowFullScreenContent();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    if (DEBUG_ADS)
                        System.out.println("AZA onAdDismissedFullScreenContent");

                    rewardedAd = null;

                    if (listener != null)
                        listener.onAdDismissedFullScreenContent();
                }
            });
            // onAdRewarded is the only signal that the reward was earned; a dismissal alone does
            // not report it.
            rewardedAd.show(activity, rewardItem -> {
                // Handle the reward.
                if (DEBUG_ADS)
                    System.out.println("AZA onUserEarnedReward");

                if (listener != null) {
                    listener.onAdRewarded();
                }
            });
            if (DEBUG_ADS)
                System.out.println("AZA showRewarded2");
        }
    }

    /**
     * Follows the same flow as requestOffers for the interstitial unit, with the same silent
     * skips.
     */
    public void requestInterstitial(Activity activity, OnAdsRequestListener listener) {
        if (!isMobileAdsInitializeCalled.get())
            return;

        if (DEBUG_ADS)
            System.out.println("AZA requestInterstitial1");

        if (activity != null && mInterstitialAd == null) {
            if (DEBUG_ADS) {
                System.out.println("AZA interstitial: " + activity.getResources().getString(R.string.admob_interstitial));
            }

            // The literal string "null" as the resource value turns interstitials off.
            if (activity.getResources().getString(R.string.admob_interstitial).equals("null"))
                return;

            InterstitialAd.load(activity,activity.getResources().getString(R.string.admob_interstitial),
                    getAdRequest(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;

                            if (DEBUG_ADS)
                                System.out.println("AZA onAdLoaded");

                            if (listener != null) {
                                listener.onAdLoaded();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            mInterstitialAd = null;

                            if (DEBUG_ADS)
                                System.out.println("AZA onAdFailedToLoad " + loadAdError.getMessage());

                            if (listener != null) {
                                listener.onAdFailedToLoad();
                            }
                        }
                    });
            if (DEBUG_ADS)
                System.out.println("AZA requestInterstitial2");
        }
    }

    public void showInterstitial(Activity activity, OnAdsShowListener listener) {
        if (!isMobileAdsInitializeCalled.get())
            return;

        if (DEBUG_ADS)
            System.out.println("AZA showInterstitial1");

        if (activity != null && mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    if (DEBUG_ADS)
                        System.out.println("AZA onAdDismissedFullScreenContent");

                    if (listener != null)
                        listener.onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    if (DEBUG_ADS)
                        System.out.println("AZA onAdFailedToShowFullScreenContent " + adError.getMessage());

                    // The failed interstitial is dropped, so the next request loads a fresh one.
                    mInterstitialAd = null;
                    if (listener != null)
                        listener.onAdFailedToShowFullScreenContent();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd = null;
                    if (DEBUG_ADS)
                        System.out.println("AZA onAdShowedFullScreenContent");

                    if (listener != null)
                        listener.onAdShowedFullScreenContent();
                }
            });
            // The field is already null once the ad is on screen, so a second showInterstitial
            // call before a new load does nothing.
            mInterstitialAd.show(activity);

            if (DEBUG_ADS)
                System.out.println("AZA showInterstitial2");
        }
    }
}
