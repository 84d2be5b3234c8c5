/*
 * Tests MainActivity's back handling, drawer items and rate prompt, with the purchase state and
 * exit method set in preferences before launch. Back closes an open drawer first, then depends on
 * the exit method: a dialog with or without remove-ads, a double press or an immediate finish.
 * Keep-screen-on works only once ads are removed, and share, rate and the rate prompt are checked
 * through the intents they start and the "pref_option_rate" value they store.
 */
package br.com.dalvibex.calcmaker;

import static br.com.dalvibex.calcmaker.Launch.click;
import static br.com.dalvibex.calcmaker.Launch.dialog;
import static br.com.dalvibex.calcmaker.Launch.prefs;
import static br.com.dalvibex.calcmaker.Launch.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Back, the drawer's keep-screen-on, share and rate items, and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private static MainActivity purchaserWithExitMethod(String exitMethod) {
        // The exit method is read when the activity starts, so it is written before launching: "0"
        // gives the dialog, "1" the double press and "2" an immediate exit.
        prefs().edit().putBoolean(Settings.wasAdRemoved, true).putString(Settings.exit_method, exitMethod).apply();
        return Launch.main();
    }

    @Test
    public void backClosesTheDrawerFirst() {
        MainActivity main = Launch.main();
        DrawerLayout drawer = main.findViewById(R.id.activity_main);
        drawer.openDrawer(GravityCompat.START, false);
        List<Integer> states = new ArrayList<>();
        // The listener is added after opening without animation, so it records only the state
        // change caused by back.
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                states.add(newState);
            }
        });
        main.onBackPressed();
        // the drawer starts closing (its animation does not run to its end here)
        assertEquals(List.of(DrawerLayout.STATE_SETTLING), states);
        // Closing the drawer uses up the back press, so no exit dialog is shown.
        assertNull(dialog());
    }

    @Test
    public void backOpensTheExitDialog() {
        MainActivity main = Launch.main();
        main.onBackPressed();
        AlertDialog exit = dialog();
        // The same exit dialog is shown again on each back press, which is why the one reference
        // is reused below.
        exit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        exit.findViewById(R.id.btn_remove_ads).performClick();
        // Remove ads opens a second, appcompat dialog on top of the exit dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);

        main.onBackPressed();
        exit.findViewById(R.id.btn_ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void purchasersExitDialogHasNoRemoveAds() {
        MainActivity main = purchaserWithExitMethod("0");
        main.onBackPressed();
        assertEquals(View.GONE, dialog().findViewById(R.id.btn_remove_ads).getVisibility());
    }

    @Test
    public void purchasersCanExitWithTwoBackPresses() {
        MainActivity main = purchaserWithExitMethod("1");
        main.onBackPressed();
        assertEquals(string(R.string.double_tab_back_button), Launch.toast());
        // 2100 ms of looper time lets the first press expire, so the next press only warns again
        // and the third one finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(dialog());
    }

    @Test
    public void purchasersCanExitAtOnce() {
        MainActivity main = purchaserWithExitMethod("2");
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static MenuItem keepOn(MainActivity main) {
        Launch.drawer(main, R.id.action_keep_on);
        return ((NavigationView) main.findViewById(R.id.navView)).getMenu().findItem(R.id.action_keep_on);
    }

    private static boolean screenKeptOn(MainActivity main) {
        // Tests the one window flag bit, since other flags may be set on the window at the same
        // time.
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void keepScreenOnIsOnlyForPurchasers() {
        MainActivity main = Launch.main();
        MenuItem item = keepOn(main);
        // Without the purchase the item shows a toast and stays unchecked, and the flag stays off.
        assertEquals(string(R.string.toast_exit_method_false), Launch.toast());
        assertFalse(item.isChecked());
        assertFalse(screenKeptOn(main));

        prefs().edit().putBoolean(Settings.wasAdRemoved, true).apply();
        // Once purchased, each pick toggles the flag and swaps the icon between the on and off
        // drawables.
        item = keepOn(main);
        assertTrue(item.isChecked());
        assertTrue(screenKeptOn(main));
        assertEquals(R.drawable.icons8_keep_screen_on_48, shadowOf(item.getIcon()).getCreatedFromResId());
        item = keepOn(main);
        assertFalse(screenKeptOn(main));
        assertEquals(R.drawable.icons8_off_48, shadowOf(item.getIcon()).getCreatedFromResId());
    }

    private static Intent shared(MainActivity main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Both share items wrap their intent in a chooser, so the real share intent is read from
        // the chooser's extra.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareAndRateStartTheirIntents() {
        MainActivity main = Launch.main();
        ((EditText) main.findViewById(R.id.et_calc)).setText("2+2\n(=)4");
        Launch.drawer(main, R.id.action_send_calc);
        assertEquals("2+2\n(=)4", shared(main).getStringExtra(Intent.EXTRA_TEXT));

        Launch.drawer(main, R.id.mn_share_app);
        // Sharing the app appends a newline and the store rating address to the message.
        assertTrue(shared(main).getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + string(R.string.url_play_store_rate)));

        Launch.drawer(main, R.id.mnRate);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=br.com.dalvibex.calcmaker"), rate.getData());
    }

    @Test
    public void ratePromptComesOnEveryFifteenthStart() {
        // The counter is set to 13: the next launch shows nothing and the one after is the
        // fifteenth and shows the prompt.
        prefs().edit().putInt("pref_qtt_pass_rate", 13).apply();
        Launch.main();
        assertNull(dialog());

        MainActivity main = Launch.main();
        AlertDialog prompt = dialog();
        assertEquals(string(R.string.str_alt_tit_rate), shadowOf(prompt).getTitle().toString());
        click(prompt, AlertDialog.BUTTON_NEUTRAL);
        // The neutral answer stores 0, which lets the prompt come back at the next fifteenth
        // start.
        assertEquals(0, prefs().getInt("pref_option_rate", -1));

        prefs().edit().putInt("pref_qtt_pass_rate", 29).apply();
        Launch.main();
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        // The negative answer stores 2; with 2 stored, isToAskRateApp returns false even at 44, a
        // start short of the 45th.
        assertEquals(2, prefs().getInt("pref_option_rate", -1));
        prefs().edit().putInt("pref_qtt_pass_rate", 44).apply();
        assertFalse(MainActivity.isToAskRateApp(prefs(), true));

        // Putting 0 back makes the prompt return; the positive answer stores 1 and starts a view
        // intent to rate.
        prefs().edit().putInt("pref_option_rate", 0).apply();
        main = Launch.main();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, prefs().getInt("pref_option_rate", -1));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }
}
