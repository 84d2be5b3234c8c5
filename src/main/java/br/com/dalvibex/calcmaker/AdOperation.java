/*
 * Loads and shows AdMob interstitial, rewarded and banner ads for one activity, and skips them
 * once billOperations reports ads removed. An interstitial must first be loaded with
 * setmInterstitialAd. After that, showInterAd shows it only if AppOpenManager's usage counter
 * allows full-screen ads and enough minutes have passed since the last one, with the interval read
 * from Firebase Remote Config. Clicks, impressions and shows stamp the current time into two
 * preference keys, one of which AppOpenManager also writes, so both ad types share one pacing
 * clock. Rewarded ads follow the same load-then-show order, and the static banner helper builds an
 * adaptive or rectangle AdView inside a given layout.
 */
package br.com.dalvibex.calcmaker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdOperation {

    public static final String TAG = "AdOperation";
    private final BillOperations billOperations;
    private final Context context;
    private final SharedPreferences pref;
    private final Activity activity;
    /**
     * Loaded interstitial. It is null until a load succeeds and again after the ad is dismissed or
     * fails to show, and showInterAd returns false while it is null.
     */
    private InterstitialAd mInterstitialAd;


    /**
     * Loaded rewarded ad. It is cleared on a failed load and as soon as it is shown.
     */
    private RewardedAd mRewardedAd;
    /**
     * Preference key holding the epoch millis of the last interstitial event. isToShowAd measures
     * the interval from it, and a missing value reads as 0.
     */
    public final static String prefLastInterShowed = "last_inter_showed";
    /**
     * Set to true by the reward callback in showRewardedAd and reset to false by each
     * setRewardedAd call.
     */
    public boolean isRewarded = false;

    // Constructor with parameters
    public AdOperation(BillOperations billOperations, Context context, SharedPreferences pref, Activity activity) {
        this.billOperations = billOperations;
        this.context = context;
        this.pref = pref;
        this.activity = activity;

        // Test devices are registered before the SDK starts, and this happens each time an
        // instance is built.
        initializeMobileAds(context);
    }

    /**
     * Sets the global request configuration, so every later ad request, from this class or
     * AppOpenManager, treats these device IDs as test devices.
     */
    public static void setTestDevices() {


        List<String> testDevices = new ArrayList<>();
        testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDevices.add("10CD9EFC88105849743A6A5739DD5130");
        testDevices.add("0481C3144F77BA4792642ED71B7A84CC");
        testDevices.add("CEA8DF38OD3F4FCAA99C567DBC096D92");
        testDevices.add("D333F071EBA795FB1DBC2538BC1132F4");
        testDevices.add("705185F58259C37321E1871F042308F2");
        testDevices.add("1263C89FA22EFA8C1114277D3BAE4A57");
        testDevices.add("3E0D842978C7279CDA867862A2B503FF");
        testDevices.add("7F629CF6ECAE82D21A80FC2DDDCCA97F");
        testDevices.add("13485969DABCE4549DC5EECE76EC28F2");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    /**
     * The listener is stored only when an ad actually started showing, so a caller that gets false
     * must continue on its own. The stored listener runs once, with a null dialog and 0, when the
     * ad is dismissed or fails to show.
     */
    public boolean showInterAd(DialogInterface.OnClickListener listener) {
        boolean showing = showInterAd();
        if (showing)
            this.listener = listener;
        return showing;
    }

    /**
     * Pending callback for the interstitial currently on screen. It is cleared right after it
     * runs.
     */
    DialogInterface.OnClickListener listener;

    public boolean showInterAd() {

        if (mInterstitialAd == null) {
            return false;
        }
        boolean showing = false;

        if (!billOperations.wasAdRemoved()) {

            // isToShowFullScreenAd increments the shared times_used counter while the counter is
            // at or below its threshold. Because it is checked before the interval, each call here
            // counts as a use even when the interval then blocks the ad.
            boolean isToShow = AppOpenManager.isToShowFullScreenAd(pref);

            if(isToShow) {
                isToShow = isToShowAd("minutes");
            }

            if (isToShow) {

                if (mInterstitialAd != null) {
                    Log.w(TAG, "showInterAd: show");
                    mInterstitialAd.show(activity);
                    showing = true;
                }
            }
        }

        return showing;
    }

    /**
     * @param hourOrMinute = hours or minutes accepted
     */
    public boolean isToShowAd(String hourOrMinute) {
        // A key never written reads as 0, so the elapsed time spans the whole epoch and the check
        // passes.
        long lastInterShowed = pref.getLong(prefLastInterShowed, 0);
        long m = Calendar.getInstance().getTimeInMillis() - lastInterShowed;
        long lastShowed = TimeUnit.MILLISECONDS.toMinutes(m);

        // The Remote Config value replaces this 30-minute default. Any exception, or an argument
        // other than "minutes" or "hours", keeps 30. For example, with "hours" and a config value
        // of 2 the threshold is 120 minutes, so an ad last shown 45 minutes ago is refused.
        long minimalMinutesToShowAd = 30;
        try {
            if (hourOrMinute.equals("minutes"))
                minimalMinutesToShowAd = getRemoteConfig().getLong("minimal_interval_to_show_inter_ad_in_minutes");
            else if (hourOrMinute.equals("hours"))
                minimalMinutesToShowAd = 60 * getRemoteConfig().getLong("minimal_interval_to_show_inter_ad_in_hours");
        } catch (Exception e) {
        }

        // A zero interval from Remote Config falls back to 30 minutes.
        if (minimalMinutesToShowAd == 0)
            minimalMinutesToShowAd = 30;

        // Elapsed minutes are truncated, so 29 min 59 s counts as 29 and fails a 30-minute
        // threshold.
        return lastShowed >= (minimalMinutesToShowAd);
    }

    /**
     * adRes is a string resource holding the ad unit ID. Loading is asynchronous, and
     * mInterstitialAd is set only in onAdLoaded, so showInterAd returns false until loading
     * completes.
     */
    public void setmInterstitialAd(int adRes) {
        if (!billOperations.wasAdRemoved()) {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(context, context.getString(adRes), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    Log.w(TAG, "showInterAd: loaded");
                    mInterstitialAd = interstitialAd;
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                        @Override
                        public void onAdClicked() {
                            // A click, an impression and a show each restamp the last-shown time
                            // to now.
                            updateLastInterShowed(0);
                        }


                        @Override
                        public void onAdDismissedFullScreenContent() {

                            // The ad is single-use. After dismissal showInterAd returns false
                            // until setmInterstitialAd loads another.
                            mInterstitialAd = null;
                            if (listener != null) {
                                listener.onClick(null, 0);
                                listener = null;
                                Log.w("showInterAd", "onAdDismissedFullScreenContent");
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                            // A failed show still runs the listener, so the caller's flow
                            // continues as it would after a dismissal.
                            mInterstitialAd = null;
                            Log.w("showInterAd", "onAdFailedToShowFullScreenContent");
                            if (listener != null) {
                                listener.onClick(null, 0);
                                listener = null;
                                Log.w("showInterAd", "onAdDismissedFullScreenContent");
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            updateLastInterShowed(0);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            updateLastInterShowed(0);
                        }
                    });
                    super.onAdLoaded(interstitialAd);
                }
            });
        }
    }

    /**
     * The hours argument pushes the stamp into the future, delaying the next ad by that many
     * hours. Every call here passes 0. Both keys receive the same value.
     */
    private void updateLastInterShowed(long hours) {

        Log.w("showInterAd ", "updateLastInterShowed");

        SharedPreferences.Editor editorPref = pref.edit();
        long dateMillis = Calendar.getInstance().getTimeInMillis() + TimeUnit.HOURS.toMillis(hours);
        editorPref.putLong(prefLastInterShowed, dateMillis);
        editorPref.putLong(AppOpenManager.prefLastFullAdShowed, dateMillis);
        editorPref.apply();
    }

    public void setRewardedAd(int adRes) {
        // This is reset even when ads are removed, so a reward from an earlier ad never carries
        // over to the next one.
        isRewarded = false;
        if (!billOperations.wasAdRemoved()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(context, context.getString(adRes),
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                            mRewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {

                            mRewardedAd = rewardedAd;
                        }
                    });
        }
    }

    /**
     * A Toast appears whenever no rewarded ad is loaded. That includes the case where ads were
     * removed and setRewardedAd never loaded one.
     */
    public void showRewardedAd() {
        if (mRewardedAd != null && activity != null) {
            mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    int rewardAmount = rewardItem.getAmount();
                    String rewardType = rewardItem.getType();
                    // Set from the SDK's reward callback, so it may still be false when
                    // showRewardedAd returns.
                    isRewarded = true;
                }
            });
            // The loaded ad is single-use. A new one exists only after setRewardedAd is called again.
            mRewardedAd = null;
        } else {
            Toast.makeText(context, context.getString(R.string.rewarded_video_not_ready_yet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Seeds both keys with the current time only when no interstitial time is stored yet (0 or
     * less), so the first interstitial waits a full interval from this moment. Later calls leave
     * the stored times unchanged.
     */
    public static void updateFirstShowedInterAd(SharedPreferences preferences) {
        long lastInterShowed = preferences.getLong(prefLastInterShowed, 0);
        if (lastInterShowed <= 0) {
            SharedPreferences.Editor editorPref = preferences.edit();
            long dateMillis = Calendar.getInstance().getTimeInMillis();
            editorPref.putLong(prefLastInterShowed, dateMillis);
            editorPref.putLong(AppOpenManager.prefLastFullAdShowed, dateMillis);
            editorPref.apply();
        }
    }

    /**
     * Returns null without touching the layout when ads are removed. With a null activity the
     * container is looked up in view, so view must be non-null then. adsLayout must name a
     * RelativeLayout, and idUnidadeAdmob is a string resource holding the ad unit ID.
     */
    public static AdView setAdmobBanner(BillOperations billOperations, Context context, Activity activity, int adsLayout, int idUnidadeAdmob, boolean isToShowRectangleInAd, View view) {
        AdView adView = null;
        if (!billOperations.wasAdRemoved()) {
            initializeMobileAds(context);
            updateFirstShowedInterAd(billOperations.getPreferences());

            RelativeLayout adContainerView;
            if (activity == null)
                adContainerView = view.findViewById(adsLayout);
            else
                adContainerView = activity.findViewById(adsLayout);

            adContainerView.setVisibility(View.VISIBLE);
            adView = new AdView(context);
            adView.setAdUnitId(context.getString(idUnidadeAdmob));
            adContainerView.addView(adView);


            // Medium rectangle banners hide themselves once clicked. Other banners get an adaptive
            // size that matches the screen width.
            if (isToShowRectangleInAd) {
                final AdView finalAdView = adView;
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        finalAdView.setVisibility(View.GONE);
                        super.onAdClicked();
                    }
                });
            } else
                adView.setAdSize(getAdSize(context, activity));
            // The minimum height is the ad height plus 5 dp, converted to pixels by
            // Utilidades.DPToPixel. For example, a 250 dp rectangle reserves 255 dp.
            adContainerView.setMinimumHeight(Utilidades.DPToPixel(context, adView.getAdSize().getHeight() + 5));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        }
        return adView;
    }

    /**
     * With a null activity the metrics come from the context's resources. The width in dp is
     * pixels divided by density. For example, 1080 px at density 2.625 gives 411 dp.
     */
    private static AdSize getAdSize(Context context, Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (activity == null)
            outMetrics = context.getResources().getDisplayMetrics();
        else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getMetrics(outMetrics);
        }

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Every call reapplies a 1-second minimum fetch interval and the XML defaults, then starts
     * fetchAndActivate without waiting. Reads made right after this returns therefore see the
     * values currently active (the defaults or an earlier fetch), not the result of this fetch.
     */
    public static FirebaseRemoteConfig getRemoteConfig() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        firebaseRemoteConfig.fetchAndActivate();

        return firebaseRemoteConfig;
    }

    // Initializing MobileAds
    public static void initializeMobileAds(Context context) {
        // Test device IDs must be set before the SDK is initialized so that they apply from the
        // first request.
        setTestDevices();
        MobileAds.initialize(context);
    }
}
