// Stand-in for Google Play Billing, whose client binds only to Google Play's billing service.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
