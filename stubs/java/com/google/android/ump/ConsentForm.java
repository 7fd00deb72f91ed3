// Stand-in for Google's User Messaging Platform, which is not served: no form is ever required.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
