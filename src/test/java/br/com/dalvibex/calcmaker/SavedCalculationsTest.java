/*
 * These tests cover CalculosSalvos, the list of saved calculations, and Backup, which writes rows
 * to a document and reads them back. Before each test, two rows are written through SQLConn. The
 * drawer item then starts CalculosSalvos for a result, and the test builds that activity from the
 * captured intent, so both screens read the same database. Rows are read from the screen through a
 * measured RecyclerView and from the database through Launch.saved(). Backup tests answer the
 * document picker by hand with a file in a temporary folder.
 */
package br.com.dalvibex.calcmaker;

import static br.com.dalvibex.calcmaker.Launch.click;
import static br.com.dalvibex.calcmaker.Launch.dialog;
import static br.com.dalvibex.calcmaker.Launch.saved;
import static br.com.dalvibex.calcmaker.Launch.string;
import static br.com.dalvibex.calcmaker.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The saved calculations screen, opened from the drawer, and the backup screen, from its menu. */
@RunWith(RobolectricTestRunner.class)
public class SavedCalculationsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;
    /**
     * This is the request MainActivity started. Its intent builds the list screen, and it is
     * handed back with the result so MainActivity can match it.
     */
    private IntentForResult opened;
    private CalculosSalvos saved;

    @Before
    public void openSavedList() {
        main = Launch.main();
        SQLConn conn = new SQLConn(main).open();
        // "total" keeps an answer line and a variable string, while "four" has neither. The rows
        // are written before the list opens, so it loads both.
        conn.createCalculo("total", "_a_+2\n(=)5", "_a_:3;");
        conn.createCalculo("four", "2+2", "");
        conn.close();
        Launch.drawer(main, R.id.action_saved_calc);
        opened = shadowOf(main).getNextStartedActivityForResult();
        saved = Robolectric.buildActivity(CalculosSalvos.class, opened.intent).setup().get();
    }

    private List<String> shownNames() {
        RecyclerView list = saved.findViewById(R.id.rv_saved_calc);
        // RecyclerView creates its rows during layout, so the list is measured and laid out by
        // hand before any row is read. 1000 by 1000 pixels leaves room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name_calculus)).getText().toString());
        }
        return names;
    }

    @Test
    public void tappingACalculationReturnsItToTheKeypad() {
        assertEquals(0, opened.requestCode);
        // Rows show as four, total. saved() lists them in the same order, so index 1 is "total" in
        // both.
        assertEquals(List.of("four", "total"), shownNames());

        ((RecyclerView) saved.findViewById(R.id.rv_saved_calc)).getChildAt(1).performClick();
        assertTrue(saved.isFinishing());
        // Robolectric does not deliver the result by itself, so the list's result intent is passed
        // to MainActivity here.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(saved).getResultIntent());
        // The keypad receives the full stored text with its answer line, along with the name, row
        // id and variable string.
        assertEquals("_a_+2\n(=)5", text(main));
        assertEquals("total", main.calcName);
        assertEquals(saved().get(1).getRowId(), main.calcId);
        assertEquals("_a_:3;", main.varResult);
    }

    @Test
    public void searchFiltersByName() {
        Toolbar toolbar = saved.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.mn_search).getActionView();
        // "TOT" matches "total", so the search ignores case.
        search.setQuery("TOT", false);
        assertEquals(List.of("total"), shownNames());

        // deleted from the search result, it stays gone once the search is cleared
        ((RecyclerView) saved.findViewById(R.id.rv_saved_calc)).getChildAt(0).performLongClick();
        // NEUTRAL is the delete button of the long-press dialog. A row deleted from the filtered
        // list is gone from the full list too.
        click(dialog(), AlertDialog.BUTTON_NEUTRAL);
        search.setQuery("", false);
        assertEquals(List.of("four"), shownNames());
    }

    @Test
    public void longPressRenamesOrDeletes() {
        RecyclerView list = saved.findViewById(R.id.rv_saved_calc);
        // The list is laid out first so that child 0 exists for the long press.
        shownNames();
        list.getChildAt(0).performLongClick();
        AlertDialog rename = dialog();
        EditText name = (EditText) shadowOf(rename).getView();
        name.setText("");
        // An empty name is refused with a toast, and the dialog stays open for another try.
        click(rename, AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.str_define_name), Launch.toast());
        assertTrue(rename.isShowing());
        name.setText("sum");
        click(rename, AlertDialog.BUTTON_POSITIVE);
        // Row 0 was "four". After it is renamed "sum", deleting child 1 ("total") leaves only
        // "sum".
        assertEquals("sum", saved().get(0).getcName());

        list.getChildAt(1).performLongClick();
        click(dialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, saved().size());
        assertEquals(List.of("sum"), shownNames());
    }

    @Test
    public void aboutOpens() {
        shadowOf(saved).clickMenuItem(R.id.action_about);
        assertEquals(string(R.string.str_alt_tit_about), shadowOf(dialog()).getTitle().toString());
    }

    private Backup openBackup() {
        shadowOf(saved).clickMenuItem(R.id.action_backup);
        // The backup screen is started without a result request, so the plain next started
        // activity holds its intent.
        return Robolectric.buildActivity(Backup.class, shadowOf(saved).getNextStartedActivity()).setup().get();
    }

    /** Presses the button, then answers the document picker that it opens with the file. */
    private IntentForResult pick(Backup backup, int button, File file) {
        backup.findViewById(button).performClick();
        IntentForResult picker = shadowOf(backup).getNextStartedActivityForResult();
        // The picker's answer carries the chosen file as the result intent's data.
        shadowOf(backup).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return picker;
    }

    @Test
    public void backupExportsEverySavedCalculation() throws Exception {
        File file = folder.newFile();
        IntentForResult picker = pick(openBackup(), R.id.btn_backup, file);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        // Each row becomes name;calc, with [varRes] added only when the row has variables, and
        // each line ends in CRLF. A newline inside a calc is written raw, and rows keep the list
        // order.
        assertEquals("four;2+2\r\ntotal;_a_+2\n(=)5[_a_:3;]\r\n", Files.readString(file.toPath()));
        assertEquals(string(R.string.backup_ok), Launch.toast());
    }

    @Test
    public void restoreReadsABackupBack() throws Exception {
        File file = folder.newFile();
        // Two rows in the export format: "area" with a variable string and "ten" without one.
        Files.write(file.toPath(), "area;_b_x_h_[_b_:2;_h_:4;]\r\nten;5+5\r\n".getBytes(StandardCharsets.UTF_8));
        Backup backup = openBackup();
        IntentForResult picker = pick(backup, R.id.btn_restore, file);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        List<Calculo> calculos = saved();
        // Restore adds to the two existing rows, giving 4, and the bracketed part is split off
        // into the variable string.
        assertEquals(4, calculos.size());
        assertEquals("area", calculos.get(0).getcName());
        assertEquals("_b_x_h_", calculos.get(0).getcCalc());
        assertEquals("_b_:2;_h_:4;", calculos.get(0).getcVarRes());
        assertEquals(string(R.string.restore_ok), Launch.toast());

        // A file that does not exist fails with erro_restore and adds nothing.
        pick(backup, R.id.btn_restore, new File(folder.getRoot(), "missing.txt"));
        assertEquals(string(R.string.erro_restore), Launch.toast());
        assertEquals(4, saved().size());

        // The empty second line makes the whole file fail. The count stays 4, so even the valid
        // "six" row is not added.
        Files.write(file.toPath(), "six;3+3\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        pick(backup, R.id.btn_restore, file);
        assertEquals(string(R.string.erro_restore), Launch.toast());
        assertEquals(4, saved().size());
    }
}
