/*
 * At process start, reads the default shared preferences and, unless the Settings ad-removed flag
 * is true, initializes mobile ads and creates an AppOpenManager held in a static field.
 */
package br.com.dalvibex.calcmaker;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {

    private static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        if (!getPrefs.getBoolean(Settings.wasAdRemoved,false)) {

            // initialize the google mobile ads SDK
            AdOperation.initializeMobileAds(this);

            // call the app open manager
            appOpenManager = new AppOpenManager(this, getPrefs);
        }
    }

}
