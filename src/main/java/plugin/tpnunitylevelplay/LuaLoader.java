/*
 * Adapts LevelPlay mediation to the TPN ad-network interfaces for interstitial, rewarded and
 * banner ads. `addWrappers` must run before `init`, because `init` reads
 * `tpnUnityLevelPlayWrapper` and passes the wrappers into new delegates. `init` sets consent and
 * metadata, registers one impression listener and starts LevelPlay; `onInitSuccess` sets
 * `isInited`, and each cache method checks that flag before creating a fresh ad object that its
 * delegate listens to. Show methods check readiness, point the shared revenue listener at the
 * right screen name, then show. Banners go cache, then show (adds a container view on the UI
 * thread), then destroy.
 */
package plugin.tpnunitylevelplay;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;

import plugin.tpnads.BannerWrapper;
import plugin.tpnads.IncentivizedWrapper;
import plugin.tpnads.InterstitialWrapper;
import plugin.tpnads.TPNAdNetwork;
import plugin.tpnads.TPNBannerNetwork;
import plugin.tpnads.TPNIncentivizedNetwork;
import plugin.tpnads.TPNInterstitialNetwork;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class LuaLoader extends TPNAdNetwork
        implements LevelPlayInitListener
        , TPNInterstitialNetwork
        , TPNIncentivizedNetwork
        , TPNBannerNetwork {
    // Network instances and configuration
    private boolean isInited = false;
    /**
     * Only set here, in `cacheBanner`; other classes read or change it through the public
     * accessors.
     */
    private boolean isBannerCaching = false;

    // Ads in UnityLevelPlay
    private LevelPlayInterstitialAd interstitialAd;
    private LevelPlayRewardedAd incentivizedAd;

    // Delegates
    private InterstitialDelegate interstitialDelegate;
    private IncentivizedDelegate incentivizedDelegate;
    private RevenueListener revenueListener;

    // Wrappers
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedWrapper incentivizedWrapper;
    private TPNUnityLevelPlayWrapper tpnUnityLevelPlayWrapper;

    // Screens reported with ad revenue
    private String interstitialScreen;
    private String rewardedScreen;

    // Banner-specific members
    private BannerDelegate bannerDelegate;
    private BannerWrapper bannerWrapper;
    private boolean isBannerShown;
    private LevelPlayBannerAdView levelPlayBanner;
    private RelativeLayout screenLayoutForBanner;

    private final static String TAG = "TPNUnityLevelPlay";

    @Override
    protected void init(Bundle settings) {
        Activity activity = TPNEnvironmentBase.getActivity().get();

        // Retrieve settings
        Boolean hasUserConsent = settings.getBoolean("hasUserConsent");
        Boolean isAgeRestrictedUser = settings.getBoolean("isAgeRestrict");
        boolean isGDPRApplies = settings.getBoolean("isGDPRApplies");
        boolean hasDebugTools = settings.getBoolean("hasDebugTools");
        String firebaseUserId = settings.getString("firebaseUserId");
        String appKey = settings.getString("appKey");

        // Combines the setting with the Lua-set flag, so either one true marks the user as
        // age-restricted.
        isAgeRestrictedUser = isAgeRestrictedUser || tpnUnityLevelPlayWrapper.isAgeRestrict;

        // Set user consent based on settings
        if (!isGDPRApplies) {
            // When `isGDPRApplies` is true, neither consent nor `do_not_sell` is set here.
            setUserConsentInAdNetworks(hasUserConsent);
        }

        // Both metadata keys follow the same combined flag.
        LevelPlay.setMetaData("is_deviceid_optout", isAgeRestrictedUser ? "true" : "false");
        LevelPlay.setMetaData("is_child_directed", isAgeRestrictedUser ? "true" : "false");

        if (hasDebugTools) {
            LevelPlay.validateIntegration(activity);
            LevelPlay.setMetaData("is_test_suite", "enable");
            LevelPlay.setAdaptersDebug(true);
        }

        // Delegates are rebuilt on every `init` with the current wrappers; if `addWrappers` has
        // not run, they receive nulls.
        interstitialDelegate = new InterstitialDelegate(this, interstitialWrapper);
        incentivizedDelegate = new IncentivizedDelegate(this, incentivizedWrapper);
        bannerDelegate = new BannerDelegate(this, bannerWrapper);

        // One revenue listener for every init, so each impression is reported once.
        if (revenueListener == null) {
            revenueListener = new RevenueListener(this, tpnUnityLevelPlayWrapper);
            LevelPlay.addImpressionDataListener(revenueListener);
        }

        // The result arrives through `onInitSuccess` or `onInitFailed` on this object. Until then
        // every cache call reports the ad as unavailable.
        LevelPlay.init(activity, new LevelPlayInitRequest.Builder(appKey).withUserId(firebaseUserId).build(), this);
    }

    private void setUserConsentInAdNetworks(Boolean userConsent) {
        LevelPlay.setConsent(userConsent);
        // The flag is inverted: consent true sends "false", and consent false sends "true".
        LevelPlay.setMetaData("do_not_sell", userConsent ? "false" : "true");
    }

    public void showMediationDebugger() {
        LevelPlay.launchTestSuite(TPNEnvironmentBase.getActivity().get());
    }

    public void setInterstitialScreen(String location) {
        interstitialScreen = location;
    }

    public void setRewardedScreen(String location) {
        rewardedScreen = location;
    }

    /**
     * Public entry point that forwards to `notifyVideoEnded`, inherited from `TPNAdNetwork`.
     */
    public void notifyEnded() {
        notifyVideoEnded();
    }

    @Override
    public void cacheIncentivized(String adUnitId) {
        if (!isInited) {
            Log.d(TAG, "Not Initialized yet! Exit cacheIncentivized for adUnitID " + adUnitId);
            incentivizedWrapper.notifyAvailabilityChanged(adUnitId, false);
            return;
        }

        Log.d(TAG, "cacheIncentivized for adUnitID " + adUnitId);
        // The delegate holds a single ad unit id. If "A" is cached and then "B", callbacks report
        // "B", and `incentivizedAd` then refers to the "B" ad.
        incentivizedDelegate.setAdUnitId(adUnitId);

        // Each call replaces the stored ad with a new, unloaded one, so readiness always reflects
        // the latest cache request.
        incentivizedAd = new LevelPlayRewardedAd(adUnitId);
        incentivizedAd.setListener(incentivizedDelegate);

        incentivizedAd.loadAd();
    }

    @Override
    public void showIncentivized(String adUnitId) {
        Log.d(TAG, "showIncentivized for adUnitID " + adUnitId);

        // The checks short-circuit, so the ad is not touched before init or before any cache call.
        if (isInited && incentivizedAd != null && incentivizedAd.isAdReady()) {
            // The screen is set before showing so the impression callback reports it. The listener
            // is shared, so interstitial and rewarded shows overwrite each other's value.
            revenueListener.setScreen(rewardedScreen);
            notifyVideoStarted();
            incentivizedAd.showAd(TPNEnvironmentBase.getActivity().get());
        } else {
            // Readiness is checked only on the latest rewarded ad, whatever `adUnitId` is passed;
            // on failure Lua is told the ad closed, passing false.
            incentivizedWrapper.notifyClosed(adUnitId,false);
        }
    }

    @Override
    public void cacheInterstitial(String adUnitId) {
        // Same gate as the rewarded path: before init succeeds, Lua is told the ad is unavailable
        // and nothing is loaded.
        if (!isInited) {
            interstitialWrapper.notifyAvailabilityChanged(adUnitId, false);
            return;
        }

        Log.d(TAG, "cacheInterstitial for adUnitID " + adUnitId);
        interstitialDelegate.setAdUnitId(adUnitId);

        interstitialAd = new LevelPlayInterstitialAd(adUnitId);
        interstitialAd.setListener(interstitialDelegate);

        interstitialAd.loadAd();
    }

    @Override
    public void showInterstitial(String adUnitId) {
        Log.d(TAG, "showInterstitial for adUnitID " + adUnitId);

        if (hasInterstitialReady(adUnitId)) {
            revenueListener.setScreen(interstitialScreen);
            notifyVideoStarted();

            interstitialAd.showAd(TPNEnvironmentBase.getActivity().get());
        } else {
            // When no interstitial is ready, Lua still gets a close notification, so it is not
            // left waiting for one.
            interstitialWrapper.notifyClosed(adUnitId);
        }
    }

    @Override
    public boolean hasInterstitialReady(String adUnitId) {
        // The argument is ignored. This reports the ad from the latest cacheInterstitial, if any.
        return interstitialAd != null && interstitialAd.isAdReady();
    }

    public void setIsBannerCaching(boolean isBannerCaching) {
        this.isBannerCaching = isBannerCaching;
    }

    public boolean getIsBannerCaching() {
        return isBannerCaching;
    }

    @Override
    public void cacheBanner(String adUnitId) {
        if (!isInited) {
            bannerWrapper.notifyAvailabilityChanged(adUnitId, false);
            return;
        }

        Log.d(TAG, "cacheBanner for adUnitID " + adUnitId);
        bannerDelegate.setAdUnitId(adUnitId);

        Activity activity = TPNEnvironmentBase.getActivity().get();

        LevelPlayBannerAdView.Config config =
                new LevelPlayBannerAdView.Config.Builder()
                        .setAdSize(LevelPlayAdSize.BANNER)
                        .build();

        levelPlayBanner = new LevelPlayBannerAdView(activity, adUnitId, config);

        levelPlayBanner.setBannerListener(bannerDelegate);

        // Set before `loadAd`; it can be read back through `getIsBannerCaching`.
        setIsBannerCaching(true);

        levelPlayBanner.loadAd();
    }

    @Override
    public void showBanner(String adUnitID, int viewPosition) {
        Log.d(TAG, "showBanner for adUnitID " + adUnitID);

        // Acts once a banner view exists or is already shown; otherwise nothing happens and Lua
        // gets no notification. View changes go to the UI thread.
        if (isBannerShown || levelPlayBanner != null) {
            TPNEnvironmentBase.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBannerView(viewPosition);

                    // Availability is reported as true even when `showBannerView` did nothing
                    // because the banner was already shown.
                    bannerWrapper.notifyAvailabilityChanged(adUnitID, true);
                }
            });
        }
    }

    public void showBannerView(int viewPosition) {
        // Precondition: `levelPlayBanner` is non-null. A second call while shown is a no-op, so
        // the container is added at most once per show.
        if (!isBannerShown) {
            Activity activity = TPNEnvironmentBase.getActivity().get();

            // Converts the ad size height from dp to pixels; for example, 50 dp at display density
            // 2.0 becomes `Math.round(100.0)` = 100 px.
            int height =
                    Math.round(
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, levelPlayBanner.getAdSize().getHeight(), activity.getResources().getDisplayMetrics())
                    );

            RelativeLayout.LayoutParams heightParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    height
            );

            // -1 pins the banner to the bottom; any other value adds no rule, so it sits at the
            // top of the container.
            if (viewPosition == -1) {
                heightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            levelPlayBanner.setLayoutParams(heightParams);
            levelPlayBanner.setBackgroundColor(Color.BLACK);

            // A full-screen `RelativeLayout` holds the banner so the alignment rule can work
            // against the screen edges. That container is what gets added to the content view and
            // later removed.
            screenLayoutForBanner = new RelativeLayout(activity);
            screenLayoutForBanner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            screenLayoutForBanner.addView(levelPlayBanner);
            TPNEnvironmentBase.getActivity().getContentView().addView(screenLayoutForBanner);

            isBannerShown = true;
        }
    }

    @Override
    public void destroyBanner() {
        // Runs on the UI thread because it removes views. Removing the view comes before
        // `destroy`, and clearing the field means `showBanner` does nothing until `cacheBanner`
        // runs again.
        TPNEnvironmentBase.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (levelPlayBanner != null) {
                    removeBannerView();

                    levelPlayBanner.destroy();
                    levelPlayBanner = null;
                }
            }
        });
    }

    public void removeBannerView() {
        if (isBannerShown) {
            TPNEnvironmentBase.getActivity().getContentView().removeView(screenLayoutForBanner);
            // The close notice uses the delegate's ad unit id, which is the one from the latest
            // `cacheBanner`.
            bannerWrapper.notifyClosed(bannerDelegate.getAdUnitId());

            isBannerShown = false;
        }
    }

    public void enableCreativeDebugger(Boolean enabled) {}

    /**
     * Does nothing here. The wrapper stores the flag and `init` reads it, so a change affects only
     * the next `init`.
     */
    public void setIsAgeRestrictUser(Boolean isAgeRestrict) {}

    public void setMutedAudio(Boolean isMuted) {}

    public void addSegmentTargeting(Bundle segment) {}

    /**
     * Each wrapper is stored in a field for the ad paths and also added to the inherited
     * `wrappers` list.
     */
    @Override
    protected void addWrappers() {
        // Initialize wrappers
        interstitialWrapper = new InterstitialWrapper(this);
        wrappers.add(interstitialWrapper);

        bannerWrapper = new BannerWrapper(this);
        wrappers.add(bannerWrapper);

        incentivizedWrapper = new IncentivizedWrapper(this);
        wrappers.add(incentivizedWrapper);

        tpnUnityLevelPlayWrapper = new TPNUnityLevelPlayWrapper(this);
        wrappers.add(tpnUnityLevelPlayWrapper);
    }

    @Override
    public void onInitFailed(LevelPlayInitError error) {
        Log.d(TAG, "Unity Ads initialization failed with error: [" + error.toString() + "] " + error.getErrorMessage());
        // Nothing here retries, so cache calls keep reporting the ad as unavailable until a later
        // `init` succeeds.
        isInited = false;
    }

    @Override
    public void onInitSuccess(LevelPlayConfiguration configuration) {
        Log.d(TAG, "Unity Ads initialization Success " + configuration.toString());
        isInited = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
