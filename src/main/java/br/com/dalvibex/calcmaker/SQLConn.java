package br.com.dalvibex.calcmaker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Wraps the CalcMaker SQLite database. open() must be called before any query method, because
 * dbCalcMaker is null until then. Call close() when done.
 */
public class SQLConn {

    /**
     * Raising this value runs onUpgrade on existing installs. onCreate runs only on fresh
     * installs, so it must always build the latest schema.
     */
    private static final int DB_VERSION = 2;

    private static final String DB_CALC_MAKER = "CalcMaker";

    public static final String COL_HIST_ROWID = "cm_hist_id", COL_HIST_CALC = "cm_hist_calc",
        COL_HIST_DATE = "cm_hist_date", COL_HIST_VAR_RES = "cm_hist_var_res";
    private static final String TB_HISTORIC = "cm_historic";

    public static final String COL_CALC_ROWID = "cm_calc_id", COL_CALC_CALC = "cm_calc_calc",
        COL_CALC_NAME = "cm_calc_name",COL_CALC_VAR_RES = "cm_calc_var_res";
    private static final String TB_CALCULO = "cm_calculo";

    // variable to hold context
    private final Context ourContext;

    // database declarations
    private DbHelper ourHelper;
    private SQLiteDatabase dbCalcMaker;

    private static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, DB_CALC_MAKER, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE " + TB_HISTORIC + " ("
                    + COL_HIST_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_HIST_DATE + " TEXT NOT NULL default ' ', "
                    + COL_HIST_VAR_RES + " TEXT NOT NULL default ' ', "
                    + COL_HIST_CALC + " TEXT NOT NULL); ");

            db.execSQL("CREATE TABLE " + TB_CALCULO + " ("
                    + COL_CALC_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_CALC_CALC + " TEXT NOT NULL, "
                    + COL_CALC_VAR_RES + " TEXT NOT NULL default ' ', "
                    + COL_CALC_NAME + " TEXT NOT NULL ); ");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Only the step from version 1 to 2 exists. A later version needs its own step, and a
            // user still on 1 must get every step. SQLite requires a non-null default when adding
            // a NOT NULL column, hence ' '.
            if(oldVersion == 1) {
                // Upgrade code for version 2...
                db.execSQL("alter table " + TB_HISTORIC + " add column " + COL_HIST_DATE + " TEXT NOT NULL default ' ' ");
                db.execSQL("alter table " + TB_HISTORIC + " add column " + COL_HIST_VAR_RES + " TEXT NOT NULL default ' ' ");
                db.execSQL("alter table " + TB_CALCULO + " add column " + COL_CALC_VAR_RES + " TEXT NOT NULL default ' ' ");
            }

        }
    }


    public SQLConn(Context c) {
        ourContext = c;
    }

    // open the database
    public SQLConn open() throws SQLException {
        ourHelper = new DbHelper(ourContext);
        // Creates the database or runs onUpgrade on first open. Throws SQLException if it cannot
        // be opened.
        dbCalcMaker = ourHelper.getWritableDatabase();
        return this;
    }

    // close the database
    public void close() {
        // Closing the helper also closes dbCalcMaker; call open() again before reuse.
        ourHelper.close();
    }

    /*********************************************
     ****** Metodos para o Historico ******
     **********************************************/

    public long createHistoric(String cCalc,Date date,String cVarRes) throws SQLException {

        ContentValues cv = new ContentValues();
        cv.put(COL_HIST_CALC, cCalc);
        cv.put(COL_HIST_DATE,Utilidades.DToS(date));
        cv.put(COL_HIST_VAR_RES,cVarRes);

        // Returns the new row id, or -1 if the insert fails.
        return dbCalcMaker.insert(TB_HISTORIC, null, cv);
    }

    public long createCalculo(String cName,String cCalc,String cVarRes) throws SQLException {

        ContentValues cv = new ContentValues();
        cv.put(COL_CALC_CALC, cCalc);
        cv.put(COL_CALC_NAME,cName);
        cv.put(COL_CALC_VAR_RES, cVarRes);

        return dbCalcMaker.insert(TB_CALCULO, null, cv);
    }

    // reads all items from the Historico Table
    // and return them as a list of <Historic> lHistoric
    public List<Historic> getAllHistoric() throws SQLException {

        List<Historic> lHistoric = new ArrayList<>();

        // Cria o array de colunas a serem exibidas
        String[] columns = new String[] {
                COL_HIST_ROWID,
                COL_HIST_CALC,
                COL_HIST_DATE,
                COL_HIST_VAR_RES};

        // Newest first, since AUTOINCREMENT ids only grow.
        String orderBy = COL_HIST_ROWID + " DESC";

        Cursor cursor =  dbCalcMaker.query(TB_HISTORIC,columns,null,null,null,null,orderBy);

        int iHistoricId = cursor.getColumnIndex(COL_HIST_ROWID);
        int iHistoricCalc = cursor.getColumnIndex(COL_HIST_CALC);
        int iHistoricDate = cursor.getColumnIndex(COL_HIST_DATE);
        int iHistoricVarRes = cursor.getColumnIndex(COL_HIST_VAR_RES);

        Date dDate;

        // Executado para cada entrada retornada
        // cria um objeto novo Historic e o adiciona na lista de retorno
        // depois chama o proximo item da lista
        for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor.moveToNext()) {

            // Rows carried over from version 1 hold ' ', which does not parse, so SToD gives the
            // current time for them.
            dDate = Utilidades.SToD(cursor.getString(iHistoricDate));

            lHistoric.add(
                    new Historic(
                            cursor.getInt(iHistoricId),
                            cursor.getString(iHistoricCalc),
                            dDate,
                            cursor.getString(iHistoricVarRes)));
        }
        cursor.close();
        return lHistoric;
    }

    // reads all items from the Calculo Table
    // and return them as a list of <Calculo> lCalculos
    public List<Calculo> getAllCalculo() throws SQLException {

        List<Calculo> lCalculos = new ArrayList<>();

        // Cria o array de colunas a serem exibidas
        String[] columns = new String[] {
                COL_CALC_ROWID,
                COL_CALC_CALC,
                COL_CALC_NAME,
                COL_CALC_VAR_RES};

        // Uses SQLite's default binary collation, so uppercase names sort before lowercase ones.
        String orderBy = COL_CALC_NAME + " ASC";

        Cursor cursor =  dbCalcMaker.query(TB_CALCULO,columns,null,null,null,null,orderBy);

        int iCalcRowId = cursor.getColumnIndex(COL_CALC_ROWID);
        int iCalcCalc = cursor.getColumnIndex(COL_CALC_CALC);
        int iCalcName = cursor.getColumnIndex(COL_CALC_NAME);
        int iCalcVarRes = cursor.getColumnIndex(COL_CALC_VAR_RES);

        // Executado para cada entrada retornada
        // cria um objeto novo Calculo e o adiciona na lista de retorno
        // depois chama o proximo item da lista
        for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor.moveToNext()) {

            lCalculos.add(
                    new Calculo(
                            cursor.getInt(iCalcRowId),
                            cursor.getString(iCalcCalc),
                            cursor.getString(iCalcName),
                            cursor.getString(iCalcVarRes)));
        }
        cursor.close();
        return lCalculos;
    }

    // method to clean all historic items
    public void cleanAllHist() {

        // A null where clause deletes every row. AUTOINCREMENT keeps its counter, so new ids
        // continue from the old maximum.
        dbCalcMaker.delete(TB_HISTORIC, null, null);
    }

    // method to delete a calculo by the rowId
    public void deletarCalculo(int rowId) {

        // The id is passed as a bound argument, not concatenated into the SQL.
        String where = COL_CALC_ROWID + " = ? ";
        String whereArgs[] = {String.valueOf(rowId)};

        dbCalcMaker.delete(TB_CALCULO, where, whereArgs);
    }

    // method to alter a calculo by the rowId and new name
    public void alterarCalculo(int rowId,String cName)
    {
        String where = COL_CALC_ROWID + " = ? ";
        String whereArgs[] = {String.valueOf(rowId)};

        ContentValues cv = new ContentValues();
        cv.put(COL_CALC_NAME, cName);

        dbCalcMaker.update(TB_CALCULO, cv, where, whereArgs);
    }

    // method to alter a calculo by the rowId with new name, calc and result variable
    public void alterarCalculo(int rowId,String cName,String cCalc, String cVarRes)
    {
        String where = COL_CALC_ROWID + " = ? ";
        String whereArgs[] = {String.valueOf(rowId)};

        ContentValues cv = new ContentValues();
        cv.put(COL_CALC_NAME, cName);
        cv.put(COL_CALC_CALC, cCalc);
        cv.put(COL_CALC_VAR_RES, cVarRes);

        dbCalcMaker.update(TB_CALCULO, cv, where, whereArgs);
    }
}
