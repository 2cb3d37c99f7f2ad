// Stand-in for Google Mobile Ads' InterstitialAd: serves a blank ad with no ad screen; not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * loadAd loads at once; show reports the ad closed, and unloads it.
 */
public class InterstitialAd {

    Context _context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
        _context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        // Unloaded first, so a listener may load the next ad from onAdClosed.
        loaded = false;
        if (adListener != null) adListener.onAdClosed();
    }
}
