/*
 * Stand-in for the Singular attribution SDK, which can't be had here: it logs under the tag
 * "Singular" with android.util.Log each thing it would send.
 */
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import org.json.JSONObject;

public class Singular {
    private static final String TAG = "Singular";

    private Singular() {}

    /**
     * Nothing is started, and the result is fixed at true. The real init starts the SDK and
     * reports whether that worked.
     */
    public static boolean init(Context context, SingularConfig config) {
        Log.i(TAG, "init " + config);
        return true;
    }

    public static void limitDataSharing(boolean shouldLimitDataSharing) {
        Log.i(TAG, "limitDataSharing " + shouldLimitDataSharing);
    }

    public static void trackingUnder13() {
        Log.i(TAG, "trackingUnder13");
    }

    public static void setCustomUserId(String customId) {
        Log.i(TAG, "setCustomUserId " + customId);
    }

    public static boolean eventJSON(String name, JSONObject args) {
        Log.i(TAG, "eventJSON " + name + " " + args);
        return true;
    }

    public static boolean revenue(String currency, double amount, Purchase purchase) {
        Log.i(TAG, "revenue " + currency + " " + amount + " "
                + (purchase == null ? "null" : purchase.getOriginalJson() + " " + purchase.getSignature()));
        return true;
    }

    public static void adRevenue(SingularAdData adData) {
        Log.i(TAG, "adRevenue " + adData);
    }

    public static void setFCMDeviceToken(String token) {
        Log.i(TAG, "setFCMDeviceToken " + token);
    }
}
