/*
 * Stand-in for the Meta Audience Network SDK, which the Maven registry here does not serve, and
 * no ad server behind it.
 */
package com.facebook.ads;

/**
 * Empty here, unlike the Audience Network class, which has a constructor, loadAd and show.
 */
public class InterstitialAd {
}
