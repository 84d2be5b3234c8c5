/*
 * Stand-in for the Meta Audience Network SDK, which the Maven registry here does not serve, and
 * no ad server behind it.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /** Nothing to start: there is no ad server. */
    public static void initialize(Context context) {
    }
}
