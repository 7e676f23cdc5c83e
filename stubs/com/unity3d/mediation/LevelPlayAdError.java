/*
 * Stand-in for LevelPlay's ad error (see LevelPlay), handed to the ad listeners.
 */
package com.unity3d.mediation;

public class LevelPlayAdError {
    private final String adUnitId;
    private final String errorMessage;

    public LevelPlayAdError(String adUnitId, String errorMessage) {
        this.adUnitId = adUnitId;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "LevelPlayAdError(" + adUnitId + ": " + errorMessage + ")";
    }
}
