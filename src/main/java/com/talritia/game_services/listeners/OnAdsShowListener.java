package com.talritia.game_services.listeners;

/**
 * The listener for AdsHandler.showOffers and showInterstitial. onAdRewarded fires for rewarded
 * ads only, before the dismissal.
 */
public interface OnAdsShowListener {
    void onAdShowedFullScreenContent();
    void onAdFailedToShowFullScreenContent();
    void onAdDismissedFullScreenContent();
    void onAdRewarded();
}
