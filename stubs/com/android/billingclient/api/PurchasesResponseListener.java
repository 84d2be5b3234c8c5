/*
 * Stand-in for the Google Play Billing Library, which the Maven registry here does not serve.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
