/*
 * Stand-in for Unity LevelPlay (ironSource mediation), an ad service: plain and in memory, with
 * only the members the project calls. init reports success on the main looper, failure for an
 * empty app key. Meta-data are recorded; meta-data, consent, debug and test-suite calls are
 * logged under "LevelPlay". The test suite opens only when the meta-data is_test_suite is
 * "enable", as in the real SDK; here it is only logged.
 * What an impression earns is set on the mediation server: setServerRevenue is that server's
 * one setter (an ad unit not set earns DEFAULT_REVENUE; null means no revenue is sent).
 */
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LevelPlay {
    private static final String TAG = "LevelPlay";
    /** The revenue in USD of one impression of an ad unit the server has no value for. */
    public static final Double DEFAULT_REVENUE = 0.002;

    private static final Map<String, String> metaData = new HashMap<String, String>();
    private static final Map<String, Double> serverRevenue = new HashMap<String, Double>();
    private static final List<LevelPlayImpressionDataListener> impressionListeners = new ArrayList<LevelPlayImpressionDataListener>();

    /** The server's setter: the revenue each impression of the ad unit earns, null for none. */
    public static synchronized void setServerRevenue(String adUnitId, Double revenue) {
        serverRevenue.put(adUnitId, revenue);
    }

    public static void init(Context context, LevelPlayInitRequest request, final LevelPlayInitListener listener) {
        final String appKey = request.getAppKey();
        final String userId = request.getUserId();
        Log.d(TAG, "init(" + appKey + ", userId " + userId + ")");
        post(new Runnable() {
            @Override
            public void run() {
                if (appKey == null || appKey.isEmpty())
                    listener.onInitFailed(new LevelPlayInitError(508, "Init failed - appKey is missing"));
                else
                    listener.onInitSuccess(new LevelPlayConfiguration(userId));
            }
        });
    }

    public static synchronized void setMetaData(String key, String value) {
        metaData.put(key, value);
        Log.d(TAG, "setMetaData(" + key + ", " + value + ")");
    }

    public static void setConsent(boolean consent) {
        Log.d(TAG, "setConsent(" + consent + ")");
    }

    public static void setAdaptersDebug(boolean enabled) {
        Log.d(TAG, "setAdaptersDebug(" + enabled + ")");
    }

    public static void validateIntegration(Context context) {
        Log.d(TAG, "validateIntegration");
    }

    public static synchronized void launchTestSuite(Context context) {
        if ("enable".equals(metaData.get("is_test_suite")))
            Log.d(TAG, "launchTestSuite: test suite launched");
        else
            Log.w(TAG, "launchTestSuite: the test suite is not enabled");
    }

    public static synchronized void addImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    /**
     * Called by the stand-in's ads when one is shown: tells the impression listeners, with the
     * revenue the server has for the ad unit.
     */
    public static void reportImpression(String adUnitId, String adFormat) {
        List<LevelPlayImpressionDataListener> listeners;
        Double revenue;
        synchronized (LevelPlay.class) {
            listeners = new ArrayList<LevelPlayImpressionDataListener>(impressionListeners);
            revenue = serverRevenue.containsKey(adUnitId) ? serverRevenue.get(adUnitId) : DEFAULT_REVENUE;
        }
        LevelPlayImpressionData data = new LevelPlayImpressionData(adUnitId, adFormat, "ironSource",
                revenue, Locale.getDefault().getCountry());
        for (LevelPlayImpressionDataListener listener : listeners)
            listener.onImpressionSuccess(data);
    }

    /** Runs on the main looper, where the real SDK calls its listeners. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
