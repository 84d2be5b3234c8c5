/*
 * Checks SQLConn's on-disk schema version, the upgrade of a hand-built version 1 database, and the
 * dates it stores. Each test works on the "CalcMaker" database file in the app's database
 * directory, going through SQLConn for data and through a raw read-only SQLiteDatabase for the
 * version.
 */
package br.com.dalvibex.calcmaker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;
import java.util.List;

/** SQLConn's schema, its upgrade from version 1, and the dates it stores. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private int version() {
        // Opened read-only and only after SQLConn is closed, so it reads the version number stored
        // in the file rather than any open connection's view.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("CalcMaker").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        int version = db.getVersion();
        db.close();
        return version;
    }

    @Test
    public void createsSchemaVersionTwo() {
        SQLConn conn = new SQLConn(context).open();
        // 29 February 2024 checks that a leap day survives the round trip through SToD, storage
        // and DToS.
        conn.createHistoric("1+1\n(=)2", Utilidades.SToD("20240229"), "_a_:1;");
        Historic historic = conn.getAllHistoric().get(0);
        conn.close();
        assertEquals(2, version());
        assertEquals("20240229", Utilidades.DToS(historic.getDate()));
        assertEquals("_a_:1;", historic.getcVarRes());
    }

    @Test
    public void upgradingVersionOneAddsTheColumnsAndKeepsTheRows() {
        File path = context.getDatabasePath("CalcMaker");
        // The directory may not exist before any database has been opened, and
        // openOrCreateDatabase needs it.
        path.getParentFile().mkdirs();
        // Builds the version 1 layout by hand: history rows with no date or variable columns, and
        // saved rows with no variable column.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(path, null);
        v1.execSQL("CREATE TABLE cm_historic (cm_hist_id INTEGER PRIMARY KEY AUTOINCREMENT, cm_hist_calc TEXT NOT NULL)");
        v1.execSQL("CREATE TABLE cm_calculo (cm_calc_id INTEGER PRIMARY KEY AUTOINCREMENT, cm_calc_calc TEXT NOT NULL, cm_calc_name TEXT NOT NULL)");
        v1.execSQL("INSERT INTO cm_historic (cm_hist_calc) VALUES (?)", new Object[] {"1+1"});
        v1.execSQL("INSERT INTO cm_calculo (cm_calc_calc, cm_calc_name) VALUES (?, ?)", new Object[] {"2+2", "four"});
        v1.setVersion(1);
        v1.close();

        // Opening through SQLConn sees version 1 and upgrades it to 2, keeping both old rows.
        SQLConn conn = new SQLConn(context).open();
        List<Historic> history = conn.getAllHistoric();
        conn.createCalculo("six", "3+3", "");
        List<Calculo> saved = conn.getAllCalculo();
        conn.close();
        assertEquals(2, version());
        assertEquals("1+1", history.get(0).getcCalc());
        // a version 1 row has no date: it reads as today
        assertEquals(Utilidades.DToS(new Date()), Utilidades.DToS(history.get(0).getDate()));
        assertEquals("four", saved.get(0).getcName());
        // The old saved row comes back with a single space for its variables, while the new row
        // created with "" makes the count 2.
        assertEquals(" ", saved.get(0).getcVarRes());
        assertEquals(2, saved.size());
    }
}
