// Stand-in for Facebook Audience Network's InterstitialAd: serves a blank ad with no ad screen; not the real SDK.
package com.facebook.ads;

import android.content.Context;

/**
 * loadAd loads at once; show reports the ad displayed and then dismissed, and unloads it.
 */
public class InterstitialAd implements Ad {

    Context _context;
    private String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context, String placementId) {
        _context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        adListener = listener;
    }

    /**
     * With no listener set yet, the ad is loaded but nobody is told.
     */
    public void loadAd() {
        loaded = true;
        if (adListener != null) adListener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * A blank ad never expires.
     */
    public boolean isAdInvalidated() {
        return false;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (adListener != null) adListener.onInterstitialDisplayed(this);
        if (adListener != null) adListener.onInterstitialDismissed(this);
    }

    public void destroy() {
        loaded = false;
    }
}
