/*
 * Plain holder for one saved calculation: its database row id, name, calculation text and result
 * variable. Backup and CalculosSalvos read it through the getters.
 */
package br.com.dalvibex.calcmaker;

public class Calculo{
    private String cCalc;
    private String cName;
    private String cVarRes;
    private int rowId;

    public String getcVarRes() {
        return cVarRes;
    }

    public void setcVarRes(String cVarRes) {
        this.cVarRes = cVarRes;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getcCalc() {
        return cCalc;
    }
    public void setcCalc(String cCalc) {
        this.cCalc = cCalc;
    }
    /**
     * The constructor takes the calculation before the name, so callers must keep that argument
     * order.
     */
    public Calculo(int id, String calc, String name, String varRes){
        setRowId(id);
        setcCalc(calc);
        setcName(name);
        setcVarRes(varRes);
    }
    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }



}
