/*
 * Lists the saved calculations loaded from SQLConn in a RecyclerView and filters them by name as
 * the user types in the toolbar SearchView. lCalculusAll keeps every loaded row, while lCalculus
 * holds the rows currently shown through a CalculusAdapter. The menu opens Backup or an about
 * dialog, and a BillOperations instance is handed to AdOperation.setAdmobBanner for the footer
 * banner. The rows are read only in onCreate; onResume does not reload them.
 */
package br.com.dalvibex.calcmaker;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class CalculosSalvos extends AppCompatActivity implements SearchView.OnQueryTextListener {
    InputMethodManager imm;
    SQLConn dbConn;
    List<Calculo> lCalculus;
    List<Calculo> lCalculusAll;
    CalculusAdapter adapter;
    RecyclerView rvDateRecs;
    AdView fanAdView;
    /**
     * Set on every search keystroke and cleared on the next touch of the list, so the keyboard is
     * hidden once per search rather than on every touch.
     */
    boolean hideKeyboard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculos_salvos);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getCalculus();
        // Whether BillOperations refreshes purchases is decided by lUpdatePurchase from the same
        // default preferences.
        AdOperation.setAdmobBanner(new BillOperations(this, this, prefs,
                        BillOperations.lUpdatePurchase(prefs)),
                this,this,
                R.id.rLayFooter, R.string.id_saved_calc_banner_admob, false, null);
        rvDateRecs = findViewById(R.id.rv_saved_calc);
        adapter = new CalculusAdapter(lCalculus, this);
        rvDateRecs.setAdapter(adapter);
        rvDateRecs.setLayoutManager(new LinearLayoutManager(this));
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        rvDateRecs.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(hideKeyboard) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    hideKeyboard = false;
                }
                // Returning false leaves the touch to the RecyclerView, so scrolling still works.
                return false;
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void getCalculus(){
        dbConn = new SQLConn(this);
        dbConn.open();
        // Both fields start as the same list; a search replaces only lCalculus, so lCalculusAll
        // always keeps the full set.
        lCalculusAll = lCalculus = dbConn.getAllCalculo();
        dbConn.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_saved_calc, menu);
        /**
         * seleciona o objeto para pesquisa. Utiliza a classe SearchManager
         * e chama o componente Search View
         */
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.mn_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_backup:
                Intent incSaveSettings = new Intent(this, Backup.class);
                startActivity(incSaveSettings);
                 break;
            case R.id.action_about:
                itemAbout();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void itemAbout() {
        AlertDialog.Builder build;
        AlertDialog altAbout;
        build = new AlertDialog.Builder(this);
        build.setIcon(R.drawable.ic_action_about_dark);
        build.setTitle(R.string.str_alt_tit_about);
        build.setMessage(R.string.str_alt_msg_about);
        build.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        altAbout = build.create();
        altAbout.getWindow().getAttributes().windowAnimations = R.style.alt_anim_top;
        altAbout.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (fanAdView != null) {
            fanAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextChange(String s) {
        List<Calculo> lCalcSearched = new ArrayList<>();
        hideKeyboard = true;
        for (Calculo e : lCalculusAll){
            if (e.getcName().toUpperCase().contains(s.toUpperCase())){
                lCalcSearched.add(e);
            }
        }
        lCalculus = lCalcSearched;
        adapter = new CalculusAdapter(lCalculus, this);
        rvDateRecs.setAdapter(adapter);
        rvDateRecs.setLayoutManager(new LinearLayoutManager(this));
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return true;
    }
}
