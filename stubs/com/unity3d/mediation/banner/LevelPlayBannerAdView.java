/*
 * Stand-in for LevelPlay's banner (see LevelPlay): a plain View of the configured size, the
 * standard banner by default. A load fails for an empty ad unit id; the listener is called on the
 * main looper. A destroyed banner calls no listener.
 */
package com.unity3d.mediation.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

public class LevelPlayBannerAdView extends FrameLayout {
    private final String adUnitId;
    private final LevelPlayAdSize adSize;
    private LevelPlayBannerAdViewListener listener;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
        this.adSize = config.adSize;
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public LevelPlayAdSize getAdSize() {
        return adSize;
    }

    public void loadAd() {
        LevelPlay.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                if (adUnitId == null || adUnitId.isEmpty())
                    listener.onAdLoadFailed(new LevelPlayAdError(adUnitId, "No ad unit id"));
                else
                    listener.onAdLoaded(new LevelPlayAdInfo(adUnitId));
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public static class Config {
        private final LevelPlayAdSize adSize;

        private Config(LevelPlayAdSize adSize) {
            this.adSize = adSize;
        }

        public static class Builder {
            private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;

            public Builder setAdSize(LevelPlayAdSize adSize) {
                this.adSize = adSize;
                return this;
            }

            public Config build() {
                return new Config(adSize);
            }
        }
    }
}
