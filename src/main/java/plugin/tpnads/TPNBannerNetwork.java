package plugin.tpnads;

/**
 * An ad network with banners, driven by BannerWrapper.
 */
public interface TPNBannerNetwork {
    void cacheBanner(String adUnitId);
    /**
     * @param viewPosition where the banner goes on the screen, as the network reads it.
     */
    void showBanner(String adUnitId, int viewPosition);
    void destroyBanner();
}
