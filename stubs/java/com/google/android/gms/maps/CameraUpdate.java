/*
 * Stand-in for the Google Maps model of Google Play services (not served here): only the members
 * the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Where the camera goes: a position, or bounds to frame.
 */
public final class CameraUpdate {
    public final CameraPosition position;
    public final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }
}
