/*
 * Receives the rewarded ad's callbacks from the mediation SDK and reports them to Lua through
 * IncentivizedWrapper, under the one unit id set with setAdUnitId. onAdRewarded only records the
 * reward in isRewarded. onAdClosed, which a failed display also leads to, reads the flag, reports
 * it and resets it.
 */
package plugin.tpnunitylevelplay;

import android.util.Log;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import plugin.tpnads.IncentivizedWrapper;

/**
 * Passes the rewarded ad's events of the unit last cached to Lua. The close tells whether the
 * reward came while the ad was shown.
 */
public class IncentivizedDelegate implements LevelPlayRewardedAdListener {
    private final LuaLoader network;
    private final IncentivizedWrapper wrapper;
    private String adUnitId;
    /**
     * Set by the reward callback and read at the close; it is false again after every close, so
     * the next showing starts unrewarded.
     */
    private boolean isRewarded = false;

    private static final String TAG = "TPNUnityLevelPlay";

    public IncentivizedDelegate(LuaLoader network, IncentivizedWrapper wrapper) {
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
        Log.d(TAG, "Rewarded load failed: " + error);
        wrapper.notifyAvailabilityChanged(adUnitId, false);
    }

    @Override
    public void onAdDisplayed(LevelPlayAdInfo adInfo) {}

    @Override
    public void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo) {
        Log.d(TAG, "Rewarded display failed: " + error);
        // A failed display still ends the ad for the game, so it gets a "closed" report, normally
        // with "false", and the network's end handling runs.
        onAdClosed(adInfo);
    }

    @Override
    public void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo) {
        isRewarded = true;
    }

    @Override
    public void onAdClosed(LevelPlayAdInfo adInfo) {
        wrapper.notifyClosed(adUnitId, isRewarded);
        isRewarded = false;
        network.notifyEnded();
    }
}
