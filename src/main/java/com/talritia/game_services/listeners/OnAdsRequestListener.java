package com.talritia.game_services.listeners;

/**
 * The listener for AdsHandler.requestOffers and requestInterstitial. One of these methods fires
 * per load that starts.
 */
public interface OnAdsRequestListener {
    void onAdLoaded();
    void onAdFailedToLoad();
}
