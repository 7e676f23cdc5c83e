package plugin.tpnads;

/**
 * An ad network with rewarded ads, driven by IncentivizedWrapper.
 */
public interface TPNIncentivizedNetwork {
    void cacheIncentivized(String adUnitId);
    void showIncentivized(String adUnitId);
}
