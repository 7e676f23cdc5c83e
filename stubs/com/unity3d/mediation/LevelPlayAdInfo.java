/*
 * Stand-in for LevelPlay's ad info (see LevelPlay), handed to the ad listeners.
 */
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String adUnitId;

    public LevelPlayAdInfo(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String toString() {
        return "LevelPlayAdInfo(" + adUnitId + ")";
    }
}
