package com.talritia.game_services.listeners;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

/**
 * The listener for BillingManager.purchase. Exactly one of these methods fires per purchase flow.
 */
public interface PurchaseListener {
    void onPurchased(Purchase purchase);
    void onCanceled();
    void onConsumed(Purchase purchase);
    void onError(BillingResult result);
}
