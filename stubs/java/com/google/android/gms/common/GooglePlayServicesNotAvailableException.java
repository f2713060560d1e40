/*
 * Stand-in for Google Play services (a host program on the device, not served here): only the
 * members the app calls.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
