/*
 * Exercises the app's ad code and app indexing on a launched MainActivity, using the main looper
 * to let posted ad callbacks run before each assertion. Banners are found as the first child of
 * their RelativeLayout container, and the interstitial and app-open tests steer the ad timing
 * through shared preferences ("times_used" and the last-shown stamps). The tests never share
 * state: each one launches its own activity through Launch.
 */
package br.com.dalvibex.calcmaker;

import static br.com.dalvibex.calcmaker.Launch.dialog;
import static br.com.dalvibex.calcmaker.Launch.prefs;
import static br.com.dalvibex.calcmaker.Launch.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The ads, through the stand-ins, and app indexing. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Runs every task already posted to the main looper; ad loads and show callbacks are posted
     * there, so assertions made before this would see the state from before the load.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each ad container holds the AdView as child 0; the cast fails with ClassCastException if the
     * container is not a RelativeLayout.
     */
    private static AdView banner(View container) {
        return (AdView) ((RelativeLayout) container).getChildAt(0);
    }

    @Test
    public void bannersShowOnTheScreensAndTheExitDialog() {
        MainActivity main = Launch.main();
        // A height above zero shows the footer banner was added and laid out, not only created.
        assertTrue(banner(main.findViewById(R.id.rl_banner_footer)).getHeight() > 0);

        Launch.drawer(main, R.id.action_saved_calc);
        // The drawer item only records an intent, so the saved-calculations screen is built here
        // from that intent to check its own footer.
        CalculosSalvos saved = Robolectric.buildActivity(CalculosSalvos.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertNotNull(banner(saved.findViewById(R.id.rLayFooter)));

        main.onBackPressed();
        AdView rectangle = banner(dialog().findViewById(R.id.r_layout_main));
        assertEquals(AdSize.MEDIUM_RECTANGLE, rectangle.getAdSize());
        // Clicking the exit dialog's rectangle hides it (GONE), so it no longer takes space.
        rectangle.performClick();
        assertEquals(View.GONE, rectangle.getVisibility());

        // with no activity the container is looked up in the view, and a plain banner still gets its size
        View alert = main.getLayoutInflater().inflate(R.layout.alert_3_buttons, null);
        // Passes null where an activity would go and the inflated view last, so the container is
        // looked up in that view; 50 is the height of the standard banner size.
        AdOperation.setAdmobBanner(main.billOperations, main, null, R.id.r_layout_main, R.string.banner_on_exit, false, alert);
        assertEquals(50, banner(alert.findViewById(R.id.r_layout_main)).getAdSize().getHeight());
    }

    @Test
    public void rewardedAdIsShownOnceLoaded() {
        AppStart.createProviders();
        // The activity is only created at first; until start and resume run, the rewarded ad is
        // not loaded, so the drawer item answers with the not-ready toast.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        Launch.drawer(main, R.id.action_show_ads);
        assertEquals(string(R.string.rewarded_video_not_ready_yet), Launch.toast());

        controller.start().resume();
        idle();
        Launch.drawer(main, R.id.action_show_ads);
        idle();
        assertTrue(main.adOperation.isRewarded);
    }

    @Test
    public void interstitialWaitsForTheUsesAndTheInterval() {
        MainActivity main = Launch.main();
        AdOperation ads = main.adOperation;
        AtomicBoolean closed = new AtomicBoolean(false);
        // Before setmInterstitialAd has loaded an ad, showInterAd returns false whatever the
        // counters say.
        assertFalse(ads.showInterAd((dialog, which) -> closed.set(true)));
        ads.setmInterstitialAd(R.string.id_main_banner_admob);
        idle();

        // From 5 the call raises "times_used" to 6 and still refuses; the next call also refuses
        // until the last-shown stamp is pushed 31 minutes back.
        prefs().edit().putInt("times_used", 5).apply();
        assertFalse(ads.showInterAd((dialog, which) -> closed.set(true)));
        assertEquals(6, prefs().getInt("times_used", 0));
        assertFalse(ads.showInterAd((dialog, which) -> closed.set(true)));

        long now = Calendar.getInstance().getTimeInMillis();
        prefs().edit().putLong(AdOperation.prefLastInterShowed, now - TimeUnit.MINUTES.toMillis(31)).apply();
        assertTrue(ads.showInterAd((dialog, which) -> closed.set(true)));
        // The listener runs only once the shown ad closes, which is posted, hence the idle before
        // checking it.
        idle();
        assertTrue(closed.get());
        assertTrue(prefs().getLong(AdOperation.prefLastInterShowed, 0) >= now);
        // Showing rewrote the stamp to now or later, so an immediate second request is refused.
        assertFalse(ads.showInterAd());
    }

    @Test
    public void interstitialIntervalFallsBackToThirtyMinutesAndAFutureStampBlocks() {
        AdOperation ads = Launch.main().adOperation;
        long now = Calendar.getInstance().getTimeInMillis();
        // the defaults give 0 hours, which falls back to 30 minutes
        prefs().edit().putLong(AdOperation.prefLastInterShowed, now - TimeUnit.MINUTES.toMillis(29)).apply();
        // 29 minutes is under the 30-minute fallback, 30 minutes meets it; a stamp one hour in the
        // future never counts as elapsed.
        assertFalse(ads.isToShowAd("hours"));
        prefs().edit().putLong(AdOperation.prefLastInterShowed, now - TimeUnit.MINUTES.toMillis(30)).apply();
        assertTrue(ads.isToShowAd("hours"));
        prefs().edit().putLong(AdOperation.prefLastInterShowed, now + TimeUnit.HOURS.toMillis(1)).apply();
        assertFalse(ads.isToShowAd("minutes"));
    }

    @Test
    public void appOpenAdShowsWhenTheProcessComesToTheForeground() {
        Launch.main();
        // Six uses and no last-shown stamp leave only the foreground event to decide whether the
        // app-open ad appears.
        prefs().edit().putInt("times_used", 6).remove(AppOpenManager.prefLastFullAdShowed).apply();
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // A stop then start on the process lifecycle is what a return to the foreground looks
        // like; the first return only loads the ad, stamping "prefLastAdOnOpenLoad" while the
        // shown stamp stays 0.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        idle();
        assertTrue(prefs().getLong("prefLastAdOnOpenLoad", 0) > 0);
        assertEquals(0, prefs().getLong(AppOpenManager.prefLastFullAdShowed, 0));

        // The second return finds the ad loaded and shows it, which sets the shown stamp.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        idle();
        assertTrue(prefs().getLong(AppOpenManager.prefLastFullAdShowed, 0) > 0);
    }

    @Test
    public void facebookBannerHelpers() {
        MainActivity main = Launch.main();
        RelativeLayout footer = main.findViewById(R.id.rl_banner_footer);
        // Emptying the footer first means the child count and minimum height checked later come
        // only from setFacebookAds.
        footer.removeAllViews();
        assertNotNull(MainActivity.setFacebookAds(main, main, null, R.id.rl_banner_footer, "placement"));
        assertEquals(Utilidades.DPToPixel(main, 50), footer.getMinimumHeight());
        main.removeFacebookAds(R.id.rl_banner_footer);
        assertEquals(0, footer.getChildCount());
        assertEquals(0, footer.getMinimumHeight());

        // With wasAdRemoved set and the prefs passed in, setFacebookAds adds nothing and returns
        // null; the first call passed null prefs and so added a banner.
        prefs().edit().putBoolean(Settings.wasAdRemoved, true).apply();
        assertNull(MainActivity.setFacebookAds(main, main, prefs(), R.id.rl_banner_footer, "placement"));
    }

    @Test
    public void appIndexingStartsWithTheScreenAndEndsWhenItStops() throws Exception {
        ActivityController<MainActivity> controller = Launch.controller();
        // The client is private, so reflection reads it; after setup it is connected and has
        // started one action.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("client");
        field.setAccessible(true);
        GoogleApiClient client = (GoogleApiClient) field.get(controller.get());
        assertTrue(client.isConnected());
        assertEquals(1, client.startedActions.size());

        // Pause then stop must disconnect the client and end every started action.
        controller.pause().stop();
        assertFalse(client.isConnected());
        assertTrue(client.startedActions.isEmpty());
    }
}
