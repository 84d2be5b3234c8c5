/*
 * Drives MainActivity's history and save toolbar actions through the dialogs they open, with the
 * database filled or read through SQLConn. History shows newest first, can filter by the variables
 * in the field, and clears only after the snackbar confirms. Saving needs both a formula and a
 * name, and can overwrite only when an opened calculation is set through calcId and calcName.
 */
package br.com.dalvibex.calcmaker;

import static br.com.dalvibex.calcmaker.Launch.click;
import static br.com.dalvibex.calcmaker.Launch.dialog;
import static br.com.dalvibex.calcmaker.Launch.historyRows;
import static br.com.dalvibex.calcmaker.Launch.saved;
import static br.com.dalvibex.calcmaker.Launch.string;
import static br.com.dalvibex.calcmaker.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/** The history and save actions of MainActivity's toolbar. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndSaveTest {
    private MainActivity main;
    private EditText field;

    @Before
    public void launch() {
        main = Launch.main();
        field = main.findViewById(R.id.et_calc);
    }

    /**
     * Each call opens a new connection; callers close it before opening the history so the
     * activity reads committed rows.
     */
    private SQLConn db() {
        return new SQLConn(main).open();
    }

    private AlertDialog openHistory() {
        // Clicking the toolbar item builds the dialog; dialog() then idles so its show listeners
        // have run.
        shadowOf(main).clickMenuItem(R.id.action_historic);
        return dialog();
    }

    @Test
    public void historyListsNewestFirstAndRestoresAPick() {
        SQLConn conn = db();
        conn.createHistoric("1+1\n(=)2", new Date(), "");
        conn.createHistoric("_a_x2\n(=)6", new Date(), "_a_:3;");
        conn.close();

        AlertDialog history = openHistory();
        CharSequence[] items = shadowOf(history).getItems();
        assertEquals(2, items.length);
        // Newest first: the entry created second is item 0, starting with today's date from DToC
        // and then its formula.
        assertTrue(items[0].toString().startsWith(Utilidades.DToC(new Date()) + "\n_a_x2"));

        shadowOf(history).clickOnItem(0);
        assertEquals("_a_x2\n(=)6", text(main));
        // Picking an entry restores both the formula with its result and the stored variable
        // values into varResult.
        assertEquals("_a_:3;", main.varResult);
    }

    @Test
    public void historyWithVariablesShowsOnlyEntriesUsingThemUntilShowAll() {
        SQLConn conn = db();
        conn.createHistoric("_a_+_b_", new Date(), "");
        conn.createHistoric("_a_+1", new Date(), "");
        conn.createHistoric("2+2", new Date(), "");
        conn.close();
        // The field uses _a_ and _b_; only "_a_+_b_" passes the filter, while "_a_+1" and "2+2"
        // are left out until the positive button shows all three.
        field.setText("_b_x_a_");

        AlertDialog history = openHistory();
        assertEquals(1, shadowOf(history).getItems().length);
        click(history, AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, shadowOf(dialog()).getItems().length);
    }

    @Test
    public void emptyHistoryShowsItsMessage() {
        assertEquals(string(R.string.str_alert_msg_hist), shadowOf(openHistory()).getMessage().toString());
    }

    @Test
    public void clearingHistoryAsksThroughTheSnackbar() {
        SQLConn conn = db();
        conn.createHistoric("1+1", new Date(), "");
        conn.close();

        // The neutral button only offers the clear through a snackbar; the row survives until the
        // snackbar's action is pressed.
        click(openHistory(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, historyRows());
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(0, historyRows());
        assertEquals(string(R.string.str_alt_hist_clean), Launch.toast());
    }

    /**
     * The save dialog's custom view is the name field; the name is typed before any button is
     * clicked.
     */
    private AlertDialog save(String name) {
        shadowOf(main).clickMenuItem(R.id.action_save_calc);
        AlertDialog save = dialog();
        ((EditText) shadowOf(save).getView()).setText(name);
        return save;
    }

    @Test
    public void saveNeedsATextAndAName() {
        shadowOf(main).clickMenuItem(R.id.action_save_calc);
        // With an empty field the save dialog never opens: only the toast appears, which is why
        // save() is not used here.
        assertEquals(string(R.string.str_calc_vazio), Launch.toast());

        field.setText("2+2");
        click(save(""), AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.str_define_name), Launch.toast());
        assertEquals(0, saved().size());
    }

    @Test
    public void saveInsertsAndOverwritesOnlyAnOpenedCalculation() {
        field.setText("2+2");
        AlertDialog save = save("four");
        // With no opened calculation the overwrite (neutral) button is hidden, so only a new
        // insert is possible.
        assertEquals(View.GONE, save.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        click(save, AlertDialog.BUTTON_POSITIVE);
        List<Calculo> saved = saved();
        assertEquals("four", saved.get(0).getcName());
        assertEquals(string(R.string.str_calc_salvo), Launch.toast());

        // Setting calcId to the saved row's id stands for having opened that calculation; the
        // neutral button then overwrites that row instead of adding one.
        main.calcId = saved.get(0).getRowId();
        main.calcName = "four";
        field.setText("2x2");
        click(save("four times"), AlertDialog.BUTTON_NEUTRAL);
        saved = saved();
        assertEquals(1, saved.size());
        assertEquals("four times", saved.get(0).getcName());
        assertEquals("2x2", saved.get(0).getcCalc());
    }
}
