package br.com.dalvibex.calcmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilidades {

    public static SimpleDateFormat dateFormatterVw = new SimpleDateFormat("EEE, dd/MM/yyyy");
    public static SimpleDateFormat dateFormatterDB = new SimpleDateFormat("yyyyMMdd");
    /**
     * Computed once at class load, so they keep the load day for as long as the process lives.
     */
    public static String cDtDoDia = dateFormatterVw.format(new Date());
    public static String sDtDoDia = dateFormatterDB.format(new Date());

    // Metodo utilizado para repetir uma string a quantidade de vezes informada
    public static String repeat(String string, int times)
    {
        // new char[times] holds times NUL chars, each replaced by string: repeat("ab", 3) gives
        // "ababab". 0 gives "", and a negative count throws NegativeArraySizeException.
        return new String(new char[times]).replace("\0", string);
    }

    public static boolean isNetworkAvailable(Context cn) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) cn.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static String DToC(Date dtDate)
    {
        String cDate,cFormatDual;

        // Prefixes the locale's short date pattern with the weekday, so "dd/MM/yy" becomes "EEE,
        // dd/MM/yy".
        SimpleDateFormat formato = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT,Locale.getDefault());
        cFormatDual = "EEE, " + formato.toPattern();
        SimpleDateFormat format = new SimpleDateFormat(cFormatDual,Locale.getDefault());
        cDate = format.format(dtDate);

        return cDate;
    }

    public static String DToS(Date dtDate)
    {
        String cDate,cPattern;
        // Same pattern as the stored date column: four-digit year, then month, then day.
        cPattern = "yyyyMMdd";

        SimpleDateFormat format = new SimpleDateFormat(cPattern,Locale.getDefault());
        cDate = format.format(dtDate);

        return cDate;
    }

    public static Date SToD(String cDate)
    {
        // If parsing fails, for example on the ' ' column default, the current time is returned
        // instead of null.
        Date dDate = new Date();
        String cPattern = "yyyyMMdd";
        SimpleDateFormat format = new SimpleDateFormat(cPattern,Locale.getDefault());
        try {
            dDate = format.parse(cDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dDate;
    }

    // Method to transform DP to Pixel
    public static int DPToPixel(Context ctx, int dp) {

        Resources r = ctx.getResources();

        // 16 dp at density 2.0 gives 32 px; at 1.5 it gives 24 px.
        return Math.round(dp * r.getDisplayMetrics().density);

    }

    // To call the default simple alert (call example: Utilidades.showAlert(context,activity,R.string.title_alert,R.string.msg_alert) )
    public static void showAlert(Context ctx, Activity act, int resTitle, int resMsg) {
        // A resTitle of 0 or less yields "", and an empty title is skipped below.
        showAlert(act, resTitle > 0 ? ctx.getString(resTitle) : "", ctx.getString(resMsg),"Ok",null,null,null);
    }

    // Simple standard alert dialog with just "Ok" button
    // if you can send a positive or Negative button an respective listener so you can customize it
    // "Ok" in cPositivo just like below is a default value
    public static void showAlert(Activity ctx,String cTitulo, String cMsg, String cPositivo, String cNegativo, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener negListener) {

        if(negListener == null)
        {
            // A no-op listener, so the button only dismisses the dialog.
            negListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };
        }

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(ctx);

        if (cTitulo != null && !cTitulo.isEmpty())
        {
            builder.setTitle(cTitulo);
        }
        if (cMsg != null && !cMsg.isEmpty())
        {
            builder.setMessage(cMsg);
        }

        // If there is a positive text to send and no DialogInterface to further treat the "ok" simply click on it
        if(okListener == null)
        {
            okListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };
        }
        builder.setPositiveButton(cPositivo, okListener);

        // If there is a negative text and a negative alert to further treat the "cancel" simply seek it on this event
        if(cNegativo != null)
        {
            builder.setNegativeButton(cNegativo, negListener);
        }

        builder.show();
    }
}
