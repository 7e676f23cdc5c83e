/*
 * Forwards LevelPlay interstitial callbacks to the shared wrapper, tagged with the ad unit id last
 * passed to setAdUnitId. A successful or failed load reports availability as true or false. A
 * display failure takes the same path as a close, so the wrapper hears the unit closed and the
 * network object gets notifyEnded either way.
 */
package plugin.tpnunitylevelplay;

import android.util.Log;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

import plugin.tpnads.InterstitialWrapper;

/**
 * Passes the interstitial ad's events of the unit last cached to Lua.
 */
public class InterstitialDelegate implements LevelPlayInterstitialAdListener {
    private final LuaLoader network;
    private final InterstitialWrapper wrapper;
    /**
     * Null until setAdUnitId is called; each callback reads it when it fires, so a new id
     * redirects all later events to that unit.
     */
    private String adUnitId;

    private static final String TAG = "TPNUnityLevelPlay";

    public InterstitialDelegate(LuaLoader network, InterstitialWrapper wrapper) {
        this.network = network;
        this.wrapper = wrapper;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void onAdLoaded(LevelPlayAdInfo adInfo) {
        wrapper.notifyAvailabilityChanged(adUnitId, true);
    }

    @Override
    public void onAdLoadFailed(LevelPlayAdError error) {
        Log.d(TAG, "Interstitial load failed: " + error);
        wrapper.notifyAvailabilityChanged(adUnitId, false);
    }

    @Override
    public void onAdDisplayed(LevelPlayAdInfo adInfo) {}

    @Override
    public void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo) {
        Log.d(TAG, "Interstitial display failed: " + error);
        // Reuses the close path so a failed show sends the same closed and ended notices as a
        // normal dismissal.
        onAdClosed(adInfo);
    }

    @Override
    public void onAdClosed(LevelPlayAdInfo adInfo) {
        wrapper.notifyClosed(adUnitId);
        network.notifyEnded();
    }
}
