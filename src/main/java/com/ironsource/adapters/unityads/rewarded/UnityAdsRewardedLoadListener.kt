/*
 * Forwards a Unity Ads rewarded load result to the mediation listener. It stores a loaded ad on
 * the adapter, if still reachable, then reports success; otherwise it reports the failure.
 */
package com.ironsource.adapters.unityads.rewarded

import com.ironsource.adapters.unityads.UnityAdsAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.logger.IronLog
import com.unity3d.ads.LoadListener
import com.unity3d.ads.RewardedAd
import com.unity3d.ads.UnityAdsError
import java.lang.ref.WeakReference

class UnityAdsRewardedLoadListener(
    private val listener: RewardedVideoAdListener,
    private val adapter: WeakReference<UnityAdsRewardedAdapter>
) : LoadListener<RewardedAd> {

    override fun onAdLoaded(unityAd: RewardedAd?, error: UnityAdsError?) {
        if (unityAd != null) {
            IronLog.ADAPTER_CALLBACK.verbose()

            // With a cleared weak reference, the ad is dropped, yet onAdLoadSuccess still fires.
            adapter.get()?.setRewardedAd(unityAd)
            listener.onAdLoadSuccess()
        } else {
            // Without an error object, the code defaults to 1000 and the message to empty.
            val errorCode = error?.code ?: 1000
            val errorMessage = error?.message.orEmpty()

            IronLog.ADAPTER_CALLBACK.error(String.format("Failed to load, errorCode = %s, errorMessage = %s", errorCode, errorMessage))
            listener.onAdLoadFailed(UnityAdsAdapter.getLoadErrorType(error), errorCode, errorMessage)
        }
    }
}
