/*
 * Stand-in for the Google Play Billing Library, which the Maven registry here does not serve.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
