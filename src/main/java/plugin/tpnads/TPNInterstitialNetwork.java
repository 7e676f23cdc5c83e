package plugin.tpnads;

/**
 * An ad network with interstitial ads, driven by InterstitialWrapper.
 */
public interface TPNInterstitialNetwork {
    void cacheInterstitial(String adUnitId);
    void showInterstitial(String adUnitId);
    boolean hasInterstitialReady(String adUnitId);
}
