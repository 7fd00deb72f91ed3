package com.android.billingclient.api;

import java.util.UUID;

/** Test-only switch of the stand-in store to paid answers; nothing outside the tests has it. */
public class PaidStore {

    /** Later purchase flows are paid, with purchases in the given state; null: unpaid again. */
    public static void pay(Integer purchaseState) {
        BillingClient.checkout = productId -> purchaseState == null ? null
                : new Purchase(productId, purchaseState, UUID.randomUUID().toString());
    }

    /** Completes the pending purchases that the store holds. */
    public static void settle() {
        for (Purchase purchase : BillingClient.owned.values())
            purchase.purchaseState = Purchase.PurchaseState.PURCHASED;
    }

    /** Back to unpaid answers, with nothing owned. */
    public static void reset() {
        pay(null);
        BillingClient.owned.clear();
    }
}
