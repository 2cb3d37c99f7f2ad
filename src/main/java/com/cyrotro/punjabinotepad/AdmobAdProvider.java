package com.cyrotro.punjabinotepad;

import android.app.Activity;
import android.content.Context;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob banner and interstitial ads, and the EU consent form. Interstitials are not shown when
 * the consent service places the user in the EEA or an unknown place.
 */
public class AdmobAdProvider {

    /**
     * Set by every new provider from the consent service; FacebookAdProvider reads it too.
     */
    public static boolean isEuRegion = false;

    private InterstitialAd interstitial;
    private AdView adView;

    private OnExitAdDisplayListner mExitAdListner = null;
    private boolean bExitInterstialAd = false;

    Context _context;
    Activity _activity;

    public AdmobAdProvider(Context context, Activity activity, int adViewId, OnExitAdDisplayListner listner) {

        _context = context;
        _activity = activity;
        mExitAdListner = listner;

        isEuRegion = ConsentInformation.getInstance(_context).isRequestLocationInEeaOrUnknown();

        // Banner
        adView = (AdView) _activity.findViewById(adViewId);
        adView.loadAd(new AdRequest.Builder().build());

        // Interstitial: a new one is loaded as soon as the shown one is closed.
        interstitial = new InterstitialAd(_context);
        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
        interstitial.setAdListener(new AdListener() {
            // Only a close after displayExitInterstitial notifies the exit listener.
            @Override
            public void onAdClosed() {
                if (bExitInterstialAd) {
                    if (mExitAdListner != null) mExitAdListner.OnExitAdDisplayed();
                }
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    public interface OnExitAdDisplayListner {
        void OnExitAdDisplayed();
    }

    private void requestNewInterstitial() {
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    private boolean showInterstitial() {
        if (!interstitial.isLoaded()) return false;
        interstitial.show();
        return true;
    }

    public boolean displayInterstitial() {
        // Do not display in EU region
        if (isEuRegion) return false;

        bExitInterstialAd = false;
        return showInterstitial();
    }

    /**
     * Returns false when no ad is shown; the exit listener is then not called.
     */
    public boolean displayExitInterstitial() {
        // Do not display in EU region
        if (isEuRegion) return false;

        bExitInterstialAd = true;
        return showInterstitial();
    }

    /**
     * Shows the consent form and stores the user's choice with the consent service.
     */
    public void presentConsentForm() {
        ConsentForm form = new ConsentForm(_activity, new ConsentFormListener() {
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                ConsentInformation.getInstance(_context).setConsentStatus(consentStatus);
            }
        });
        form.show();
    }

    public void exitAdProvider() {
        adView.destroy();
        interstitial.setAdListener(null);
    }
}
