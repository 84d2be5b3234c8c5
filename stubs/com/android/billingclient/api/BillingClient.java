/*
 * Stand-in for the Google Play Billing Library, which the Maven registry here does not serve.
 * There is no store behind it: it connects, knows no product and no purchase, and takes no
 * payment, so a purchase flow that the user starts ends unpaid. Only a test's own call to
 * recordProduct or recordPurchase makes a product or a purchase known. Its answers reach the
 * listeners on the main looper, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // In-app products (id to price) and their purchases, as tests record them.
    private static final Map<String, String> products = new HashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static BillingClient lastConnected;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while the library's client binds to the Play service through
     * it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing, and build checks neither it nor the listener, while the library's
         * build throws without them.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /**
     * Connecting here always succeeds with OK and never calls onBillingServiceDisconnected, while
     * the library's client can fail or lose the service.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        lastConnected = this;
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (SkuType.INAPP.equals(params.type) && products.containsKey(sku)) {
                found.add(new SkuDetails(sku, products.get(sku)));
            }
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** The user leaves the flow without paying; a product already bought is refused at once. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().contains(params.skuDetails.getSku())) {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }
        handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                responseCode = BillingResponseCode.OK;
            }
        }
        BillingResult billingResult = result(responseCode);
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(billingResult));
    }

    /**
     * Every recorded purchase is returned, acknowledged or not. Products of any type but INAPP
     * give an empty list.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        if (SkuType.INAPP.equals(params.productType)) {
            found.addAll(purchases);
        }
        handler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    /** For tests only: makes an in-app product known, with its price. */
    public static void recordProduct(String sku, String price) {
        products.put(sku, price);
    }

    /**
     * For tests only: records a paid purchase of sku and reports it, as Play reports a payment,
     * to the listener of the client that connected last.
     */
    public static Purchase recordPurchase(String sku) {
        Purchase purchase = new Purchase(sku);
        purchases.add(purchase);
        List<Purchase> updated = new ArrayList<>();
        updated.add(purchase);
        if (lastConnected != null && lastConnected.listener != null) {
            BillingClient client = lastConnected;
            client.handler.post(() -> client.listener.onPurchasesUpdated(result(BillingResponseCode.OK), updated));
        }
        return purchase;
    }

    /** For tests only: forgets the products and purchases recorded. */
    public static void forgetAll() {
        products.clear();
        purchases.clear();
        lastConnected = null;
    }
}
