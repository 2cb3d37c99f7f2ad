// Stand-in for Google Mobile Ads' AdListener: the callback AdmobAdProvider uses, empty; not the real SDK.
package com.google.android.gms.ads;

/**
 * Ad events; override the ones needed.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
