package com.talritia;

import com.android.billingclient.api.Purchase;

/**
 * Checks a purchase before it is reported or consumed.
 */
public class PurchaseVerifier {

    /**
     * Returns true on error: a purchase that is not in the PURCHASED state, such as a pending one,
     * is an error.
     */
    public boolean verify(Purchase purchase) {
        return purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED;
    }
}
