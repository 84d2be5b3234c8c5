/*
 * Shows an AdMob app-open ad when the whole app returns to the foreground. This happens only once
 * the shared usage counter has passed its threshold and the "comprou" preference is false. The
 * class observes the process lifecycle for ON_START and registers for activity callbacks to track
 * the activity the ad is shown on. fetchAd loads an ad, which counts as usable for four hours from
 * a load time kept in preferences, and a new load starts after each dismissal or whenever showing
 * is not possible. The times_used counter and the full-screen time key are shared with
 * AdOperation's interstitial pacing.
 */
package br.com.dalvibex.calcmaker;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Calendar;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication myApplication;
    private Activity currentActivity;
    private static final String LOG_TAG = "AppOpenManager";
    /**
     * May be null. Each use here checks for null, and isToShowFullScreenAd returns true for null.
     */
    SharedPreferences preferences;

    /**
     * AppResume Ad ID in AdMob.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Number of counted uses with no full-screen ad. isToShowFullScreenAd returns false while the
     * stored count is 0 through 5, so six calls are blocked before ads start.
     */
    public static final int timesToShowAd = 5;

    /**
     * Load time in epoch millis. wasLoadTimeLessThanNHoursAgo overwrites it from preferences
     * whenever preferences exist.
     */
    private long loadTime = 0;

    public AppOpenManager(MyApplication myApplication, SharedPreferences preferences) {
        this.preferences = preferences;
        this.myApplication = myApplication;
        // The instance starts receiving activity callbacks and process ON_START events as soon as
        // it is built.
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Show the ad (if available) when the app moves to foreground.
        if (isToShowFullScreenAd(preferences)) {
            // The counter has already been advanced above, so app starts count as uses even when
            // "comprou" is set or the rate-app check then blocks the ad.
            if (preferences == null || !preferences.getBoolean("comprou", false)) {
                if (!MainActivity.isToAskRateApp(preferences, false))
                    showAdIfAvailable();
            }
        }


        Log.d(LOG_TAG, "onStart");
    }

    public final static String prefLastFullAdShowed = "last_full_screen_ad_showed";

    /**
     * Advances the stored "times_used" count on each call until the count passes timesToShowAd,
     * then returns true from then on. For example, a count of 5 is written as 6 and false is
     * returned, and the next call sees 6 and returns true without writing anything.
     */
    public static boolean isToShowFullScreenAd(SharedPreferences preferences) {
        if (preferences != null) {
            int times = preferences.getInt("times_used", 0);
            if (times <= timesToShowAd) {
                SharedPreferences.Editor editAd = preferences.edit();
                editAd.putInt("times_used", ++times);
                editAd.apply();
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        // isShowingAd is static, so a second show is refused while any instance's ad is on screen.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AppOpenManager.this.appOpenAd = null;
                            isShowingAd = false;

                            // Dismissal starts the next load so that an ad can be ready for the
                            // next foreground start.
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The show time is saved under prefLastFullAdShowed, a key that
                            // AdOperation also writes.
                            isShowingAd = true;
                            if (preferences != null) {
                                SharedPreferences.Editor editorPref = preferences.edit();
                                long dateMillis = Calendar.getInstance().getTimeInMillis();
                                editorPref.putLong(prefLastFullAdShowed, dateMillis);
                                editorPref.apply();
                            }
                        }
                    };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            // When nothing can be shown, a load starts so that a later start may have an ad.
            fetchAd();
        }
    }

    /**
     * Request an ad.
     */
    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // The load time is also persisted, and isAdAvailable measures freshness
                        // from that stored copy.
                        loadTime = Calendar.getInstance().getTimeInMillis();
                        if (preferences != null) {
                            SharedPreferences.Editor editorPref = preferences.edit();
                            editorPref.putLong(prefLastAdOnOpenLoad, loadTime);
                            editorPref.apply();
                        }
                        super.onAdLoaded(ad);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                };
        // The global test-device configuration is reapplied before each request.
        AdOperation.setTestDevices();
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                myApplication, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest getAdRequest() {
        AdRequest request = new AdRequest.Builder().build();

        return request;
    }

    /**
     * Utility method to check if ad was loaded less than n hours ago.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        if (preferences != null)
            loadTime = preferences.getLong(prefLastAdOnOpenLoad, 0);
        // With no stored time loadTime is 0, so the difference is huge and the ad counts as stale.
        // Passing numHours=4 gives a limit of 14,400,000 ms.
        long dateDifference = Calendar.getInstance().getTimeInMillis() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    private static final String prefLastAdOnOpenLoad = "prefLastAdOnOpenLoad";

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // Both a loaded ad and a load time under four hours old are required. An older ad stays in
        // appOpenAd but is reported unavailable, and fetchAd then replaces it.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // currentActivity follows the latest started or resumed activity and is cleared when any
        // activity is destroyed.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    /**
     * Static, so all instances share it. It is set when the ad appears and reset on dismissal.
     */
    private static boolean isShowingAd = false;

}
