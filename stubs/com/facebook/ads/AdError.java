// Stand-in for Facebook Audience Network's AdError: only the type onError takes; not the real SDK.
package com.facebook.ads;

/**
 * A load error. The stand-in never makes one: its loads always succeed.
 */
public class AdError {
}
