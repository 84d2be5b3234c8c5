/*
 * These tests drive the remove-ads feature of MainActivity against the billing stub. They check
 * the result through the saved Settings.wasAdRemoved flag, toasts and dialogs. The stub's
 * products, purchases and last connected client are static, so each test records what the store
 * should hold, before or after launching the activity. settle() follows every step whose answer
 * the stub posts to the main looper, and only then is anything checked. lUpdatePurchase is tested
 * directly for its once-a-day rule, and the drawer header's tap counter is tested for the reset.
 */
package br.com.dalvibex.calcmaker;

import static br.com.dalvibex.calcmaker.Launch.dialog;
import static br.com.dalvibex.calcmaker.Launch.prefs;
import static br.com.dalvibex.calcmaker.Launch.settle;
import static br.com.dalvibex.calcmaker.Launch.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** Removing the ads through the billing stand-in: purchase, restore, reset and their rules. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * The stub's static store outlives a single test. Clearing it both before and after each test
     * keeps one test's purchase or connected client from reaching the next.
     */
    @Before
    @After
    public void emptyStore() {
        BillingClient.forgetAll();
    }

    private static boolean purchased() {
        // A missing key counts as not bought, so fresh preferences mean unpaid.
        return prefs().getBoolean(Settings.wasAdRemoved, false);
    }

    /** Opens the drawer's remove-ads options and picks the payment. */
    private static String pay(MainActivity main) {
        Launch.drawer(main, R.id.mn_remove_ads);
        ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The label is read from the first list item before the click, so tests can see whether a
        // price was found for the product.
        String option = options.getAdapter().getItem(0).toString();
        shadowOf(options).performItemClick(0);
        // Both the stub's billing answer and the app's reply to it run on the main looper, so the
        // caller reads toasts only after this.
        settle();
        return option;
    }

    @Test
    public void unpaidByDefault() {
        MainActivity main = Launch.main();
        settle();
        // No product is recorded, so the stub returns no details. The option then shows the plain
        // label, and picking it only toasts that the purchase is unavailable.
        assertEquals(string(R.string.single_payment), pay(main));
        assertEquals(string(R.string.purchase_not_available), Launch.toast());
        assertFalse(purchased());
    }

    @Test
    public void aPaymentFlowThatTheUserLeavesStaysUnpaid() {
        // The id must be the one the app queries. Its price is appended to the label, so "$1.99"
        // gives single_payment_of + " $1.99".
        BillingClient.recordProduct("remove_ads_calc", "$1.99");
        MainActivity main = Launch.main();
        settle();
        assertEquals(string(R.string.single_payment_of) + " $1.99", pay(main));
        // The stub's flow ends with USER_CANCELED, which leaves no toast and no flag.
        assertNull(Launch.toast());
        assertFalse(purchased());
    }

    @Test
    public void aPaymentRemovesTheAdsAndOpensThePurchasersOptions() {
        BillingClient.recordProduct("remove_ads_calc", "$1.99");
        MainActivity main = Launch.main();
        settle();
        // recordPurchase posts an OK update to the client that connected last, which is the
        // activity's. The app takes it as a fresh payment and acknowledges it, and settle() lets
        // both answers run.
        Purchase purchase = BillingClient.recordPurchase("remove_ads_calc");
        settle();
        assertTrue(purchased());
        assertTrue(purchase.isAcknowledged());
        assertEquals(string(R.string.bill_success_purchase), Launch.toast());

        // With the flag set, asking for the footer banner yields null.
        assertNull(AdOperation.setAdmobBanner(main.billOperations, main, main, R.id.rl_banner_footer,
                R.string.id_main_banner_admob, false, null));
        // Paying again is refused at once by the stub with ITEM_ALREADY_OWNED, which the app turns
        // into the already-owned toast.
        pay(main);
        assertEquals(string(R.string.in_app_bill_item_already_owned), Launch.toast());
        Launch.drawer(main, R.id.action_keep_on);
        // Keep-on is checked by the FLAG_KEEP_SCREEN_ON bit in the window's flags.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void restoreFindsAnEarlierPurchase() {
        BillingClient.recordPurchase("remove_ads_calc");
        // A last-query time of now makes the start-up check not due, since lUpdatePurchase is
        // false within a day. The recorded purchase therefore stays unseen until restore asks for
        // it.
        prefs().edit().putLong(BillOperations.LAST_TIME_QUERY_BUY, Calendar.getInstance().getTimeInMillis()).apply();
        MainActivity main = Launch.main();
        settle();
        assertFalse(purchased());
        Launch.drawer(main, R.id.mn_restore);
        // The toast comes before settle(), so it is shown when restore is chosen, not when the
        // answer arrives.
        assertEquals(string(R.string.restoring_purchases), Launch.toast());
        settle();
        assertTrue(purchased());
    }

    @Test
    public void aPurchaseFlagThatNoPurchaseBacksIsClearedAfterMoreThanFourChecks() {
        // The flag claims a one-time purchase that the empty store does not back, and the error
        // counter already stands at 4.
        prefs().edit().putBoolean(Settings.wasAdRemoved, true).putString("PRODUCT", "ONE_TIME_PAYMENT")
                .putInt("TIMES_WITH_ERROR", 4).apply();
        MainActivity main = Launch.main();
        Launch.drawer(main, R.id.mn_restore);
        settle();
        assertTrue(purchased());
        // The failed check raises the counter from 4 to 5 but keeps the flag. The next failure,
        // with the count above four, clears it and shows purchase_not_located.
        assertEquals(5, prefs().getInt("TIMES_WITH_ERROR", 0));
        Launch.drawer(main, R.id.mn_restore);
        settle();
        assertFalse(purchased());
        assertEquals(string(R.string.purchase_not_located), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void purchasesAreCheckedOnceADayUntilALifetimePurchase() {
        SharedPreferences prefs = prefs();
        // Fresh preferences hold no last-query time, so a check is due.
        assertTrue(BillOperations.lUpdatePurchase(prefs));
        long now = Calendar.getInstance().getTimeInMillis();
        // A last query 23 hours ago is not due, and one 25 hours ago is due again.
        prefs.edit().putLong(BillOperations.LAST_TIME_QUERY_BUY, now - TimeUnit.HOURS.toMillis(23)).apply();
        assertFalse(BillOperations.lUpdatePurchase(prefs));
        prefs.edit().putLong(BillOperations.LAST_TIME_QUERY_BUY, now - TimeUnit.HOURS.toMillis(25)).apply();
        assertTrue(BillOperations.lUpdatePurchase(prefs));
        // Once a one-time purchase is flagged, the checks stop.
        prefs.edit().putBoolean(Settings.wasAdRemoved, true).putString("PRODUCT", "ONE_TIME_PAYMENT").apply();
        assertFalse(BillOperations.lUpdatePurchase(prefs));
        // With update_buy false, the checks stop even without the purchase flag.
        prefs.edit().putBoolean(Settings.wasAdRemoved, false).putBoolean("update_buy", false).apply();
        assertFalse(BillOperations.lUpdatePurchase(prefs));
    }

    @Test
    public void fiveQuickHeaderTapsOfferTheReset() {
        prefs().edit().putBoolean(Settings.wasAdRemoved, true).apply();
        MainActivity main = Launch.main();
        View header = ((NavigationView) main.findViewById(R.id.navView)).getHeaderView(0);
        // Four taps open nothing, and the fifth opens the reset dialog.
        for (int tap = 0; tap < 4; tap++) {
            header.performClick();
        }
        assertNull(dialog());
        header.performClick();
        // Confirming the reset clears the flag and update_buy but leaves PRODUCT as
        // ONE_TIME_PAYMENT.
        Launch.click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(purchased());
        assertFalse(prefs().getBoolean("update_buy", true));
        assertEquals("ONE_TIME_PAYMENT", prefs().getString("PRODUCT", ""));
    }
}
