/*
 * Stand-in for the ads of Google Play services (an ad service, not served here): plain, no ad is
 * served; only the members the app calls.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
