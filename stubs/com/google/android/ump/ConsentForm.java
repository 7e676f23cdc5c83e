/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump): a consent form's
 * listener; UserMessagingPlatform shows the forms.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
