// Stand-in for the Google Mobile Ads SDK, which is not served: no network and no real ads, so
// the targeting settings are taken and change nothing.
package com.google.android.gms.ads;

public class RequestConfiguration {
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final String MAX_AD_CONTENT_RATING_PG = "PG";

    public Builder toBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(int tag) {
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int tag) {
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
