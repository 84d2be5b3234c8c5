/*
 * Backs up and restores saved calculations as a plain-text file through the system document
 * picker. A button tap launches a create or open document intent, and onActivityResult matches the
 * returned request code and hands the chosen Uri to writeDataUri or readUriData. Export reloads
 * every row from SQLConn into lCalculus and writes one line per calculation. Import parses the
 * whole file into a list first and only then passes that list to insertReg. Each database step
 * opens its own SQLConn and closes it again.
 */
package br.com.dalvibex.calcmaker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

public class Backup extends AppCompatActivity implements View.OnClickListener {

    Button btnBackup;
    Button btnRestore;
    SQLConn dbConn;
    List<Calculo> lCalculus;
    private SimpleDateFormat dateFormNm = new SimpleDateFormat("dd-MM-yyyy");
    private SimpleDateFormat hourFormat = new SimpleDateFormat("HH-mm");
    /**
     * Request codes let onActivityResult tell an open (restore) result from a create (export)
     * result; they only need to differ from each other.
     */
    private static final int READ_REQUEST_CODE = 44;
    private static final int WRITE_REQUEST_CODE = 43;

    public void findViews() {
        btnBackup = findViewById(R.id.btn_backup);
        btnRestore = findViewById(R.id.btn_restore);
        btnRestore.setOnClickListener(this);
        btnBackup.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        findViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        /*** Ler o arquivo ***/
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                System.out.println(uri.toString());
                if (readUriData(uri)){
                    Toast.makeText(this, getString(R.string.restore_ok),Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(this, getString(R.string.erro_restore),Toast.LENGTH_SHORT).show();
                }
            }
        }
        /*** Exportar arquivo ***/
        if (requestCode == WRITE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                System.out.println(uri.toString());

                if (writeDataUri(uri)){
                    Toast.makeText(this, getString(R.string.backup_ok),Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(this, getString(R.string.backup_error),Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Returns true only if every line parsed and insertReg threw nothing. Because all parsing
     * finishes before insertReg runs, a malformed line stops the restore before any row is
     * inserted.
     */
    private boolean readUriData(Uri uri){
        boolean ok = false;
        List<String[]> lResult = new ArrayList<String[]>();
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    getContentResolver().openFileDescriptor(uri, "r");
            FileInputStream fileInputStream = null;
            if (parcelFileDescriptor != null) {
                fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            }
            if (fileInputStream != null) {
                InputStreamReader inputStream = new InputStreamReader(fileInputStream);
                Scanner inFile = new Scanner(inputStream);
                //setar linha à linha
                inFile.useDelimiter("\r\n");
                String sAux;
                String sTemp[];
                // ok is set before parsing; the catch blocks below reset it if any line or the
                // insert fails.
                ok = true;
                while (inFile.hasNext()) {
                    sAux = inFile.next();
                    String[] s = {"", "", ""}; //Nome da equação, equação, variável de resultado
                    // The result variable is kept only when the line contains both '[' and ':'.
                    // Example: "Sum;a+b:c[ c ]" splits into "Sum;a+b:c" and " c ]", which is
                    // trimmed to "c", giving {"Sum", "a+b:c", "c"}. "Sum;a+b[c]" has no ':' and
                    // goes to the next branch, leaving the variable "".
                    if ((sAux.contains("[")) && (sAux.contains(":"))) {
                        sTemp = sAux.split("\\[");
                        sTemp[1] = sTemp[1].replace("]", "");
                        sTemp[1] = sTemp[1].trim();
                        s[2] = sTemp[1];
                    } else if (sAux.contains("[")) {
                        sTemp = sAux.split("\\[");
                        sTemp[1] = "";
                    } else {
                        sTemp =  new String[] {sAux};
                    }
                    // Only the first two ';'-separated pieces are used, so anything after a second
                    // ';' is dropped.
                    String[] sCalc = sTemp[0].split(";");
                    s[0] = sCalc[0];
                    s[1] = sCalc[1];
                    lResult.add(s);
                }
                try {
                    insertReg(lResult);
                }catch (Exception e){
                    ok = false;
                    e.printStackTrace();
                }
                fileInputStream.close();
                parcelFileDescriptor.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ok = false;
        } catch (IOException | ArrayIndexOutOfBoundsException e) {
            // A line without "name;calculation", such as a blank one, fails the whole restore.
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    /**
     * Each line has the form name;calculation, followed by [variable] when the variable is not
     * blank, and ends in "\r\n", which is exactly what readUriData parses. Returns true only after
     * every row has been written and both handles have been closed.
     */
    public boolean writeDataUri(Uri uri) {
        // lCalculus is refreshed from the database on every export, so the file reflects the
        // current rows and not data loaded earlier.
        getRecs();
        boolean ok = false;
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream fileOutputStream = null;
            if (parcelFileDescriptor != null) {
                fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            }
            if(fileOutputStream != null) {
                String sAux;
                for (Calculo calc : lCalculus) {
                    sAux = calc.getcName() + ";";
                    sAux += calc.getcCalc();
                    if (!calc.getcVarRes().trim().isEmpty()) {
                        sAux += "[" + calc.getcVarRes() + "]";
                    }
                    sAux += "\r\n";
                    // getBytes uses the platform default charset, the same one the
                    // InputStreamReader in readUriData uses, so a file restored on the same device
                    // decodes consistently.
                    fileOutputStream.write(sAux.getBytes());
                }
                fileOutputStream.close();
                parcelFileDescriptor.close();
                ok = true;
            }
        } catch (FileNotFoundException e) {
            ok = false;
            e.printStackTrace();
        } catch (IOException e) {
            ok = false;
            e.printStackTrace();
        }
        return ok;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows only the up arrow enabled in onCreate.
        return true;
    }

    /**
     * Opens a fresh connection, calls createCalculo once per parsed row in file order, then closes
     * it. Each array must hold name, calculation and variable at indexes 0 to 2, which is how
     * readUriData builds them. No check against rows already stored is made here.
     */
    public void insertReg(List<String[]> lImp) {
        dbConn = new SQLConn(this);
        dbConn.open();
        for (String[] calc : lImp) {
            String nome;
            String calculo;
            String varRes;

            nome = calc[0];
            calculo = calc[1];
            varRes = calc[2];
            dbConn.createCalculo(nome, calculo, varRes);
        }
        dbConn.close();
    }

    public void getRecs() {
        dbConn = new SQLConn(this);
        dbConn.open();
        lCalculus = dbConn.getAllCalculo();
        dbConn.close();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Date today = new Date();
        switch (id) {
            case R.id.btn_backup:
                // The file is named from the dd-MM-yyyy and HH-mm patterns, giving
                // calcmaker_dd-MM-yyyy_HH-mm.txt. The patterns use hyphens, so the suggested name
                // contains no '/' or ':'.
                createFile("text/plain", "calcmaker_" + dateFormNm.format(today) + "_" + hourFormat.format(today) + ".txt");
                break;
            case R.id.btn_restore:
                getFile();
                break;
        }
    }

    /**
     * ACTION_CREATE_DOCUMENT exists only from KITKAT on, so older devices get a toast and no
     * picker. The result arrives in onActivityResult under WRITE_REQUEST_CODE.
     */
    private void createFile(String mimeType, String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            startActivityForResult(intent, WRITE_REQUEST_CODE);
        }else {
            Toast.makeText(this, R.string.str_compatib_back,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirrors createFile, but opens an existing text/plain document for restore under
     * READ_REQUEST_CODE.
     */
    private void getFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/plain");
            startActivityForResult(intent, READ_REQUEST_CODE);
        }else {
            Toast.makeText(this, R.string.str_compatib_back,Toast.LENGTH_LONG).show();
        }
    }
}
