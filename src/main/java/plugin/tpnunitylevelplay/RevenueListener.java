/*
 * Receives LevelPlay impression callbacks and forwards each impression with positive revenue to
 * Lua through `TPNUnityLevelPlayWrapper`, as a list of strings in a fixed order. The screen name
 * comes from `setScreen`, which `LuaLoader` calls just before each interstitial or rewarded show.
 */
package plugin.tpnunitylevelplay;

import android.util.Log;

import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import java.util.ArrayList;

public class RevenueListener implements LevelPlayImpressionDataListener {
    /**
     * Holds the last value passed to `setScreen`, whichever ad format set it; it stays null until
     * the first show.
     */
    private String screen;
    private LuaLoader network;
    private final TPNUnityLevelPlayWrapper tpnUnityLevelPlayWrapper;

    private static final String TAG = "TPNUnityLevelPlay";

    public RevenueListener(LuaLoader network, TPNUnityLevelPlayWrapper tpnUnityLevelPlayWrapper) {
        this.network = network;
        this.tpnUnityLevelPlayWrapper = tpnUnityLevelPlayWrapper;
    }

    public void setScreen(String location) {
        screen = location;
    }

    /**
     * Reports the revenue of an ad impression to Lua when it is positive.
     */
    @Override
    public void onImpressionSuccess(LevelPlayImpressionData impressionData) {
        String adUnitId = impressionData.getMediationAdUnitId();
        Log.d(TAG, "onImpressionSuccess with adUnitId: " + adUnitId);

        // `getRevenue` returns a boxed `Double`. A null, zero or negative value sends nothing to
        // Lua.
        Double impressionPrice = impressionData.getRevenue();

        if(impressionPrice != null && impressionPrice > 0) {
            // Positional order the receiver relies on: event name, ad format, mediation label, ad
            // network, ad unit id, revenue, screen, currency, country. Currency is always the
            // literal "USD".
            ArrayList<String> bridgeArgs = new ArrayList<>();
            bridgeArgs.add("ad_impression");
            bridgeArgs.add(impressionData.getAdFormat());
            bridgeArgs.add("UnityLevelPlay");
            bridgeArgs.add(impressionData.getAdNetwork());
            bridgeArgs.add(adUnitId);
            // `String.valueOf` on the boxed `Double` gives its decimal text, for example 0.0125
            // becomes "0.0125".
            bridgeArgs.add(String.valueOf(impressionData.getRevenue()));
            bridgeArgs.add(screen);
            bridgeArgs.add("USD");
            bridgeArgs.add(impressionData.getCountry());
            tpnUnityLevelPlayWrapper.notifyRevenueReport(bridgeArgs);
        }
    }
}
