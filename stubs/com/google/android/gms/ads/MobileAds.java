/*
 * Stand-in for the Google Mobile Ads SDK, which the Maven registry here does not serve, and
 * no ad server behind it.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    /** Nothing to start: there is no ad server. */
    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
