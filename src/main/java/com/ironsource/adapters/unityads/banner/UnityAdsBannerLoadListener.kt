/*
 * Receives the Unity Ads banner load result and passes it to the mediation banner listener. On
 * success it gives the banner to the adapter, if still reachable, and reports the banner's view
 * with the stored layout params. On failure it reports an error type, code and message.
 */
package com.ironsource.adapters.unityads.banner

import android.widget.FrameLayout
import com.ironsource.adapters.unityads.UnityAdsAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.logger.IronLog
import com.unity3d.ads.BannerAd
import com.unity3d.ads.LoadListener
import com.unity3d.ads.UnityAdsError
import java.lang.ref.WeakReference

class UnityAdsBannerLoadListener(
    private val listener: BannerAdListener,
    private val layoutParams: FrameLayout.LayoutParams,
    private val adapter: WeakReference<UnityAdsBannerAdapter>
) : LoadListener<BannerAd> {

    override fun onAdLoaded(unityAd: BannerAd?, error: UnityAdsError?) {
        if (unityAd != null) {
            IronLog.ADAPTER_CALLBACK.verbose()

            adapter.get()?.setBannerAdView(unityAd)
            listener.onAdLoadSuccess(unityAd.view, layoutParams)
        } else {
            // A missing error still yields a failure report, with code 1000 and an empty message.
            val errorCode = error?.code ?: 1000
            val errorMessage = error?.message.orEmpty()

            IronLog.ADAPTER_CALLBACK.error(String.format("Failed to load, errorCode = %s, errorMessage = %s", errorCode, errorMessage))
            listener.onAdLoadFailed(UnityAdsAdapter.getLoadErrorType(error), errorCode, errorMessage)
        }
    }
}
