// Stand-in for Google's consent SDK ConsentFormListener: told the user's choice when the form closes; not the real SDK.
package com.google.ads.consent;

/**
 * Receives the choice made on a ConsentForm.
 */
public interface ConsentFormListener {

    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);
}
