// Stand-in for Google's consent SDK ConsentInformation: no location service, status kept in SharedPreferences; not the real SDK.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's consent. Whether the user is in the EEA comes from the system property consent.eea
 * (false when unset); the status is kept in the "consent_information" preferences under
 * "consent_status".
 */
public class ConsentInformation {

    private static final String PREFS_NAME = "consent_information";
    private static final String KEY_CONSENT_STATUS = "consent_status";

    private SharedPreferences pref;

    private ConsentInformation(Context context) {
        pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return Boolean.getBoolean("consent.eea");
    }

    public void setConsentStatus(ConsentStatus status) {
        pref.edit().putString(KEY_CONSENT_STATUS, status.name()).apply();
    }
}
