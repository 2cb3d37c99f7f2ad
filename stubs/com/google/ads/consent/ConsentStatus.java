// Stand-in for Google's consent SDK ConsentStatus: the user's choice of ads; not the real SDK.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
