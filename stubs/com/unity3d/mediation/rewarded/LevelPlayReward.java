/*
 * Stand-in for LevelPlay's reward of a rewarded ad (see LevelPlay); the project reads nothing of
 * it.
 */
package com.unity3d.mediation.rewarded;

public class LevelPlayReward {
}
