/*
 * Manages one interstitial ad from the Audience Network SDK and reloads it a fixed time after each
 * dismissal. The constructor initializes the SDK, registers test device IDs, starts the first load
 * and attaches a listener. On dismissal, that listener tells the exit listener when the ad was
 * opened through displayExitInterstitial, then schedules the next load. Both display methods show
 * the ad only when it is loaded and not invalidated, and skip it whenever
 * AdmobAdProvider.isEuRegion is set. The ad object is static, so a new provider replaces the ad
 * that every instance shows and reloads.
 */
package com.cyrotro.punjabinotepad;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

// Interstitial Ads
public class FacebookAdProvider {

    private static InterstitialAd interstitial;
    private Handler adHandler;
    private Runnable adRunnable;
    /**
     * The reload delay is adInterval * adIntervalScale, so 60 * 1000 = 60000 ms.
     */
    private int adInterval = 60;
    private int adIntervalScale = 1000;

    private OnExitAdDisplayListner mExitAdListner = null;
    /**
     * displayExitInterstitial sets this to true and displayInterstitial sets it to false. The
     * dismissal handler reads it to decide whether to notify the exit listener.
     */
    private boolean bExitInterstialAd = false;

    Context _context;

    public FacebookAdProvider(Context context, OnExitAdDisplayListner listner) {

        _context = context;
        mExitAdListner = listner;
        AudienceNetworkAds.initialize(_context);

        interstitial = new InterstitialAd(_context, "YOUR_PLACEMENT_ID");

        List<String> testDevices = new ArrayList<>();
        testDevices.add("TEST_DEVICE_ID_1");
        testDevices.add("TEST_DEVICE_ID_2");
        testDevices.add("TEST_DEVICE_ID_3");
        testDevices.add("TEST_DEVICE_ID_4");


        AdSettings.addTestDevices(testDevices);

        FacebookAdProvider.requestNewInterstitial();
        interstitial.setAdListener(new InterstitialAdListener() {
            @Override public void onError(Ad ad, AdError error) { }
            @Override public void onAdLoaded(Ad ad) { }
            @Override public void onAdClicked(Ad ad) { }
            @Override public void onLoggingImpression(Ad ad) { }
            @Override public void onInterstitialDisplayed(Ad ad) { }
            @Override public void onInterstitialDismissed(Ad ad) {
                    if(bExitInterstialAd) {
                        if(mExitAdListner!=null) mExitAdListner.OnExitAdDisplayed();
                    }
                    loadAdDelayed();
            }

        });
        // A Handler built with no Looper argument binds to the calling thread's Looper, so the
        // constructor must run on such a thread, and the delayed reloads run there.
        adHandler = new Handler();
    }

    public interface OnExitAdDisplayListner {
        void OnExitAdDisplayed();
    }

    // Post a Delayed Handler to reload the ad
    public void loadAdDelayed() {
        adRunnable = new Runnable() {
            @Override
            public void run() {
                FacebookAdProvider.requestNewInterstitial();
            }
        };
        adHandler.postDelayed(adRunnable, adInterval * adIntervalScale);
    }

    public static void requestNewInterstitial() {
        if( interstitial==null ) return;
        interstitial.loadAd();
    }

    public boolean displayInterstitial() {
        boolean bResult = false;
        // Do not display in EU region
        if( AdmobAdProvider.isEuRegion ) return bResult;

        bExitInterstialAd = false;

        // If Ads are loaded, show Interstitial else show nothing.
        if (interstitial != null ) {

            if (interstitial.isAdLoaded() && !interstitial.isAdInvalidated() ) {
                interstitial.show();
                bResult = true;
            }
        }
        return bResult;
    }

    public boolean displayExitInterstitial() {

        // The flag is set before the region check, so it stays true even when nothing is shown.
        bExitInterstialAd = true;
        boolean bResult = false;

        // Do not display in EU region
        if( AdmobAdProvider.isEuRegion ) return bResult;

        // If Ads are loaded, show Interstitial else show nothing.
        if (interstitial != null) {
            if (interstitial.isAdLoaded() && !interstitial.isAdInvalidated() ) {
                interstitial.show();
                bResult =  true;
            }
        }
        return bResult;
    }

    public void exitAdProvider () {
        interstitial.destroy();
        adHandler.removeCallbacks(adRunnable);
        // Each loadAdDelayed call replaces adRunnable, so removeCallbacks drops only the latest
        // one. Clearing with a null token also drops any earlier pending reloads.
        adHandler.removeCallbacksAndMessages(null);
        System.gc();
    }
}
