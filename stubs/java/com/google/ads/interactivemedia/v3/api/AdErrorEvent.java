/*
 * Stand-in for the IMA SDK (an ad service, not served here): plain; a request is answered with
 * no ad. Only the members the app calls.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    private final AdError mError;

    public AdErrorEvent(AdError error) {
        mError = error;
    }

    public AdError getError() {
        return mError;
    }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
