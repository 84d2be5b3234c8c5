/*
 * Stand-in for the Meta Audience Network SDK, which the Maven registry here does not serve, and
 * no ad server behind it.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A full-width banner: takes no room until loadAd, then shows a blank ad; destroy empties it. */
public class AdView extends View {
    private final AdSize adSize;
    private boolean loaded = false;

    /**
     * The placementId is ignored here, where the Audience Network SDK asks its server for an ad
     * for that placement.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void loadAd() {
        loaded = true;
        setBackgroundColor(Color.LTGRAY);
        requestLayout();
    }

    public void destroy() {
        loaded = false;
        setBackground(null);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = loaded ? Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density) : 0;
        setMeasuredDimension(loaded ? getDefaultSize(0, widthMeasureSpec) : 0, resolveSize(height, heightMeasureSpec));
    }
}
