/*
 * Stand-in for the ads of Google Play services (an ad service, not served here): plain, no ad is
 * served; only the members the app calls.
 */
package com.google.android.gms.ads.doubleclick;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class PublisherAdRequest {
    private final Location mLocation;
    private final Bundle mNetworkExtras;

    private PublisherAdRequest(Builder builder) {
        mLocation = builder.mLocation;
        mNetworkExtras = builder.mNetworkExtras;
    }

    public Location getLocation() {
        return mLocation;
    }

    public Bundle getNetworkExtras() {
        return mNetworkExtras;
    }

    public static final class Builder {
        private Location mLocation;
        private Bundle mNetworkExtras;

        public Builder addNetworkExtras(AdMobExtras extras) {
            mNetworkExtras = extras.getExtras();
            return this;
        }

        public Builder setLocation(Location location) {
            mLocation = location;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
