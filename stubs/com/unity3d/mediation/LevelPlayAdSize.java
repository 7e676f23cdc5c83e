/*
 * Stand-in for LevelPlay's ad size (see LevelPlay): only the standard banner, 50 dp high.
 */
package com.unity3d.mediation;

public class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize(50);

    private final int height;

    private LevelPlayAdSize(int height) {
        this.height = height;
    }

    /** The height in dp. */
    public int getHeight() {
        return height;
    }
}
