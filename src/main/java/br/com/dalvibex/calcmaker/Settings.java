/*
 * Settings screen: hosts a PreferenceFragment built from pref_general and keeps each preference's
 * summary showing its stored value. The activity shares itself, its fragment manager, the
 * preferences and the exit-method labels through static fields that the fragment reads. Tapping
 * the decimal-count preference opens a NumberPicker dialog. Tapping the exit-method preference
 * opens a single-choice list, which is offered only when the ad-removed flag is set. Each dialog
 * commits to SharedPreferences, and the registered change listener then refreshes the matching
 * summary.
 */
package br.com.dalvibex.calcmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

public class Settings extends AppCompatActivity {

    /**
     * Preference keys and defaults shared with other classes; the exit method is stored as a
     * String holding an index into exit_method_entries, so "0" selects the first entry.
     */
    public static final String wasAdRemoved = "comprou";
    static final String exit_method = "exit_method";
    public static final boolean defaultWasAdRemoved = false;
    public static final String defaultExitMethod = "0";

    Context context;

    static Activity activity;
    static FragmentManager fm;

    /**
     * Labels indexed by the stored exit method; they are loaded at the end of onCreate, after the
     * fragment transaction is committed.
     */
    static String aExitConfimation[];
    static SharedPreferences getPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;

        activity = this;
        fm = getSupportFragmentManager();

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.action_settings);


        PrefOrderFragment fragment = new PrefOrderFragment();
        // The fragment keeps this Activity as the context for its dialogs and toasts.
        fragment.setContext(context);
        // The platform fragment manager is used because PreferenceFragment is an android.app
        // fragment, not an androidx one.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();

        aExitConfimation = getResources().getStringArray(R.array.exit_method_entries);
    }

    public static class PrefOrderFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

        Context context;
        Resources res;

        public void setContext(Context context) {

            this.context = context;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_general);

            // numbpick_qtdcdec and listpick_exitmethod get click listeners below, so these keys
            // must exist in pref_general.
            Preference numbpick_qtdcdec = findPreference("pref_qtd_char_dec");
            Preference listpick_milsep = findPreference("pref_mil_sep");
            Preference listpick_exitmethod = findPreference(exit_method);

            res = getResources();

            // Summaries are set once here from the stored values; later changes reach updateSumm
            // through onSharedPreferenceChanged.
            updateSumm(numbpick_qtdcdec);
            updateSumm(listpick_milsep);
            updateSumm(listpick_exitmethod);

            numbpick_qtdcdec.setOnPreferenceClickListener(this);
            listpick_exitmethod.setOnPreferenceClickListener(this);

            // Registered here and unregistered in onDestroy, so the listener lives only as long as
            // the fragment.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        }

        @Override
        public void onDestroy() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        // Function to seek the proper key that has changed and update the summary for it
        public void updateSumm(Preference p) {

            // Null comes from keys with no matching preference, and for those nothing happens.
            if (p != null) {

                int iPref;

                if (p.getKey().equals("pref_qtd_char_dec")) {
                    // The default of 8 matches the picker's upper bound and the default read in
                    // onPreferenceClick.
                    p.setSummary(String.valueOf(p.getSharedPreferences().getInt("pref_qtd_char_dec", 8)));

                }else if (p.getKey().equals("pref_mil_sep")) {
                    // The list stores the index as a String: for example "2" shows
                    // pref_mil_sep_entries[2] as the summary, and a non-numeric value makes
                    // parseInt throw.
                    iPref = Integer.parseInt(p.getSharedPreferences().getString("pref_mil_sep", "0"));
                    p.setSummary(res.getStringArray(R.array.pref_mil_sep_entries)[iPref]);

                }else if (p.getKey().equals(exit_method)) {
                    iPref = Integer.parseInt(p.getSharedPreferences().getString(exit_method, defaultExitMethod));
                    // the entries may not be loaded yet
                    if (aExitConfimation != null) {
                        p.setSummary(aExitConfimation[iPref]);
                    }
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // Every changed key is routed here; a key with no preference on this screen gives null
            // and is ignored.
            updateSumm(findPreference(key));
        }

        @Override
        public boolean onPreferenceClick(final Preference preference) {

            if (preference.getKey().equals("pref_qtd_char_dec")) {

                int iCurrentQtd = preference.getSharedPreferences().getInt("pref_qtd_char_dec", 8);

                LinearLayout l = new LinearLayout(context);
                final NumberPicker np = new NumberPicker(context);

                l.setGravity(Gravity.CENTER);

                l.addView(np);

                np.setId(R.id.numb_pick_id);
                // The picker runs from 0 to 8 without wrapping and starts at the stored count, for
                // example 8 when nothing is saved.
                np.setMinValue(0);
                np.setMaxValue(8);
                np.setValue(iCurrentQtd);
                np.setWrapSelectorWheel(false);

                // Reuses the layout params that addView gave the picker, so both the picker and
                // its container wrap their content.
                ViewGroup.LayoutParams npParams = np.getLayoutParams();
                npParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                np.setLayoutParams(npParams);

                l.setLayoutParams(npParams);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.str_alt_tit_qtdchardec);
                builder.setView(l);
                builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        SharedPreferences.Editor editorPref = preference.getEditor();
                        // commit writes synchronously and fires the change listener, which updates
                        // the summary to the new count.
                        editorPref.putInt("pref_qtd_char_dec", np.getValue());
                        editorPref.commit();

                    }
                });

                builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                AlertDialog ad = builder.create();
                ad.show();

            } else if (preference.getKey().equals(exit_method)) {

                exitMethodAlert(preference);
            }
            // Returning false lets the default preference click handling go on after the dialog is
            // shown.
            return false;
        }

        public void exitMethodAlert(final Preference preference) {

            SharedPreferences getPrefs = preference.getSharedPreferences();
            // Choosing an exit method is offered only when the ad-removed flag is true; otherwise
            // a toast is shown and nothing is stored.
            if (getPrefs.getBoolean(wasAdRemoved, defaultWasAdRemoved)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.exit_method);

                String exitMethod = getPrefs.getString(exit_method, defaultExitMethod);

                int getType = Integer.parseInt(exitMethod);

                // The stored index preselects the current item; choosing the second item, for
                // example, stores "1", and updateSumm then shows aExitConfimation[1].
                builder.setSingleChoiceItems(aExitConfimation, getType, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences.Editor editPref = preference.getEditor();
                        editPref.putString(exit_method, String.valueOf(which));
                        System.out.println(exit_method+String.valueOf(which));
                        editPref.commit();
                        dialog.dismiss();

                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                AlertDialog ad = builder.create();
                ad.show();

            }else{

                Toast.makeText(context,
                        R.string.toast_exit_method_false,
                        Toast.LENGTH_LONG).show();

            }
        }
    }
}
