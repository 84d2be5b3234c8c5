/*
 * Stand-in for the Google Mobile Ads SDK, which the Maven registry here does not serve, and
 * no ad server behind it.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Nothing to start: there is no ad server. */
    public static void initialize(Context context) {
    }

    /** No request reaches a server, so test devices change nothing. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
