/*
 * Stand-in for LevelPlay's impression data listener (see LevelPlay).
 */
package com.unity3d.mediation.impression;

public interface LevelPlayImpressionDataListener {
    void onImpressionSuccess(LevelPlayImpressionData impressionData);
}
