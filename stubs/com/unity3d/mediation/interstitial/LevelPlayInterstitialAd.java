/*
 * Stand-in for LevelPlay's interstitial ad (see LevelPlay). A load fails for an empty ad unit id;
 * a loaded ad is ready until shown. Showing it displays it, reports an impression to LevelPlay's
 * impression listeners and closes it: the user watches the ad to its end and closes it at once.
 * Listeners are called on the main looper.
 */
package com.unity3d.mediation.interstitial;

import android.app.Activity;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayInterstitialAd {
    private final String adUnitId;
    private LevelPlayInterstitialAdListener listener;
    private boolean ready;

    public LevelPlayInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        LevelPlay.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onAdLoadFailed(new LevelPlayAdError(adUnitId, "No ad unit id"));
                } else {
                    ready = true;
                    listener.onAdLoaded(new LevelPlayAdInfo(adUnitId));
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        final boolean shown = ready;
        ready = false;
        LevelPlay.post(new Runnable() {
            @Override
            public void run() {
                LevelPlayAdInfo adInfo = new LevelPlayAdInfo(adUnitId);
                if (!shown) {
                    listener.onAdDisplayFailed(new LevelPlayAdError(adUnitId, "No ad ready to show"), adInfo);
                    return;
                }
                listener.onAdDisplayed(adInfo);
                LevelPlay.reportImpression(adUnitId, "interstitial");
                listener.onAdClosed(adInfo);
            }
        });
    }
}
