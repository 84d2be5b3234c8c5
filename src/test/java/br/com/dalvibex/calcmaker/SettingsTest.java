/*
 * These tests open Settings from MainActivity's drawer, change preferences through its
 * PrefOrderFragment, and then bring MainActivity back to check the keypad. The controller keeps
 * MainActivity: it is paused and stopped while Settings is in front, and backToKeypad restarts and
 * resumes it, so settings changed meanwhile reach the keypad. Preferences are changed either
 * through their click listeners and dialogs or by setting values directly, and the keypad's output
 * is then compared as text.
 */
package br.com.dalvibex.calcmaker;

import static br.com.dalvibex.calcmaker.Launch.click;
import static br.com.dalvibex.calcmaker.Launch.dialog;
import static br.com.dalvibex.calcmaker.Launch.press;
import static br.com.dalvibex.calcmaker.Launch.prefs;
import static br.com.dalvibex.calcmaker.Launch.string;
import static br.com.dalvibex.calcmaker.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings screen, opened from the drawer, and what its choices change on the keypad. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private Settings.PrefOrderFragment fragment;

    @Before
    public void openSettings() {
        controller = Launch.controller();
        main = controller.get();
        Launch.drawer(main, R.id.action_settings);
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // This puts MainActivity in the background, as it would be behind Settings, so
        // backToKeypad can replay its return.
        controller.pause().stop();
        // The fragment is a framework android.preference one, so it is found through
        // getFragmentManager in content_frame.
        fragment = (Settings.PrefOrderFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Preference clickPreference(String key) {
        Preference preference = fragment.findPreference(key);
        // The listener is called directly, since no preference view is clicked here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return preference;
    }

    private void backToKeypad() {
        controller.restart().start().resume();
    }

    @Test
    public void decimalPlacesAndSeparatorFormatTheKeypad() {
        Preference places = clickPreference("pref_qtd_char_dec");
        AlertDialog picker = dialog();
        ((NumberPicker) picker.findViewById(R.id.numb_pick_id)).setValue(2);
        click(picker, AlertDialog.BUTTON_POSITIVE);
        assertEquals("2", places.getSummary());
        ListPreference separator = (ListPreference) fragment.findPreference("pref_mil_sep");
        // Separator value "1" is Space, as the summary shows.
        separator.setValue("1");
        assertEquals("Space", separator.getSummary());

        backToKeypad();
        press(main, R.id.btn_1, R.id.btn_0, R.id.btn_0, R.id.btn_0, R.id.btn_divide, R.id.btn_3, R.id.btn_equals);
        // 1000÷3 with 2 decimals and a space separator gives "1 000÷3\n(=)333.33", so the typed
        // operand is grouped too. ÷ is U+00F7.
        assertEquals("1 000\u00F73\n(=)333.33", text(main));
    }

    @Test
    public void noSeparatorAndNoDecimals() {
        // The decimal count is written straight to the preferences, with no dialog. Separator "3"
        // leaves the digits ungrouped, so 1000/3 shows 333.
        prefs().edit().putInt("pref_qtd_char_dec", 0).apply();
        ((ListPreference) fragment.findPreference("pref_mil_sep")).setValue("3");
        backToKeypad();
        press(main, R.id.btn_1, R.id.btn_0, R.id.btn_0, R.id.btn_0, R.id.btn_divide, R.id.btn_3, R.id.btn_equals);
        assertEquals("1000\u00F73\n(=)333", text(main));
    }

    @Test
    public void exitMethodIsOnlyForPurchasers() {
        clickPreference(Settings.exit_method);
        // Without the purchase flag, the preference only toasts that the option is closed.
        assertEquals(string(R.string.toast_exit_method_false), Launch.toast());

        prefs().edit().putBoolean(Settings.wasAdRemoved, true).apply();
        Preference exitMethod = clickPreference(Settings.exit_method);
        // Item 2 stores "2" and shows "Exit at once" as its summary.
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("2", prefs().getString(Settings.exit_method, ""));
        assertEquals("Exit at once", exitMethod.getSummary());
    }

    @Test
    public void vibrateOffStopsHapticFeedback() {
        backToKeypad();
        View key = main.findViewById(R.id.btn_7);
        key.performClick();
        // A key press gives KEYBOARD_TAP feedback while vibrate is on.
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(key).lastHapticFeedbackPerformed());

        CheckBoxPreference vibrate = (CheckBoxPreference) fragment.findPreference("pref_vibrate");
        // Unchecking writes false to pref_vibrate at once. The keypad, still resumed, honours it
        // on the next key, where -1 means no feedback was performed.
        vibrate.setChecked(false);
        assertFalse(prefs().getBoolean("pref_vibrate", true));
        View other = main.findViewById(R.id.btn_8);
        other.performClick();
        assertEquals(-1, shadowOf(other).lastHapticFeedbackPerformed());
    }
}
