/*
 * Stand-in for Google Play services (a host program on the device, not served here): only the
 * members the app calls.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
