// Stand-in for Facebook Audience Network's InterstitialAdListener: the six callbacks FacebookAdProvider overrides; not the real SDK.
package com.facebook.ads;

/**
 * Interstitial ad events.
 */
public interface InterstitialAdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
