/*
 * Wraps Play Billing for the single in-app product "remove_ads_calc" and records the ad-removal
 * state in SharedPreferences under "comprou" and "PRODUCT". The constructor connects the client;
 * once setup succeeds, it loads product details for the price and purchase dialog and, if asked,
 * queries owned purchases. Those purchases reach updatePurchases, which grants the state or
 * revokes it after repeated misses. premiumOptions starts a purchase whose outcome comes back
 * through onPurchasesUpdated. The static lUpdatePurchase decides from the stored flags and the
 * last query time whether a caller should ask for that purchase refresh.
 */
package br.com.dalvibex.calcmaker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BillOperations implements PurchasesUpdatedListener {
    /**
     * A stored value of 0 means purchases have never been queried, so lUpdatePurchase skips its
     * once-a-day throttle.
     */
    public static final long LAST_TIME_QUERY_BUY_DEFAULT = 0;
    public static final String LAST_TIME_QUERY_BUY = "LAST_TIME_QUERY_BUY";
    public static final String prefLastAskToRemoveAd = "last_ask_to_remove_ad_showed";
    /**
     * Counts consecutive refreshes that found no purchased item while "comprou" was true;
     * updatePurchases uses it to delay revoking.
     */
    private static final String TIMES_WITH_ERROR = "TIMES_WITH_ERROR";
    private BillingClient mBillingClient;
    private List<Purchase> thisPurchasesList;
    private List<SkuDetails> skuDetList;
    /**
     * Holds the first details result for "remove_ads_calc" and stays null until
     * querySkuDetailsAsync answers. A purchase started before then passes null to removeAdsStatic.
     */
    private SkuDetails skuDetailsOneTime;
    private Context context;
    private Activity activity;
    private SharedPreferences preferences;
    /**
     * Becomes true only after queryPurchasesAsync has answered, so updatePurchases never acts on a
     * list that is still empty because the query is in flight.
     */
    private boolean isInAppUpdated = false;

    public BillOperations(Context context, Activity activity, SharedPreferences preferences, boolean lUpdatePurchase) {
        this.context = context;
        this.preferences = preferences;
        this.skuDetList = new ArrayList<>();
        this.thisPurchasesList = new ArrayList<>();
        this.activity = activity;
        // If building or connecting the client throws, mBillingClient may stay null;
        // premiumOptions checks for that before buying.
        try {
            setmBillingClient(context, true, lUpdatePurchase);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setmBillingClient(Context context,
                                   boolean lSkuDet,
                                   boolean lUpdatePurchase) {
        mBillingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Both the details query and the purchase refresh run only after a successful
                // setup, because the client cannot serve queries before the connection is made.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (lSkuDet) {
                        final List<String> skuList = new ArrayList<>();
                        skuList.add("remove_ads_calc");
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        mBillingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                                     List<SkuDetails> skuDetailsList) {
                                        // Details are appended to skuDetList, which premiumOptions
                                        // scans for the price label.
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                                skuDetailsList != null && skuDetList != null) {
                                            if (skuDetailsList.size() > 0) {
                                                skuDetailsOneTime = skuDetailsList.get(0);
                                            }
                                            skuDetList.addAll(skuDetailsList);
                                        }
                                    }
                                });// skuDetailsResponseListener
                    }
                    if (lUpdatePurchase) {
                        System.out.println("billOperations_update");
                        queryBuy();
                    } else {
                        System.out.println("billOperations_not-update");
                    }
                }
            }

            // There is no reconnect here; after a disconnect, removeAdsStatic sees isReady() false
            // and shows the not-supported toast.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /*** Chama Query Buy ***/
    private void queryBuy() {
        // The executor only hands work back to the main looper; queryBuys hands off the same way,
        // so queryBuysUpdated always runs on the main thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {
            handler.post(this::queryBuys);
        });
    }

    /**
     * The first pass acknowledges pending acknowledgements and detects any PURCHASED item without
     * writing preferences. If "comprou" is true but nothing was found, TIMES_WITH_ERROR grows by
     * one per refresh, and the state is revoked only when the stored count is already above 4.
     * Example: misses raise the count 0→1→…→5, and the sixth consecutive miss sees 5 and revokes.
     * If "comprou" is false, a PURCHASED item grants the state and resets the count to 0.
     */
    private void updatePurchases() {
        if (isInAppUpdated) {
            boolean lFind = false;
            for (Purchase purchase : thisPurchasesList) {
                if (handlePurchase(purchase, false)) {
                    lFind = true;
                }
            }
            if (wasAdRemoved()) {
                if (thisPurchasesList.isEmpty() || !lFind) {
                    try {
                        int timesWithError = preferences.getInt(TIMES_WITH_ERROR, 0);
                        if (timesWithError > 4) {
                            // The counter is not reset here, so later refreshes with no purchase
                            // keep taking this branch and showing the alert again.
                            updateSettings(false, "");
                            Utilidades.showAlert(context, activity, 0, R.string.purchase_not_located);
                        }else {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt(TIMES_WITH_ERROR, ++timesWithError);
                            editor.apply();
                        }
                    }catch (Exception e) {
                        Toast.makeText(context, R.string.purchase_not_located, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                for (Purchase purchase : thisPurchasesList) {
                    if (handlePurchase(purchase, true)) {
                        Toast.makeText(context, R.string.bill_success_purchase, Toast.LENGTH_SHORT).show();
                        System.out.println("billOperations_update_success_2");
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt(TIMES_WITH_ERROR, 0);
                        editor.apply();
                    }
                }
            }
        }
    }

    /**
     * Forces a purchase query regardless of the throttle in lUpdatePurchase.
     */
    public void restorePurchases (){
        Toast.makeText(context, R.string.restoring_purchases,Toast.LENGTH_SHORT).show();
        queryBuy();
    }

    public boolean wasAdRemoved() {
        return preferences.getBoolean("comprou", false);
    }
    /**
     * Shows one option. Its label gains the price once details for "remove_ads_calc" have arrived
     * and otherwise keeps the generic single-payment text. Choosing it (which == 0) starts the
     * billing flow with skuDetailsOneTime.
     */
    public void premiumOptions() {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        CharSequence[] options = {context.getString(R.string.single_payment)};

        if (skuDetList != null) {
            for (SkuDetails skuDetails : skuDetList) {
                if ("remove_ads_calc".equals(skuDetails.getSku())) {
                    options[0] = context.getString(R.string.single_payment_of) + " " + skuDetails.getPrice();
                }
            }
        }

        builderSingle.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mBillingClient == null) {
                    Utilidades.showAlert(context, activity, 0, R.string.purchase_not_available);
                    return;
                }
                if (which == 0) {
                    removeAdsStatic(skuDetailsOneTime);
                }
            }
        });
        builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builderSingle.create().show();
    }

    /**
     * The context passed to the constructor must be an Activity, because it is cast to launch the
     * billing flow. An already-owned item only shows a toast and does not change preferences;
     * restorePurchases is what recovers that state.
     */
    private void removeAdsStatic(SkuDetails skuDetails) {
        if (mBillingClient.isReady()) {
            BillingFlowParams flowParams;

            try {
                flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
            } catch (IllegalArgumentException e) {
                Toast.makeText(context, R.string.purchase_not_available, Toast.LENGTH_SHORT).show();
                return;
            }

            int responseCode = mBillingClient.launchBillingFlow((Activity) context, flowParams).getResponseCode();

            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                Toast.makeText(context, R.string.in_app_bill_item_already_owned, Toast.LENGTH_SHORT).show();
            } else if (responseCode != BillingClient.BillingResponseCode.OK) {
                Toast.makeText(context, R.string.in_app_bill_error_on_purchase, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, R.string.in_app_bill_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (handlePurchase(purchase, true)) {
                    Toast.makeText(context, R.string.bill_success_purchase, Toast.LENGTH_SHORT).show();
                    System.out.println("billOperations_update_success_1");
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else {
            System.out.println(responseCode + "in-app-Others");

            Toast.makeText(context, R.string.erro_on_purchase, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true for any purchase in the PURCHASED state, whatever its product; pending
     * purchases return false. Only when lFirstUpdt is true and the purchase includes
     * "remove_ads_calc" is "comprou" written as ONE_TIME_PAYMENT. Acknowledgement is requested for
     * every purchased item that is not yet acknowledged, and the acknowledgement result is not
     * checked.
     */
    private boolean handlePurchase(Purchase purchase, boolean lFirstUpdt) {
        boolean lToRet = false;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (lFirstUpdt) {
                if (purchase.getSkus().contains("remove_ads_calc")) {
                    updateSettings(true, "ONE_TIME_PAYMENT");
                }
            }
            // Reconheça a compra, se ela ainda não for reconhecida.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                            }
                        });
            }
            lToRet = true;
        }
        return lToRet;
    }

    /**
     * Writes the state together with the product tag; lUpdatePurchase reads both to stop
     * refreshing once a one-time purchase is stored.
     */
    private void updateSettings(boolean sttRemoved, String market_t) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("comprou", sttRemoved);
        editor.putString("PRODUCT", market_t);
        editor.apply();
    }

    //Verificar possibilidade de update da compra através da flag "comprou"
    public static boolean lUpdatePurchase(SharedPreferences preferences) {
        //Primeiro conceitivo é se já comprou não precisa mais atualizar. Ou seja não perco
        //compra sendo um lifetime
        if (preferences.getBoolean("comprou", false)) {
            if (preferences.getString("PRODUCT", "").equals("ONE_TIME_PAYMENT")) {
                return false;
            }
        }
        if (!preferences.getBoolean("update_buy", true)) {
            return false;
        }
        //Validação secundária, serve somente para não forçar as querys
        long lastTimeQueryBuy = preferences.getLong(BillOperations.LAST_TIME_QUERY_BUY, LAST_TIME_QUERY_BUY_DEFAULT);
        if (lastTimeQueryBuy != LAST_TIME_QUERY_BUY_DEFAULT) {
            Long now = Calendar.getInstance().getTimeInMillis();
            long diff = now - lastTimeQueryBuy;

            long hours = TimeUnit.MILLISECONDS.toDays(diff);
            if (hours < 1) {
                return false;
            }
        }
        return true;
    }

    private void queryBuys() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {
            handler.post(this::queryBuysUpdated);
        });
    }

    /**
     * The timestamp is stored before the query, so the daily throttle applies even if the query
     * never answers. The list and isInAppUpdated are reset so results from an earlier query are
     * not reused, and the callback refills them before calling updatePurchases.
     */
    private void queryBuysUpdated(){
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(LAST_TIME_QUERY_BUY, Calendar.getInstance().getTimeInMillis());
            editor.apply();
        }catch (Exception ignored) {

        }
        isInAppUpdated = false;
        thisPurchasesList = new ArrayList<>();
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        thisPurchasesList.addAll(list);
                        isInAppUpdated = true;
                        updatePurchases();
                    }
                });
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Clears the purchase but sets "update_buy" false, so lUpdatePurchase returns false and no
     * automatic refresh restores it; restorePurchases still can.
     */
    public void resetPurchase() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("comprou", false);
        editor.putBoolean("update_buy", false);
        editor.putString("PRODUCT", "ONE_TIME_PAYMENT");
        editor.apply();
    }
}
