// Stand-in for Facebook Audience Network's AudienceNetworkAds: initialize does nothing; not the real SDK.
package com.facebook.ads;

import android.content.Context;

/**
 * The ad network; nothing to start.
 */
public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
