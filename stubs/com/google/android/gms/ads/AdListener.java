// Stand-in for Google Mobile Ads' AdListener: the callbacks AdmobAdProvider uses, all empty; not the real SDK.
package com.google.android.gms.ads;

/**
 * Ad events; override the ones needed.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    /**
     * Never called by the stand-in: its loads always succeed.
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
