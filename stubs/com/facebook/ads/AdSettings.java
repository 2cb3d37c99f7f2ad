// Stand-in for Facebook Audience Network's AdSettings: accepts test devices and ignores them; not the real SDK.
package com.facebook.ads;

import java.util.List;

/**
 * Ad settings. Test devices mean nothing here: every ad is a blank one.
 */
public class AdSettings {

    public static void addTestDevices(List<String> deviceIds) {
    }
}
