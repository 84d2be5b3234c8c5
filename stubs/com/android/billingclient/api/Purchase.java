/*
 * Stand-in for the Google Play Billing Library, which the Maven registry here does not serve.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** A paid purchase of one product. */
public final class Purchase {
    private final List<String> skus;
    private final String purchaseToken = UUID.randomUUID().toString();
    boolean acknowledged;

    Purchase(String sku) {
        skus = Collections.singletonList(sku);
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    /**
     * This always reports PURCHASED here, while the library's purchases can also be PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getSkus() {
        return skus;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
