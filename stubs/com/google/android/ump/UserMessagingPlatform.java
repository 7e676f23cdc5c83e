/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump): one ConsentInformation
 * for the application, and the forms. The user answers them in the plainest way: the consent
 * form, shown when privacy options are required and no consent is stored, is accepted, which
 * stores IABTCF_gdprApplies and a TCF consent string IABTCF_TCString in the default
 * SharedPreferences as the real SDK does; the privacy options form is closed as it is. Shown forms
 * are logged (tag "UMP").
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Base64;
import java.util.Locale;

public final class UserMessagingPlatform {
    private static final String TAG = "UMP";

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        Context application = context.getApplicationContext();
        if (consentInformation == null || consentInformation.context != application)
            consentInformation = new ConsentInformation(application);
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        if (isRequired(activity) && !preferences.contains(ConsentInformation.TC_STRING)) {
            Log.i(TAG, "consent form shown: the user accepts");
            preferences.edit().putInt(ConsentInformation.GDPR_APPLIES, 1)
                    .putString(ConsentInformation.TC_STRING, tcString()).apply();
        }
        dismissed(listener, null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (!isRequired(activity)) {
            dismissed(listener, new FormError(FormError.INVALID_OPERATION, "Privacy options form is not required."));
            return;
        }
        Log.i(TAG, "privacy options form shown: the user closes it");
        dismissed(listener, null);
    }

    private static boolean isRequired(Activity activity) {
        return getConsentInformation(activity).getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    private static void dismissed(ConsentForm.OnConsentFormDismissedListener listener, FormError formError) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(formError));
    }

    /**
     * A TCF v2.2 core string, base64url: consent given now, in the device's language, to
     * purposes 1 to 11, for no vendors.
     */
    private static String tcString() {
        long now = System.currentTimeMillis() / 100;
        String language = Locale.getDefault().getLanguage().toUpperCase(Locale.ROOT);
        long[][] fields = {
                {2, 6}, {now, 36}, {now, 36},                         // version, created, last updated
                {300, 12}, {1, 12}, {1, 6},                           // CMP id (Google's), CMP version, screen
                {language.charAt(0) - 'A', 6}, {language.charAt(1) - 'A', 6},
                {1, 12}, {4, 6}, {1, 1}, {0, 1}, {0, 12},             // vendor list, policy version, service specific, texts, features
                {0xFFE000, 24}, {0, 24}, {0, 1}, {0, 6}, {0, 6},      // purposes consented, interests, purpose one, publisher "AA"
                {0, 16}, {0, 1}, {0, 16}, {0, 1}, {0, 12}};           // no vendor consents, interests, restrictions
        StringBuilder bits = new StringBuilder();
        for (long[] field : fields)
            for (int i = (int) field[1] - 1; i >= 0; i--)
                bits.append((field[0] >> i) & 1);
        while (bits.length() % 8 != 0)
            bits.append(0);
        byte[] bytes = new byte[bits.length() / 8];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
