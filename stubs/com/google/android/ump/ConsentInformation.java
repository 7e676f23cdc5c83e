/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump): the consent information
 * of the application. requestConsentInfoUpdate takes the geography from the parameters' debug
 * settings: in the EEA privacy options are required, elsewhere or with none they are not; the
 * update never fails. reset() clears the stored consent.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentInformation {
    static final String GDPR_APPLIES = "IABTCF_gdprApplies";
    static final String TC_STRING = "IABTCF_TCString";
    private static final int DEBUG_GEOGRAPHY_EEA = 1;

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    final Context context;
    private PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;

    ConsentInformation(Context context) {
        this.context = context;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        ConsentDebugSettings debugSettings = params.getConsentDebugSettings();
        boolean inEEA = debugSettings != null && debugSettings.getDebugGeography() == DEBUG_GEOGRAPHY_EEA;
        privacyOptionsRequirementStatus = inEEA ? PrivacyOptionsRequirementStatus.REQUIRED
                : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsRequirementStatus;
    }

    public void reset() {
        privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(GDPR_APPLIES).remove(TC_STRING).apply();
    }
}
