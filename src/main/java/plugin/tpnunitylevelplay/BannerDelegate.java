/*
 * Receives a banner view's load callbacks from the mediation SDK and turns them into availability
 * reports for Lua through BannerWrapper. It keeps one unit id, set with setAdUnitId before the
 * load, and every callback reports under whichever id was set last.
 */
package plugin.tpnunitylevelplay;

import android.util.Log;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;

import plugin.tpnads.BannerWrapper;

/**
 * Passes the banner's load result of the unit last cached to Lua and ends the banner's caching.
 */
public class BannerDelegate implements LevelPlayBannerAdViewListener {
    private final LuaLoader network;
    private final BannerWrapper wrapper;
    private String adUnitId;

    private static final String TAG = "TPNUnityLevelPlay";

    public BannerDelegate(LuaLoader network, BannerWrapper wrapper) {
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
        // A successful load and a failed one both clear the network's caching flag before Lua
        // hears the result.
        network.setIsBannerCaching(false);
        wrapper.notifyAvailabilityChanged(adUnitId, true);
    }

    @Override
    public void onAdLoadFailed(LevelPlayAdError error) {
        Log.d(TAG, "Banner load failed: " + error);
        network.setIsBannerCaching(false);
        wrapper.notifyAvailabilityChanged(adUnitId, false);
    }
}
