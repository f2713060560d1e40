/*
 * Stand-in for Google Play services (a host program on the device, not served here): only the
 * members the app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
