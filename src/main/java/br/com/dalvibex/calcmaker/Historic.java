/*
 * Plain value holder for one history entry: the expression, its result variable, a date and an
 * integer id, as SQLConn builds it from each history row.
 */
package br.com.dalvibex.calcmaker;

import java.util.Date;

public class Historic {
    private String cCalc;
    private String cVarRes;
    private Date date;
    private int nId;

    public String getcVarRes() {
        return cVarRes;
    }

    public void setcVarRes(String cVarRes) {
        this.cVarRes = cVarRes;
    }

    public Date getDate() { return date;}

    public void setDate(Date date) {this.date = date;}

    public int getnId() {return nId;}

    public void setnId(int nId) {this.nId = nId;}

    public String getcCalc() {return cCalc;}

    public void setcCalc(String cCalc) {this.cCalc = cCalc;}

    /**
     * Sets each field through its setter in argument order; no value is checked.
     */
    public Historic(int nId,String cCalc,Date date,String cVarRes)
    {
        this.setnId(nId);
        this.setcCalc(cCalc);
        this.setDate(date);
        this.setcVarRes(cVarRes);
    }
}
