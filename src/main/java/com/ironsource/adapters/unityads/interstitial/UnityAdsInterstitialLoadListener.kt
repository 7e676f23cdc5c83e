/*
 * Turns a Unity Ads interstitial load result into mediation callbacks: a loaded ad is stored on
 * the adapter before success is reported, and a failure is reported with type, code and message.
 */
package com.ironsource.adapters.unityads.interstitial

import com.ironsource.adapters.unityads.UnityAdsAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.logger.IronLog
import com.unity3d.ads.InterstitialAd
import com.unity3d.ads.LoadListener
import com.unity3d.ads.UnityAdsError
import java.lang.ref.WeakReference

class UnityAdsInterstitialLoadListener(
    private val listener: InterstitialAdListener,
    private val adapter: WeakReference<UnityAdsInterstitialAdapter>
) : LoadListener<InterstitialAd> {

    override fun onAdLoaded(unityAd: InterstitialAd?, error: UnityAdsError?) {
        if (unityAd != null) {
            IronLog.ADAPTER_CALLBACK.verbose()

            // The adapter is held weakly; if it is gone, the ad is not stored, but success is
            // still reported.
            adapter.get()?.setInterstitialAd(unityAd)
            listener.onAdLoadSuccess()
        } else {
            // A null error falls back to code 1000 and an empty message.
            val errorCode = error?.code ?: 1000
            val errorMessage = error?.message.orEmpty()

            IronLog.ADAPTER_CALLBACK.error(String.format("Failed to load, errorCode = %s, errorMessage = %s", errorCode, errorMessage))
            listener.onAdLoadFailed(UnityAdsAdapter.getLoadErrorType(error), errorCode, errorMessage)
        }
    }
}
