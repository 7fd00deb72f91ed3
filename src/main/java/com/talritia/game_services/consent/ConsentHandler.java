/*
 * Gathers user consent through Google's User Messaging Platform and starts AdsHandler's SDK once
 * ads may be requested. checkForConsent refreshes the consent state, shows the form if it is
 * required, and then checks canRequestAds.
 */
package com.talritia.game_services.consent;

import android.app.Activity;

import com.talritia.game_services.ads.AdsHandler;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentHandler {
    /**
     * Set by checkForConsent; until then canRequestAds returns false.
     */
    private ConsentInformation consentInformation;
    public void checkForConsent(Activity activity, AdsHandler adsHandler)
    {
        // Set tag for underage of consent. Here false means users are not
        // underage.
        ConsentRequestParameters params
                = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation
                .requestConsentInfoUpdate(
                        activity, params,
                        () -> {
                            // The callback runs after the form closes, when no form is needed, or
                            // when the form fails, so canRequestAds alone decides whether ads
                            // start.
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                    activity, loadAndShowError ->
                            {
                                // Consent has been gathered.
                                if (consentInformation.canRequestAds()) {
                                    // Repeat calls return at once because of AdsHandler's atomic
                                    // flag.
                                    adsHandler.initializeMobileAdsSdk();
                                }
                            });
                        },
                        requestConsentError -> {
                            // Consent gathering failed.

                        });
    }

    public boolean canRequestAds() {
        if (consentInformation == null) {
            return false;
        }

        return consentInformation.canRequestAds();
    }
}
