/*
 * Stand-in for the IMA SDK (an ad service, not served here): plain; a request is answered with
 * no ad. Only the members the app calls.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    public AdError(String message) {
        super(message);
    }
}
