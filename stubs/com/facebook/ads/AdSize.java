/*
 * Stand-in for the Meta Audience Network SDK, which the Maven registry here does not serve, and
 * no ad server behind it.
 */
package com.facebook.ads;

/** A banner height in dp. */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
