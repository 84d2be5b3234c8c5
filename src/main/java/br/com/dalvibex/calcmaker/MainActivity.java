/*
 * Runs a calculator screen whose formula lives as text in et_calc. Each keypad tap goes through
 * onClick, which inserts a token at the cursor via adicionaPosicaoString, reformats every numeric
 * run with decimalFormat and restores the cursor. Equals hands the text to btnEquals, which maps
 * display symbols to exp4j syntax and appends the result after a "\n(=)" marker. Variables written
 * as _name_ are filled in by dialogs that set cVariable, bEqualsVar and aVarValues and then call
 * onClick again, so those fields hold only during that nested call. History and saved calculations
 * go through SQLConn, and ads, purchase options and the exit dialog depend on the "comprou"
 * preference.
 */
package br.com.dalvibex.calcmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * One onClick serves every keypad button and is switched on the view id. Dialogs, the repeat
 * delete and the popup menu reach the same code by passing views whose getId returns a key's id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener,View.OnTouchListener, PopupMenu.OnMenuItemClickListener {
    public static BillingClient mBillingClient;
    private EditText et_calc;
    /**
     * App Indexing client, built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    private Button btn_0; private Button btn_1;private Button btn_2;private Button btn_3;private Button btn_4;
    private Button btn_5; private Button btn_6;private Button btn_7;private Button btn_8;private Button btn_9;private Button btn_ins_var;private Button btn_parentisis;
    private Button btn_clean;private Button btn_plus; private Button btn_minus; private Button btn_mult; private Button btn_divide;
    private Button btn_equals;private  Button btn_dot; private Button btn_percent; private Button btn_elevado;private Button btn_clean_all;private Button btn_mod,btn_raiz_quadrada;

    /**
     * Created in setViewById. onLongClick posts the repeating delete on it and onTouch removes
     * those messages.
     */
    private Handler handler;

    private InterstitialAd mInterstitialAdHint;
    private InterstitialAd mInterstitialAdOnOut;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    /**
     * Default shared preferences, read on every tap for vibration and for the "comprou" purchase
     * flag. onCreate assigns it first because BillOperations and setAlertExit read it.
     */
    private SharedPreferences pref;
    /**
     * A new SQLConn is assigned before each database use and closed right after. The
     * history-clearing Snackbar reopens whichever instance is held when its action runs.
     */
    private SQLConn dbConn;
    boolean hasAdView = false;
    /**
     * Set by the first back press under exit method "1" and cleared after 2000 ms, so only a
     * second press inside that window exits.
     */
    boolean backPressedToExitOnce = false;

    /**
     * Row id and name of the saved calculation last loaded from CalculosSalvos. A calcId of 0
     * means none, which hides the overwrite choice in saveCalc; clear-all resets both.
     */
    int calcId = 0; String calcName ="";
    /**
     * Name/value pairs such as {"_x_", "3"} for the equals run started by the variable dialog;
     * null outside that run.
     */
    private String[][] aVarValues;
    /**
     * Variable values serialized as "name:value;" per variable, e.g. "_x_:3;_y_:-2;". The string
     * is stored with history and saved calculations and parsed back by setVarResultList.
     */
    String varResult = "";

    /**
     * Display symbols for multiply and divide; btnEquals maps them to "*" and "/" before
     * evaluation.
     */
    private final String cVezes = "x";
    private final String cDivisao =  "\u00F7";
    /**
     * Formats integer parts and results. changePattern replaces this pattern and its grouping
     * symbol from the settings, so these initial values only hold until its first call.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("###,###.########");
    /**
     * Locale decimal and grouping separators, read once at construction. cDot never changes, while
     * cMilsep follows the thousands-separator setting.
     */
    private final String cDot = String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator());
    private Character cMilsep = decimalFormat.getDecimalFormatSymbols().getGroupingSeparator();
    private final Character cMilsepDef = decimalFormat.getDecimalFormatSymbols().getGroupingSeparator();
    /**
     * Regex matching any grouping separator the settings can pick: a space, an apostrophe or the
     * locale default. Text formatted under an earlier setting is still stripped by it.
     */
    private final String sMilSepPossiveis = "( )|(')|(\\"+cMilsepDef+")";
    /**
     * Matches one operator character, including the letter x used for multiply and the root sign.
     * It is used to test the character just before the cursor.
     */
    private final String cSimbolos ="[/\\"+cDivisao+"+\\-\\*x\\^\u221A]";
    /**
     * Separators for splitting a formula into numeric runs: operators, percent, underscores,
     * letters, parentheses and newlines. The "=" of the result marker is not in the class, so it
     * becomes a run of its own that fails to parse and is left as it is.
     */
    private final String cSimbolos2 ="[%/\\"+cDivisao+"+\\-\\*x\u221A\\^_a-zA-Z\\(\\)\\n]+";
    /**
     * Runs of digits, the decimal separator and percent. onClick tests cLast against it to decide
     * when a closing parenthesis fits.
     */
    private final String cNumeros = "[0123456789\\" + cDot + "%]+";
    /**
     * Stripped from an integer part before parsing: grouping separators and parentheses.
     * cReplaceParentesis strips only the parentheses, from a fraction part.
     */
    private final String cReplaceAll = sMilSepPossiveis+ "|(\\()|(\\))";
    private final String cReplaceParentesis = "(\\()|(\\))";
    /**
     * cVariable holds the variable name chosen in getVariable while onClick inserts it. bEqualsVar
     * tells btnEquals to substitute aVarValues. Both are set just before a nested onClick call and
     * reset right after it.
     */
    private String cVariable = ""; private boolean bEqualsVar = false;
    /**
     * Numeric runs of the formula found by the latest reformat in onClick.
     */
    private String[] acNumeros = new String[] {};
    private boolean bAddSimbol = false; //identifica se esta adicionado novo simbolo por demanda
    /**
     * onClick sets it to true at the start of each key press. adicionaPosicaoString sets it when
     * it continues from a shown result, and then text is appended at the end.
     */
    private boolean bSelEnd = false;//identifica se o cursor esta ocupando a ultima linha de digitação
    private final DecimalFormatSymbols otherSymbols = decimalFormat.getDecimalFormatSymbols();
    /**
     * aVarData and aVarId are parallel lists: the value last entered for the name at aVarId index
     * i sits at aVarData index i. They persist across formulas and prefill the variable dialog.
     */
    private ArrayList<String> aVarData = new ArrayList<>();
    private final ArrayList<String> aVarId = new ArrayList<>();
    /**
     * Views inside the exit dialog layout, found in setAlertExit; onBackPressed hides tvAdView on
     * each back press.
     */
    RelativeLayout rLayoutMain;    TextView tvAdView;



    /**
     * Footer banner container, also the anchor for the history-clearing Snackbar.
     */
    RelativeLayout rLayout;

    BillOperations billOperations;
    /**
     * Builder filled in setAlertExit and the dialog created from it in onCreate. The dialog's
     * button handlers use altExitCreate, which is assigned after setAlertExit returns and before
     * any show.
     */
    AlertDialog.Builder altExit;
    AlertDialog altExitCreate;

    /**
     * Back first closes an open drawer. Otherwise, without the purchase the exit dialog always
     * opens. Purchasers get the "exit_method" preference: "0" shows the dialog, "1" needs a double
     * press within two seconds, "2" exits at once, and any other value does nothing.
     */
    @Override
    public void onBackPressed() {
        tvAdView.setVisibility(View.GONE);
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else {
            if (pref.getBoolean("comprou", false)){
                switch (pref.getString("exit_method", "0")){
                    case "0": altExitCreate.show(); break;
                    case "1":
                        if (backPressedToExitOnce) { super.onBackPressed(); break; }
                        backPressedToExitOnce = true;
                        Toast.makeText(this, R.string.double_tab_back_button, Toast.LENGTH_SHORT).show();
                        // A new Handler clears the flag after 2000 ms; a second press before then
                        // takes the super.onBackPressed branch above.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() { backPressedToExitOnce = false; }
                        }, 2000); break;
                    case "2": super.onBackPressed(); break;
                }
            }else{
                altExitCreate.show();
            }
        }
    }

    /**
     * Reapplies the number format each time the activity comes back, which picks up changes made
     * in Settings.
     */
    @Override
    protected void onResume() {
        super.onResume();changePattern();
    }

    /**
     * Rebuilds decimalFormat from two preferences. pref_qtd_char_dec sets the fraction digits: 0
     * gives "###,###", integers only, and other counts add a fraction part built by
     * Utilidades.repeat. pref_mil_sep picks grouping: "0" is the locale default, "1" a space, "2"
     * an apostrophe, and "3" removes the comma from the pattern while cMilsep keeps its previous
     * value.
     */
    private void changePattern(){
        if (pref != null) {
            int qtdDecimals = pref.getInt("pref_qtd_char_dec", 8);
            if (qtdDecimals == 0) cPattern = "###,###";
            else cPattern = "###,###." + Utilidades.repeat("#", qtdDecimals);

            String miSep = pref.getString("pref_mil_sep", "0");

            switch (miSep){
                case "0": cMilsep = cMilsepDef; break;
                case "1": cMilsep = ' '; break;
                case "2": cMilsep = '\''; break;
                case "3": cPattern = cPattern.replaceAll(",", ""); break;
            }

            // The pattern's comma only marks where grouping goes, and the symbols decide which
            // character is drawn. The chosen character is therefore set on otherSymbols and
            // applied after the pattern.
            otherSymbols.setGroupingSeparator(cMilsep);
            decimalFormat.applyPattern(cPattern);
            decimalFormat.setDecimalFormatSymbols(otherSymbols);
        }
    }
private String cPattern;

    /**
     * Order matters here. pref must exist before BillOperations and setAlertExit read it, and
     * setAlertExit must run before altExit.create(). billOperations must also exist before the ad
     * setups that receive it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        rLayout = findViewById(R.id.rl_banner_footer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        setViewById();

        billOperations = new BillOperations(this, this, pref, BillOperations.lUpdatePurchase(pref));

        setAlertExit();
        altExitCreate =  altExit.create();

        // Footer AdMob banner; the drawer toggle below hides and shows it.
        com.google.android.gms.ads.AdView mAdView = AdOperation.setAdmobBanner(billOperations,this,this,R.id.rl_banner_footer,R.string.id_main_banner_admob,false, null);
        adOperation = new AdOperation(billOperations, this, pref,this);
        // Rewarded ad shown from the "show ads" drawer item.
        adOperation.setRewardedAd(R.string.id_rewarded_support_dev_admob);

        // Applies the saved number format before any input. The dot key shows the locale decimal
        // separator, which stays fixed in cDot.
        changePattern();
        btn_dot.setText(cDot);

        // Each creation starts with no remembered variable values; the final aVarId list also
        // starts empty.
        aVarData = new ArrayList<String>();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        drawerLayout = findViewById(R.id.activity_main);

        // Hides the footer banner while the drawer is opening or settling and shows it again once
        // the drawer closes.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,toolbar,R.string.open_drawer,R.string.close_drawer){
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (mAdView != null)
                    mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (mAdView != null)
                    mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                if (mAdView != null) {
                    if (newState == DrawerLayout.STATE_SETTLING)
                        mAdView.setVisibility(View.GONE);
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView = findViewById(R.id.navView);
        // A null tint list leaves the menu icons in their own colors.
        navigationView.setItemIconTintList(null);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
               return  onNavItemClick(menuItem);
            }
        });
        // Each tap on the drawer header counts toward the five-tap dialog in showDevAlert.
        navigationView.getHeaderView(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDevAlert();
            }
        });
        // Counts this creation toward the rating prompt, which isToAskRateApp allows on every
        // fifteenth count.
        autoRateApp();
    }

    /**
     * Handles drawer items, then always closes the drawer and returns true. Saved calculations
     * open with request code 0, which onActivityResult checks for.
     */
    public boolean onNavItemClick(MenuItem menuItem){
        switch (menuItem.getItemId()){
            case R.id.mnRate:
                Uri uriRate = Uri.parse(getString(R.string.url_play_store_rate));
                Intent intentRate = new Intent(Intent.ACTION_VIEW, uriRate);
                startActivity(intentRate);
                break;
            case R.id.mn_share_app:
                Intent iShareApp = new Intent(android.content.Intent.ACTION_SEND);
                String shareAppUrl = getString(R.string.str_share_app)+getString(R.string.app_name)+"\n"+getString(R.string.url_play_store_rate);
                iShareApp.setType("text/plain");
                iShareApp.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                iShareApp.putExtra(android.content.Intent.EXTRA_TEXT, shareAppUrl);
                startActivity(Intent.createChooser(iShareApp, (getString(R.string.str_share_tit))));
                break;
            case R.id.action_saved_calc:
                Intent intent = new Intent(this, CalculosSalvos.class);
                startActivityForResult(intent,0);
                break;
            case R.id.action_send_calc:
                Intent iShare = new Intent(android.content.Intent.ACTION_SEND);
                String shareBody = et_calc.getText().toString();
                iShare.setType("text/plain");
                iShare.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.str_share_sub));
                iShare.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(iShare, (getString(R.string.str_share_tit))));
                break;
            case R.id.action_settings:
                Intent iSettings = new Intent(this, Settings.class);
                startActivity(iSettings);
                break;
            case R.id.action_show_ads:
                adOperation.showRewardedAd();
                break;
            // Keep-screen-on needs the purchase. For purchasers, each tap flips the item's checked
            // state, its icon and FLAG_KEEP_SCREEN_ON. Others get a toast, and the item is forced
            // back to off.
            case R.id.action_keep_on:
                if (pref.getBoolean("comprou", false)) {
                    menuItem.setCheckable(true);
                    Window window = getWindow();
                    if (menuItem.isChecked()){
                        menuItem.setChecked(false);
                        menuItem.setIcon(R.drawable.icons8_off_48);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }else {
                        menuItem.setChecked(true);
                        menuItem.setIcon(R.drawable.icons8_keep_screen_on_48);
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }else{
                    Toast.makeText(this, R.string.toast_exit_method_false, Toast.LENGTH_LONG).show();
                    menuItem.setChecked(false);
                    menuItem.setIcon(R.drawable.icons8_off_48);
                }
                break;
            case R.id.mn_remove_ads:
                billOperations.premiumOptions();
                break;
            case R.id.mn_restore:
                billOperations.restorePurchases();
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }



/**
 * Tap count and the time of the first tap in the current burst; a lastClick of 0 means no burst is
 * running.
 */
int clickCont = 0;
    long lastClick = 0;

    /**
     * Opens a purchase-reset dialog after five taps. Time is measured from the first tap, not the
     * previous one, so all five must come within 1000 ms of it: taps at 0, 200, 400, 600 and 800
     * ms open it. A tap later than 1000 ms clears the burst without starting a new one.
     */
    public void showDevAlert(){
        if (lastClick == 0){
            lastClick = Calendar.getInstance().getTimeInMillis();
            clickCont = 1;
        }else{
            long timeBetweenClicks = Calendar.getInstance().getTimeInMillis()-lastClick;
            clickCont++;
            if (timeBetweenClicks <= 1000){
                if (clickCont >= 5){
                    lastClick = 0;
                    clickCont = 0;
                    // The positive button resets the purchase through billOperations; the negative
                    // one only closes the dialog.
                    Utilidades.showAlert(this, "Dev Alert", "Redefinir compra do app", "Ok", "No",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            billOperations.resetPurchase();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                }
            }else{
                lastClick = 0;clickCont = 0;
            }
        }
    }

    /**
     * Releases the Audience Network banner, when one is held, before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (fanAdView != null)
            fanAdView.destroy();

        super.onDestroy();
    }


    /**
     * Rewarded-ad helper created in onCreate and used from the drawer.
     */
    AdOperation adOperation;

    /**
     * Builds the exit dialog from the alert_3_buttons layout. OK finishes the activity and cancel
     * only dismisses. The remove-ads button is hidden for purchasers and otherwise opens premium
     * options; this purchase check runs once, when onCreate builds the dialog. An AdMob banner
     * goes into the dialog's r_layout_main container.
     */
    public void setAlertExit(){
        altExit = new AlertDialog.Builder(this);
        LayoutInflater inflate = getLayoutInflater();
        View view = inflate.inflate(R.layout.alert_3_buttons, null);

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                altExitCreate.dismiss();
                finish();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                altExitCreate.dismiss();
            }
        });

        if (pref.getBoolean("comprou", false)){
            view.findViewById(R.id.btn_remove_ads).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.btn_remove_ads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    altExitCreate.dismiss();
                    billOperations.premiumOptions();
                }
            });}

        rLayoutMain = view.findViewById(R.id.r_layout_main);
        tvAdView = view.findViewById(R.id.text_alert_adview);

        altExit.setView(view);
        AdOperation.setAdmobBanner(billOperations,this,null,R.id.r_layout_main,R.string.banner_on_exit,true, view);

    }

    /**
     * Finds every keypad button and sends its clicks to onClick. Delete also gets long-click and
     * touch listeners for repeat deletion, and 0 gets a long click for its popup.
     */
    private void setViewById(){
        et_calc = findViewById(R.id.et_calc);
        // Phone-class raw input, with the soft keyboard turned off on API 21 and later, leaves the
        // keypad buttons as the input. On older versions a tap on the field hides the keyboard in
        // onClick.
        et_calc.setRawInputType(InputType.TYPE_CLASS_PHONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            et_calc.setShowSoftInputOnFocus(false);
        }

        btn_0 = findViewById(R.id.btn_0); btn_1 = findViewById(R.id.btn_1);
        btn_2 = findViewById(R.id.btn_2); btn_3 = findViewById(R.id.btn_3);
        btn_4 = findViewById(R.id.btn_4); btn_5 = findViewById(R.id.btn_5);
        btn_6 = findViewById(R.id.btn_6); btn_7 = findViewById(R.id.btn_7);
        btn_8 = findViewById(R.id.btn_8); btn_9 = findViewById(R.id.btn_9);
        btn_ins_var = findViewById(R.id.btn_ins_var);btn_parentisis = findViewById(R.id.btn_parentisis);
        btn_clean = findViewById(R.id.btn_clean); btn_plus = findViewById(R.id.btn_plus);
        btn_minus = findViewById(R.id.btn_minus);btn_mult = findViewById(R.id.btn_mult);
        btn_divide = findViewById(R.id.btn_divide);btn_equals = findViewById(R.id.btn_equals);
        btn_dot = findViewById(R.id.btn_dot); btn_percent = findViewById(R.id.btn_percent);
        btn_elevado = findViewById(R.id.btn_elevado);btn_clean_all = findViewById(R.id.btn_clean_all);
        btn_mod = findViewById(R.id.btn_mod);btn_raiz_quadrada = findViewById(R.id.btn_raiz_quadrada);

        btn_0.setOnClickListener(this); btn_1.setOnClickListener(this); btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);btn_4.setOnClickListener(this);btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this); btn_7.setOnClickListener(this); btn_8.setOnClickListener(this);
        btn_9.setOnClickListener(this);btn_ins_var.setOnClickListener(this);btn_parentisis.setOnClickListener(this);
        btn_clean.setOnClickListener(this);btn_plus.setOnClickListener(this); btn_minus.setOnClickListener(this);
        btn_mult.setOnClickListener(this); btn_divide.setOnClickListener(this); btn_equals.setOnClickListener(this);
        btn_dot.setOnClickListener(this); btn_percent.setOnClickListener(this); btn_elevado.setOnClickListener(this);btn_clean_all.setOnClickListener(this);
        btn_mod.setOnClickListener(this);btn_raiz_quadrada.setOnClickListener(this);
        btn_clean.setOnLongClickListener(this); btn_clean.setOnTouchListener(this);
        btn_0.setOnLongClickListener(this);
        et_calc.setOnClickListener(this);
        handler = new Handler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Parses varResult into aVarId/aVarData, adding new names and overwriting values of known
     * ones. A string of two characters or fewer, or one without a colon, is ignored. E.g.
     * "_a_:5;_b_:;" splits into "_a_:5" and "_b_:", giving ("_a_", "5") and ("_b_", ""), because
     * an empty value leaves a one-element array.
     */
    public void setVarResultList(){
        if(varResult.length()>2 && varResult.contains(":")){
            String[] aVars = varResult.split(";");
            String[][] aVls = new String[aVars.length][2];

            for (int i = 0; i< aVars.length;i++){
                aVls[i] = aVars[i].split(":");
            }

            for (int i = 0; i< aVls.length;i++){
                String valor = "";
                if(aVls[i].length>1){
                    valor = aVls[i][1];
                }
                if (!aVarId.contains(aVls[i][0])){
                    aVarId.add(aVls[i][0]);
                    aVarData.add(valor);
                }else{
                    aVarData.set(aVarId.indexOf(aVls[i][0]), valor);
                }
            }
        }
    }
    /**
     * Request 0 with RESULT_OK returns a saved calculation. Its id, name and variable values are
     * always adopted, while the field text is replaced only when the returned text is non-empty.
     */
    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 0) && (resultCode == RESULT_OK)) {
            String dados = data.getStringExtra("rowCalc");
            calcId  = data.getIntExtra("rowId",0);
            calcName  = data.getStringExtra("rowName");
            varResult = data.getStringExtra("rowVarRes");
            setVarResultList();

            if (!dados.isEmpty()) {
                et_calc.setText(dados);
                et_calc.setSelection(dados.length());
                changeTextSize(dados);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Toolbar actions: save the current text, or open history filtered by the current variables.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_save_calc:
                saveCalc();
                break;
            case R.id.action_historic:
                showHistoric(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for a name and writes the whole field text, result lines included, together with
     * varResult. "New" always inserts a row, and "overwrite" appears only when a saved calculation
     * was loaded (calcId > 0), updating that row. An empty name only shows a toast, and the dialog
     * closes without saving.
     */
    private void saveCalc(){
        if (et_calc.getText().toString().isEmpty()){
            Toast.makeText(this, R.string.str_calc_vazio, Toast.LENGTH_SHORT).show();
        }else {
            AlertDialog.Builder altSave = new AlertDialog.Builder(this);
            altSave.setIcon(R.drawable.ic_action_save_dark);
            altSave.setTitle(R.string.str_alt_tit_save);
            altSave.setMessage(R.string.str_alt_msg_save);
            final EditText etNameCalc = new EditText(this);
            if (calcId > 0) etNameCalc.setText(calcName);
            altSave.setView(etNameCalc);

            if (calcId > 0) {
                altSave.setNeutralButton(R.string.overwrite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (etNameCalc.getText().toString().isEmpty()){
                            Toast.makeText(MainActivity.this, R.string.str_define_name, Toast.LENGTH_SHORT).show();
                        }else {
                            String tituloCalc = et_calc.getText().toString();
                            String nomeCalc = etNameCalc.getText().toString();
                            dbConn = new SQLConn(MainActivity.this);
                            dbConn.open();
                            dbConn.alterarCalculo(calcId, nomeCalc, tituloCalc, varResult );
                            dbConn.close();
                            Toast.makeText(MainActivity.this, R.string.str_calc_salvo, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            altSave.setPositiveButton(R.string.new_str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (etNameCalc.getText().toString().isEmpty()){
                        Toast.makeText(MainActivity.this, R.string.str_define_name, Toast.LENGTH_SHORT).show();
                    }else {
                        String tituloCalc = et_calc.getText().toString();
                        String nomeCalc = etNameCalc.getText().toString();
                        dbConn = new SQLConn(MainActivity.this);
                        dbConn.open();
                        dbConn.createCalculo(nomeCalc, tituloCalc, varResult);
                        dbConn.close();
                        Toast.makeText(MainActivity.this, R.string.str_calc_salvo, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            altSave.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alt = altSave.create();
            if (alt.getWindow() != null)
                alt.getWindow().getAttributes().windowAnimations = R.style.alt_anim_top;
            alt.show();
        }
    }

    /**
     * Loads all history, then, unless isShowAll is set, keeps only entries whose text contains
     * every _name_ variable of the current formula. A formula without "_" keeps every entry.
     * Choosing an item loads its text and its variable values.
     */
    private void showHistoric(boolean isShowAll){
        dbConn = new SQLConn(this);
        dbConn.open();
        final List<Historic> lAllHistoric = dbConn.getAllHistoric();
        List<Historic> lHistoric = new ArrayList<>();
        dbConn.close();

        final List<Historic> finalLHistoric;

        if (!isShowAll){
            String cCalc = et_calc.getText().toString();
            if(cCalc.contains("_")){
                // mantém apenas os cálculos que usam todas as variáveis atuais
                ArrayList<String> aVars = getVariables(cCalc);
                for (Historic historic : lAllHistoric) {
                    String cHist = historic.getcCalc();
                    boolean bAdd = true;
                    for (String var : aVars) {
                        // Plain substring test on the whole token with both underscores, so "_a_"
                        // does not match an entry that only has "_ab_".
                        if (!cHist.contains(var)) {
                            bAdd = false;
                            break;
                        }
                    }
                    if (bAdd) {
                        lHistoric.add(historic);
                    }
                }
            }else{
                lHistoric = lAllHistoric;
            }
        }else{
            lHistoric = lAllHistoric;
        }
        finalLHistoric = lHistoric;


        String[] aListHist = new String[lHistoric.size()];
        String dateFormat;
        CharSequence[] aSpanable = new CharSequence[lHistoric.size()];

        for (int i = 0; i < lHistoric.size(); i++){
            // The date goes in a colored font on its own line, then the calculation with "\n"
            // turned into <br />, so its result line stays separate after HTML parsing.
            dateFormat = "<font color=\"#00BFFF\">"+Utilidades.DToC(lHistoric.get(i).getDate())+"</font><br />";
            aSpanable[i] = Html.fromHtml(dateFormat+lHistoric.get(i).getcCalc().replace("\n","<br />"));
        }
        AlertDialog.Builder altHistorico = new AlertDialog.Builder(this);
        altHistorico.setTitle(R.string.str_alert_tit_hist);


        if (lHistoric.size() <=0){
            altHistorico.setMessage(R.string.str_alert_msg_hist);
        }else{
            altHistorico.setItems(aSpanable,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    et_calc.setText(finalLHistoric.get(which).getcCalc());
                    et_calc.setSelection(finalLHistoric.get(which).getcCalc().length());
                    changeTextSize(finalLHistoric.get(which).getcCalc());
                    varResult = finalLHistoric.get(which).getcVarRes();
                    setVarResultList();
                }
            });
        }

        altHistorico.setNeutralButton(R.string.str_alt_clean_hist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (fanAdView != null)
                    fanAdView.destroy();

                // The delete runs only if history had entries when the dialog was built, and only
                // after the Snackbar's confirm action.
                final boolean hasHistoric = !lAllHistoric.isEmpty();

                    Snackbar.make(rLayout, getString(R.string.confirm_hist_exclusion), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(hasHistoric){
                                        try {
                                            // Reopens the dbConn instance held at this moment,
                                            // since showHistoric closed the connection after
                                            // loading.
                                            dbConn.open();
                                            dbConn.cleanAllHist();
                                            dbConn.close();
                                            Toast.makeText(MainActivity.this, R.string.str_alt_hist_clean, Toast.LENGTH_SHORT).show();
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).setActionTextColor(getResources().getColor(R.color.LightBlue)).show();

            }
        });

        altHistorico.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Reference comparison: the lists differ only when the filtering branch built a new list.
        // "Show all" therefore appears exactly then, even if the filter kept every entry.
        if (lAllHistoric != lHistoric) {
            altHistorico.setPositiveButton(R.string.show_all, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showHistoric(true);
                }
            });
        }

        altHistorico.setIcon(R.drawable.ic_action_history_dark);
        AlertDialog alt = altHistorico.create();
        if (alt.getWindow() != null)
            alt.getWindow().getAttributes().windowAnimations = R.style.alt_anim_top;
        // The list view is used only when items were set, that is, when there are entries.
        if (!lHistoric.isEmpty()){
            alt.getListView().setDivider(new ColorDrawable( Color.BLACK ));
            alt.getListView().setDividerHeight(1);
        }
        alt.show();
    }

    /**
     * Central input handler. For the formula field it only hides the keyboard. For any other view
     * it edits a copy of the text: it removes a selected range, records the cursor as a distance
     * from the expression's end, applies the key, and reformats numeric runs. It then writes the
     * text back and restores the cursor by that distance, so the cursor keeps its place even when
     * separators are added before it.
     */
    @Override
    public void onClick(View view) {

        if (pref.getBoolean("pref_vibrate", true))
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

        if (view.getId() == R.id.et_calc) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            String cFormula = et_calc.getText().toString();
            // Distance from the cursor to the end of the expression. E.g. "12+34" with the cursor
            // at 2 gives 3; typing 5 yields "125+34", and the cursor returns to 6 - 3 = 3, right
            // after the 5.
            int iPosition = 0;
            bSelEnd = true;
            String cLast = "";
            boolean bReloadResult = false, bAddHistoric = false;
            int iSelStart = et_calc.getSelectionStart();
            int iSelEnd = et_calc.getSelectionEnd();

            if (iSelStart != iSelEnd) { // No caso do usuário selecionar um intervalo.
                    cFormula = cFormula.substring(0, iSelStart) + cFormula.substring(iSelEnd);
            }

            if (et_calc.getSelectionStart() != cFormula.length()) { //Pega a posição do campo e subtrai pelo tamanho total
                bSelEnd = false;
                int iPossEnd = cFormula.length();
                // With a result shown, the end is where the expression stops. For "12+34\n(=)46",
                // indexOf("(=)") is 6, so the expression length is 5 and a cursor at 2 again gives
                // iPosition 3.
                if (cFormula.contains("(=)")){
                    iPossEnd = cFormula.substring(0,cFormula.indexOf("(=)")-1).length();
                }
                iPosition = iPossEnd - iSelStart;
            }

            if (iSelStart >0){
                cLast = cFormula.substring(iSelStart -1,iSelStart ); //pega o último caractere onde o cursor está
            }

            // A variable chosen in getVariable takes the place of the key: the name goes in
            // wrapped in underscores, so "r" becomes "_r_".
            if(!cVariable.isEmpty()){
                cFormula = adicionaPosicaoString(cFormula,"_"+cVariable+"_", iSelStart);
            }else {
                switch (view.getId()) {
                    case R.id.btn_0:
                        cFormula = adicionaPosicaoString(cFormula, "0", iSelStart);
                        break;
                    case R.id.btn_1:
                        cFormula = adicionaPosicaoString(cFormula, "1", iSelStart);
                        break;
                    case R.id.btn_2:
                        cFormula = adicionaPosicaoString(cFormula, "2", iSelStart);
                        break;
                    case R.id.btn_3:
                        cFormula = adicionaPosicaoString(cFormula, "3", iSelStart);
                        break;
                    case R.id.btn_4:
                        cFormula = adicionaPosicaoString(cFormula, "4", iSelStart);
                        break;
                    case R.id.btn_5:
                        cFormula = adicionaPosicaoString(cFormula, "5", iSelStart);
                        break;
                    case R.id.btn_6:
                        cFormula = adicionaPosicaoString(cFormula, "6", iSelStart);
                        break;
                    case R.id.btn_7:
                        cFormula = adicionaPosicaoString(cFormula, "7", iSelStart);
                        break;
                    case R.id.btn_8:
                        cFormula = adicionaPosicaoString(cFormula, "8", iSelStart);
                        break;
                    case R.id.btn_9:
                        cFormula = adicionaPosicaoString(cFormula, "9", iSelStart);
                        break;
                    case R.id.btn_plus:
                        cFormula = adicionaPosicaoString(cFormula, "+", iSelStart);
                        break;
                    case R.id.btn_minus:
                        cFormula = adicionaPosicaoString(cFormula, "-", iSelStart);
                        break;
                    case R.id.btn_mult:
                        cFormula = adicionaPosicaoString(cFormula, cVezes, iSelStart);
                        break;
                    case R.id.btn_divide:
                        cFormula = adicionaPosicaoString(cFormula, cDivisao, iSelStart);
                        break;
                    // Equals keeps the cursor at the end. A history row is added only when
                    // btnEquals changed the text, so a press that evaluated nothing or failed adds
                    // none.
                    case R.id.btn_equals:
                        bSelEnd = true;
                        String cSaveLast = cFormula;
                        cFormula = btnEquals(cFormula);
                        bReloadResult = true;
                        if (!cSaveLast.equals(cFormula))
                            bAddHistoric = true;
                        break;
                    case R.id.btn_clean:
                        // A selected range was already deleted above, and nothing more goes.
                        if (iSelStart != iSelEnd) break;
                        // A shown result is handled first. With the cursor after the marker, only
                        // the result is kept and its last character is deleted. Otherwise the
                        // result and its newline are dropped, and a cursor right after the newline
                        // moves back to the end of the expression.
                        int iNotOp = cFormula.indexOf("(=)");
                        if (iNotOp > -1) {
                            if (iSelStart > iNotOp) {
                                cFormula = cFormula.substring(iNotOp + 3);
                                iSelStart = cFormula.length();
                                bSelEnd = true;
                            } else {
                                if (iSelStart == iNotOp) {
                                    iSelStart--;
                                }
                                cFormula = cFormula.substring(0, iNotOp - 1);
                            }
                        }
                        if (!cFormula.isEmpty() && bSelEnd) {
                            cFormula = cFormula.substring(0, cFormula.length() - 1);
                        } else {
                            if (!cFormula.isEmpty()) {
                                if (iSelStart != 0) {
                                    // Deleting right after a grouping separator removes the digit
                                    // before it, and the reformat below then redraws the
                                    // separators. With comma grouping, "1,234" with the cursor
                                    // after the comma becomes ",234", which reformats to "234".
                                    if (cLast.equals(String.valueOf(cMilsep))) {
                                        cFormula = cFormula.substring(0, iSelStart - 2) + cFormula.substring(iSelStart - 1);
                                    } else {
                                        cFormula = cFormula.substring(0, iSelStart - 1) + cFormula.substring(iSelStart);
                                    }
                                }
                            }
                        }
                        break;
                    case R.id.btn_dot:
                        cFormula = adicionaPosicaoString(cFormula, cDot, iSelStart);
                        break;
                    case R.id.btn_percent:
                        // Percent is refused after another percent or an operator;
                        // adicionaPosicaoString also refuses it as the first character.
                        if (!(cLast.equals("%")) && !cLast.matches(cSimbolos))
                            cFormula = adicionaPosicaoString(cFormula, "%", iSelStart);
                        break;
                    // Parentheses are not counted. "(" goes in at the start, after "(" or after an
                    // operator, and ")" after a digit, decimal separator, percent, ")" or "_".
                    // After any other character, such as a letter, nothing is inserted, and a
                    // cursor at position 0 of non-empty text gets "(".
                    case R.id.btn_parentisis:
                        String cParentis = ")";
                        if (cFormula.isEmpty() || cLast.equals("(") || cLast.matches(cSimbolos))
                            cParentis = "(";
                        else if (!(cLast.matches(cNumeros)) && !cLast.equals(")") && !cLast.equals("_")) {
                            if (!cLast.isEmpty())
                                cParentis = "";
                            else
                                cParentis = "(";
                        }
                        cFormula = adicionaPosicaoString(cFormula, cParentis, iSelStart);
                        break;
                    case R.id.btn_elevado:
                        cFormula = adicionaPosicaoString(cFormula, "^", iSelStart);
                        break;
                    case R.id.btn_clean_all:
                        // Clearing also forgets the loaded saved calculation, so the next save can
                        // only create a new row.
                        calcId = 0;
                        calcName = "";
                        cFormula = "";
                        break;
                    case R.id.btn_mod:
                        cFormula = adicionaPosicaoString(cFormula, getString(R.string.btn_mod), iSelStart);
                        break;
                    case R.id.btn_raiz_quadrada:
                        cFormula = adicionaPosicaoString(cFormula, "\u221A", iSelStart);
                        break;
                    case R.id.btn_ins_var:
                        // Only opens the dialog; the insertion happens later, in a nested onClick
                        // with cVariable set.
                        getVariable(cFormula);
                        break;
                    // Popup entries from the 0 key's long press, which arrive through
                    // onMenuItemClick.
                    case R.id.mn_btn0_1:
                        cFormula = adicionaPosicaoString(cFormula, "000", iSelStart);
                        break;
                    case R.id.mn_btn0_2:
                        cFormula = adicionaPosicaoString(cFormula, "00", iSelStart);
                        break;
                }
            }

            // A cursor beyond the new text, e.g. after deleting near the end, is treated as being
            // at the end.
            if (iSelStart > cFormula.length()) {
                bSelEnd = true;
            }
            if (cFormula.length() > 0) {
                // Where the next run is searched, so only that run is replaced and not its copies
                // elsewhere, such as "1234" inside the fraction of "0.1234".
                int iFrom = 0;

                // After equals, only the part after the marker is reformatted, and the search
                // starts there; the expression keeps the text as typed.
                if (bReloadResult) {
                    int res;
                    if ((res = cFormula.indexOf("(=)")) > -1) {
                        acNumeros = cFormula.substring(res + 3).split(cSimbolos2);
                        iFrom = res + 3;
                    } else {
                        acNumeros = cFormula.split(cSimbolos2);
                    }
                } else {
                    acNumeros = cFormula.split(cSimbolos2);
                }
                for (int i = 0; i < acNumeros.length; i++) {
                    if (!acNumeros[i].isEmpty()) {
                        String cInteiro, cDecimal
                                ,cNumero = acNumeros[i];
                        cInteiro = "";
                        cDecimal = "";
                        // Splits at the first decimal separator and drops any later ones: with "."
                        // as separator, "1.2.3" becomes integer "1" and fraction ".23". After
                        // equals, a fraction of exactly ".0" is removed.
                        int iDot = acNumeros[i].indexOf(cDot);
                        if ((iDot) > -1) {
                            if (iDot != 0)
                                cInteiro = acNumeros[i].substring(0, iDot);
                            cDecimal = acNumeros[i].substring(iDot);
                            cDecimal = cDot + cDecimal.replace(cDot, "");
                            if (cDecimal.equals(cDot + "0") && bReloadResult)
                                cDecimal = "";
                        } else {
                            cInteiro = acNumeros[i];
                        }
                        String intFormated = cInteiro, decFormated = cDecimal;
                        decFormated = decFormated.replaceAll(cReplaceParentesis, "");
                        try {//valida o numero para nao duplicar ponto ou formatar de forma incorreta
                            // Grouping separators are stripped so a value like "1,234" parses as
                            // 1234 and is formatted again under the current setting. Text that
                            // does not parse, such as the marker's "=", stays unchanged.
                            intFormated = intFormated.replaceAll(cReplaceAll, "");
                            if (!intFormated.isEmpty()) {
                                intFormated = String.valueOf(decimalFormat.format(Double.parseDouble(intFormated)));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        acNumeros[i] = acNumeros[i].replaceAll(cReplaceParentesis, "");

                        //Substituindo os números inteiros formatando
                        int iAt = cFormula.indexOf(cNumero, iFrom);
                        cFormula = cFormula.substring(0, iAt) + intFormated + decFormated + cFormula.substring(iAt + cNumero.length());
                        // Moves the search past the text just written, so a later identical run is
                        // found at its own position.
                        iFrom = iAt + intFormated.length() + decFormated.length();
                    }
                }
            }

            if (bAddHistoric) {
                //Adiciona o cálculo ao banco
                dbConn = new SQLConn(this);
                dbConn.open();
                dbConn.createHistoric(cFormula, new Date(), varResult);
                dbConn.close();
            }

            et_calc.setText(cFormula);
            // The cursor goes to the end, or to the length minus iPosition, falling back to the
            // end when that is out of range.
            if (bSelEnd) {
                et_calc.setSelection(cFormula.length());
            } else {
                int iLocation = cFormula.length() - iPosition;
                if (iLocation > cFormula.length() || iLocation < 0) {
                    et_calc.setSelection(cFormula.length());
                } else {
                    et_calc.setSelection(iLocation);
                }
            }
            changeTextSize(cFormula);

        }
    }

    /**
     * Picks text size 22 or 30 by length. With a result, the part before the marker, newline
     * included, is counted: "12345678901234567890\n(=)..." has 21 characters there and gets 22.
     * Without a result, more than 21 characters gets 22.
     */
    private void changeTextSize(String cLinha){
        int iNOp = cLinha.indexOf("(=)");
        if (iNOp > -1){
            if (cLinha.substring(0,iNOp).length()>20){
                et_calc.setTextSize(22);
            }else {
                et_calc.setTextSize(30);
            }
        }else{
            if (cLinha.length()>21){
                et_calc.setTextSize(22);
            }else{
                et_calc.setTextSize(30);
            }
        }
    }

    /**
     * Evaluates the expression and returns the display text with "\n(=)" and the formatted result
     * appended. On failure, or when the text is empty or already shows a result, the text comes
     * back unchanged. Text still holding _name_ variables opens setVariables instead, which later
     * calls back with bEqualsVar set.
     */
    private String btnEquals(String cFormula){
        String cRet=cFormula;
        if (bEqualsVar) {
            // A rerun with variable values first drops the old result so the new one replaces it;
            // cRet keeps the names for display.
            if (cFormula.indexOf("(=)")>-1)
                cFormula = cFormula.substring(0, cFormula.indexOf("(=)")-1);
            cRet = cFormula;
            // o resultado exibido mantém os nomes das variáveis; o cálculo usa os valores
            // A negative value goes in parentheses, so "-3" raised to 2 gives 9 and not -9.
            for(int i = 0; i < aVarValues.length;i++){
                cFormula = cFormula.replace(aVarValues[i][0], aVarValues[i][1].startsWith("-") ? "(" + aVarValues[i][1] + ")" : aVarValues[i][1]);
            }
        }
        // Any "_" left means the variables have no values yet: the dialog collects them, and this
        // press returns the text unchanged.
        if (cFormula.contains("_")) {
            setVariables(cFormula);
        } else if (!cFormula.isEmpty() && !cFormula.contains("(=)")) {
            try {
                // Maps display text to exp4j syntax. Grouping separators are removed before the
                // decimal separator becomes ".". Where grouping is "." and decimal is ",",
                // "1.234,5" becomes "1234,5" and then "1234.5".
                String cFormulaAux = cFormula.replace(cVezes, "*");
                cFormulaAux = cFormulaAux.replace(cDivisao, "/");
                cFormulaAux = cFormulaAux.replaceAll(sMilSepPossiveis,"");
                cFormulaAux = cFormulaAux.replace(cDot,".");
                // The longer "3√" is replaced before "√", so it becomes "cbrt" rather than
                // "3sqrt".
                cFormulaAux = cFormulaAux.replace("3\u221A","cbrt");
                cFormulaAux = cFormulaAux.replace("\u221A","sqrt");
                // Percentages are rewritten before the mod text turns into "%", exp4j's modulo
                // operator, so only typed percent signs count as percentages.
                if (cFormulaAux.contains("%"))
                    cFormulaAux = preparaPercentual(cFormulaAux);
                cFormulaAux = cFormulaAux.replace(getString(R.string.btn_mod),"%");
                Expression expression = new ExpressionBuilder(cFormulaAux).build();
                double dResultado = expression.evaluate();

                // The newline and the "(=)" marker separate result from expression; onClick,
                // changeTextSize and adicionaPosicaoString all find the result by searching for
                // "(=)".
                cRet = cRet+ "\n" + "(=)" + decimalFormat.format(dResultado);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.invalid_calc), Toast.LENGTH_SHORT).show();//Calculo inválido!

            }
        }

        return cRet;


    }

    /**
     * Shows a label and a signed decimal field for each distinct variable, prefilled from
     * aVarData. OK records each value in aVarId/aVarData and varResult and fills aVarValues. It
     * then reruns equals through onClick with bEqualsVar set, clearing both after that call
     * returns. When there is no complete _name_ pair, only an invalid-calculation toast appears.
     */
    private void setVariables(String cFormula){


        final ArrayList<String> aVars = getVariables(cFormula);
        final ArrayList<EditText> aEtValuesVar = new ArrayList<>();
        final ArrayList<TextView> aTvVar = new ArrayList<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_alert_title);

        LinearLayout ll = new LinearLayout(this);
        ScrollView sv = new ScrollView(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        // Giving the layout the equals id lets onClick(ll) below run the equals path.
        ll.setId(R.id.btn_equals);
        sv.addView(ll);
        for (int i = 0; i< aVars.size();i++){
            aTvVar.add(new TextView(this));
            aTvVar.get(i).setText(aVars.get(i));

            aEtValuesVar.add(new EditText(this));
            aEtValuesVar.get(i).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            if (aVarId.contains(aVars.get(i))){
                aEtValuesVar.get(i).setText(aVarData.get(aVarId.indexOf(aVars.get(i))));
            }
        }

        for (int i = 0; i< aEtValuesVar.size();i++){
            ll.addView(aTvVar.get(i));
            ll.addView(aEtValuesVar.get(i));
        }

        builder.setView(sv);

        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bEqualsVar = true;
                aVarValues = new String[aVars.size()][2];
                varResult = "";
                for (int k = 0; k < aVars.size();k++){
                    String cVarValue = aEtValuesVar.get(k).getText().toString();

                    if (!aVarId.contains(aVars.get(k))){
                        aVarId.add(aVars.get(k));
                        aVarData.add(cVarValue);
                    }else{
                        aVarData.set(aVarId.indexOf(aVars.get(k)), cVarValue);
                    }
                    // The numeric field gives "." as separator. Turning it into cDot makes the
                    // value match the display text, and btnEquals turns cDot back into "." before
                    // evaluating.
                    cVarValue = cVarValue.replace(".",cDot);
                    varResult += aVars.get(k)+":"+cVarValue+";";
                    aVarValues[k] = new String[] {aVars.get(k), cVarValue};
                }
                MainActivity.this.onClick(ll);
                aVarValues = null;
                bEqualsVar = false;
            }
        });
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alt = builder.create();
        alt.getWindow().getAttributes().windowAnimations = R.style.alt_anim_bottom;
        if (aVars.size()>0){
            alt.show();
        }else{
            Toast.makeText(this, getString(R.string.invalid_calc), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts cAdiciona at iSelStart and returns the new text. With a result shown, a cursor after
     * the marker continues from the result alone, and one before it drops the result. When bSelEnd
     * is set, text is appended at the end regardless of iSelStart.
     */
    private String adicionaPosicaoString(String cFormula, String cAdiciona, int iSelStart){
        bAddSimbol = false;
        String cReturn ="";
        int iNOp = cFormula.indexOf("(=)");
        if (iNOp > -1){
            // E.g. "2+3\n(=)5" with the cursor at the end and "+" pressed: the marker is at 4 and
            // the cursor at 8 is past it. The text becomes "5" with the cursor at 1, and the
            // result is "5+".
            if (iSelStart > iNOp) {
                cFormula = cFormula.substring(iNOp + 3);
                iSelStart = cFormula.length();
                bSelEnd = true;
            }else{
                // Cutting at iNOp - 1 also drops the newline before the marker.
                cFormula = cFormula.substring(0,iNOp-1);
            }
            if (iSelStart == iNOp)
                iSelStart--;
        }

        // On empty text, a decimal separator gets a leading zero and anything containing "%" is
        // refused.
        if (cFormula.length() == 0){
            if (cAdiciona.equals(cDot)){
                cReturn = "0"+cAdiciona;
            }else if(cAdiciona.contains("%"))
            {
                cReturn = "";
            }else
            {
                cReturn = cAdiciona;
            }
        }else {
            String cLast ="";
            if (iSelStart != 0)
                cLast = cFormula.substring(iSelStart - 1, iSelStart);

            // cLast is empty when the cursor is at 0. A decimal separator there, or after an
            // operator, gets a leading zero, so "5+" followed by the separator gives "5+0.".
            if ((cLast.isEmpty() || cLast.matches(cSimbolos)) && cAdiciona.equals(cDot)) {
                cAdiciona = "0" + cAdiciona;
            }
            // An operator after an operator replaces the earlier one: "5+" followed by "x" gives
            // "5x". Multi-character text such as "000", "0." or "_r_" never matches the
            // single-character cSimbolos, so one of the inserting branches below handles it.
            if (cLast.matches(cSimbolos) && cAdiciona.matches(cSimbolos)) {
                if (bSelEnd) {
                    cAdiciona = cFormula.substring(0, iSelStart - 1) + cAdiciona;
                } else {
                    if(iSelStart == 0){
                        cAdiciona = cFormula;
                    }else {
                        bAddSimbol = true;
                        cAdiciona = cFormula.substring(0, iSelStart - 1) + cAdiciona + cFormula.substring(iSelStart);
                    }
                }
            } else if (!cLast.matches(cSimbolos) && cAdiciona.matches(cSimbolos) || cLast.matches(cSimbolos) && !cAdiciona.matches(cSimbolos)) {
                if (bSelEnd) {
                    cAdiciona = cFormula + cAdiciona;
                } else {
                    cAdiciona = cFormula.substring(0, iSelStart) + cAdiciona + cFormula.substring(iSelStart);
                }
            } else if (!cLast.matches(cSimbolos) && !cAdiciona.matches(cSimbolos)) {
                if (bSelEnd) {
                    cAdiciona = cFormula + cAdiciona;
                } else {
                    cAdiciona = cFormula.substring(0, iSelStart) + cAdiciona + cFormula.substring(iSelStart);
                }
            }
            cReturn = cAdiciona;
        }
        return cReturn;
    }

    /**
     * A pref_option_rate of 0 means no answer yet, or "later". Only then is the counter advanced
     * (when AddPCount is set) and true returned on multiples of 15, such as 15 and 30. Answers 1
     * and 2 stop the prompt for good.
     */
    public static boolean isToAskRateApp (SharedPreferences pref, boolean AddPCount) {
        int passCount = pref.getInt("pref_qtt_pass_rate", 0);
        int optRate = pref.getInt("pref_option_rate",0);
        boolean blRet = false;
        SharedPreferences.Editor editRate = pref.edit();
        if (optRate == 0) {
            if (AddPCount) {
                passCount++;
                editRate.putInt("pref_qtt_pass_rate", passCount);
                editRate.apply();
            }
            if (passCount%15 == 0) {
                blRet = true;
            }
        }
        return blRet;
    }

    /**
     * Shows the rating prompt when isToAskRateApp allows it. Rating stores 1 and opens the store
     * page, and declining stores 2. "Later" stores 0, so the prompt returns after 15 more counts.
     */
    public void autoRateApp () {
        final SharedPreferences.Editor prefEdit = pref.edit();
        if (isToAskRateApp(pref, true)) {
            AlertDialog.Builder altRate = new AlertDialog.Builder(this);
            altRate.setIcon(R.drawable.ic_play_arrow_black_36dp);
            altRate.setTitle(R.string.str_alt_tit_rate);
            altRate.setMessage(R.string.str_alt_msg_rate);

            altRate.setPositiveButton(R.string.str_btn_ok_rate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefEdit.putInt("pref_option_rate", 1);
                    prefEdit.apply();
                    Uri uri = Uri.parse(getString(R.string.url_play_store_rate));
                    Intent toPlayStore = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(toPlayStore);
                }
            });
            altRate.setNegativeButton(R.string.str_btn_cancel_rate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefEdit.putInt("pref_option_rate", 2);
                    prefEdit.apply();
                }
            });
            altRate.setNeutralButton(R.string.str_rate_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefEdit.putInt("pref_option_rate", 0);
                    prefEdit.apply();
                }
            });
            AlertDialog alt = altRate.create();
            alt.show();
        }
    }

    public boolean autoShowAd(){

        return false;
    }

    public void setAdView() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A long press on 0 opens a popup of extra zero keys, and on delete it starts a repeat loop.
     * Returning true consumes the press, so no ordinary click follows it.
     */
    @Override
    public boolean onLongClick(View view) {
        if (pref.getBoolean("pref_vibrate", true))
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        switch (view.getId()) {
            case R.id.btn_0:
                PopupMenu popup = new PopupMenu(this, view);
                popup.setOnMenuItemClickListener(this);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.btn_0, popup.getMenu());
                popup.show();

                break;
            case R.id.btn_clean:
                // repete o apagar enquanto o botão estiver pressionado
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A throwaway view reporting the delete id drives onClick's delete path.
                        // The runnable then reposts itself as a message tagged iWHAT every iDelay
                        // ms, about ten deletes a second, until onTouch removes those messages on
                        // release.
                        onClick(new TextView(MainActivity.this){
                            @Override
                            public int getId(){
                                return R.id.btn_clean;
                            }
                        });
                        Message msg = Message.obtain(handler, this);
                        msg.what = iWHAT;
                        handler.sendMessageDelayed(msg, iDelay);
                    }
                });
                break;
        }
        return true;
    }
    /**
     * Message tag that lets onTouch cancel only the repeat-delete messages, and the repeat
     * interval in milliseconds.
     */
    private final int iWHAT = 2012012;
    private final int iDelay = 100;
    /**
     * Stops the repeat delete when the finger lifts, and returns false so click and long-click
     * handling still run.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.btn_clean:
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    handler.removeMessages(iWHAT);
                }
                break;
        }
        return false;
    }
    /**
     * Collects each distinct name between pairs of underscores and sorts the list. The opening "_"
     * starts a new name and is stored with it, and the closing one adds the trailing "_". E.g.
     * "_b_+_a_x_b_" gives ["_a_", "_b_"], and an unclosed "_c" at the end is left out.
     */
    private ArrayList<String> getVariables(String cFormula){
        ArrayList<String> aVars = new ArrayList<>();
        String cTemp = "";
        boolean bCollectVar = false;
        for (int j = 0;j < cFormula.length(); j++){
            String cLocal = cFormula.substring(j, j+1);
            if (cLocal.equals("_")){
                bCollectVar = !(bCollectVar);
                if (bCollectVar) cTemp = "";
                if (!bCollectVar && !aVars.contains(cTemp+"_")) aVars.add(cTemp+"_");
            }
            if (bCollectVar) cTemp = cTemp+cLocal;
        }
        Collections.sort(aVars);
        return aVars;
    }

    /**
     * Inserts a variable. Picking an existing name, or typing one with its spaces removed, sets
     * cVariable and runs onClick with the dialog's own field. That field's id matches no key, so
     * only the variable insertion happens, and a blank typed name inserts nothing.
     */
    private void getVariable(String cFormula){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_alert_title);

        final ArrayList<String> aVars = getVariables(cFormula);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        if (aVars.size() > 0){
            builder.setItems(aVars.toArray(new String[aVars.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stored names carry their underscores; they are removed here because onClick
                    // adds them back.
                    cVariable = aVars.get(which).replace("_","");
                    MainActivity.this.onClick(input);
                    cVariable = "";
            }
            });
        }

        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cVariable = input.getText().toString();
                cVariable = cVariable.replace(" ", ""); //remove os espaços
                MainActivity.this.onClick(input);
                cVariable = "";
            }
        });
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cVariable = "";
            }
        });

        // Cleared before showing, since any onClick with a non-empty cVariable inserts a variable
        // instead of the pressed key.
        cVariable = "";
        AlertDialog alt = builder.create();

        if (aVars.size() > 0){
            alt.getListView().setDivider(new ColorDrawable( Color.BLACK ));
            alt.getListView().setDividerHeight(1);
        }

        alt.getWindow().getAttributes().windowAnimations = R.style.alt_anim_left;
        alt.show();
    }

    /**
     * Turns the 0 key's popup choices into onClick calls through throwaway buttons that report the
     * menu ids; onClick maps these to "000" and "00".
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch  (menuItem.getItemId()) {
            case R.id.mn_btn0_1:
                Button btn0_1 = new Button(this){
                    @Override
                    public int getId(){
                        return R.id.mn_btn0_1;
                    }
                };
                onClick(btn0_1);
                break;
            case R.id.mn_btn0_2:
                Button btn0_2 = new Button(this){
                    @Override
                    public int getId(){
                        return R.id.mn_btn0_2;
                    }
                };
                onClick(btn0_2);
                break;
        }
        return false;
    }

    /**
     * Rewrites N% for exp4j. After "+" or "-", the operator and the percentage become a factor:
     * "200+10%" gives "200*1.1" and "200-10%" gives "200*0.9". Elsewhere N% becomes N/100, so
     * "200*10%" gives "200*0.1". The values come from float arithmetic and String.valueOf, and
     * replace changes every copy of the matched text.
     */
    private String preparaPercentual(String cString){
        String cRet = cString;
        String[] aSpl = cRet.split("["+"\\)\\("+"/\\"+cDivisao+"+\\-\\*x\\^\u221A]");
        float fLastPerc,fPerc;
        int iIndSpl;

        for (int i = 0; i < aSpl.length;i++){
            if (aSpl[i].contains("%")){
                iIndSpl = cString.indexOf(aSpl[i]);
                fLastPerc = Float.parseFloat(aSpl[i].substring(0,aSpl[i].indexOf("%")));
                fPerc = fLastPerc /100;
                if (iIndSpl>0){
                    String cSubs = cString.substring(iIndSpl-1,iIndSpl);
                    switch (cSubs){
                        case "+": cRet = cRet.replace(cSubs+aSpl[i],"*"+String.valueOf(fPerc+1)); break;
                        case "-": cRet = cRet.replace(cSubs+aSpl[i],"*"+String.valueOf(1-fPerc)); break;
                            default: cRet = cRet.replace(aSpl[i],String.valueOf(fPerc));
                    }
                }else{
                    cRet = cRet.replace(aSpl[i],String.valueOf(fPerc));
                }
            }
        }
        return cRet;
    }

    /**
     * Describes the main page for the App Indexing calls in onStart and onStop.
     */
    private Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    AdView fanAdView;

    /**
     * Connects the indexing client before reporting the view start; onStop reports the end before
     * disconnecting.
     */
    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * Destroys the Audience Network banner if one is held and empties the container. Its minimum
     * height, raised by setFacebookAds, is reset so the space collapses.
     */
    public void removeFacebookAds(int viewId){
        RelativeLayout relativeLayoutBanner = findViewById(viewId);
        if (fanAdView != null)
            fanAdView.destroy();
        relativeLayoutBanner.setMinimumHeight(0);
        relativeLayoutBanner.removeAllViews();
    }

    /**
     * Uses the standard 50 dp banner size.
     */
    public static AdView setFacebookAds(Activity activity, Context context, SharedPreferences pref, int viewId, String adUnit){
        return setFacebookAds(activity, context, pref, viewId, adUnit, AdSize.BANNER_HEIGHT_50);
    }

    /**
     * Adds and loads an Audience Network banner in the given container only while "comprou" is
     * false, and raises the container's minimum height to the ad height in pixels. Purchasers get
     * null and nothing is added. A null pref falls back to the default preferences of context.
     */
    public static AdView setFacebookAds(Activity activity, Context context, SharedPreferences pref, int viewId, String adUnit, AdSize adSize){
        if (pref == null)
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        AdView facebookAd = null;
        if (!pref.getBoolean("comprou", false)) {
        /*Se o usuário não comprou, o banner é carregado abaixo.*/
            AudienceNetworkAds.initialize(context);

            RelativeLayout relativeLayoutBanner = activity.findViewById(viewId);
            facebookAd = new AdView(context, adUnit, adSize);
            relativeLayoutBanner.addView(facebookAd);
            facebookAd.loadAd();
            relativeLayoutBanner.setMinimumHeight(Utilidades.DPToPixel(context, adSize.getHeight()));
        }
        return facebookAd;
    }

    private void setAppODealAds(){
    }
}
