// Stand-in for Facebook Audience Network's Ad: only the type its callbacks pass; not the real SDK.
package com.facebook.ads;

/**
 * An ad, as passed to the listener callbacks.
 */
public interface Ad {
}
