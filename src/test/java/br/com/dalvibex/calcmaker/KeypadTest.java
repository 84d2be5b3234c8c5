/*
 * Tests the calculator keypad on a launched MainActivity: key entry and formatting, cursor and
 * selection handling, equals with history, delete, clear-all and variables. Keys are pressed by
 * performClick on their views and the field's text is read back, so the assertions show the
 * formatted text the user sees, with thousands commas and "\n(=)" before a result. Variables are
 * written as _name_ and their values are asked in a dialog, then kept in varResult as
 * "name:value;".
 */
package br.com.dalvibex.calcmaker;

import static br.com.dalvibex.calcmaker.Launch.click;
import static br.com.dalvibex.calcmaker.Launch.dialog;
import static br.com.dalvibex.calcmaker.Launch.historyRows;
import static br.com.dalvibex.calcmaker.Launch.press;
import static br.com.dalvibex.calcmaker.Launch.string;
import static br.com.dalvibex.calcmaker.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Keypad entry, equals, delete and variables on the launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {
    private MainActivity main;
    private EditText field;

    @Before
    public void launch() {
        main = Launch.main();
        field = main.findViewById(R.id.et_calc);
    }

    /**
     * Sets text and cursor directly so a test can start from any formula without pressing keys.
     */
    private void type(String text, int cursor) {
        field.setText(text);
        field.setSelection(cursor);
    }

    @Test
    public void keysBuildTheFormula() {
        press(main, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4);
        // Digits are grouped as they are typed: 1234 shows as "1,234".
        assertEquals("1,234", text(main));

        type("", 0);
        press(main, R.id.btn_5, R.id.btn_plus, R.id.btn_mult);
        // A second operator replaces the first ("5+" then x gives "5x"), and a dot right after an
        // operator gets a leading 0.
        assertEquals("5x", text(main));
        press(main, R.id.btn_minus, R.id.btn_dot);
        assertEquals("5-0.", text(main));

        // A popup with the same menu as the zero key's long press gives real MenuItems to feed
        // onMenuItemClick; its two items together turn "7" into "700,000".
        PopupMenu popup = new PopupMenu(main, main.findViewById(R.id.btn_0));
        popup.inflate(R.menu.btn_0);
        assertTrue(main.findViewById(R.id.btn_0).performLongClick());
        type("7", 1);
        main.onMenuItemClick(popup.getMenu().findItem(R.id.mn_btn0_1));
        main.onMenuItemClick(popup.getMenu().findItem(R.id.mn_btn0_2));
        assertEquals("700,000", text(main));

        type("2", 1);
        press(main, R.id.btn_elevado, R.id.btn_3, R.id.btn_mod, R.id.btn_raiz_quadrada);
        assertEquals("2^3mod\u221A", text(main));
    }

    @Test
    public void percentAndParenthesesFollowWhatIsBeforeTheCursor() {
        // Percent on an empty field and a second percent in a row are ignored; the parenthesis key
        // opens after an operator or at the start and closes after a digit while one is open.
        press(main, R.id.btn_percent, R.id.btn_parentisis, R.id.btn_5, R.id.btn_percent, R.id.btn_percent);
        assertEquals("(5%", text(main));
        press(main, R.id.btn_plus, R.id.btn_percent, R.id.btn_parentisis, R.id.btn_2, R.id.btn_parentisis, R.id.btn_parentisis);
        assertEquals("(5%+(2))", text(main));
    }

    @Test
    public void keysInsertAtTheCursorAndOverASelection() {
        type("123", 1);
        // Inserting 9 after the 1 gives 1923, shown "1,923"; the cursor lands at 3, after the 9
        // and counting the comma.
        press(main, R.id.btn_9);
        assertEquals("1,923", text(main));
        assertEquals(3, field.getSelectionStart());

        field.setSelection(0, 3);
        // Selecting "1,9" and pressing 5 replaces the whole selection, leaving "523".
        press(main, R.id.btn_5);
        assertEquals("523", text(main));
    }

    @Test
    public void equalsEvaluatesAndRecordsHistory() {
        // 200+10% evaluates to 220: the percent is 10 percent of 200, so 200+20.
        press(main, R.id.btn_2, R.id.btn_0, R.id.btn_0, R.id.btn_plus, R.id.btn_1, R.id.btn_0, R.id.btn_percent, R.id.btn_equals);
        assertEquals("200+10%\n(=)220", text(main));

        type("2^10", 4);
        press(main, R.id.btn_equals);
        assertEquals("2^10\n(=)1,024", text(main));

        type("", 0);
        press(main, R.id.btn_3, R.id.btn_raiz_quadrada, R.id.btn_parentisis, R.id.btn_2, R.id.btn_7, R.id.btn_parentisis, R.id.btn_equals);
        // A number before the root key is the root's index: the cube root of 27 is 3; 7 mod 3 is
        // 1, and the four results make four history rows.
        assertEquals("3\u221A(27)\n(=)3", text(main));

        type("", 0);
        press(main, R.id.btn_7, R.id.btn_mod, R.id.btn_3, R.id.btn_equals);
        assertEquals("7" + string(R.string.btn_mod) + "3\n(=)1", text(main));
        assertEquals(4, historyRows());
    }

    @Test
    public void invalidCalculationChangesNothing() {
        // An unbalanced parenthesis leaves the text as it was, shows the invalid toast and writes
        // no history.
        type("5x(", 3);
        press(main, R.id.btn_equals);
        assertEquals("5x(", text(main));
        assertEquals(string(R.string.invalid_calc), Launch.toast());
        assertEquals(0, historyRows());
    }

    @Test
    public void deleteRemovesCharactersResultsAndSeparators() {
        type("123", 3);
        press(main, R.id.btn_clean);
        assertEquals("12", text(main));

        // Deleting at the very end of a result keeps only the result, without its last digit and
        // its separators: "1,024" becomes "102".
        type("2^10\n(=)1,024", 13);
        press(main, R.id.btn_clean);
        assertEquals("102", text(main));

        // Deleting inside the formula removes the character before the cursor and drops the old
        // result: "2^10" loses the 1.
        type("2^10\n(=)1,024", 3);
        press(main, R.id.btn_clean);
        assertEquals("2^0", text(main));

        // With the cursor just after the comma, the delete takes the digit before it as well, so
        // "1,234" becomes "234".
        type("1,234", 2);
        press(main, R.id.btn_clean);
        assertEquals("234", text(main));
    }

    @Test
    public void holdingDeleteRepeatsUntilRelease() {
        type("123456", 6);
        View clean = main.findViewById(R.id.btn_clean);
        // A long click starts a repeat that removed three characters within 200 ms of looper time.
        clean.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("123", text(main));

        long now = SystemClock.uptimeMillis();
        // The ACTION_UP touch ends the repeat, so a further second of looper time deletes nothing.
        clean.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("123", text(main));
    }

    @Test
    public void clearAllForgetsTheSavedCalculation() {
        type("5+5", 3);
        main.calcId = 3;
        main.calcName = "five";
        // Clearing all also resets calcId to 0 and calcName to "", so a later save inserts instead
        // of overwriting.
        press(main, R.id.btn_clean_all);
        assertEquals("", text(main));
        assertEquals(0, main.calcId);
        assertEquals("", main.calcName);
    }

    @Test
    public void variableKeyInsertsNames() {
        press(main, R.id.btn_ins_var);
        AlertDialog names = dialog();
        ((EditText) shadowOf(names).getView()).setText("my var");
        click(names, AlertDialog.BUTTON_POSITIVE);
        assertEquals("_myvar_", text(main));

        press(main, R.id.btn_plus, R.id.btn_ins_var);
        // Confirming with nothing typed inserts nothing; the plus stays last.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("_myvar_+", text(main));

        press(main, R.id.btn_ins_var);
        // Once a variable exists the dialog lists it, and picking item 0 inserts "_myvar_".
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("_myvar_+_myvar_", text(main));
    }

    @Test
    public void equalsAsksTheVariablesAndRemembersThem() {
        type("_a_+2", 5);
        press(main, R.id.btn_equals);
        AlertDialog values = dialog();
        LinearLayout fields = (LinearLayout) ((ScrollView) shadowOf(values).getView()).getChildAt(0);
        ((EditText) fields.getChildAt(1)).setText("3");
        click(values, AlertDialog.BUTTON_POSITIVE);
        assertEquals("_a_+2\n(=)5", text(main));
        assertEquals("_a_:3;", main.varResult);

        press(main, R.id.btn_equals);
        fields = (LinearLayout) ((ScrollView) shadowOf(dialog()).getView()).getChildAt(0);
        // A second equals fills the field with the value remembered in varResult.
        assertEquals("3", ((EditText) fields.getChildAt(1)).getText().toString());

        // a negative value is raised whole
        type("_a_^2", 5);
        press(main, R.id.btn_equals);
        values = dialog();
        fields = (LinearLayout) ((ScrollView) shadowOf(values).getView()).getChildAt(0);
        ((EditText) fields.getChildAt(1)).setText("-3");
        click(values, AlertDialog.BUTTON_POSITIVE);
        // -3 is squared as a whole, so the result is 9 and not -9.
        assertEquals("_a_^2\n(=)9", text(main));
    }
}
