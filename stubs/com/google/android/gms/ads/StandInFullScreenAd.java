/*
 * Stand-in for the Google Mobile Ads SDK, which the Maven registry here does not serve, and
 * no ad server behind it.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * What the stand-in's interstitial, rewarded and app-open ads share. A load hands a blank ad to
 * onAdLoaded on the main looper. show reports shown and impression at once; the user closes the
 * ad on the main looper's next turn (after a reward, if any), which reports dismissed. With no
 * activity the ad fails to show.
 */
public abstract class StandInFullScreenAd {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;

    /**
     * Every load succeeds on the main looper's next turn and onAdFailedToLoad is never called,
     * where a Mobile Ads load can fail.
     */
    protected static <AdT> void handOver(AdLoadCallback<AdT> loadCallback, AdT ad) {
        handler.post(() -> loadCallback.onAdLoaded(ad));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void present(Activity activity, Runnable reward) {
        FullScreenContentCallback shown = callback;
        if (activity == null) {
            if (shown != null) {
                shown.onAdFailedToShowFullScreenContent(new AdError());
            }
            return;
        }
        if (shown != null) {
            shown.onAdShowedFullScreenContent();
            shown.onAdImpression();
        }
        handler.post(() -> {
            if (reward != null) {
                reward.run();
            }
            if (shown != null) {
                shown.onAdDismissedFullScreenContent();
            }
        });
    }
}
