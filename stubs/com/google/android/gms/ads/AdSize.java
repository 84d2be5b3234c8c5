/*
 * Stand-in for the Google Mobile Ads SDK, which the Maven registry here does not serve, and
 * no ad server behind it.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Width and height in dp. */
public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    /** A full-width banner: 50 dp high, 90 dp from the width of a tablet's leaderboard (728 dp). */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, width >= 728 ? 90 : 50);
    }
}
