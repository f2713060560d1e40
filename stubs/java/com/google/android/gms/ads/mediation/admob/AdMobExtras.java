/*
 * Stand-in for the ads of Google Play services (an ad service, not served here): plain, no ad is
 * served; only the members the app calls.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {
    private final Bundle mExtras;

    public AdMobExtras(Bundle extras) {
        mExtras = extras;
    }

    public Bundle getExtras() {
        return mExtras;
    }
}
